package garneRio.EduYunClient.view.video;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;

/**
 * The preview of a recorded video on a publish screen: plays the file over and over until it is
 * stopped.
 */
public class VideoView extends android.widget.VideoView {

    public VideoView(Context context) {
        this(context, null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setLooping(true);
            }
        });
    }

    /** Stops playing and lets go of the file. */
    public void stop() {
        stopPlayback();
    }
}
