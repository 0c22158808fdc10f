/*
 * Holds typed references to the views of the fragment_home layout, all final and set once by the
 * private constructor. Both inflate overloads build the view tree and hand it to bind, the only
 * factory, which looks up 25 ids in a fixed order and throws naming the first one that is absent.
 * Five entries are included sub-layouts: each is found as a plain View by its include id and then
 * wrapped in its own binding class, one LayoutHomeUnreadListBinding and four
 * ViewHomeTopBtnBinding, so callers reach views inside them through nested fields.
 */
package garneRio.EduYunClient.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.viewbinding.ViewBinding;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.ui.home.AdvertPage.AutoScrollViewPager;
import garneRio.EduYunClient.view.indicator.DotIndicatorView;
import garneRio.EduYunClient.view.indicator.SliderIndicatorView;

public final class FragmentHomeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final SliderIndicatorView bannerIndicator;

  @NonNull
  public final AutoScrollViewPager bannerViewpager;

  @NonNull
  public final TextView btnTest;

  @NonNull
  public final LinearLayout homeEdunews;

  @NonNull
  public final LinearLayout homeEdunewsLoading;

  @NonNull
  public final LinearLayout homeEdunewsLoadingLayout;

  @NonNull
  public final TextView homeEdunewsMore;

  @NonNull
  public final TextView homeEdunewsNomsg;

  @NonNull
  public final DotIndicatorView homeModuleIndicator;

  @NonNull
  public final RecyclerView homeModuleRecycler;

  @NonNull
  public final ViewPager homeModuleViewpager;

  @NonNull
  public final LinearLayout homeModuleViewpagerLayout;

  /**
   * Pull-to-refresh container from the com.andview.refreshview library.
   */
  @NonNull
  public final XRefreshView homeRf;

  /**
   * Typed only as View, so any widget-specific call needs a cast by the caller.
   */
  @NonNull
  public final View homeStudentModulesPanel;

  @NonNull
  public final ImageView imageTop;

  @NonNull
  public final LinearLayout layoutTop;

  /**
   * A nested binding rather than a view; the included subtree's root is reached through its
   * getRoot, which the ViewBinding interface guarantees.
   */
  @NonNull
  public final LayoutHomeUnreadListBinding newMsg;

  @NonNull
  public final RecyclerView newsRecycler;

  @NonNull
  public final ImageView scan;

  @NonNull
  public final TextView textTitle;

  /**
   * The four top buttons are separate instances of the same binding class, each wrapping its own
   * include, so identical child ids resolve inside four different subtrees.
   */
  @NonNull
  public final ViewHomeTopBtnBinding topBtn1;

  @NonNull
  public final ViewHomeTopBtnBinding topBtn2;

  @NonNull
  public final ViewHomeTopBtnBinding topBtn3;

  @NonNull
  public final ViewHomeTopBtnBinding topBtn4;

  @NonNull
  public final ConstraintLayout topModule;

  /**
   * Private, so bind is the only path in, and every instance it returns has all 25 references
   * found.
   */
  private FragmentHomeBinding(@NonNull LinearLayout rootView,
      @NonNull SliderIndicatorView bannerIndicator,
      @NonNull AutoScrollViewPager bannerViewpager, @NonNull TextView btnTest,
      @NonNull LinearLayout homeEdunews, @NonNull LinearLayout homeEdunewsLoading,
      @NonNull LinearLayout homeEdunewsLoadingLayout, @NonNull TextView homeEdunewsMore,
      @NonNull TextView homeEdunewsNomsg, @NonNull DotIndicatorView homeModuleIndicator,
      @NonNull RecyclerView homeModuleRecycler, @NonNull ViewPager homeModuleViewpager,
      @NonNull LinearLayout homeModuleViewpagerLayout, @NonNull XRefreshView homeRf,
      @NonNull View homeStudentModulesPanel, @NonNull ImageView imageTop,
      @NonNull LinearLayout layoutTop, @NonNull LayoutHomeUnreadListBinding newMsg,
      @NonNull RecyclerView newsRecycler, @NonNull ImageView scan, @NonNull TextView textTitle,
      @NonNull ViewHomeTopBtnBinding topBtn1, @NonNull ViewHomeTopBtnBinding topBtn2,
      @NonNull ViewHomeTopBtnBinding topBtn3, @NonNull ViewHomeTopBtnBinding topBtn4,
      @NonNull ConstraintLayout topModule) {
    this.rootView = rootView;
    this.bannerIndicator = bannerIndicator;
    this.bannerViewpager = bannerViewpager;
    this.btnTest = btnTest;
    this.homeEdunews = homeEdunews;
    this.homeEdunewsLoading = homeEdunewsLoading;
    this.homeEdunewsLoadingLayout = homeEdunewsLoadingLayout;
    this.homeEdunewsMore = homeEdunewsMore;
    this.homeEdunewsNomsg = homeEdunewsNomsg;
    this.homeModuleIndicator = homeModuleIndicator;
    this.homeModuleRecycler = homeModuleRecycler;
    this.homeModuleViewpager = homeModuleViewpager;
    this.homeModuleViewpagerLayout = homeModuleViewpagerLayout;
    this.homeRf = homeRf;
    this.homeStudentModulesPanel = homeStudentModulesPanel;
    this.imageTop = imageTop;
    this.layoutTop = layoutTop;
    this.newMsg = newMsg;
    this.newsRecycler = newsRecycler;
    this.scan = scan;
    this.textTitle = textTitle;
    this.topBtn1 = topBtn1;
    this.topBtn2 = topBtn2;
    this.topBtn3 = topBtn3;
    this.topBtn4 = topBtn4;
    this.topModule = topModule;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params of its type during inflation; attaching happens
    // afterwards through addView, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_home, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHomeBinding bind(@NonNull View rootView) {
    // Look up each required view; the first missing one is reported by its resource name.
    int id;
    // Every failed lookup breaks out of this labelled block; the return at its end is reached only
    // when all 25 views were found.
    missingId: {
      // The order of these lookups decides which id is reported when several are absent: only the
      // first missing one in this sequence reaches the exception.
      id = R.id.banner_indicator;
      SliderIndicatorView bannerIndicator = rootView.findViewById(id);
      if (bannerIndicator == null) {
        break missingId;
      }

      id = R.id.banner_viewpager;
      AutoScrollViewPager bannerViewpager = rootView.findViewById(id);
      if (bannerViewpager == null) {
        break missingId;
      }

      id = R.id.btn_test;
      TextView btnTest = rootView.findViewById(id);
      if (btnTest == null) {
        break missingId;
      }

      id = R.id.home_edunews;
      LinearLayout homeEdunews = rootView.findViewById(id);
      if (homeEdunews == null) {
        break missingId;
      }

      id = R.id.home_edunews_loading;
      LinearLayout homeEdunewsLoading = rootView.findViewById(id);
      if (homeEdunewsLoading == null) {
        break missingId;
      }

      id = R.id.home_edunews_loading_layout;
      LinearLayout homeEdunewsLoadingLayout = rootView.findViewById(id);
      if (homeEdunewsLoadingLayout == null) {
        break missingId;
      }

      id = R.id.home_edunews_more;
      TextView homeEdunewsMore = rootView.findViewById(id);
      if (homeEdunewsMore == null) {
        break missingId;
      }

      id = R.id.home_edunews_nomsg;
      TextView homeEdunewsNomsg = rootView.findViewById(id);
      if (homeEdunewsNomsg == null) {
        break missingId;
      }

      id = R.id.home_module_indicator;
      DotIndicatorView homeModuleIndicator = rootView.findViewById(id);
      if (homeModuleIndicator == null) {
        break missingId;
      }

      id = R.id.home_module_recycler;
      RecyclerView homeModuleRecycler = rootView.findViewById(id);
      if (homeModuleRecycler == null) {
        break missingId;
      }

      id = R.id.home_module_viewpager;
      ViewPager homeModuleViewpager = rootView.findViewById(id);
      if (homeModuleViewpager == null) {
        break missingId;
      }

      id = R.id.home_module_viewpager_layout;
      LinearLayout homeModuleViewpagerLayout = rootView.findViewById(id);
      if (homeModuleViewpagerLayout == null) {
        break missingId;
      }

      id = R.id.home_rf;
      XRefreshView homeRf = rootView.findViewById(id);
      if (homeRf == null) {
        break missingId;
      }

      id = R.id.home_student_modules_panel;
      View homeStudentModulesPanel = rootView.findViewById(id);
      if (homeStudentModulesPanel == null) {
        break missingId;
      }

      id = R.id.image_top;
      ImageView imageTop = rootView.findViewById(id);
      if (imageTop == null) {
        break missingId;
      }

      id = R.id.layout_top;
      LinearLayout layoutTop = rootView.findViewById(id);
      if (layoutTop == null) {
        break missingId;
      }

      id = R.id.new_msg;
      // The include is found by its include id as a plain View and then handed to its own binding
      // class, which binds the views inside it; this happens before the remaining lookups below,
      // so it has already run if a later id turns out to be missing.
      View newMsg = rootView.findViewById(id);
      if (newMsg == null) {
        break missingId;
      }
      LayoutHomeUnreadListBinding binding_newMsg = LayoutHomeUnreadListBinding.bind(newMsg);

      id = R.id.news_recycler;
      RecyclerView newsRecycler = rootView.findViewById(id);
      if (newsRecycler == null) {
        break missingId;
      }

      id = R.id.scan;
      ImageView scan = rootView.findViewById(id);
      if (scan == null) {
        break missingId;
      }

      id = R.id.text_title;
      TextView textTitle = rootView.findViewById(id);
      if (textTitle == null) {
        break missingId;
      }

      id = R.id.top_btn_1;
      // Same pattern as the include above, repeated for each of the four top buttons; a missing
      // include id breaks out before its nested bind is called.
      View topBtn1 = rootView.findViewById(id);
      if (topBtn1 == null) {
        break missingId;
      }
      ViewHomeTopBtnBinding binding_topBtn1 = ViewHomeTopBtnBinding.bind(topBtn1);

      id = R.id.top_btn_2;
      View topBtn2 = rootView.findViewById(id);
      if (topBtn2 == null) {
        break missingId;
      }
      ViewHomeTopBtnBinding binding_topBtn2 = ViewHomeTopBtnBinding.bind(topBtn2);

      id = R.id.top_btn_3;
      View topBtn3 = rootView.findViewById(id);
      if (topBtn3 == null) {
        break missingId;
      }
      ViewHomeTopBtnBinding binding_topBtn3 = ViewHomeTopBtnBinding.bind(topBtn3);

      id = R.id.top_btn_4;
      View topBtn4 = rootView.findViewById(id);
      if (topBtn4 == null) {
        break missingId;
      }
      ViewHomeTopBtnBinding binding_topBtn4 = ViewHomeTopBtnBinding.bind(topBtn4);

      id = R.id.top_module;
      ConstraintLayout topModule = rootView.findViewById(id);
      if (topModule == null) {
        break missingId;
      }

      // The cast assumes the layout root is a LinearLayout; the nested bindings are passed in
      // place of the raw include views.
      return new FragmentHomeBinding((LinearLayout) rootView, bannerIndicator, bannerViewpager,
          btnTest, homeEdunews, homeEdunewsLoading, homeEdunewsLoadingLayout, homeEdunewsMore,
          homeEdunewsNomsg, homeModuleIndicator, homeModuleRecycler, homeModuleViewpager,
          homeModuleViewpagerLayout, homeRf, homeStudentModulesPanel, imageTop, layoutTop,
          binding_newMsg, newsRecycler, scan, textTitle, binding_topBtn1, binding_topBtn2,
          binding_topBtn3, binding_topBtn4, topModule);
    }
    // getResourceName gives the qualified package:id/name form. For example, if top_btn_3 is
    // absent, the first two top-button bindings have already been built and are dropped, id still
    // holds R.id.top_btn_3, and the message ends in id/top_btn_3.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
