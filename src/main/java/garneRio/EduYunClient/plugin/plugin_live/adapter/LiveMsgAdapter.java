/*
 * Shows chat messages received in a live room as single TextView rows in a RecyclerView. The
 * constructor resolves the current user's id and display name once. onBindViewHolder compares each
 * message's sender with that id and writes "name: message" through
 * CommonUtilsManager.getExpressionString. Messages from others get a name from a fallback chain,
 * and their name prefix is colored with a hint color. The message list is shared with the caller,
 * who must notify the adapter after changing it.
 */
package garneRio.EduYunClient.plugin.plugin_live.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.plugin.plugin_live.entity.LiveRecordMsgEntity;
import garneRio.EduYunClient.plugin.plugin_live.interfaces.onChatRoomMemberInterface;
import garneRio.EduYunClient.support.util.CommonUtilsManager;

/**
 * 直播间收到的消息
 */

public class LiveMsgAdapter extends RecyclerView.Adapter<LiveMsgAdapter.MyViewHolder> {

    private Context mContext;
    private final List<LiveRecordMsgEntity> msgList;
    private long mUID;
    private String mName;
    /**
     * The hint text color is resolved once in the constructor and reused for every sender prefix.
     */
    private int namecolor;

    public LiveMsgAdapter(Context mContext, List<LiveRecordMsgEntity> List) {
        this.mContext = mContext;
        this.msgList = List;
        BaseData baseData = BaseData.getInstance(mContext);
        mUID = baseData.uid;
        mName = baseData.nick_name;
        // The user's own display name falls back from nick_name to realName, then to the
        // str_char_i resource when both are empty.
        if (TextUtils.isEmpty(mName)) {
            mName = baseData.realName;
            if (TextUtils.isEmpty(mName)) {
                mName = this.mContext.getString(R.string.str_char_i);
            }
        }
        namecolor = this.mContext.getResources().getColor(R.color.app_text_color_hint);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.layout_msg, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        LiveRecordMsgEntity bean = msgList.get(position);
        // Messages whose from equals the logged-in uid are shown as the user's own, under the
        // resolved name and without a colored prefix.
        if(mUID==bean.from){
            holder.msg_name.setSelected(true);
            String sender = mName+": ";
            holder.msg_name.setText(CommonUtilsManager.getExpressionString(sender, bean.message, holder.msg_name));
        }else{
            // Clearing the selected state here means a holder reused from an own message loses
            // that state.
            holder.msg_name.setSelected(false);
            //处理消息昵称
            String name=bean.name;
            // An empty name is looked up through the context's member interface. If it is still
            // empty, the sender's numeric id is used instead.
            if (TextUtils.isEmpty(name)) {
                onChatRoomMemberInterface memberInterface = getChatRoomMemberInterface();
                if (memberInterface != null) {
                    name = memberInterface.getNickname(bean.from);
                }
                if (TextUtils.isEmpty(name)) {
                    name = String.valueOf(bean.from);
                }
            }
            String sender = name + ": ";
            SpannableString ss1 = new SpannableString(CommonUtilsManager.getExpressionString(sender, bean.message,holder.msg_name));
            // The color span covers the first sender.length() characters. For the name "Tom", the
            // prefix "Tom: " is 5 characters long, so indices 0 to 4 are colored.
            ss1.setSpan(new ForegroundColorSpan(namecolor), 0, sender.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.msg_name.setText(ss1);
        }
    }

    private onChatRoomMemberInterface getChatRoomMemberInterface() {
        // Returns the context cast to the member interface only when it implements that interface.
        // Otherwise it returns null, and the caller skips the lookup.
        if (mContext instanceof onChatRoomMemberInterface) {
            return (onChatRoomMemberInterface) mContext;
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return msgList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView msg_name;

        private MyViewHolder(View itemView) {
            super(itemView);
            msg_name = itemView.findViewById(R.id.msg_name);
        }
    }

}
