/*
 * Shows a full-screen image tip once per key, placed relative to a target view, and records in
 * SharedPreferences that the key has been shown. checkTip can defer by TIP_DELAY_TIME on the main
 * looper and skips a finishing activity, then showTip checks the stored flag and builds the dialog
 * through newInstance. show(View) stores the flag right after showing and posts a pass that scales
 * and positions the image from CommonTipParam and the view's screen location, once per instance.
 */
package garneRio.EduYunClient.ui.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.Locale;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.util.ScreenlUtil;

public class CommonTipDialog extends AlertDialog {

    /**
     * Delay in milliseconds before checkTip shows the tip when delay is true.
     */
    public static final int TIP_DELAY_TIME = 100;
    /**
     * Set after the first positioning pass so later show calls on this instance keep the same
     * layout.
     */
    private boolean initPos = false;
    private String tipKey;
    private CommonTipParam param;
    private ImageView imageView;

    private CommonTipDialog(Context context, String tipKey, CommonTipParam param) {
        super(context);
        this.tipKey = tipKey;
        this.param = param;
    }

    public static String getTipKey(Activity activity) {
        return getTipKey(activity, 0);
    }

    public static String getTipKey(Activity activity, int no) {
        // The number is zero-padded to four digits, so class com.a.SomeActivity with no 3 gives
        // "com.a.SomeActivity-0003".
        return String.format(Locale.getDefault(), "%s-%04d", activity.getClass().getName(), no);
    }

    public static boolean hasShowTip(Context context, String tipKey) {
        // An empty key counts as already shown, so no tip can appear for it.
        if (TextUtils.isEmpty(tipKey)) {
            return true;
        }
        return getSp(context).getBoolean(tipKey, false);
    }

    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences("EduYunClientApp", Context.MODE_PRIVATE);
    }

    public static void checkTip(final Context context, final String tipKey, final CommonTipParam param, final View dstView) {
        checkTip(context, tipKey, param, dstView, true);
    }

    public static void checkTip(final Context context, final String tipKey, final CommonTipParam param, final View dstView, boolean delay) {
        // Without a target view there is nothing to anchor to, so the call does nothing.
        if (dstView == null) {
            return;
        }
        if (delay) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The delayed run skips an activity that is finishing, so no dialog opens on a
                    // closing window.
                    if (context instanceof Activity && ((Activity) context).isFinishing()) {
                        return;
                    }
                    showTip(context, tipKey, param, dstView);
                }
            }, TIP_DELAY_TIME);
        } else {
            showTip(context, tipKey, param, dstView);
        }
    }

    private static void showTip(Context context, String tipKey, CommonTipParam param, View dstView) {
        if (hasShowTip(context, tipKey)) {
            return;
        }
        newInstance(context, tipKey, param).show(dstView);
    }

    public static CommonTipDialog newInstance(Context context, String tipKey, CommonTipParam param) {
        // Both the key and param are needed later, for the stored flag and the image and its
        // layout, so either missing throws an Error.
        if (TextUtils.isEmpty(tipKey) || param == null) {
            throw new Error("param error");
        }
        return new CommonTipDialog(context, tipKey, param);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams win_lp = window.getAttributes();
            win_lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            win_lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(win_lp);
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            if (android.os.Build.VERSION.SDK_INT >= 19) {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }
        setContentView(R.layout.view_common_tip_dialog);
        // Tapping anywhere on the tip layout closes it.
        findViewById(R.id.common_tip_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        imageView = (ImageView) findViewById(R.id.common_center_tip_image);
        imageView.setImageResource(param.resId);
    }

    private void setTipHasShow() {
        SharedPreferences.Editor editor = getSp(getContext()).edit();
        editor.putBoolean(tipKey, true);
        editor.apply();
    }

    public void show(final View view) {
        // Checked here too, so callers that use newInstance directly still show each key only
        // once.
        if (hasShowTip(view.getContext(), tipKey)) {
            return;
        }
        super.show();
        // The flag is written as soon as the dialog shows, so the tip counts as seen even if
        // closed at once.
        setTipHasShow();
        if (initPos) {
            return;
        }
        // The target location and width are read now, at show time, and used in the posted pass.
        final int[] location = new int[2];
        view.getLocationOnScreen(location);
        final int viewWidth = view.getWidth();
        // Deferred to a later message so imageView width and height come from the dialog's first
        // layout.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (initPos) {
                    return;
                }
                RelativeLayout.LayoutParams imageLp = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
                int statusBarHeight = 0;
                // From KitKat on the window is translucent over the status bar, so its height is
                // subtracted only on older versions.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    statusBarHeight = ScreenlUtil.getStatusBarHeight(getContext());
                }
                float pixels;
                float offset;

                //图片按比例加载，提示点按比例加载，先算缩放
                pixels = param.tip_size / param.size;
                offset = param.tip_pos / param.size;

                float scale = 1;
                if (param.scale) {
                    scale = viewWidth / (imageView.getWidth() * pixels);
                }

                // Example: size 400, tip_size 100, tip_pos 50, image 400 px, view 80 px gives
                // fractions 0.25 and 0.125, scale 0.8, width 320, offset 40 - 40 = 0, so the
                // margins equal the view location.
                pixels = imageView.getWidth() * scale;
                imageLp.width = (int) (pixels + 0.5f);
                offset = offset * pixels;
                offset = offset - viewWidth / 2f;
                offset = ((int) (offset + 0.5f));
                imageLp.height = (int) (imageView.getHeight() * scale + 0.5f);
                // The same offset shifts the image on both axes.
                imageLp.topMargin = location[1] - statusBarHeight - (int) offset;
                // With start_end the image is placed from the left; otherwise it aligns to the end
                // and the right margin is worked out from the screen width.
                if (param.start_end) {
                    imageLp.leftMargin = location[0] - (int) offset;
                } else {
                    imageLp.addRule(RelativeLayout.ALIGN_PARENT_END);
                    imageLp.rightMargin = ScreenlUtil.getScreenWidth(getContext()) - viewWidth - location[0] - (int) offset;
                }
                imageView.setLayoutParams(imageLp);
                initPos = true;
            }
        });
    }

    /**
     * Describes the tip image: size, tip_size and tip_pos share one unit; start_end defaults to
     * end alignment and scale to on.
     */
    public static final class CommonTipParam {
        public int resId;

        public float size;
        public float tip_size;
        public float tip_pos;

        public boolean start_end = false;
        public boolean scale = true;
    }
}
