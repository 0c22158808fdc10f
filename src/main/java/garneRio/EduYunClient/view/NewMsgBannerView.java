package garneRio.EduYunClient.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import garneRio.EduYunClient.account.IdentityMsgUtils;

/**
 * The unread banner of a module list (attendance, notices): as IdentityMsgBannerView, plus a
 * "publish" button for those who may publish, and a HasMessageListener told whether there are
 * unread messages.
 */
public class NewMsgBannerView extends IdentityMsgBannerView {

    public interface onNewMsgBannerViewListenerEx {
        void onNewMsgBannerViewUnreadClear();

        void onNewMsgBannerViewReadAll();

        void onNewMsgBannerViewPublish();

        void onNewMsgBannerViewModuleUnreadCount(IdentityMsgUtils.MsgCountResult result);
    }

    public interface HasMessageListener {
        void hasMessage(IdentityMsgUtils.MsgCountResult result);

        void clearMessage();
    }

    private onNewMsgBannerViewListenerEx mListenerEx;
    private HasMessageListener mHasMessageListener;
    private final TextView mPublishButton;

    public NewMsgBannerView(Context context) {
        this(context, null);
    }

    public NewMsgBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int p = (int) (10 * getResources().getDisplayMetrics().density);
        mPublishButton = new TextView(context);
        mPublishButton.setText("发布");
        mPublishButton.setTextColor(Color.WHITE);
        mPublishButton.setBackgroundColor(0xFF43A047);
        mPublishButton.setPadding(p, p / 2, p, p / 2);
        mPublishButton.setVisibility(GONE);
        mPublishButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListenerEx != null) {
                    mListenerEx.onNewMsgBannerViewPublish();
                }
            }
        });
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.leftMargin = p / 2;
        addView(mPublishButton, lp);
    }

    public void setParam(int moduleId, Activity activity, onNewMsgBannerViewListenerEx listener) {
        mListenerEx = listener;
        setParam(moduleId, activity, (onIdentityMsgBannerViewListener) null);
    }

    public void setHasMessageListener(HasMessageListener listener) {
        mHasMessageListener = listener;
    }

    /** Shows or hides the publish button. */
    public void setPublishOpen(boolean open) {
        mPublishButton.setVisibility(open ? VISIBLE : GONE);
    }

    /** The user has seen the messages: marks them read. */
    public void watched() {
        clearUnread();
    }

    @Override
    protected void onUnreadCount(IdentityMsgUtils.MsgCountResult result) {
        if (mHasMessageListener != null) {
            if (moduleCount(result) > 0) {
                mHasMessageListener.hasMessage(result);
            } else {
                mHasMessageListener.clearMessage();
            }
        }
        if (mListenerEx != null) {
            mListenerEx.onNewMsgBannerViewModuleUnreadCount(result);
        }
    }

    @Override
    protected void clearUnread() {
        super.clearUnread();
        if (mListenerEx != null) {
            mListenerEx.onNewMsgBannerViewReadAll();
        }
    }

    @Override
    protected void onUnreadClear() {
        if (mHasMessageListener != null) {
            mHasMessageListener.clearMessage();
        }
        if (mListenerEx != null) {
            mListenerEx.onNewMsgBannerViewUnreadClear();
        }
    }
}
