/*
 * Base fragment that filters double clicks into onUnDoubleClick and forwards loading-dialog calls
 * to the host activity when it is a BaseActivity. Messages go through the application instance
 * only while the fragment has a context.
 */
package garneRio.EduYunClient.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.account.OnIdentityChangeListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;

public class BaseFragment extends Fragment implements OnIdentityChangeListener,View.OnClickListener {

    private UnDoubleClickListenerEx mClickListener ;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built in onCreate, so onClick needs onCreate to have run first.
        mClickListener = new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                BaseFragment.this.onUnDoubleClick(v);
            }
        };
    }

    public void onUnDoubleClick(View v){
    }
    @Override
    public void onClick(View v){
        mClickListener.onClick(v);
    }

    @Override
    public void onIdentityChange(IdentityBean curBean) {

    }

    public void showLoad() {
        FragmentActivity activity = getActivity();
        // Does nothing when the fragment is detached or hosted by any other activity. It always
        // uses the default task id 0 of BaseActivity.showLoad.
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).showLoad();
        }
    }

    public void dismissLoad() {
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).dismissLoad();
        }
    }

    public boolean isloading() {
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            // Reports false when there is no BaseActivity host, even if some other dialog is
            // showing.
            return ((BaseActivity) activity).isloading();
        }
        return false;
    }

    public void showMessage(String message) {
        Context context = getContext();
        // getContext is null while detached, so the message is silently dropped then.
        if(context != null) {
            EduYunClientApp.getInstance(context).showMessage(message);
        }
    }

    public void showMessage(int msg) {
        Context context = getContext();
        if(context != null) {
            EduYunClientApp.getInstance(context).showMessage(msg);
        }
    }
}
