/*
 * Shows a list of children as a radio-button style RecyclerView list and tracks which one is
 * selected. The caller passes the list, which the adapter keeps as its backing list, and a
 * listener at construction. updateAdapter then refreshes the rows and settles the selection. The
 * rule is to keep the current child if it is still present, otherwise pick the logged-in child,
 * otherwise the first. Each holder is given this adapter, and a selection change can be redrawn
 * alone by notifying with the ADAPTER_UPDATE_SELECT payload.
 */
package garneRio.EduYunClient.plugin.plugin_timetable.adapter.children_adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.util.RecyclerUtil;

/**
 * Children must implement ChildrenRadiobuttonChild so rows can read uid, image and name.
 */
public class ChildrenRadiobuttonAdapter<T extends ChildrenRadiobuttonChild> extends RecyclerView.Adapter<ChildrenHolder> {
    /**
     * 更新选中状态的标记
     */
    static final int ADAPTER_UPDATE_SELECT = 1;


    /**
     * Used for inflating rows and for reading the logged-in identity in updateAdapter.
     */
    private Context mContext;
    private final List<T> mChildrenList;
    /**
     * One dp converted to whole pixels from the common_dp_1 dimension at construction.
     */
    int mBorderW;

    onChildrenRadiobuttonListener<T> mChildListener;
    /**
     * Null only before the first non-empty update or after an empty or null one.
     */
    T mSelectChild;
    /**
     * Default head image handed to every image load in onBindViewHolder.
     */
    private Drawable mDrawable;

    /**
     * A null list is rejected with an Error, so getItemCount and binding never see null.
     */
    public ChildrenRadiobuttonAdapter(Context context, List<T> childrenList, onChildrenRadiobuttonListener<T> listener) {
        if (childrenList == null) {
            throw new Error("list can not null");
        }
        mContext = context;
        mChildrenList = childrenList;
        mChildListener = listener;

        Resources resources = context.getResources();
        mDrawable = resources.getDrawable(R.drawable.default_head);
        mBorderW = resources.getDimensionPixelOffset(R.dimen.common_dp_1);
    }

    /**
     * The listener fires only when the selection is chosen anew, not when the old one is kept.
     */
    public void updateAdapter(List<T> list) {
        RecyclerUtil.updateRecycler(this, mChildrenList, list);
        // An empty or null list clears the selection without notifying the listener.
        if (list == null || list.isEmpty()) {
            mSelectChild = null;
            return;
        }
        boolean changeSelect = false;
        //如果列表中包含选中的孩子，则继续选中该孩子
        if (mSelectChild != null) {
            for (T newChild : list) {
                // Matching uses equals, so for MoveChild any child with the same student_uid
                // counts, and the existing reference is kept.
                if (newChild.equals(mSelectChild)) {
                    changeSelect = true;
                    break;
                }
            }
        }
        if (!changeSelect) {//不包含，则选中当前登陆的孩子或者第一个
            mSelectChild = null;
            long childUid = BaseData.getInstance(mContext).getIdentity().uid_child;
            for (T newChild : list) {
                if (newChild.getChildUid() == childUid) {
                    mSelectChild = newChild;
                    break;
                }
            }
            if (mSelectChild == null) {
                // Example: the logged-in uid_child is 7 and the list holds uids 3 and 5, so child
                // 3 is selected.
                mSelectChild = list.get(0);
            }
            if (mChildListener != null) {
                mChildListener.onChildrenRadiobutton(mSelectChild);
            }
        }

    }

    @Override
    public ChildrenHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new ChildrenHolder<>(this, LayoutInflater.from(mContext).inflate(R.layout.view_children_radiobutton_layout_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ChildrenHolder holder, int position, List<Object> payloads) {
        // An empty payload list means a full rebind; otherwise only recognised marks are handled
        // and others are ignored.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            for (Object payload : payloads) {
                if (payload instanceof Integer) {
                    int mark = (Integer) payload;
                    if (mark == ADAPTER_UPDATE_SELECT) {
                        // Redraws only the selected state, so the head image is not reloaded.
                        holder.updateSelect();
                    }
                }
            }
        }
    }

    @Override
    public void onBindViewHolder(ChildrenHolder holder, int position) {
        T children = mChildrenList.get(position);
        // The holder keeps its item so later select updates know which child it shows.
        holder.mChildItem = children;
        String img = children.getChildImg();
        FileCacheForImage.setImageUrl(holder.head, img, mDrawable);
        holder.name.setText(children.getChildName());
        holder.updateSelect();
    }

    @Override
    public int getItemCount() {
        return mChildrenList.size();
    }
}
