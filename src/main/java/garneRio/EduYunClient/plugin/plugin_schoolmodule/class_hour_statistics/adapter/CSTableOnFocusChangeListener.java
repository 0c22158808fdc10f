package garneRio.EduYunClient.plugin.plugin_schoolmodule.class_hour_statistics.adapter;

import android.view.View;

import garneRio.EduYunClient.plugin.plugin_schoolmodule.class_hour_statistics.CSUtils;

/**
 * When a field of a table row loses focus with a changed value, uploads that field (its upload
 * code) for the row's table; the holder hears the result.
 */
public class CSTableOnFocusChangeListener implements View.OnFocusChangeListener {
    private final int mCode;
    private final CSTableHolder mHolder;

    public CSTableOnFocusChangeListener(int code, CSTableHolder holder) {
        mCode = code;
        mHolder = holder;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus && mHolder.table != null && CSUtils.isTableValueChange(mHolder.table, mCode)) {
            CSUtils.csUpload(mHolder.mContext, mCode, mHolder.table, mHolder);
        }
    }
}
