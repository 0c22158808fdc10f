/*
 * Builds a filter dialog for leave records with a three-column grid of status types, a separate
 * "disagree" checkbox and an "all" toggle. On confirm it reports the chosen codes to
 * onScreenListener as a comma-separated string. Selections live in selectArray, keyed by type id.
 * The grid items, the "all" toggle and the checkbox each edit that array or isdisagree, then
 * repaint the others, so the toggle turns orange only when all three types and the checkbox are
 * on. onCreate fills lists before it attaches the adapter, and clickConfirm reads this shared
 * state after dismissing.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.teacherleave;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;

public class ScreenDialog extends Dialog {
    private onScreenListener mListener;
    private TextView cb_all;
    private CheckBox cb_disagree;
    /**
     * Mirrors cb_disagree; on confirm it is sent as code 2 and is never stored in selectArray.
     */
    private boolean isdisagree;
    private String text = "";
    public interface onScreenListener {
        /**
         * Receives the string built by clickConfirm: "99" when nothing is chosen, otherwise the
         * selected codes, such as "0,3,2".
         */
        void onScreenDialog(String text);
    }
    /**
     * id is the code sent on confirm, and name is the label shown in the grid.
     */
    class TypeList {
        private int id;
        private String name;
    }

    private List<TypeList> lists = new ArrayList<>();
    private TypeList typeEntity;
    private TypeListAdapter mAdapter;
    /**
     * Selected types keyed by id. SparseArray keeps its keys sorted, so confirm lists ids in
     * ascending order whatever their grid order.
     */
    private SparseArray<TypeList> selectArray = new SparseArray<>();
    /**
     * True while the "all" toggle is gray, so its next click selects everything. False while it is
     * orange, so its next click clears everything.
     */
    private boolean is_all = true;

    public ScreenDialog(Context context, onScreenListener listener) {
        super(context);
        mListener = listener;
    }

    /**
     * The grid order is id 0, 3, 1, which differs from the ascending order clickConfirm emits.
     */
    private void initData(Context context) {
        lists = new ArrayList<>();
        typeEntity = new TypeList();
        typeEntity.id = 0;
        typeEntity.name=context.getString(R.string.str_ing_audited);
        lists.add(typeEntity);
        typeEntity = new TypeList();
        typeEntity.id = 3;
        typeEntity.name=context.getString(R.string.str_has_cancel);
        lists.add(typeEntity);
        typeEntity = new TypeList();
        typeEntity.id = 1;
        typeEntity.name=context.getString(R.string.str_pass_audited);
        lists.add(typeEntity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_screen_leave);
        // Sizes the window to its content, dims the screen behind it, and makes the default window
        // background transparent so only the layout's own drawables show.
        final Window dialogWindow = getWindow();
        if (dialogWindow != null) {
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialogWindow.setAttributes(lp);
            dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            ColorDrawable dw = new ColorDrawable(0);
            dialogWindow.setBackgroundDrawable(dw);  //设置自定义背景设为透明
        }

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_dialog_type);
        GridLayoutManager manager = new GridLayoutManager(getContext(), 3);
        recyclerView.setLayoutManager(manager);
        initData(getContext());
        mAdapter = new TypeListAdapter();
        recyclerView.setAdapter(mAdapter);
        // Change animations are turned off so items repaint in place when their selection flips.
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        itemAnimator.setSupportsChangeAnimations(false);
        recyclerView.setItemAnimator(itemAnimator);
        cb_disagree = (CheckBox) findViewById(R.id.cb_disagree);
        cb_disagree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // Checking the box turns the "all" toggle orange only when all three types are already
            // selected. Any other change, including unchecking, turns it gray.
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isdisagree = isChecked;
                if (isdisagree && selectArray.size() == 3) {
                    for (TypeList entity : lists) {
                        selectArray.put(entity.id, entity);
                    }
                    mAdapter.notifyDataSetChanged();
                    setAllClick();
                } else {
                    setAllNoClick();
                }
            }
        });
        cb_all = (TextView) findViewById(R.id.cb_all);
        // In the gray state this selects all three types and checks the box; in the orange state
        // it clears both. setChecked fires the checkbox listener only when the box's state
        // actually changes. The explicit setAllClick and setAllNoClick calls therefore also cover
        // the case where the box was already in that state.
        cb_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (is_all) {
                    for (TypeList entity : lists) {
                        selectArray.put(entity.id, entity);
                    }
                    mAdapter.notifyDataSetChanged();
                    cb_disagree.setChecked(true);
                    setAllClick();
                } else {
                    selectArray.clear();
                    mAdapter.notifyDataSetChanged();
                    cb_disagree.setChecked(false);
                    setAllNoClick();
                }
            }
        });
        findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.dialog_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickConfirm();
            }
        });
    }

    /**
     * Paints the toggle gray and arms it to select everything on its next click.
     */
    private void setAllNoClick() {
        cb_all.setBackgroundResource(R.drawable.shape_gray_background);
        cb_all.setTextColor(getContext().getResources().getColor(R.color.gray_text));
        is_all = true;
    }

    /**
     * Paints the toggle orange and arms it to clear everything on its next click.
     */
    private void setAllClick() {
        cb_all.setBackgroundResource(R.drawable.shape_orange_background);
        cb_all.setTextColor(getContext().getResources().getColor(R.color.orange_text));
        is_all = false;
    }

    private void clickConfirm() {
        // The dialog closes before the listener runs; the fields read below stay set after
        // dismissal.
        dismiss();
        if (mListener != null) {
            // Clears the string from any earlier confirm so old codes don't carry over.
            if (!TextUtils.isEmpty(text)) {
                text = "";
            }
            StringBuilder sb = new StringBuilder();
            // When nothing is selected, "99" is sent and the individual selections are not read.
            if (is_all && selectArray.size() == 0 && !isdisagree) {
                text = String.valueOf(99);
            } else {
                // Lists the selected type ids, then 2 when disagree is checked. With everything
                // selected this branch yields "0,1,3,2".
                int size = selectArray.size();
                for (int i = 0; i < size; i++) {
                    sb.append(selectArray.valueAt(i).id);
                    sb.append(',');
                }
                // Drops the trailing comma. For example, with types 3 and 0 selected, sb goes from
                // "0,3," to "0,3". With only the box checked, sb stays empty and text becomes "2"
                // below.
                if (!TextUtils.isEmpty(sb)) {
                    sb.deleteCharAt(sb.length() - 1);
                    text = sb.toString();
                }
                if (isdisagree) {
                    text = TextUtils.isEmpty(text) ? "2" : text + ",2";
                }
            }
            mListener.onScreenDialog(text);
        }
    }

    private class TypeHolder extends RecyclerView.ViewHolder {

        private TextView cb_item;
        private TypeList type;

        TypeHolder(View itemView) {
            super(itemView);
            cb_item = (TextView) itemView.findViewById(R.id.cb_item);
            // Toggles this type in selectArray and repaints the tapped item at once. The full
            // rebind that follows lets checkSelect repaint every item from selectArray.
            cb_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (type != null) {
                        int id = type.id;
                        TypeList bean = selectArray.get(type.id);
                        if (bean == null) {
                            selectArray.put(id, type);
                            cb_item.setBackgroundResource(R.drawable.shape_orange_background);
                            cb_item.setTextColor(getContext().getResources().getColor(R.color.orange_text));
                        } else {
                            selectArray.remove(id);
                            cb_item.setBackgroundResource(R.drawable.shape_gray_background);
                            cb_item.setTextColor(getContext().getResources().getColor(R.color.gray_text));
                        }
                        mAdapter.notifyDataSetChanged();
                        // Same rule as the checkbox: orange only with all three types and the
                        // disagree box selected. For example, deselecting one type from that state
                        // turns the toggle gray again.
                        if (isdisagree && selectArray.size() == 3) {
                            setAllClick();
                        } else {
                            setAllNoClick();
                        }
                    }
                }
            });
        }
    }

    private class TypeListAdapter extends RecyclerView.Adapter<TypeHolder> {

        @Override
        public TypeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(getContext())
                    .inflate(R.layout.dialog_screen_leave_list_item, parent, false);
            return new TypeHolder(v);
        }

        /**
         * Partial rebinds with payloads only repaint the selection colors and keep the label.
         * checkSelect gives the same result however many payloads arrive.
         */
        @Override
        public void onBindViewHolder(TypeHolder holder, int position, List<Object> payloads) {
            if (payloads.isEmpty()) {
                onBindViewHolder(holder, position);
            } else {
                int payloadSize = payloads.size();
                for (int i = 0; i < payloadSize; i++) {
                    checkSelect(holder);
                }
            }
        }

        /**
         * Sets the type on the holder before calling checkSelect, which needs holder.type to look
         * up the selection.
         */
        @Override
        public void onBindViewHolder(TypeHolder holder, int position) {
            TypeList entity = lists.get(position);
            holder.type = entity;
            holder.cb_item.setText(entity.name);
            checkSelect(holder);
        }

        /**
         * Paints the item gray when it is unselected or its holder has no type yet, and orange
         * when its type id is in selectArray.
         */
        private void checkSelect(TypeHolder holder) {
            if (holder.type != null) {
                TypeList entity = selectArray.get(holder.type.id);
                if (entity == null) {
                    holder.cb_item.setBackgroundResource(R.drawable.shape_gray_background);
                    holder.cb_item.setTextColor(getContext().getResources().getColor(R.color.gray_text));
                } else {
                    holder.cb_item.setBackgroundResource(R.drawable.shape_orange_background);
                    holder.cb_item.setTextColor(getContext().getResources().getColor(R.color.orange_text));
                }
            } else {
                holder.cb_item.setBackgroundResource(R.drawable.shape_gray_background);
                holder.cb_item.setTextColor(getContext().getResources().getColor(R.color.gray_text));
            }
        }

        @Override
        public int getItemCount() {
            return lists.size();
        }
    }
}
