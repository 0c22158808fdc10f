/*
 * Builds the major detail pager's pages on demand: each call to getItem makes a new fragment and
 * fills its arguments from the values passed to the constructor. The page count comes from the
 * caller, not from the switch.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import garneRio.EduYunClient.plugin.plugin_evaluate.fragment.MajorDetailsLeftFragment;
import garneRio.EduYunClient.plugin.plugin_evaluate.fragment.MajorDetailsMiddleFragment;
import garneRio.EduYunClient.plugin.plugin_evaluate.fragment.MajorDetailsRightFragment;
import garneRio.EduYunClient.plugin.plugin_evaluate.request_bean.MajorRequest;

/**
 * The major detail pages, in tab order: the introduction (h5), the colleges offering the major,
 * and the employment analysis page (request).
 */
public class MajorDetailsPageAdapter extends FragmentStatePagerAdapter {
    private final int mCount;
    private final MajorRequest mRequest;
    private final String mH5;
    private final String mUrl;

    public MajorDetailsPageAdapter(FragmentManager fm, int count, MajorRequest request, String h5, String url) {
        super(fm);
        mCount = count;
        mRequest = request;
        mH5 = h5;
        mUrl = url;
    }

    @Override
    public Fragment getItem(int position) {
        Bundle bundle = new Bundle();
        Fragment fragment;
        // Positions 0 and 1 are fixed pages; every other position, 2 and up, gets the employment
        // analysis fragment, so a count above 3 would repeat it.
        switch (position) {
            case 0:
                fragment = new MajorDetailsLeftFragment();
                bundle.putString("h5", mH5);
                break;
            case 1:
                fragment = new MajorDetailsMiddleFragment();
                // The request is read here, so request must be non-null whenever count reaches 2.
                bundle.putInt("major_p_id", mRequest.major_p_id);
                bundle.putInt("major_s_id", mRequest.major_s_id);
                bundle.putInt("major_id", mRequest.major_id);
                break;
            default:
                fragment = new MajorDetailsRightFragment();
                // The address is stored under the key "request", not "url".
                bundle.putString("request", mUrl);
                break;
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getCount() {
        return mCount;
    }
}
