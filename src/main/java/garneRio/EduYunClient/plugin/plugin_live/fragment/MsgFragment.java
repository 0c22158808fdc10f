package garneRio.EduYunClient.plugin.plugin_live.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_live.adapter.LiveMsgAdapter;
import garneRio.EduYunClient.plugin.plugin_live.entity.LiveRecordMsgEntity;

/**
 * The classroom's message page. In a live lesson it shows the room's messages as they come
 * (upData). In a replay it shows the recorded messages window by window: the host loads one
 * window of video time (upData2), and scrolling to the end asks for the next window through
 * GetMoreRecordMsg until the video's length is reached; a seek starts again at the new position.
 * Replay times are in seconds of video, the player's in milliseconds.
 */
public class MsgFragment extends Fragment {

    public interface GetMoreRecordMsg {
        void getMore(long Start_time, long End_time);
    }

    /** Length of one window of recorded messages, in seconds. */
    private static final long WINDOW = 10;

    private final List<LiveRecordMsgEntity> model = new ArrayList<>();
    private LiveMsgAdapter adapter;
    private RecyclerView recyclerView;
    private GetMoreRecordMsg getMoreRecordMsg;
    private long totalTime = -1;//seconds, -1 unknown
    private long nextStart = -1;//start of the next replay window, -1 none asked yet
    private boolean loading;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_live_msg, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.msg_recycler);
        final LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(manager);
        // The activity hands the adapter the member names through onChatRoomMemberInterface.
        adapter = new LiveMsgAdapter(getActivity(), model);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && manager.findLastVisibleItemPosition() >= model.size() - 1) {
                    requestNext();
                }
            }
        });
        return view;
    }

    public void setOnGetMoreRecordMsg(GetMoreRecordMsg listener) {
        getMoreRecordMsg = listener;
    }

    /**
     * Shows the room's messages: the list replaces what is shown.
     */
    public void upData(List<LiveRecordMsgEntity> list) {
        model.clear();
        if (list != null) {
            model.addAll(list);
        }
        refresh(true);
    }

    /**
     * Redraws the rows, such as after member names arrived.
     */
    public void upData() {
        refresh(false);
    }

    /**
     * Adds the recorded messages of the window from Start_time to End_time.
     */
    public void upData2(List<LiveRecordMsgEntity> list, long End_time, long Start_time) {
        if (nextStart >= 0 && Start_time != nextStart) {
            return;
        }
        loading = false;
        if (list != null) {
            model.addAll(list);
        }
        nextStart = Math.max(nextStart, End_time);
        refresh(list != null && !list.isEmpty());
    }

    /**
     * Empties the page, such as when a replay starts again.
     */
    public void clearModel() {
        model.clear();
        nextStart = -1;
        loading = false;
        refresh(false);
    }

    /**
     * The replay's length in milliseconds, from the player.
     */
    public void setTotalTime(long duration) {
        totalTime = duration < 0 ? -1 : duration / 1000;
    }

    /**
     * The replay jumped to cur_time (milliseconds): the page starts again with the messages from
     * there.
     */
    public void setSeekTime(long cur_time, int live_id) {
        model.clear();
        refresh(false);
        nextStart = Math.max(cur_time, 0) / 1000;
        loading = false;
        requestNext();
    }

    private void requestNext() {
        if (loading || getMoreRecordMsg == null || nextStart < 0) {
            return;
        }
        if (totalTime >= 0 && nextStart >= totalTime) {
            return;
        }
        loading = true;
        getMoreRecordMsg.getMore(nextStart, nextStart + WINDOW);
    }

    private void refresh(boolean scrollToEnd) {
        if (adapter == null) {
            return;
        }
        adapter.notifyDataSetChanged();
        if (scrollToEnd && model.size() > 0) {
            recyclerView.scrollToPosition(model.size() - 1);
        }
    }
}
