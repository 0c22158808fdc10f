/*
 * Shows a list of grade entries as rows of three checkboxes and lets the user pick several of
 * them, but only among entries that share one phase_id. Checking a box adds its entity to the
 * selection, then greys out and locks every box of another phase. Unchecking the last selected box
 * unlocks all boxes again. The confirm button hands the selection to the registered callback with
 * type 2 and closes the dialog, or shows a tip when nothing is picked. Rows are built in onCreate,
 * and the checkbox listeners walk those rows in ll_parent.
 */
package garneRio.EduYunClient.plugin.plugin_live.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_live.db.grade.LearnGradeEntity;
import garneRio.EduYunClient.plugin.plugin_live.interfaces.CallBackListTypeListener;
import garneRio.EduYunClient.util.ListUtil;

public class LearnGradeMultiSelectDialog extends AlertDialog implements View.OnClickListener {
    private Context mContext;

    private String title;//标题
    private List<LearnGradeEntity> list;//年级数据
    /**
     * Holds one inflated row per three entries. initSelectState and setEnable walk its children
     * and cast each one to the row layout, so only rows should be added here.
     */
    private LinearLayout ll_parent;
    private LayoutInflater mInflater;
    /**
     * Stays 0 when the list is null or empty, and judgeType sets it to 2 otherwise. The
     * row-building code fills in checkboxes only when it is 2.
     */
    private int type;// 2 学段
    /**
     * Entities currently checked, in the order they were checked. The contains checks keep an
     * entity from being added twice, and the size reaching 0 is what unlocks all boxes.
     */
    private List<LearnGradeEntity> lists;//存放选择的单个学段

    /**
     * Without a listener the confirm button does nothing, not even the empty-selection tip.
     */
    private CallBackListTypeListener listener;//回调接口

    public LearnGradeMultiSelectDialog(Context context, List<LearnGradeEntity> data, String title) {
        super(context, R.style.dialog_default_style);
        // The list reference is kept as given and read only while onCreate builds the rows.
        this.list = data;
        this.title = title;
        lists = new ArrayList<>();
        mContext = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_multiselect);

