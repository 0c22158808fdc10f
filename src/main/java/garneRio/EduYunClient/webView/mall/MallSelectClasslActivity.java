/*
 * Lets the user choose among the classes they created, with classes passed in already ticked, and
 * returns the chosen ones to the caller. onCreate reads the intent data, builds the views,
 * registers a cache listener and calls parseData, which rebuilds classList from DBCache. refresh
 * then switches between the list and the empty view. The adapter holds the same classList object,
 * so the list is changed in place and notifyDataSetChanged redraws it. Pull-to-refresh sends class
 * requests, and the cache listener later stops the spinner and reparses. Confirm returns the
 * chosen entries under "IntentData".
 */
package garneRio.EduYunClient.webView.mall;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.support.db.dbdata.DBCache;
import garneRio.EduYunClient.support.db.dbdata.DBCacheChange;
import garneRio.EduYunClient.support.db.dbdata.group.class_.ClassData;
import garneRio.EduYunClient.support.db.dbdata.group.groupImpl;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.inf.OnRequestListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.webView.IntentData.ActivityMallSelectClassIntentData;
import garneRio.EduYunClient.webView.mall.Adapter.MallSelectClassAdapter;
import garneRio.EduYunClient.webView.mall.Entity.MallClassEntity;

public class MallSelectClasslActivity extends BaseTitleActivity{
    private ActivityMallSelectClassIntentData intentData;
	private LinearLayout classListhint;
	private LinearLayout noclass;
    private CheckBox allSelectSign;
	private MallSelectClassAdapter adapter;
	ScrollView listLayout;
	XRefreshView selectClassSwipeRefreshLayout;
	private TextView confirm;
	private RelativeLayout allSelected;
    private TextView back;
    private boolean bAllChecked = false;
    public List<MallClassEntity> classList = new ArrayList<>();
	/**
	 * Only msgType 2 is handled: it ends the pull-to-refresh animation and rebuilds the list from
	 * the cache.
	 */
	DBCacheChange.onDBCacheChangeListener listener = new DBCacheChange.onDBCacheChangeListener(){
		@Override
		public void change(int msgType, int msgBody, long field_id) {
			if (msgType == 2){
				selectClassSwipeRefreshLayout.stopRefresh();
				parseData();
			}
		}
	};

