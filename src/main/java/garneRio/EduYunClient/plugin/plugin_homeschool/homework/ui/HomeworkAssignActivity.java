/*
 * Lets a teacher write a new homework or edit an existing one: title, content, target classes,
 * publish time, pictures and two flags, sent to the server over TCP. onCreate builds the views,
 * then initData either fills them from the entity passed as "IntentData" (edit mode) or sets a
 * date-based default title (new mode). Tapping the right title button checks the input, collects
 * the picture paths and opens CommonUploadPicturesDialog; its result callback joins the returned
 * URLs and getAddHomeWork sends the JSON, closing the page when the reply's res is positive.
 * isPublishing blocks a second publish until the upload fails or the server replies. Leaving the
 * page through back or the left title button compares the fields with their starting values and
 * asks for confirmation if anything changed.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.homework.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_commonutils.picture.select.PictureSelectActivity;
import garneRio.EduYunClient.plugin.plugin_homeschool.homework.entity.HomeworkDetailEntity;
import garneRio.EduYunClient.plugin.plugin_notice.PublishSelectClassActivity;
import garneRio.EduYunClient.plugin.plugin_notice.ui.PicturePanelImpl;
import garneRio.EduYunClient.support.bean.ImageBean;
import garneRio.EduYunClient.support.bean.ImageTag;
import garneRio.EduYunClient.support.bean.PhotoBean;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.dialog.OperateDialog;
import garneRio.EduYunClient.support.dialog.PicturePanel;
import garneRio.EduYunClient.support.dialog.SelectDateTime;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.FilePathUtil;
import garneRio.EduYunClient.support.util.PermissionUtils;
import garneRio.EduYunClient.support.util.ResourcesUtil;
import garneRio.EduYunClient.support.util.ScreenlUtil;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.support.util.oss.OSSUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.CommonUploadPicturesDialog;
import garneRio.EduYunClient.util.FileProviderUtils;
import garneRio.EduYunClient.util.MyDateUtils;
import garneRio.EduYunClient.util.MyTextUtils;
import garneRio.EduYunClient.view.NoScrollGridView;

/**
 * 作业布置界面
 */
public class HomeworkAssignActivity extends BaseTitleActivity implements CommonUploadPicturesDialog.onCommonUploadPicturesListener {
	/**
	 * Set true when the upload dialog opens, and cleared only by an upload failure or a TCP reply,
	 * so repeated taps on publish meanwhile do nothing.
	 */
	private boolean isPublishing = false;
	private EditText homework_Title, homework_Context;
	private TextView homework_ChoseClass_Tx, homework_ChoseTime_Tx;
	private CheckBox homework_choseClass_list_groupCheckbox,homework_need_commit;
	/**
	 * Request code for the class picker; onActivityResult tells it apart from the photo codes 10
	 * and 2 by this value.
	 */
	public static final int CHOSE_CLASS_FLAG = 0x111; // 请求码
	/**
	 * Last confirmed publish time, handed back to the picker so it reopens at that time; null
	 * until the first pick.
	 */
	private Date selectDate;

