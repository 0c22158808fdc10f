/*
 * A pop-up for choosing a fence radius from four fixed sizes: 50, 100, 200 and 500. show takes the
 * current radius and checks its box. Tapping one of the four reports that value to the listener,
 * and any click, cancel included, closes the pop-up.
 */
package garneRio.EduYunClient.plugin.plugin_device.device.fence;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import garneRio.EduYunClient.R;

class FenceRadiuPop extends FencePop implements View.OnClickListener{
    private CheckBox button_50;
    private CheckBox button_100;
    private CheckBox button_200;
    private CheckBox button_500;
    /**
     * Callback receiving the chosen radius in the units shown on the buttons.
     */
    interface radiuListerner{
        void radiu(int radiu);
    }
    private radiuListerner listerner;

    FenceRadiuPop(Activity activity, radiuListerner listerner) {
        super(activity);
        this.listerner=listerner;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popwindow_fence_radiu);
        // Each label is built from the same string resource with the number filled in.
        Resources resources=getContext().getResources();
        button_50= (CheckBox) findViewById(R.id.button_50);
        button_50.setText(resources.getString(R.string.count_with_mi_c,50));
        button_100= (CheckBox) findViewById(R.id.button_100);
        button_100.setText(resources.getString(R.string.count_with_mi_c,100));
        button_200= (CheckBox) findViewById(R.id.button_200);
        button_200.setText(resources.getString(R.string.count_with_mi_c,200));
        button_500= (CheckBox) findViewById(R.id.button_500);
        button_500.setText(resources.getString(R.string.count_with_mi_c,500));
        button_50.setOnClickListener(this);
        button_100.setOnClickListener(this);
        button_200.setOnClickListener(this);
        button_500.setOnClickListener(this);
        findViewById(R.id.cancel_button).setOnClickListener(this);
    }

    public void show(Activity activity,int radiu) {
        show(activity);
        // init comes after show because the check boxes are only assigned in onCreate.
        init(radiu);
    }

    /**
     * Clears all four boxes and then checks only the one equal to radiu. A value such as 300
     * leaves none checked.
     */
    private void init(int radiu){
        button_50.setChecked(false);
        button_100.setChecked(false);
        button_200.setChecked(false);
        button_500.setChecked(false);
        if (radiu==50) {
            button_50.setChecked(true);
        }else if(radiu==100){
            button_100.setChecked(true);
        }else if(radiu==200){
            button_200.setChecked(true);
        }else if(radiu==500){
            button_500.setChecked(true);
        }
    }

    @Override
    public void onClick(View v) {
        // A null listener skips reporting but still falls through to dismiss. The cancel button
        // matches no case, so it only dismisses.
        if(listerner!=null)
        switch (v.getId()){
            case R.id.button_50:
                listerner.radiu(50);
                break;
            case R.id.button_100:
                listerner.radiu(100);
                break;
            case R.id.button_200:
                listerner.radiu(200);
                break;
            case R.id.button_500:
                listerner.radiu(500);
                break;
        }
        dismiss();
    }
}
