package garneRio.EduYunClient.plugin.plugin_attendance;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.time.LocalDate;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.view.wheel.WheelView;
import host.AppHost;

import static host.Screens.awaitFinish;
import static host.Screens.openModule;
import static host.Screens.tap;
import static host.Screens.tapRight;
import static host.Screens.tapView;
import static org.junit.Assert.assertTrue;

/** How the attendance job tests reach the attendance hub from home (the generic taps and waits are host.Screens). */
public final class AttendanceScreens {
    private AttendanceScreens() {
    }

    /** Logs in and opens the attendance hub (学校考勤) from 全部, as that user sees it. */
    public static Activity hub(String phone, String password) throws Exception {
        Activity home = AppHost.home(phone, password);
        Activity hub = AppHost.next(openModule(home, "学校考勤"), 3000);
        assertTrue(String.valueOf(hub), hub instanceof AttendanceActivity);
        return hub;
    }

    /** As {@link #hub(String, String)}, then taps the hub's row {@code row}; returns the screen it opens. */
    public static Activity hub(String phone, String password, String row) throws Exception {
        Activity hub = hub(phone, password);
        tap(hub, row);
        return AppHost.next(hub, 3000);
    }

    /**
     * Taps the title bar's 筛选 of a statistics screen; returns the filter screen it opens. As on a device, the
     * filter gets its own copy of what the intent carries (Robolectric would hand it the statistics screen's
     * objects themselves).
     */
    public static Activity filter(Activity statistics) throws Exception {
        tapRight((BaseTitleActivity) statistics);
        Intent asked = Shadows.shadowOf(statistics).getNextStartedActivity();
        Parcel parcel = Parcel.obtain();
        try {
            asked.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return AppHost.start(Intent.CREATOR.createFromParcel(parcel));
        } finally {
            parcel.recycle();
        }
    }

    /** On a filter screen, taps the date row, turns the date wheels to {@code day} and confirms. */
    public static void pickDay(Activity filter, LocalDate day) {
        tapView(filter, R.id.select_date);
        View wheels = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((WheelView) wheels.findViewById(R.id.timepop_datechose_years)).setCurrentItem(day.getYear() - 1900);
        ((WheelView) wheels.findViewById(R.id.timepop_datechose_months)).setCurrentItem(day.getMonthValue() - 1);
        ((WheelView) wheels.findViewById(R.id.timepop_datechose_days)).setCurrentItem(day.getDayOfMonth() - 1);
        tap(wheels.findViewById(R.id.timepop_comfirm_button));
    }

    /** Lets {@code picker} finish and hands its result back to {@code from}, which opened it for a result. */
    public static void picked(Activity from, Activity picker) throws InterruptedException {
        awaitFinish(picker);
        Shadows.shadowOf(from).receiveResult(picker.getIntent(), Shadows.shadowOf(picker).getResultCode(),
                Shadows.shadowOf(picker).getResultIntent());
    }

    /** Taps the filter screen's 查询; its choice goes back to {@code statistics}. */
    public static void query(Activity statistics, Activity filter) throws InterruptedException {
        tapView(filter, R.id.select_query);
        picked(statistics, filter);
    }
}
