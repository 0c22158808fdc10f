/*
 * Shows a message's recipients as a read-only row of image "chips" inside an EditText, each chip
 * being an ImageSpan whose bitmap is rendered from a temporary TextView or ImageView. setContacts
 * stores the map and resets mIndex to 0. The next onDraw then appends a hint chip and calls
 * addAllSpan, which builds name chips on a worker thread into mSpannableStringBuilder and posts
 * the final setText back to the main looper. When mContactEntities holds more than ten entries,
 * the list starts collapsed to ten chips plus a "······" chip that expands it. In edit state,
 * chips come from ContactsSelectedUtils.selectedData, carry a cancel icon and drop their contact
 * when tapped, and an add chip follows them; setParentActivity must be called before the first
 * build, since addAllSpan calls showLoad on the parent without a null check.
 */
package garneRio.EduYunClient.plugin.plugin_chat.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_chat.ui.BatchSendingChatDetailActivity;
import garneRio.EduYunClient.plugin.plugin_chat.utils.UIUtils;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.person.PersonData;
import garneRio.EduYunClient.support.util.ContactsSelectedUtils;
import garneRio.EduYunClient.support.util.ScreenlUtil;

public class SendDetailCloudEditText extends EditText {
    private BatchSendingChatDetailActivity mParentActivity;
    private ClickableSpan mAddTouchSpan;
    private MyImageSpan mAddImgSpan;
    private Drawable rightDrawable;
    private int drawablePadding;
    private Drawable addDrawable;
    /**
     * Build trigger flag: 0 means chips still need building on the next draw, and -1 means they
     * are built or being built, so onDraw starts the build at most once per setContacts.
     */
    private int mIndex = 0;
    /**
     * Its size decides whether the list starts collapsed to ten, even in edit state, where the
     * chips themselves come from ContactsSelectedUtils.selectedData.
     */
    private Map<String, PersonData> mContactEntities;
    /**
     * When true, chips get a cancel icon and tap-to-remove, and an add chip is appended after
     * them.
     */
    private boolean mIsEditState;
    /**
     * Padding in pixels around every chip's FrameLayout, taken from common_dp_3.
     */
    private int itemPadding;
    /**
     * Working copy that the worker thread in addAllSpan appends names and spans to; it replaces
     * the view's text on the main thread once complete.
     */
    private SpannableStringBuilder mSpannableStringBuilder;
    private int mClassId;//发送对象如果是学生,班级编号

    public SendDetailCloudEditText(Context context) {
        super(context);
        init();
    }

