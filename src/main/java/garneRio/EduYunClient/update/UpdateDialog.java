/*
 * Builds an AlertDialog from one VersionData: a title formatted with the version name, the release
 * content as the message when it is not empty, and an update button that starts the download
 * through UpdateNotification. The second button and whether the dialog can be cancelled both
 * depend on is_mandatory.
 */
package garneRio.EduYunClient.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;

/**
 * Offers a new version: "update" downloads it (progress in a notification), "ignore" stops the
 * reminders for this version. A mandatory version can only be updated; backing out closes the app.
 */
public class UpdateDialog extends AlertDialog {

    public UpdateDialog(final Activity activity, final UpdateData.VersionData versionData) {
        super(activity);
        setTitle(activity.getString(R.string.core_app_new_version_s, versionData.version_name));
        if (!TextUtils.isEmpty(versionData.content))
            setMessage(versionData.content);
        setButton(BUTTON_POSITIVE, activity.getString(R.string.core_app_update_now), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Like every AlertDialog button, this click also dismisses the dialog.
                UpdateNotification.getInstance(activity, versionData).downloadApk();
            }
        });
        if (versionData.is_mandatory) {
            // The back key and touches outside no longer dismiss the dialog, so the only ways out
            // are updating or exiting.
            setCancelable(false);
            setButton(BUTTON_NEGATIVE, activity.getString(R.string.core_app_exit_app), new OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // finishAffinity closes this activity and the activities below it in the task
                    // that share its affinity.
                    activity.finishAffinity();
                }
            });
        } else {
            setButton(BUTTON_NEGATIVE, activity.getString(R.string.core_app_ignore_version), new OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Stores this version's code through the app object.
                    EduYunClientApp.getInstance(activity).saveVersionRemind(versionData.version);
                }
            });
        }
    }
}
