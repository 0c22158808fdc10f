/*
 * Shows a full-screen list of objects in a RecyclerView so the user can pick one; tapping a row
 * passes the object and its position to the listener and closes the dialog. A list given before
 * the dialog is first created is copied straight into mSelectObjects, while a later list goes
 * through RecyclerUtil with the live adapter. A row is highlighted by asking the listener when it
 * is an OnCommonSelectCallBackExListener1, or else by comparing its position with mSelectIndex.
 * The showSelect variants set the index or list and then call showDialog, which can rebind only
 * the highlight state.
 */
package garneRio.EduYunClient.ui.common;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.ui.base.BaseActivity;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.MyTextUtils;
import garneRio.EduYunClient.util.RecyclerUtil;

public class CommonSelectDialog<T> extends AppCompatDialog {

    /**
     * Backing list read by the adapter; it is kept as one final instance so the adapter and
     * setSelectObjects always work on the same list.
     */
    private final List<T> mSelectObjects = new ArrayList<>();
    private Activity mActivity;
    private SelectAdapter mAdapter;
    private OnCommonSelectCallBackListener<T> mCallBackListener;
    /**
     * -1 matches no position, so no row is highlighted by index until one is set.
     */
    private int mSelectIndex = -1;
    /**
     * Holds a title given before onCreate, since mTitle does not exist yet; onCreate applies it.
     */
    private CharSequence mTitleChar;
    private TextView mTitle;

    public CommonSelectDialog(Activity activity, OnCommonSelectCallBackListener<T> listener) {
        super(activity);
        mActivity = activity;
        mCallBackListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_dialog_common_select);
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Removes the dim so the screen behind the dialog is not darkened.
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                BaseActivity.setLightStatusBar(window, true);
            }
        }
        // Only for hosts of type BaseTitleActivity is the top padding view sized to the title
        // height and made to close the dialog.
        if (mActivity instanceof BaseTitleActivity) {
            View paddingView = findViewById(R.id.common_select_padding_layout);
            ViewGroup.LayoutParams params = paddingView.getLayoutParams();
            if (params != null) {
                // leave the title bar area uncovered; tapping it closes the dialog
                params.height = mActivity.getResources().getDimensionPixelSize(R.dimen.default_title_height);
                paddingView.setLayoutParams(params);
                paddingView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismiss();
                    }
                });
                if (window != null) {
                    BaseActivity.setLightStatusBar(window, true);
                }
            }
        }
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.common_select_recycle);
        mAdapter = new SelectAdapter();
        // Zero durations make highlight changes and list updates appear at once, with no
        // animation.
        RecyclerView.ItemAnimator animator = new DefaultItemAnimator();
        animator.setAddDuration(0);
        animator.setChangeDuration(0);
        animator.setMoveDuration(0);
        animator.setRemoveDuration(0);
        recyclerView.setItemAnimator(animator);
        recyclerView.setHasFixedSize(true);
        // The adapter never overrides getItemViewType, so every row is view type 0 and this pool
        // keeps up to 20 spare rows.
        recyclerView.getRecycledViewPool().setMaxRecycledViews(0, 20);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        recyclerView.setAdapter(mAdapter);
        mTitle = (TextView) findViewById(R.id.common_select_title);
        mTitle.setText(mTitleChar);
        findViewById(R.id.common_select_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    @Override
    public void setTitle(CharSequence title) {
        // Stored as well as applied, so a title set before onCreate still reaches the view.
        mTitleChar = title;
        if (mTitle != null) {
            mTitle.setText(title);
        }
    }

    @Override
    public void setTitle(int titleId) {
        // Resolved through the activity's resources and stored like the CharSequence variant.
        CharSequence title = mTitleChar = mActivity.getString(titleId);
        if (mTitle != null) {
            mTitle.setText(title);
        }
    }

    class SelectViewHolder extends RecyclerView.ViewHolder {
        private TextView text;
        private T object;

        SelectViewHolder(View itemView) {
            super(itemView);
            text = (TextView) itemView.findViewById(R.id.common_select_item_text);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // object stays null for a holder that was never bound; the dialog closes on
                    // any tap, even without a listener.
                    if (object != null && mCallBackListener != null) {
                        mCallBackListener.onCommonSelect(object, getLayoutPosition());
                    }
                    dismiss();
                }
            });
        }

        /**
         * With an ExListener1 the listener judges by object; otherwise, for example, mSelectIndex
         * 2 highlights the third row.
         */
        private boolean isSelect() {
            if (mCallBackListener != null && mCallBackListener instanceof OnCommonSelectCallBackExListener1) {
                return ((OnCommonSelectCallBackExListener1) mCallBackListener).isItemSelect(object);
            } else {
                return getLayoutPosition() == mSelectIndex;
            }
        }
    }

    /**
     * mAdapter is null until onCreate runs, so a null or empty list at that stage just leaves the
     * backing list empty.
     */
    public void setSelectObjects(List<T> objects) {
        if (mAdapter == null) {
            mSelectObjects.clear();
            if (objects != null && objects.size() > 0) {
                mSelectObjects.addAll(objects);
            }
        } else {
            RecyclerUtil.updateRecycler(mAdapter, mSelectObjects, objects);
        }
    }

    @SuppressWarnings("unused")
    public void showSelect(List<T> objects, int index) {
        mSelectIndex = index;
        setSelectObjects(objects);
        showDialog(false);
    }

    /**
     * Keeps the current list and passes refresh true so rows already bound update their highlight
     * to the new index.
     */
    @SuppressWarnings("unused")
    public void showSelect(int selectIndex) {
        mSelectIndex = selectIndex;
        showDialog(true);
    }

    public void showSelect(List<T> objects) {
        setSelectObjects(objects);
        showDialog(false);
    }

    public void showSelect() {
        showDialog(true);
    }

    /**
     * show() runs onCreate on first display, so mAdapter exists before the refresh check; the
     * non-empty payload 0 makes each row rebind only its selected state.
     */
    private void showDialog(boolean refresh) {
        show();
        if (refresh && mAdapter.getItemCount() > 0) {
            mAdapter.notifyItemRangeChanged(0, mAdapter.getItemCount(), 0);
        }
    }

    private class SelectAdapter extends RecyclerView.Adapter<SelectViewHolder> {

        @Override
        public SelectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SelectViewHolder(LayoutInflater.from(mActivity).inflate(R.layout.view_dialog_common_select_item, parent, false));
        }

        @Override
        public void onBindViewHolder(SelectViewHolder holder, int position, List<Object> payloads) {
            // An empty payload list means a full bind; any payload only refreshes the highlight.
            if (payloads.isEmpty()) {
                onBindViewHolder(holder, position);
            } else {
                holder.text.setSelected(holder.isSelect());
            }
        }

        @Override
        public void onBindViewHolder(SelectViewHolder holder, int position) {
            // Stores the object for the click handler and isSelect, and gets the label from
            // MyTextUtils.getShowName using the listener.
            holder.object = mSelectObjects.get(position);
            holder.text.setText(MyTextUtils.getShowName(holder.object, mCallBackListener));
            holder.text.setSelected(holder.isSelect());
        }

        @Override
        public int getItemCount() {
            return mSelectObjects.size();
        }
    }
}
