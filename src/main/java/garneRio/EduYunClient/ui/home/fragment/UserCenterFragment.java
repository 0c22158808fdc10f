/*
 * Shows the current user's profile page: avatar, name, signature, point, gift and task counters,
 * and a list of entries that open other screens. onCreateView reads the arguments, wires the click
 * listeners, then sets entry visibility from the current identity, and onIdentityChange repeats
 * that check. Each onResume requests fresh user data, and on success setData fills the views from
 * BaseData. Tapping the avatar opens UserHeadPanel, and onActivityResult handles the camera,
 * gallery and crop results before uploading the file and saving the new image URLs. A visitor who
 * taps an entry is sent to the login screen instead.
 */
package garneRio.EduYunClient.ui.home.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.databinding.FragmentUserCenterBinding;
import garneRio.EduYunClient.net.NetworkRequest;
import garneRio.EduYunClient.net.Upload_head;
import garneRio.EduYunClient.plugin.plugin_album.Album_activity_albumBrowse;
import garneRio.EduYunClient.plugin.plugin_device.child.ChildrenActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.LineCoachActivity;
import garneRio.EduYunClient.plugin.plugin_schoollive.ui.MyLiveActivity;
import garneRio.EduYunClient.support.inf.OnRequestListener;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.FilePathUtil;
import garneRio.EduYunClient.support.util.UriUtil;
import garneRio.EduYunClient.ui.base.BaseActivity;
import garneRio.EduYunClient.ui.base.BaseFragment;
import garneRio.EduYunClient.ui.login.LoginActivity;
import garneRio.EduYunClient.ui.setting.NewSettingActivity;
import garneRio.EduYunClient.ui.user.QrCodeActivity;
import garneRio.EduYunClient.ui.user.UserCenterActivity;
import garneRio.EduYunClient.ui.user.UserMoonActivity;
import garneRio.EduYunClient.util.ActivityListUtil;
import garneRio.EduYunClient.util.SkipActivityUtil;
import garneRio.EduYunClient.util.UserHeadPanel;
import garneRio.EduYunClient.util.VisitorUtils;

/**
 * 首页我的模块碎片
 */

