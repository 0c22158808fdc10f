/*
 * Hosts one content fragment, supplied by the subclass, in a fixed container. It applies a
 * translucent status bar on API 19 and above and a light status bar on API 23 and above. On
 * restore, the fragment already in the container is reused, and activity results are forwarded to
 * that fragment.
 */
package garneRio.EduYunClient.ui.base;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.WindowManager;

import garneRio.EduYunClient.R;

public abstract class OnlyFragmentActivity extends BaseActivity{

	private FragmentManager fragmentManager;
	private Fragment contentFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_only_fragment);

		if (Build.VERSION.SDK_INT >= 19) {
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			if (Build.VERSION.SDK_INT >= 23) {
				setLightStatusBar(true);
			}
		}


		fragmentManager = getSupportFragmentManager();
		// After a configuration change or restore, the fragment manager already holds the
		// fragment, so looking it up first avoids adding a second copy.
		contentFragment = fragmentManager.findFragmentById(R.id.content_layout);
		if (contentFragment == null) {
		contentFragment = createContentFragment();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// A new fragment from createContentFragment is added only when none was restored.
		transaction.add(R.id.content_layout, contentFragment);
		transaction.show(contentFragment);
		transaction.commit();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// There is nothing to forward when no content fragment was found or created.
		if (contentFragment == null) return;
		for (Fragment fragment : fragmentManager.getFragments()) {
			if (fragment.equals(contentFragment)) {
				fragment.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	public abstract Fragment createContentFragment();
}
