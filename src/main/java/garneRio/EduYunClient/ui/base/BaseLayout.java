/*
 * Builds a page container on a RelativeLayout: a bottom filler view sized to the navigation bar,
 * and over it a full-size vertical LinearLayout holding a TitleBar followed by the page content.
 * Most public methods forward directly to that TitleBar.
 */
package garneRio.EduYunClient.ui.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.util.ScreenlUtil;

public class BaseLayout extends RelativeLayout {
    /**
     * Sits behind the main layout at the bottom with the body background color, filling the
     * navigation-bar area.
     */
    private View mNavBarView;//底部模拟navigation_bar,导航栏
    private TitleBar mTitlebar;
    private LinearLayout mMainLayout;

    /**
     * Builds none of the children, so mTitlebar stays null and the title methods need one of the
     * other two constructors.
     */
    public BaseLayout(Context context) {
        super(context);
    }

    public BaseLayout(Context context, int layoutId) {
        super(context);
        addMainLayout();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The content is inflated against mMainLayout with attachToRoot false, then attached in
        // initLayout with match-parent parameters.
        View mainLayout = inflater.inflate(layoutId, mMainLayout, false);
        initLayout(mainLayout);
    }
    public BaseLayout(Context context, View mainLayout) {
        super(context);
        addMainLayout();
        initLayout(mainLayout);
    }

    /**初始化基本布局*/
    private void addMainLayout(){
        Context context = getContext();
        //接管 底部navBar的区域
        mNavBarView = new View(context);
        //设置默认背景色
        mNavBarView.setBackgroundColor(context.getResources().getColor(R.color.app_body_background));
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, ScreenlUtil.getNavBarHeight(context));
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // Children later in a RelativeLayout draw on top, so mMainLayout, added next at full size,
        // covers this view wherever it is opaque.
        this.addView(mNavBarView, params);
        //主体内容
        mMainLayout = new LinearLayout(getContext());
        this.addView(mMainLayout,new RelativeLayout.LayoutParams( LayoutParams.MATCH_PARENT,  LayoutParams.MATCH_PARENT));
        mMainLayout.setOrientation(LinearLayout.VERTICAL);
    }

    private void initLayout(View mainLayout) {
        Context context = getContext();
        setBackgroundColor(context.getResources().getColor(R.color.app_body_background));
        mTitlebar = new TitleBar(context);
        // The title bar is added first, so in the vertical layout it sits above the content.
        mMainLayout.addView(mTitlebar);
        // The content gets match-parent height after the title bar, so it fills the rest of the
        // column.
        mMainLayout.addView(mainLayout, new RelativeLayout.LayoutParams( LayoutParams.MATCH_PARENT,  LayoutParams.MATCH_PARENT));
    }

    public void setTitleBarBackground(int color) {
        mTitlebar.setBackgroundColor(color);
    }

    public TitleBar getTitleBar() {
        return mTitlebar;
    }

    public void setTitleLeft(View view) {
        mTitlebar.setTitleLeft(view);
    }

    public void setTitleRight(View view) {
        mTitlebar.setTitleRight(view);
    }

    public void setTitleMiddle(View view) {
        mTitlebar.setTitleMiddle(view);
    }

    public void setBarClickListener(TitleBar.BarClickListener clickListener){
        mTitlebar.setBarClickListener(clickListener);
    }

    public void setLeftEnabled(boolean enabled) {
        mTitlebar.setLeftEnabled(enabled);
    }

    public void setRightEnabled(boolean enabled) {
        mTitlebar.setRightEnabled(enabled);
    }

    public void setMidEnabled(boolean enabled) {
        mTitlebar.setMidEnabled(enabled);
    }

    public boolean isLeftEnabled() {
        return mTitlebar.isLeftEnabled();
    }

    public boolean isRightEnabled() {
        return mTitlebar.isRightEnabled();
    }

    public boolean isMidEnabled() {
        return mTitlebar.isMidEnabled();
    }

    public void removeLeft() {
        // Passing null to the TitleBar setter is how a slot is cleared; the same holds for
        // removeRight and removeMid.
        mTitlebar.setTitleLeft(null);
    }

    public void removeRight() {
        mTitlebar.setTitleRight(null);
    }

    public void removeMid() {
        mTitlebar.setTitleMiddle(null);
    }

    public View getRightView() {
        return mTitlebar.getRightView();
    }

    public View getLeftView() {
        return mTitlebar.getLeftView();
    }

    public View getMidView() {
        return mTitlebar.getMidView();
    }

    public void setTitleVisibility(int visibility){
        mTitlebar.setVisibility(visibility);
    }

    public int getTitleBarMidMaxWidth() {
        return mTitlebar.getMidMaxWidth();
    }
    public int getTitleBarLeftMaxWidth() {
        return mTitlebar.getLeftMaxWidth();
    }
}
