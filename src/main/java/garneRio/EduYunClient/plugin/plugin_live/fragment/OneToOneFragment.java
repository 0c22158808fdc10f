/*
 * Shows a paged, filterable list of one-to-one courses under an auto-scrolling advert banner, with
 * pull-to-refresh and load-more. Three drop-down pickers (subject, grade, sort) each set a filter
 * field, reset page_index to 1 and call getCourseList. getCourseList sends the filters and page
 * over TCP, and its reply either replaces the list on page 1 or appends to it. page_index,
 * courseEntities, footer_exist and courseRequestSeq are shared by every reload path, and
 * courseRequestSeq makes replies to superseded requests be dropped. Advert results arrive through
 * onNetRequestList, which refills the banner list and rebuilds its indicator dots.
 */
package garneRio.EduYunClient.plugin.plugin_live.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.bean.SDEnum;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_live.adapter.OneToOneAdapter;
import garneRio.EduYunClient.plugin.plugin_live.db.LiveLocalDBUtils;
import garneRio.EduYunClient.plugin.plugin_live.db.grade.LearnGradeEntity;
import garneRio.EduYunClient.plugin.plugin_live.db.subject.SubjectEntity;
import garneRio.EduYunClient.plugin.plugin_live.entity.CourseEntity;
import garneRio.EduYunClient.plugin.plugin_live.ui.teacher.TeacherDetailAcitivty;
import garneRio.EduYunClient.plugin.plugin_live.utils.LiveTextUtils;
import garneRio.EduYunClient.plugin.plugin_live.view.LiveSelectPop;
import garneRio.EduYunClient.plugin.plugin_live.view.advert.LiveAdvertManager;
import garneRio.EduYunClient.plugin.plugin_live.view.advert.LiveBannerAdapter;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.inf.OnNetRequestListListener;
import garneRio.EduYunClient.ui.base.BaseFragment;
import garneRio.EduYunClient.ui.common.OnCommonSelectCallBackExListener1;
import garneRio.EduYunClient.ui.home.AdvertPage.AutoScrollViewPager;
import garneRio.EduYunClient.ui.home.AdvertPage.NavigationPageChangeListener;
import garneRio.EduYunClient.util.ListUtil;
import garneRio.EduYunClient.view.NoScrollListView;

public class OneToOneFragment extends BaseFragment implements View.OnClickListener, OnNetRequestListListener<LiveAdvertManager.AdvertEntity> {

	/**
	 * Number of courses asked for per request; when a load-more reply brings back fewer than this,
	 * further load-more is turned off.
	 */
	private int page_size = 10;
	/**
	 * Next page to request, counted from 1. Every filter change, refresh or identity change resets
	 * it to 1, and it only advances after a successful reply that brings courses.
	 */
	private int page_index = 1;
	/**
	 * Number of the latest course request; replies to earlier requests are ignored.
	 */
	private int courseRequestSeq = 0;
	private XRefreshView xRefreshView;
	private View mPop_ll;
	private LiveLocalDBUtils liveDB;
	private TextView mSort_tv;
	private SDEnum defaultSort;
	private LiveSelectPop<SDEnum> sortPop;
	private TextView mSubject_rb;
	private TextView mGrade_tv;
	private LiveSelectPop<SubjectEntity> subjectPop;
	private LiveSelectPop<LearnGradeEntity> gradePop;
	private LayoutInflater mInflater;
	private NoScrollListView mLv_course;
	private OneToOneAdapter mSAdapter;
	private List<CourseEntity> courseEntities;
	private SubjectEntity defaultSubject;
	private LearnGradeEntity defaultGrade;
	private TextView mTv_no_course;
	private View footer_view;
    /**
     * Tracks whether footer_view is attached to mLv_course, so the footer is added or removed at
     * most once.
     */
    private boolean footer_exist = false;
    LiveBannerAdapter bannerAdapter;
	/**
	 * Backing list handed to bannerAdapter. It is final and refilled in place, so the field always
	 * refers to the list the adapter was given.
	 */
	private final List<LiveAdvertManager. AdvertEntity> advertEntities = new ArrayList<>();

	
	
