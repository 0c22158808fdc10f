/*
 * Builds a chip-style recipient input: committed entries appear as removable items in rows of
 * horizontal layouts stacked in a panel, and one EditText follows the last item. infoList is the
 * model; every change to it ends in Show(), which tears down every row and rebuilds them from
 * infoList, wrapping to a new row when the measured widths exceed the panel width. Typed text is
 * committed when a space is entered, when it passes 11 characters, or when getInfoList(true) is
 * called. The minimum length is 11 in register mode and 5 otherwise. Pressing delete at the start
 * of the box first selects the last item, and a second delete removes it.
 */
package garneRio.EduYunClient.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;

public class EditTextForSelectPerson {
    private Context context;
    private LinearLayout layoutPanel;
    private EditText editText;
    /**
     * Row layouts currently in the panel, kept so Show() can empty each row and detach the shared
     * editText before building new rows.
     */
    private List<LinearLayout> layoutList = new ArrayList<>();
    /**
     * Item views in display order, rebuilt by Show(); the delete-key handler selects the last one.
     */
    private List<ItemViewText> itemList = new ArrayList<>();
    private boolean forRegister = false;
    /**
     * Entries shown as items; an item's position is its index here.
     */
    private List<TextContent> infoList = new ArrayList<>();

    public EditTextForSelectPerson(Context context,LinearLayout layoutPanel){
        this.context = context;
        this.layoutPanel = layoutPanel;
        LinearLayout layout = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.item_send_notice_text_layout,this.layoutPanel,false);
        editText = (EditText)LayoutInflater.from(context).inflate(R.layout.item_send_notice_text_edit_text,layout,false);
        layout.addView(editText);
        this.layoutPanel.addView(layout);
        layoutList.add(layout);
        editText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                //光标在输入框开头时按删除键,选中最后一个元素
                if(keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN && ((EditText)v).getSelectionStart()==0){
                    // The item is only selected here; del_from_edit tells that item's key listener
                    // to swallow the next delete event it gets, so this same key press does not
                    // also remove it.
                    if(itemList.size()>0){
                        itemList.get(itemList.size()-1).setCheck();
                        del_from_edit = true;
                        return true;
                    }
                }
                return false;
            }
        });
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                int space = text.lastIndexOf(' ');
                if(space>=0){//如果有空格
                    // All spaces are stripped, so "12345 " commits "12345" while "123 " in normal
                    // mode is too short and is put back without the space, with a message.
                    String content = text.replaceAll(" ", "");
                    if(forRegister){//如果是注册,使用手机号
                        // In register mode a leftover of 0 or 1 characters gets no message and the
                        // text is left as typed.
                        if(content.length()>=11) {
                            TextContent textContent = new TextContent();
                            textContent.addBySelf = true;
                            textContent.showContent = content;
                            textContent.realContent = content;
                            infoList.add(textContent);
                            // setText re-enters afterTextChanged with empty text, which only runs
                            // Show() again.
                            editText.setText("");
                        }else if(content.length()>1){
                            showMessage(R.string.tips_please_input_11_phone);
                            editText.setText(content);
                            editText.setSelection(content.length());
                        }
                    }else{//不是注册,直接使用5-11位数字
                        if(content.length()>=5) {
                            TextContent textContent = new TextContent();
                            textContent.addBySelf = true;
                            textContent.showContent = content;
                            textContent.realContent = content;
                            infoList.add(textContent);
                            editText.setText("");
                        }else{
                            showMessage(R.string.tips_please_input_5_11_number);
                            editText.setText(content);
                            editText.setSelection(content.length());
                        }

                    }
                }else if(text.length()>11){
                    String content = text.substring(0,11);
                    TextContent textContent = new TextContent();
                    textContent.addBySelf = true;
                    textContent.showContent = content;
                    textContent.realContent = content;
                    infoList.add(textContent);
                    editText.setText("");
                }
                Show();
            }
        });
    }

    public void setForRegister(boolean isForRegister){
        forRegister = isForRegister;
    }

    /**
     * Merges rather than replaces: each incoming entry is added only if no entry already held has
     * an equal realContent. Later incoming entries are also checked against ones just added, so
     * duplicates inside the argument collapse too. Entries committed from typing go through no
     * such check.
     */
    public void setInfoList(List<TextContent> infoList){
        //去除重复项
        for(int i=0;i< infoList.size();i++){
            boolean addToList = true;
            for(int j = 0;j<this.infoList.size();j++){
                if(infoList.get(i).realContent.equals(this.infoList.get(j).realContent)){
                    addToList = false;
                    break;
                }
            }
            if(addToList){
                this.infoList.add(infoList.get(i));
            }
        }
        Show();
    }

    /**
     * When isCheck is true, pending text in the box is committed under the same length rules as
     * typing, or the user gets a message if it is too short. Short text of 0 or 1 characters is
     * left silently. The list returned is the live field, not a copy.
     */
    public List<TextContent> getInfoList(boolean isCheck) {
        if(isCheck){
            String content = editText.getText().toString();
            content = content.replaceAll(" ","");
            if(forRegister){
                if(content.length()>=11) {
                    TextContent textContent = new TextContent();
                    textContent.addBySelf = true;
                    textContent.showContent = content;
                    textContent.realContent = content;
                    infoList.add(textContent);
                    editText.setText("");
                }else if(content.length()>1){
                    showMessage(R.string.tips_please_input_11_phone);
                    editText.setText(content);
                    editText.setSelection(content.length());
                }
            }else{
                if(content.length()>=5) {
                    TextContent textContent = new TextContent();
                    textContent.addBySelf = true;
                    textContent.showContent = content;
                    textContent.realContent = content;
                    infoList.add(textContent);
                    editText.setText("");
                }else if(content.length()>1){
                    showMessage(R.string.tips_please_input_5_11_number);
                    editText.setText(content);
                    editText.setSelection(content.length());
                }
            }
            Show();
        }
        return infoList;
    }

    /**
     * Rebuilds every row from infoList and keeps the cursor where it was before the rebuild.
     */
    private void Show() {
        int selection_pos = editText.getSelectionStart();
        layoutPanel.removeAllViews();
        //移除所有子布局,释放对子视图的引用,再次将内容加入进去,防止子视图递归加入到不使用的控件中
        for(int l =0;l<layoutList.size();l++){
            layoutList.get(l).removeAllViews();
        }
        layoutList.clear();
        itemList.clear();
        LinearLayout layout = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.item_send_notice_text_layout,this.layoutPanel,false);
        layoutPanel.addView(layout);
        layoutList.add(layout);
        for(int p =0;p<infoList.size();p++) {
            ItemViewText itemText = new ItemViewText(layout);
            itemText.setPosition(p);
            itemText.setText(infoList.get(p).showContent);
            // Each new item is measured together with its row mates; if they no longer fit and the
            // item is not alone, it is moved to a fresh row. p-- repeats the same entry there. An
            // item too wide even alone stays on its own row instead of looping forever.
            if(itemText.isOutRange() && layout.getChildCount()>1){//超出宽度
                itemText.removeSelf();
                layout = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.item_send_notice_text_layout,this.layoutPanel,false);
                layoutPanel.addView(layout);
                layoutList.add(layout);
                p--;
                continue;
            }else{
                itemList.add(itemText);
            }
        }
        // editText always joins the last row and is moved to a row of its own only if that row's
        // measured width leaves less than 10 px of the panel.
        layout.addView(editText);
        if(infoList.size()>0){
            editText.setHint("");
        }else{
            editText.setHint(R.string.please_enter_target_phone_or_id);
        }
        //计算宽度,将editText是否另起一行
        int widthTotal = 0;
        for(int s=0;s<layout.getChildCount();s++) {
            // UNSPECIFIED specs make each child report its natural width, independent of the
            // current layout pass.
            int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            layout.getChildAt(s).measure(w, h);
            widthTotal += layout.getChildAt(s).getMeasuredWidth();
        }
        if(widthTotal>layoutPanel.getMeasuredWidth() - 10){//需要换行
            layout.removeView(editText);
            layout = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.item_send_notice_text_layout,this.layoutPanel,false);
            layout.addView(editText);
            layoutPanel.addView(layout);
            layoutList.add(layout);
        }
        editText.requestFocus();
        editText.setSelection(selection_pos);
    }

    /**
     * View for one committed entry. It becomes selected by a click, by gaining focus through
     * setCheck, or through the edit box's delete handling. Selecting hides its textChecked mark,
     * and losing focus deselects it.
     */
    class ItemViewText{
        LinearLayout textShow;
        public TextView text;
        TextView textChecked;
        LinearLayout parentLayout;
        public int position;
        ItemViewText(LinearLayout parentLayout){
            this.parentLayout = parentLayout;
            init();
            this.parentLayout.addView(textShow);
        }

        void init() {
            textShow = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.item_send_notice_text_show,parentLayout,false);
            textShow.setFocusable(true);
            textShow.setFocusableInTouchMode(true);
            textShow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.setSelected(true);
                    v.requestFocus();
                    check();
                }
            });
            textShow.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        v.setSelected(false);
                    }
                    check();
                }
            });
            textShow.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if(v.isSelected()) {
                        if (keyCode == KeyEvent.KEYCODE_DEL) {
                            // Returns true so the delete is consumed and the box's own handling
                            // does not run again.
                            if(del_from_edit){//从输入框上按删除键会导致该元素被选中,该元素再次检测到删除键,所以要排除this调用
                                del_from_edit =false;
                                return true;
                            }
                            removeSelf();
                            // Uses the index set during the last Show(), then rebuilds, which
                            // gives every remaining item a fresh index.
                            infoList.remove(position);
                            Show();
                            return true;
                        }
                    }
                    return false;
                }
            });
            textChecked = (TextView)textShow.findViewById(R.id.item_text_show_complete_but_not_checked);
            text = (TextView)textShow.findViewById(R.id.item_text_show_content);
        }

        /**
         * Only display changes; e.g. "12345678901" shows as "123-4567-8901", while realContent
         * keeps the digits.
         */
        void setText(String text){
            //11位号码按3-4-4分段显示
            if(text.length()!=11){
                this.text.setText(text);
                return;
            }
            String a = text.substring(0,3);
            String b = text.substring(3,7);
            String c = text.substring(7,11);
            String show = String.format("%s-%s-%s",a,b,c);
            this.text.setText(show);
        }

        void setCheck(){
            textShow.requestFocus();
            textShow.setSelected(true);
            check();
        }

        void setPosition(int position){
            this.position = position;
        }

        /**
         * A selected item hides the mark; an unselected one shows it only when its text is
         * non-empty, otherwise visibility is left unchanged.
         */
        void check() {
            if(textShow.isSelected()){//被选中
                textChecked.setVisibility(View.GONE);
            }else if(text.getText()!=null && text.getText().length()!=0){
                textChecked.setVisibility(View.VISIBLE);
            }
        }

        void removeSelf(){
            parentLayout.removeView(textShow);
        }

        /**
         * Sums the natural widths of every view in this item's row, itself included, and reports
         * overflow when the sum plus a 10 px margin exceeds the panel's measured width.
         */
        boolean isOutRange(){
            boolean isOutRange = false;
            int widthTotal = 0;
            for(int s=0;s<parentLayout.getChildCount();s++) {
                int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                parentLayout.getChildAt(s).measure(w, h);
                widthTotal += parentLayout.getChildAt(s).getMeasuredWidth();
            }
            if((widthTotal+10)>(layoutPanel.getMeasuredWidth())){//需要换行
                isOutRange = true;
            }
            return isOutRange;
        }
    }


    /**
     * showContent is what an item displays; realContent is what duplicate checks compare;
     * addBySelf is set on entries committed from typed text.
     */
    public static class TextContent {
        public String showContent,realContent;
        public boolean addBySelf;
    }

    private void showMessage(int msg_id){
        EduYunClientApp.getInstance(context).showMessage(context.getString(msg_id));
    }
    /**
     * Set when the edit box selects the last item on delete and cleared by that item's key
     * listener on the next delete it receives.
     */
    private boolean del_from_edit;
}
