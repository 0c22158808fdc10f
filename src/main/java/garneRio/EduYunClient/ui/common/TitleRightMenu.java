/*
 * A dialog menu shown at the top end of the screen below the title bar, built from a list of
 * MenuItem entries. Each entry becomes a row with an icon and text. Clicking a row runs that
 * entry's listener, if any, and then dismisses the dialog. Rows are inflated in onCreate and kept
 * in `views` in list order, so setVisibility works by position only after the dialog has been
 * shown once. BatchMenu and ContactMenu are ready-made menus that fill in their entries from the
 * constructor.
 */
package garneRio.EduYunClient.ui.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v7.app.AppCompatDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_chat.ui.BatchSendingActivity;
import garneRio.EduYunClient.plugin.plugin_chat.ui.ChatActivity;
import garneRio.EduYunClient.support.db.dbdata.person.PersonData;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.util.intent_data.ActivityBatchSendingIntentData;
import garneRio.EduYunClient.support.util.intent_data.ActivityChatIntentDataForSingle;
import garneRio.EduYunClient.util.ActivityListUtil;
import garneRio.EduYunClient.util.TelUtils;

public class TitleRightMenu extends AppCompatDialog {

    /**
     * One menu entry, filled in by callers; a click listener is optional, and a click dismisses
     * the menu whether or not one is set.
     */
    public static class MenuItem {
        /**
         * 默认不设置图标
         */
        public int mImageRes;
        /**
         * 文本必须设置
         */
        @StringRes
        public int mItemStrRes;
        /**
         * 默认不设置点击事件
         */
        public View.OnClickListener mClick;

        public MenuItem setIcon(@DrawableRes int imageRes) {
            mImageRes = imageRes;
            return this;
        }

        public MenuItem setOnClickListener(View.OnClickListener mClick) {
            this.mClick = mClick;
            return this;
        }
    }

    protected Activity mActivity;
    protected List<MenuItem> list;
    /**
     * Row views in the same order as `list`; empty until onCreate runs on first show, so
     * setVisibility calls before then do nothing.
     */
    private final List<View> views = new ArrayList<>();