	/**
	 * The result arrives in the caller's onActivityResult as an ActivityMallSelectClassIntentData
	 * under "IntentData".
	 */
	public static void go(Activity context,Serializable intentData) {
        Intent intent = new Intent(context, MallSelectClasslActivity.class);
        intent.putExtra("IntentData", intentData);
        context.startActivityForResult(intent,65288);
    }
    @Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		getIntentData();
		setContentView(R.layout.activity_mall_select_class);
        init();
		// Registered after init, because the callback uses selectClassSwipeRefreshLayout and the
		// adapter. It is removed again in onDestroy.
		DBCacheChange.addDBCacheChangeListener(listener);
		parseData();
	}
	
	@Override
	public void onDestroy(){
		DBCacheChange.removeDBCacheChangeListener(listener);
		super.onDestroy();
	}
	
	/**
	 * If the cache has no class array yet, classList keeps its previous contents and the views are
	 * not refreshed.
	 */
	private void parseData() {
		//取出当前用户创建的班级信息
        if (DBCache.classUserArray == null) {
            return;
        }
		MallClassEntity classEntity;
		// Cleared rather than replaced, because the adapter was given this exact list object in
		// init.
		classList.clear();
        long uid = BaseData.getInstance(this).uid;
		for (int i = 0; i < DBCache.classUserArray.size(); i++) {
			ClassData classData = DBCache.classUserArray.valueAt(i);
            // Skips empty slots and classes whose creator is not the signed-in user.
            if (classData == null || uid!= classData.getBaseClass().creator){
                continue;
            }
			classEntity = new MallClassEntity();
			classEntity.classID = classData.class_id;
			classEntity.className = classData.getClassName();
			// Classes already ticked by the caller start out chosen.
			classEntity.bChosed = intentData.isSelected(classEntity.classID);
			classList.add(classEntity);
		}
		refresh();
	}

	protected void getIntentData() {
		intentData = (ActivityMallSelectClassIntentData)this.getIntent()
				.getSerializableExtra("IntentData");
	}

	private void init(){
		// 获得ListView对象
		ListView listView = (ListView)findViewById(R.id.mall_select_class_listview);
		// 设置ListView对象的Adapter
		adapter = new MallSelectClassAdapter(this);
		adapter.setInfoList(classList);
		listView.setAdapter(adapter);
		classListhint = (LinearLayout)findViewById(R.id.mall_select_class_hint);
		allSelected = (RelativeLayout)findViewById(R.id.mall_select_class_all_panel);
		allSelected.setOnClickListener(this);
		noclass = (LinearLayout)findViewById(R.id.mall_no_class);
		back = (TextView)findViewById(R.id.mall_add_class);
		back.setOnClickListener(this);
		listLayout = (ScrollView)findViewById(R.id.mall_listlayout);
		allSelectSign = (CheckBox)findViewById(R.id.mall_select_class_all_button);

		selectClassSwipeRefreshLayout = (XRefreshView)findViewById(R.id.mall_select_class_view);
		selectClassSwipeRefreshLayout.setNestedScrollView(R.id.mall_listlayout);
		selectClassSwipeRefreshLayout.setPullRefreshEnable(true);
		selectClassSwipeRefreshLayout.setCustomHeaderView(HostImpl.getHostInterface(this).getRefreshViewHeader());
		// Both requestClasses callbacks do nothing. The spinner is stopped and the list rebuilt
		// only when the cache listener receives msgType 2.
		selectClassSwipeRefreshLayout.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
			@Override
			public void onRefresh() {
				groupImpl.requestClasses(MallSelectClasslActivity.this, new OnRequestListener() {
					@Override
					public void onResult(boolean updateSuccess,String info) {
					}
				});
				groupImpl.requestClasses(MallSelectClasslActivity.this, new OnRequestListener() {
					@Override
					public void onResult(boolean updateSuccess,String info) {
					}
				});
			}
		});

		// 设置确认按钮的响应处理
		confirm = (TextView)findViewById(R.id.mall_select_class_comfirm);
		confirm.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v){
		switch (v.getId()) {
			case R.id.mall_select_class_all_panel:
				// Select-all does nothing on an empty list, so bAllChecked cannot become true with
				// no classes.
				if (classList != null && classList.size() != 0) {
					bAllChecked = !bAllChecked;
					setAllCheck();
				}
			break;
			case R.id.mall_select_class_comfirm:
				// Only entries with bChosed set are returned. With none chosen, a tip is shown and
				// the screen stays open.
				List<MallClassEntity>selectedClass = new ArrayList<>();
				for (int i = 0; i < classList.size(); i++){
					if (classList.get(i).bChosed){
						selectedClass.add(classList.get(i));
					}
				}
				if (selectedClass.isEmpty()){
					showMessage(R.string.tips_select_class_to_buy);
					return;
				}
				Intent intent = new Intent();
				ActivityMallSelectClassIntentData data = new ActivityMallSelectClassIntentData();
				data.hasSelected = selectedClass;
				intent.putExtra("IntentData",data);
				setResult(RESULT_OK, intent);
				finish();
				break;
			// This view, stored in the field named back, just closes the screen without setting a
			// result.
			case R.id.mall_add_class:
				finish();
				break;
		}
	}
	
	/**
	 * Applies bAllChecked to the checkbox and to every entry, then redraws the list.
	 */
	public void setAllCheck(){
		allSelectSign.setChecked(bAllChecked);
		for (int position = 0; classList != null && position < classList.size(); position++) {
			classList.get(position).bChosed = bAllChecked;
		}
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * bAllChecked ends up true only for a non-empty list whose entries are all chosen. For
	 * example, with three classes of which one is unticked, the loop sets it to false at that
	 * entry and stops.
	 */
	public void checkAllSelected(){
		if ((classList == null) || (classList.size() == 0)){
			bAllChecked = false;
		}else {
			bAllChecked = true;
		}
		for (int position = 0; classList != null && position < classList.size(); position++) {
			if(!classList.get(position).bChosed){	
				bAllChecked = false;
				break;
			}
		}
		allSelectSign.setChecked(bAllChecked);
	}

    /**
     * Returns no listener.
     */
    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return null;
    }

    public void initTitle() {
        setTitleMiddle(R.string.str_select_class);
        setDefaultBack();
	}
	/**
	 * An empty list shows only the no-class panel. Otherwise the list and hint are shown and the
	 * select-all box is synced to the entries.
	 */
	private void refresh(){
		adapter.notifyDataSetChanged();
		if (classList == null || classList.size() == 0){
			listLayout.setVisibility(View.GONE);
			classListhint.setVisibility(View.GONE);
			noclass.setVisibility(View.VISIBLE);
		}else{
			listLayout.setVisibility(View.VISIBLE);
			classListhint.setVisibility(View.VISIBLE);
			noclass.setVisibility(View.GONE);
			checkAllSelected();
		}
	}
}
