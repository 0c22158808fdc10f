/*
 * Reports an album photo. The base TipsOffActivity lists the reasons from initData and calls
 * submitTipsOff with the chosen one. The reason text, photo id and uid are then sent over TCP, and
 * the numeric reply decides the outcome.
 */
package garneRio.EduYunClient.plugin.plugin_album;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.ui.base.TipsOffActivity;

/**
 * Description：相册文件举报
 */
public class AlbumTipsOffActivity extends TipsOffActivity {

    private int photoId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a "photoId" extra, the field keeps its initial value 0.
        photoId = getIntent().getIntExtra("photoId", photoId);
    }

    @Override
    public void initData(List<String> items) {
        // The preset reasons come first and "other" is always last.
        items.addAll(Arrays.asList(getResources().getStringArray(R.array.album_report_array)));
        items.add(getString(R.string.str_other));
    }

    @Override
    public void submitTipsOff(int type, String reson) {
        reportphoto(reson);
    }

    private void reportphoto(String reason) {
        try {
            JSONObject object = new JSONObject();
            object.put("album_photo_id", photoId);
            object.put("reason", reason);
            object.put("uid", BaseData.getInstance(this).uid);

            showLoad();
            mHostInterface.startTcp(this, 23, 16, object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if (result.isSuccessed()) {
                        try {
                            // The reply content is parsed as an integer: 0 shows a failure
                            // message, and 1 opens the success screen and closes this one. Any
                            // other number does nothing, and text that is not a number is only
                            // printed.
                            int s = Integer.valueOf(result.getContent());
                            switch (s) {
                                case 0:
                                    showMessage(R.string.tip_off_fail);
                                    break;
                                case 1:
                                    startActivity(new Intent(AlbumTipsOffActivity.this, ReportSucceedActivity.class));
                                    finish();
                                    break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        showMessage(result.getContent());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
