/*
 * Draws the six-field row backed by a CSDetailOtherTable. Four fields take two-decimal numbers,
 * and two (jiaban, beizhu) get MyTextUtils.wipe_NewlineSign. When the row is editable, each field
 * gets a CSTableOnFocusChangeListener with its own code from 10 to 15, plus a watcher that copies
 * the trimmed text into the matching _e field of oTable. Otherwise all six fields are disabled.
 * setTable keeps a typed reference to the row before the base class redraws it.
 */
package garneRio.EduYunClient.plugin.plugin_schoolmodule.class_hour_statistics.adapter;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_schoolmodule.class_hour_statistics.CSDetailOtherTable;
import garneRio.EduYunClient.plugin.plugin_schoolmodule.class_hour_statistics.CSDetailTable;
import garneRio.EduYunClient.support.inf.MTextWatcher;
import garneRio.EduYunClient.util.MyTextUtils;

public class CSTableHolderOther extends CSTableHolderContent {
    private EditText jiankao;
    private EditText erke;
    private EditText jiaban;
    private EditText daike;
    private EditText qingjia;
    private EditText beizhu;

    CSTableHolderOther(View view, boolean canEdit) {
        super(view, canEdit);
        jiankao = view.findViewById(R.id.edit_jiankaoshijian);
        erke = view.findViewById(R.id.edit_erke);
        jiaban = view.findViewById(R.id.edit_jiaban);
        daike = view.findViewById(R.id.edit_daikeqingkuang);
        qingjia = view.findViewById(R.id.edit_youwuqingjia);
        beizhu = view.findViewById(R.id.edit_beizhu);
        MyTextUtils.setDecimalCount(jiankao, INPUT_DECIMAL_COUNT);
        MyTextUtils.setDecimalCount(erke, INPUT_DECIMAL_COUNT);
        MyTextUtils.setDecimalCount(daike, INPUT_DECIMAL_COUNT);
        MyTextUtils.setDecimalCount(qingjia, INPUT_DECIMAL_COUNT);
        // Only jiaban and beizhu get this treatment, and neither of them is given a decimal limit.
        MyTextUtils.wipe_NewlineSign(jiaban);
        MyTextUtils.wipe_NewlineSign(beizhu);
        if (canEdit) {
            initEdit();
        } else {
            jiankao.setEnabled(false);
            erke.setEnabled(false);
            jiaban.setEnabled(false);
            daike.setEnabled(false);
            qingjia.setEnabled(false);
            beizhu.setEnabled(false);
        }
    }

    private void initEdit() {
        // Codes 10 to 15 follow the order jiankao, erke, jiaban, daike, qingjia, beizhu. Unlike
        // CSTableHolderItem, they do not depend on the row's type.
        jiankao.setOnFocusChangeListener(new CSTableOnFocusChangeListener(10,this));
        erke.setOnFocusChangeListener(new CSTableOnFocusChangeListener(11,this));
        jiaban.setOnFocusChangeListener(new CSTableOnFocusChangeListener(12,this));
        daike.setOnFocusChangeListener(new CSTableOnFocusChangeListener(13,this));
        qingjia.setOnFocusChangeListener(new CSTableOnFocusChangeListener(14,this));
        beizhu.setOnFocusChangeListener(new CSTableOnFocusChangeListener(15,this));
        // Watchers read oTable rather than table, so they do nothing while the bound row is not a
        // CSDetailOtherTable.
        jiankao_t = new MTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (oTable != null) {
                    oTable.test_time_e = s.toString().trim();
                }
            }
        };
        erke_t = new MTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (oTable != null) {
                    oTable.second_course_e = s.toString().trim();
                }
            }
        };
        jiaban_t = new MTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (oTable != null) {
                    oTable.overtimer_e = s.toString().trim();
                }
            }
        };
        daike_t = new MTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (oTable != null) {
                    oTable.substitute_e = s.toString().trim();
                }
            }
        };
        qingjia_t = new MTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (oTable != null) {
                    oTable.leave_e = s.toString().trim();
                }
            }
        };
        beizhu_t = new MTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (oTable != null) {
                    oTable.remark_e = s.toString().trim();
                }
            }
        };
    }

    /**
     * Same object as the inherited table when that row is a CSDetailOtherTable, otherwise null.
     */
    private CSDetailOtherTable oTable;
    /**
     * These are null when canEdit is false, hence the null checks in updateTableValue.
     */
    private TextWatcher jiankao_t, erke_t, jiaban_t, daike_t, qingjia_t, beizhu_t;

    @Override
    public void setTable(CSDetailTable table, boolean last) {
        // oTable must be set before super.setTable, because that call runs updateTableValue, which
        // reads oTable. In the other order the fields would be filled from the previously bound
        // row.
        if (table instanceof CSDetailOtherTable) {
            oTable = (CSDetailOtherTable) table;
        } else {
            oTable = null;
        }
        super.setTable(table, last);
    }

    @Override
    public void updateTableValue() {
        // With a null oTable nothing is written, so the fields keep whatever text they showed for
        // the previous row.
        if (oTable != null) {
            // The fields show the _e values, which start equal to the base values such as
            // test_time, and the watchers write the _e fields. Detaching each watcher keeps setText
            // from writing back into the _e field.
            if (jiankao_t != null) {
                jiankao.removeTextChangedListener(jiankao_t);
            }
            jiankao.setText(oTable.test_time_e);
            if (jiankao_t != null) {
                jiankao.addTextChangedListener(jiankao_t);
            }

            if (erke_t != null) {
                erke.removeTextChangedListener(erke_t);
            }
            erke.setText(oTable.second_course_e);
            if (erke_t != null) {
                erke.addTextChangedListener(erke_t);
            }

            if (jiaban_t != null) {
                jiaban.removeTextChangedListener(jiaban_t);
            }
            jiaban.setText(oTable.overtimer_e);
            if (jiaban_t != null) {
                jiaban.addTextChangedListener(jiaban_t);
            }

            if (daike_t != null) {
                daike.removeTextChangedListener(daike_t);
            }
            daike.setText(oTable.substitute_e);
            if (daike_t != null) {
                daike.addTextChangedListener(daike_t);
            }

            if (qingjia_t != null) {
                qingjia.removeTextChangedListener(qingjia_t);
            }
            qingjia.setText(oTable.leave_e);
            if (qingjia_t != null) {
                qingjia.addTextChangedListener(qingjia_t);
            }

            if (beizhu_t != null) {
                beizhu.removeTextChangedListener(beizhu_t);
            }
            beizhu.setText(oTable.remark_e);
            if (beizhu_t != null) {
                beizhu.addTextChangedListener(beizhu_t);
            }
        }
    }
}
