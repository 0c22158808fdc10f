/*
 * Shows a dialog of one teacher's recent card-swipe records, loaded over TCP with a page size that
 * grows as the user scrolls. onCreate sets the heading from realname, wires the close icon and the
 * scroll listener, and requests the first page. Each successful reply clears the shared list,
 * refills it from the JSON "list" array and refreshes DiaLogAdapter. The scroll listener asks for
 * a larger page when scrolling stops at the last row after a downward scroll. Rows with a picture
 * open AttMoveParentDialog for that record. show() resizes the window once it appears.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.teacher;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingdialog.AttMoveParentDialog;
import garneRio.EduYunClient.plugin.plugin_attendance.teacher.entity.AttOriginalLog;

public class RecordDialog extends AlertDialog implements View.OnClickListener {
    private Context context;
    private RecyclerView recycler;
    private ImageView imageView;
    /**
     * Sent as teacher_uid in every request. school_id comes from the current identity in BaseData.
     */
    private Long teacher_uid;
    private DiaLogAdapter diaLogAdapter;
    /**
     * Pages shown. Each request asks from index 1 for that many pages of size records, as each
     * answer replaces the list.
     */
    private int intPage=1;
    /**
     * Records per page. The requested size is this value times intPage.
     */
    private int size=10;
    private TextView name;
    private String realname;
    /**
     * Filled only in the reply callback. The adapter and the picture click listener read it.
     */
    private List<AttOriginalLog> list = new ArrayList<>();
    public RecordDialog (Context context,Long teacher_uid,String realname) {
        super(context, R.style.dialog_parent);
        this.context=context;
        this.teacher_uid=teacher_uid;
        this.realname=realname;
    }

    @Override
     protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_teacher_attendance_nomal);
        recycler=(RecyclerView)findViewById(R.id.dialog_teacher_recycle);
        imageView=(ImageView)findViewById(R.id.dialog_cancel_1);
        name=(TextView)findViewById(R.id.teacher_name);
        if (TextUtils.isEmpty(realname)){
            name.setText(R.string.user_recent_card_record);
        }else {
            name.setText(getContext().getString(R.string.someone_recent_card_record,realname));
        }
        imageView.setOnClickListener(this);
        recycler.setLayoutManager(new LinearLayoutManager(context));
        diaLogAdapter=new DiaLogAdapter();
        recycler.setAdapter(diaLogAdapter);
         putDown(recycler);
        // The first request uses index 1 and size 10.
        getListDate(intPage,size);
    }

    @Override
    public void onClick(View v) {
       // The close icon is the only view registered with this listener.
       switch (v.getId())
       {
           case R.id.dialog_cancel_1:
               this.dismiss();
       }
    }

    private void getListDate(int index,int size)
    {
        JSONObject jsonObject = new JSONObject();
        try {
            // If any put throws a JSONException, the request is never built or started.
            IdentityBean identityBean = BaseData.getInstance(context).getIdentity();
            jsonObject.put("index", index);
            jsonObject.put("size", size);
            jsonObject.put("teacher_uid", teacher_uid);
            jsonObject.put("school_id",identityBean.school_id);
            TcpClient tcpClient = new TcpClient(context, 21, 51, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    // On failure nothing changes and no message is shown, so the existing rows
                    // stay.
                    if (result.isSuccessed()) {
                        try {
                            // The list is cleared before parsing, so every reply replaces all rows
                            // instead of appending. That is why scrolling asks for a larger size
                            // from index 1 rather than for the next index.
                            list.clear();
                            JSONObject jsonObject1 = new JSONObject(result.getContent());
                            int count = jsonObject1.optInt("count");
                            JSONArray jsonArray = jsonObject1.optJSONArray("list");
                            if (jsonArray != null) {
                                int len = jsonArray.length();
                                for (int i = 0; i < len; i++) {
                                    JSONObject jsonObject2 = jsonArray.optJSONObject(i);
                                    AttOriginalLog dayLog = new AttOriginalLog(jsonObject2);
                                    list.add(dayLog);
                                }
                            }
                            diaLogAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            tcpClient.start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
     private void putDown(RecyclerView recycler)
     {
         // A one-element array lets the anonymous listener change the flag. True means the last
         // scroll event was not downward.
         final boolean[] isPutDown = {false};
         recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
             @Override
             public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                 super.onScrollStateChanged(recyclerView, newState);
                 LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                 int lastVisibleItemPosition = linearLayoutManager.findLastCompletelyVisibleItemPosition();
                 //停止滚动、最后一项完全可见且上次滚动方向是向下时，加载更多
                 if (newState == RecyclerView.SCROLL_STATE_IDLE && (lastVisibleItemPosition == (linearLayoutManager.getItemCount() - 1)) && !isPutDown[0]) {
                     getListDate(1, size * ++intPage);
                 }
             }

             @Override
             public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                 super.onScrolled(recyclerView, dx, dy);
                 //向下，dy为正
                 if (dy > 0) {
                     //下
                     isPutDown[0] = false;
                 } else {
                     //上
                     isPutDown[0] = true;
                 }
             }
         });
     }

    private class DiaLogAdapter extends RecyclerView.Adapter<DialogViewHolder> {

        @Override
        public DialogViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view= LayoutInflater.from(context).inflate(R.layout.dialog_recycle_item,parent,false);
            DialogViewHolder dialogViewHolder=new DialogViewHolder(view);
            return dialogViewHolder;
        }

        @Override
        public void onBindViewHolder(DialogViewHolder holder, int position) {
            // showPic registers a new click listener on every bind, using the bound position.
            holder.SetDate(list.get(position));
            holder.showPic(position);
        }

        @Override
        public int getItemCount() {
            return list.size();
        }
    }
    private class DialogViewHolder extends RecyclerView.ViewHolder {

        private TextView io;
        private TextView machineName;
        private TextView time;
        private RelativeLayout relativeLayout;

        DialogViewHolder(View itemView) {
            super(itemView);
            machineName=(TextView)itemView.findViewById(R.id.number_dialog);
            io=(TextView)itemView.findViewById(R.id.io_dialog);
            time=(TextView)itemView.findViewById(R.id.time_dialog);
            relativeLayout=(RelativeLayout)itemView.findViewById(R.id.relative_dialog);
        }
        private void showPic(final int position)
        {
            relativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AttMoveParentDialog attMoveParentDialog=new AttMoveParentDialog(context);
                    attMoveParentDialog.show();
                    // The record is looked up by the position captured at bind time, and setPic is
                    // called after show().
                    attMoveParentDialog.setPic(list.get(position));
                }
            });
        }

        private void SetDate(AttOriginalLog attOriginalLog)
        {
            machineName.setText(attOriginalLog.machine_name);
            io.setText(attOriginalLog.io);
            // Replacing the "T" separator with a line break puts the date part and the time part
            // on two lines.
            String s=attOriginalLog.swing_date.replace("T","\n");
            time.setText(s);
            // INVISIBLE hides the picture area and its click target for records without a picture,
            // but keeps its space in the row.
            if (TextUtils.isEmpty(attOriginalLog.pic)){
                relativeLayout.setVisibility(View.INVISIBLE);
            }else {
                relativeLayout.setVisibility(View.VISIBLE);
            }
        }
    }
    @Override
    public void show() {
        // The window attributes are set after super.show(), once the dialog has been created.
        super.show();
        DisplayMetrics  dm= new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.CENTER;
        // Example: on a 1080x1920 screen the dialog is 1152 pixels high and 1026 wide. The int
        // casts drop any fraction.
        lp.height= (int) (dm.heightPixels*0.6);
        lp.width=(int)(dm.widthPixels*0.95);
        dialogWindow.setAttributes(lp);
    }
}
