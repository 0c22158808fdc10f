/*
 * Acts as the confirm callback of a date-time picker for one end of a time range, either the start
 * or the end. chooseTime opens the picker with the current value of that end, or with now if it is
 * unset. When the user confirms, comfirm stores the time and updateData writes it to the TextView.
 * If both ends are set and the range is not positive at minute precision, a message is shown and
 * both ends go back to their earlier values. NUMBER picks the end this instance edits and may be
 * changed through setData.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.leave.selectdate;

import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.dialog.SelectDateTime;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.HostInterfaceImpl;

public class SelectStartAndEndTime implements SelectDateTime.OnComfirm {

    /**
     * Values for NUMBER: START edits the start time, and any other value, such as END, edits the
     * end time.
     */
    public final static int START=1;
    public final static int END=0;

    /**
     * Times are shown to the minute, matching the minute precision used when the two ends are
     * compared.
     */
    private SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

    //时间选择器
    private SelectDateTime dateTime;
    //选择的时间
    private Date now;
    //上下文
    private BaseTitleActivity context;
    //展示数据
    private TextView textView;

    //0结束时间、1开始时间
    private int NUMBER;
    //开始时间
    private Date start;
    //结束时间
    private Date end;

    public SelectStartAndEndTime(SelectDateTime dateTime, Date now, BaseTitleActivity context, TextView textView,int NUMBER){
        this.dateTime = dateTime;
        this.now = now;
        this.context = context;
        this.textView = textView;
        this.NUMBER=NUMBER;
    }

    //设置数据
    public void setData(SelectDateTime dateTime, Date now, BaseTitleActivity context, TextView textView,int NUMBER){
        // Unlike the constructor, this can retarget an existing instance while it keeps the start
        // and end values it already holds.
        this.dateTime = dateTime;
        this.now = now;
        this.context = context;
        this.textView = textView;
        this.NUMBER=NUMBER;
    }

    @Override
    public void comfirm(Date time) {
        // The earlier values are kept so that an invalid choice can be undone after updateData has
        // run.
        Date prevStart=start;
        Date prevEnd=end;
        if (NUMBER==START){
            start=time;
        }else{
            end=time;
        }
        updateData(textView);
        // Comparison is in whole minutes: with start 10:00 and an end confirmed at 09:30 the
        // difference is -30, so both fields are restored. An end in the same minute as the start
        // gives 0 and is also rejected.
        if (end!=null&&start!=null&&end.getTime()/1000/60-start.getTime()/1000/60<=0){
            start=prevStart;
            end=prevEnd;
        }
    }

    public void chooseTime(HostInterfaceImpl HostInterface){
        // A fresh picker is fetched from the host on every call, replacing the one passed to the
        // constructor or to setData.
        dateTime=HostInterface.getSelectDateTime(context);
        if (NUMBER==START){
            if (start==null){
                // The picker is anchored to the activity's title bar and starts at now when this
                // end has no value yet.
                dateTime.SelectDataTime(context.getTitleBar(), now, this);
            }else{
                dateTime.SelectDataTime(context.getTitleBar(), start, this);
            }
        }else{
            if (end==null){
                dateTime.SelectDataTime(context.getTitleBar(), now, this);
            }else{
                dateTime.SelectDataTime(context.getTitleBar(), end, this);
            }
        }
    }

    /**
     * Writes the end selected by NUMBER to the view. When both ends are set and the range is not
     * positive, only the message is shown and the text is left as it was.
     */
    private void updateData(TextView view){
        //比较开始时间和结束时间谁大谁小
        if (end!=null&&start!=null){
            long start_time=start.getTime()/1000/60;
            long end_time= end.getTime()/1000/60;
            if (end_time-start_time>0){
                if (NUMBER==START){
                    view.setText(simpleDateFormat.format(start));
                }else{
                    view.setText(simpleDateFormat.format(end));
                }
            }else{
                HostImpl.getHostInterface(context).showMessage(R.string.edit_course_num_error);
            }
        }else{
            // Here at most one end is set, so at most one of these two writes happens.
            if (start!=null){
                view.setText(simpleDateFormat.format(start));
            }
            if (end!=null){
                view.setText(simpleDateFormat.format(end));
            }
        }
    }
}
