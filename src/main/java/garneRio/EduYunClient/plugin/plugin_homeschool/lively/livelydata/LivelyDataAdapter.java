/*
 * Renders a two-section activity list: a header row and one row per teacher, then a header with a
 * month selector and one numbered row per parent showing an activity count. getItemViewType and
 * onBindViewHolder both work out the section from the teacher list size, so position 0, positions
 * 1..T, position T+1 and later positions map to the four view types. onCreateViewHolder sets each
 * type's fixed look once, and binding fills in text and, for parent rows, resets visibility. The
 * parent header's previous and next buttons move between the current month and the two months
 * before it. The chosen month is kept in the shared calendar field and reported as year and
 * zero-based month through onMonthListener, so the caller can reload the lists.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.lively.livelydata;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.util.FileCacheForImage;

public class LivelyDataAdapter extends RecyclerView.Adapter<LivelyDataAdapter.LivelyDataViewHolder> {
    /**
     * Month shown in the parent header, written by every setMonth call; it starts as the moment
     * the adapter was created.
     */
    private Calendar calendar = Calendar.getInstance();
    /**
     * Formats only the abbreviated month name in the device locale, so the header shows no year.
     */
    private final SimpleDateFormat monthFormat = new SimpleDateFormat("MMM", Locale.getDefault());
    private onMonthListener onMonthListener;

    private List<LivenessClassTeacher> list_teacher;
    private List<LivenessClassParent> list_student;

    private Activity context;
    /**
     * These double as positions: TEACHER_TITLE is always position 0, which onBindViewHolder
     * compares against directly.
     */
    private static final int TEACHER_TITLE = 0, TEACHER_DATA = 1, STUDENT_TITLE = 2, STUDENT_DATA = 3;

    public LivelyDataAdapter(Activity context, List<LivenessClassTeacher> teacher, List<LivenessClassParent> student) {
        this.context = context;
        this.list_student = student;
        this.list_teacher = teacher;
    }

    /**
     * Gives each view type its fixed visibility, colours and sizes once. A recycled holder is only
     * reused for the same type, so binding does not need to repeat these settings. Only the
     * parent-header type makes the last button visible, so month navigation is reachable only from
     * that row.
     */
    @Override
    public LivelyDataViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_livelydata, parent, false);
        if (viewType == TEACHER_TITLE) {
            LivelyDataViewHolder livelyViewHolder = new LivelyDataViewHolder(v,context);
            livelyViewHolder.right_num.setVisibility(View.INVISIBLE);
            livelyViewHolder.name.setVisibility(View.INVISIBLE);
            livelyViewHolder.child.setVisibility(View.INVISIBLE);
            livelyViewHolder.head_pic.setVisibility(View.INVISIBLE);
            livelyViewHolder.left_num.setTextColor(context.getResources().getColor(R.color.blacktext));
            livelyViewHolder.linearLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    context.getResources().getDimensionPixelSize(R.dimen.common_dp_50)));
            return livelyViewHolder;
        } else if (viewType == TEACHER_DATA) {
            LivelyDataViewHolder livelyViewHolder = new LivelyDataViewHolder(v,context);
            livelyViewHolder.left_num.setVisibility(View.INVISIBLE);
            livelyViewHolder.right_num.setVisibility(View.INVISIBLE);
            livelyViewHolder.online.setVisibility(View.GONE);
            livelyViewHolder.child.setTextColor(Color.WHITE);
            livelyViewHolder.linearLayout.setBackgroundColor(Color.WHITE);
            livelyViewHolder.lively_linaerlayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            return livelyViewHolder;
        } else if (viewType == STUDENT_TITLE) {
            LivelyDataViewHolder livelyViewHolder = new LivelyDataViewHolder(v,context);
            livelyViewHolder.child.setVisibility(View.GONE);
            livelyViewHolder.online.setVisibility(View.GONE);
            livelyViewHolder.head_pic.setVisibility(View.INVISIBLE);
            livelyViewHolder.name.setTextColor(context.getResources().getColor(R.color.orange));
            livelyViewHolder.left_num.setTextColor(context.getResources().getColor(R.color.blacktext));
            livelyViewHolder.right_num.setTextColor(context.getResources().getColor(R.color.blacktext));
            livelyViewHolder.last.setVisibility(View.VISIBLE);
            livelyViewHolder.linearLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    context.getResources().getDimensionPixelSize(R.dimen.common_dp_50)));
            livelyViewHolder.right_num.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.common_dp_6));
            return livelyViewHolder;
        } else {
            LivelyDataViewHolder livelyViewHolder = new LivelyDataViewHolder(v,context);
            livelyViewHolder.linearLayout.setBackgroundColor(Color.WHITE);
            livelyViewHolder.lively_linaerlayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            return livelyViewHolder;
        }
    }

    /**
     * Repeats the position-to-section arithmetic of getItemViewType. Example with 2 teachers and 3
     * parents: position 0 is the teacher header, 1 and 2 are teachers 0 and 1, 3 is the parent
     * header, and 4 to 6 are parents 0 to 2 ranked 1 to 3.
     */
    @Override
    public void onBindViewHolder(LivelyDataViewHolder holder, int position) {
        int teacher_num = list_teacher.size();
        if (position == TEACHER_TITLE) {
            holder.left_num.setText(R.string.str_teacher_1);
        } else if (position > TEACHER_TITLE && position < teacher_num + 1) {
            if (list_teacher.size()!=0){
                holder.setTeacherData(list_teacher.get(position - 1));
            }else{
                holder.name.setText(R.string.str_no_data);
            }
        } else if (position == teacher_num + 1) {
            holder.left_num.setText(R.string.str_parent);
            // The calendar field holds the month last shown, so every bind of this header
            // shows that month.
            holder.setMonth(calendar);
            holder.right_num.setText(R.string.month_activity_level_day);
        } else {
            // Parent rows reset every visibility in both branches, because a holder that showed
            // the centered no-data row may later be rebound to a real parent.
            if (list_student.size()!=0){
                // Rank is one-based: the first parent sits at position T+2, giving rank 1 and list
                // index 0.
                holder.left_num.setText(String.valueOf(position - teacher_num - 1));
                holder.setParentsData(list_student.get(position - teacher_num - 2));
                holder.left_num.setVisibility(View.VISIBLE);
                holder.right_num.setVisibility(View.VISIBLE);
                holder.child.setVisibility(View.VISIBLE);
                holder.head_pic.setVisibility(View.VISIBLE);
                holder.online.setVisibility(View.VISIBLE);
                holder.name.setGravity(Gravity.LEFT);
            }else{
                holder.name.setText(R.string.str_no_data);
                holder.name.setGravity(Gravity.CENTER);
                holder.left_num.setVisibility(View.GONE);
                holder.right_num.setVisibility(View.GONE);
                holder.child.setVisibility(View.GONE);
                holder.head_pic.setVisibility(View.GONE);
                holder.online.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Adds the two header rows to the data rows. When the parent list is empty, one more row is
     * counted so a single no-data parent row appears. With no teachers and no parents the count is
     * 3: position 0 is the teacher header, 1 is the parent header, and 2 is the no-data row.
     */
    @Override
    public int getItemCount() {
        if(list_teacher.size()==0 && list_student.size()==0){
            return list_student.size() + 3;
        }else if(list_student.size()==0){
            return list_teacher.size() + 3;
        }else{
            return list_student.size() + list_teacher.size() + 2;
        }
    }

    /**
     * The parent header always sits right after the last teacher. Every position after it is a
     * parent row, including the extra no-data row when the parent list is empty.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TEACHER_TITLE;
        } else if (position > 0 && position < list_teacher.size() + 1) {
            return TEACHER_DATA;
        } else if (position == list_teacher.size() + 1) {
            return STUDENT_TITLE;
        } else {
            return STUDENT_DATA;
        }
    }

    /**
     * One holder class serves all four view types; the type only decides which of its views
     * onCreateViewHolder hides or restyles.
     */
    class LivelyDataViewHolder extends RecyclerView.ViewHolder {
        LinearLayout lively_linaerlayout;
        RelativeLayout linearLayout;
        TextView left_num, right_num, name, child, last, next, online;
        ImageView head_pic;
        Context context;
        /**
         * User id of the last bound teacher or parent, passed on when the avatar is tapped; title
         * rows keep the default 0 but hide the avatar.
         */
        long uid;

        public LivelyDataViewHolder(View v,Activity context) {
            super(v);
            this.context = context;
            lively_linaerlayout = v.findViewById(R.id.lively_linaerlayout);
            left_num = v.findViewById(R.id.lively_left);
            right_num = v.findViewById(R.id.lively_days);
            name = v.findViewById(R.id.lively_name);
            child = v.findViewById(R.id.lively_context);
            head_pic = v.findViewById(R.id.lively_pic);
            linearLayout = v.findViewById(R.id.lively_layout);
            last = v.findViewById(R.id.lively_last);
            next = v.findViewById(R.id.lively_next);
            online = v.findViewById(R.id.lively_online);

            head_pic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HostImpl.getHostInterface(context).goUserCenterActivity(context,uid);
                }
            });

            // The visibility of last and next encodes which of three months is shown: next gone
            // means the current month, both visible means one month back, and last gone means two
            // months back. Each step is computed from the current clock, not from the calendar
            // field. onMonthListener is called without a null check, so it must be set before the
            // header can be tapped.
            last.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Calendar old = Calendar.getInstance();//获取现在系统时间
                    // From the current month go back one and enable next; from one month back go
                    // to two back and hide last, which limits the range to two months.
                    if (next.getVisibility()==View.GONE){
                        old.add(Calendar.MONTH,-1);
                        next.setVisibility(View.VISIBLE);
                    }else{
                        old.add(Calendar.MONTH,-2);
                        last.setVisibility(View.GONE);
                    }
                    setMonth(old);
                    onMonthListener.onMonth(old.get(Calendar.YEAR), old.get(Calendar.MONTH));
                }
            });
            next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Calendar old = Calendar.getInstance();//获取现在系统时间
                    // From two months back, return to one month back and restore last; otherwise
                    // step from one month back to the current month, leaving old unchanged, and
                    // hide next.
                    if (last.getVisibility()==View.GONE){
                        last.setVisibility(View.VISIBLE);
                        old.add(Calendar.MONTH,-1);
                    }else{
                        next.setVisibility(View.GONE);
                    }
                    setMonth(old);
                    onMonthListener.onMonth(old.get(Calendar.YEAR), old.get(Calendar.MONTH));
                }
            });
        }

        /**
         * Writes into the adapter's calendar field as well as the label, so a later rebind of the
         * header shows the same month instead of the starting one.
         */
        public void setMonth(Calendar old) {
            calendar = old;
            name.setText(monthFormat.format(old.getTime()));
        }

        void setTeacherData(LivenessClassTeacher item) {
            name.setText(item.nickname);
            uid = item.uid;
            FileCacheForImage.DisplayImage(item.img, head_pic, new FileCacheForImage.Options(context.getResources().getDrawable(R.drawable.default_head)));
            // Values 0, 1 and 2 each choose a badge background and label for the child view; any
            // other value hides the badge but keeps its space, since it is made INVISIBLE.
            switch (item.user_identity) {
                case 0:
                    child.setBackgroundResource(R.drawable.bg_livelydata_creater);
                    child.setVisibility(View.VISIBLE);
                    child.setText(R.string.str_creator);
                    break;
                case 1:
                    child.setBackgroundResource(R.drawable.bg_livelydata_one);
                    child.setVisibility(View.VISIBLE);
                    child.setText(R.string.str_first_admin);
                    break;
                case 2:
                    child.setBackgroundResource(R.drawable.bg_livelydata_two);
                    child.setVisibility(View.VISIBLE);
                    child.setText(R.string.str_second_admin);
                    break;
                default:
                    child.setVisibility(View.INVISIBLE);
                    break;
            }
        }

        void setParentsData(LivenessClassParent item) {
            // A null entry leaves the holder's previous text, avatar and uid in place.
            if (item == null)
                return;
            name.setText(item.real_name);
            uid = item.uid;
            child.setText(context.getString(R.string.str_student_c, item.names_of_students));
            // Any value other than 1 is treated as never logged in and shown in grey.
            if (item.is_login_app == 1) {
                //是否登录过app（0:未登录过，1:登录过）
                online.setText(R.string.str_once_logon);
                online.setTextColor(0xFF00CFB1);
            } else {
                online.setText(R.string.str_never_logon);
                online.setTextColor(0xFF999999);
            }
            // The activity count goes in the right column, whose header text is the per-month day
            // label.
            right_num.setText(String.valueOf(item.liveness_count));
            FileCacheForImage.DisplayImage(item.img, head_pic, new FileCacheForImage.Options(context.getResources().getDrawable(R.drawable.default_head)));

        }
    }

    /**
     * Must be called before the user can tap the month buttons on the parent header, because both
     * click handlers use this listener directly.
     */
    public void setOnMonthListener(onMonthListener onMonthListener){
        this.onMonthListener = onMonthListener;
    }

    public interface onMonthListener{
        /**
         * month is the zero-based Calendar.MONTH value, so January arrives as 0.
         */
        void onMonth(int year, int month);
    }
}
