/*
 * Popup anchored to the bottom of the window that lists one filter condition's choices under a
 * title and ticks the current one. The constructor builds the layout in code once, and each
 * selectorPopOption call refills the title and list and then shows the popup. Tapping a row closes
 * the popup and reports the row's index and text to the listener.
 */
package garneRio.EduYunClient.plugin.plugin_securitymap.neighborEdu;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A drop-up list of the choices of one filter condition, under its title, with the current choice
 * ticked. A tap reports the choice (its index and text) and closes the list.
 */
public class SelectPopNbEdufilter extends PopupWindow {

    /**
     * id is the tapped row's position in the options list passed in, not a server id.
     */
    public interface OnSelectionComfirmListener {
        void onComfirm(int id, String content);
    }

    private final Activity activity;
    private final TextView titleView;
    private final ListView listView;

    public SelectPopNbEdufilter(Activity activity) {
        super(activity);
        this.activity = activity;
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        titleView = new TextView(activity);
        // Converts 12dp to pixels for the current screen density.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, activity.getResources().getDisplayMetrics());
        titleView.setPadding(pad, pad, pad, pad);
        titleView.setTextColor(Color.DKGRAY);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        root.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        listView = new ListView(activity);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable, outside-touchable and given a background, so touching outside the popup or
        // pressing back closes it.
        setFocusable(true);
        setOutsideTouchable(true);
        // Half-transparent black, shown around the white content.
        setBackgroundDrawable(new ColorDrawable(0x80000000));
    }

    public void setAnimeStyle(int style) {
        setAnimationStyle(style);
    }

    /**
     * Shows the choices of one condition. Nothing shows while the choices are not loaded yet.
     */
    public void selectorPopOption(String title, List<String> options, String current, final OnSelectionComfirmListener listener) {
        // Returns without showing anything for null or empty options or when the activity is
        // finishing.
        if (options == null || options.isEmpty() || activity.isFinishing())
            return;
        // The list is copied, so later changes to the caller's list cannot change the text
        // reported for a position.
        final List<String> items = new ArrayList<>(options);
        titleView.setText(title);
        listView.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_single_choice, items));
        // Uses the first matching text; when current is null or not among the options, no row is
        // ticked.
        int index = items.indexOf(current);
        if (index >= 0)
            listView.setItemChecked(index, true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Closes the popup before calling the listener, and takes the text from the copied
                // list.
                dismiss();
                if (listener != null)
                    listener.onComfirm(position, items.get(position));
            }
        });
        // Full width, at the bottom of the activity's whole window.
        showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }
}