public class UserCenterFragment extends BaseFragment implements OnRequestListener {
    /**
     * Set in onCreateView. Every other method assumes the view has already been created.
     */
    private FragmentUserCenterBinding mBinding;
    private Context mContext;
    /**
     * Read by the click handlers for user_type. It is replaced in onIdentityChange.
     */
    private IdentityBean identity;
    /**
     * False when the page shows another account, which makes the back button visible. It defaults
     * to true when no arguments are given.
     */
    private boolean isLoginUser = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mBinding = FragmentUserCenterBinding.inflate(inflater, container, false);
        mContext = inflater.getContext();
        // Must run before initView, which uses isLoginUser to decide whether the back button is
        // visible.
        getBundleData();
        initView();
        identity = BaseData.getInstance(mContext).getIdentity();
        checkOnline(identity);
        return mBinding.getRoot();
    }

    @Override
    public void onIdentityChange(IdentityBean identityBean) {
        identity = identityBean;
        checkOnline(identity);
    }

    private void checkOnline(IdentityBean identityBean) {
        // In this build the visible entries are fixed, and the identity's no_modules is ignored.
        // integralLayout, giftLayout and taskLayout are left untouched in this branch.
        if (EduYunClientApp.isGlobaltech()) {
            mBinding.onlineCoach.setVisibility(View.VISIBLE);
            mBinding.userClass.setVisibility(View.VISIBLE);
            mBinding.userAlbum.setVisibility(View.VISIBLE);

            mBinding.jiFen.setVisibility(View.GONE);
            mBinding.schoolLive.setVisibility(View.GONE);
            mBinding.userCare.setVisibility(View.GONE);
            mBinding.userPublish.setVisibility(View.GONE);
            mBinding.userMall.setVisibility(View.GONE);
            mBinding.userDevice.setVisibility(View.GONE);
            mBinding.userIntimacy.setVisibility(View.GONE);
        } else {
            // Each entry is shown unless its module number appears in the identity's no_modules.
            checkModule(identityBean, 27, mBinding.onlineCoach);
            checkModule(identityBean, 30, mBinding.schoolLive);
            checkModule(identityBean, 1001, mBinding.integralLayout);
            checkModule(identityBean, 1002, mBinding.giftLayout);
            checkModule(identityBean, 1003, mBinding.taskLayout);
            checkModule(identityBean, 1004, mBinding.userCare);
            checkModule(identityBean, 1005, mBinding.userPublish);
            checkModule(identityBean, 1006, mBinding.userClass);
            checkModule(identityBean, 1007, mBinding.userAlbum);
            checkModule(identityBean, 1008, mBinding.userMall);
            checkModule(identityBean, 1009, mBinding.userDevice);
            checkModule(identityBean, 1010, mBinding.userIntimacy);
        }
    }

    /**
     * 检测身份是否不需要这个模块，有就隐藏
     */
    private void checkModule(IdentityBean identityBean, int module, View group) {
        // A null or empty no_modules shows the entry. Otherwise the entry is hidden when the
        // module's decimal text occurs anywhere in the string. For example, "1004,1009" hides
        // userCare and userDevice.
        if (TextUtils.isEmpty(identityBean.no_modules) || !identityBean.no_modules.contains(String.valueOf(module))) {
            group.setVisibility(View.VISIBLE);
        } else {
            group.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes on every resume. Because this fragment is the listener, a successful request
        // ends in setData.
        NetworkRequest.requestUserData(getContext(), BaseData.getInstance(mContext).uid, this);
    }

    @Override
    public void onResult(boolean isSuccess, String errorMsg) {
        // On failure the views keep whatever they showed before.
        if (isSuccess) {
            setData();
        }
    }

    private void getBundleData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            isLoginUser = bundle.getBoolean("isLoginUser", true);
        }
    }

    private void initView() {
        //标题栏适配状态栏
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            // Only from KitKat on does the title bar get status-bar padding.
            BaseActivity.setViewFitStatusBar(mBinding.layoutTitle);
        }
        mBinding.back.setOnClickListener(this);
        // The back button only appears when viewing an account other than the logged-in one.
        mBinding.back.setVisibility(isLoginUser ? View.GONE : View.VISIBLE);
        mBinding.setting.setOnClickListener(this);

        // Loaded once and reused as the visitor avatar and as the placeholder while the real
        // avatar loads.
        headDrawable = getResources().getDrawable(R.drawable.default_head);
        mBinding.head.setOnClickListener(this);
        mBinding.signature.setOnClickListener(this);
        if (EduYunClientApp.isGaoxinshixiao()) {//高新实校隐藏积分
            mBinding.jiFen.setVisibility(View.GONE);
        }
        mBinding.integralLayout.setOnClickListener(this);
        mBinding.giftLayout.setOnClickListener(this);
        mBinding.taskLayout.setOnClickListener(this);

        mBinding.imageQr.setOnClickListener(this);
        mBinding.userCare.setOnClickListener(this);
        mBinding.userPublish.setOnClickListener(this);
        mBinding.userClass.setOnClickListener(this);
        mBinding.userAlbum.setOnClickListener(this);
        mBinding.userMall.setOnClickListener(this);
        mBinding.userDevice.setOnClickListener(this);
        mBinding.userIntimacy.setOnClickListener(this);
        mBinding.onlineCoach.setOnClickListener(this);
        mBinding.schoolLive.setOnClickListener(this);
    }

    private Drawable headDrawable;

    private void setData() {
        Context context = getContext();
        // Returns early when the fragment is detached, since the request callback may arrive after
        // the fragment is gone.
        if (context == null) {
            return;
        }
        BaseData data = BaseData.getInstance(context.getApplicationContext());
        // A visitor gets the default avatar with the head's tag cleared, a hidden gender icon and
        // fixed visitor texts. The counters below are still filled from BaseData.
        if (VisitorUtils.isVisitor(context)) {
            mBinding.head.setTag(null);
            mBinding.head.setImageDrawable(headDrawable);
            mBinding.gender.setVisibility(View.INVISIBLE);
            mBinding.name.setText(R.string.str_visitor_iden);
            mBinding.signature.setText(R.string.str_visitor_login);
        } else {
            FileCacheForImage.setImageUrl(mBinding.head, data.img, headDrawable);
            mBinding.gender.setVisibility(View.VISIBLE);
            // Gender 1 shows the male icon, and any other value shows the female icon.
            mBinding.gender.setImageResource(data.gender == 1 ? R.drawable.icon_gender_man : R.drawable.icon_gender_woman);
            String name = data.nick_name;
            // The real name is added in brackets. For example, nick_name "Tom" with realName "Li"
            // shows "Tom(Li)".
            if (!TextUtils.isEmpty(data.realName)) {
                name += "(" + data.realName + ")";
            }
            mBinding.name.setText(name);
            mBinding.signature.setText(data.remark);
        }
        mBinding.integralNum.setText(String.valueOf(data.integral));
        mBinding.giftNum.setText(String.valueOf(data.gift_number));
        mBinding.taskNum.setText(String.valueOf(data.today_task));
        if (data.care_num <= 0) {
            mBinding.careNumber.setText(R.string.tips_no_add_care);
        } else {
            mBinding.careNumber.setText(String.valueOf(data.care_num));
        }
        // Only exactly zero shows the no-device tip. Any other value is shown as a number.
        if (data.device_num == 0) {
            mBinding.deviceNumber.setText(R.string.tips_you_no_bind_device);
        } else {
            mBinding.deviceNumber.setText(String.valueOf(data.device_num));
        }
    }

    /**
     * Created on the first avatar tap and reused afterwards.
     */
    private UserHeadPanel selectHeadPanel;

    /**
     * Output path for the camera photo. It is created on an avatar tap when empty and cleared once
     * a camera result uses it, so the next tap gets a new path.
     */
    private String tempPath;
    /**
     * The file that UploadHead sends. It is set from the camera path, the gallery path or the crop
     * output.
     */
    private String headPathString;//头像地址

    private void cropPicture(String uri) {
        // Replaces headPathString with the crop output path, which the later crop result (27315)
        // uploads.
        headPathString = UserHeadPanel.cropPicture(getActivity(), uri);
    }

    private void cropPicture(Uri path) {
        headPathString = UserHeadPanel.cropPicture(path, getActivity());
    }

    private void UploadHead() {
        // The loading indicator stays until the upload callback dismisses it.
        showLoad();
        Upload_head.onUploadListener uploadListener = new Upload_head.onUploadListener() {
            @Override
            public void result(String img, String img_thumbnail) {
                dismissLoad();
                // An empty image URL is treated as a failed upload.
                if (TextUtils.isEmpty(img)) {
                    showMessage(R.string.tips_head_upload_fail);
                } else {
                    showMessage(R.string.tips_head_upload_success);
                    BaseData data = BaseData.getInstance(mContext);
                    data.img = img;
                    data.img_thumbnail = img_thumbnail;
                    // Saves the new image and thumbnail URLs before showing the new avatar.
                    data.SaveData();
                    FileCacheForImage.DisplayImage(data.img, mBinding.head, new FileCacheForImage.Options());
                }
            }
        };
        Upload_head.upload(mContext, BaseData.getInstance(mContext).uid, headPathString, uploadListener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored. After a cancelled camera shot, tempPath is kept for the
        // next tap.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 27313:// 拍照后进行裁剪
                    // The photo path moves into headPathString, and tempPath is cleared so the
                    // next avatar tap asks for a fresh camera path.
                    headPathString = tempPath;
                    tempPath = null;
                    // When UserHeadPanel.needCrop says no crop is needed, the photo file is
                    // uploaded as it is.
                    if (UserHeadPanel.needCrop(headPathString)) {
                        cropPicture(headPathString);
                    } else {
                        UploadHead();
                    }
                    break;
                case 27314:// 选择照片时进行裁剪
                    Uri selectPicture = data.getData();
                    // The absolute path is used for the needCrop check and a direct upload, while
                    // cropping is started from the Uri itself.
                    headPathString = UriUtil.getImageAbsolutePath(getActivity(), selectPicture);
                    if (UserHeadPanel.needCrop(headPathString)) {
                        cropPicture(selectPicture);
                    } else {
                        UploadHead();
                    }
                    break;
                case 27315:// 裁剪完成后上传
                    // Uploads headPathString, which cropPicture set to the crop output.
                    UploadHead();
                    break;
            }
        }
    }

    @Override
    public void onUnDoubleClick(View v) {
        switch (v.getId()) {
            case R.id.back://返回，不是登录账号，只看这个账号内容
                // Closes the UserCenterActivity that hosts this page when it shows another
                // account.
                ActivityListUtil.finishActivity(getContext(), UserCenterActivity.class);
                break;
            case R.id.setting:
                if (isVisitor()) return;
                startActivity(new Intent(getContext(), NewSettingActivity.class));
                break;
            case R.id.head:
                if (isVisitor()) return;
                FragmentActivity context = getActivity();
                if (context == null) {
                    return;
                }
                if (selectHeadPanel == null) {
                    selectHeadPanel = new UserHeadPanel(context);
                }
                // An existing temp path is kept until a camera result uses it, so repeated taps
                // without taking a photo share one path.
                if (TextUtils.isEmpty(tempPath)) {
                    tempPath = FilePathUtil.getCameraPath();
                    selectHeadPanel.setTempPath(tempPath);
                }
                selectHeadPanel.show(context, headPathString);
                break;
            case R.id.signature:
                if (isVisitor()) return;
                startActivity(new Intent(getContext(), UserMoonActivity.class));
                break;
            case R.id.integral_layout:
                if (isVisitor()) return;
                SkipActivityUtil.startModule(getActivity(), identity.user_type, -253);
                break;
            case R.id.gift_layout:
                if (isVisitor()) return;
                SkipActivityUtil.startModule(getActivity(), identity.user_type, -252);
                break;
            case R.id.task_layout:
                if (isVisitor()) return;
                SkipActivityUtil.startModule(getActivity(), identity.user_type, -255);
                break;
            case R.id.image_qr:
                if (isVisitor()) return;
                startActivity(new Intent(getActivity(), QrCodeActivity.class));
                break;
            case R.id.user_care:
                if (isVisitor()) return;
                // Unlike startModule, this call receives the whole identity and the activity class
                // to open.
                SkipActivityUtil.startModuleWithClass(getActivity(), identity, -254, ChildrenActivity.class);
                break;
            case R.id.user_publish:
                if (isVisitor()) return;
                SkipActivityUtil.startModule(getActivity(), identity.user_type, -256);
                break;
            case R.id.user_class:
                if (isVisitor()) return;
                SkipActivityUtil.startModule(getActivity(), identity.user_type, -236);
                break;
            case R.id.user_album:
                if (isVisitor()) return;
                SkipActivityUtil.startModuleWithClass(getActivity(), identity, SkipActivityUtil.ALUBM, Album_activity_albumBrowse.class);
                break;
            case R.id.user_mall:
                if (isVisitor()) return;
                SkipActivityUtil.startModule(getActivity(), identity.user_type, SkipActivityUtil.MALL);
                break;
            case R.id.user_device:
                if (isVisitor()) return;
                SkipActivityUtil.startModule(getActivity(), identity.user_type, -251);
                break;
            case R.id.user_intimacy:
                if (isVisitor()) return;
                SkipActivityUtil.startModule(getActivity(), identity.user_type, -250);
                break;
            case R.id.online_coach://在线教练
                if (isVisitor()) return;
                startActivity(new Intent(getContext(), LineCoachActivity.class));
                break;
            case R.id.school_live://学校直播
                if (isVisitor()) return;
                startActivity(new Intent(getContext(), MyLiveActivity.class));
                break;
        }
    }

    /**
     * Has a side effect: for a visitor it starts LoginActivity and returns true so that the caller
     * returns before opening anything.
     */
    private boolean isVisitor() {//游客
        if (VisitorUtils.isVisitor(mContext)) {
            startActivity(new Intent(mContext, LoginActivity.class));
            return true;
        }
        return false;
    }

}
