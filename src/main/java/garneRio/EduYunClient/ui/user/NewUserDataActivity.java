/*
 * Shows the signed-in user's profile from the shared BaseData singleton and lets the user switch
 * into an edit mode to change nickname, real name, gender, birth date and avatar, or open the
 * address list. The bEdit flag drives the screen: updateEdit enables the fields and swaps the
 * title buttons, setSaveEnable compares the edits with BaseData to enable Save, and onClickRight
 * either enters edit mode or saves. Gender and birth date are held in tempGender and tempDate
 * until saved, and a newly chosen avatar is held as a local file path in headPathString. Saving
 * sends changed text fields over TcpClient first, writes them into BaseData when the server
 * accepts them, and only then uploads the avatar.
 */
package garneRio.EduYunClient.ui.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.NetworkRequest;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.Upload_head;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.dialog.SelectDateTime;
import garneRio.EduYunClient.support.dialog.SelectGender;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.inf.MTextWatcher;
import garneRio.EduYunClient.support.inf.OnRequestListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.FilePathUtil;
import garneRio.EduYunClient.support.util.UriUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.base.TitleBar;
import garneRio.EduYunClient.util.MyDateUtils;
import garneRio.EduYunClient.util.MyTextUtils;
import garneRio.EduYunClient.util.UserHeadPanel;
import garneRio.EduYunClient.view.CircleImageView;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.IntentData.RightOper;
import garneRio.EduYunClient.webView.WebViewActivity;

