package garneRio.EduYunClient.support.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.PopupWindow;

import java.util.Date;

/**
 * A popup of wheels picking a date, a month, a date and time, or a time of day; confirm reports the
 * picked time to OnComfirm.
 */
public abstract class SelectDateTime extends PopupWindow {
    protected OnComfirm listener;

    public SelectDateTime(Activity context) {
        super(context);
    }

    public abstract Activity getActivity();

    /** Picks a date; a null time starts from now. */
    public abstract void SelectData(View clicketView, Date time, OnComfirm listener);

    /** Picks a year and month. */
    public abstract void SelectYearMonth(View clicketView, Date time, OnComfirm listener);

    /** Picks a date and a time of day. */
    public abstract void SelectDataTime(View clicketView, Date time, OnComfirm listener);

    /** Picks a time of day. */
    public abstract void SelectOnlyTime(View clicketView, Date time, OnComfirm listener);

    public interface OnComfirm {
        void comfirm(Date date);
    }
}
