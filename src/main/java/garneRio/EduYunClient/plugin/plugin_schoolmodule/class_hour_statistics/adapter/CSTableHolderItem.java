/*
 * Draws a three-field row (m, c, n) of a CSDetailTable with two-decimal input. When the row is
 * editable, typing copies the trimmed text into the row's m_e, c_e and n_e fields. Leaving a field
 * uploads it through CSUtils.csUpload with a code chosen from the field and the row's type, and
 * the result returns to onRequestObject in the base holder. When the row is not editable, the
 * fields are disabled and no watchers or focus listeners exist.
 */
package garneRio.EduYunClient.plugin.plugin_schoolmodule.class_hour_statistics.adapter;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_schoolmodule.class_hour_statistics.CSUtils;
import garneRio.EduYunClient.support.inf.MTextWatcher;
import garneRio.EduYunClient.util.MyTextUtils;

public class CSTableHolderItem extends CSTableHolderContent{
    private EditText mEditText;
    private EditText cEditText;
    private EditText nEditText;

    CSTableHolderItem(View view, boolean canEdit) {
        super(view,canEdit);

        mEditText = view.findViewById(R.id.table_text_m);
        cEditText = view.findViewById(R.id.table_text_c);
        nEditText = view.findViewById(R.id.table_text_n);
        MyTextUtils.setDecimalCount(mEditText,INPUT_DECIMAL_COUNT);
        MyTextUtils.setDecimalCount(cEditText,INPUT_DECIMAL_COUNT);
        MyTextUtils.setDecimalCount(nEditText,INPUT_DECIMAL_COUNT);
        // Watchers and focus listeners are set up only on this branch, so for read-only rows the
        // watcher fields stay null.
        if(canEdit) {
            initEdit();
        }else {
            mEditText.setEnabled(false);
            cEditText.setEnabled(false);
            nEditText.setEnabled(false);
        }
    }

    private void initEdit() {
        // Upload codes by table type: type 1 gives 1, 2, 3 for m, c, n; type 2 gives 4, 5, 6; type
        // 3 gives 7, 8, 9. Any other type returns without uploading.
        mEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Acts only on focus loss, so an upload is attempted once when the user leaves the
                // field rather than on every keystroke.
                if(!hasFocus && table != null){
                    int m;
                    switch (table.type){
                        case 3:
                            m = 7;
                            break;
                        case 1:
                            m = 1;
                            break;
                        case 2:
                            m = 4;
                            break;
                        default:
                            return;
                    }
                    // The upload is sent only when CSUtils.isTableValueChange returns true for
                    // this code. Passing this holder as the listener routes the reply to
                    // onRequestObject.
                    if(CSUtils.isTableValueChange(table,m)) {
                        CSUtils.csUpload(mContext,m, table, CSTableHolderItem.this);
                    }
                }
            }
        });
        cEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus && table != null){
                    int c;
                    switch (table.type){
                        case 3:
                            c = 8;
                            break;
                        case 1:
                            c = 2;
                            break;
                        case 2:
                            c = 5;
                            break;
                        default:
                            return;
                    }
                    if(CSUtils.isTableValueChange(table,c)) {
                        CSUtils.csUpload(mContext,c, table, CSTableHolderItem.this);
                    }
                }
            }
        });
        nEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus && table != null){
                    int n;
                    switch (table.type){
                        case 3:
                            n = 9;
                            break;
                        case 1:
                            n = 3;
                            break;
                        case 2:
                            n = 6;
                            break;
                        default:
                            return;
                    }
                    if(CSUtils.isTableValueChange(table,n)) {
                        CSUtils.csUpload(mContext,n, table, CSTableHolderItem.this);
                    }
                }
            }
        });
        // Watchers only write into the bound row and never upload; uploading is left to the focus
        // listeners.
        mTextWatcher = new MTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if(table != null){
                    table .m_e= s.toString().trim();
                }
            }
        };
        cTextWatcher = new MTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if(table != null){
                    table .c_e= s.toString().trim();
                }
            }
        };
        nTextWatcher = new MTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if(table != null){
                    table.n_e = s.toString().trim();
                }
            }
        };
    }
    /**
     * These are null when canEdit is false, which is why updateTableValue checks each one before
     * removing or adding it.
     */
    private TextWatcher mTextWatcher, cTextWatcher, nTextWatcher;

    @Override
    public void updateTableValue() {
        // Each watcher is detached around setText so that loading a row's saved value does not
        // fire afterTextChanged and write it back. It is then reattached so later typing is
        // recorded again. table is read without a null check, so setTable must have bound a row
        // first.
        if (mTextWatcher != null) {
            mEditText.removeTextChangedListener(mTextWatcher);
        }
        mEditText.setText(table.m_e);
        if (mTextWatcher != null) {
            mEditText.addTextChangedListener(mTextWatcher);
        }

        if (cTextWatcher != null) {
            cEditText.removeTextChangedListener(cTextWatcher);
        }
        cEditText.setText(table.c_e);
        if (cTextWatcher != null) {
            cEditText.addTextChangedListener(cTextWatcher);
        }

        if (nTextWatcher != null) {
            nEditText.removeTextChangedListener(nTextWatcher);
        }
        nEditText.setText(table.n_e);
        if (nTextWatcher != null) {
            nEditText.addTextChangedListener(nTextWatcher);
        }
    }
}
