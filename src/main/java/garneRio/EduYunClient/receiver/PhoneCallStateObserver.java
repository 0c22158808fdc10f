package garneRio.EduYunClient.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.TelephonyManager;

import com.netease.nimlib.sdk.Observer;

import java.util.ArrayList;
import java.util.List;

/**
 * Watches the phone's own calls: when a phone call is taken during an app call, the observers
 * hear of it (with 1) so the app call can hang up.
 */
public class PhoneCallStateObserver {
    private static PhoneCallStateObserver sInstance;
    private final List<Observer<Integer>> mAutoHangUpObservers = new ArrayList<>();
    private Context mContext;
    private BroadcastReceiver mReceiver;

    public static synchronized PhoneCallStateObserver getInstance() {
        if (sInstance == null)
            sInstance = new PhoneCallStateObserver();
        return sInstance;
    }

    /** Starts watching the phone state; called once the app has a context. */
    public void init(Context context) {
        if (mContext != null)
            return;
        mContext = context.getApplicationContext();
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onCallStateChanged(intent.getStringExtra(TelephonyManager.EXTRA_STATE));
            }
        };
        try {
            mContext.registerReceiver(mReceiver, new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** A phone call taken (off hook) or ringing ends the app call. */
    public void onCallStateChanged(String state) {
        if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
            List<Observer<Integer>> observers;
            synchronized (mAutoHangUpObservers) {
                observers = new ArrayList<>(mAutoHangUpObservers);
            }
            for (Observer<Integer> observer : observers)
                observer.onEvent(1);
        }
    }

    public void observeAutoHangUpForLocalPhone(Observer<Integer> observer, boolean register) {
        if (observer == null)
            return;
        synchronized (mAutoHangUpObservers) {
            if (register) {
                if (!mAutoHangUpObservers.contains(observer))
                    mAutoHangUpObservers.add(observer);
            } else {
                mAutoHangUpObservers.remove(observer);
            }
        }
    }
}
