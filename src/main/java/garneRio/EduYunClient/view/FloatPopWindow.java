/*
 * A full-screen popup over a translucent dark background. It shows a title, a close button and a
 * RecyclerView of strings, with the given default string highlighted. The adapter and view holders
 * share the outer window's isHorizontal flag, which picks the list or grid row layout, and its
 * mCall callback. A row tap passes that row's string to the callback set through setCallBackStr.
 * The popup itself stays open after the tap.
 */
package garneRio.EduYunClient.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_live.interfaces.CallBackStr;

/**
 * 带标题的字符串列表选择弹窗
 */
public class FloatPopWindow extends PopupWindow {
    private Activity mContext;
    private View view;
    /**
     * Read by the adapter when it inflates rows, so it must be set before the layout manager is
     * swapped.
     */
    private boolean isHorizontal = false;
    private List<String> mStrs;
    private String defaltStr;
    private String mTitle;
    private RecyclerView mLv_select;
    private FloatAdapter mAdapter;
    /**
     * Receives the string of each tapped row.
     */
    private CallBackStr mCall;

    /**
     * Only this constructor builds the content view, list and adapter.
     */
    public FloatPopWindow(Activity context, List<String> strs, String defaltStr, String title) {
        mContext = context;
        mStrs = strs;
        this.defaltStr = defaltStr;
        mTitle = title;
        initView();
    }

    public FloatPopWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatPopWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void initView() {
        view = LayoutInflater.from(mContext).inflate(R.layout.layout_pop_float, null);
        setContentView(view);
        mLv_select = (RecyclerView) view.findViewById(R.id.lv_select);
        TextView title = (TextView) view.findViewById(R.id.tv_title);
        title.setText(mTitle);
        ImageView close = (ImageView) view.findViewById(R.id.iv_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // The close icon is the dismiss control built here; outside taps and focus are both turned
        // off below.
        setOutsideTouchable(false);
        mAdapter = new FloatAdapter(mContext, mStrs, defaltStr);
        mLv_select.setAdapter(mAdapter);
        mLv_select.setLayoutManager(new LinearLayoutManager(mContext));
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(false);
        // ARGB value: alpha 0xB0 (about 69%) over black dims what lies behind the popup.
        ColorDrawable draw = new ColorDrawable(0xB0000000);
        this.setBackgroundDrawable(draw);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void showAsDropDown(View anchor) {
        // On API 24 and later, the height is set explicitly to the space below the anchor.
        // Example: screen height 1920 and anchor bottom 300 give a height of 1620.
        if (Build.VERSION.SDK_INT >= 24) {
            Rect rect = new Rect();
            anchor.getGlobalVisibleRect(rect);
            int h = anchor.getResources().getDisplayMetrics().heightPixels - rect.bottom;
            setHeight(h);
        }
        super.showAsDropDown(anchor);
    }

    public void setWindowHorizontal(boolean isHorizontal) {
        this.isHorizontal = isHorizontal;
        // Horizontal mode lays the strings out in a 7-column grid, and the adapter then inflates
        // item_select_pop_two.
        if (isHorizontal) {
            mLv_select.setLayoutManager(new GridLayoutManager(mContext, 7));
        } else {
            mLv_select.setLayoutManager(new LinearLayoutManager(mContext));
        }
        mAdapter.notifyDataSetChanged();
    }

    public void showDownPopupWindow(View v) {
        showAsDropDown(v);
    }

    class FloatViewHolder extends RecyclerView.ViewHolder {
        private TextView mSelect_tv;
        private String item;

        public FloatViewHolder(View view) {
            super(view);
            mSelect_tv = (TextView) view.findViewById(R.id.select_tv);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // item is refreshed in every bind, so a recycled holder reports the string it
                    // currently shows.
                    mCall.callBack(item);
                }
            });
        }
    }

    private class FloatAdapter extends RecyclerView.Adapter<FloatViewHolder> {
        private LayoutInflater mInflater;
        private Context mContext;
        private List<String> mStrs;
        private String mStr;

        public FloatAdapter(Context context, List<String> strs, String defaltstr) {
            this.mContext = context;
            this.mStrs = strs;
            // Default selection; every row whose string equals it is drawn orange.
            this.mStr = defaltstr;
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public FloatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (isHorizontal) {
                view = mInflater.inflate(R.layout.item_select_pop_two, parent, false);
            } else {
                view = mInflater.inflate(R.layout.item_select_pop, parent, false);
            }
            return new FloatViewHolder(view);
        }

        @Override
        public void onBindViewHolder(FloatViewHolder holder, final int position) {
            holder.item = mStrs.get(position);
            // Compared with equals, so duplicates of the default string are all highlighted.
            if (holder.item.equals(mStr)) {
                holder.mSelect_tv.setTextColor(mContext.getResources().getColor(R.color.orange_button_normal));
            } else {
                holder.mSelect_tv.setTextColor(mContext.getResources().getColor(R.color.common_text_black_color));
            }
            holder.mSelect_tv.setText(mStrs.get(position));
        }


        @Override
        public int getItemCount() {
            // Row count follows the list passed to the constructor, which is held rather than
            // copied here.
            return mStrs.size();
        }
    }

    public void setCallBackStr(CallBackStr call) {
        mCall = call;
    }
}
