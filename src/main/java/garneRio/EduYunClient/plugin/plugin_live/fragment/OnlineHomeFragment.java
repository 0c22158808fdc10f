/*
 * Hosts the class-course and one-to-one tabs as child fragments in one frame. It switches them by
 * hide/show, so each child keeps its state once created. On creation it also fetches the user's
 * teacher record to store its teacher_id and starts a live-resource query. When the IntentData
 * argument is true, it shows a back button. The selected tab number is kept in type and passed to
 * the filter screen, and identity changes are forwarded to whichever child fragments exist.
 */
package garneRio.EduYunClient.plugin.plugin_live.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.databinding.FragmentOnlineHomeBinding;
import garneRio.EduYunClient.plugin.plugin_live.db.LiveLocalDBUtils;
import garneRio.EduYunClient.plugin.plugin_live.db.teacher.OnResultListener;
import garneRio.EduYunClient.plugin.plugin_live.db.teacher.TeacherDetailEntity;
import garneRio.EduYunClient.plugin.plugin_live.ui.CourseFilterActivity;
import garneRio.EduYunClient.support.util.FrameSharePreferenceUtil;
import garneRio.EduYunClient.ui.base.BaseActivity;
import garneRio.EduYunClient.ui.base.BaseFragment;

public class OnlineHomeFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener {

    /**
     * 1 for class courses, 2 for one-to-one. selectTab sets it, and it is sent to
     * CourseFilterActivity as "type".
     */
    private int type;

    private ClassCourseFragment mClassCourseFragment;

    private OneToOneFragment mOneToOneFragment;

    private FragmentManager mSfm;

    private FragmentOnlineHomeBinding mBinding;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mBinding = FragmentOnlineHomeBinding.inflate(inflater, container, false);
        boolean intentData = false;
        Bundle arguments = getArguments();
        if (arguments != null) {
            intentData = arguments.getBoolean("IntentData", false);
        }
        initView(intentData);
        return mBinding.getRoot();
    }

    private void initView(boolean intentData) {
        if (Build.VERSION.SDK_INT >= 19) {
            BaseActivity.setViewFitStatusBar(mBinding.mainLayout);
        }
        mSfm = getChildFragmentManager();
        // Looks children up by the tags selectTab adds them under, so restored fragments are
        // reused after recreation instead of a second copy being added.
        if (mClassCourseFragment == null) {
            mClassCourseFragment = (ClassCourseFragment) mSfm.findFragmentByTag("ClassCourseFragment");
        }
        if (mOneToOneFragment == null) {
            mOneToOneFragment = (OneToOneFragment) mSfm.findFragmentByTag("OneToOneFragment");
        }
        // The back button stays hidden and unwired unless the IntentData argument was true.
        if (intentData) {
            mBinding.back.setVisibility(View.VISIBLE);
            mBinding.back.setOnClickListener(this);
        }
        mBinding.ivFilter.setOnClickListener(this);
        mBinding.radioGroup.setOnCheckedChangeListener(this);
        // Always starts on the class tab.
        selectTab(1);
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        // The user's uid is passed as both ids. On success the teacher_id is saved to shared
        // preferences under "teacher"; on failure the error text is shown.
        TeacherDetailEntity.getTeacherDetail(
                activity,
                BaseData.getInstance(activity).uid,
                BaseData.getInstance(activity).uid,
                0, 0, 0,
                new OnResultListener<TeacherDetailEntity>() {
                    @Override
                    public void onResult(TeacherDetailEntity teacherDetailEntity, String err) {
                        if (teacherDetailEntity == null) {
                            showMessage(err);
                        } else {
                            FrameSharePreferenceUtil.saveToSp(activity, "teacher", "teacher_id", teacherDetailEntity.teacher_id);
                        }
                    }
                }
        );
        LiveLocalDBUtils.queryLiveResource(activity);
    }

    @Override
    public void onUnDoubleClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                // Back closes the hosting activity.
                Activity finish = getActivity();
                if (finish != null) {
                    finish.finish();
                }
                break;
            case R.id.iv_filter:
                FragmentActivity activity = getActivity();
                if (activity == null) {
                    return;
                }
                Intent intent = new Intent(activity, CourseFilterActivity.class);
                // The filter screen receives the current tab number.
                intent.putExtra("type", type);
                startActivity(intent);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.radio_class:
                selectTab(1);
                break;
            case R.id.radio_one:
                selectTab(2);
                break;
        }
    }

    private void selectTab(int type) {
        this.type = type;
        FragmentTransaction fragmentTransaction = mSfm.beginTransaction();
        // Hides the other tab, then adds this one on first use or shows it otherwise, all in one
        // transaction.
        if (type == 1) {//班课
            hideFragments(fragmentTransaction, mOneToOneFragment);
            if (mClassCourseFragment == null) {
                mClassCourseFragment = new ClassCourseFragment();
                fragmentTransaction.add(R.id.frame_layout, mClassCourseFragment, "ClassCourseFragment");
            } else {
                fragmentTransaction.show(mClassCourseFragment);
            }
        } else {//一对一
            hideFragments(fragmentTransaction, mClassCourseFragment);
            if (mOneToOneFragment == null) {
                mOneToOneFragment = new OneToOneFragment();
                fragmentTransaction.add(R.id.frame_layout, mOneToOneFragment, "OneToOneFragment");
            } else {
                fragmentTransaction.show(mOneToOneFragment);
            }
        }
        // commitAllowingStateLoss lets the switch run even after the host's state has been saved,
        // at the cost of that change not being kept if the state is later restored.
        fragmentTransaction.commitAllowingStateLoss();
    }

    private void hideFragments(FragmentTransaction ft, Fragment fragment) {
        // A null fragment means that tab was never created, so there is nothing to hide.
        if (fragment != null) {
            ft.hide(fragment);
        }
    }

    @Override
    public void onIdentityChange(IdentityBean identityBean) {
        super.onIdentityChange(identityBean);
        // Only child fragments that have already been created receive the change.
        if (mClassCourseFragment != null) {
            mClassCourseFragment.onIdentityChange(identityBean);
        }
        if (mOneToOneFragment != null) {
            mOneToOneFragment.onIdentityChange(identityBean);
        }
    }
}
