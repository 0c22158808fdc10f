/*
 * Shows a pageable list of courses filtered by grade, subject and sort order, with a swipeable,
 * auto-scrolling advert banner above it. onCreateView builds the views, sends the first course
 * request and asks LiveAdvertManager for adverts, whose reply arrives in onNetRequestList. Each
 * filter popup, pull-to-refresh and identity change resets page_index to 1 and calls
 * getCourseList. Load-more calls it with the page_index left by the previous reply. The reply
 * callback merges results into courseEntities and controls the footer, the empty-list text and
 * whether load-more stays enabled. Replies that are no longer the latest request are ignored.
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
import android.widget.ListView;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.bean.SDEnum;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_live.adapter.ClassCourseAdapter;
import garneRio.EduYunClient.plugin.plugin_live.db.LiveLocalDBUtils;
import garneRio.EduYunClient.plugin.plugin_live.db.grade.LearnGradeEntity;
import garneRio.EduYunClient.plugin.plugin_live.db.subject.SubjectEntity;
import garneRio.EduYunClient.plugin.plugin_live.entity.CourseEntity;
import garneRio.EduYunClient.plugin.plugin_live.ui.CourseDetailActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.SpecialCoursesActivity;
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

public class ClassCourseFragment extends BaseFragment implements View.OnClickListener, OnNetRequestListListener<LiveAdvertManager.AdvertEntity> {

    /**
     * mPop_ll is the anchor the filter popups drop down from. footer_view is added to the list
     * when a later page comes back empty. mTv_no_course is the empty-list text.
     */
    private View mPop_ll, footer_view, mTv_no_course;
    private TextView mGrade_tv, mSubject_rb, mSort_tv;
    private LinearLayout points;
    private AutoScrollViewPager mBannerPager;
    private LiveLocalDBUtils liveDB;
    private ClassCourseAdapter mSAdapter;
    private List<CourseEntity> courseEntities;
    //对应服务器中的grade_id和subject_id值，通过这两个id到服务器获取相对应的
    private SubjectEntity defaultSubject;
    private LearnGradeEntity defaultGrade;
    private ListView mLv_course;
    private XRefreshView xRefreshView;
    private SDEnum defaultSort;

    /**
     * Used both as the request's page size and as the last-page test: a reply with fewer items
     * than this disables load-more.
     */
    private int page_size = 10;
    /**
     * One-based number of the next page to request. It advances only when a reply brings at least
     * one course.
     */
    private int page_index = 1;
    /**
     * Number of the latest course request; replies to earlier requests are ignored.
     */
    private int courseRequestSeq = 0;
    /**
     * Guards against adding footer_view twice. A reloaded first page removes the footer and
     * resets it.
     */
    private boolean footer_exist = false;

    /**
     * Final because this exact list is handed to LiveBannerAdapter, so adverts are refilled in
     * place rather than replaced.
     */
    private final List<LiveAdvertManager.AdvertEntity> advertEntities = new ArrayList<>();
    LiveBannerAdapter bannerAdapter;
    NavigationPageChangeListener pageChangeListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_class_course, container, false);
        initView(view, inflater);
        initHomeBanner(view);
        // initView must run before getCourseList, because the request reads defaultGrade,
        // defaultSubject and defaultSort, which initView sets.
        showLoad();
        getCourseList();
        FragmentActivity activity = getActivity();
        if (activity != null) {
            LiveAdvertManager.updateData(activity, 1, this);
        }
        return view;
    }

    @Override
    public void onIdentityChange(IdentityBean identityBean) {
        super.onIdentityChange(identityBean);
        page_index = 1;
        showLoad();
        getCourseList();
    }

    @Override
    public void onNetRequestList(List<LiveAdvertManager.AdvertEntity> data, int flag, String tips) {
        advertEntities.clear();
        if (data != null) {
            advertEntities.addAll(data);
        }
        if (bannerAdapter != null) {
            bannerAdapter.notifyDataSetChanged();
            initPoint();
            mBannerPager.startAutoScroll();
        }
    }

    private void initView(View view, LayoutInflater inflater) {
        Context context = view.getContext();
        liveDB = LiveLocalDBUtils.getInstance(context);

        defaultSubject = LiveTextUtils.getEntityAllSubject(context);
        defaultGrade = LiveTextUtils.getEntityAllLearnGrade(context);
        defaultSort = LiveTextUtils.getDefaultCourseSort(context);

        mPop_ll = view.findViewById(R.id.pop_ll);
        mSort_tv = (TextView) view.findViewById(R.id.sort_rb);
        mSort_tv.setText(defaultSort.name);
        mGrade_tv = (TextView) view.findViewById(R.id.grade_rb);
        mGrade_tv.setText(defaultGrade.name);
        mSubject_rb = (TextView) view.findViewById(R.id.subject_rb);
        mSubject_rb.setText(defaultSubject.name);

        mTv_no_course = view.findViewById(R.id.tv_no_course);

        footer_view = inflater.inflate(R.layout.activity_customfooterview, null);

        mSubject_rb.setOnClickListener(this);
        mGrade_tv.setOnClickListener(this);
        mSort_tv.setOnClickListener(this);

        mLv_course = view.findViewById(R.id.lv_course);
        courseEntities = new ArrayList<>();
        mSAdapter = new ClassCourseAdapter(context, courseEntities);
        // Positions map straight onto courseEntities, so the list needs no header views for this
        // lookup to stay correct.
        mLv_course.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the footer view sits past the last course
                if (position >= courseEntities.size()) {
                    return;
                }
                CourseEntity entity = courseEntities.get(position);
                // coursemode 2 opens the special-course screen with the id and name, and 1 opens
                // course details with the id only. Any other value does nothing.
                if (entity.coursemode == 2) {
                    Intent intent = new Intent(getActivity(), SpecialCoursesActivity.class);
                    intent.putExtra("course_id", entity.course_id);
                    intent.putExtra("course_name", entity.name);
                    startActivity(intent);
                } else if (entity.coursemode == 1) {
                    Intent intent = new Intent(getActivity(), CourseDetailActivity.class);
                    intent.putExtra("course_id", entity.course_id);
                    startActivity(intent);
                }
            }
        });
        mLv_course.setAdapter(mSAdapter);

        xRefreshView = view.findViewById(R.id.live_home_rfview);
        // Links the refresh view to the outer scroll view so that pull gestures are detected
        // relative to it.
        xRefreshView.setNestedScrollView(R.id.live_home_scrollview);
        xRefreshView.setPullRefreshEnable(true);
        xRefreshView.setPullLoadEnable(true);
        xRefreshView.setPinnedTime(2000);
        xRefreshView.setCustomHeaderView(HostImpl.getHostInterface(getActivity()).getRefreshViewHeader());
        xRefreshView.setCustomFooterView(HostImpl.getHostInterface(getActivity()).getRefreshViewFooter());
        xRefreshView.setXRefreshViewListener(new XRefreshView.XRefreshViewListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads page 1 without showLoad, because the pull header already
                // shows progress. It also refreshes the adverts.
                page_index = 1;
                getCourseList();
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    LiveAdvertManager.updateData(activity, 2, ClassCourseFragment.this);
                }
            }

            @Override
            public void onLoadMore() {
                // Requests whatever page the last successful reply advanced page_index to.
                getCourseList();
            }

            @Override
            public void onHeaderMove(double headerMovePercent, int offsetY) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each filter label toggles its popup: a tap while it is showing dismisses it, and
        // otherwise it is shown, being built on first use.
        switch (v.getId()) {
            case R.id.sort_rb:
                if (sortPop != null && sortPop.isShowing()) {
                    sortPop.dismiss();
                } else {
                    showSortPop();
                }
                break;
            case R.id.grade_rb:
                if (gradePop != null && gradePop.isShowing()) {
                    gradePop.dismiss();
                } else {
                    showGradePop();
                }
                break;
            case R.id.subject_rb:
                if (subjectPop != null && subjectPop.isShowing()) {
                    subjectPop.dismiss();
                } else {
                    showSubjectPop();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding or showing a fragment through a transaction does not call onPause or onResume by
        // itself. Forwarding them here stops the banner and closes the popups while the fragment
        // is hidden.
        if (hidden) {
            onPause();
        } else {
            onResume();
        }
    }

    private LiveSelectPop<SDEnum> sortPop;

    private void showSortPop() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        // Built once. The sort options are fixed at construction, and the other two popups are
        // passed as they are at that moment, so any not yet opened is passed as null.
        if (sortPop == null) {
            (sortPop = new LiveSelectPop<SDEnum>(activity, LiveTextUtils.getCourseSortList(activity), new OnCommonSelectCallBackExListener1<SDEnum>() {
                @Override
                public boolean isItemSelect(SDEnum sdEnum) {
                    // Marks the option equal to the current sort as selected.
                    return sdEnum.equals(defaultSort);
                }

                @Override
                public void onCommonSelect(SDEnum sdEnum, int position) {
                    // A new sort replaces the list from page 1: the reply goes through the page-1
                    // branch in getCourseList whenever courses are already shown.
                    defaultSort = sdEnum;
                    mSort_tv.setText(sdEnum.name);
                    page_index = 1;
                    showLoad();
                    getCourseList();
                }
            })).attachSelect(mSort_tv);
            sortPop.attach(subjectPop, gradePop);
        }
        sortPop.showDownPopupWindow(mPop_ll);
    }

    private LiveSelectPop<LearnGradeEntity> gradePop;

    private void showGradePop() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (gradePop == null) {
            (gradePop = new LiveSelectPop<LearnGradeEntity>(activity, null, new OnCommonSelectCallBackExListener1<LearnGradeEntity>() {
                @Override
                public boolean isItemSelect(LearnGradeEntity learnGradeEntity) {
                    return learnGradeEntity.equals(defaultGrade);
                }

                @Override
                public void onCommonSelect(LearnGradeEntity learnGradeEntity, int position) {
                    defaultGrade = learnGradeEntity;
                    mGrade_tv.setText(learnGradeEntity.name);
                    page_index = 1;
                    showLoad();
                    getCourseList();
                }
            })).attachSelect(mGrade_tv);
            gradePop.attach(subjectPop, sortPop);
        }
        // Unlike the sort popup, the grade choices are reread from the local database every time
        // the popup opens.
        gradePop.setSelectData(liveDB.getLearnGradeEntitiesWithAll());
        gradePop.showDownPopupWindow(mPop_ll);
    }

    private LiveSelectPop<SubjectEntity> subjectPop;

    private void showSubjectPop() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (subjectPop == null) {
            (subjectPop = new LiveSelectPop<SubjectEntity>(activity, null, new OnCommonSelectCallBackExListener1<SubjectEntity>() {
                @Override
                public boolean isItemSelect(SubjectEntity subjectEntity) {
                    return subjectEntity.equals(defaultSubject);
                }

                @Override
                public void onCommonSelect(SubjectEntity subjectEntity, int position) {
                    defaultSubject = subjectEntity;
                    mSubject_rb.setText(subjectEntity.name);
                    page_index = 1;
                    showLoad();
                    getCourseList();
                }
            })).attachSelect(mSubject_rb);
            subjectPop.attach(gradePop, sortPop);
        }
        // Subject choices are likewise reloaded from the local database on each open.
        subjectPop.setSelectData(liveDB.getSubjectEntitiesWithAll());
        subjectPop.showDownPopupWindow(mPop_ll);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBannerPager != null) {
            mBannerPager.stopAutoScroll();
        }
        // Closes any filter popup that is open, so none stays on screen over a paused fragment.
        LiveSelectPop.dismissPop(subjectPop, gradePop, sortPop);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mBannerPager != null) {
            mBannerPager.startAutoScroll();
        }
    }

    private void initHomeBanner(View rootView) {
        mBannerPager = (AutoScrollViewPager) rootView.findViewById(R.id.banner_viewpager);
        // Touching the banner tells the refresh view to allow horizontal moves, so swipes between
        // adverts are not taken as pulls. Returning false leaves the event for the pager itself.
        mBannerPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                xRefreshView.setMoveForHorizontal(true);
                return false;
            }
        });

        bannerAdapter = new LiveBannerAdapter(getActivity(), advertEntities);
        mBannerPager.setAdapter(bannerAdapter);
        mBannerPager.setPageMargin(0);

        points = (LinearLayout) rootView.findViewById(R.id.banner_points);
    }

    /**
     * Draws one dot per advert: 15×15 pixels with 10 pixels on each side. With no adverts it only
     * clears the old dots and leaves the page listener unchanged.
     */
    private void initPoint() {
        points.removeAllViews();
        int size_banner = bannerAdapter.getEntityCount();
        if (size_banner == 0) {
            return;
        }
        Context parent = points.getContext();
        ImageView[] mImageViews = new ImageView[size_banner];
        for (int i = 0; i < mImageViews.length; i++) {
            ImageView mImageView = new ImageView(parent);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(15, 15);
            layoutParams.setMargins(10, 0, 10, 0);
            mImageView.setLayoutParams(layoutParams);
            mImageViews[i] = mImageView;
            if (pageChangeListener != null) {
                // The pager position may exceed the advert count, so it is reduced modulo the
                // count. For example, position 7 with 3 adverts highlights dot 1.
                if (i == pageChangeListener.getPosition() % size_banner) {
                    mImageViews[i].setBackgroundResource(R.drawable.shape_banner_point_curr);
                } else {
                    mImageViews[i].setBackgroundResource(R.drawable.shape_banner_point);
                }
            } else if (i == 0) {
                mImageViews[i].setBackgroundResource(R.drawable.shape_banner_point_curr);
            } else {
                mImageViews[i].setBackgroundResource(R.drawable.shape_banner_point);
            }
            points.addView(mImageViews[i]);
        }
        // One listener is created and reused. Clearing the listeners before adding it keeps it
        // registered exactly once, however often the adverts reload.
        if (pageChangeListener == null) {
            pageChangeListener = new NavigationPageChangeListener(R.drawable.shape_banner_point, R.drawable.shape_banner_point_curr);
        }
        pageChangeListener.setData(size_banner, mImageViews);
        mBannerPager.clearOnPageChangeListeners();
        mBannerPager.addOnPageChangeListener(pageChangeListener);
    }

    private void getCourseList() {
        // Each call takes a new number. The callback compares its own number with the latest one
        // when the reply arrives, so an older load-more reply that lands after a filter change
        // does nothing, not even stopping the indicators.
        final int requestSeq = ++courseRequestSeq;
        try {
            JSONObject object = new JSONObject();
            object.put("uid", BaseData.getInstance(getActivity()).uid);
            object.put("grade_id", defaultGrade.id);
            object.put("subject_id", defaultSubject.subject_id);
            object.put("sort_type", defaultSort.id);
            object.put("page_size", page_size);
            object.put("page_index", page_index);
            object.put("seek_key", "");
            HostImpl.getHostInterface(getActivity()).startTcp(getActivity(), 25, 28, object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult json) {
                    if (requestSeq != courseRequestSeq) {
                        return;
                    }
                    // Both indicators and the loading dialog are stopped whatever started the
                    // request, and whether it succeeded or failed.
                    xRefreshView.stopLoadMore();
                    xRefreshView.stopRefresh();
                    dismissLoad();
                    if (json.isSuccessed()) {
                        if (courseEntities == null) {
                            courseEntities = new ArrayList<>();
                        }
                        List<CourseEntity> mList = CourseEntity.parseJson(json.getContent());
                        // Taken only when page 1 is reloaded while courses are already shown.
                        // Load-more is re-enabled, the footer is removed, and the list is
                        // replaced. For example, 20 shown courses and a 10-course reply leave 10
                        // courses with page_index at 2. An empty reply leaves an empty list with
                        // the no-course text shown.
                        if (page_index == 1 && !ListUtil.isEmpty(courseEntities)) {
                            xRefreshView.setPullLoadEnable(true);
                            if (footer_exist) {
                                mLv_course.removeFooterView(footer_view);
                                footer_exist = false;
                            }
                            courseEntities.clear();
                            if (!ListUtil.isEmpty(mList)) {
                                courseEntities.addAll(mList);
                                page_index++;
                            } else {
                                mTv_no_course.setVisibility(View.VISIBLE);
                            }
                            mSAdapter.notifyDataSetChanged();
                        } else {
                            // Covers the first load into an empty list and every later page. The
                            // no-course text is shown while the list is still empty, then hidden
                            // again as soon as the reply brings courses.
                            if (ListUtil.isEmpty(courseEntities)) {
                                mTv_no_course.setVisibility(View.VISIBLE);
                            }
                            if (!ListUtil.isEmpty(mList)) {
                                page_index++;
                                // A short page is the last one. For example, 7 items when 10 were
                                // asked for leaves page_index advanced but turns load-more off.
                                if (mList.size() < page_size) {
                                    xRefreshView.setPullLoadEnable(false);
                                }
                                mTv_no_course.setVisibility(View.GONE);
                                for (int i = 0; i < mList.size(); i++) {
                                    CourseEntity dataBean = mList.get(i);
                                    // Skips courses already in the list, as judged by
                                    // CourseEntity.equals, so overlapping pages do not show
                                    // duplicates.
                                    if (!courseEntities.contains(dataBean)) {
                                        courseEntities.add(dataBean);
                                    }
                                }
                                mSAdapter.notifyDataSetChanged();
                            } else {
                                // An empty later page adds the footer once, and only while the
                                // no-course text is hidden, meaning some courses are shown.
                                if (!footer_exist) {
                                    if (mTv_no_course.getVisibility() == View.GONE) {
                                        mLv_course.addFooterView(footer_view);
                                        footer_exist = true;
                                    }
                                }
                            }
                        }
                    } else {
                        // On failure the reply content is shown as a message. The list and
                        // page_index stay unchanged, so the next load-more asks for the same page
                        // again.
                        showMessage(json.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
