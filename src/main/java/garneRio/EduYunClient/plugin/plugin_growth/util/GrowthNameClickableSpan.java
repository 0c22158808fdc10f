/*
 * Makes a span of text show a user's name in a set colour without an underline and, when tapped,
 * asks the host interface to open that user's page for the uid.
 */
package garneRio.EduYunClient.plugin.plugin_growth.util;

import android.app.Activity;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.impl.HostImpl;

/** A user's name in growth and album text: coloured, not underlined, opens the user's page. */
public class GrowthNameClickableSpan extends ClickableSpan {
    private final Activity activity;
    private final long uid;
    private final int color;

    public GrowthNameClickableSpan(Activity activity, long uid) {
        // Without a colour argument the span takes the colour resource used for names in growth
        // comments.
        this(activity, uid, activity.getResources().getColor(R.color.growth_item_comment_name));
    }

    public GrowthNameClickableSpan(Activity activity, long uid, int color) {
        this.activity = activity;
        this.uid = uid;
        this.color = color;
    }

    @Override
    public void onClick(View widget) {
        HostImpl.getHostInterface(activity).goUserCenterActivity(activity, uid);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(color);
        // Turns off the underline that ClickableSpan draws by default, so only the colour marks
        // the name as tappable.
        ds.setUnderlineText(false);
    }
}
