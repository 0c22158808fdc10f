/*
 * Lists chat room members, each with an avatar and a nickname, in a ListView. The fragment owns
 * one member list, and the inner adapter reads it directly. update replaces that list's contents
 * and refreshes the adapter if one exists. update may be called before the view is created: the
 * data is kept and shown once initView attaches the adapter.
 */
package garneRio.EduYunClient.plugin.plugin_live.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_live.entity.ChatRoomMemberEntity;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.view.CircleImageView;

public class UsersFragment extends Fragment {
    /**
     * Shared by update and the adapter; it is never reassigned, so the adapter always sees the
     * latest contents.
     */
    private List<ChatRoomMemberEntity> model = new ArrayList<>();
    private UserFragmentAdapter adapter;

    /**
     * Placeholder avatar used while a member's thumbnail loads or when it is missing.
     */
    private Drawable drawable;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.chatroom_online_member,null);
        initView(view);
        return view;
    }

    public void update(List<ChatRoomMemberEntity> list) {

        if(model!=null){
            // Copies into the existing list rather than keeping the caller's list, so later
            // changes by the caller don't reach the adapter. A null list would fail in addAll.
            model.clear();
            model.addAll(list);
            if(adapter!=null){
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void initView(View view) {
        drawable = view.getContext().getResources().getDrawable(R.drawable.care_default_head);
        ListView list_chatRoom_member = (ListView) view.findViewById(R.id.list_chatRoom_member);
        // The adapter survives view recreation; a second onCreateView refreshes and reattaches the
        // existing one instead of building another.
        if(adapter==null){
            adapter = new UserFragmentAdapter();
        }else {
            adapter.notifyDataSetChanged();
        }
        list_chatRoom_member.setAdapter(adapter);
    }

    private class UserFragmentAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return model.size();
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i * 1024;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
           MyHolder holder =null;
            // Recycled rows carry their holder in the tag, so findViewById runs only when a row is
            // first inflated.
            if(view == null){
                holder = new MyHolder();
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.chatroom_recycler_item,viewGroup,false);
                holder.header = (CircleImageView) view.findViewById(R.id.chat_member_head);
                holder.nickName =(TextView )view.findViewById(R.id.chat_member_nickname);
                view.setTag(holder);
            }else {
                holder = (MyHolder) view.getTag();
            }
            ChatRoomMemberEntity userEntity = model.get(i);
            FileCacheForImage.setImageUrl(holder.header,userEntity.img_thumbnail,drawable);
            holder.nickName.setText(userEntity.nick_name);
            return view;
        }
    }

    private static class MyHolder {
        private CircleImageView header;
        private TextView nickName;
    }
}