	@Override
	public View onCreateView(LayoutInflater mInflater, ViewGroup container, Bundle savedInstanceState) {
		View root_view =  mInflater.inflate(R.layout.fragment_one_to_one, container, false);
		// Stored before initView, because initView inflates footer_view with it.
		this.mInflater = mInflater;

		initView(root_view);
		initHomeBanner(root_view);
		// The loading state is dismissed by the first course reply that is not stale.
		showLoad();
		getCourseList();

		FragmentActivity activity = getActivity();
		if (activity != null) {
			// Advert results come back through onNetRequestList on this fragment.
			LiveAdvertManager.updateData(activity, 2, this);
		}

		return root_view;
	}

	@Override
	public void onIdentityChange(IdentityBean identityBean) {
		super.onIdentityChange(identityBean);
		// An identity change restarts paging from page 1, so the list is replaced rather than
		// appended to.
		page_index = 1;
		showLoad();
		getCourseList();
	}

	@Override
	public void onNetRequestList(List<LiveAdvertManager.AdvertEntity> entities, int code, String msg) {
		// Clears first, so a null or empty result empties the banner instead of keeping the old
		// adverts.
		advertEntities.clear();
		if (entities != null) {
			advertEntities.addAll(entities);
		}
		if (bannerAdapter != null) {
			bannerAdapter.notifyDataSetChanged();
			// The dots are rebuilt after each refill because their count follows the number of
			// adverts.
			initPoint();
			mBannerPager.startAutoScroll();
		}
	}

