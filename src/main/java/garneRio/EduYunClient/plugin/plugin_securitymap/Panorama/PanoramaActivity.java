/*
 * Shows a Baidu street-level panorama for a longitude and latitude passed in through the launching
 * Intent. onCreate first reads the Serializable "IntentData" extra. It then makes sure a
 * BMapManager exists in the application cache, creating and initializing one only on the first
 * launch and reusing it afterwards. Next it inflates the layout and points the panorama view at
 * the stored coordinates. The activity listens to its own panorama view: a load error reveals a
 * "no panorama" text, and onDestroy releases the view.
 */
package garneRio.EduYunClient.plugin.plugin_securitymap.Panorama;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.lbsapi.BMapManager;
import com.baidu.lbsapi.MKGeneralListener;
import com.baidu.lbsapi.panoramaview.PanoramaView;
import com.baidu.lbsapi.panoramaview.PanoramaViewListener;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_securitymap.ActivityPanoramaIntentData;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class PanoramaActivity extends BaseTitleActivity implements PanoramaViewListener{
	private com.baidu.lbsapi.panoramaview.PanoramaView mPanoView;
	private ActivityPanoramaIntentData intentData;

	@Override
	public void onUnDoubleClick(View v) {
		switch(v.getId()) {
		case R.id.panorma_cancel:
			finish();
			break;
		}
	}

	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fills intentData, which setPanorama reads at the end of this method, so this call has to
		// come first.
		getIntentData();
		EduYunClientApp app=EduYunClientApp.getInstance(this);
		// The manager is stored in the app cache, so later launches skip creation and init and
		// reuse the same instance.
		BMapManager mapManager=(BMapManager)app.getAppCache(BMapManager.class);//初始化全景应用所需要的地图sdk
		if(mapManager==null){
			mapManager = new BMapManager(app);
			mapManager.init(new MKGeneralListener() {
				@Override
				public void onGetPermissionState(int arg0) {
				}
			});
			app.setAppCache(mapManager);
		}
		// The panorama view and button only exist after the layout is set, so the findViewById
		// calls must follow this line.
		setContentView(R.layout.activity_panorma);
		mPanoView = (com.baidu.lbsapi.panoramaview.PanoramaView) findViewById(R.id.panorama_view);

		Button cancel = (Button) findViewById(R.id.panorma_cancel);
        cancel.setOnClickListener(this);

		//初始化百度全景,设置清晰度、设置区域
        mPanoView.setPanoramaImageLevel(PanoramaView.ImageDefinition.ImageDefinitionMiddle);
		mPanoView.setPanoramaViewListener(this);
		mPanoView.setShowTopoLink(true);
		// Longitude is passed before latitude.
		mPanoView.setPanorama(intentData.lon, intentData.lat);
	}

	public void getIntentData(){
		Intent intent = getIntent();
		intentData=(ActivityPanoramaIntentData) intent.getSerializableExtra("IntentData");
	}



	@Override
	public void onDestroy() {
		// The panorama view is released before the base class tears the activity down.
		mPanoView.destroy();
		super.onDestroy();
	}

	@Override
	public void initTitle() {
		setTitleMiddle(R.string.str_panoramic_map);
		setDefaultBack();
	}

	@Override
	public void onLoadPanoramaBegin() {		
	}

	@Override
	public void onLoadPanoramaEnd(String arg0) {		
	}

	@Override
	public void onLoadPanoramaError(String arg0) {
		TextView no_panorama_text=(TextView) findViewById(R.id.no_panorama_text);
		no_panorama_text.setVisibility(View.VISIBLE);
    }
	
	@Override
	public void onDescriptionLoadEnd(String arg0) {		
	}

	@Override
	public void onMessage(String arg0, int arg1) {
	}

	@Override
	public void onCustomMarkerClick(String arg0) {
	}


	
}
