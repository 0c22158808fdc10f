/*
 * Lets the user pick one time option on a wheel and returns it to the caller. The options come
 * from a static list held by TipsaySwitchingClassActivity when the extra type is 1, or else by
 * RuleAndWalkingClassActivity, so that list must be filled before this screen opens. The wheel
 * starts at the passed position, and each scroll updates the pending choice. Confirm returns the
 * entry and its index with RESULT_OK.
 */
package garneRio.EduYunClient.plugin.plugin_switchclass;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_switchclass.bean.LessonChangeTimeChoseEntity;
import garneRio.EduYunClient.plugin.plugin_switchclass.change_class_teacher.TipsaySwitchingClassActivity;
import garneRio.EduYunClient.plugin.plugin_switchclass.view.pickerview.LoopListener;
import garneRio.EduYunClient.plugin.plugin_switchclass.view.pickerview.LoopView;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class SwitchClassSelectDateActivity extends BaseTitleActivity {

    private Button btn_exit, btn_confirm;
    private LoopView loopView;
    private int position = 0;//上次的位置
    /**
     * Until the wheel reports a selection, this holds the item at the starting position, or null
     * when the list has no entry there.
     */
    private LessonChangeTimeChoseEntity.LessonChangeTimeChose timeChose = null;
    /**
     * 1 selects the TipsaySwitchingClassActivity list; any other value, including the default 0,
     * selects RuleAndWalkingClassActivity's.
     */
    private int switchClassType;
    /**
     * Replaced in getData by the caller's static list; the field then refers to that same list
     * object.
     */
    private List<LessonChangeTimeChoseEntity.LessonChangeTimeChose> list = new ArrayList<>();

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle(R.string.str_select_time);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_switch_class_select_date);
        getIntentData();
        initView();
        getData();
    }

    private void getIntentData() {
        // Both values default to 0, so with no extras the wheel starts at the first entry of
        // RuleAndWalkingClassActivity's list.
        switchClassType = getIntent().getIntExtra("IntentData", 0);
        position = getIntent().getIntExtra("position", 0);
    }

    public void getData() {
        if (switchClassType == 1) {
            list = TipsaySwitchingClassActivity.list;
        } else {
            list = RuleAndWalkingClassActivity.list;
        }
        loopView.setList(list);
        loopView.setNotLoop();
        loopView.setCurrentItem(position);
        // The preset is only taken when the index is in range. With 3 entries and position 5,
        // timeChose stays null until the user scrolls.
        if (position >= 0 && position < list.size()) {
            timeChose = list.get(position);
        }
        loopView.setListener(new LoopListener() {
            @Override
            public void onItemSelect(int item) {
                // Both fields are updated together, so confirm returns an index that matches the
                // entry.
                position = item;
                timeChose = list.get(item);
            }
        });
    }

    private void initView() {
        loopView = findViewById(R.id.loopView);
        btn_exit = findViewById(R.id.btn_exit);
        btn_confirm = findViewById(R.id.btn_confirm);
        btn_exit.setOnClickListener(mUnDoubleClickListener);
        btn_confirm.setOnClickListener(mUnDoubleClickListener);
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_exit:
                        finish();
                        break;
                    case R.id.btn_confirm:
                        // With an empty list, or an out-of-range start and no scrolling, nothing
                        // is returned and the screen stays open.
                        if (timeChose == null) {
                            showMessage(R.string.str_no_data);
                            return;
                        }
                        Intent i = new Intent();
                        // The index goes back too, so the caller can reopen this screen at the
                        // same item.
                        i.putExtra("IntentData", timeChose);
                        i.putExtra("position", position);
                        setResult(RESULT_OK, i);
                        finish();
                        break;
                }
            }
        };
    }
}
