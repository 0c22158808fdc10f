/*
 * Form for a new repair request, with text inputs for place and remark, labels for goods, person
 * and phone, and a picture list. The title bar shows a back button and a next-step label on the
 * right. Only the goods label reacts to taps: it opens a bottom wheel dialog for choosing.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.goodsrepair;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.view.WheelBottomDiaLog;

public class GoodsRepairRequestActivity extends BaseTitleActivity{
    private EditText edt_rapir_place;
    private EditText edt_rapir_remark;
    private TextView rapir_choose_goods;
    private TextView rapir_person;
    private TextView rapir_phonr;
    private RecyclerView recycler_pic;

    @Override
    public void initTitle() {
        this.setTitleMiddle(R.string.str_modify_apply);
        setDefaultBack();
        setTitleRight(getString(R.string.str_next_step));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_repair_request);
        edt_rapir_place = findViewById(R.id.edt_rapir_place);
        edt_rapir_remark = findViewById(R.id.edt_rapir_remark);
        rapir_choose_goods = findViewById(R.id.rapir_choose_goods);
        rapir_person = findViewById(R.id.rapir_person);
        rapir_phonr = findViewById(R.id.rapir_phonr);
        recycler_pic = findViewById(R.id.recycler_pic);

        // Only the goods label is wired to the shared listener. Taps on the other views never
        // reach onUnDoubleClick.
        rapir_choose_goods.setOnClickListener(mUnDoubleClickListener);
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                // Views are routed by id. An id that does not match does nothing.
                switch (v.getId()){
                    case R.id.rapir_choose_goods:
                        showChosePop();
                        break;
                }
            }
        };
    }

    private void showChosePop() {
        // Each tap builds a new list and a new dialog, so no selection state is kept between
        // openings.
        ArrayList<String> data = new ArrayList<>();
        WheelBottomDiaLog wheelBottomDiaLog = new WheelBottomDiaLog(this,data);
        wheelBottomDiaLog.show();
    }
}
