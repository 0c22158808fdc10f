/*
 * Adds a red, 20sp marquee banner over an activity's content when EduYunClientApp.isTest() is
 * true, and does nothing otherwise.
 */
package garneRio.EduYunClient.util;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.view.MarqueeTextView;

public class WaterMarkUtil {
    public static void showTestWater(Activity act) {
        if (EduYunClientApp.isTest()) {
            // The content frame is the parent, so the banner is added as its last child and drawn
            // after the activity's own layout.
            ViewGroup decorView = (ViewGroup) act.getWindow().getDecorView().findViewById(android.R.id.content);
            // Inflated with the parent for its layout params but attached only by the later
            // addView.
            View testWaterView = LayoutInflater.from(act).inflate(R.layout.view_activity_test_water, decorView, false);
            MarqueeTextView waterText = (MarqueeTextView) testWaterView.findViewById(R.id.water_text);
            waterText.setTextColor(Color.RED);
            waterText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            waterText.setText("Beta version\uff1a2020-07-13 19:45");
            decorView.addView(testWaterView);
        }
    }
}
