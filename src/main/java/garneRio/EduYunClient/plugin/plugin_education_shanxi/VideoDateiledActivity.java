/*
 * Shows one video entry. It reads a VideoDateiledIntentData from the "IntentData" extra, reports a
 * view over TCP, loads the entry's details through MoviesInfoResult, fills the text views and sets
 * up a NiceVideoPlayer that starts playing. The entry's func_id and movies_type choose the mode:
 * only MOVIES_EDU with type 1 keeps the info panel and prize list, and any other pair hides the
 * panel and runs full screen. After onStop releases the player, onRestart reloads the details and
 * rebuilds it, and orientation changes switch the panel and window flags.
 */
package garneRio.EduYunClient.plugin.plugin_education_shanxi;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.entity.MoviesInfoResult;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.entity.intentData.VideoDateiledIntentData;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.movies_edu.MoviesEduFragment;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.utils.EduUtils;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.utils.FuncType;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.ShareUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.view.nicevideoplayer.NiceVideoPlayer;
import garneRio.EduYunClient.view.nicevideoplayer.NiceVideoPlayerManager;
import garneRio.EduYunClient.view.nicevideoplayer.TxVideoPlayerController;

public class VideoDateiledActivity extends BaseTitleActivity {
    private TextView video_witer, video_teacher, video_summary, video_num, video_grade, video_from, many_times, check_num, video_phone, video_title, video_camare, video_cuter, share, video_actor, video_director, video_summary_title;
    private LinearLayout others, video_reward;
    private ShareUtil uMmanager;
    private MoviesInfoResult moviesInfoResult;
    private NiceVideoPlayer mNiceVideoPlayer;
    private ImageView video_like;
    private VideoDateiledIntentData intentData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here. intentData must be read before getWatchTimes and every later step
        // that uses it, the fullscreen flag is set before the layout is inflated, and the views
        // are bound before the data request can call back into them.
        super.onCreate(savedInstanceState);
        getIntentData();
        getWatchTimes();
        setWindowFull();
        setContentView(R.layout.activity_video_dateiled);
        initView();
        initGetData();

    }

    private void getWatchTimes() {//获取点击量,在查看详情的同时通过tcp调用方法获取该详情数据的点击量
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("show_id", intentData.show_id);
            // Sends {"show_id": id} as JSON text. A JSONException here is only printed, so the
            // detail screen still opens.
            mHostInterface.startTcp(30, 4, jsonObject.toString(), null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void getIntentData() {
        intentData = (VideoDateiledIntentData) getIntent().getSerializableExtra("IntentData");
    }

    private void initGetData() {
        // Requests details for this show and the current user's uid. On a null result only the
        // message is shown and the earlier data stays. Otherwise the result is stored for the
        // click handlers and shown, and MoviesEduFragment is told to refresh.
        MoviesInfoResult.getMoviesInfo(this, intentData.show_id, BaseData.getInstance(this).uid, new MoviesInfoResult.OngetMoviesInfoListener() {
            @Override
            public void result(MoviesInfoResult result, String msg) {
                if (result == null) {
                    showMessage(msg);
                    return;
                }
                moviesInfoResult = result;
                moviesResult(result);
                MoviesEduFragment.updateFragment(VideoDateiledActivity.this);
            }
        });
    }

    @Override
    public void initTitle() {
        setTitleVisibility(View.GONE);
    }

    private void initView() {
        video_actor = findViewById(R.id.video_actor);
        video_camare = findViewById(R.id.video_camara);
        video_cuter = findViewById(R.id.video_cuter);
        video_director = findViewById(R.id.video_director);
        video_from = findViewById(R.id.video_from);
        video_num = findViewById(R.id.video_id);
        video_grade = findViewById(R.id.video_grade);
        video_like = findViewById(R.id.video_like);
        video_phone = findViewById(R.id.video_callphone);
        video_title = findViewById(R.id.video_title);
        video_teacher = findViewById(R.id.video_teacher);
        video_witer = findViewById(R.id.video_writer);
        video_summary = findViewById(R.id.video_summary);
        share = findViewById(R.id.video_share);
        check_num = findViewById(R.id.video_check_num);
        many_times = findViewById(R.id.video_count);
        others = findViewById(R.id.video_others);
        video_reward = findViewById(R.id.video_reward);
        video_summary_title = findViewById(R.id.video_summary_title);
        share.setOnClickListener(mUnDoubleClickListener);

        video_like.setOnClickListener(mUnDoubleClickListener);

        if (moviesInfoResult != null) {
            setMoviesData(moviesInfoResult);
            fromeToMode(intentData.func_id, intentData.movies_type, moviesInfoResult);
        }
    }

    private void moviesResult(MoviesInfoResult result) {
        if (result != null) {
            setMoviesData(result);
            fromeToMode(intentData.func_id, intentData.movies_type, result);
        }
    }

    private void addReWardView(MoviesInfoResult result) {//动态添加奖品
        // Old rows are cleared first because this runs again on each reload from onRestart. Each
        // comma-separated prize gets its own gray row with the trophy at its left, so
        // "First,Second" yields two rows. The drawable needs explicit bounds because
        // setCompoundDrawables draws with whatever bounds it already has.
        video_reward.removeAllViews();
        if (!TextUtils.isEmpty(result.prize)) {
            String[] awards = result.prize.split(",");
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, 10, 0, 0);
            Drawable drawable = getResources().getDrawable(R.drawable.vote_trophy);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            if (awards.length > 0) {
                for (String award : awards) {
                    TextView textView = new TextView(this);
                    textView.setLayoutParams(layoutParams);
                    video_reward.addView(textView);
                    textView.setText(award);
                    textView.setPadding(10, 0, 0, 0);
                    textView.setCompoundDrawables(drawable, null, null, null);
                    textView.setTextSize(15);
                    textView.setTextColor(getResources().getColor(R.color.gray));
                }
            }
        }
    }


    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.video_like:
                        Intent intent = new Intent(VideoDateiledActivity.this, VideoVoteActivity.class);
                        if (intentData != null) {
                            intent.putExtra("IntentData", moviesInfoResult);
                        }
                        startActivity(intent);
                        break;
                    case R.id.video_share:
                        if (moviesInfoResult == null) {
                            break;
                        }
                        // The share helper is built on the first tap from the data loaded at that
                        // time and is reused on later taps. A tap before any data arrives does
                        // nothing.
                        if (uMmanager == null) {
                            uMmanager = ShareUtil.build(VideoDateiledActivity.this);
                            ShareUtil.ShareEntity shareEntity = new ShareUtil.ShareEntity();
                            shareEntity.url = moviesInfoResult.share_url;
                            shareEntity.content = moviesInfoResult.share_content;
                            shareEntity.title = moviesInfoResult.share_title;
                            uMmanager.setShare(shareEntity);
                        }
                        uMmanager.openShare();
                        break;
                }
            }
        };
    }

    @Override
    public void onBackPressed() {
        // For movies_type 1 the player manager gets the back key first. When it returns true the
        // key is consumed, and otherwise the activity handles it as usual.
        if (intentData.movies_type == 1 && NiceVideoPlayerManager.instance().onBackPressd())
            return;
        else
            super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mNiceVideoPlayer != null)
            mNiceVideoPlayer.pause();
    }

    private void fromeToMode(int from, int mode, MoviesInfoResult result) {//通过来源场景来区 分全屏还是播放空 APP 端通过情况来改变显示模式
        // MOVIES_EDU with mode 1 fills the prize list under the visible panel. MOVIES_EDU with
        // mode 2, or any other func_id, hides the panel and sets the fullscreen and keep-screen-on
        // flags.
        if (from == FuncType.MOVIES_EDU && mode == 1) {
            addReWardView(result);
        } else {
            others.setVisibility(View.GONE);
            setFillScreen();
            setWindowFull();
        }
    }

    private void setMoviesData(MoviesInfoResult result) {
        // Each label is a format resource filled with one field, and the actor line is the only
        // one hidden when its field is empty. After the texts, the watch count goes to EduUtils
        // and the player is set up, so every successful load starts playback again.
        video_teacher.setText(getString(R.string.guidance_teacher_c, result.teacher_name));
        video_title.setText(result.show_title);
        video_phone.setText(getString(R.string.contact_tel_c, result.tel));
        video_grade.setText(getString(R.string.creator_grade_c, result.grade_name));
        video_num.setText(getString(R.string.serial_number_c, result.show_no));
        video_from.setText(getString(R.string.reporting_unit_c, result.publish_dept));
        video_cuter.setText(getString(R.string.clip_c, result.cutter));
        video_camare.setText(getString(R.string.photography_c, result.photography));
        if (!TextUtils.isEmpty(result.actors)) {
            video_actor.setVisibility(View.VISIBLE);
            video_actor.setText(getString(R.string.leading_artist_c, result.actors));
        } else {
            video_actor.setVisibility(View.GONE);
        }
        video_director.setText(getString(R.string.director_c, result.director));
        video_summary.setText(result.movies_description);
        video_summary_title.setText(R.string.str_brief_introduction);
        video_witer.setText(getString(R.string.screenwriter_c, result.scriptwriter));
        many_times.setText(getString(R.string.count_vote, result.vote_count));
        check_num.setText(getString(R.string.play_with_count, result.watch_times));
        EduUtils.noticeRecordLiveViewCountChange(result.show_id, result.watch_times);
        initVideoInfo(result);
    }

    private void initVideoInfo(MoviesInfoResult result) {
        mNiceVideoPlayer = findViewById(R.id.education_video);
        mNiceVideoPlayer.setPlayerType(222);
        String url = result.url;//设置播放地址
        // Plays through the URL returned by the host's proxy cache server instead of the raw
        // address.
        url = mHostInterface.getHttpProxyCacheServer().getProxyUrl(url);//取代理后的url
        mNiceVideoPlayer.setUp(url, null);
        //设置播放控制器
        TxVideoPlayerController controller = new TxVideoPlayerController(this);
        controller.setTitle(result.show_title);
        controller.setShareShow(false);
        controller.setLenght(30 * 60L);
        FileCacheForImage.setImageUrl(controller.imageView(), result.img, getResources().getDrawable(R.drawable.img_default));
        // Type 1 shows the full-screen hint and sets exit type true. Other types hide the hint,
        // and types above 1 enter full screen before start.
        if (intentData.movies_type == 1) {
            controller.setHintFullScreen(View.VISIBLE);
            controller.setExitType(true);
        } else {
            controller.setHintFullScreen(View.GONE);
            controller.setExitType(false);
        }
        mNiceVideoPlayer.setController(controller);
        // Passing false starts each setup from the beginning rather than from a saved position.
        mNiceVideoPlayer.continueFromLastPosition(false);
        if (intentData.movies_type > 1)
            mNiceVideoPlayer.enterFullScreen();
        mNiceVideoPlayer.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The player is released through the manager singleton on every stop. onRestart then
        // reloads the details, which sets the player up again.
        NiceVideoPlayerManager.instance().releaseNiceVideoPlayer();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape always hides the panel and keeps the screen on. In portrait, only the panel
        // mode (isHor false) restores the panel and clears both flags. setWindowFull then sets the
        // fullscreen flag again, so the net change is that keep-screen-on is cleared. In every
        // other mode, portrait leaves the window as it was.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {//横屏
            others.setVisibility(View.GONE);
            setFillScreen();
            setWindowFull();
        } else if (!isHor()) {
            others.setVisibility(View.VISIBLE);
            setNormalScreen();
            setWindowFull();
        }
    }

    private void setWindowFull() {//全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        initGetData();
    }

    /**
     * Like setWindowFull, but it also keeps the screen on during playback.
     */
    private void setFillScreen() {
        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);//隐藏状态栏
        window.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void setNormalScreen() {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private boolean isHor() {
        // True for every mode except MOVIES_EDU with type 1, which is the same pair that
        // fromeToMode treats as the panel mode.
        return !(intentData.func_id == FuncType.MOVIES_EDU && intentData.movies_type == 1);
    }
}
