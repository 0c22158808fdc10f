/*
 * Runs a two-step choice through AlertDialog item lists. show lists the city names; a tap opens
 * showCounties for that city, and a tap there calls the listener with both the city and the
 * county. The dialog keeps the list object it was given, not a copy.
 */
package garneRio.EduYunClient.plugin.plugin_education_shanxi.film_review;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.List;

import garneRio.EduYunClient.plugin.plugin_education_shanxi.entity.FielReviewGetTypeAndAddressListResult;

/**
 * Picks a city and then one of its counties; the listener gets both. The city list is read when
 * the dialog is shown, so cities loaded later are offered too.
 */
public class CityCountyDialog {
    private final Activity mActivity;
    private final List<FielReviewGetTypeAndAddressListResult.city> mCities;
    /**
     * May stay null, in which case a county tap does nothing.
     */
    private OnClickListener mListener;

    public interface OnClickListener {
        void resultClick(FielReviewGetTypeAndAddressListResult.city city, FielReviewGetTypeAndAddressListResult.county county);
    }

    /**
     * Stores the list as given, so the caller may keep filling it before show is called.
     */
    public CityCountyDialog(Activity activity, List<FielReviewGetTypeAndAddressListResult.city> cities) {
        mActivity = activity;
        mCities = cities;
    }

    public void setOnClickListener(OnClickListener listener) {
        mListener = listener;
    }

    /**
     * Shows nothing while there are no cities.
     */
    public void show() {
        if (mCities.isEmpty())
            return;
        String[] names = new String[mCities.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = mCities.get(i).city_name;
        }
        new AlertDialog.Builder(mActivity).setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which indexes mCities as it is at tap time, so the list must not shrink while
                // the city dialog is open.
                showCounties(mCities.get(which));
            }
        }).show();
    }

    private void showCounties(final FielReviewGetTypeAndAddressListResult.city city) {
        final List<FielReviewGetTypeAndAddressListResult.county> counties = city.county_list;
        // A city with no counties opens no second dialog, so the listener is not called for it.
        if (counties.isEmpty())
            return;
        String[] names = new String[counties.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = counties.get(i).county_name;
        }
        new AlertDialog.Builder(mActivity).setTitle(city.city_name).setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // counties is the list captured when this dialog opened, so which lines up with
                // the names shown.
                if (mListener != null)
                    mListener.resultClick(city, counties.get(which));
            }
        }).show();
    }
}
