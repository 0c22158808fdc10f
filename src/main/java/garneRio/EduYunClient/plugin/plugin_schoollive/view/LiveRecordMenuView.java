/*
 * Shows a caller-supplied menu layout as a full-screen, focusable popup over a shadow-coloured
 * background. The block with id pop_menu_content is pushed in from the bottom-right by fixed
 * margins. A tap on the content root dismisses it, and showPopupWindow toggles between showing and
 * dismissing.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import garneRio.EduYunClient.R;

public class LiveRecordMenuView extends PopupWindow {
    public LiveRecordMenuView(Activity context, View contentView) {
        this.setContentView(contentView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight((ViewGroup.LayoutParams.MATCH_PARENT));
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.update();

        // The margin step is skipped when the layout has no such child; the cast requires that
        // child's parent to be a RelativeLayout.
        RelativeLayout content = (RelativeLayout) contentView.findViewById(R.id.pop_menu_content);
        if (content != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)content.getLayoutParams();
            layoutParams.bottomMargin = context.getResources().getDimensionPixelSize(R.dimen.common_dp_55);
            layoutParams.rightMargin = context.getResources().getDimensionPixelSize(R.dimen.common_dp_80);
            content.requestLayout();
        }

        this.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.shadow)));

        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    public void showPopupWindow(View parentBottomView){
        if (!this.isShowing()) {
            // Because the window fills the screen, no gravity with offset 0,0 places it over the
            // whole parent window.
            this.showAtLocation(parentBottomView, Gravity.NO_GRAVITY, 0, 0);
        } else {
            this.dismiss();
        }
    }
}
