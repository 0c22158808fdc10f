/*
 * EditText that shows topic text as TopicSpan ranges and makes each range act as one unit. A
 * TopicInputFilter, which reads the current color and topic list through an anonymous subclass, is
 * applied whenever text passes through the filters. updateTopics strips every TopicSpan and calls
 * setText, sending the whole text through those filters again. onSelectionChanged stops the caret
 * from landing inside a span and widens selections to whole spans. The wrapped InputConnection
 * turns a backspace just after a span-ending '#' into deleting or selecting that span.
 * mSelectionStart and mSelectionEnd record the last handled selection, so the callbacks raised by
 * the view's own setSelection calls end at once.
 */
package garneRio.EduYunClient.topic;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.util.MyTextUtils;

public class TopicEditText extends AppCompatEditText implements TextWatcher {
    /**
     * Last selection already handled. onSelectionChanged compares against it to skip repeated
     * callbacks.
     */
    private int mSelectionStart = 0;//光标位置
    private int mSelectionEnd = 0;
    /**
     * Length captured before each edit, so afterTextChanged can tell insertions from deletions.
     */
    private int mSaveEditTextLength;//文本长度
    private List<TopicBean> mTopicBeans;//话题数据
    private int mTopicColor;//颜色
    /**
     * When true, a backspace selects the whole topic instead of deleting it.
     */
    private boolean mDelSelection=false;//删除话题时是否整个选择
    /**
     * Created once with no target. The real connection is attached each time
     * onCreateInputConnection runs.
     */
    private MyInputConnection mInputConnection;

    public TopicEditText(Context context) {
        super(context);
        init();
    }

