/*
 * Builds the dialog's content in code after the Loading constructor runs: a vertical panel with a
 * spinner above a white caption, on a rounded translucent black background. Padding and corner
 * radius scale with screen density, so at density 3 the 20 and 8 become 60 and 24 pixels.
 */
package garneRio.EduYunClient.ui.base;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import garneRio.EduYunClient.support.dialog.Loading;

/**
 * The waiting dialog that screens show while a request runs: a spinner and "loading" on a dark
 * rounded panel. Back closes it.
 */
public class LoadingImpl extends Loading {

    public LoadingImpl(Context context, int taskId) {
        super(context, taskId);
        float density = context.getResources().getDisplayMetrics().density;
        int p = (int) (20 * density);
        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setGravity(Gravity.CENTER);
        panel.setPadding(p, p, p, p);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xCC000000);
        bg.setCornerRadius(8 * density);
        panel.setBackground(bg);
        panel.addView(new ProgressBar(context));
        TextView text = new TextView(context);
        text.setText("加载中…");
        text.setTextColor(Color.WHITE);
        text.setPadding(0, p / 2, 0, 0);
        panel.addView(text);
        setContentView(panel);
        // Touches outside do not close the dialog, but the back key does, since it stays
        // cancelable.
        setCanceledOnTouchOutside(false);
        setCancelable(true);
    }
}
