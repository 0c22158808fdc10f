/*
 * Shows one OA application form as a RecyclerView of field items, loads the field layout from the
 * server, and then either submits it or hands it to the auditor page. Each field item reports taps
 * through the OAFormOperateListener callbacks. Before a picker opens, the tapped item and its
 * position are saved in mOperateOAForm and mOperateOAFormIndex; results that come back later write
 * into that saved item and refresh only that row. Audio playback shares mAudioIndex,
 * mAudioIndexOld and mAudioPlayPath with the adapter, which calls onOAFormIsAudioPlay to draw each
 * row's playing state.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.bean.SamplePathBean;
import garneRio.EduYunClient.plugin.plugin_commonutils.picture.select.PictureSelectActivity;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.OAApplyDetailResult;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.OAForm;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.OAFormList;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.dialog.OAFormRecordDialog;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.dialog.OAFormWheelSelectDialog;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.form.OAFormAdapter;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.form.OAFormHolder;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.form.forminf.OAFormOperateListener;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.selectutils.SchoolOASelectClassActivity;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.selectutils.SchoolOASelectSubjectActivity;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.utils.OASelectDateUtils;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.utils.OASelectSDEnumUtils;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.utils.SchoolOARequestUtils;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.utils.SchoolOAUtils;
import garneRio.EduYunClient.support.bean.PhotoBean;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.dialog.OperateDialog;
import garneRio.EduYunClient.support.dialog.SelectDateTime;
import garneRio.EduYunClient.support.inf.OnRequestObjectListener;
import garneRio.EduYunClient.support.layout.DividerItemDecoration;
import garneRio.EduYunClient.support.util.FilePathUtil;
import garneRio.EduYunClient.support.util.PermissionUtils;
import garneRio.EduYunClient.support.util.UriUtil;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.ui.common.PicturePanel2;
import garneRio.EduYunClient.util.FileProviderUtils;
import garneRio.EduYunClient.util.MyDateUtils;
import garneRio.EduYunClient.util.RecyclerUtil;

/*
 * 申请页面
 * */
public class SchoolOARequestActivity extends BaseTitleActivity implements OnRequestObjectListener<OAApplyDetailResult>, OAFormOperateListener, OAFormRecordDialog.onOAFormRecordListener, PicturePanel2.onPicturePanel2Listener<SamplePathBean> {
    /**
     * Form passed in through the "IntentData" extra; its form_id is used both to load the detail
     * and to submit or forward the application.
     */
    private OAFormList mForm;
    private IdentityBean mIdentity;
    /**
     * Stays null until the detail request succeeds, so onClickRight does nothing before then; an
     * empty groups list means no auditors are needed.
     */
    private OAApplyDetailResult mFormDetail;
    /**
     * The adapter holds this same list instance, so field edits change the items in place and then
     * notify just the changed position.
     */
    private final List<OAForm> oaFormList = new ArrayList<>();
    private OAFormAdapter mAdapter;
    private SelectDateTime mDateTimePop;//日期选择窗口
    /**
     * The same pattern parses a stored date-time value into the picker and formats the picked date
     * back, so values written here read back cleanly.
     */
    private final SimpleDateFormat dTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
    private OAFormRecordDialog oaRecordDialog;
    private PicturePanel2<SamplePathBean> mPicturePanel;
    private OperateDialog oaPictureSelect;
    private OAFormWheelSelectDialog oaFormSelect;

