/*
 * Shows the vote categories for one show and sends the user's votes to the server. The show is
 * read from the launching intent, and its categories are fetched through MoviesVoteEnumResult.
 * They are displayed in an ExpandableListView whose groups are all expanded, using a VoteAdapter.
 * The field list is shared with that adapter by reference, so refilling it and calling
 * notifyDataSetChanged redraws the rows. The adapter calls goVote when a vote button is tapped.
 * The TCP reply shows a success or failure image for 1.5 seconds, and a success also bumps the
 * local vote count.
 */
package garneRio.EduYunClient.plugin.plugin_education_shanxi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.adapter.VoteAdapter;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.entity.MoviesInfoResult;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.entity.MoviesVoteEnumResult;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class VideoVoteActivity extends BaseTitleActivity {
    private MoviesInfoResult moviesInfoResult;
    private VoteAdapter voteAdapter;
    /**
     * Created once and shared with VoteAdapter. getVoteData clears and refills this same instance
     * rather than replacing it, so the adapter keeps reading current data.
     */
    private List<MoviesVoteEnumResult.MoviesVoteEnum> list = new ArrayList<>();
    private ImageView vote_suc;
    private Handler handler = new Handler();
    /**
     * Hides the vote result overlay. It is posted 1500 ms after each vote reply, whether the vote
     * succeeded or failed.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            vote_suc.setVisibility(View.GONE);
        }
    };

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle(R.string.str_voting_page);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntentData();
        setContentView(R.layout.activity_video_vote);
        // Without a show from the intent, nothing is fetched and initView never runs, so
        // voteAdapter and vote_suc stay unset.
        if (moviesInfoResult == null) return;
        getVoteData(false, false);
    }


    @Override
    public void onClickLeft() {
        // Hands back a result with IntentData set to 0 before the default back handling closes the
        // page.
        Intent intent = new Intent();
        intent.putExtra("IntentData", 0);
        setResult(RESULT_OK, intent);
        super.onClickLeft();
    }

    /**
     * Fetches the vote categories for the show and user. isrefresh false builds the views through
     * initView, even when the fetch failed and the list is unchanged. ischeck true notifies the
     * adapter, which therefore must already exist. onCreate passes (false, false): build once, no
     * notify.
     */
    public void getVoteData(boolean isrefresh, boolean ischeck) {
        MoviesVoteEnumResult.setVoteData(this, moviesInfoResult.show_id, BaseData.getInstance(this).uid, new MoviesVoteEnumResult.onVoteDataListener() {
            @Override
            public void result(MoviesVoteEnumResult result, String info) {
                if (result == null) {
                    showMessage(info);
                } else {
                    list.clear();
                    list.addAll(result.vote_list);
                }
                if (!isrefresh) {
                    initView();
                }
                if (ischeck) {
                    voteAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    public void updateData() {
        voteAdapter.notifyDataSetChanged();
    }

    private void getIntentData() {
        moviesInfoResult = (MoviesInfoResult) getIntent().getSerializableExtra("IntentData");
    }

    /**
     * 渲染显示
     */
    private void initView() {
        ImageView headerBanner = (ImageView) LayoutInflater.from(this).inflate(R.layout.video_vote_ex_banner, null);
        vote_suc = findViewById(R.id.vote_suc);
        ExpandableListView expandableListView = findViewById(R.id.vote_ex);
        voteAdapter = new VoteAdapter(this, list);
        expandableListView.setDivider(null);
        expandableListView.setAdapter(voteAdapter);
        expandableListView.addHeaderView(headerBanner);
        expandableListView.setGroupIndicator(null);
        //展开全部分组
        for (int i = 0; i < list.size(); i++) {
            expandableListView.expandGroup(i);
        }
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
                view.setClickable(true);
                // Consuming the click stops the list from collapsing a group, so every group stays
                // open.
                return true;
            }
        });

    }

    /**
     * 投票操作
     *
     * @param groupPosition
     * @param childPosition
     */
    public void goVote(final int groupPosition, final int childPosition) {
        // Builds the vote request from the tapped candidate (value_index, vote target) and its
        // group's show_id, plus the current uid.
        JSONObject object = new JSONObject();
        try {
            // Final so the reply callback can increment this exact candidate's count.
            final MoviesVoteEnumResult.MoviesVoteDtl dtl = list.get(groupPosition).vote_dtl_list.get(childPosition);
            object.put("value_index", dtl.value_index);
            object.put("show_id", list.get(groupPosition).show_id);
            object.put("uid", BaseData.getInstance(this).uid);
            object.put("vote_to_type", dtl.vote_to_type);
            object.put("vote_to_value", dtl.vote_to_value);
            mHostInterface.startTcp(this, 30, 6, object.toString(), toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        try {
                            JSONObject jsonObject = new JSONObject(result.getContent());
                            long vole_num = jsonObject.optLong("res");
                            // A res above zero counts as an accepted vote. The count is raised
                            // locally and the rows are redrawn, with no refetch.
                            if (vole_num > 0) {
                                vote_suc.setImageResource(R.drawable.vote_successful);
                                vote_suc.setVisibility(View.VISIBLE);
                                handler.postDelayed(runnable, 1500);
                                dtl.vote_count++;
                                voteAdapter.notifyDataSetChanged();
                            } else {
                                vote_suc.setImageResource(R.drawable.vote_failure);
                                vote_suc.setVisibility(View.VISIBLE);
                                handler.postDelayed(runnable, 1500);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // On a failed request, the content of the result is shown to the user as a
                        // message.
                        showMessage(result.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