    public TitleRightMenu(Activity context, List<MenuItem> items) {
        super(context);
        mActivity = context;
        // An empty or null list is rejected at construction time by throwing an Error, so every
        // menu has at least one row.
        if (items == null || items.isEmpty())
            throw new Error("list can not null");
        list = items;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_layout_title_right_menu);
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            // Window placement: anchored to the top end, shifted down by the title bar height and
            // in by 5dp, sized to its content, with the activity dimmed behind it.
            params.windowAnimations = R.style.load_anim;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.width = WindowManager.LayoutParams.WRAP_CONTENT;
            params.y = mActivity.getResources().getDimensionPixelSize(R.dimen.default_title_height);
            params.x = mActivity.getResources().getDimensionPixelSize(R.dimen.common_dp_5);
            params.gravity = Gravity.TOP | Gravity.END;
            window.setAttributes(params);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        // 设置触摸对话框意外的地方取消对话框
        setCanceledOnTouchOutside(true);
        LinearLayout linearLayout = findViewById(R.id.menu_main_layout);
        if (linearLayout != null) {
            LayoutInflater inflater = LayoutInflater.from(mActivity);
            // Rows are built from `list` as it stands at creation time; entries added after the
            // first show do not appear.
            for (MenuItem item : list) {
                View view = getItem(item, inflater, linearLayout);
                views.add(view);
                linearLayout.addView(view);
            }
        }
    }

    private View getItem(final MenuItem item, LayoutInflater inflater, ViewGroup root) {
        View inflate = getItemView(item.mImageRes, item.mItemStrRes, inflater, root);
        // The wrapper runs the item's own listener first and then closes the menu, so item
        // listeners need not dismiss it themselves.
        inflate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (item.mClick != null)
                    item.mClick.onClick(view);
                TitleRightMenu.this.dismiss();
            }
        });
        return inflate;
    }

    /**
     * 获取 menu item view
     *
     * @param root 父布局，item 使用 R.layout.view_layout_title_right_menu_item
     * @return 获取自己布局的最外层root
     */
    public static View getItemView(@DrawableRes int imageRes, @StringRes int itemStrRes, LayoutInflater inflater, ViewGroup root) {
        // Inflated with the parent for layout params but not attached; the caller adds the view to
        // the parent.
        @SuppressLint("InflateParams") View inflate = inflater.inflate(R.layout.view_layout_title_right_menu_item, root, false);
        ImageView iconMenu = inflate.findViewById(R.id.icon_menu);
        iconMenu.setImageResource(imageRes);
        TextView textView = inflate.findViewById(R.id.text_menu);
        textView.setText(itemStrRes);
        return inflate;
    }

    /**
     * 设置显示隐藏
     *
     * @param position   位置
     * @param visibility 可见性
     */
    public void setVisibility(int position, int visibility) {
        // Out-of-range positions are ignored, which also covers the time before onCreate has
        // filled `views`.
        if (position < 0 || position >= views.size())
            return;
        switch (visibility) {
            case View.VISIBLE: {
                View view = views.get(position);
                if (view.getVisibility() != View.VISIBLE)
                    view.setVisibility(View.VISIBLE);
            }
            break;
            // INVISIBLE is not applied; only VISIBLE and GONE change a row.
            case View.INVISIBLE:
                break;
            // A row is hidden only if canGone finds another visible row, so the menu never ends up
            // with every row gone.
            case View.GONE: {
                View view = views.get(position);
                if (view.getVisibility() != View.GONE)
                    if (canGone(position))
                        view.setVisibility(View.GONE);
            }
            break;
        }
    }

    /**
     * 是否可以隐藏指定项
     *
     * @param index 0 to views.size() - 1.
     * @return true：其他项中至少一个可见，可以隐藏；false：不可隐藏
     */
    private boolean canGone(int index) {
        // Example with three rows where row 0 is visible: hiding row 1 or row 2 is allowed; if
        // only row 2 were visible, hiding row 2 would be refused.
        for (int i = 0; i < views.size(); i++) {
            if (i == index)
                continue;
            View view = views.get(i);
            if (view.getVisibility() == View.VISIBLE) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void show() {
        super.show();
        //隐藏软键盘
        View view = mActivity.getWindow().peekDecorView();
        if (view != null && view.getWindowToken() != null) {
            InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null)
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Returns a mutable one-entry list so subclasses can fill entry 0 inside their constructor
     * after calling super, and append more.
     */
    private static List<MenuItem> getMenuItems() {
        List<MenuItem> items = new ArrayList<>();
        items.add(new MenuItem());
        return items;
    }

    /**
     * 群发助手菜单
     */
    public static class BatchMenu extends TitleRightMenu {

        private ActivityBatchSendingIntentData data;

        public BatchMenu(Activity context, ActivityBatchSendingIntentData intentData) {
            // On click, the open activities are searched for a BatchSendingActivity: if one
            // exists, control goes to ActivityListUtil.BackActivity; otherwise a new one is
            // started, with the intent data attached only when present.
            super(context, TitleRightMenu.getMenuItems());
            data = intentData;
            MenuItem item = list.get(0);
            item.mImageRes = R.drawable.menu_moremesages;
            item.mItemStrRes = R.string.group_send_assistant;
            item.mClick = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    boolean contains = false;
                    for (Activity ac : HostImpl.getHostInterface(mActivity).getActivities())
                        if (ac instanceof BatchSendingActivity) {
                            contains = true;
                            break;
                        }
                    if (contains)
                        ActivityListUtil.BackActivity(mActivity, BatchSendingActivity.class);
                    else {
                        Intent intent = new Intent(mActivity, BatchSendingActivity.class);
                        if (data != null)
                            intent.putExtra("IntentData", data);
                        mActivity.startActivity(intent);
                    }
                }
            };
        }
    }

    /**
     * 联系人菜单
     */
    public static class ContactMenu extends TitleRightMenu {

        /**
         * Person set by show; all three row listeners return early while it is null.
         */
        private PersonData persion;

        public ContactMenu(Activity context) {
            super(context, TitleRightMenu.getMenuItems());
            // Rows in order: 0 starts a chat with the person's uid, 1 sends an SMS, 2 dials;
            // setVisibility in show relies on these positions.
            MenuItem item = list.get(0);
            item.mImageRes = R.drawable.menu_faqihuihua;
            item.mItemStrRes = R.string.initiation_session;
            item.mClick = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (persion == null)
                        return;
                    ActivityChatIntentDataForSingle intentDataForSingle = new ActivityChatIntentDataForSingle();
                    intentDataForSingle.uid_target = persion.uid;
                    Intent intent = new Intent(mActivity, ChatActivity.class);
                    intent.putExtra("IntentData", intentDataForSingle);
                    mActivity.startActivity(intent);
                }
            };
            item = new MenuItem();
            item.mImageRes = R.drawable.menu_sendmessage;
            item.mItemStrRes = R.string.sending_sms;
            item.mClick = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (persion == null)
                        return;
                    TelUtils.startSendto(mActivity, persion.tel);
                }
            };
            // Entries are appended in the constructor, before onCreate, so all three rows are
            // inflated on first show.
            list.add(item);
            item = new MenuItem();
            item.mImageRes = R.drawable.menu_call;
            item.mItemStrRes = R.string.call_up;
            item.mClick = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (persion == null)
                        return;
                    TelUtils.startDial(mActivity, persion.tel);
                }
            };
            list.add(item);
        }

        /**
         * @param data                 显示，公共方法
         * @param checkTelPublishStatus true:检查是否发布了手机号,如果此人未发布则隐藏联系方式菜单，
         *                             否则不隐藏联系方式菜单。
         */
        public void show(PersonData data, boolean checkTelPublishStatus) {
            // show() must run before setVisibility, because the first show triggers onCreate,
            // which fills `views`; in the other order, the calls would be ignored.
            persion = data;
            show();
            // When checking is requested, any tel_published value other than 1 hides the SMS and
            // call rows; otherwise both are made visible again, undoing any earlier hiding.
            if (checkTelPublishStatus && persion.tel_published != 1) {
                setVisibility(1, View.GONE);
                setVisibility(2, View.GONE);
            } else {
                setVisibility(1, View.VISIBLE);
                setVisibility(2, View.VISIBLE);
            }
        }

        /**
         * @param data 显示，公共方法
         */
        public void show(PersonData data) {
            show(data, false);
        }
    }
}
