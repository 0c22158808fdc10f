/*
 * Support-library Fragment base for the marking plugin's fragments; it adds no behavior of its
 * own.
 */
package garneRio.EduYunClient.plugin.plugin_mark.fragment;

import android.support.v4.app.Fragment;

public class XXBaseFragment extends Fragment {
}