public class NewUserDataActivity extends BaseTitleActivity implements OnRequestListener {
	private CircleImageView userHead;
	EditText nickNameEdit;
	EditText nameEdit;
	TextView userId;
	TextView userGender;// 0=女，1=男
	TextView userTime;
	TextView userAddr;
	LinearLayout addrLayout;
	LinearLayout timeLayout;
	SelectGender selectGender;
	/**
	 * Set when the address list page is opened; onResume clears it and refetches user data once,
	 * so the address row shows changes made on that page.
	 */
	boolean needUpdate = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_user_data);
		BaseData data = BaseData.getInstance(this);
		// Seeding the pending values from the stored profile means setSaveEnable sees no change
		// until the user picks a new gender or date.
		tempGender = data.gender;
		tempDate = data.birth;

		initView();
		updateEdit();
		setData(true);

	}

	@Override
	public void onResult(boolean success, String result) {
		// Receives the refetch started in onRestart; in edit mode only the address row is
		// refreshed, so setData does not overwrite what the user has typed.
		if (success) {
			if (bEdit)
				setAddr();
			else
				setData(true);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// This activity is the listener, so the result of the refetch arrives in onResult above.
		NetworkRequest.requestUserData(this, BaseData.getInstance(this).uid,
				this);

	}

	TextView headEdit;
	private Drawable defaultHead;

	private void initView() {
		defaultHead = getResources().getDrawable(R.drawable.care_default_head);
		userId = (TextView) findViewById(R.id.user_id);
		userHead = (CircleImageView) findViewById(R.id.user_head);
		nickNameEdit = (EditText) findViewById(R.id.user_nick_name);
		MyTextUtils.wipe_Emoji(nickNameEdit);
		nameEdit = (EditText) findViewById(R.id.user_name);
		MyTextUtils.wipe_Emoji(nameEdit);
		userGender = (TextView) findViewById(R.id.user_sex);
		userTime = (TextView) findViewById(R.id.user_time);
		userAddr = (TextView) findViewById(R.id.user_addr);
		addrLayout = (LinearLayout) findViewById(R.id.user_addr_layout);
		timeLayout = (LinearLayout) findViewById(R.id.user_time_layout);

		headEdit = (TextView) findViewById(R.id.user_hea_describ);
		// All clickable rows share the handler from getUnDoubleClickListener, which dispatches on
		// the view id.
		headEdit.setOnClickListener(mUnDoubleClickListener);
		userHead.setOnClickListener(mUnDoubleClickListener);
		userGender.setOnClickListener(mUnDoubleClickListener);
		timeLayout.setOnClickListener(mUnDoubleClickListener);
		addrLayout.setOnClickListener(mUnDoubleClickListener);
		nickNameEdit.setOnClickListener(mUnDoubleClickListener);

		// The Save check reruns on every text change, but only in edit mode, because setData also
		// sets this text while not editing.
		nickNameEdit.addTextChangedListener(new MTextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				if (bEdit)
					setSaveEnable();
			}
		});
		nameEdit.addTextChangedListener(new MTextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				if (bEdit)
					setSaveEnable();
			}
		});
	}

	/**
	 * Copies BaseData into the views; isHead decides whether the avatar is reloaded, so
	 * cancelEdit(false) can keep a freshly picked avatar on screen.
	 */
	private void setData(boolean isHead) {
		BaseData data = BaseData.getInstance(this);
		userId.setText(getString(R.string.app_id_c, data.uid));
		nickNameEdit.setText(data.nick_name);
		nameEdit.setText(data.realName);
		userAddr.setText(data.full_address);

		if (isHead) {
			if (TextUtils.isEmpty(data.img_thumbnail)) {
				userHead.setTag(null);
				userHead.setImageDrawable(defaultHead);
			} else {
				// The view tag holds the thumbnail URL currently shown, and the image is reloaded
				// only when that URL has changed.
				final String old = (String) userHead.getTag();
				if (!data.img_thumbnail.equals(old)) {
					userHead.setTag(data.img_thumbnail);
					FileCacheForImage.DisplayImage(data.img_thumbnail, userHead,
							new FileCacheForImage.Options(defaultHead));
				}
			}
		}

		// An empty address is replaced by the placeholder text.
		if (TextUtils.isEmpty(data.full_address))
			userAddr.setText(R.string.str_full_address);
		else
			userAddr.setText(data.full_address);

		if (data.birth == null)
			userTime.setText(R.string.str_data_of_birth);
		else
			userTime.setText(MyDateUtils.formatDate(data.birth));
		// Any value other than 0 or 1, such as an unset gender, shows the generic gender label.
		switch (data.gender) {
		case 0:
			userGender.setText(R.string.str_gender_woman);
			break;
		case 1:
			userGender.setText(R.string.str_gender_man);
			break;
		default:
			userGender.setText(R.string.str_gender);
			break;
		}
	}

	// 从地址列表返回后调用，
	private void setAddr() {
		BaseData data = BaseData.getInstance(this);

		if (TextUtils.isEmpty(data.full_address))
			userAddr.setText(R.string.str_full_address);
		else
			userAddr.setText(data.full_address);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (needUpdate) {
			// Cleared before the request, so each return from the address page triggers exactly
			// one refetch.
			needUpdate = false;
			NetworkRequest.requestUserData(this,
					BaseData.getInstance(this).uid, new OnRequestListener() {

						@Override
						public void onResult(boolean success, String result) {
							if (success) {
								if (bEdit)
									setAddr();
							}
						}
					});
		}

	}

	UserHeadPanel selectHeadPanel;
	String headPathString;

	/**
	 * Handles the avatar picker results; each path leaves headPathString as the image to upload or
	 * null, and setSaveEnable runs last so Save reflects it.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 27313:// 拍照
				headPathString = tempPath;// 裁切前的原始图片
				// Clearing tempPath makes the next avatar click ask FilePathUtil for a fresh
				// camera path.
				tempPath = null;
				final String path = headPathString;
				// When cropping is needed, cropPicture replaces headPathString with the crop
				// output path, and the preview is shown later when the crop result arrives.
				if (UserHeadPanel.needCrop(path))
					cropPicture(headPathString);
				else
					showHead();
				break;
			case 27314:// 相册选图
				Uri uri = data.getData();
				headPathString = UriUtil.getImageAbsolutePath(this, uri);
				// The crop starts from the content Uri, not the resolved file path.
				if (UserHeadPanel.needCrop(headPathString))
					cropPicture(uri);
				else
					showHead();
				break;
			case 27315:// 裁剪
				showHead();
				break;
			default:
				break;
			}
		} else if (requestCode == 27315) {
			// 裁剪取消：裁剪输出文件不存在，恢复已保存的头像
			headPathString = null;
			final String old = BaseData.getInstance(this).img_thumbnail;
			// The tag is reset to the stored URL so the URL comparison in setData stays consistent
			// with what is displayed.
			userHead.setTag(old);
			FileCacheForImage.DisplayImage(old, userHead, new FileCacheForImage.Options(defaultHead));
		}
		// Also runs on cancelled camera or gallery picks, re-evaluating Save with headPathString
		// unchanged.
		setSaveEnable();
	}

	private void showHead() {
		// Decodes the local file; a null bitmap leaves the previous image in place.
		FileCacheForImage.DecodeBitmap(userHead, headPathString,
				new FileCacheForImage.ImageCacheListener() {

					@Override
					public void onCompleted(View v, Bitmap bitmap,
							String imageUrl, String filePath) {
						if (bitmap != null)
							userHead.setImageBitmap(bitmap);
					}

					@Override
					public void onStarted(View v, String imageUrl) {
					}

					@Override
					public void onFailed(View v, String imageUrl) {
					}
				});
	}

	private String tempPath;

	/**
	 * 裁剪图片
	 */
	private void cropPicture(String sourcePath) {
		// The helper returns the path the cropped image will be written to, which the crop result
		// case later previews.
		headPathString = UserHeadPanel.cropPicture(this, sourcePath);
	}

	private void cropPicture(Uri url) {
		headPathString = UserHeadPanel.cropPicture(url, this);
	}

	Upload_head.onUploadListener headListener = null;

	/**
	 * Uploads headPathString for the current uid with one reusable listener. On success the new
	 * URLs are stored and the screen closes; on an empty result the pending avatar is dropped,
	 * Save is re-enabled and the stored thumbnail is shown again so the user can retry.
	 */
	private void UploadHead() {
		if (headListener == null)
			headListener = new Upload_head.onUploadListener() {

				@Override
				public void result(String img, String img_thumbnail) {
					dismissLoad();
					if (!TextUtils.isEmpty(img)) {
						toastSaveSuccess();
						BaseData data = BaseData.getInstance(NewUserDataActivity.this);
						data.img = img;
						data.img_thumbnail = img_thumbnail;
						data.SaveData();
						finish();
					} else {
						headPathString = null;
						showMessage(R.string.tips_head_upload_fail);
						setRightEnabled(true);
						final String old =  BaseData.getInstance(NewUserDataActivity.this).img_thumbnail;
						userHead.setTag(old);
						FileCacheForImage.DisplayImage(old, userHead, new FileCacheForImage.Options(defaultHead));
					}

				}
			};
		Upload_head.upload(this, BaseData.getInstance(this).uid,
				headPathString, headListener);
	}

	private boolean bEdit = false;

	/**
	 * Checks in order: pending avatar, nickname, real name, gender, birth date. The first
	 * difference enables Save and returns; an equal field disables it and falls through. Example:
	 * same nickname and real name, gender changed from 0 to 1: disabled at the nickname check,
	 * then enabled at the gender check and returns.
	 */
	private void setSaveEnable() {
		if (!bEdit)
			return;
		// 比较修改后的设置，看是否允许保存
		BaseData data = BaseData.getInstance(this);
		final String nick_name = nickNameEdit.getText().toString().trim();
		final String real_name = nameEdit.getText().toString().trim();
		if (!TextUtils.isEmpty(headPathString)) {
			setRightEnabled(true);
			return;
		}
		if (nick_name.equals(data.nick_name))
			setRightEnabled(false);
		else {
			setRightEnabled(true);
			return;
		}
		if (real_name.equals(data.realName))
			setRightEnabled(false);
		else {
			setRightEnabled(true);
			return;
		}
		if (tempGender == data.gender)
			setRightEnabled(false);
		else {
			setRightEnabled(true);
			return;
		}
		// tempDate starts as the stored birth date, so null here means none is stored and none has
		// been picked.
		if (tempDate == null)
			setRightEnabled(false);
		else {
			if (data.birth == null)
				setRightEnabled(true);
			else {
				// Dates are compared by their formatDate3 strings, so differences the format does
				// not show count as equal.
				String old = MyDateUtils.formatDate3(data.birth);
				String newData = MyDateUtils.formatDate3(tempDate);
				setRightEnabled(!old.equals(newData));
			}
		}

	}

	/**
	 * Applies bEdit to the editable views and swaps the title bar between Cancel/Save and
	 * back/Edit.
	 */
	private void updateEdit() {
		userHead.setEnabled(bEdit);
		nickNameEdit.setEnabled(bEdit);
		nameEdit.setEnabled(bEdit);
		userGender.setEnabled(bEdit);
		userTime.setEnabled(bEdit);
		timeLayout.setEnabled(bEdit);
		if (bEdit) {
			setTitleLeft(leftText);
			setTitleRight(R.string.str_save);
			int pos = nickNameEdit.getText().toString().length();
			// Places the cursor at the end of the nickname when editing starts.
			nickNameEdit.setSelection(pos);
		} else {
			setTitleLeft(leftBack);
			setTitleRight(getString(R.string.str_edit));
		}
	}

	private View leftBack;
	private TextView leftText;// text

	@Override
	public void initTitle() {
		setTitleMiddle(R.string.str_personal_data);
		// Both left views are built once so updateEdit can swap between them.
		leftBack = mHostInterface.getDefauleBackView();
		leftText = TitleBar.newSecondaryTitleTextView(this);
		leftText.setText(R.string.str_cancel);
	}

	@Override
	public void onBackPressed() {
		// In edit mode back cancels editing instead of leaving the screen.
		onClickLeft();
	}

	@Override
	public void onClickLeft() {
		if (bEdit) {
			cancelEdit(true);
		} else
			super.onClickLeft();
	}

	/**
	 * clearHead true, on user cancel, drops the picked avatar and reloads the stored one; false,
	 * used before an upload, keeps headPathString and its preview so UploadHead can send it. Save
	 * is re-enabled because in view mode that button is Edit.
	 */
	private void cancelEdit(boolean clearHead) {
		bEdit = false;
		BaseData data = BaseData.getInstance(this);
		tempDate = data.birth;
		tempGender = data.gender;
		if (clearHead)
			headPathString = null;
		updateEdit();
		setData(clearHead);
		setRightEnabled(true);
	}

	private long lastClickTime;

	/**
	 * Returns true for a click within 1000 ms of the last accepted one; only accepted clicks move
	 * lastClickTime. Clicks at 0, 600 and 1200 ms: 600 is rejected, and 1200 is accepted because
	 * its offset from 0 is 1200.
	 */
	public boolean isFastDoubleClick() {
		long currentTime = System.currentTimeMillis();
		long offset = currentTime - lastClickTime;
		if (offset > 0 && offset < 1000)
			return true;
		lastClickTime = currentTime;
		return false;
	}

	@Override
	public void onClickRight() {
		if (isFastDoubleClick())
			return;
		if (!bEdit) {
			bEdit = true;
			updateEdit();
			// Save stays disabled until setSaveEnable sees a change.
			setRightEnabled(false);
		} else {
			// 保存数据到服务器
			final String nick_name = nickNameEdit.getText().toString().trim();
			final String real_name = nameEdit.getText().toString().trim();
			BaseData data = BaseData.getInstance(this);
			if (TextUtils.isEmpty(nick_name)) {
				showMessage(R.string.tips_please_input_nick);
				return;
			}
			// An empty real name passes, but exactly one character is rejected.
			if (real_name.length() == 1) {
				showMessage(R.string.tips_real_name_set_short);
				return;
			}
			boolean bUpdateData = false;
			if (!nick_name.equals(data.nick_name))// 昵称有改动
				bUpdateData = true;
			if (!real_name.equals(data.realName))
				bUpdateData = true;
			if (tempGender != data.gender)
				bUpdateData = true;
			if (tempDate != null) {
				if (data.birth == null)
					bUpdateData = true;
				else {
					String old = MyDateUtils.formatDate(tempDate);
					String newData = MyDateUtils.formatDate(data.birth);
					if (!old.equals(newData))
						bUpdateData = true;
				}
			}
			// Profile fields are sent first and any avatar upload follows from editUserData's
			// callback; with only an avatar change, cancelEdit(false) leaves edit mode while
			// keeping the path.
			if (bUpdateData)
				editUserData(real_name, nick_name, tempGender,
						tempDate == null ? data.birth : tempDate);
			else {
				if (!TextUtils.isEmpty(headPathString)) {
					cancelEdit(false);
					showLoad();
					UploadHead();
				} else {
					toastSaveSuccess();
					finish();
				}
			}

		}

	}

	// tcp 修改资料
	Date tempDate;
	int tempGender;

	/**
	 * Sends uid, names, gender and birth, as the integer parsed from formatDate3 or 0 when null.
	 * When res is 1 the values are written to BaseData and saved, then the screen closes or the
	 * avatar upload starts; otherwise the server's reason, or a generic failure message, is shown.
	 */
	private void editUserData(final String real_name, final String nick_name,
			final int gender, final Date birth) {
		try {
			BaseData data = BaseData.getInstance(this);
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("uid", data.uid);
			jsonObject.put("real_name", real_name);
			jsonObject.put("nick_name", nick_name);
			jsonObject.put("gender", gender);
			if (birth == null)
				jsonObject.put("birth", 0);
			else
				jsonObject.put("birth", Integer.valueOf(MyDateUtils.formatDate3(birth)));
			// Failure paths dismiss this indicator; with an avatar pending it stays up through the
			// upload until UploadHead's listener dismisses it.
			showLoad();
			TcpClient tcpClient = new TcpClient(this, 3,
					46, jsonObject.toString(),
					new onTcpListener() {

						@Override
						public void onResult(Context context, TcpResult result) {
							if (result.isSuccessed()) {
								try {
									JSONObject data = new JSONObject(result
											.getContent());
									int res = data.optInt("res");
									if (res == 1) {
										BaseData userData = BaseData.getInstance(NewUserDataActivity.this);
										userData.realName = real_name;
										userData.nick_name = nick_name;
										userData.gender = gender;
										userData.birth = birth;
										userData.SaveData();
										if (TextUtils.isEmpty(headPathString)) {
											toastSaveSuccess();
											finish();
										} else {
											cancelEdit(false);
											UploadHead();
										}

									} else {
										dismissLoad();
										if (data.isNull("reason"))
											toastSaveFail();
										else {
											showMessage(data
													.getString("reason"));
										}
									}

								} catch (Exception e) {
									e.printStackTrace();
								}
							} else {
								dismissLoad();
								showMessage(result.getContent());
							}
						}
					});
			tcpClient.start();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	SelectDateTime selectTimePop;

	@Override
	public UnDoubleClickListenerEx getUnDoubleClickListener() {
		return new UnDoubleClickListenerEx() {

			@Override
			public void onUnDoubleClick(View v) {
				switch (v.getId()) {
				case R.id.user_hea_describ:
				case R.id.user_head:
					// A camera path is assigned only when none is pending, so one path is reused
					// until onActivityResult consumes it.
					if (bEdit) {
						if (selectHeadPanel == null)
							selectHeadPanel = new UserHeadPanel(
									NewUserDataActivity.this);
						if (TextUtils.isEmpty(tempPath)) {
							tempPath = FilePathUtil.getCameraPath();
							selectHeadPanel.setTempPath(tempPath);
						}
						selectHeadPanel.show(NewUserDataActivity.this,
								headPathString);
					}
					break;
				case R.id.user_sex:
					// Clicks arrive only while userGender is enabled, which updateEdit ties to
					// bEdit.
					if (selectGender == null)
						selectGender = new SelectGender(NewUserDataActivity.this);
					selectGender.selectGender(new SelectGender.onSelectGender() {

						@Override
						public void onSelected(int gender) {
							tempGender = gender;
							MyTextUtils.setTextGender(userGender, gender);
							setSaveEnable();
						}
					});
					break;
				case R.id.user_time_layout:
					if (selectTimePop == null) {
						selectTimePop = HostImpl
								.getHostInterface(NewUserDataActivity.this)
								.getSelectDateTime(NewUserDataActivity.this);
					}
					selectTimePop.SelectData(getTitleBar(), tempDate,
							new SelectDateTime.OnComfirm() {

								@Override
								public void comfirm(Date date) {
									// Future dates are refused and tempDate keeps its previous
									// value.
									if (date.getTime() > new Date().getTime()) {
										showMessage(R.string.tips_select_correct_date_birth);
										return;
									}
									tempDate = date;
									userTime.setText(MyDateUtils
											.formatDate(tempDate));
									setSaveEnable();
								}
							});
					break;
				case R.id.user_addr_layout:
					// Opens the bundled address page for this uid; its Add button runs the page's
					// addAddress() function, and needUpdate triggers a refetch on return.
					ActivityWebIntentData intentAddr = new ActivityWebIntentData();
					String url = "file:///android_asset/mall/addresslist.html?uid="
							+ BaseData.getInstance(NewUserDataActivity.this).uid + "&type=0";
					intentAddr.url = url;
					intentAddr.title = getString(R.string.address_list);
					RightOper rightOper = new RightOper();
					rightOper.rightTitle = getString(R.string.str_add);
					rightOper.rightUrl = "addAddress()";
					rightOper.rightOperType = 2;
					intentAddr.rights.add(rightOper);
					WebViewActivity.webActivity(NewUserDataActivity.this, intentAddr);
					needUpdate = true;
					break;
				default:
					break;
				}
			}

		};
	}

}