    public TopicEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TopicEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mInputConnection = new MyInputConnection(null, true);
        // The filter reads the color and the topic list through these overrides, so it always sees
        // the current values rather than copies.
        MyTextUtils.addInputFilter(this,new TopicInputFilter(this) {
            @Override
            public int getShowColor() {
                return TopicEditText.this.mTopicColor;
            }

            @Override
            public Collection<TopicBean> getTopicBeans() {
                return TopicEditText.this.mTopicBeans;
            }
        });
        mTopicColor=getContext().getResources().getColor(R.color.app_common_color);
        // The watcher is registered last, after the filter and the color are set up.
        addTextChangedListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        mSaveEditTextLength=TextUtils.isEmpty(s)?0:s.length();
    }
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
    @Override
    public void afterTextChanged(Editable s) {
        // Only growth triggers re-styling; deletions leave the spans as they are. The setText
        // inside updateTopics fires this watcher again, and while the length is unchanged this
        // check is false, which stops it from looping.
        if(s.length()>mSaveEditTextLength){
            updateTopics();
        }
    }

    public void setDelSelection(boolean delSelection) {
        mDelSelection = delSelection;
    }

    /**
     * Re-styles only when the color actually changes.
     */
    public void setTopicColor(int color){
        if(mTopicColor!=color){
            mTopicColor=color;
            updateTopics();
        }
    }

    /**
     * Copies the given topics into the held list. A null or empty argument clears the list, or
     * leaves it null if none was ever set. The text is re-styled in every case.
     */
    public void resetTopBeans(Collection<TopicBean> topicBeans){
        if(topicBeans!=null&&topicBeans.size()!=0){
            if(mTopicBeans==null){
                mTopicBeans=new ArrayList<>(topicBeans);
            }else {
                mTopicBeans.clear();
                mTopicBeans.addAll(topicBeans);
            }
        }else if(mTopicBeans!=null){
            mTopicBeans.clear();
        }
        updateTopics();
    }
    /**
     * Strips spans and reapplies the filters through setText. Empty or null text returns at once.
     */
    private void updateTopics(){
        Editable editable=getText();
        if(editable==null){
            return;
        }
        int len=editable.length();
        if(len==0){
            return;
        }
        // Captured before setText, because setText moves the caret.
        int selectionStart=getSelectionStart();
        int selectionEnd=getSelectionEnd();
        TopicSpan[] spans = editable.getSpans(0, len, TopicSpan.class);
        if(spans!=null){
            for(int i=0,num=spans.length;i<num;i++){
                editable.removeSpan(spans[i]);
            }
        }
        setText(editable);
        // The saved selection is restored only while the view has focus.
        if(!hasFocus()){
            return;
        }
        setSelection(selectionStart,selectionEnd);
    }

    /**
     * Wraps the framework connection so that keyboard deletions pass through the overrides below.
     */
    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttr) {
        mInputConnection.setTarget(super.onCreateInputConnection(outAttr));
        return mInputConnection;
    }

    private class MyInputConnection extends InputConnectionWrapper {
        private MyInputConnection(InputConnection target, boolean mutable) {
            super(target, mutable);
        }

        @Override
        public boolean sendKeyEvent(KeyEvent event) {
            // Handles only the key-down of a backspace with no selection; every other event goes
            // to the wrapped connection.
            if (event.getKeyCode() == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                //如果没有选中文本,如果光标左边文本是#符号
                //把当前光标到#号与之间的文本删掉
                if (getSelectionStart()==getSelectionEnd()&&doDel()){
                    return true;
                }
            }
            return super.sendKeyEvent(event);
        }
        @Override
        public boolean deleteSurroundingText(int beforeLength, int afterLength) {
            // Catches soft-keyboard deletes where beforeLength is exactly one more than
            // afterLength, for example (1, 0).
            if((beforeLength - afterLength) == 1 && doDel()){
                return true;
            }
            return super.deleteSurroundingText(beforeLength, afterLength);
        }

        /**
         * Returns true only when it has dealt with the deletion itself. This needs topics present,
         * the caret past index 2, text longer than 2, a '#' just before the caret and a TopicSpan
         * ending exactly at the caret. For example, a span over 3..9 with the caret at 9 is
         * deleted, or selected if mDelSelection is set.
         */
        private boolean doDel(){
            if(mTopicBeans==null||mTopicBeans.size()==0){
                return false;
            }
            int selectionStart=getSelectionStart();
            if(selectionStart<=2){
                return false;
            }
            Editable editable=getText();
            if(editable==null){
                return false;
            }
            int len=editable.length();
            if(len<=2){
                return false;
            }
            if(editable.charAt(selectionStart-1)=='#'){
                TopicSpan[] spans = editable.getSpans(0, len, TopicSpan.class);
                if(spans!=null){
                    for (TopicSpan span : spans) {
                        int spanEnd = editable.getSpanEnd(span);
                        if(spanEnd==selectionStart){
                            int spanStart=editable.getSpanStart(span);
                            // Selecting instead of deleting means the next backspace removes the
                            // span through the normal path, since a selection is then present.
                            if(mDelSelection){
                                TopicEditText.this.setSelection(spanStart,spanEnd);
                            }else {
                                editable.delete(spanStart,spanEnd);
                            }
                            return true;
                        }
                    }
                }
            }
            return false;
        }
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        // Also ends the callback raised by the setSelection calls below, because _setSelection
        // saves the new values first.
        if(mSelectionStart==selStart&&mSelectionEnd==selEnd){
            return;
        }
        if(mTopicBeans==null||mTopicBeans.size()==0){
            saveSelection(selStart,selEnd);
            return;
        }
        Editable editable=getText();
        if(editable==null){
            saveSelection(selStart,selEnd);
            return;
        }
        int len=editable.length();
        if(len==0){
            saveSelection(selStart,selEnd);
            return;
        }
        TopicSpan[] spans = editable.getSpans(0, len, TopicSpan.class);
        if(spans==null||spans.length==0){
            saveSelection(selStart,selEnd);
            return;
        }
        // A caret strictly inside a span jumps to the span's end; a caret exactly at either edge
        // stays put. For example, with a span over 3..9, a caret at 5 moves to 9.
        if(selStart==selEnd){
            for (TopicSpan span : spans) {
                int spanStart=editable.getSpanStart(span);
                int spanEnd=editable.getSpanEnd(span);
                if(selStart>spanStart&&selStart<spanEnd){
                    saveSelection(spanEnd);
                    setSelection(spanEnd);
                    return;
                }
            }
        }else {
            // Each end of the selection that lies inside a span is pushed outward to that span's
            // edge. With spans over 3..9 and 12..18, a selection of 5..14 becomes 3..18, and 5..7
            // becomes 3..9. The method returns as soon as both ends have been adjusted.
            boolean isStartChanged=false;
            boolean isEndChanged=false;
            int newStart=0,newEnd=0;
            for (TopicSpan span : spans) {
                int spanStart=editable.getSpanStart(span);
                int spanEnd=editable.getSpanEnd(span);
                if(selStart>spanStart&&selStart<spanEnd){
                    if(isEndChanged){
                        _setSelection(spanStart,newEnd );
                        return;
                    }else {
                        isStartChanged=true;
                        newStart=spanStart;
                    }
                }
                if (selEnd>spanStart&&selEnd<spanEnd){
                    if(isStartChanged){
                        _setSelection(newStart,spanEnd);
                        return;
                    }else {
                        isEndChanged=true;
                        newEnd=spanEnd;
                    }
                }
            }
            // When only one end fell inside a span, the other end keeps its original value.
            if(isStartChanged||isEndChanged){
                if(!isStartChanged){
                    newStart=selStart;
                }
                if(!isEndChanged){
                    newEnd=selEnd;
                }
                _setSelection(newStart,newEnd);
                return;
            }
        }
        // No end lay inside a span, so the selection is only recorded.
        saveSelection(selStart,selEnd);
    }

    /**
     * Saves before calling setSelection, so the callback it triggers matches the saved values and
     * returns at once.
     */
    private void _setSelection(int newStart,int newEnd){
        saveSelection(newStart,newEnd);
        if(newStart==newEnd){
            setSelection(newStart);
        }else {
            setSelection(newStart,newEnd);
        }
    }
    private void saveSelection(int start){
        saveSelection(start,start);
    }
    private void saveSelection(int start,int end){
        mSelectionStart=start;
        mSelectionEnd=end;
    }

    /**
     * Topics with empty display text are ignored.
     */
    public void insertTopicBean(TopicBean bean) {
        String text=bean.getShowText();
        if(TextUtils.isEmpty(text)){
            return;
        }
        Editable editable=getText();
        // Into empty text the topic is added without a leading space and without the length check.
        if(TextUtils.isEmpty(editable)){
            editable.append(text);
        }else {
            text=" "+text;
            // A limit of 0 or less means no limit. For example, with a limit of 20, text length 15
            // and " #ab#" of length 5, the total of 20 does not exceed the limit, so the topic is
            // inserted.
            int max_text_num = MyTextUtils.getInputLength(this);
            if(max_text_num>0 && text.length()+editable.length()>max_text_num){
                return;
            }
            // Inserted at the caret while focused, otherwise appended. The growth in length then
            // triggers updateTopics through afterTextChanged.
            if(hasFocus()){
                editable.insert(getSelectionStart(),text);
            }else {
                editable.append(text);
            }
        }
    }
}
