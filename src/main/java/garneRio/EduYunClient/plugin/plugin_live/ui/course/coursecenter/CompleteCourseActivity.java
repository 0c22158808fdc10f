/*
 * Lists a teacher's courses page by page in a pull-to-refresh list, using the teacher_id from the
 * launching intent. Each page comes from a TCP request with live_status 2 and an empty search key.
 * onCreate loads page 1; pulling down resets pageIndex to 1 and pulling up increments it. A failed
 * request undoes the increment. Each successful page is appended to mCourseList, and
 * initCourseList then rebuilds the adapter and ends the refresh animations. Tapping a row opens
 * one of two detail screens depending on course type; the search icon in the title opens a search
 * screen for the same teacher.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui.course.coursecenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.andview.refreshview.XRefreshView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_live.intent.EduCenterGoRecordSearchIntent;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.coursecenter.adapter.EduCenterCourseListAdapter;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.coursecenter.bean.EduCenterDataBean;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.view.NoScrollListView;

public class CompleteCourseActivity extends BaseTitleActivity {
	private RadioGroup mPop_ll;
	private NoScrollListView CourseList;
	private XRefreshView xRefreshView;
	/**
	 * Shared by the refresh listener and the response handler. The handler reads this field, not
	 * the page_index argument, to decide whether to clear the list and whether to roll back.
	 */
	private int pageIndex = 1;
	/**
	 * Set when the latest page came back empty, which tells the refresh view that no more pages
	 * exist.
	 */
	private boolean loadingMoreOverFlag = false;
	private ArrayList<EduCenterDataBean> mCourseList;
	private LinearLayout Live_EduCenter_MainAct_TopLayout;
	private LinearLayout Live_EduCenter_MainAct_NoData_Layout;
	EduCenterCourseListAdapter mCourseListAdapter;
	private int teacher_id;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_educenter_main_layout);
		initView();
		// Must run before the first request so that teacher_id and mCourseList are ready when the
		// request is sent and when the reply arrives.
		initData();
		GetEduCenterListDataRequest(pageIndex,"");
	}

	@Override
	public void initTitle(){
		this.setTitleMiddle(R.string.str_lesson_attended);
		this.setDefaultBack();
		setRightView();
	}


	private void initView() {
		mPop_ll = (RadioGroup) findViewById(R.id.Live_EduCenter_MainAct_pop_ll);
		CourseList=(NoScrollListView)findViewById(R.id.Live_EduCenter_MainAct_List);
		xRefreshView=(XRefreshView)findViewById(R.id.Live_EduCenter_MainAct_XRefreshView);
		Live_EduCenter_MainAct_TopLayout=(LinearLayout)findViewById(R.id.Live_EduCenter_MainAct_TopLayout);
		Live_EduCenter_MainAct_NoData_Layout=(LinearLayout)findViewById(R.id.Live_EduCenter_MainAct_NoData_Layout);
		// The filter bar and radio group start hidden and stay hidden, since initCourseList never
		// shows them.
		Live_EduCenter_MainAct_TopLayout.setVisibility(View.INVISIBLE);
		mPop_ll.setVisibility(View.INVISIBLE);
		initRefView();
	}
	private void initData() {
		Intent intent=getIntent();
		if(mCourseList==null){
			mCourseList=new ArrayList<EduCenterDataBean>();
		}
		// Defaults to 0 when the intent carries no teacher_id.
		teacher_id=intent.getIntExtra("teacher_id",0);
	}

	private void initRefView(){
		xRefreshView.setPullRefreshEnable(true);//是否可以下拉刷新
		xRefreshView.setPullLoadEnable(true);//是否可以上拉加载
		xRefreshView.setPinnedTime(HostImpl.getHostInterface(this).getRefreshPinnedTime());
		xRefreshView.setCustomHeaderView(mHostInterface.getRefreshViewHeader());
		xRefreshView.setCustomFooterView(mHostInterface.getRefreshViewFooter());
		xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
			@Override
			public void onRefresh() {
				// 下拉刷新
				pageIndex = 1;
				GetEduCenterListDataRequest(pageIndex,"");
			}
			@Override
			public void onLoadMore() {
				// 上拉加载
				pageIndex++;
				// Asks for the next page. If it fails, the error branch moves pageIndex back.
				GetEduCenterListDataRequest(pageIndex,"");
			}
		});
	}

	/**
	 * 获取课程列表
	 */
	private void GetEduCenterListDataRequest(int page_index,String seek_key) {
		JSONObject topar = new JSONObject();
		try {
			topar.put("teacher_id", teacher_id);
			// Fixed filters: live status 2 and subject and course type 0. Only the teacher,
			// keyword and page vary.
			topar.put("live_status", 2);
			topar.put("subject_id", 0);
			topar.put("coursetype", 0);
			topar.put("seek_key", seek_key);//搜索关键字
			topar.put("page_index", page_index);//页码
			// The page size is sent as the string "10", while page_index is sent as a number.
			topar.put("page_size", "10");//页条数
			mHostInterface.startTcp(this, 25, 61, topar.toString(), new onTcpListener() {
				@Override
				public void onResult(Context context, TcpResult result) {
					if (result.isSuccessed()) {
						try {
							JSONObject json = new JSONObject(result.getContent());
							JSONArray arr = json.getJSONArray("list");
							// An empty page marks the end of the list.
							if (arr.length() == 0) {
								loadingMoreOverFlag = true;
							} else {
								loadingMoreOverFlag = false;
							}
							// On page 1 the list is replaced only when the reply has items. An
							// empty page 1 leaves the old items on screen.
							if (pageIndex == 1) {
								if (arr.length() != 0) {
									mCourseList.clear();
								}
							}
							for (int i = 0; i < arr.length(); i++) {
								EduCenterDataBean mBean=new EduCenterDataBean();
								JSONObject obj=arr.getJSONObject(i);
								// The opt getters turn missing fields into 0 or an empty string,
								// so a partial item is still added.
								mBean.setCourse_id(obj.optInt("course_id"));
								mBean.setSubject_name(obj.optString("subject_name"));
								mBean.setGrade_name(obj.optString("grade_name"));
								mBean.setName(obj.optString("name"));
								mBean.setBegintime(obj.optString("begintime"));
								mBean.setEndtime(obj.optString("endtime"));
								mBean.setLessontime(obj.optInt("lessontime"));
								mBean.setPrice(obj.optInt("price"));
								mBean.setSalevolume(obj.optInt("salevolume"));
								mBean.setApplause_rate(obj.optInt("applause_rate"));
								mBean.setRecommended(obj.optInt("recommended"));
								mBean.setOver_status(obj.optInt("over_status"));
								mBean.setCreatetime(obj.optString("createtime"));
								mBean.setLive_status(obj.optInt("live_status"));
								// The reply's "coursetype" key fills course_type, which decides
								// which detail screen a tap opens.
								mBean.setCourse_type(obj.optInt("coursetype"));
								mBean.setStudent_uid(obj.optLong("student_uid"));
								mBean.setStudent_name(obj.optString("student_name"));
								mBean.setImg(obj.optString("img"));
								mBean.setImg_thumbnail(obj.optString("img_thumbnail"));
								mBean.setCourse_summary_id(obj.optInt("course_summary_id"));
								mCourseList.add(mBean);
							}
							initCourseList();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						// Ends both animations and undoes the page step. E.g. if loading page 3
						// fails, pageIndex goes back to 2, so the next pull-up asks for page 3
						// again.
						xRefreshView.stopRefresh();
						if (pageIndex > 1) {
							pageIndex--;
						}
						xRefreshView.stopLoadMore();
						showMessage(result.getContent());
					}
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * An empty list shows the no-data layout. Otherwise the accumulated list is shown.
	 */
	private void initCourseList() {
		if(mCourseList.size()==0){
			CourseList.setVisibility(View.GONE);
			Live_EduCenter_MainAct_NoData_Layout.setVisibility(View.VISIBLE);
			Live_EduCenter_MainAct_TopLayout.setVisibility(View.INVISIBLE);
			mPop_ll.setVisibility(View.INVISIBLE);
		}else{
			Live_EduCenter_MainAct_NoData_Layout.setVisibility(View.GONE);
			Live_EduCenter_MainAct_TopLayout.setVisibility(View.GONE);
			mPop_ll.setVisibility(View.GONE);
			CourseList.setVisibility(View.VISIBLE);
			// Creates a new adapter over the whole list on every reply, instead of updating the
			// existing one.
			mCourseListAdapter=new EduCenterCourseListAdapter(this,mCourseList,false,2);
			CourseList.setAdapter(mCourseListAdapter);
			CourseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Type 3 opens the detail screen, keyed by the summary id and course id. Any
					// other type opens the class-course screen with the type passed along.
					if(mCourseList.get(position).getCourse_type()==3){
						Intent intent=new Intent(CompleteCourseActivity.this,EduCenterCourseDetailActivity.class);
						intent.putExtra("course_summary_id",mCourseList.get(position).getCourse_summary_id());//课程详情id
						intent.putExtra("courseId",mCourseList.get(position).getCourse_id());//课程id
						intent.putExtra("is_class_course",false);//是否是班级录播课
						startActivity(intent);
					}else{
						Intent intent=new Intent(CompleteCourseActivity.this,EduCenterClassCourseDetailActivity.class);
						intent.putExtra("courseId",mCourseList.get(position).getCourse_id());
						intent.putExtra("class_course_type",mCourseList.get(position).getCourse_type());
						startActivity(intent);
					}
				}
			});
		}
		xRefreshView.stopRefresh();
		xRefreshView.stopLoadMore();
		// loadCompleted(true) is sent after an empty page. Otherwise the footer is reset so more
		// pages can be loaded.
		if (loadingMoreOverFlag) {
			xRefreshView.loadCompleted(loadingMoreOverFlag);
		} else {
			xRefreshView.loadCompleted(false, false);
		}
	}


	ImageView rightView;
	private void setRightView(){
		// The icon is created only once and reused if the title is set up again.
		if (rightView == null) {
			rightView = new ImageView(this);
			rightView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			rightView.setImageResource(R.drawable.search_icon);
		}
		setTitleRight(rightView);
	}
	@Override
	public void onClickRight() {
		Intent intent=new Intent(this,EduCenterSearchActivity.class);
		EduCenterGoRecordSearchIntent intentData=new EduCenterGoRecordSearchIntent();
		intentData.teacher_id=teacher_id;
		// The search screen receives the same teacher_id, with record_type 1.
		intentData.record_type= 1;
		intent.putExtra("IntentData",intentData);
		startActivity(intent);
	}
}
