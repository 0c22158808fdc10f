/*
 * Fragment that inflates its layout through the generated view binding and hands back the root
 * view. The binding is kept in mBinding, and there is no further behaviour here.
 */
package garneRio.EduYunClient.ui.home.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import garneRio.EduYunClient.databinding.FragmentSmallWorldBinding;
import garneRio.EduYunClient.ui.base.BaseFragment;

public class SmallWorldFragment extends BaseFragment {
    private FragmentSmallWorldBinding mBinding;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mBinding = FragmentSmallWorldBinding.inflate(inflater, container, false);
        return mBinding.getRoot();
    }
}
