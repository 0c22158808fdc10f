/*
 * Shows the signed-in user's real-name authentication record and lets them cancel their anchor
 * status. onCreate binds the views, then fetches the apply record behind a loading indicator, and
 * the callback fills in the name, ID number and ID photo or shows the returned error text. The
 * button asks for confirmation before sending a cancel request over TCP. When the reply carries
 * res 1, the screen sets apply_status 2 on the cached personal-center result and closes.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.commond.Sub_SchoolLive;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_schoollive.entity.MyApplyEntity;
import garneRio.EduYunClient.plugin.plugin_schoollive.entity.PersonalCenterResult;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class ConcernAnchorActivity extends BaseTitleActivity
{

	private TextView concern_name,concern_idcard;
	private ImageView iv_idcard;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_concern_anchor);
		initView();
		getMyApplyInfo();
	}
	
	@Override
	public void initTitle()
	{
		setTitleMiddle(R.string.str_real_name_authentication);
		setDefaultBack();
	}

	private void initView()
	{
		concern_name = (TextView) findViewById(R.id.concern_name);
		concern_idcard = (TextView) findViewById(R.id.concern_idcard);
		iv_idcard = (ImageView) findViewById(R.id.iv_idcard);
		
		findViewById(R.id.btn_anchor).setOnClickListener(mUnDoubleClickListener);
	}
	
	@Override
	public UnDoubleClickListenerEx getUnDoubleClickListener()
	{
		return new UnDoubleClickListenerEx(){

			@Override
			public void onUnDoubleClick(View v)
			{
				int id = v.getId();
				if(id == R.id.btn_anchor){
					// The cancel request is sent only after the user confirms this dialog;
					// dismissing it does nothing.
					CommonDialog.Build(ConcernAnchorActivity.this).setTitle(false).setMessage(getString(R.string.tips_live_log_off_authentication)).setConfirm(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							UnregisterAnchor();
						}}).showconfirm();
				}
			}
			
		};
	}
	
	private void getMyApplyInfo()
	{
		showLoad();
		MyApplyEntity.getMyApply(this, new MyApplyEntity.onMyApplyListener() {
			
			@Override
			public void onMyApply(MyApplyEntity myApplyEntity, String result) {
				dismissLoad();
				if(myApplyEntity != null){
					concern_name.setText(myApplyEntity.real_name);
					concern_idcard.setText(myApplyEntity.idcard);
					// An empty photo URL shows the default image at once; otherwise the URL is
					// stored as the view tag before the download, with the same default drawable
					// given for both listener arguments.
					if(TextUtils.isEmpty(myApplyEntity.idcard_photo))
						iv_idcard.setImageResource(R.drawable.defaultimg);
					else{
						iv_idcard.setTag(myApplyEntity.idcard_photo);
						Drawable defaultDrawable = getResources().getDrawable(R.drawable.defaultimg);
						FileCacheForImage.DownloadImage(myApplyEntity.idcard_photo,
								iv_idcard, new FileCacheForImage.SimpleDownCaCheListener(defaultDrawable, defaultDrawable));
					}
				}else
					showMessage(result);
			}
		});
	}
	
	private void UnregisterAnchor(){//注销主播
		// The request body is an empty JSON object, so the request carries no parameters beyond
		// its identifiers.
		mHostInterface.startTcp(this, 27, Sub_SchoolLive.CANCEL_ANCHOR,
				new JSONObject().toString(), new onTcpListener(){

					@Override
					public void onResult(Context context, TcpResult result) {
						if(result.isSuccessed()){
							try {
								JSONObject data = new JSONObject(result.getContent());
								// A missing res reads as 0 and counts as failure; the reason text
								// is shown whether or not the cancel succeeded.
								int res = data.optInt("res", 0);
								showMessage(data.optString("reason"));
								if(res == 1){
									// On success the cached personal-center object, when present,
									// is changed in place to apply_status 2 before this screen
									// finishes.
									PersonalCenterResult centerResult = mHostInterface.getSchoolLivePersonal();
									if(centerResult != null)
										centerResult.apply_status = 2;	
									finish();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}else{
							showMessage(result.getContent());
						}
					}
			
		});
	}
}
