package garneRio.EduYunClient.plugin.plugin_live.interfaces;

import android.media.MediaPlayer;

/**
 * Hands the MediaPlayer of a video view to its host once the video is prepared.
 */
public interface OnMediaPlayListener {
    void onResult(MediaPlayer mediaPlayer);
}
