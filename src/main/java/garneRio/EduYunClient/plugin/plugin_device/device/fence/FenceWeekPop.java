/*
 * A pop-up for choosing the days of the week a fence applies to, exchanged as a string of day
 * digits 1 to 7. show ticks the days found in the given string, and Confirm returns the ticked
 * days to the listener. The "weekdays" box stands for days 1 to 5 and the "weekend" box for days 6
 * and 7. Ticking a group box sets its days, and ticking single days keeps the group boxes in step.
 * Only presses by the user trigger this syncing, so the code's own setChecked calls do not start a
 * chain of updates.
 */
package garneRio.EduYunClient.plugin.plugin_device.device.fence;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import garneRio.EduYunClient.R;

class FenceWeekPop extends FencePop implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private CheckBox week1;
    private CheckBox week2;
    private CheckBox week3;
    private CheckBox week4;
    private CheckBox week5;
    private CheckBox week6;
    private CheckBox week7;
    private CheckBox weekday;
    private CheckBox weekend;

    /**
     * Receives the day string built by getDay when Confirm is pressed.
     */
    interface weekListerner {
        public void day(String day);
    }

    private weekListerner listerner;

    FenceWeekPop(Activity activity, weekListerner listerner) {
        super(activity);
        this.listerner = listerner;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popwindow_fence_week);
        week1 = (CheckBox) findViewById(R.id.check_week_1);
        week2 = (CheckBox) findViewById(R.id.check_week_2);
        week3 = (CheckBox) findViewById(R.id.check_week_3);
        week4 = (CheckBox) findViewById(R.id.check_week_4);
        week5 = (CheckBox) findViewById(R.id.check_week_5);
        week6 = (CheckBox) findViewById(R.id.check_week_6);
        week7 = (CheckBox) findViewById(R.id.check_week_7);
        weekday = (CheckBox) findViewById(R.id.check_week_day);
        weekend = (CheckBox) findViewById(R.id.check_week_end);
        week1.setOnCheckedChangeListener(this);
        week2.setOnCheckedChangeListener(this);
        week3.setOnCheckedChangeListener(this);
        week4.setOnCheckedChangeListener(this);
        week5.setOnCheckedChangeListener(this);
        week6.setOnCheckedChangeListener(this);
        week7.setOnCheckedChangeListener(this);
        weekday.setOnCheckedChangeListener(this);
        weekend.setOnCheckedChangeListener(this);
        findViewById(R.id.week_confirm).setOnClickListener(this);
        findViewById(R.id.week_cancel).setOnClickListener(this);
    }

    public void show(Activity activity, String day) {
        show(activity);
        init(day);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.week_confirm:
                if (listerner != null) {
                    // Cancel and any other click only fall through to dismiss, without calling the
                    // listener.
                    listerner.day(getDay());
                }
                break;
        }
        dismiss();
    }

    /**
     * Builds the digits in ascending order of day, for example Monday, Wednesday and Saturday
     * ticked gives "136". With no day ticked the result is an empty string.
     */
    private String getDay() {
        String day = "";
        if (week1.isChecked()) day += "" + 1;
        if (week2.isChecked()) day += 2;
        if (week3.isChecked()) day += 3;
        if (week4.isChecked()) day += 4;
        if (week5.isChecked()) day += 5;
        if (week6.isChecked()) day += 6;
        if (week7.isChecked()) day += 7;
        return day;
    }

    private void init(String day) {
        // An empty or null string leaves every box as it is.
        if (TextUtils.isEmpty(day)) return;
        // Matching is by character, so "136" ticks days 1, 3 and 6 in any order. init only ticks
        // boxes and never unticks them.
        if (day.contains("1")) week1.setChecked(true);
        if (day.contains("2")) week2.setChecked(true);
        if (day.contains("3")) week3.setChecked(true);
        if (day.contains("4")) week4.setChecked(true);
        if (day.contains("5")) week5.setChecked(true);
        if (day.contains("6")) week6.setChecked(true);
        if (day.contains("7")) week7.setChecked(true);
        // After the days are set from the string, the group boxes are brought in line with them.
        checkweekday();
        checkweekend();
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // isPressed is true only for a user tap, so the setChecked calls made by the check helpers
        // do not re-enter here.
        if (buttonView.isPressed()) {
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

    }

    /**
     * Sets days 1 to 5 all to the state of the weekdays box.
     */
    private void checkweekday(boolean isChecked) {
        week1.setChecked(isChecked);
        week2.setChecked(isChecked);
        week3.setChecked(isChecked);
        week4.setChecked(isChecked);
        week5.setChecked(isChecked);
    }

    /**
     * Sets days 6 and 7 to the state of the weekend box.
     */
    private void checkweekend(boolean isChecked) {
        week6.setChecked(isChecked);
        week7.setChecked(isChecked);
    }

    /**
     * Ticks the weekdays box only when all of days 1 to 5 are ticked, and clears it otherwise. The
     * isChecked checks avoid setting it to its current state.
     */
    private void checkweekday() {
        if (week1.isChecked() && week2.isChecked() && week3.isChecked()
                && week4.isChecked() && week5.isChecked()) {
            if (!weekday.isChecked()) {
                weekday.setChecked(true);
            }
        } else {
            if (weekday.isChecked()) {
                weekday.setChecked(false);
            }
        }
    }

    /**
     * Ticks the weekend box only when both day 6 and day 7 are ticked, and clears it otherwise.
     */
    private void checkweekend() {
        if (week6.isChecked() && week7.isChecked()) {
            if (!weekend.isChecked()) {
                weekend.setChecked(true);
            }
        } else {
            if (weekend.isChecked()) {
                weekend.setChecked(false);
            }
        }
    }
}
