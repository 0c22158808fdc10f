package garneRio.EduYunClient.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.account.IdentityMsgUtils;

/**
 * The banner at the top of a module's home screen: the class of the current identity and the
 * number of its unread messages of this module, with a button that marks them all read. The
 * listener hears the counts per kind and the clearing.
 */
public class IdentityMsgBannerView extends LinearLayout {

    public interface onIdentityMsgBannerViewListener {
        void onIdentityMsgBannerViewModuleUnreadCount(IdentityMsgUtils.MsgCountResult result);

        void onIdentityMsgBannerViewUnreadClear();
    }

    protected int mModuleId;
    protected Activity mActivity;
    private onIdentityMsgBannerViewListener mListener;
    protected final TextView mClassText;
    protected final TextView mMsgText;
    protected final TextView mClearButton;

    public IdentityMsgBannerView(Context context) {
        this(context, null);
    }

    public IdentityMsgBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(0xFFFFF8E1);
        int p = (int) (10 * getResources().getDisplayMetrics().density);
        setPadding(p, p / 2, p, p / 2);
        mClassText = new TextView(context);
        mClassText.setTextColor(0xFF333333);
        addView(mClassText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mMsgText = new TextView(context);
        mMsgText.setTextColor(0xFFE65100);
        mMsgText.setPadding(p, 0, p, 0);
        addView(mMsgText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mClearButton = new TextView(context);
        mClearButton.setText("全部已读");
        mClearButton.setTextColor(Color.WHITE);
        mClearButton.setBackgroundColor(0xFF1E88E5);
        mClearButton.setPadding(p, p / 2, p, p / 2);
        mClearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clearUnread();
            }
        });
        addView(mClearButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        showCount(0);
    }

    /**
     * @param moduleId the module whose messages are counted (1 home-school, 2 attendance, 3 notices)
     */
    public void setParam(int moduleId, Activity activity, onIdentityMsgBannerViewListener listener) {
        mModuleId = moduleId;
        mActivity = activity;
        mListener = listener;
        updateClassName();
    }

    protected IdentityBean identity() {
        return BaseData.getInstance(getContext()).getIdentity();
    }

    /** Shows the class (or school) of the current identity. */
    public void updateClassName() {
        IdentityBean identity = identity();
        if (identity == null) {
            mClassText.setText(null);
            return;
        }
        mClassText.setText(!TextUtils.isEmpty(identity.class_name) ? identity.class_name : identity.school_name);
    }

    /** Asks the server for the unread counts and shows them. */
    public void updateMsg() {
        IdentityBean identity = identity();
        if (identity == null) {
            return;
        }
        IdentityMsgUtils.getMsgCount(getContext(), identity, new IdentityMsgUtils.OnMsgCountListener() {
            @Override
            public void onMsgCount(IdentityMsgUtils.MsgCountResult result) {
                if (result == null || (mActivity != null && mActivity.isFinishing())) {
                    return;
                }
                showCount(moduleCount(result));
                onUnreadCount(result);
            }
        });
    }

    protected void onUnreadCount(IdentityMsgUtils.MsgCountResult result) {
        if (mListener != null) {
            mListener.onIdentityMsgBannerViewModuleUnreadCount(result);
        }
    }

    protected int moduleCount(IdentityMsgUtils.MsgCountResult result) {
        switch (mModuleId) {
            case 1:
                return result.homework + result.exam + result.active + result.todayleave + result.notice;
            case 2:
                return result.daily + result.room + result.manual;
            case 3:
                return result.notice;
            default:
                return result.total();
        }
    }

    protected void showCount(int count) {
        mMsgText.setText(count > 0 ? count + "条新消息" : "暂无新消息");
        mClearButton.setVisibility(count > 0 ? VISIBLE : GONE);
    }

    /** Marks this module's messages read on the server and here. */
    protected void clearUnread() {
        IdentityBean identity = identity();
        if (identity != null) {
            IdentityMsgUtils.clearMsgCount(getContext(), identity, mModuleId);
        }
        showCount(0);
        onUnreadClear();
    }

    protected void onUnreadClear() {
        if (mListener != null) {
            mListener.onIdentityMsgBannerViewUnreadClear();
        }
    }
}