    public SendDetailCloudEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SendDetailCloudEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }


    /**
     * Deferring the build until drawing means the view has been measured, so the getMeasuredWidth
     * and getMeasuredHeight calls that size the chips return real values. Nothing is built until
     * setContacts has supplied a non-null map.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (mIndex == 0) {
            if (mContactEntities != null) {
                initData();
                mIndex = -1;
            }
        }
        super.onDraw(canvas);
    }

    /**
     * The hint chip goes in first, then the name chips; 12 contacts start collapsed (isAllShow
     * false), while 8 are all shown (true).
     */
    private void initData() {
        initTip();
        if (mContactEntities.size() > 10) {
            addAllSpan(getContext(), false);
        } else {
            addAllSpan(getContext(), true);
        }
    }

    /**
     * Appends the receive_person_m string and covers exactly that range with an image chip drawn
     * from a single-line, hint-coloured TextView. The range is counted back from the end: for
     * empty text and a 4-character tip, the span covers 0 to 4. Bitmap bounds are divided by
     * screen density, so at density 2.0 a 200-pixel-wide bitmap is drawn 100 pixels wide. The
     * cursor is then moved to the end.
     */
    private void initTip() {
        String tip = getContext().getString(R.string.receive_person_m);
        getText().append(tip);
        // Copying into a SpannableString carries over the spans already on the text, so earlier
        // chips survive the setText below.
        SpannableString spannableString = new SpannableString(getText());
        UnSpanText unSpanText = new UnSpanText(spannableString.length() - tip.length(), spannableString.length(), tip);
        int start = unSpanText.start;
        int end = unSpanText.end;

        TextView textView = new TextView(getContext());
        textView.setMaxWidth(getMeasuredWidth());
        textView.setMaxHeight(getMeasuredHeight());
        textView.setText(unSpanText.showText.toString());
        textView.setSingleLine(true);
        textView.setTextSize(getContext().getResources().getDimensionPixelOffset(R.dimen.small_text_size));
        textView.setTextColor(getContext().getResources().getColor(R.color.app_text_color_hint));

        FrameLayout frameLayout = new FrameLayout(getContext());
        frameLayout.setPadding(itemPadding, itemPadding, itemPadding, itemPadding);
        frameLayout.addView(textView);
        BitmapDrawable bitmapDrawable = (BitmapDrawable) UIUtils.convertViewToDrawable(frameLayout);
        bitmapDrawable.setBounds(0, 0, (int) (bitmapDrawable.getIntrinsicWidth() / ScreenlUtil.getDensity(getContext())), (int) (bitmapDrawable.getIntrinsicHeight() / ScreenlUtil.getDensity(getContext())));
        spannableString.setSpan(new MyImageSpan(bitmapDrawable, unSpanText.showText.toString()), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        setText(spannableString);
        setSelection(spannableString.length());
    }

    public void setClassId(int classId) {
        mClassId = classId;
    }

    /**
     * Starts from the current text, normally just the hint chip, and shows the parent's loading
     * indicator before building chips off the main thread. mIndex is set to -1 right away, before
     * the worker finishes, so a redraw during the build does not start a second one.
     */
    private void addAllSpan(final Context context, final boolean isAllShow) {
        mSpannableStringBuilder = new SpannableStringBuilder(getText());
        mParentActivity.showLoad();
        // The application context is captured for the views created on the worker thread and for
        // the main-thread Handler.
        final Context appContext = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<SpanData> spanDataList = new ArrayList<>();
                if (mIsEditState) {
                    //删除模式
                    Iterator<Map.Entry<String, PersonData>> iterator = ContactsSelectedUtils.selectedData.entrySet().iterator();
                    // In collapsed mode, the size check ends the loop once the tenth chip is
                    // added, even if entries remain; with isAllShow true, every entry is used.
                    while (iterator.hasNext() && (isAllShow || spanDataList.size() != 10)) {
                        Map.Entry<String, PersonData> entry = iterator.next();
                        final String key = entry.getKey();
                        PersonData personData = entry.getValue();

                        SpanData spanData = new SpanData();
                        String userName;
                        // When the key yields a nonzero child uid and mClassId is set, the
                        // class-child name from DBCacheImpl is appended in parentheses after the
                        // real name. Otherwise the real name is used alone, falling back to the
                        // show name when it is empty.
                        long childId = ContactsSelectedUtils.getChildUid(key);
                        if (childId != 0 && mClassId != 0) {
                            userName = personData.getRealName() + "(" + DBCacheImpl.getClassChildName(mClassId, personData.uid, childId, false) + ")";
                        } else {
                            userName = personData.getRealName();
                        }
                        if (TextUtils.isEmpty(userName)) {
                            userName = personData.getShowName();
                        }

                        mSpannableStringBuilder.append(userName);
                        // The name was just appended, so its range is the last userName.length()
                        // characters: a builder of length 5 after appending "Anna" gives 1 to 5.
                        UnSpanText unSpanText = new UnSpanText(mSpannableStringBuilder.length() - userName.length(), mSpannableStringBuilder.length(), userName);
                        // Each chip view is capped at this view's measured height, then its bitmap
                        // is scaled down by density like the hint chip.
                        BitmapDrawable bitmapDrawable = (BitmapDrawable) UIUtils.convertViewToDrawable(getSpanView(appContext, unSpanText.showText.toString(), getMeasuredHeight()));
                        bitmapDrawable.setBounds(0, 0, (int) (bitmapDrawable.getIntrinsicWidth() / ScreenlUtil.getDensity(getContext())), (int) (bitmapDrawable.getIntrinsicHeight() / ScreenlUtil.getDensity(getContext())));
                        final MyImageSpan imageSpan = new MyImageSpan(bitmapDrawable, unSpanText.showText.toString());

                        spanData.start = unSpanText.start;
                        spanData.end = unSpanText.end;
                        spanData.myImageSpan = imageSpan;
                        // Tapping removes the contact from the shared selection and deletes its
                        // chip text; the span's position is looked up at tap time because earlier
                        // removals shift offsets.
                        spanData.clickableSpan = new Clickable(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ContactsSelectedUtils.selectedData.remove(key);

                                getText().replace(getText().getSpanStart(imageSpan), getText().getSpanEnd(imageSpan), "");
                                getText().removeSpan(imageSpan);
                                getText().removeSpan(this);

                                // In collapsed mode the whole field is rebuilt, so the next unseen
                                // contact can fill the freed slot among the ten.
                                if (!isAllShow) {
                                    clearSpans();
                                    initTip();
                                    addAllSpan(appContext, isAllShow);
                                }
                            }
                        });

                        spanDataList.add(spanData);
                    }
                } else {
                    // Read-only mode reads the raw real_name and nick_name fields, and these chips
                    // get no clickable span.
                    Iterator iterator = mContactEntities.entrySet().iterator();
                    while (iterator.hasNext() && (isAllShow || spanDataList.size() != 10)) {
                        Map.Entry entry = (Map.Entry) iterator.next();

                        final String key = (String) entry.getKey();
                        PersonData personData = (PersonData) entry.getValue();

                        SpanData spanData = new SpanData();
                        String userName;
                        long childId = ContactsSelectedUtils.getChildUid(key);
                        if (childId != 0 && mClassId != 0) {
                            userName = personData.real_name + "(" + DBCacheImpl.getClassChildName(mClassId, personData.uid, childId, false) + ")";
                        } else {
                            userName = personData.real_name;
                        }
                        if (TextUtils.isEmpty(userName)) {
                            userName = personData.nick_name;
                        }

                        mSpannableStringBuilder.append(userName);
                        UnSpanText unSpanText = new UnSpanText(mSpannableStringBuilder.length() - userName.length(), mSpannableStringBuilder.length(), userName);
                        BitmapDrawable bitmapDrawable = (BitmapDrawable) UIUtils.convertViewToDrawable(getSpanView(appContext, unSpanText.showText.toString(), getMeasuredHeight()));
                        bitmapDrawable.setBounds(0, 0, (int) (bitmapDrawable.getIntrinsicWidth() / ScreenlUtil.getDensity(getContext())), (int) (bitmapDrawable.getIntrinsicHeight() / ScreenlUtil.getDensity(getContext())));
                        final MyImageSpan imageSpan = new MyImageSpan(bitmapDrawable, unSpanText.showText.toString());

                        spanData.start = unSpanText.start;
                        spanData.end = unSpanText.end;
                        spanData.myImageSpan = imageSpan;

                        spanDataList.add(spanData);
                    }
                }

                // Spans are attached only after every name is appended. SPAN_EXCLUSIVE_EXCLUSIVE
                // keeps text inserted at a chip's edge outside the span.
                for (int i = 0; i < spanDataList.size(); i++) {
                    SpanData spanData = spanDataList.get(i);

                    if (spanData.clickableSpan != null) {
                        mSpannableStringBuilder.setSpan(spanData.clickableSpan, spanData.start, spanData.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    mSpannableStringBuilder.setSpan(spanData.myImageSpan, spanData.start, spanData.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                // The finished builder is applied on the main looper. The more chip is appended
                // before the add chip, so when both appear the add chip is last; the loading
                // indicator is dismissed afterwards.
                new Handler(appContext.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        setText(mSpannableStringBuilder);
                        // The more chip is needed only when the list is collapsed and over ten
                        // entries exist; with exactly ten, nothing was cut.
                        if (!isAllShow && mContactEntities.size() > 10) {
                            drawMoreDrawable();
                        }
                        if (mIsEditState) {
                            drawAddContactDrawable();
                        }
                        mParentActivity.dismissLoad();
                    }
                });
            }
        }).start();
        mIndex = -1;
    }

    /**
     * 是否是删除模式
     */
    public void setContacts(Map<String, PersonData> contactEntities, boolean isEditState) {
        // Existing text is cleared only if a previous map was set. Resetting mIndex to 0 and
        // invalidating makes the next onDraw build the hint and chips for the new map.
        mIsEditState = isEditState;
        if (mContactEntities != null) {
            clearSpans();
        }

        mContactEntities = contactEntities;
        mIndex = 0;
        invalidate();
    }

    public void setParentActivity(BatchSendingChatDetailActivity activity) {
        mParentActivity = activity;
    }

    /**
     * Rebuilds the field in its collapsed form: clears everything, re-adds the hint, and shows at
     * most ten chips plus the more chip when needed.
     */
    public void showBack() {
        clearSpans();
        initTip();
        addAllSpan(getContext(), false);
    }

    /**
     * Run by every constructor.
     */
    private void init() {
        //长按禁止弹出复制粘贴菜单
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        // LinkMovementMethod delivers taps on ClickableSpans to their onClick, which the chip,
        // more and add actions rely on.
        setMovementMethod(LinkMovementMethod.getInstance());

        rightDrawable = getResources().getDrawable(R.drawable.yellowcancel);
        addDrawable = getResources().getDrawable(R.drawable.addmore);
        addDrawable.setBounds(0, 0, addDrawable.getMinimumWidth(), addDrawable.getMinimumHeight());
        drawablePadding = getResources().getDimensionPixelOffset(R.dimen.common_dp_10);
        itemPadding = getResources().getDimensionPixelOffset(R.dimen.common_dp_3);
        // A null key listener blocks keyboard input, so the text changes only through this class's
        // methods.
        setKeyListener(null);
    }

    /**
     * When the cursor lands one position before the end of a chip, it is pushed to that chip's end
     * so it cannot sit inside the image: for a chip spanning 4 to 8, a selStart of 7 becomes 8.
     * Only the first matching chip is handled, and selEnd is passed on unchanged.
     */
    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        Editable text = getText();
        int length = getText().length();
        MyImageSpan[] myImageSpans = text.getSpans(0, length, MyImageSpan.class);

        for (MyImageSpan span : myImageSpans) {
            if (getText().getSpanEnd(span) - 1 == selStart) {
                selStart++;
                setSelection(selStart);
                break;
            }
        }
        super.onSelectionChanged(selStart, selEnd);
    }

    /**
     * Replacing the text drops the hint, every chip and all their spans.
     */
    private void clearSpans() {
        setText(new SpannableString(""));
    }

    /**
     * Appends a six-dot marker chip in black text; the hard-coded 6 equals the tip's length, so
     * the span covers exactly the dots. Tapping it rebuilds the list with every contact shown and
     * calls the parent's showMore.
     */
    private void drawMoreDrawable() {
        String tip = "······";
        getText().append(tip);

        SpannableString spannableString = new SpannableString(getText());
        UnSpanText unSpanText = new UnSpanText(spannableString.length() - 6, spannableString.length(), tip);
        int start = unSpanText.start;
        int end = unSpanText.end;

        TextView textView = new TextView(getContext());
        textView.setMaxWidth(getMeasuredWidth());
        textView.setMaxHeight(getMeasuredHeight());
        textView.setText(unSpanText.showText.toString());
        textView.setSingleLine(true);
        textView.setTextSize(getContext().getResources().getDimensionPixelOffset(R.dimen.small_text_size));
        textView.setTextColor(getContext().getResources().getColor(R.color.common_text_black_color));

        FrameLayout frameLayout = new FrameLayout(getContext());
        frameLayout.setPadding(itemPadding, itemPadding, itemPadding, itemPadding);
        frameLayout.addView(textView);
        BitmapDrawable bitmapDrawable = (BitmapDrawable) UIUtils.convertViewToDrawable(frameLayout);
        bitmapDrawable.setBounds(0, 0, (int) (bitmapDrawable.getIntrinsicWidth() / ScreenlUtil.getDensity(getContext())), (int) (bitmapDrawable.getIntrinsicHeight() / ScreenlUtil.getDensity(getContext())));
        spannableString.setSpan(new MyImageSpan(bitmapDrawable, unSpanText.showText.toString()), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        OnClickListener onClickListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                clearSpans();
                initTip();
                addAllSpan(getContext(), true);
                mParentActivity.showMore();
            }
        };
        spannableString.setSpan(new Clickable(onClickListener), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        setText(spannableString);
        setSelection(spannableString.length());
    }

    /**
     * A single space holds the add chip, so its range is the last character. Unlike the other
     * chips, its bitmap keeps its intrinsic size without density scaling. Tapping it finishes the
     * parent activity if one is set, and both spans are kept in mAddImgSpan and mAddTouchSpan.
     */
    private void drawAddContactDrawable() {
        getText().append(" ");
        SpannableString spannableString = new SpannableString(getText());
        UnSpanText unSpanText = new UnSpanText(spannableString.length() - 1, spannableString.length(), " ");

        BitmapDrawable bitmapDrawable = (BitmapDrawable) UIUtils.convertViewToDrawable(getAddSpanView(getContext()));
        bitmapDrawable.setBounds(0, 0, bitmapDrawable.getIntrinsicWidth(), bitmapDrawable.getIntrinsicHeight());
        mAddImgSpan = new MyImageSpan(bitmapDrawable, unSpanText.showText.toString());

        int start = unSpanText.start;
        int end = unSpanText.end;

        spannableString.setSpan(mAddImgSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mAddTouchSpan = new Clickable(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mParentActivity != null) {
                    mParentActivity.finish();
                }
            }
        });
        spannableString.setSpan(mAddTouchSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        setText(spannableString);
        setSelection(spannableString.length());
    }

    /**
     * Builds the view for one name chip: a single-line black TextView on the mentions background,
     * inside a padded FrameLayout. In edit state the cancel icon sits right of the text, with its
     * bounds multiplied by density, while the whole bitmap is later divided by density.
     */
    private View getSpanView(Context context, String contactName, int maxHeight) {
        TextView textView = new TextView(context);
        textView.setMaxHeight(maxHeight);
        if (mIsEditState) {
            rightDrawable.setBounds(0, 0, (int) (rightDrawable.getIntrinsicWidth() * ScreenlUtil.getDensity(getContext())), (int) (rightDrawable.getIntrinsicHeight() * ScreenlUtil.getDensity(getContext())));
            textView.setCompoundDrawables(null, null, rightDrawable, null);
            textView.setCompoundDrawablePadding(drawablePadding);
        }
        textView.setText(contactName);
        textView.setSingleLine(true);
        textView.setTextSize(getContext().getResources().getDimensionPixelOffset(R.dimen.small_text_size));
        textView.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.cloud_edittext_common_mentions_background));
        textView.setTextColor(getContext().getResources().getColor(R.color.common_text_black_color));

        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setPadding(itemPadding, itemPadding, itemPadding, itemPadding);
        frameLayout.addView(textView);

        return frameLayout;
    }

    /**
     * Wraps addDrawable in a padded FrameLayout; both views are created with this view's own
     * context rather than the argument.
     */
    public View getAddSpanView(Context context) {
        ImageView imageView = new ImageView(getContext());
        imageView.setImageDrawable(addDrawable);
        FrameLayout frameLayout = new FrameLayout(getContext());
        frameLayout.setPadding(itemPadding, itemPadding, itemPadding, itemPadding);
        frameLayout.addView(imageView);

        return frameLayout;
    }

    /**
     * ImageSpan that also remembers the text it covers, readable through getShowText.
     */
    private class MyImageSpan extends ImageSpan {
        private String showText;

        public MyImageSpan(Drawable drawable, String mShowText) {
            super(drawable);
            showText = mShowText;
        }

        public String getShowText() {
            return showText;
        }
    }

    /**
     * Holds a half-open range from start to end and the text it covers, used to place a span over
     * just-appended text.
     */
    private class UnSpanText {
        public int start, end;
        public CharSequence showText;

        public UnSpanText(int start, int end, CharSequence showText) {
            this.start = start;
            this.end = end;
            this.showText = showText;
        }
    }

    /**
     * ClickableSpan that forwards taps to a wrapped OnClickListener.
     */
    class Clickable extends ClickableSpan implements OnClickListener {
        private final OnClickListener mListener;

        public Clickable(OnClickListener l) {
            mListener = l;
        }

        @Override
        public void onClick(View v) {
            mListener.onClick(v);
        }
    }

    /**
     * 待最后绘制到EditText上的数据
     */
    private class SpanData {
        /**
         * start and end are the builder offsets at the moment the name was appended. clickableSpan
         * stays null for read-only chips, so only the image span is set for them.
         */
        public int start, end;
        public MyImageSpan myImageSpan;
        public ClickableSpan clickableSpan;
    }
}