    /**
     * CODE_SELECT_PHOTO serves both as the camera permission request code and as the capture
     * result code; CODE_RECORD_AUDIO is used only for the permission request.
     */
    private static final int CODE_SELECT_PICS = 11;//多图选择
    private static final int CODE_SELECT_PHOTO = 21;//单照片
    private static final int CODE_SELECT_FILE = 31;//文件
    private static final int CODE_SELECT_DATE = 51;//日期
    private static final int CODE_SELECT_TEACHER = 61;//老师
    private static final int CODE_SELECT_CLASS = 71;//班级
    private static final int CODE_SELECT_SUBJECT = 81;//学科
    private static final int CODE_RECORD_AUDIO = 41;//录音权限
    /**
     * The item being edited by the open picker or dialog; tapping another field replaces it, so
     * only one pending result is tracked at a time.
     */
    private OAForm mOperateOAForm;
    private int mOperateOAFormIndex;
    /**
     * Selection helper for the class, teacher and subject pickers; their results are written back
     * through resetSelect on it.
     */
    private OASelectSDEnumUtils mOperateSDenumUtils;
    private SchoolOARequestUtils requestUtils;
    /**
     * Reused for the picture viewer and rebuilt from the form's enums on every open.
     */
    private final List<SamplePathBean> samplePathBeans = new ArrayList<>();
    /**
     * Output path chosen before the camera starts, because the capture result is read from this
     * field rather than from the returned intent.
     */
    private String cameraPath;
    private MediaPlayer mAudioMediaPlayer;
    private String mAudioPlayPath;
    /**
     * Adapter position of the row now playing, or -1 when none; mAudioIndexOld holds the previous
     * tap so playSound can treat a second tap on the same row as stop.
     */
    private int mAudioIndex = -1;
    private int mAudioIndexOld = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mForm = (OAFormList) getIntent().getSerializableExtra("IntentData");
        // Without a form there is nothing to load, so the activity finishes before inflating a
        // layout; test or debug builds also show a message.
        if (mForm == null) {
            if (EduYunClientApp.isTest() || EduYunClientApp.getInstance(this).isDebug())
                showMessage("form null");
            finish();
            return;
        }
        setContentView(R.layout.activity_school_oa_request);
        mIdentity = BaseData.getInstance(this).getIdentity();
        // initView must run before getFormDetail so that mAdapter exists when the detail callback
        // fills the list.
        initView();
        getFormDetail();
    }

    @Override
    public void onStop() {
        // Stops and releases any playing audio and gives up audio focus when the activity is no
        // longer visible.
        endMediaPlayer();
        super.onStop();
    }

    private void initView() {
        RecyclerView recyclerView = findViewById(R.id.school_oa_form_reycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new MDefaultItemAnimator());//设置默认动画效果
        // The adapter gets this activity as its context and is bound to oaFormList, which stays
        // empty until the detail arrives.
        recyclerView.setAdapter(mAdapter = new OAFormAdapter(this, oaFormList));
        DividerItemDecoration divider = new DividerItemDecoration(new ColorDrawable(getResources().getColor(R.color.app_line_color)),
                1);
        recyclerView.addItemDecoration(divider);
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle(R.string.str_launch_item);
    }


    @Override
    public void onClickLeft() {
        // If any field has a value, a confirm dialog is shown and finish runs only on confirm;
        // otherwise the base back behaviour applies.
        if (hasInput())
            CommonDialog.Build(this).setMessage(getString(R.string.tips_is_editing_sure_back)).setConfirm(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            }).showconfirm();
        else
            super.onClickLeft();
    }

    @Override
    public void onBackPressed() {
        // The hardware back key goes through the same unsaved-input check as the title back
        // button.
        onClickLeft();
    }

    @Override
    public void onClickRight() {
        if (mFormDetail == null)
            return;
        if (checkInput()) {
            // With no audit groups the form is submitted right here through a lazily created
            // SchoolOARequestUtils that is kept for later taps; otherwise the detail and form_id
            // go to the auditor page.
            if (mFormDetail.groups.size() == 0) {  //如果不需要审批，直接完成
                if (requestUtils == null)
                    requestUtils = new SchoolOARequestUtils(this, mFormDetail, mForm.form_id, null);
                requestUtils.finishRequest();
                return;
            }
            Intent intent = new Intent(this, SchoolOARequestAuditorActivity.class);
            intent.putExtra("IntentData", mFormDetail);//携带表单信息
            intent.putExtra("form_id", mForm.form_id);
            startActivity(intent);
        } else
            showMessage(R.string.tips_please_full_form);
    }

    private boolean checkInput() {
        // Returns false at the first incomplete field; an empty list counts as complete.
        for (OAForm oaForm : oaFormList) {
            if (!SchoolOAUtils.isFormInputComplete(oaForm))//有一个没填完，就不能完成
                return false;
        }
        return true;
    }

    //是否有输入
    private boolean hasInput() {
        // Only value is checked, so picture paths kept only in enums do not count as input here.
        for (OAForm oaForm : oaFormList) {
            if (!TextUtils.isEmpty(oaForm.value)) {
                return true;
            }
        }
        return false;
    }

    private void getFormDetail() {
        showLoad();
        // Passes this activity as the listener; the result arrives in onRequestObject.
        OAApplyDetailResult.getFormDetial(this, mIdentity, mForm.form_id, this);
    }

    @Override
    public void onRequestObject(OAApplyDetailResult object, String errmsg) {
        // The loading indicator is dismissed on both failure and success.
        dismissLoad();
        if (object == null)
            showMessage(errmsg);
        else {
            mFormDetail = object;
            //刷新表单信息
            RecyclerUtil.updateRecycler(mAdapter, oaFormList, mFormDetail.form);
            //设置标题右侧按钮
            if (mFormDetail.groups.size() == 0)
                setTitleRight(R.string.str_complete);
            else
                setTitleRight(getString(R.string.str_next_step));
        }
    }

    /*选择日期*/
    @Override
    public void onOAFormSelectDate(OAForm oaForm, int position, boolean is_mutl_chose) {
        saveOperateForm(oaForm, position);
        if (is_mutl_chose) {//多选日期
            // Parses the current value with the date pattern so the calendar opens with those days
            // already selected; the list is sent only when it is non-empty, and the picked days
            // come back under CODE_SELECT_DATE.
            ArrayList<Date> select = OASelectDateUtils.parseDateStr(MyDateUtils.format_date(), oaForm.value);//回传需要被选中的日期，
            Intent intent = new Intent(this, CalendarSelectDateActivity.class);
            intent.putExtra("calendar_select_mult", true);//多选模式
            if (select.size() > 0)
                intent.putExtra("IntentData", select);
            startActivityForResult(intent, CODE_SELECT_DATE);
        } else {
            selectSingleDate();
        }
    }

    //单选日期
    private void selectSingleDate() {
        // Guards against being called before a field has been saved.
        if (mOperateOAForm == null)
            return;
        checkDateTimePop();
        Date date;
        // An empty value opens the picker with no preset date.
        if (TextUtils.isEmpty(mOperateOAForm.value))
            date = null;//空
        else
            date = MyDateUtils.parseDate(mOperateOAForm.value);
        mDateTimePop.SelectData(getTitleBar(), date, new SelectDateTime.OnComfirm() {
            @Override
            public void comfirm(Date date) {
                // Writes into the saved item and refreshes its saved position; the 0 payload asks
                // the adapter for a partial rebind.
                mOperateOAForm.value = MyDateUtils.formatDate(date);
                mAdapter.notifyItemChanged(mOperateOAFormIndex, 0);//局部刷新
            }
        });
    }

    /*选择日期时间*/
    @Override
    public void onOAFormSelectDateTime(OAForm oaForm, int position) {
        saveOperateForm(oaForm, position);
        checkDateTimePop();
        Date date;
        if (TextUtils.isEmpty(oaForm.value))
            date = null;//空
        else {
            // A value that does not match the pattern falls back to no preset date instead of
            // failing.
            try {
                date = dTimeFormat.parse(oaForm.value);
            } catch (ParseException e) {
                date = null;//空
            }
        }
        mDateTimePop.SelectDataTime(getTitleBar(), date, new SelectDateTime.OnComfirm() {
            @Override
            public void comfirm(Date date) {
                mOperateOAForm.value = dTimeFormat.format(date);
                mAdapter.notifyItemChanged(mOperateOAFormIndex, 0);//局部刷新
            }
        });
    }

    /*选择参数*/
    @Override
    public void onOAFormSelectParam(OAForm oaForm, int position) {
        saveOperateForm(oaForm, position);
        // Created once and reused; the wheel lists the item's enums as options, and the chosen
        // string becomes its value.
        if (oaFormSelect == null)
            oaFormSelect = new OAFormWheelSelectDialog(this);
        oaFormSelect.selectValue(oaForm.enums, new OAFormWheelSelectDialog.onOAFormWheelSelectListener() {
            @Override
            public void onOAFormWheelSelect(String value) {
                mOperateOAForm.value = value;
                mAdapter.notifyItemChanged(mOperateOAFormIndex, 0);
            }
        });
    }

    /*选择图片、拍照*/
    @Override
    public void onOAFormSelectPicture(OAForm oaForm, int position) {
        saveOperateForm(oaForm, position);
        // The dialog's entry 0 starts the camera and entry 1 opens the album picker, as handled in
        // checkPictureSelectDialog.
        checkPictureSelectDialog();
        oaPictureSelect.show(this);
    }

    /*显示图片大图*/
    @Override
    public void onOAFormClickPicture(OAForm oaForm, int position, int index) {
        saveOperateForm(oaForm, position);
        checkPicturePanel();
        // Rebuilds the viewer list from the item's current enums so the viewer matches what is
        // shown; index picks the first picture, and deletions come back through
        // onPicturePanel2Delete.
        if (samplePathBeans.size() > 0)
            samplePathBeans.clear();
        for (String path : oaForm.enums) {
            SamplePathBean pathBean = new SamplePathBean(path);
            samplePathBeans.add(pathBean);
        }
        mPicturePanel.show(samplePathBeans, index);
    }

    //点击开始录音
    @Override
    public void onOAFormClickRecording(OAForm oaForm, int position) {
        saveOperateForm(oaForm, position);
        // The dialog is created before the permission check because onRequestPermissionsResult
        // shows it once recording is allowed.
        checkRecordDialog();
        // Without permission the request is made and this returns; the dialog then opens for the
        // saved item and position.
        if (!PermissionUtils.checkPermission(this, Manifest.permission.RECORD_AUDIO)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, CODE_RECORD_AUDIO);
            return;
        }
        oaRecordDialog.showRecord(oaForm, position);
    }

    //点击播放音频
    @Override
    public void onOAFormPlayAudio(String path, int index) {
        // Shifts the current index to old before playSound compares them. For example, tapping row
        // 3 gives old -1 and current 3, so row 3 starts; tapping row 3 again gives old 3 and
        // current 3, so it stops; tapping row 5 while 3 plays gives old 3 and current 5, so row 3
        // is released and row 5 starts.
        mAudioIndexOld = mAudioIndex;
        mAudioIndex = index;
        playSound(path);
    }

    @Override
    public boolean onOAFormIsAudioPlay(String path) {
        // True only for the path now playing; endMediaPlayer clears mAudioPlayPath, so no row
        // reads as playing after a stop.
        if (!TextUtils.isEmpty(mAudioPlayPath)) {
            return mAudioPlayPath.equals(path);
        } else {
            return false;
        }
    }

    //选择附件
    @Override
    public void onOAFormSelectFujian(OAForm oaForm, int position) {
        saveOperateForm(oaForm, position);
        // Opens the system content chooser for any openable file type; the returned Uri is turned
        // into an absolute path in onActivityResult.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(Intent.createChooser(intent, getString(R.string.str_select_enclosure)), CODE_SELECT_FILE);
    }

    //选择班级
    @Override
    public void onOAFormSelectClass(OAForm oaForm, int position, OASelectSDEnumUtils selectEnum) {
        saveOperateForm(oaForm, position);
        mOperateSDenumUtils = selectEnum;
        Intent intent = new Intent(this, SchoolOASelectClassActivity.class);
        // Already selected ids are sent only when the helper returns a set, so the class picker
        // can mark them.
        HashSet<Long> mList = selectEnum.getSelectIds();
        if (mList != null)
            intent.putExtra("IntentData", mList);
        int mutl_chose = oaForm.muti_chose;//muti_chose不为0表示多选班级
        // SELECT_TYPE is 1 when muti_chose is non-zero and 0 otherwise.
        intent.putExtra("SELECT_TYPE", mutl_chose == 0 ? 0 : 1);
        startActivityForResult(intent, CODE_SELECT_CLASS);
    }

    //选择老师科目
    @Override
    public void onOAFormSelectTeacher(OAForm oaForm, int position, OASelectSDEnumUtils selectEnum) {
        saveOperateForm(oaForm, position);
        mOperateSDenumUtils = selectEnum;
        Intent intent = new Intent(this, TeacherAndSubjectSelectActivity.class);
        // The teacher picker receives the whole field and the current selection from the helper.
        intent.putExtra("IntentData", oaForm);
        intent.putExtra("selectList", selectEnum.getSelect());
        startActivityForResult(intent, CODE_SELECT_TEACHER);
    }

    //选择科目
    @Override
    public void onOAFormSelectSubject(OAForm oaForm, int position, OASelectSDEnumUtils selectEnum) {
        saveOperateForm(oaForm, position);
        mOperateSDenumUtils = selectEnum;
        Intent intent = new Intent(this, SchoolOASelectSubjectActivity.class);
        intent.putExtra("list", selectEnum.getSelect());
        intent.putExtra("IntentData", oaForm);
        startActivityForResult(intent, CODE_SELECT_SUBJECT);
    }

    //保存要操作的表单
    private void saveOperateForm(OAForm form, int position) {
        // Must run before every picker launch, because each result handler and callback edits
        // whatever item is saved here.
        mOperateOAForm = form;
        mOperateOAFormIndex = position;
    }

    private void checkDateTimePop() {
        if (mDateTimePop == null)
            mDateTimePop = mHostInterface.getSelectDateTime(this);
    }

    private void checkRecordDialog() {
        if (oaRecordDialog == null)
            oaRecordDialog = new OAFormRecordDialog(this, this);
    }

    private void checkPictureSelectDialog() {
        if (oaPictureSelect == null) {
            oaPictureSelect = mHostInterface.getCameraAndSelecAlbumDialog(this);
            oaPictureSelect.setOnClickListener(new OperateDialog.OnOperateListener() {//监听拍照和相册
                @Override
                public void OnClick(int position) {
                    switch (position) {
                        case 0:
                            // A device that reports zero cameras gets a not-supported toast
                            // instead of a capture attempt.
                            if (Utility.getCameraNum() == 0)
                                toastDeviceNotSupportFunction();
                            else {
                                camera();
                            }
                            break;
                        case 1:
                            //进入图片选择页面
                            if (mOperateOAForm != null && mOperateOAForm.ctl_type == 11) {
                                Intent intent = new Intent(SchoolOARequestActivity.this, PictureSelectActivity.class);
                                // The picker limit is the room left on the item; for example, with
                                // a maximum of 9 and 3 pictures attached, at most 6 more can be
                                // chosen.
                                final int size = OAFormHolder.FORM_PICTURE_MAX_SIZE - mOperateOAForm.enums.size();
                                intent.putExtra("maxCount", size);
                                startActivityForResult(intent, CODE_SELECT_PICS);
                            }
                            break;
                    }
                }
            });
        }
    }

    private void checkPicturePanel() {
        if (mPicturePanel == null)
            mPicturePanel = new PicturePanel2<>(this, this);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored, and the saved item keeps its old value.
        if (RESULT_OK != resultCode)
            return;
        switch (requestCode) {
            case CODE_SELECT_PICS: //选择多张图片
                // Each branch also checks the saved item's ctl_type, so a result that does not fit
                // the saved item's field type is ignored.
                if (data != null && mOperateOAForm != null && mOperateOAForm.ctl_type == 11) {
                    ArrayList<PhotoBean> beans = data.getParcelableArrayListExtra("input_picture_select_extra");
                    if (beans != null && !beans.isEmpty()) {
                        for (PhotoBean bean : beans) {
                            mOperateOAForm.enums.add(bean.getPath());
                        }
                    }
                    mAdapter.notifyItemChanged(mOperateOAFormIndex, 0);//局部刷新
                }
                break;
            case CODE_SELECT_PHOTO: //选择照片
                if (mOperateOAForm != null && mOperateOAForm.ctl_type == 11) {
                    // cameraPath was set in camera() just before the capture started.
                    mOperateOAForm.enums.add(cameraPath);
                    mAdapter.notifyItemChanged(mOperateOAFormIndex, 0);//局部刷新
                }
                break;
            case CODE_SELECT_FILE:
                if (data != null && mOperateOAForm != null && mOperateOAForm.ctl_type == 13) {
                    // The chosen Uri is converted to a file path and stored as the field value.
                    mOperateOAForm.value = UriUtil.getAbsolutePathFromUri(this, data.getData());
                    mAdapter.notifyItemChanged(mOperateOAFormIndex, 0);//局部刷新
                }
                break;
            case CODE_SELECT_DATE://返回多个选择日期
                if (data != null && mOperateOAForm != null && mOperateOAForm.ctl_type == 22) {
                    // Only a result flagged as multi-select updates the value; single dates are
                    // set through the popup instead.
                    boolean is_mult_chose = data.getBooleanExtra("calendar_select_mult", false);//如果是多选日期
                    if (is_mult_chose) {//如果是多选
                        ArrayList<Date> select = (ArrayList<Date>) data.getSerializableExtra("IntentData");
                        // The returned days are written back as one string with the same pattern
                        // used to parse them in onOAFormSelectDate.
                        mOperateOAForm.value = OASelectDateUtils.dateToStr(MyDateUtils.format_date(), select);
                        mAdapter.notifyItemChanged(mOperateOAFormIndex, 0);//局部刷新
                    }
                }
                break;
            case CODE_SELECT_CLASS: //选择班级返回
                // Class results need ctl_type 26 and a helper; the returned list replaces the
                // helper's selection.
                if (data == null || mOperateOAForm == null || mOperateOAForm.ctl_type != 26 || mOperateSDenumUtils == null)
                    break;
                //是班级，且选择了
                ArrayList selectClassList = (ArrayList) data.getSerializableExtra("IntentData");
                mOperateSDenumUtils.resetSelect(selectClassList);
                mAdapter.notifyItemChanged(mOperateOAFormIndex, 0);//局部刷新
                break;

            case CODE_SELECT_TEACHER:
                if (data == null || mOperateOAForm == null || mOperateOAForm.ctl_type != 24 || mOperateSDenumUtils == null)
                    break;
                // Teacher results need ctl_type 24 and follow the same replace-and-refresh path as
                // classes.
                ArrayList selectTeacherList = (ArrayList) data.getSerializableExtra("IntentData");
                mOperateSDenumUtils.resetSelect(selectTeacherList);
                mAdapter.notifyItemChanged(mOperateOAFormIndex, 0);//局部刷新
                break;
            case CODE_SELECT_SUBJECT:
                if (data == null || mOperateOAForm == null || mOperateOAForm.ctl_type != 25 || mOperateSDenumUtils == null)
                    break;
                // Subject results need ctl_type 25 and are handled the same way.
                ArrayList selectSubjectList = (ArrayList) data.getSerializableExtra("IntentData");
                mOperateSDenumUtils.resetSelect(selectSubjectList);
                mAdapter.notifyItemChanged(mOperateOAFormIndex, 0);//局部刷新
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // The camera permission was requested under the photo code, so a grant reruns
            // camera(), which now passes its check and starts the capture.
            case CODE_SELECT_PHOTO:
                if (PermissionUtils.permissionGranted(Manifest.permission.CAMERA, permissions, grantResults))
                    camera();
                break;
            case CODE_RECORD_AUDIO://允许录音
                if (PermissionUtils.permissionGranted(Manifest.permission.RECORD_AUDIO, permissions, grantResults)) {
                    // Uses the item and position saved when recording was tapped, since the
                    // permission callback does not carry them.
                    oaRecordDialog.showRecord(mOperateOAForm, mOperateOAFormIndex);
                }
                break;

        }
    }

    private void camera() {
        //检查拍照权限
        if (!PermissionUtils.checkPermission(this, Manifest.permission.CAMERA)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CODE_SELECT_PHOTO);
            return;
        }
        // A new output path is taken for each capture, and the helper puts that location into the
        // capture intent.
        cameraPath = FilePathUtil.getCameraPath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        FileProviderUtils.putExtra_ACTION_IMAGE_CAPTURE(this, intent, cameraPath);
        startActivityForResult(intent, CODE_SELECT_PHOTO);
    }

    /*表单结果，录音或者修改了音频操作时间*/
    @Override
    public void onOAFormRecord(OAForm oaForm, int viewHolderIndex, String result) {
        // The dialog returns the item and holder position it was opened for, so the result goes to
        // that item rather than to the saved one.
        oaForm.value = result;
        mAdapter.notifyItemChanged(viewHolderIndex, 0);//局部刷新
    }

    /*图片查看界面删除图片*/
    @Override
    public void onPicturePanel2Delete(SamplePathBean object, int imagepos) {
        // The position is checked against the current enums size before removal; the item is the
        // one saved when the viewer was opened.
        if (mOperateOAForm != null && mOperateOAForm.ctl_type == 11 && imagepos < mOperateOAForm.enums.size()) {
            mOperateOAForm.enums.remove(imagepos);
            mAdapter.notifyItemChanged(mOperateOAFormIndex, 0);//局部刷新
        }
    }

    private void playSound(String path) {
        //如果不为空
        if (mAudioMediaPlayer != null) {
            // A second tap on the same row while a player exists stops playback instead of
            // restarting it.
            if (mAudioIndex == mAudioIndexOld) {
                //退出，释放mAudioMediaPlayer,播放状态置false
                endMediaPlayer();
                return;
            }
            mAudioPlayPath = path;
            // Another row was tapped, so the old player is released and the old row redrawn before
            // the new one starts.
            releaseMediaPlayer(mAudioIndexOld);
        } else {
            mAudioPlayPath = path;
        }

        // An empty path or a missing file ends playback, which also resets the indexes.
        if (TextUtils.isEmpty(path)) {
            endMediaPlayer();
            return;
        }
        File file = new File(path);
        if (!file.exists()) {
            endMediaPlayer();
            return;
        }
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Requests music-stream focus before playback; endMediaPlayer abandons it.
        if (null != audioManager)
            audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        // Redraws the new row now that mAudioPlayPath is set, so it shows as playing.
        mAdapter.notifyItemChanged(mAudioIndex, 0);
        mAudioMediaPlayer = new MediaPlayer();
        try {
            mAudioMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mAudioMediaPlayer.setDataSource(mAudioPlayPath);
            // prepare is synchronous; an IOException here, as from setDataSource, ends playback
            // and clears all state.
            mAudioMediaPlayer.prepare();
            mAudioMediaPlayer.setLooping(false);
            mAudioMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // When the clip finishes, the same cleanup runs as for a manual stop.
                    endMediaPlayer();
                }
            });
            mAudioMediaPlayer.start();
        } catch (IOException e) {
            endMediaPlayer();
        }
    }

    private void endMediaPlayer() {
        // The path is cleared before the row refresh so the row redraws as not playing.
        mAudioPlayPath = null;
        releaseMediaPlayer(mAudioIndex);
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (null != audioManager)
            audioManager.abandonAudioFocus(null);
        // Moves current to old and sets current to -1; a later tap on the same row then sees old
        // -1 and a null player, so it plays again rather than stopping.
        mAudioIndexOld = mAudioIndex;
        mAudioIndex = -1;
    }

    //结束播放
    private void releaseMediaPlayer(int index) {
        if (null != mAudioMediaPlayer) {
            // Releases the player and nulls it, so playSound and later calls treat playback as
            // stopped.
            mAudioMediaPlayer.release();//释放占用的资源
            mAudioMediaPlayer = null;
        }
        // An index of -1 means no row was playing, so no refresh is done.
        if (index >= 0)
            mAdapter.notifyItemChanged(index, 0);//局部刷新
    }
}
