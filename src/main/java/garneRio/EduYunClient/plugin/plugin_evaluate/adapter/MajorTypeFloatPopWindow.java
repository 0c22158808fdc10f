/*
 * A full-screen popup with a title, a close button and a selectable list of SDEnum entries over a
 * dimmed background. The popup and its inner FloatAdapter share one list object, so notifyAdapter
 * refills that list in place and redraws. The entry whose name equals the current default string
 * is drawn in orange. Tapping any entry reports its name and id through the CallbackLevel given to
 * setCallBackLevel and closes the popup. setWindowHorizontal switches to a seven-column grid, and
 * each row's layout is chosen from the isHorizontal flag when the row is created.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.bean.SDEnum;
import garneRio.EduYunClient.plugin.plugin_evaluate.interfaces.CallbackLevel;
import garneRio.EduYunClient.util.ListUtil;

/**
 * @Description:   悬浮框
 */
public class MajorTypeFloatPopWindow extends PopupWindow {


    private TextView title;
    private Activity mContext;
    private View view;

    /**
     * Same list object as FloatAdapter.mStrs, which is what lets notifyAdapter change the shown
     * rows by editing it.
     */
    private List<SDEnum> mStrs;
    private String mTitle;
    private RecyclerView mLv_select;
    private FloatAdapter mAdapter;
    private CallbackLevel mCall;
    /**
     * Read by FloatAdapter.onCreateViewHolder to choose between the two row layouts.
     */
    private boolean isHorizontal = false;
    /**
     * Name of the entry to highlight; rows are matched on their name, not their id.
     */
    private String defaltStr;

    public MajorTypeFloatPopWindow(Activity context, List<SDEnum> strs, String defaltStr, String title) {
        super();
        this.mContext = context;
        this.mStrs = strs;
        this.defaltStr = defaltStr;
        this.mTitle = title;
        initView();
    }

    private void initView() {

        view = LayoutInflater.from(mContext).inflate(R.layout.layout_pop_float, null);
        mLv_select = view.findViewById(R.id.lv_select);
        title = view.findViewById(R.id.tv_title);

        title.setText(mTitle);
        ImageView iv_close = view.findViewById(R.id.iv_close);
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        this.setContentView(view);
        // With a full-screen size and focus set, the popup covers the screen; the close button and
        // a row tap are the paths here that call dismiss.
        setOutsideTouchable(false);
        mAdapter = new FloatAdapter(mContext, mStrs, defaltStr);
        mLv_select.setAdapter(mAdapter);
        mLv_select.setLayoutManager(new LinearLayoutManager(mContext));

        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setFocusable(true);
        // ARGB colour with alpha 0xb0 over black, giving a translucent dark backdrop behind the
        // list.
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        this.setBackgroundDrawable(dw);
    }


    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void showAsDropDown(View anchor) {
        // On API 24 and later the height is cut to the space below the anchor, e.g. a
        // 1920-pixel-high display with the anchor's visible bottom at 300 gives a 1620-pixel popup
        // instead of the full MATCH_PARENT height.
        if (Build.VERSION.SDK_INT >= 24) {
            Rect visibleFrame = new Rect();
            anchor.getGlobalVisibleRect(visibleFrame);
            int height = anchor.getResources().getDisplayMetrics().heightPixels - visibleFrame.bottom;
            setHeight(height);
        }
        super.showAsDropDown(anchor);
    }

    public void notifyAdapter(List<SDEnum> list, String str) {
        // An empty list leaves the current entries and highlight as they are. Otherwise the shared
        // list is refilled in place, and the highlighted name is updated in both the popup and the
        // adapter before the redraw.
        if (!ListUtil.isEmpty(list)) {
            mStrs.clear();
            mStrs.addAll(list);
            defaltStr = str;
            mAdapter.mStr = str;
            mAdapter.notifyDataSetChanged();
        }

    }

    public void setWindowHorizontal(boolean isFlag) {
        isHorizontal = isFlag;
        // Installs a grid of seven columns; rows created after this call pick their layout from
        // the new flag value.
        mLv_select.setLayoutManager(new GridLayoutManager(mContext, 7));
        mAdapter.notifyDataSetChanged();


    }


    private class FloatAdapter extends RecyclerView.Adapter<FloatViewHolder> {
        private List<SDEnum> mStrs;
        private LayoutInflater mInflater;
        private Context mContext;
        private String mStr;

        public FloatAdapter(Context context, List<SDEnum> strs, String str) {
            mContext = context;
            mStrs = strs;
            mStr = str;
            mInflater = LayoutInflater.from(mContext);
        }

        @Override
        public FloatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // The row layout follows isHorizontal at the moment the row is created.
            if (isHorizontal) {
                view = mInflater.inflate(R.layout.item_select_pop_two, parent, false);
            } else {
                view = mInflater.inflate(R.layout.item_select_pop, parent, false);
            }
            return new FloatViewHolder(view);
        }

        @Override
        public void onBindViewHolder(FloatViewHolder holder, int position) {
            // The holder keeps the name and id so its click listener can report them without
            // looking the entry up again.
            holder.item = mStrs.get(position).name;   //专业名称
            holder.level_id = (int) mStrs.get(position).id;  //专业等级id
            // The match is on the exact name, e.g. with mStr "Science" only an entry named
            // "Science" turns orange. Every other row is reset to black because holders are
            // recycled.
            if (holder.item.equals(mStr)) {
                holder.mSelect_tv.setTextColor(mContext.getResources().getColor(R.color.orange_button_normal));
            } else {
                holder.mSelect_tv.setTextColor(mContext.getResources().getColor(R.color.common_text_black_color));
            }
            holder.mSelect_tv.setText(mStrs.get(position).name);
        }

        @Override
        public int getItemCount() {
            return mStrs.size();
        }
    }

    class FloatViewHolder extends RecyclerView.ViewHolder {
        private String item;
        private TextView mSelect_tv;
        private int level_id;

        public FloatViewHolder(View convertView) {
            super(convertView);
            mSelect_tv = convertView.findViewById(R.id.select_tv);
            // One listener per holder reads item and level_id at tap time, so it reports whichever
            // entry was last bound to that holder.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //关联Id
                    mCall.callbackLevel(item, level_id);
                    //点击消失

                    dismiss();
                }
            });
        }
    }

    /**
     * 显示popWindow到xx下面的某个位置
     *
     * @param view 相对于view向下弹出
     */
    public void showDownPopupWindow(View view) {
        this.showAsDropDown(view);
    }

    /**
     * Must be set before the user taps a row, since each row's click calls this callback directly.
     */
    public void setCallBackLevel(CallbackLevel mCall) {
        this.mCall = mCall;
    }
}
