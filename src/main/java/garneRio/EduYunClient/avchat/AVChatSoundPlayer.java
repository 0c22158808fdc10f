package garneRio.EduYunClient.avchat;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;

/**
 * The sounds of a call: the ring of an incoming call and the tone while calling out (both loop),
 * and a short tone when the other side is busy or refuses.
 */
public class AVChatSoundPlayer {
    public enum RingerTypeEnum {
        CONNECTING,
        RING,
        PEER_BUSY,
        PEER_REJECT
    }

    private static AVChatSoundPlayer sInstance;
    private final Context mContext;
    private MediaPlayer mPlayer;

    private AVChatSoundPlayer(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized AVChatSoundPlayer instance(Context context) {
        if (sInstance == null)
            sInstance = new AVChatSoundPlayer(context);
        return sInstance;
    }

    public synchronized void play(RingerTypeEnum type) {
        stop();
        boolean loop = type == RingerTypeEnum.CONNECTING || type == RingerTypeEnum.RING;
        Uri uri = RingtoneManager.getDefaultUri(type == RingerTypeEnum.RING
                ? RingtoneManager.TYPE_RINGTONE : RingtoneManager.TYPE_NOTIFICATION);
        if (uri == null)
            return;
        MediaPlayer player = null;
        try {
            player = new MediaPlayer();
            player.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION_SIGNALLING).build());
            player.setDataSource(mContext, uri);
            player.setLooping(loop);
            player.prepare();
            player.start();
            mPlayer = player;
        } catch (Exception e) {
            e.printStackTrace();
            if (player != null)
                player.release();
        }
    }

    public synchronized void stop() {
        if (mPlayer != null) {
            try {
                mPlayer.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mPlayer.release();
            mPlayer = null;
        }
    }
}
