/*
 * Shows meeting attendance entries in a RecyclerView and opens a detail screen when a row is
 * tapped. The adapter keeps the caller's list by reference, so later changes to that list appear
 * only after the caller notifies the adapter. onBindViewHolder stores the row's item in the holder
 * and then fills the views. The click listener is set once per holder and reads the stored item at
 * click time, so it opens the item bound last. Each row shows the name with a status icon, the
 * place, the time range and a signed-versus-total count in which the signed number is coloured.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.meetingattendance.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.meetingattendance.MeetingAttendanceDatailyActivity;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.meetingattendance.bean.MeetingAttendanceListResult;
import garneRio.EduYunClient.util.ListUtil;

public class MeettingListAdapter extends RecyclerView.Adapter<MeettingListAdapter.MeettingListViewHolder> {
    private Context context;
    /**
     * Held by reference and not copied. getItemCount reports 0 whenever ListUtil.isEmpty says the
     * list is empty.
     */
    private List<MeetingAttendanceListResult.MeetingAttendanceList> list;

    public MeettingListAdapter(Context context, List<MeetingAttendanceListResult.MeetingAttendanceList> list) {
        this.context = context;
        this.list = list;
    }


    @Override
    public MeettingListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false lets the item's layout params resolve against the
        // RecyclerView without attaching the view; RecyclerView attaches it itself.
        return new MeettingListViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.item_metting_list, parent, false)
        );
    }

    @Override
    public void onBindViewHolder(MeettingListViewHolder holder, int position) {
        // Stored before setData so that a later click on this recycled holder opens the current
        // row's id and not the id of the row it showed before.
        holder.meetingAttendanceList = list.get(position);
        holder.setData(list.get(position));
    }

    @Override
    public int getItemCount() {
        return ListUtil.isEmpty(list) ? 0 : list.size();
    }

    /**
     * Non-static inner class, so the click listener and setData can use the adapter's context
     * field.
     */
    class MeettingListViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView place;
        TextView time;
        TextView person;
        MeetingAttendanceListResult.MeetingAttendanceList meetingAttendanceList;

        MeettingListViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.item_meetting_name);
            place = (TextView) itemView.findViewById(R.id.item_metting_place);
            time = (TextView) itemView.findViewById(R.id.item_metting_time);
            person = (TextView) itemView.findViewById(R.id.item_metting_person);

            // Registered once per holder rather than on every bind; the listener looks up
            // meetingAttendanceList only when clicked.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, MeetingAttendanceDatailyActivity.class);
                    // The id goes out as an int under the "IntentData" key, so the detail activity
                    // must read it with that key and type.
                    intent.putExtra("IntentData", meetingAttendanceList.id);
                    context.startActivity(intent);
                }
            });
        }

        public void setData(MeetingAttendanceListResult.MeetingAttendanceList meeting) {
            if (meeting == null)
                return;

            // Both counts are strings from the reply and are passed as format arguments to the
            // resource string.
            String attendanceCount = context.getResources().getString(R.string.meeting_list_attendance_person, meeting.sign_num, meeting.meeting_num);
            SpannableString spannableString = new SpannableString(attendanceCount);
            // The span starts one character after the first ':' (or at 0 when there is none, since
            // indexOf gives -1) and stops before meeting_num and the one character in front of it.
            // If the formatted text were "Signed:2/10", length 11 with ':' at 6, the span would
            // run from 7 to 11-2-1=8 and colour only "2".
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#ffa804")), attendanceCount.indexOf(":") + 1, attendanceCount.length() - meeting.meeting_num.length() - 1, 0);


            name.setText(meeting.meeting_name);
            place.setText(context.getString(R.string.meeting_place_c, meeting.addr));
            time.setText(
                    context.getResources().getString(R.string.meeting_list_attendance_time, meeting.start_time, meeting.end_time)
            );
            person.setText(spannableString);
            /**
             * 预约状态：0待签到、1已签到、2已结束、3已取消
             */
            switch (meeting.status) {
                case 0:
                    name.setCompoundDrawablesWithIntrinsicBounds(R.drawable.daiqiandao, 0, 0, 0);
                    break;
                case 1:
                    name.setCompoundDrawablesWithIntrinsicBounds(R.drawable.qiandao, 0, 0, 0);
                    break;
                case 2:
                    name.setCompoundDrawablesWithIntrinsicBounds(R.drawable.jiesu, 0, 0, 0);
                    break;
                case 3:
                    name.setCompoundDrawablesWithIntrinsicBounds(R.drawable.yiquxiao, 0, 0, 0);
                    break;
                // Clearing the icon is needed because holders are recycled: without it, a row
                // whose status is outside 0–3 would keep the icon of the row it showed last.
                default:
                    name.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    break;
            }


        }
    }
}
