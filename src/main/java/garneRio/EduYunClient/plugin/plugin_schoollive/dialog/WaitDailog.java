package garneRio.EduYunClient.plugin.plugin_schoollive.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A waiting dialog with a progress bar and a text under it, for an upload in progress. It can't
 * be cancelled; its owner dismisses it. Progress may be set from any thread.
 */
public class WaitDailog extends Dialog {
    private final ProgressBar progressBar;
    private final TextView textView;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public WaitDailog(Activity activity) {
        super(activity);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        float density = activity.getResources().getDisplayMetrics().density;
        int pad = (int) (20 * density);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(pad, pad, pad, pad);
        layout.setBackgroundColor(Color.WHITE);
        progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        layout.addView(progressBar, new LinearLayout.LayoutParams((int) (200 * density), LinearLayout.LayoutParams.WRAP_CONTENT));
        textView = new TextView(activity);
        textView.setTextColor(Color.parseColor("#FF333333"));
        textView.setGravity(Gravity.CENTER);
        textView.setText("0%");
        layout.addView(textView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(layout);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    public void setProgressBar(final int progress) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                progressBar.setProgress(progress);
            }
        });
    }

    public void setTextView(final String text) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                textView.setText(text);
            }
        });
    }

    @Override
    public void show() {
        progressBar.setProgress(0);
        textView.setText("0%");
        super.show();
    }
}
