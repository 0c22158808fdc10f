/*
 * Gives feedback after a scan. playBeepSoundAndVibrate plays a short tone through a ToneGenerator
 * made on first use, then vibrates when the VIBRATE permission is granted. close releases the
 * generator. Both methods are synchronized because they share that generator.
 */
package garneRio.EduYunClient.plugin.plugin_commonutils.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Vibrator;

/** Beeps (and vibrates where the app may) when a code has been read. */
public class BeepManager {
    private static final int BEEP_MS = 150;
    private static final long VIBRATE_MS = 200L;

    private final Activity activity;
    private ToneGenerator toneGenerator;

    public BeepManager(Activity activity) {
        this.activity = activity;
    }

    public synchronized void playBeepSoundAndVibrate() {
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // No beep when the phone is set to silent or vibrate.
        if (audio == null || audio.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
            try {
                if (toneGenerator == null) {
                    // Made once and then reused, at 80 of 100 volume on the music stream.
                    toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, 80);
                }
                toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, BEEP_MS);
            } catch (RuntimeException e) {
                // Dropped after a failure, so the next call tries to build a fresh generator.
                toneGenerator = null;
            }
        }
        if (activity.checkCallingOrSelfPermission(Manifest.permission.VIBRATE) == PackageManager.PERMISSION_GRANTED) {
            // The beep and the vibration are independent: a missing AudioManager does not stop the
            // beep, and a silent ringer does not stop the vibration.
            Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                vibrator.vibrate(VIBRATE_MS);
            }
        }
    }

    public synchronized void close() {
        if (toneGenerator != null) {
            // After release a later beep builds a new generator, so the object can still be used
            // after close.
            toneGenerator.release();
            toneGenerator = null;
        }
    }
}
