/*
 * Popup menu shown to the left of a growth post's anchor view, with like, comment and gift
 * actions. show stores the post, updates the like label and gift row from it, and positions the
 * popup; a click then calls OnMenuListener for posts with a positive id and closes the popup. A
 * like goes through a scale animation: its start callback sends the like, its end callback closes
 * the popup, and bAnimation blocks a second like while it plays. The gift row is hidden when the
 * post's sender is the logged-in user.
 */
package garneRio.EduYunClient.plugin.plugin_growth.popwindow;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.support.bean.growth.GrowthData;
import garneRio.EduYunClient.support.util.ResourcesUtil;
import garneRio.EduYunClient.view.RoundFrameLayout;

public class GrowthItemMenu extends PopupWindow implements View.OnClickListener {

    private Context mContext;
    private LinearLayout giftlayout;
    private LinearLayout layout;
    private TextView zanText;
    private ImageView zanImage;
    /**
     * True from the start to the end of the like animation, so a like tap during that time only
     * closes the popup.
     */
    private boolean bAnimation = false;
    private GrowthData growthData;
    private final int[] mLocation = new int[2];//获取在屏幕的坐标
    private OnMenuListener listener;
    private ScaleAnimation zanAnimation;

    public GrowthItemMenu(Context context, OnMenuListener listener) {
        super(context);
        mContext = context;
        this.listener = listener;
        ResourcesUtil res = ResourcesUtil.getInstance(context);
        View mRootView = LayoutInflater.from(context).inflate(R.layout.view_growth_item_menu, null);
        RoundFrameLayout frameLayout = (RoundFrameLayout) mRootView.findViewById(R.id.menu_round_layout);
        frameLayout.setRoundRadius(res.get_dimen_dp(2));
        this.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        this.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        this.setBackgroundDrawable(dw);
        this.setContentView(mRootView);
        this.setFocusable(true);
        this.setAnimationStyle(R.style.anim_slide_begin_right);

        layout = (LinearLayout) mRootView.findViewById(R.id.menu_main_layout);
        giftlayout = (LinearLayout) mRootView.findViewById(R.id.menu_gift_layout);
        zanText = (TextView) mRootView.findViewById(R.id.menu_zan_text);
        zanImage = (ImageView) mRootView.findViewById(R.id.menu_zan_image);

        mRootView.findViewById(R.id.menu_zan).setOnClickListener(this);
        mRootView.findViewById(R.id.menu_comment).setOnClickListener(this);
        mRootView.findViewById(R.id.menu_gift).setOnClickListener(this);

        // Scales the like icon to 1.5 times its size around its centre over 200 ms, and fillAfter
        // keeps it enlarged until init clears it on the next show.
        zanAnimation = new ScaleAnimation(1f, 1.5f, 1f, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        zanAnimation.setDuration(200);
        zanAnimation.setFillAfter(true);
        zanAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                bAnimation = true;
                // As with comment and gift, only a post with a positive id is liked.
                if (growthData.id > 0)
                    GrowthItemMenu.this.listener.zan(growthData);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                bAnimation = false;
                // The popup closes here rather than in onClick, so the animation plays out before
                // the popup goes away.
                dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // With no post or no listener, any tap just closes the menu.
        if (growthData != null&&listener!=null) {
            switch (v.getId()) {
                case R.id.menu_zan:
                    // The early return skips the dismiss below so the animation is not cut short,
                    // and its end callback closes the popup.
                    if (!bAnimation) {
                        zanImage.startAnimation(zanAnimation);
                        return;
                    }
                    break;
                case R.id.menu_comment:
                    if (growthData.id > 0) {
                        listener.comment(growthData);
                    }
                    break;
                case R.id.menu_gift:
                    if (growthData.id > 0) {
                        listener.gift(growthData);
                    }
                    break;
            }
        }
        dismiss();
    }

    public void show(View anchor, GrowthData data) {
        this.growthData = data;
        init();
        anchor.getLocationOnScreen(mLocation);
        // measure(0, 0) measures with unspecified specs, so the content size is known before the
        // popup is laid out.
        layout.measure(0, 0);
        // x puts the menu's right edge at the anchor's left edge, and y centres the menu
        // vertically on the anchor. For an anchor at (600, 1000) that is 40 tall and a 300 by 100
        // menu, x = 300 and y = 1000 - (100 - 40) / 2 = 970.
        this.showAtLocation(anchor, Gravity.NO_GRAVITY,
                mLocation[0] - layout.getMeasuredWidth(),
                mLocation[1] - (layout.getMeasuredHeight() - anchor.getHeight()) / 2);
    }

    public interface OnMenuListener {
        void zan(GrowthData data);

        void comment(GrowthData data);

        void gift(GrowthData data);
    }

    private void init() {
        // Resets the enlarged icon that fillAfter kept from the last like.
        zanImage.clearAnimation();
        if (growthData != null) {
            // For a post that is already liked the entry reads cancel, and the click still goes to
            // the same zan call.
            if (growthData.is_amaze) {
                zanText.setText(R.string.str_cancel);
            } else {
                zanText.setText(R.string.str_zan);
            }
            // The gift row is hidden when the post was sent by the logged-in user.
            if (growthData.uid_send == BaseData.getInstance(mContext).uid) {
                giftlayout.setVisibility(View.GONE);
            } else {
                giftlayout.setVisibility(View.VISIBLE);
            }
        }
    }

}
