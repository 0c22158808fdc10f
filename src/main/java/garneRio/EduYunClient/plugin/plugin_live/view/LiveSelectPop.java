/*
 * Shows a full-screen popup under an anchor: a white list of item names over a dimmed area. The
 * listener decides which row is highlighted through isItemSelect and hears the picked item and
 * index through onCommonSelect. showDownPopupWindow first closes every linked popup, marks the
 * attached view selected and rebinds the rows. However the popup closes, the dismiss listener
 * clears that mark.
 */
package garneRio.EduYunClient.plugin.plugin_live.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.bean.ShowNameInterface;
import garneRio.EduYunClient.ui.common.OnCommonSelectCallBackExListener1;

/**
 * A filter list that drops down under a filter bar. The listener says which item is the current
 * choice (shown highlighted) and hears the item picked; picking closes the list. The attached
 * view is marked selected while the list is open, and the other attached lists are closed when
 * this one opens, so only one filter list shows at a time.
 */
public class LiveSelectPop<T extends ShowNameInterface> extends PopupWindow {
    private final Context mContext;
    /**
     * Holds its own copy of the items, so changes to the caller's list are not seen until
     * setSelectData.
     */
    private final List<T> mData = new ArrayList<>();
    private final OnCommonSelectCallBackExListener1<T> mListener;
    private final ItemAdapter mAdapter = new ItemAdapter();
    /**
     * Popups closed when this one opens; never holds this one or the same popup twice.
     */
    private final List<LiveSelectPop<?>> mOthers = new ArrayList<>();
    private View mSelectView;

    public LiveSelectPop(Context context, List<T> data, OnCommonSelectCallBackExListener1<T> listener) {
        super(context);
        mContext = context;
        mListener = listener;
        if (data != null) {
            mData.addAll(data);
        }
        FrameLayout root = new FrameLayout(context);
        root.setBackgroundColor(0x80000000);
        ListView listView = new ListView(context);
        listView.setBackgroundColor(Color.WHITE);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();
                if (mListener != null) {
                    // position indexes mData directly, since the list has no header rows.
                    mListener.onCommonSelect(mData.get(position), position);
                }
            }
        });
        root.addView(listView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // A tap on the dimmed area below the list closes it.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(root);
        // Full width and height with a transparent background: the dim layer covers the area under
        // the anchor, and with focus and outside touch on, the back key and outside taps close the
        // popup.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        setFocusable(true);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                // Runs on every way of closing, so the attached view never stays marked after the
                // list goes away.
                if (mSelectView != null) {
                    mSelectView.setSelected(false);
                }
            }
        });
    }

    /**
     * The view (such as the filter's label) marked selected while this list is open.
     */
    public LiveSelectPop<T> attachSelect(View view) {
        mSelectView = view;
        return this;
    }

    /**
     * Lists closed whenever this one opens; null entries (lists not made yet) are skipped.
     */
    public void attach(LiveSelectPop<?>... others) {
        // One-way link: to make two lists close each other, call attach on both.
        for (LiveSelectPop<?> pop : others) {
            if (pop != null && pop != this && !mOthers.contains(pop)) {
                mOthers.add(pop);
            }
        }
    }

    public void setSelectData(List<T> data) {
        mData.clear();
        if (data != null) {
            mData.addAll(data);
        }
        mAdapter.notifyDataSetChanged();
    }

    public void showDownPopupWindow(View anchor) {
        // Closes the others first so only one filter list is on screen at a time.
        dismissPop(mOthers.toArray(new LiveSelectPop<?>[0]));
        // Rebinds rows so the highlight follows the listener's current choice, which may have
        // changed since the list last opened.
        mAdapter.notifyDataSetChanged();
        if (mSelectView != null) {
            mSelectView.setSelected(true);
        }
        showAsDropDown(anchor);
    }

    public static void dismissPop(LiveSelectPop<?>... pops) {
        // A null array or null entries are skipped; only popups that are showing are dismissed.
        if (pops == null) return;
        for (LiveSelectPop<?> pop : pops) {
            if (pop != null && pop.isShowing()) {
                pop.dismiss();
            }
        }
    }

    public static boolean isPopShowing(LiveSelectPop<?>... pops) {
        // True as soon as any given popup is showing; false for none or all null.
        if (pops == null) return false;
        for (LiveSelectPop<?> pop : pops) {
            if (pop != null && pop.isShowing()) {
                return true;
            }
        }
        return false;
    }

    private class ItemAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are always TextViews made below, so the cast holds; padding and size
            // are set only when a row is created.
            TextView tv = (TextView) convertView;
            if (tv == null) {
                tv = new TextView(mContext);
                int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                        mContext.getResources().getDisplayMetrics());
                tv.setPadding(padding, padding, padding, padding);
                tv.setGravity(Gravity.CENTER_VERTICAL);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            }
            T item = mData.get(position);
            tv.setText(item.getShowName());
            // Asked again on every bind, so no selection state is kept in the adapter.
            boolean selected = mListener != null && mListener.isItemSelect(item);
            tv.setTextColor(mContext.getResources().getColor(selected ? R.color.app_common_color
                    : R.color.common_text_black_color));
            return tv;
        }
    }
}
