/*
 * Plays one video URL in a CommonVideoView. Playback starts in landscape, and the view's
 * configuration callback flips the activity between landscape and portrait. The MediaPlayer
 * reported by the view is kept so onDestroy can release it, and playback is paused whenever the
 * activity pauses.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui.video;

import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_live.interfaces.OnMediaPlayListener;
import garneRio.EduYunClient.plugin.plugin_live.view.CommonVideoView;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.ui.base.BaseActivity;

public class VideoPlayActivity extends BaseActivity {

    private CommonVideoView video_view;
    private MediaPlayer mp;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_video);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);//设置横屏
        // Either extra may be missing; the emptiness checks below handle null or empty values.
        String video_url = getIntent().getStringExtra("show_video");
        String title = getIntent().getStringExtra("title");
        video_view = (CommonVideoView)findViewById(R.id.common_videoView);
        video_view.setTitle(title);
        // mp stays null until the view reports its player, which is why onDestroy checks it for
        // null.
        video_view.setOnMediaPlayListener(new OnMediaPlayListener() {
            @Override
            public void onResult(MediaPlayer mp) {
                VideoPlayActivity.this.mp = mp;
            }
        });
        video_view.setConfigurationListener(new CommonVideoView.changeConfiguration() {
            @Override
            public void change() {
                // Only these two requested orientations are toggled; any other value leaves the
                // orientation as it is.
                switch(getRequestedOrientation()){
                    case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE://横向
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        break;
                    case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT://竖向
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        break;
                }
            }
        });
        // Without a URL nothing plays and a tip is shown; the top bar is made visible only when a
        // title is also present.
        if (!StringFormatUtil.isStringEmpty(video_url)) {
            if (!StringFormatUtil.isStringEmpty(title)) {
                video_view.setTitle(title);
                video_view.setTopLayoutVi(View.VISIBLE);
            }
            video_view.start(video_url);
        } else {
            showMessage(R.string.tips_no_link_to_play);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        video_view.setHomePlaying(true);
        video_view.videoViewPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The player is released before the view's timer is cancelled.
        if (mp != null) {
            mp.release();
        }
        if (video_view != null) {
            video_view.setTimerCancel();
        }
    }
}
