/*
 * Row view for one student that shows the name, the current status text and a radio group, and
 * keeps the shared uid-to-status map in step with the radio choice. setDate must be called on each
 * bind. It sets the radio state from the map with the listener detached, then reattaches the
 * listener so only user taps write back into the map.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.manual.edit;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import garneRio.EduYunClient.R;

public class ManualAttHolder extends RecyclerView.ViewHolder implements RadioGroup.OnCheckedChangeListener {
    private Context context;
    private ManualStudent manualStudent;
    /**
     * Map owned by the activity; the codes written here are what preview and submit read.
     */
    private final LongSparseArray<Integer> attResult;
    public ImageView mHead;
    private LinearLayout mainLayout;
    private RadioGroup mGroup;
    private TextView mName, mResult;

    public ManualAttHolder(Context context, LongSparseArray<Integer> attResult) {
        super(createView(context));
        this.attResult = attResult;
        Resources resources = context.getResources();
        mGroup = itemView.findViewById(R.id.edit_radiogroup);
        mainLayout = itemView.findViewById(R.id.edit_main_layout);
        mHead = itemView.findViewById(R.id.edit_head_iamge);
        mName = itemView.findViewById(R.id.edit_name);
        mResult = itemView.findViewById(R.id.edit_result);
    }

    private static View createView(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.view_attendance_manual_edit_item, null);
    }

    /**
     * Reads the status for the uid (0 when absent) and shows it. Code 1 checks edit_radio_3 with
     * the late text, 3 checks edit_radio_1 with leave, 4 checks edit_radio_2 with miss, and any
     * other value clears both the text and the group.
     */
    public void setDate(ManualStudent manualStudent) {
        this.manualStudent = manualStudent;
        mName.setText(manualStudent.name);
        //setOnCheckedChangeListener() 避免RecyclerView中RadioGroup与Adapter之间的混乱
        mGroup.setOnCheckedChangeListener(null);
        switch (attResult.get(manualStudent.uid, 0)) {
            case 1:
                mResult.setText(R.string.att_str_late);
                mGroup.check(R.id.edit_radio_3);
                break;
            case 3:
                mResult.setText(R.string.att_str_leave);
                mGroup.check(R.id.edit_radio_1);
                break;
            case 4:
                mResult.setText(R.string.att_str_miss);
                mGroup.check(R.id.edit_radio_2);
                break;
            default:
                mResult.setText(null);
                mGroup.clearCheck();
                break;
        }
        mGroup.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Guards against a callback arriving before the first bind.
        if (manualStudent == null) return;
        // The mapping is the reverse of setDate: radio 1 stores 3, radio 2 stores 4 and radio 3
        // stores 1. A cleared group reports -1, which matches no case and leaves the map
        // untouched.
        switch (checkedId) {
            case R.id.edit_radio_1://请假
                mResult.setText(R.string.att_str_leave);
                attResult.put(manualStudent.uid, 3);
                break;
            case R.id.edit_radio_2://未到
                mResult.setText(R.string.att_str_miss);
                attResult.put(manualStudent.uid, 4);
                break;
            case R.id.edit_radio_3://迟到
                mResult.setText(R.string.att_str_late);
                attResult.put(manualStudent.uid, 1);
                break;
        }
    }
}
