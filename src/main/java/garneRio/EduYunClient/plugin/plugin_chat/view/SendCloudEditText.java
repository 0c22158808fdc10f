/*
 * Builds the receiver cloud as one spannable text of chips and rebuilds all of it after each
 * change. setContacts, setClassId and showBack change state and then rebuild. A chip tap does one
 * of three things: it unfolds the list, it drops one person from
 * ContactsSelectedUtils.selectedData and from the given map and then tells the parent activity, or
 * it asks the activity for more contacts. Taps only reach the activity once setParentActivity has
 * been called, but the cloud itself still changes without it.
 */
package garneRio.EduYunClient.plugin.plugin_chat.view;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Map;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_chat.ui.BatchSendingActivity;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.person.PersonData;
import garneRio.EduYunClient.support.util.ContactsSelectedUtils;

/**
 * The receivers of a group send, as a cloud of names after "receivers:". Tapping a name takes
 * that person out of the selection; with more than 10 people only the first 10 show, followed by
 * a "more" chip that shows them all; a "+" chip at the end opens the picker again.
 */
public class SendCloudEditText extends EditText {
    private static final int FOLDED_COUNT = 10;

    private BatchSendingActivity mParentActivity;
    private Map<String, PersonData> mContacts;
    private int mClassId;
    private boolean mShowAll;

    public SendCloudEditText(Context context) {
        super(context);
        init();
    }

    public SendCloudEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SendCloudEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * The field is not focusable and has no cursor, so it never takes typing. LinkMovementMethod
     * is what routes touches to the ClickableSpan chips.
     */
    private void init() {
        setFocusable(false);
        setLongClickable(false);
        setCursorVisible(false);
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void setParentActivity(BatchSendingActivity activity) {
        mParentActivity = activity;
    }

    /**
     * Rebuilds because nameOf adds a child's name only when the class id is not 0.
     */
    public void setClassId(int classId) {
        mClassId = classId;
        rebuild();
    }

    /**
     * Keeps the map by reference, with no copy, because remove taps edit it in place. Every new
     * set folds the cloud back to 10 names.
     */
    public void setContacts(Map<String, PersonData> contacts) {
        mContacts = contacts;
        mShowAll = false;
        rebuild();
    }

    /**
     * Folds the cloud back to its first 10 names.
     */
    public void showBack() {
        mShowAll = false;
        rebuild();
    }

    /**
     * The key's child uid and mClassId must both be nonzero before the child's class name is added
     * in brackets. getShowName is used only when the built name is empty.
     */
    private String nameOf(String key, PersonData person) {
        String name = person.getRealName();
        long childId = ContactsSelectedUtils.getChildUid(key);
        if (childId != 0 && mClassId != 0) {
            name = name + "(" + DBCacheImpl.getClassChildName(mClassId, person.uid, childId, false) + ")";
        }
        return TextUtils.isEmpty(name) ? person.getShowName() : name;
    }

    /**
     * The background and click spans both cover the text plus one space on each side, so the
     * coloured pill and the tap area match. The two trailing spaces fall outside them and act as
     * the gap between chips.
     */
    private void appendChip(SpannableStringBuilder builder, String text, int color, ClickableSpan click) {
        int start = builder.length();
        builder.append(' ').append(text).append(' ');
        builder.setSpan(new BackgroundColorSpan(color), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(click, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append("  ");
    }

    private void rebuild() {
        SpannableStringBuilder builder = new SpannableStringBuilder(getContext().getString(R.string.receive_person_m));
        if (mContacts != null) {
            int shown = 0;
            for (final Map.Entry<String, PersonData> entry : new ArrayList<>(mContacts.entrySet())) {
                // When folded, the entry that would be the 11th becomes the "…" chip and the loop
                // stops. For example, 15 people give 10 names, then "…", then "+". With exactly 10
                // people the loop ends first, so no "…" is added.
                if (!mShowAll && shown == FOLDED_COUNT) {
                    appendChip(builder, "…", 0xFFFFF3E0, new Chip() {
                        @Override
                        public void onClick(View widget) {
                            // Stays unfolded until setContacts or showBack resets the flag.
                            mShowAll = true;
                            rebuild();
                            if (mParentActivity != null) {
                                mParentActivity.showUpOnClick();
                            }
                        }
                    });
                    break;
                }
                appendChip(builder, nameOf(entry.getKey(), entry.getValue()) + " ×", 0xFFE3F2FD, new Chip() {
                    @Override
                    public void onClick(View widget) {
                        // The shared selection is trimmed first. When mContacts is that same map
                        // the second remove is skipped; otherwise the local map is trimmed too.
                        ContactsSelectedUtils.selectedData.remove(entry.getKey());
                        if (mContacts != ContactsSelectedUtils.selectedData) {
                            mContacts.remove(entry.getKey());
                        }
                        rebuild();
                        if (mParentActivity != null) {
                            mParentActivity.updateSelectData();
                        }
                    }
                });
                shown++;
            }
        }
        appendChip(builder, "+", 0xFFE8F5E9, new Chip() {
            @Override
            public void onClick(View widget) {
                if (mParentActivity != null) {
                    mParentActivity.selectMoreContact();
                }
            }
        });
        setText(builder);
    }

    /**
     * Draws every chip's text in dark grey without an underline, replacing ClickableSpan's link
     * look.
     */
    private abstract static class Chip extends ClickableSpan {
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(Color.rgb(0x33, 0x33, 0x33));
            ds.setUnderlineText(false);
        }
    }
}
