package garneRio.EduYunClient.avchat;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.sdk.Observer;

/**
 * Ends a call that nobody answers: registering starts the wait (45 s calling out, 55 s ringing
 * here), unregistering (once the call is answered or over) stops it; when the wait runs out the
 * observer hears of it.
 */
public class AVChatTimeoutObserver {
    private static final long OUTGOING_TIMEOUT = 45 * 1000L;
    private static final long INCOMING_TIMEOUT = 55 * 1000L;
    private static AVChatTimeoutObserver sInstance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Observer<Integer> mObserver;
    private final Runnable mTimeout = new Runnable() {
        @Override
        public void run() {
            Observer<Integer> observer = mObserver;
            mObserver = null;
            if (observer != null)
                observer.onEvent(0);
        }
    };

    public static synchronized AVChatTimeoutObserver getInstance(Context context) {
        if (sInstance == null)
            sInstance = new AVChatTimeoutObserver();
        return sInstance;
    }

    public void observeTimeoutNotification(Observer<Integer> observer, boolean register, boolean isIncoming) {
        mHandler.removeCallbacks(mTimeout);
        if (register) {
            mObserver = observer;
            mHandler.postDelayed(mTimeout, isIncoming ? INCOMING_TIMEOUT : OUTGOING_TIMEOUT);
        } else if (observer == mObserver) {
            mObserver = null;
        }
    }
}
