/*
 * Pairs a view with any payload; the view is held weakly, so mView.get() returns null once the
 * view has been collected.
 */
package garneRio.EduYunClient.bean;

import android.view.View;

import java.lang.ref.WeakReference;

public class ViewTaskBean {
    public WeakReference<View> mView;
    public Object mObject;

    public ViewTaskBean(View view, Object object) {
        mView = new WeakReference<>(view);
        mObject = object;
    }
}
