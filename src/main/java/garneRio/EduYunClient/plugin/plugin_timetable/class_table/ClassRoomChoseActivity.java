/*
 * Screen with three radio buttons for term, teaching building and classroom, each opening a
 * FloatPopWindow anchored under the title bar. A click on any button goes through a
 * double-click-guarded handler that picks the matching show method by view id. Each show method
 * checks and highlights its button and builds a fresh popup. The popup's callback writes the
 * chosen string into the button's label and into a remembered default, which the next popup of
 * that kind receives. Dismissing the building popup restyles the room button according to whether
 * a room has ever been picked.
 */
package garneRio.EduYunClient.plugin.plugin_timetable.class_table;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_live.interfaces.CallBackStr;
import garneRio.EduYunClient.plugin.plugin_timetable.adapter.ChoseClassRoomAdapter;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.view.FloatPopWindow;

public class ClassRoomChoseActivity extends BaseTitleActivity {
    private RadioButton term_rb;
    private FloatPopWindow termPopWindow;
    private RadioButton building_rb;
    private FloatPopWindow buildingPopWindow;
    private RadioButton room_rb;
    private FloatPopWindow roomPopWindow;
    private ChoseClassRoomAdapter listAdapterMiddle;
    private ChoseClassRoomAdapter listAdapterLeft;
    private ChoseClassRoomAdapter listAdapterRight;
    private RecyclerView rv_classromm;
    /**
     * One list instance is shared by all three popups, and each show method clears it before
     * building its popup.
     */
    private List<String> strings = new ArrayList<>();
    /**
     * Last value picked for each dimension, empty until the first pick; passed to the next popup
     * of the same kind.
     */
    private String defaultBuilding = "";
    private String defaultTerm = "";
    private String defaultRoom = "";
    /**
     * Set only in the room callback and never reset, so after the first room pick it stays true
     * for the activity's lifetime.
     */
    private boolean isChooseRoom = false;//是否选择教室

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle(R.string.str_classroom_table);
        setTitleRightImage(R.drawable.search_icon);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timetable_classroomchose);
        initView();
    }

    private void initView() {
        term_rb = (RadioButton) findViewById(R.id.term_rb);
        building_rb = (RadioButton) findViewById(R.id.building_rb);
        room_rb = (RadioButton) findViewById(R.id.room_rb);
        rv_classromm = (RecyclerView) findViewById(R.id.rv_classromm);
        term_rb.setOnClickListener(mUnDoubleClickListener);
        building_rb.setOnClickListener(mUnDoubleClickListener);
        room_rb.setOnClickListener(mUnDoubleClickListener);
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.term_rb:
                        showTerm();
                        break;
                    case R.id.building_rb:
                        showBuilding();
                        break;
                    case R.id.room_rb:
                        showRoom();
                        break;
                }
            }
        };
    }

    //学期
    private void showTerm() {
        strings.clear();
        term_rb.setChecked(true);
        // While a popup is open its button shows the choice_top arrow and orange text.
        term_rb.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.choice_top), null);
        term_rb.setTextColor(getResources().getColor(R.color.orange_button_normal));
        // A new popup is built on every click and replaces the field, so the callback's dismiss
        // acts on the most recent instance.
        termPopWindow = new FloatPopWindow(this, strings, defaultTerm, getString(R.string.str_choose_term));
        termPopWindow.setCallBackStr(new CallBackStr() {
            @Override
            public void callBack(String s) {
                term_rb.setText(s);
                defaultTerm = s;
                term_rb.setChecked(false);
                term_rb.setTextColor(getResources().getColor(R.color.orange_button_normal));
                termPopWindow.dismiss();
            }
        });
        termPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        // The popup is anchored to the title bar rather than to the button that opened it.
        termPopWindow.showDownPopupWindow(getTitleBar());
    }

    //教学楼
    private void showBuilding() {
        strings.clear();
        building_rb.setChecked(true);
        building_rb.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.choice_top), null);
        building_rb.setTextColor(getResources().getColor(R.color.orange_button_normal));
        buildingPopWindow = new FloatPopWindow(this, strings, defaultBuilding, getString(R.string.select_teaching_building));
        buildingPopWindow.setCallBackStr(new CallBackStr() {
            @Override
            public void callBack(String s) {
                building_rb.setText(s);
                defaultBuilding = s;
                building_rb.setChecked(false);
                building_rb.setTextColor(getResources().getColor(R.color.orange_button_normal));
                buildingPopWindow.dismiss();

            }
        });
        buildingPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // This runs on any dismissal of the building popup, with or without a selection,
                // so the room button is restyled either way.
                updateRoom();
            }
        });
        buildingPopWindow.showDownPopupWindow(getTitleBar());
    }

    //刷新教室样式
    private void updateRoom() {
        // Before any room pick the room button gets the assessment_chose drawable and
        // live_pop_text_color; after one it gets choice_down and orange text.
        if (!isChooseRoom) {
            room_rb.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.assessment_chose),null);
            room_rb.setTextColor(getResources().getColor(R.color.live_pop_text_color));
        } else {
            room_rb.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.choice_down), null);
            room_rb.setTextColor(getResources().getColor(R.color.orange_button_normal));
        }
    }

    //教室
    private void showRoom() {
        strings.clear();
        room_rb.setChecked(true);
        room_rb.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.choice_top), null);
        room_rb.setTextColor(getResources().getColor(R.color.orange_button_normal));
        roomPopWindow = new FloatPopWindow(this, strings, defaultRoom, getString(R.string.select_classroom));
        roomPopWindow.setCallBackStr(new CallBackStr() {
            @Override
            public void callBack(String s) {
                room_rb.setText(s);
                room_rb.setChecked(false);
                defaultRoom = s;
                // Marks that a room has been chosen, which switches updateRoom to its orange style
                // from then on.
                isChooseRoom = true;
                room_rb.setTextColor(getResources().getColor(R.color.orange_button_normal));
                roomPopWindow.dismiss();
            }
        });
        roomPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });
        roomPopWindow.showDownPopupWindow(getTitleBar());
    }

}
