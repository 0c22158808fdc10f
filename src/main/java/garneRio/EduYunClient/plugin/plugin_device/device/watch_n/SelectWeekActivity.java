/*
 * Lets the user pick the days a schedule repeats on and returns them as one bitmask int in the
 * "week" extra. selectWeek starts it for a result, passing the current mask and an optional title.
 * onCreate unpacks the mask into seven day boxes, then syncs two group boxes: one covers week1 to
 * week5 and the other covers week6 and week7. A tap on a group box sets all its day boxes, and a
 * tap on a day box recomputes its group box. The finish button refuses a mask of 0 and otherwise
 * returns the mask with RESULT_OK.
 */
package garneRio.EduYunClient.plugin.plugin_device.device.watch_n;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class SelectWeekActivity extends BaseTitleActivity implements CompoundButton.OnCheckedChangeListener {
    /**
     * Key for the mask both in the starting intent and in the result.
     */
    public static final String WEEK_EXTRA = "week";

    public static void selectWeek(Activity activity, int week, int requestCode) {
        selectWeek(activity, week, null, requestCode);

    }

    public static void selectWeek(Activity activity, int week, String title,int requestCode) {
        Intent intent = new Intent(activity, SelectWeekActivity.class);
        intent.putExtra(WEEK_EXTRA, week);
        // A null or empty title is not put, so onCreate falls back to the default title string.
        if (!TextUtils.isEmpty(title))
            intent.putExtra("title",title);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_week);
        Intent intent = getIntent();
        int week = intent.getIntExtra(WEEK_EXTRA, 0);
        String title = intent.getStringExtra("title");
        if (TextUtils.isEmpty(title))
            setTitleMiddle(R.string.str_cycle_selection);
        else
            setTitleMiddle(title);
        init();
        // Runs after init because it needs the views found there.
        initWeek(week);
    }

    CheckBox week1;
    CheckBox week2;
    CheckBox week3;
    CheckBox week4;
    CheckBox week5;
    CheckBox week6;
    CheckBox week7;

    CheckBox weekday;
    CheckBox weekend;

    private void init() {
        week1 = findViewById(R.id.check_week_1);
        week2 = findViewById(R.id.check_week_2);
        week3 = findViewById(R.id.check_week_3);
        week4 = findViewById(R.id.check_week_4);
        week5 = findViewById(R.id.check_week_5);
        week6 = findViewById(R.id.check_week_6);
        week7 = findViewById(R.id.check_week_7);
        weekday = findViewById(R.id.check_week_day);
        weekend = findViewById(R.id.check_week_end);
        week1.setOnCheckedChangeListener(this);
        week2.setOnCheckedChangeListener(this);
        week3.setOnCheckedChangeListener(this);
        week4.setOnCheckedChangeListener(this);
        week5.setOnCheckedChangeListener(this);
        week6.setOnCheckedChangeListener(this);
        week7.setOnCheckedChangeListener(this);
        weekday.setOnCheckedChangeListener(this);
        weekend.setOnCheckedChangeListener(this);
        findViewById(R.id.edit_finish).setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                int week = getWeek();
                if (week == 0) {
                    showMessage(R.string.tips_please_at_least_select_one);
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra(WEEK_EXTRA, week);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    public void initTitle() {
        setDefaultBack();
    }

    /**
     * week1 to week6 map to bits 2 to 7, week7 maps to bit 1, and bit 0 is never set. Example:
     * week1 to week5 checked gives 4+8+16+32+64 = 124; adding week6 and week7 gives 124+128+2 =
     * 254.
     */
    private int getWeek() {
        int week = 0;
        if (week1.isChecked())
            week |= 1 << 2;
        if (week2.isChecked())
            week |= 1 << 3;
        if (week3.isChecked())
            week |= 1 << 4;
        if (week4.isChecked())
            week |= 1 << 5;
        if (week5.isChecked())
            week |= 1 << 6;
        if (week6.isChecked())
            week |= 1 << 7;
        if (week7.isChecked())
            week |= 1 << 1;
        return week;
    }

    private void initWeek(int week) {
        // A mask of 0 checks no box and skips the group sync.
        if (week == 0)
            return;
        // Reverses getWeek bit for bit, so a mask passed in and returned unchanged round-trips
        // exactly.
        if ((week & 1 << 2) > 0)
            week1.setChecked(true);
        if ((week & 1 << 3) > 0)
            week2.setChecked(true);
        if ((week & 1 << 4) > 0)
            week3.setChecked(true);
        if ((week & 1 << 5) > 0)
            week4.setChecked(true);
        if ((week & 1 << 6) > 0)
            week5.setChecked(true);
        if ((week & 1 << 7) > 0)
            week6.setChecked(true);
        if ((week & 1 << 1) > 0)
            week7.setChecked(true);
        // The setChecked calls above reach onCheckedChanged, but it returns early for buttons that
        // are not pressed, so the group boxes are synced here instead.
        checkweekday();
        checkweekend();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (!buttonView.isPressed())//被代码触发的回调不需要执行
            return;
        // Because cascaded setChecked calls are ignored above, a group tap sets its day boxes
        // without those boxes recomputing the group box in turn.
        switch (buttonView.getId()) {
            case R.id.check_week_day:
                checkweekday(isChecked);
                break;
            case R.id.check_week_end:
                checkweekend(isChecked);
                break;
            case R.id.check_week_1:
            case R.id.check_week_2:
            case R.id.check_week_3:
            case R.id.check_week_4:
            case R.id.check_week_5:
                checkweekday();
                break;
            case R.id.check_week_6:
            case R.id.check_week_7:
                checkweekend();
                break;
        }
    }

    /**
     * Copies the group box's new state to all five of week1 to week5.
     */
    private void checkweekday(boolean isChecked) {
        week1.setChecked(isChecked);
        week2.setChecked(isChecked);
        week3.setChecked(isChecked);
        week4.setChecked(isChecked);
        week5.setChecked(isChecked);
    }

    private void checkweekend(boolean isChecked) {
        week6.setChecked(isChecked);
        week7.setChecked(isChecked);
    }

    /**
     * Checks the weekday group box only when all of week1 to week5 are checked and clears it
     * otherwise, writing only when the state differs. Example: unchecking week3 clears it.
     */
    private void checkweekday() {
        if (week1.isChecked() && week2.isChecked() && week3.isChecked() && week4.isChecked() && week5.isChecked()) {
            if (!weekday.isChecked())
                weekday.setChecked(true);
        } else if (weekday.isChecked())
            weekday.setChecked(false);
    }

    /**
     * Same rule for the weekend group box over week6 and week7.
     */
    private void checkweekend() {
        if (week6.isChecked() && week7.isChecked()) {
            if (!weekend.isChecked())
                weekend.setChecked(true);
        } else if (weekend.isChecked())
            weekend.setChecked(false);
    }
}