	private void initView(View root_view) {
		Context context = root_view.getContext();
		liveDB = LiveLocalDBUtils.getInstance(context);
		// These defaults label the three picker buttons, and their ids go into every course
		// request until the user picks something else.
		defaultSubject = LiveTextUtils.getEntityAllSubject(context);
    	defaultGrade = LiveTextUtils.getEntityAllLearnGrade(context);
		defaultSort = LiveTextUtils.getDefaultCourseSort(context);
		mPop_ll = root_view.findViewById(R.id.pop_ll);

		mSort_tv = (TextView) root_view.findViewById(R.id.sort_rb);
		mSort_tv.setText(defaultSort.name);
		mGrade_tv = (TextView) root_view.findViewById(R.id.grade_rb);
		mGrade_tv.setText(defaultGrade.name);
		mSubject_rb = (TextView) root_view.findViewById(R.id.subject_rb);
		mSubject_rb.setText(defaultSubject.name);
		mTv_no_course = (TextView) root_view.findViewById(R.id.tv_no_course);
		
		mSubject_rb.setOnClickListener(this);
		mGrade_tv.setOnClickListener(this);
		mSort_tv.setOnClickListener(this);
		
		// Inflated once here. It is only attached to the list when a load-more page comes back
		// empty.
		footer_view = mInflater.inflate(R.layout.activity_customfooterview, null);
		mLv_course = (NoScrollListView) root_view.findViewById(R.id.lv_course);
		courseEntities = new ArrayList<>();
		mSAdapter = new OneToOneAdapter(getActivity(), courseEntities);
		mLv_course.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long itemId) {
				Intent intent = new Intent(getActivity(), TeacherDetailAcitivty.class);
				intent.putExtra("type", 2);//一对一
				// Positions at or past the end of courseEntities, such as the footer row, open
				// nothing.
				if (position >= courseEntities.size()) return;
				CourseEntity courseEntity = courseEntities.get(position);
				intent.putExtra("teacher_id", courseEntity.teacher_id);
				intent.putExtra("teacher_uid", courseEntity.teacher_uid);
				intent.putExtra("course_name", courseEntity.name);
				intent.putExtra("oto_course_id", courseEntity.course_id);
				startActivity(intent);
			}
		});
		mLv_course.setAdapter(mSAdapter);

		xRefreshView = (XRefreshView) root_view.findViewById(R.id.live_home_rfview);
		xRefreshView.setNestedScrollView(R.id.live_home_scrollview);
		xRefreshView.setPullRefreshEnable(true);
		xRefreshView.setPullLoadEnable(true);
		xRefreshView.setPinnedTime(2000);
		xRefreshView.setCustomHeaderView(HostImpl.getHostInterface(getActivity()).getRefreshViewHeader());
		xRefreshView.setCustomFooterView(HostImpl.getHostInterface(getActivity()).getRefreshViewFooter());
		xRefreshView.setXRefreshViewListener(new XRefreshView.XRefreshViewListener() {
			@Override
			public void onRefresh() {
				// Pull-to-refresh restarts from page 1 and also reloads the adverts.
				page_index = 1;
				getCourseList();
				FragmentActivity activity = getActivity();
				if (activity != null) {
					LiveAdvertManager.updateData(activity, 2, OneToOneFragment.this);
				}
			}

			@Override
			public void onHeaderMove(double headerMovePercent, int offsetY) {
			}

			@Override
			public void onLoadMore() {
				// Load-more requests the current page_index, which the last successful reply with
				// courses has already advanced.
				getCourseList();
			}
		});

	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Hiding and showing are routed through onPause/onResume. This stops or restarts banner
		// scrolling, and hiding the tab also dismisses any open picker.
		if (hidden) {//当Fragment被隐藏的时候,不可见=停止自动滚动线程
			onPause();
		} else {//当Fragment被显示的时候,变成可见=开始自动滚动线程
			onResume();
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {//subject_rb   grade_rb
		case R.id.subject_rb:
			// Each button toggles its picker: a click while the picker is showing dismisses it.
			if (subjectPop != null && subjectPop.isShowing()) {
				subjectPop.dismiss();
			} else {
				showSubjectPop();
			}
			break;
		case R.id.grade_rb:
			if (gradePop != null && gradePop.isShowing()) {
				gradePop.dismiss();
			} else {
				showGradePop();
			}
			break;
		case R.id.sort_rb:
			if (sortPop != null && sortPop.isShowing()) {
				sortPop.dismiss();
			} else {
				showSortPop();
			}
			break;
		}
	}

	private void showSortPop() {
		FragmentActivity activity = getActivity();
		if (activity == null) return;
		// Created on first open and reused afterwards. The sort list is fixed at creation, unlike
		// the subject and grade pickers, which reload their rows on every open.
		if (sortPop == null) {
			sortPop = new LiveSelectPop<>(activity, LiveTextUtils.getCourseSortList(activity), new OnCommonSelectCallBackExListener1<SDEnum>() {
				@Override
				public boolean isItemSelect(SDEnum item) {
					// Marks the row equal to the current sort as selected.
					return item.equals(defaultSort);
				}

				@Override
				public void onCommonSelect(SDEnum item, int position) {
					// A choice updates the filter and the button label, then reloads from page 1.
					defaultSort = item;
					mSort_tv.setText(item.name);
					page_index = 1;
					showLoad();
					getCourseList();
				}
			});
			sortPop.attachSelect(mSort_tv);
			// attach receives the other pickers as they stand now, so a picker that has not been
			// opened yet is passed as null.
			sortPop.attach(subjectPop, gradePop);
		}
		sortPop.showDownPopupWindow(mPop_ll);
	}

	private void showGradePop() {
		FragmentActivity activity = getActivity();
		if (activity == null) return;
		if (gradePop == null) {
			gradePop = new LiveSelectPop<>(activity, null, new OnCommonSelectCallBackExListener1<LearnGradeEntity>() {
				@Override
				public boolean isItemSelect(LearnGradeEntity item) {
					return item.equals(defaultGrade);
				}

				@Override
				public void onCommonSelect(LearnGradeEntity item, int position) {
					defaultGrade = item;
					mGrade_tv.setText(item.name);
					page_index = 1;
					showLoad();
					getCourseList();
				}
			});
			gradePop.attachSelect(mGrade_tv);
			gradePop.attach(subjectPop, sortPop);
		}
		// Grade rows are read from liveDB on every open, so later database contents show up.
		gradePop.setSelectData(liveDB.getLearnGradeEntitiesWithAll());
		gradePop.showDownPopupWindow(mPop_ll);
	}

	private void showSubjectPop() {
		FragmentActivity activity = getActivity();
		if (activity == null) return;
		if (subjectPop == null) {
			subjectPop = new LiveSelectPop<>(activity, null, new OnCommonSelectCallBackExListener1<SubjectEntity>() {
				@Override
				public boolean isItemSelect(SubjectEntity item) {
					return item.equals(defaultSubject);
				}

				@Override
				public void onCommonSelect(SubjectEntity item, int position) {
					//refresh
					defaultSubject = item;
					mSubject_rb.setText(item.name);
					page_index = 1;
					showLoad();
					getCourseList();
				}
			});
			subjectPop.attachSelect(mSubject_rb);
			subjectPop.attach(gradePop, sortPop);
		}
		// Subject rows are likewise re-read from liveDB each time the picker opens.
		subjectPop.setSelectData(liveDB.getSubjectEntitiesWithAll());
		subjectPop.showDownPopupWindow(mPop_ll);
	}

	private AutoScrollViewPager mBannerPager;

	@Override
	public void onPause() {
		super.onPause();
		if (mBannerPager != null) {
			mBannerPager.stopAutoScroll();//停止自动滚动
		}
		//如果mPop_ll弹窗显示就关闭
		LiveSelectPop.dismissPop(subjectPop, gradePop, sortPop);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mBannerPager != null) {
			mBannerPager.startAutoScroll();//开始自动滚动
		}
	}

	NavigationPageChangeListener pageChangeListener;
	private LinearLayout points;

	private void initHomeBanner(View root_view) {
		//banner
		mBannerPager = (AutoScrollViewPager) root_view.findViewById(R.id.banner_viewpager);
		mBannerPager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false leaves the event to the pager; the flag is set on every touch on
				// the banner.
				xRefreshView.setMoveForHorizontal(true);//因为在上下拉控件里拦截触摸事件,让其不再拦截
				return false;
			}
		});
		// advertEntities is empty here until onNetRequestList fills it.
		bannerAdapter = new LiveBannerAdapter(this.getActivity(), advertEntities);
		mBannerPager.setAdapter(bannerAdapter);
		mBannerPager.setPageMargin(0);
		points = (LinearLayout) root_view.findViewById(R.id.banner_points);
	}

	private void initPoint() {
		//实例化装点点的数组
		points.removeAllViews();
		// The current dot is the listener's page position modulo the count. For example, position
		// 7 with 3 adverts highlights dot 1; with no listener yet, dot 0 is current.
		int count = bannerAdapter.getEntityCount();
		// With no adverts there are no dots and no listener wiring.
		if (count == 0) return;
		ImageView[] imageViews = new ImageView[count];
		for (int i = 0; i < imageViews.length; i++) {
			ImageView imageView = new ImageView(getContext());
			// The size and margins are raw pixels, as LinearLayout.LayoutParams takes them.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(15, 15);
			params.setMargins(10, 0, 10, 0);
			imageView.setLayoutParams(params);
			imageViews[i] = imageView;
			if (pageChangeListener != null) {
				if (i == pageChangeListener.getPosition() % count) {
					imageViews[i].setBackgroundResource(R.drawable.shape_banner_point_curr);
				} else {
					imageViews[i].setBackgroundResource(R.drawable.shape_banner_point);
				}
			} else {
				if (i == 0) {
					imageViews[i].setBackgroundResource(R.drawable.shape_banner_point_curr);
				} else {
					imageViews[i].setBackgroundResource(R.drawable.shape_banner_point);
				}
			}
			points.addView(imageViews[i]);
		}
		// One listener is kept across rebuilds so its page position survives; setData gives it the
		// new dot views.
		if (pageChangeListener == null) {
			pageChangeListener = new NavigationPageChangeListener(R.drawable.shape_banner_point, R.drawable.shape_banner_point_curr);
		}
		pageChangeListener.setData(count, imageViews);
		// Clearing before adding keeps repeated rebuilds from stacking copies of the listener on
		// the pager.
		mBannerPager.clearOnPageChangeListeners();
		mBannerPager.addOnPageChangeListener(pageChangeListener);
	}

	private void getCourseList() {
		// Each call takes a new sequence number, and only the reply carrying the latest number is
		// handled.
		final int requestSeq = ++courseRequestSeq;
		try {
			JSONObject obj = new JSONObject();
			obj.put("uid", BaseData.getInstance(getActivity()).uid);
			obj.put("grade_id", defaultGrade.id);
			obj.put("subject_id",defaultSubject.subject_id);
			obj.put("sort_type", defaultSort.id);
			obj.put("page_size", page_size);
			obj.put("page_index", page_index);
			obj.put("seek_key", "");
			HostImpl.getHostInterface(getActivity()).startTcp(getActivity(), 25, 34, obj.toString(), new onTcpListener() {
				@Override
				public void onResult(Context mContext, TcpResult result) {
					// A stale reply is dropped without touching the indicators or the list, for
					// example page 1 of an old filter that arrives after a new filter was chosen.
					// The newer request's reply stops the indicators.
					if (requestSeq != courseRequestSeq) {
						return;
					}
					xRefreshView.stopLoadMore();
					xRefreshView.stopRefresh();
					dismissLoad();
					
					if (result.isSuccessed()) {
						if(courseEntities == null){
							courseEntities = new ArrayList<>();
						}
						List<CourseEntity> array = CourseEntity.parseJson(result.getContent());
						// Replace branch: page 1 while courses are already shown, i.e. a refresh
						// or filter change. Load-more is re-enabled and the footer is dropped
						// because a new result set starts.
						if(page_index == 1 && !ListUtil.isEmpty(courseEntities)){
							xRefreshView.setPullLoadEnable(true);
							if (footer_exist) {
								mLv_course.removeFooterView(footer_view);
								footer_exist = false;
							}
							courseEntities.clear();
							if (!ListUtil.isEmpty(array)) {
								courseEntities.addAll(array);
								page_index ++;
							} else {
								// An empty page 1 leaves the list cleared and shows the no-course
								// text.
								mTv_no_course.setVisibility(View.VISIBLE);
							}
							mSAdapter.notifyDataSetChanged();
						}else{
							// Reached on later pages, or on page 1 while the list is still empty,
							// as on the first load.
							if(ListUtil.isEmpty(courseEntities)){
								mTv_no_course.setVisibility(View.VISIBLE);
							}
							if (!ListUtil.isEmpty(array)) {
								page_index ++;
								// With page_size 10, a reply of 10 moves page 2 to 3 and leaves
								// load-more on. A reply of 4 also moves it to 3 but turns
								// load-more off.
								if(array.size() < page_size){
									xRefreshView.setPullLoadEnable(false);
								}
								mTv_no_course.setVisibility(View.GONE);
								for (int i = 0;i<array.size();i++) {
									CourseEntity courseEntity = array.get(i);
									// Courses equal to one already listed are skipped, so
									// overlapping pages don't add duplicate rows.
									if(!courseEntities.contains(courseEntity)){
										courseEntities.add(courseEntity);
									}
								}
								mSAdapter.notifyDataSetChanged();
							} else {
								// An empty later page adds the end-of-list footer once, and only
								// while the no-course text is hidden, so the two never show
								// together.
								if(!footer_exist){
									if (mTv_no_course.getVisibility() == View.GONE) {
										mLv_course.addFooterView(footer_view);
										footer_exist = true;
									}
								}
							}
						}
					} else {
						// On failure the reply content is shown as a message and the list is left
						// unchanged.
						EduYunClientApp.getInstance(mContext).showMessage(result.getContent());
					}
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

}
