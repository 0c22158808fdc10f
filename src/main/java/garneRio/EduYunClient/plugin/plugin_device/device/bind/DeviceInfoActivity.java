/*
 * Shows one device, passed as a DeviceInfo under "info", as a picture above a column of text rows,
 * with an optional next button that continues binding. onCreate reads the extras, init wires the
 * views and the button, and showInfo builds the rows from the same DeviceInfo. The "show" extra
 * decides whether the next step is offered. When it is, the device's product_type_id decides
 * whether the flow goes straight to ChildrenActivity or first through DeviceTelActivity to collect
 * a phone number.
 */
package garneRio.EduYunClient.plugin.plugin_device.device.bind;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_device.child.ChildrenActivity;
import garneRio.EduYunClient.support.bean.DeviceInfo;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class DeviceInfoActivity extends BaseTitleActivity {
    ImageView deviceImage;
    LinearLayout infoLayout;
    RelativeLayout nextLayout;
    DeviceInfo info;
    boolean justShow = false; //默认为false，显示下一步；为true时只展示设备信息

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_info);
        // The device is expected as a Parcelable under "info"; ManualInputActivity is one caller
        // that puts it there.
        info = getIntent().getParcelableExtra("info");
        if (info == null) {
            showMessage("data null");
            finish();
        }
        // Read before init, because init uses it to decide whether next_layout is shown.
        justShow = getIntent().getBooleanExtra("show", false);
        init();
    }

    private void init() {
        deviceImage = (ImageView) findViewById(R.id.device_image);
        infoLayout = (LinearLayout) findViewById(R.id.device_info_layout);
        nextLayout = (RelativeLayout) findViewById(R.id.next_layout);
        if (justShow) {
            nextLayout.setVisibility(View.GONE);
        }else {
            nextLayout.setVisibility(View.VISIBLE);
        }
        findViewById(R.id.next_button).setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                if (info == null) {
                    return;
                }
                // Types 5 and 99999 skip the phone screen and open ChildrenActivity directly with
                // "tab" set. Every other type goes to DeviceTelActivity, which adds a "tel" extra
                // before it reaches ChildrenActivity.
                switch (info.product_type_id) {
                    case 5:
                    case 99999:
                        Intent intent = new Intent(DeviceInfoActivity.this,ChildrenActivity.class);
                        intent.putExtra("tab",true);
                        intent.putExtra("info",info);
                        startActivity(intent);
                        break;
                    default:
                        intent = new Intent(DeviceInfoActivity.this,DeviceTelActivity.class);
                        intent.putExtra("info",info);
                        startActivity(intent);
                        break;
                }
            }
        });
        showInfo();
    }

    private void showInfo() {
        // Earlier rows are cleared first, so calling this again rebuilds the column instead of
        // appending to it.
        infoLayout.removeAllViews();
        if (info == null) {
            return;
        }
        Drawable defaultDrawable = getResources().getDrawable(R.drawable.device_img_default);
        // The default drawable is handed to the image cache as the fallback picture for this
        // device.
        FileCacheForImage.DisplayImage(info.product_img, deviceImage, new FileCacheForImage.Options(defaultDrawable));
        TextView deviceInfo = getTextView();
        deviceInfo.setText(getString(R.string.product_name_c,info.product_name));
        infoLayout.addView(deviceInfo);
        infoLayout.addView(getLineView());

        deviceInfo = getTextView();
        deviceInfo.setText(getString(R.string.product_id_c,info.product_id));
        infoLayout.addView(deviceInfo);
        infoLayout.addView(getLineView());
        deviceInfo = getTextView();
        deviceInfo.setText(getString(R.string.product_number_c,info.product_num));
        infoLayout.addView(deviceInfo);
        infoLayout.addView(getLineView());
        // Each optional description entry becomes its own "key：value" row, placed between the
        // product number and the manufacturer. With two entries the layout ends up with six text
        // rows and five lines, because the manufacturer row is the only one not followed by a
        // line.
        if (info.product_desc != null && !info.product_desc.isEmpty()) {
            for (DeviceInfo.ProductDesc desc:info.product_desc) {
                deviceInfo = getTextView();
                deviceInfo.setText(String.format("%s：%s",desc.key,desc.value));
                infoLayout.addView(deviceInfo);
                infoLayout.addView(getLineView());
            }
        }
        deviceInfo = getTextView();
        deviceInfo.setText(getString(R.string.product_oem_c,info.product_factory));
        infoLayout.addView(deviceInfo);
    }

    //获取一条线view
    private View getLineView() {
        View view = new View(this);
        // One pixel tall at full width; it is used as the separator after each info row.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        view.setBackgroundColor(getResources().getColor(R.color.app_line_color));
        return view;
    }

    //获取txtView
    private TextView getTextView() {
        TextView textView = new TextView(this);
        // Every row gets the fixed height common_dp_40 and is centred vertically.
        textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.common_dp_40)));
        textView.setGravity(Gravity.CENTER_VERTICAL);
        // The dimension is already in pixels, so COMPLEX_UNIT_PX keeps it from being scaled a
        // second time.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimensionPixelOffset(R.dimen.small_text_size));
        textView.setTextColor(getResources().getColor(R.color.common_text_black_color));
        return textView;
    }

    @Override
    public void initTitle() {
        setTitleMiddle(R.string.str_device_info);
        setDefaultBack();
    }
}
