/*
 * Shows the installed version and whether an update is available, and lets the user check again on
 * demand. The initial state comes from UpdateData without a request: the new version name and
 * update button appear only when the data is valid and NeedUpdate() is true. Pressing the button
 * shows a loading indicator tagged LOAD_GET_VERSION and asks UpdateData for version info. The
 * reply either opens the update dialog, shows a message when the update notification is already
 * showing, says the version is current, or reports failure.
 */
package garneRio.EduYunClient.ui.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.update.UpdateData;
import garneRio.EduYunClient.update.UpdateNotification;

public class UpdateVersionActivity extends BaseTitleActivity {

    TextView tv_now_version, tv_new_version, tv_version_num;
    Button btn_new_update;

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle(R.string.str_client);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_version);
        initView();
        // The current version name is formatted into the current_version_code_s string resource.
        tv_now_version.setText(getString(R.string.current_version_code_s, EduYunClientApp.getInstance(UpdateVersionActivity.this).getAppVersionName()));
        // Invalid update data is treated the same as no update: the newest-version hint shows and
        // the number and button are hidden.
        if (UpdateData.isValid()) {
            if (UpdateData.NeedUpdate()) {
                tv_new_version.setText(R.string.sure_update_new_version);
                tv_version_num.setText(UpdateData.getNewVersionName(this));
                tv_version_num.setVisibility(View.VISIBLE);
                btn_new_update.setVisibility(View.VISIBLE);
            } else {
                tv_new_version.setText(R.string.hint_you_newest_version);
                tv_version_num.setVisibility(View.GONE);
                btn_new_update.setVisibility(View.GONE);
            }
        } else {
            tv_new_version.setText(R.string.hint_you_newest_version);
            tv_version_num.setVisibility(View.GONE);
            btn_new_update.setVisibility(View.GONE);
        }
    }

    private void initView() {
        tv_now_version = (TextView) findViewById(R.id.tv_now_version);
        tv_new_version = (TextView) findViewById(R.id.tv_new_version);
        btn_new_update = (Button) findViewById(R.id.btn_new_update);
        tv_version_num = (TextView) findViewById(R.id.tv_version_num);
        btn_new_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is created on the first press and reused afterwards.
                if (null == versionlistener) {
                    versionlistener = new UpdateData.OnVersionListener() {
                        @Override
                        public void result(boolean requestSuccess, boolean newVersion, UpdateData.VersionData version) {
                            // Replies are acted on only while getloadingTaskId() still reports
                            // LOAD_GET_VERSION; otherwise the loading state is left untouched.
                            if (getloadingTaskId() == LOAD_GET_VERSION) {
                                dismissLoad();
                                if (requestSuccess) {
                                    // A newer version also needs a non-null version object; if
                                    // either is missing, the up-to-date dialog is shown.
                                    if (newVersion && version != null) {
                                        // If UpdateNotification.isShow reports true, a message is
                                        // shown instead of a second update dialog.
                                        if (UpdateNotification.isShow(UpdateVersionActivity.this)) {
                                            showMessage(R.string.tips_being_download_update);
                                        } else {
                                            showUpdateDialog(version);
                                        }
                                    } else {
                                        CommonDialog.Build(UpdateVersionActivity.this).setTitle(false)
                                                .setMessage(getString(R.string.tips_current_new))
                                                .showclose();
                                    }
                                } else {
                                    showMessage(R.string.tips_update_fail);
                                }
                            }
                        }
                    };
                }
                // The task id is set before the request so the listener's id check can match it.
                showLoad(LOAD_GET_VERSION);
                UpdateData.RequestGetVersionInfo(UpdateVersionActivity.this, versionlistener);
            }
        });
    }

    /**
     * Task id for the version-check loading indicator, compared in the listener.
     */
    private static final int LOAD_GET_VERSION = 1;

    UpdateData.OnVersionListener versionlistener;

}