	private int schoolId;
	private long uId;
	private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
	/**
	 * Empty means no time was picked; backActivity counts any non-empty value as a change, and
	 * getAddHomeWork fills in a default before sending.
	 */
	private String PublishDate = "";
	/**
	 * Order here is the order of the grid cells and of the upload list; entries loaded from an
	 * existing homework are marked isPublished.
	 */
	private final ArrayList<ImageBean> publicPicList = new ArrayList<>();
	/**
	 * Rotation angles per image UUID, shared with the picture panel; the adapter puts the angle
	 * into each cell's ImageTag so a rotated picture gets reloaded.
	 */
	private final Map<UUID,Integer> pathRotate = new HashMap<>();
	/**
	 * Only consulted in edit mode; for a new homework isModify just checks whether any picture
	 * exists.
	 */
	private boolean pictureChange = false;//图片是否有变化
	/**
	 * Caps the grid cell count, the add cell included, and the album picker's limit.
	 */
	private static final int MAX_PHOTOS = 9;// 最多选择图片的个数
	private final int CODE_SELECT_PICS = 10;
	private final int CODE_PUBLISH_PHOTE = 2;
	private HomeworkDetailEntity detailBean;
	/**
	 * oldClassSet holds the class ids as loaded for editing; newClassSet is the current choice
	 * that gets sent and is compared against oldClassSet in isModify.
	 */
	private HashSet<Integer> newClassSet, oldClassSet;
	private NoScrollGridView PicGv;// 图片 gridview
	private PicAdapter mPicAdapter;
	/**
	 * Side length in pixels of every square grid cell, computed in initPicGv.
	 */
	private int picSize;
	private boolean isNewPublish;//是否是新发布
	private PicturePanel pictureShowPanel;
	private SelectDateTime selectTimePop;
	private String oldTitle;
	private boolean isNeedCommit;//是否需要学生提交作业，true  表示需要
	private int compressType = 0;//压缩类型标识
	/**
	 * Set just before the camera is launched and read back when the capture result arrives.
	 */
	private String cameraPath;

	@Override
	public void initTitle() {
		setTitleRight(getString(R.string.str_publish));
		setDefaultBack();
	}

	/**
	 * Publish action: the title is required, and the content may be empty only if there is at
	 * least one picture.
	 */
	public void onClickRight() {
		super.onClickRight();
		if (isPublishing) {
			// 正在等待上次发表完成
			return;
		}
		if(TextUtils.isEmpty(homework_Title.getText().toString().trim())){
			showMessage(R.string.tips_please_input_title);
			return;
		}
		if (publicPicList.size() == 0 && TextUtils.isEmpty(homework_Context.getText().toString().trim())) {
			// 必须选择一种
			showMessage(R.string.tips_please_input_content);
			return;
		}

		isPublishing = true;
		//图片变化
		localImages.clear();
		for (ImageBean imageBean:publicPicList) {
			localImages.add(imageBean.mPath);
		}
		uploadDialog = new CommonUploadPicturesDialog(this, localImages, uploadMap, this);
		uploadDialog.show();

	}

