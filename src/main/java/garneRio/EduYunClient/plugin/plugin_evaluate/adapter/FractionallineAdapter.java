/*
 * Fills a RecyclerView with a college's admission score lines, one row per PointLine. Each row
 * shows year, average score, average rank, subject type and admission level, with "/" standing in
 * for any empty or null field. updataList swaps the backing list, and a null or empty list shows
 * no rows.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.PointLineResult;
import garneRio.EduYunClient.util.ListUtil;

/**
 * 高校分数线
 */
public class FractionallineAdapter extends RecyclerView.Adapter<FractionallineAdapter.FractionallineHolder> {
    private List<PointLineResult.PointLine> entityList;
    private Context mContext;

    public FractionallineAdapter(Context context, List<PointLineResult.PointLine> objects) {
        entityList = objects;
        this.mContext = context;
    }

    /**
     * Only replaces the reference; the caller must still call a notify method for the RecyclerView
     * to redraw.
     */
    public void updataList(List<PointLineResult.PointLine> objects) {
        entityList = objects;
    }

    @Override
    public int getItemCount() {
        // A null or empty list counts as zero rows, so nothing is shown before data arrives.
        return !ListUtil.isEmpty(entityList)?entityList.size():0;

    }

    @Override
    public void onBindViewHolder(FractionallineHolder holder, int position) {
        holder.setContent(entityList.get(position));
    }

    @Override
    public FractionallineHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the adapter's own context, while the parent is used only for the layout
        // params.
        View view = LayoutInflater.from(mContext).inflate(R.layout.fragment_fractionlline_list_item, parent, false);
        return new FractionallineHolder(view);
    }


    class FractionallineHolder extends RecyclerView.ViewHolder {
        private TextView tv_yeas, tv_average, tv_mean_precedence, tv_subject, tv_matriculate;

        FractionallineHolder(View view) {
            super(view);
            tv_yeas = (TextView) view.findViewById(R.id.tv_yeas);
            tv_average = (TextView) view.findViewById(R.id.tv_average);
            tv_mean_precedence = (TextView) view.findViewById(R.id.tv_mean_precedence);
            tv_subject = (TextView) view.findViewById(R.id.tv_subject);
            tv_matriculate = (TextView) view.findViewById(R.id.tv_matriculate);
        }

        /**
         * TextUtils.isEmpty is true for both null and "", so either case shows "/"; a year of
         * "2019" is shown as is.
         */
        public void setContent(PointLineResult.PointLine point) {
            tv_yeas.setText(TextUtils.isEmpty(point.year)?"/":point.year);
            tv_average.setText(TextUtils.isEmpty(point.avg_point)?"/":point.avg_point);
            tv_mean_precedence.setText(TextUtils.isEmpty(point.avg_position)?"/":point.avg_position);
            tv_subject.setText(TextUtils.isEmpty(point.type)?"/":point.type);
            // The test is written the other way round here, but the result matches the lines
            // above: the level when present, "/" otherwise.
            tv_matriculate.setText( !TextUtils.isEmpty(point.level)?point.level:"/");
        }
    }

}