        // Window attributes are applied after setContentView: a full-width, content-height window
        // with a transparent background, a dimmed backdrop and the load_anim animation style.
        Window mWindow = this.getWindow();
        WindowManager.LayoutParams lp = mWindow.getAttributes();
        lp.windowAnimations = R.style.load_anim;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        mWindow.setAttributes(lp);
        mWindow.setBackgroundDrawable(new ColorDrawable(0));
        mWindow.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        initView();
    }

    private void initView() {
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        ImageView iv_close = (ImageView) findViewById(R.id.iv_close);
        ll_parent = (LinearLayout) findViewById(R.id.ll_parent);
        Button comfrim = (Button) findViewById(R.id.comfirm_button);//确定

        tv_title.setText(title);

        // Must run before the rows are built, because every row below gets texts, tags and
        // listeners only when type is 2.
        judgeType();

        // A null or empty list leaves ll_parent empty, so only the title, close and confirm
        // remain.
        if (!ListUtil.isEmpty(list)) {
            // When the count divides by three, every row is full. For example, 6 entries give two
            // rows holding indices 0-2 and 3-5.
            if (list.size() % 3 == 0) {
                for (int i = 0; i < list.size() / 3; i++) {
                    View inflate = mInflater.inflate(R.layout.layout_checkbox_oto, ll_parent, false);
                    CheckBox cb_first = (CheckBox) inflate.findViewById(R.id.cb_first);
                    CheckBox cb_second = (CheckBox) inflate.findViewById(R.id.cb_second);
                    CheckBox cb_third = (CheckBox) inflate.findViewById(R.id.cb_third);

                    if (type == 2) {
                        final LearnGradeEntity tFirst = list.get(i * 3);
                        final LearnGradeEntity tSecond = list.get(i * 3 + 1);
                        final LearnGradeEntity tThird = list.get(i * 3 + 2);

                        cb_first.setText(tFirst.name);
                        cb_second.setText(tSecond.name);
                        cb_third.setText(tThird.name);

                        // The tag links each box back to its entity, and initSelectState reads it
                        // to compare phase_id values across all rows.
                        cb_first.setTag(tFirst);
                        cb_second.setTag(tSecond);
                        cb_third.setTag(tThird);

                        setOnCheckListener(cb_first, cb_second, cb_third, tFirst, tSecond, tThird);
                    }

                    ll_parent.addView(inflate);
                }
            } else {
                // One extra row takes the remainder. For example, 7 entries give 7/3+1 = 3 rows:
                // rows 0 and 1 are full, and row 2 (where i == 7/3) holds only index 6.
                for (int i = 0; i < list.size() / 3 + 1; i++) {
                    View inflate = mInflater.inflate(R.layout.layout_checkbox_oto, ll_parent, false);
                    CheckBox cb_first = (CheckBox) inflate.findViewById(R.id.cb_first);
                    CheckBox cb_second = (CheckBox) inflate.findViewById(R.id.cb_second);
                    CheckBox cb_third = (CheckBox) inflate.findViewById(R.id.cb_third);

                    if (list.size() % 3 == 1) {
                        if (type == 2) {
                            // Only the last row is partial. Its unused boxes are made INVISIBLE
                            // rather than GONE, so they keep their space and the shown box lines
                            // up with the column above. They get no tag or listener, which is why
                            // initSelectState checks for null tags.
                            if (list.size() / 3 == i) {
                                final LearnGradeEntity tFirst = list.get(i * 3);

                                cb_first.setText(tFirst.name);
                                cb_second.setVisibility(View.INVISIBLE);
                                cb_third.setVisibility(View.INVISIBLE);
                                cb_first.setTag(tFirst);

                                // Same check and uncheck rule as setOnCheckListener, written out
                                // for the single visible box.
                                cb_first.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                    @Override
                                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                        if (isChecked) {
                                            if (!lists.contains(tFirst)) {
                                                lists.add(tFirst);
                                            }
                                            initSelectState(buttonView);
                                        } else {
                                            if (lists.contains(tFirst)) {
                                                lists.remove(tFirst);
                                            }
                                            if (lists.size() == 0) {
                                                setEnable();
                                            }
                                        }
                                    }
                                });
                            } else {
                                final LearnGradeEntity tFirst = list.get(i * 3);
                                final LearnGradeEntity tSecond = list.get(i * 3 + 1);
                                final LearnGradeEntity tThird = list.get(i * 3 + 2);

                                cb_first.setText(tFirst.name);
                                cb_second.setText(tSecond.name);
                                cb_third.setText(tThird.name);

                                cb_first.setTag(tFirst);
                                cb_second.setTag(tSecond);
                                cb_third.setTag(tThird);

                                setOnCheckListener(cb_first, cb_second, cb_third, tFirst, tSecond, tThird);
                            }
                        }
                    } else if (list.size() % 3 == 2) {
                        if (type == 2) {
                            if (list.size() / 3 == i) {
                                final LearnGradeEntity tFirst = list.get(i * 3);
                                final LearnGradeEntity tSecond = list.get(i * 3 + 1);

                                cb_first.setText(tFirst.name);
                                cb_second.setText(tSecond.name);
                                cb_third.setVisibility(View.INVISIBLE);
                                cb_first.setTag(tFirst);
                                cb_second.setTag(tSecond);

                                cb_first.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                    @Override
                                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                        if (isChecked) {
                                            if (!lists.contains(tFirst)) {
                                                lists.add(tFirst);
                                            }
                                            initSelectState(buttonView);
                                        } else {
                                            if (lists.contains(tFirst)) {
                                                lists.remove(tFirst);
                                            }
                                            if (lists.size() == 0) {
                                                setEnable();
                                            }
                                        }
                                    }
                                });
                                cb_second.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                    @Override
                                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                        if (isChecked) {
                                            if (!lists.contains(tSecond)) {
                                                lists.add(tSecond);
                                            }
                                            initSelectState(buttonView);
                                        } else {
                                            if (lists.contains(tSecond)) {
                                                lists.remove(tSecond);
                                            }
                                            if (lists.size() == 0) {
                                                setEnable();
                                            }
                                        }
                                    }
                                });

                            } else {

                                final LearnGradeEntity tFirst = list.get(i * 3);
                                final LearnGradeEntity tSecond = list.get(i * 3 + 1);
                                final LearnGradeEntity tThird = list.get(i * 3 + 2);

                                cb_first.setText(tFirst.name);
                                cb_second.setText(tSecond.name);
                                cb_third.setText(tThird.name);

                                cb_first.setTag(tFirst);
                                cb_second.setTag(tSecond);
                                cb_third.setTag(tThird);

                                setOnCheckListener(cb_first, cb_second, cb_third, tFirst, tSecond, tThird);
                            }
                        }

                    }

                    // Each row is added after its boxes are set up, so the child order of
                    // ll_parent follows the list order.
                    ll_parent.addView(inflate);
                }
            }
        }

        // Close and confirm both go through onClick, which tells them apart by view id.
        iv_close.setOnClickListener(this);
        comfrim.setOnClickListener(this);
    }

    /**
     * Wires the three boxes of a full row with the same rule. Checking adds the entity if absent
     * and then locks the boxes of other phases. Unchecking removes the entity and, once nothing
     * stays selected, unlocks everything. Locking happens only on check, so while any box stays
     * checked, the first chosen phase keeps every other phase locked.
     */
    private void setOnCheckListener(CheckBox cb_first, CheckBox cb_second, CheckBox cb_third, final LearnGradeEntity tFirst, final LearnGradeEntity tSecond, final LearnGradeEntity tThird) {
        cb_first.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (!lists.contains(tFirst)) {
                        lists.add(tFirst);
                    }
                    // Called on every check, not only the first; later calls repeat the same
                    // locking for the same phase.
                    initSelectState(buttonView);
                } else {
                    if (lists.contains(tFirst)) {
                        lists.remove(tFirst);
                    }
                    // Unlocking waits until the selection is empty. Unchecking one of several
                    // same-phase boxes keeps the lock in force for the others.
                    if (lists.size() == 0) {
                        setEnable();
                    }
                }
            }
        });
        cb_second.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (!lists.contains(tSecond)) {
                        lists.add(tSecond);
                    }
                    initSelectState(buttonView);
                } else {
                    if (lists.contains(tSecond)) {
                        lists.remove(tSecond);
                    }
                    if (lists.size() == 0) {
                        setEnable();
                    }
                }
            }
        });
        cb_third.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (!lists.contains(tThird)) {
                        lists.add(tThird);
                    }
                    initSelectState(buttonView);
                } else {
                    if (lists.contains(tThird)) {
                        lists.remove(tThird);
                    }
                    if (lists.size() == 0) {
                        setEnable();
                    }
                }
            }
        });
    }

    /* 初始化选择状态 */
    private void initSelectState(CompoundButton buttonView) {
        // Locks every tagged box whose phase_id differs from the one just checked, making it
        // unclickable and drawing it in the hint colour. Boxes of the same phase are left as they
        // are. This relies on each row nesting every CheckBox as the first child of one of three
        // LinearLayouts. Changing that nesting in layout_checkbox_oto would make these casts fail.
        int childCount = ll_parent.getChildCount();
        LearnGradeEntity checkTag = (LearnGradeEntity) buttonView.getTag();
        for (int i = 0; i < childCount; i++) {
            LinearLayout linearLayout = (LinearLayout) ll_parent.getChildAt(i);
            LinearLayout ll_one = (LinearLayout) linearLayout.getChildAt(0);
            LinearLayout ll_two = (LinearLayout) linearLayout.getChildAt(1);
            LinearLayout ll_three = (LinearLayout) linearLayout.getChildAt(2);

            CheckBox comm_select_one = (CheckBox) ll_one.getChildAt(0);
            CheckBox comm_select_two = (CheckBox) ll_two.getChildAt(0);
            CheckBox comm_select_three = (CheckBox) ll_three.getChildAt(0);
            LearnGradeEntity tFirst = (LearnGradeEntity) comm_select_one.getTag();
            LearnGradeEntity tSecond = (LearnGradeEntity) comm_select_two.getTag();
            LearnGradeEntity tThird = (LearnGradeEntity) comm_select_three.getTag();
            // hidden boxes in the last row carry no tag
            if (tFirst != null && tFirst.phase_id != checkTag.phase_id) {//不相同
                comm_select_one.setClickable(false);
                comm_select_one.setTextColor(mContext.getResources().getColor(R.color.edit_hint));
            }
            if (tSecond != null && tSecond.phase_id != checkTag.phase_id) {//不相同
                comm_select_two.setClickable(false);
                comm_select_two.setTextColor(mContext.getResources().getColor(R.color.edit_hint));
            }
            if (tThird != null && tThird.phase_id != checkTag.phase_id) {//不相同
                comm_select_three.setClickable(false);
                comm_select_three.setTextColor(mContext.getResources().getColor(R.color.edit_hint));
            }
        }
    }

    /* 设置是否可点击 */
    private void setEnable() {
        // Restores every box in every row, including the untagged hidden ones, to clickable with
        // the normal text colour. It is called only when the selection becomes empty.
        int childCount = ll_parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            LinearLayout linearLayout = (LinearLayout) ll_parent.getChildAt(i);
            LinearLayout ll_one = (LinearLayout) linearLayout.getChildAt(0);
            LinearLayout ll_two = (LinearLayout) linearLayout.getChildAt(1);
            LinearLayout ll_three = (LinearLayout) linearLayout.getChildAt(2);

            CheckBox comm_select_one = (CheckBox) ll_one.getChildAt(0);
            CheckBox comm_select_two = (CheckBox) ll_two.getChildAt(0);
            CheckBox comm_select_three = (CheckBox) ll_three.getChildAt(0);

            comm_select_one.setClickable(true);
            comm_select_two.setClickable(true);
            comm_select_three.setClickable(true);

            comm_select_one.setTextColor(mContext.getResources().getColor(R.color.common_text_black_color));
            comm_select_two.setTextColor(mContext.getResources().getColor(R.color.common_text_black_color));
            comm_select_three.setTextColor(mContext.getResources().getColor(R.color.common_text_black_color));
        }
    }

    //判断类型
    private void judgeType() {
        // For a null or empty list, type keeps its earlier value of 0.
        if (!ListUtil.isEmpty(list)) {
            type = 2;
        }
    }

    public void setCallBackListTypeListener(CallBackListTypeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.comfirm_button:
                if (listener != null) {
                    // An empty selection keeps the dialog open and shows a tip instead of calling
                    // back.
                    if (!ListUtil.isEmpty(lists)) {
                        // The selection list itself is passed along with type 2, and only then is
                        // the dialog dismissed.
                        listener.callBack(lists, 2);
                        dismiss();
                    } else {
                        EduYunClientApp.getInstance(mContext).showMessage(R.string.tips_please_select_one_learning_section);
                    }
                }
                break;
            case R.id.iv_close:
                dismiss();
                break;
        }
    }
}
