/*
 * Third of the four publishing steps: it reads the course price and an optional discounted price,
 * stores both with disstatus in the PublishCouseEntity received as "IntentData", and forwards the
 * entity to EdirSyllabusActivity. The discount field is shown only while the switch is on, and its
 * value is checked only in that case.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui.course.publish;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_live.entity.PublishCouseEntity;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.MyTextUtils;

public class EditCoursepriceActivity extends BaseTitleActivity implements CompoundButton.OnCheckedChangeListener {
    Switch mFavorableswitch;
    LinearLayout layout_favorable;
    private EditText mEt_price, mEt_favorable_price;
    private PublishCouseEntity publishEntity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_courseprice);
        mFavorableswitch = findViewById(R.id.favorable_switch);
        layout_favorable = findViewById(R.id.layout_favorable);
        mEt_favorable_price = findViewById(R.id.et_favorable_price);
        mEt_price = findViewById(R.id.et_price);
        // Both price fields accept at most two decimal places.
        MyTextUtils.setDecimalCount(mEt_price, 2);
        MyTextUtils.setDecimalCount(mEt_favorable_price, 2);
        mFavorableswitch.setOnCheckedChangeListener(this);
        publishEntity = (PublishCouseEntity) getIntent().getSerializableExtra("IntentData");
    }

    @Override
    public void initTitle() {
        setTitleMiddle(getString(R.string.course_release_with_step, 3, 4));
        setDefaultBack();
        setTitleRight(getString(R.string.str_next_step));
    }

    @Override
    public void onClickRight() {
        String price = mEt_price.getText().toString().trim();
        if (TextUtils.isEmpty(price)) {
            showMessage(R.string.hint_input_price);
            return;
        }
        // The switch state decides both whether the discount field is required and which disstatus
        // is stored.
        boolean checked = mFavorableswitch.isChecked();
        if (checked) {
            String favorable_price = mEt_favorable_price.getText().toString().trim();
            if (TextUtils.isEmpty(favorable_price)) {
                showMessage(R.string.hint_input_favorable_price);
                return;
            }
        }
        // The price is stored before the discount comparison, so a rejected tap leaves the new
        // price already in the entity.
        publishEntity.price = Double.valueOf(mEt_price.getText().toString().trim());
        if (checked) {
            publishEntity.disstatus = 1;
            publishEntity.disprice = Double.valueOf(mEt_favorable_price.getText().toString().trim());
            // The discount must be strictly lower than the price: with price 100, a discount of
            // 100 is rejected and 99.9 is accepted.
            if (publishEntity.disprice >= publishEntity.price) {
                showMessage(R.string.tips_favorable_price_error);
                return;
            }
        } else {
            // disprice keeps whatever value it had. For disstatus 0, creatLive sends the normal
            // price as the discounted price.
            publishEntity.disstatus = 0;// 无优惠
        }
        Intent intent = new Intent(this, EdirSyllabusActivity.class);
        intent.putExtra("IntentData", publishEntity);
        startActivity(intent);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Switches the discount input between visible and gone to match the switch.
        switch (buttonView.getId()) {
            case R.id.favorable_switch:
                if (isChecked) {
                    layout_favorable.setVisibility(View.VISIBLE);
                } else {
                    layout_favorable.setVisibility(View.GONE);
                }
                break;
        }
    }
}