	/**
	 * initData writes into the views found by initView, so that order must stay; the grid is
	 * attached after the data has been loaded.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_homewrok_assign);
		initView();
		initData();
		initClickEvent();
		initPicGv();
	}

	private void initView() {
		homework_Title = findViewById(R.id.homework_Title);
		homework_Context = findViewById(R.id.homework_Context);
		homework_ChoseClass_Tx = findViewById(R.id.homework_ChoseClass_Tx);
		homework_ChoseTime_Tx = findViewById(R.id.homework_ChoseTime_Tx);
		homework_choseClass_list_groupCheckbox = findViewById(R.id.homework_choseClass_list_groupCheckbox);
		homework_need_commit = findViewById(R.id.homework_need_commit);
		PicGv = findViewById(R.id.homework_Show_Gridview);
		TextView tv_tips = findViewById(R.id.tv_workcount);
		//作业内容字符最多展示，到达时给出提示
		Utility.textHintFormat(homework_Context, tv_tips, 400);
	}

	/**
	 * Reads school and user ids from BaseData; the presence of "IntentData" decides between new
	 * and edit mode for the rest of the page's life.
	 */
	private void initData() {
		BaseData entity = BaseData.getInstance(this);
		schoolId = entity.getIdentity().school_id;
		uId = entity.uid;
		detailBean = (HomeworkDetailEntity) getIntent().getSerializableExtra("IntentData");
		isNewPublish = detailBean == null;
		if (isNewPublish) {
			setTitleMiddle(R.string.str_homework_assignment);
			initHomeworkTitle();
		} else {
			setTitleMiddle(R.string.str_editorial_work);
			if(!TextUtils.isEmpty(detailBean.class_ids)){
				// Only positive-looking ids survive: "3,,x,7" gives {3,7}, because the empty entry
				// is skipped and "x" fails parsing, stays 0 and is filtered out.
				String[] strs = detailBean.class_ids.split(",");
				oldClassSet = new HashSet<>();
				for (String id : strs) {
					if (TextUtils.isEmpty(id)) {
						continue;
					}
					int classId = 0;
					try {
						classId = Integer.parseInt(id);
					} catch (Exception ignored) {
						//id 格式异常时忽略
					}
					if (classId != 0) {//过滤掉 id=0
						oldClassSet.add(classId);
					}
				}
			}
			// newClassSet starts as a copy of oldClassSet, so clearing or refilling it later
			// leaves oldClassSet as loaded.
			newClassSet = oldClassSet == null ? null : new HashSet<>(oldClassSet);
			if (newClassSet != null && newClassSet.size() > 0) {
				homework_ChoseClass_Tx.setText(detailBean.class_names);
			}
			homework_Title.setText(detailBean.title);
			homework_Context.setText(detailBean.content);
			try {
				homework_ChoseTime_Tx.setText(detailBean.date);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Entries without a "/" are dropped; for ".../a/b.jpg" uploadMap maps the full URL to
			// "b.jpg".
			if(!TextUtils.isEmpty(detailBean.mes_pic)){
				String[] pics = detailBean.mes_pic.split(",");
				if (pics.length > 0) {
					for (String pic : pics) {
						final int index = pic.lastIndexOf("/");
						if (index != -1) {
							ImageBean imageBean = new ImageBean(pic);
							imageBean.isPublished = true;
							publicPicList.add(imageBean);
							uploadMap.put(pic, pic.substring(index + 1));
						}
					}
				}
			}
			// The stored values 1 check the notice and need-commit boxes; isNeedCommit is set
			// directly because the change listener is only attached later, in initClickEvent.
			homework_choseClass_list_groupCheckbox.setChecked(detailBean.mes == 1);
			isNeedCommit = detailBean.need_commit == 1;
			homework_need_commit.setChecked(isNeedCommit);
		}
		// The notice checkbox is shown only when "intent_data_anim" is true, and isModify looks at
		// it only while it is visible.
		boolean isFromTeacherHome = getIntent().getBooleanExtra("intent_data_anim", false);
		homework_choseClass_list_groupCheckbox.setVisibility(isFromTeacherHome ? View.VISIBLE:View.GONE);
	}

	/**
	 * 设置 作业标题
	 */
	private void initHomeworkTitle() {
		// Kept in oldTitle so isModify can tell whether the user edited the generated default
		// title.
		oldTitle = String.format("%s %s", MyDateUtils.formatDate(new Date()), getString(R.string.str_homework));
		homework_Title.setText(oldTitle);
	}

	private void initClickEvent() {
		findViewById(R.id.homework_ChoseClass).setOnClickListener(mUnDoubleClickListener);
		findViewById(R.id.homework_ChoseTime).setOnClickListener(mUnDoubleClickListener);
		// Keeps isNeedCommit in step with the checkbox, which getAddHomeWork and backActivity
		// read.
		homework_need_commit.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				isNeedCommit = b;
			}
		});
	}

	@Override
	public UnDoubleClickListenerEx getUnDoubleClickListener() {
		return new UnDoubleClickListenerEx() {
			public void onUnDoubleClick(View v) {
				// The class row opens a multi-select picker; the time row opens a single date-time
				// picker.
				switch (v.getId()) {
					case R.id.homework_ChoseClass:
						//这里选班级,多选
						Intent chooseClass = new Intent(HomeworkAssignActivity.this, PublishSelectClassActivity.class);
						// Sends the current selection only when it is non-empty, so the picker
						// starts with nothing selected otherwise.
						if(newClassSet != null && newClassSet.size() > 0){
							chooseClass.putExtra("IntentData",newClassSet);
						}
						startActivityForResult(chooseClass, CHOSE_CLASS_FLAG);
						break;
					case R.id.homework_ChoseTime:
						//这里选时间,单选
						if(selectTimePop == null){
							selectTimePop = mHostInterface.getSelectDateTime(HomeworkAssignActivity.this);
						}
						// On confirm the label, PublishDate and selectDate are all updated with
						// the same formatter, so the shown text matches the value that is sent.
						selectTimePop.SelectDataTime(getTitleBar(), selectDate, new SelectDateTime.OnComfirm() {
							public void comfirm(Date date) {
								homework_ChoseTime_Tx.setText(dateFormat.format(date));// 更新选择时间

								PublishDate = dateFormat.format(date);

								selectDate = date;
							}
						});
				}
			}
		};
	}

	/**
	 * Upload dialog plus its inputs: localImages holds the paths to send, and uploadMap is shared
	 * with the dialog across attempts.
	 */
	private CommonUploadPicturesDialog uploadDialog;
	private final List<String> localImages = new ArrayList<>();
	private final Map<String, String> uploadMap = new HashMap<>();

	@Override
	public void onUploadPicturesResult(List<String> urlList) {
		StringBuilder picpath = new StringBuilder();
		if (urlList != null && urlList.size() > 0) {
			for (String s : urlList) {
				picpath.append(s).append(',');
			}
			picpath.deleteCharAt(picpath.length() - 1);//除去最后一个逗号
		}
		getAddHomeWork(picpath.toString());
	}

	@Override
	public void onUploadPicturesFail(int count, String info) {
		isPublishing = false;
		if (!TextUtils.isEmpty(info)) {
			if (EduYunClientApp.getInstance(this).isDebug()) {
				showMessage(info);
			} else {
				if (count >= 0) {
					showMessage(getString(R.string.tips_picture_index_upload_fail, count + 1));
				} else {
					showMessage(info);
				}
			}
		}
	}

	@Override
	public String getOSSDirDirectory() {
		return OSSUtil.getMessageDirectory(schoolId);
	}

	// 发布作业往服务器传送数据
	private void getAddHomeWork(String urlList) {
		boolean publishNotice = homework_choseClass_list_groupCheckbox.isChecked();
		boolean needCommit = isNeedCommit ? true : false;
		// With no time picked, an edited homework keeps the publish time it was loaded with, and a
		// new one uses the current time in the same "yyyy-MM-dd HH:mm" format.
		if (PublishDate.equals("")) {
			Date date = new Date(System.currentTimeMillis());
			PublishDate = isNewPublish || TextUtils.isEmpty(detailBean.date) ? dateFormat.format(date) : detailBean.date;
		}
		// mes_send_id 0 marks a new homework; in edit mode the loaded id is sent so the existing
		// record is targeted.
		JSONObject o = new JSONObject();
		try {
			if(isNewPublish){
				o.put("mes_send_id", 0);// 作业id
			}else{
				o.put("mes_send_id", detailBean.mes_send_id);// 作业id
			}
			o.put("uid", uId);// 老师id
			o.put("school_id", schoolId);
			o.put("title", homework_Title.getText().toString().trim());
			o.put("content", homework_Context.getText().toString().trim());
			o.put("mes_pic", urlList);
			o.put("publish_date", PublishDate);
			o.put("mes", publishNotice ? 1: 0);
			o.put("need_commit", needCommit ? 1: 0);
			putClassIds(o);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		showLoad();
		// The reply first hides the loader and clears isPublishing. On transport success the
		// reason is always shown and only res > 0 closes the page; on failure the raw content is
		// shown.
		mHostInterface.startTcp(this, 21, 77, o.toString(), new onTcpListener() {
			@Override
			public void onResult(Context context, TcpResult result) {
				dismissLoad();
				isPublishing = false;
				if (result.isSuccessed()) {
					try {
						JSONObject obj = new JSONObject(result.getContent());
						int res = obj.optInt("res");
						String reason = obj.optString("reason");
						showMessage(reason);
						if (res > 0) {
							finish();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					showMessage(result.getContent());
				}
			}
		});
	}

	/**
	 * 写入班级ids
	 *
	 * @param jsonObject
	 * @throws JSONException
	 */
	private void putClassIds(JSONObject jsonObject) throws JSONException {
		// {3,7} is sent as "3,7" in the set's iteration order; a null or empty set sends an empty
		// string.
		if (newClassSet != null && newClassSet.size() != 0) {
			StringBuilder ids = new StringBuilder();
			for (Integer newClassId : newClassSet) {
				ids.append(newClassId).append(',');
			}
			ids.deleteCharAt(ids.length() - 1);
			jsonObject.put("class_ids", ids.toString());
		} else {
			jsonObject.put("class_ids", "");//班级为空
		}
	}

	/**
	 * 初始化显示照片的gridview
	 */
	private void initPicGv() {
		ResourcesUtil resourcesUtil = ResourcesUtil.getInstance(this);
		//屏幕宽度-gride边距(dp转为px值)除以3布局总宽度-水平左右边距GridView-水平间隔(两个)
		picSize = (ScreenlUtil.getScreenWidth(this) -  resourcesUtil.get_dimen_dp_int(60)) / 3;
		mPicAdapter = new PicAdapter();
		PicGv.setAdapter(mPicAdapter);
		PicGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> adapter_view, View view,
									int position, long id) {
				// The last cell is the add button only while there are fewer pictures than cells;
				// with 9 pictures both counts are 9, so the last cell opens the viewer instead.
				if (position == mPicAdapter.getCount() - 1
						&& mPicAdapter.getPicCount() < mPicAdapter.getCount()) {
					getPublishPhoto();
				} else {
					//点击图片查看
					if(pictureShowPanel == null){
						// Built once over the same list and rotation map, so edits made in the
						// panel change this page's data directly; onChange refreshes the grid and
						// marks pictures as changed.
						pictureShowPanel = new PicturePanelImpl(HomeworkAssignActivity.this,publicPicList,pathRotate,true);
						pictureShowPanel.setOnDataChangeListener(new PicturePanel.onDataChangeListener() {
							@Override
							public void onChange() {
								mPicAdapter.notifyDataSetChanged();
								pictureChange = true;
							}
						});
					}
					pictureShowPanel.show(getTitleBar(), position);
				}
			}
		});
	}

	private OperateDialog operateMenu;

	/**
	 * 点击取图片来源dialog
	 */
	public void getPublishPhoto() {
		// Option 0 takes a photo if the device has a camera; option 1 opens the album with the
		// room left, for example 4 pictures allow 5 more.
		if(operateMenu == null){
			operateMenu = mHostInterface.getCameraAndSelecAlbumDialog(this);
			operateMenu.setOnClickListener(new OperateDialog.OnOperateListener() {
				@Override
				public void OnClick(int position) {
					switch (position) {
						case 0:
							if (Utility.getCameraNum() == 0) {//没有摄像机
								toastDeviceNotSupportFunction();
							} else {
								camera();
							}
							break;
						case 1:
							//从相册选取
							Intent selectIntent = new Intent(HomeworkAssignActivity.this, PictureSelectActivity.class);
							selectIntent.putExtra("maxCount", MAX_PHOTOS - mPicAdapter.getPicCount());
							startActivityForResult(selectIntent, CODE_SELECT_PICS);
							break;
					}
				}
			});
		}
		operateMenu.show(this);
	}

	/**
	 * 调用拍照
	 */
	private void camera() {
		//动态申请摄像头权限
		if(!PermissionUtils.checkPermission(this,Manifest.permission.CAMERA)){
			ActivityCompat.requestPermissions(this,
					new String[]{Manifest.permission.CAMERA},
					65450);
			return;
		}
		cameraPath = FilePathUtil.getCameraPath();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The output path is fixed before launching, so the result handler can add the photo by
		// that path.
		FileProviderUtils.putExtra_ACTION_IMAGE_CAPTURE(this, intent, cameraPath);
		startActivityForResult(intent, CODE_PUBLISH_PHOTE);
	}

	// 当触发的activity结束，扔回一个值到send 方法的 前面一活动
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored, so a cancelled capture adds nothing.
		if (Activity.RESULT_OK != resultCode) {
			return;
		}
		switch (requestCode) {
			case CODE_PUBLISH_PHOTE:
				//拍照
				publicPicList.add(new ImageBean(cameraPath));
				mPicAdapter.notifyDataSetChanged();
				pictureChange = true;
				break;
			case CODE_SELECT_PICS:
				//选择图片
				if (data == null) {
					return;
				}
				// Each selected photo is appended as a local, unpublished image; an empty or
				// missing list changes nothing.
				final ArrayList<PhotoBean> selectedPicList = data.getParcelableArrayListExtra("input_picture_select_extra");
				compressType =  data.getIntExtra("input_picture_type_extra",0);
				if (selectedPicList != null && !selectedPicList.isEmpty()) {
					for (PhotoBean photoBean : selectedPicList) {
						publicPicList.add(new ImageBean(photoBean.getPath()));
					}
					mPicAdapter.notifyDataSetChanged();
					pictureChange = true;
				}
				break;
			case CHOSE_CLASS_FLAG:
				// 设置选中的班级
				if (data == null) {
					return;
				}
				HashSet<Integer> hashSet = (HashSet<Integer>) data.getSerializableExtra("IntentData");
				// A missing set clears the selection. Otherwise the returned ids are copied into
				// the existing set, or adopted as-is if there was none; oldClassSet is never
				// touched because newClassSet began as a copy.
				if (hashSet == null) {
					if (newClassSet != null) {
						newClassSet.clear();
					}
				} else {
					if (newClassSet == null) {
						newClassSet = hashSet;
					} else {
						newClassSet.clear();
						newClassSet.addAll(hashSet);
					}
				}
				// The label shows the names exactly as the picker returned them.
				String names = data.getStringExtra("name");
				homework_ChoseClass_Tx.setText(names);// 设置班级
				break;
		}
	}

	@Override
	public void onClickLeft() {
		backActivity();
	}

	@Override
	public void onBackPressed() {
		backActivity();
	}

	/**
	 * 关闭页面，退出前先判断内容是否变化
	 */
	private void backActivity() {
		// isModify covers title, pictures, the notice flag and classes. Failing that, a new
		// homework counts as changed if it has content, class text, a picked time or need-commit
		// set; an edited one if its title or content differs, any time was picked or the commit
		// flag changed. The page then closes only after confirmation.
		boolean isModify = isModify();
		if (!isModify) {
			//再判断内容、时间和是否需要提交是否变化
			String context = homework_Context.getText().toString().trim();
			String title = homework_Title.getText().toString().trim();
			if (isNewPublish) {
				isModify = !TextUtils.isEmpty(context)
						|| !TextUtils.isEmpty(homework_ChoseClass_Tx.getText())
						|| !TextUtils.isEmpty(PublishDate) || isNeedCommit;
			} else {
				boolean oldIsNeedCommit = detailBean.need_commit == 1;
				isModify = !MyTextUtils.equals(title, detailBean.title)
						|| !MyTextUtils.equals(context, detailBean.content) || !TextUtils.isEmpty(PublishDate)
						|| oldIsNeedCommit != isNeedCommit;
			}
		}
		if (isModify) {
			//通知弹窗
			CommonDialog.Build(this)
					.setMessage(getString(R.string.tips_content_modify_back))
					.setConfirm(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							finish();
						}
					}).showconfirm();
		} else {
			finish();
		}
	}

	/**
	 * 内容是否修改
	 *
	 * @return
	 */
	private boolean isModify() {
		// Returns at the first difference found. Classes are compared as sets, so {3,7} and {7,3}
		// count as unchanged.
		String title = homework_Title.getText().toString().trim();
		String oldTitle = detailBean == null ? this.oldTitle : detailBean.title;
		// An empty original title skips the title comparison.
		if (!TextUtils.isEmpty(oldTitle) && !oldTitle.equals(title)) {
			return true;
		}
		//图片
		if (detailBean == null) {
			if (publicPicList.size() > 0) {
				return true;
			}
		} else if (pictureChange) {
			return true;
		}
		if (homework_choseClass_list_groupCheckbox.getVisibility() == View.VISIBLE) {
			if (detailBean == null) {
				if (homework_choseClass_list_groupCheckbox.isChecked()) {
					return true;
				}
			} else {
				if ((detailBean.mes == 1) != homework_choseClass_list_groupCheckbox.isChecked()) {
					return true;
				}
			}
		}
		//班级
		if (detailBean == null) {
			// For a new homework, any chosen class counts as a change.
			return newClassSet != null && newClassSet.size() > 0;
		} else {
			if (newClassSet != null) {
				if (oldClassSet == null) {
					return newClassSet.size() > 0;
				} else {
					return !newClassSet.equals(oldClassSet);
				}
			} else {
				return oldClassSet != null && oldClassSet.size() > 0;
			}
		}
	}

	/**
	 * Caches the picture and delete views of one grid cell so a recycled cell skips findViewById.
	 */
	class ViewHolder {
		private ImageView mImg_Add, mIv_delete;
	}

	/**
	 * Presents publicPicList as a grid with a trailing add cell; getItem and getItemId return
	 * placeholders because clicks are handled by position.
	 */
	private class PicAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		PicAdapter() {
			mInflater = LayoutInflater.from(HomeworkAssignActivity.this);
		}

		public int getCount() {
			// One extra cell for adding, capped at 9: 3 pictures give 4 cells, while 9 pictures
			// give 9 cells and no add cell.
			return Math.min(getPicCount() + 1, MAX_PHOTOS);
		}

		int getPicCount() {
			return publicPicList.size();
		}

		public Object getItem(int item) {
			return null;
		}

		public long getItemId(int id) {
			return 0;
		}

		public View getView(final int position, View convertView,
							ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.item_grid_image, parent, false);
				holder = new ViewHolder();
				holder.mImg_Add = convertView.findViewById(R.id.iv_add);
				holder.mIv_delete = convertView
						.findViewById(R.id.iv_delete);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			//添加的默认图片
			Drawable addDrawable = getResources().getDrawable(R.drawable.picture_defaut);
			// Every cell is forced to a picSize square, whether it is recycled or new.
			convertView.setLayoutParams(new AbsListView.LayoutParams(picSize, picSize));
			// Same add-cell test as the click handler, so the add icon and the add action always
			// fall on the same cell.
			if (position == getCount() - 1
					&& publicPicList.size() < getCount()) {
				holder.mImg_Add.setTag(null);
				holder.mImg_Add
						.setImageResource(R.drawable.addpicture);
				holder.mImg_Add
						.setLayoutParams(new RelativeLayout.LayoutParams(
								picSize, picSize));
				holder.mIv_delete.setVisibility(View.GONE);
			} else {
				//显示图片
				if (position < publicPicList.size()) {
					String picPath = publicPicList.get(position).mPath;
					UUID imagePath = publicPicList.get(position).mUUID;
					boolean isPublishedImage = publicPicList.get(position).isPublished;
					//	图片
					Integer tagRotate = pathRotate.get(imagePath);//取出当前的旋转角度
					ImageTag imageTag = new ImageTag(imagePath, tagRotate != null ? tagRotate:0);
					// An equal tag (same UUID and rotation) skips reloading when a cell is
					// rebound, which avoids flicker; a changed rotation makes the tags differ and
					// forces a reload.
					if (!imageTag.equals(holder.mImg_Add.getTag())) {
						holder.mImg_Add.setTag(imageTag);
						//设置为空先
						holder.mImg_Add.setImageDrawable(null);
						// Local pictures are decoded from their file; pictures already on the
						// server are downloaded by URL.
						if (!isPublishedImage) {
							FileCacheForImage.DecodeBitmap(holder.mImg_Add, picPath, new ImageTag.ImageListener(addDrawable, imageTag));
						} else {
							FileCacheForImage.DownloadImage(picPath, holder.mImg_Add, new ImageTag.ImageListener(addDrawable, imageTag));
						}
					}
				} else {
					// A position past the list gets the default drawable and loses its tag, so a
					// later rebind loads that cell afresh.
					holder.mImg_Add.setTag(null);
					holder.mImg_Add.setImageDrawable(addDrawable);
				}
				holder.mIv_delete.setVisibility(View.GONE);
			}
			holder.mIv_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					publicPicList.remove(position);
					notifyDataSetChanged();
				}
			});
			return convertView;
		}
	}

}
