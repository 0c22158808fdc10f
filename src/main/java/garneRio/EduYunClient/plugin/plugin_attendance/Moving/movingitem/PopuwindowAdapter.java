/*
 * Binds a student's contacts into the rows of the contacts dialog. Each row shows a name and a
 * chat or phone icon, and a click opens a one-to-one chat or dials the contact's number, then
 * dismisses the dialog. The list is the dialog's own list, passed by reference, so the adapter
 * draws what the dialog last stored there. The activity supplies the inflater context and starts
 * the chat or the dial.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingitem;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingdata.AttMoveStudentContacts;
import garneRio.EduYunClient.plugin.plugin_chat.ui.ChatActivity;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.util.intent_data.ActivityChatIntentDataForSingle;
import garneRio.EduYunClient.util.TelUtils;

public class PopuwindowAdapter extends RecyclerView.Adapter<PopuwindowAdapter.PopuwindowViewHolder> {
    /**
     * Not copied: the dialog refreshes this same list through RecyclerUtil.
     */
    private final List<AttMoveStudentContacts> list;
    private Dialog mDialog;
    private Activity mActivity;

    /**
     * The dialog is kept only so a successful click can dismiss it; the activity is used for
     * inflating, messages and starting the chat or dial.
     */
    public PopuwindowAdapter(Dialog dialog, List<AttMoveStudentContacts> list, Activity activity) {
        mDialog = dialog;
        this.list = list;
        this.mActivity = activity;
    }

    @Override
    public PopuwindowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mActivity).inflate(R.layout.item_moving_student_dialog_item, parent, false);
        return new PopuwindowViewHolder(v);
    }

    @Override
    public void onBindViewHolder(PopuwindowViewHolder holder, int position) {
        AttMoveStudentContacts contact = list.get(position);
        holder.setData(contact);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class PopuwindowViewHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public ImageView pic;
        /**
         * Contact type 1 means chat; every other type, not just 0, is handled as a phone number.
         */
        private int CHAT = 1;
        private int PHONE = 0;
        public LinearLayout layout;
        private AttMoveStudentContacts attContact;

        PopuwindowViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.student_name);
            pic = (ImageView) view.findViewById(R.id.pop_pic);
            // Set once per holder and reads attContact at click time, so it acts on whichever
            // contact was bound last; a click before any bind does nothing.
            view.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View v) {
                    if (attContact != null) {
                        // value serves as both the chat user id and the phone number, so 0 counts
                        // as missing for either type and the dialog stays open.
                        if (attContact.value == 0) {//判断手机号是否存在
                            HostImpl.getHostInterface(mActivity).showMessage(R.string.tips_the_student_no_bind);
                        } else {
                            if (attContact.type == CHAT) {//点击跳转聊天界面
                                ActivityChatIntentDataForSingle single = new ActivityChatIntentDataForSingle();
                                // The contact's value becomes the chat target uid.
                                single.uid_target = attContact.value;
                                single.backMessageCenter = false;
                                Intent intent = new Intent(mActivity, ChatActivity.class);
                                intent.putExtra("IntentData", single);
                                mActivity.startActivity(intent);
                            } else {
                                TelUtils.startDial(mActivity, attContact.value);//开始拨号
                            }
                            // Dismissed only after a chat was started or a dial begun, not when
                            // the value is 0.
                            mDialog.dismiss();//关闭界面
                        }
                    }
                }
            });

        }

        public void setData(AttMoveStudentContacts contact) {
            attContact = contact;
            name.setText(contact.name);
            // The icon follows the same type rule as the click: 1 shows the chat icon, any other
            // type the call icon.
            if (contact.type == CHAT) {
                pic.setImageResource(R.drawable.menu_faqihuihua);
            } else {
                pic.setImageResource(R.drawable.menu_call);
            }
        }
    }
}
