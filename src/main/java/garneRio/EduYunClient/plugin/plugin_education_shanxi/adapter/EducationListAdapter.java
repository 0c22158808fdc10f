/*
 * Binds a shared list of MoviesEntity.Movies to RecyclerView rows. Each item's content_type
 * selects either a video row or a text-and-image row. Tapping a row opens VideoDateiledActivity or
 * GraphicDateiledActivity with a VideoDateiledIntentData. Video rows subscribe to EduUtils
 * view-count updates, which write the new count into the bound item and refresh the label. The
 * constructor's func_id and the value from setMovies_type decide whether video rows show the vote
 * count, the numbered title and the rank badge.
 */
package garneRio.EduYunClient.plugin.plugin_education_shanxi.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Locale;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.GraphicDateiledActivity;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.VideoDateiledActivity;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.entity.MoviesEntity;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.entity.intentData.VideoDateiledIntentData;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.utils.EduUtils;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.utils.FuncType;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.util.MyDateUtils;

public class EducationListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Held by reference, so changes the caller makes to this list appear after the usual notify
     * calls.
     */
    private final List<MoviesEntity.Movies> list;
    private Activity mContext;
    private LayoutInflater mInflater;
    private int func_id;
    /**
     * Set through setMovies_type. The vote layout and rank badge appear only when this is 1 and
     * func_id is FuncType.MOVIES_EDU.
     */
    private int movies_type;
    /**
     * Loaded once. It serves as the default cover for video rows without an image, and as the
     * placeholder while covers and thumbnails download.
     */
    private Drawable coverDrawable;
    /**
     * Keeps at most one decimal and drops a trailing zero: 1.2345 formats as "1.2", and 2.0 as
     * "2".
     */
    private final DecimalFormat watchFormat = new DecimalFormat("#.#");
    private static final int VIEW_TYPE_MOVIE = 1;
    private static final int VIEW_TYPE_GRAPHIC = 2;

    public EducationListAdapter(Activity context, List<MoviesEntity.Movies> list, int func_id) {
        this.list = list;
        mContext = context;
        this.func_id = func_id;
        mInflater = LayoutInflater.from(context);
        coverDrawable = mContext.getResources().getDrawable(R.drawable.img_default);//默认封面
    }

    public void setMovies_type(int movies_type) {
        this.movies_type = movies_type;
    }

    private int getMovies_type() {
        return movies_type;
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // Dispatches on the holder's view type. Only types 1 and 2 are bound.
        switch (viewHolder.getItemViewType()) {
            case VIEW_TYPE_MOVIE:
                ((EducationListHolder) viewHolder).setMovieContent(list.get(i));
                break;
            case VIEW_TYPE_GRAPHIC:
                ((EducationTextHolder) viewHolder).setGraphicContent(list.get(i));
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        // Only VIEW_TYPE_MOVIE gets the video layout. Every other view type gets the text row
        // layout.
        if (viewType == VIEW_TYPE_MOVIE) {
            View view = mInflater.inflate(R.layout.edu_home_listitem, viewGroup, false);
            viewHolder = new EducationListHolder(view);
        } else {
            View view = mInflater.inflate(R.layout.edu_home_listitem_newtype, viewGroup, false);
            viewHolder = new EducationTextHolder(view);
        }
        return viewHolder;
    }

    /**
     * 获取最后的order_id
     */
    public int getLastId() {
        // Returns the order_id of the last item, or 0 when the list is empty or null. For
        // order_ids [9, 7, 4] it returns 4.
        int last = 0;
        final int size = getItemCount();
        if (size > 0) {
            last = list.get(size - 1).order_id;
        }
        return last;
    }

    @Override
    public int getItemViewType(int position) {
        // Uses the item's content_type directly, so it has to equal VIEW_TYPE_MOVIE or
        // VIEW_TYPE_GRAPHIC to be bound.
        return list.get(position).content_type;
    }

    /**
     * 视屏
     */
    class EducationListHolder extends RecyclerView.ViewHolder implements EduUtils.onRecordLiveViewCountListener {
        private TextView edu_name;
        private TextView edu_nick_name;
        private TextView edu_watch_times;
        private TextView edu_vote_count;
        private LinearLayout layout_vote;
        private ImageView iv_cover;
        private ImageView rankIcon;
        private MoviesEntity.Movies mMovies;

        EducationListHolder(View itemView) {
            super(itemView);
            edu_name = itemView.findViewById(R.id.edu_name);
            edu_nick_name = itemView.findViewById(R.id.edu_nick_name);
            edu_watch_times = itemView.findViewById(R.id.edu_watch_times);
            edu_vote_count = itemView.findViewById(R.id.edu_vote_count);
            layout_vote = itemView.findViewById(R.id.layout_vote);
            iv_cover = itemView.findViewById(R.id.cover);
            rankIcon = itemView.findViewById(R.id.rank_image);
            // Reads mMovies when tapped, so a recycled holder opens the item it currently shows.
            // It passes the item's own func_id, movie_type and cover URL.
            itemView.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View v) {//防止重复多次点击
                    VideoDateiledIntentData data = new VideoDateiledIntentData();
                    data.show_id = mMovies.show_id;
                    data.func_id = mMovies.func_id;
                    data.movies_type = mMovies.movie_type;
                    data.img = mMovies.img;
                    Intent intent = new Intent(mContext, VideoDateiledActivity.class);
                    intent.putExtra("IntentData", data);
                    mContext.startActivity(intent);
                }
            });
            // Registers each video holder at creation. It is unregistered only in finalize.
            EduUtils.addOnRecordLiveViewCountListener(this);
        }


        @Override
        protected void finalize() throws Throwable {
            EduUtils.removeOnRecordLiveViewCountListener(this);
            super.finalize();
        }

        @Override
        public void onRecordLiveViewCount(int show_id, int watch_times) {
            // Applies only when the holder is currently bound to that show. Writing into the
            // shared item keeps the new count when the row is bound again later.
            if (mMovies != null && mMovies.show_id == show_id) {
                mMovies.watch_times = watch_times;
                updateWatchTimes();
            }
        }

        void setMovieContent(MoviesEntity.Movies movies) {
            mMovies = movies;
            // The view's tag holds the cover URL last requested for it. Clearing the tag for the
            // default cover makes sure a later item with an image triggers a download. A matching
            // tag skips reloading an image that is already in place.
            if (TextUtils.isEmpty(mMovies.img)) {//没有封面，使用默认的封面
                iv_cover.setTag(null);
                iv_cover.setImageDrawable(coverDrawable);
            } else if (!mMovies.img.equals(iv_cover.getTag())) {//只有新申请的tag不一样，才从网络或缓存中获取图片
                iv_cover.setTag(mMovies.img);
                FileCacheForImage.DownloadImage(mMovies.img, iv_cover, new FileCacheForImage.SimpleDownCaCheListener(coverDrawable));
            }
            updateWatchTimes();
            // getMovies_type() returns the same field movies_type that is checked below. With both
            // conditions met, a title reads like "【3】 Name".
            if (func_id == FuncType.MOVIES_EDU && getMovies_type() == 1) {
                layout_vote.setVisibility(View.VISIBLE);
                edu_name.setText(String.format(Locale.getDefault(), "【%d】 %s", movies.show_no, movies.show_title));
                edu_vote_count.setVisibility(View.VISIBLE);
                edu_vote_count.setText(mContext.getString(R.string.vote_with_count, movies.vote_count));
            } else {
                layout_vote.setVisibility(View.GONE);
                edu_name.setText(movies.show_title);
            }
            edu_nick_name.setText(movies.publish_dept);
            if (func_id == FuncType.MOVIES_EDU && movies_type == 1) {
                // Ranks 1 to 10 select the drawable level equal to the rank. Any other rank hides
                // the badge with INVISIBLE, which keeps its space in the layout.
                if (movies.rank_no >= 1 && movies.rank_no <= 10) {
                    rankIcon.setVisibility(View.VISIBLE);
                    rankIcon.setImageLevel(movies.rank_no);
                } else {
                    rankIcon.setVisibility(View.INVISIBLE);
                }
            } else {
                rankIcon.setVisibility(View.INVISIBLE);
            }
        }

        private void updateWatchTimes() {
            if (mMovies != null) {
                String watchTimesStr;
                // Counts below 10000 show as is. Counts below 100000000 are divided by 10000:
                // 156000 becomes "15.6", passed to str_number_subsection_1. Larger counts are
                // divided by 100000000 and use str_number_subsection_2.
                if (mMovies.watch_times < 10000) {
                    watchTimesStr = String.valueOf(mMovies.watch_times);
                } else if (mMovies.watch_times < 100000000) {
                    watchTimesStr = mContext.getString(R.string.str_number_subsection_1, watchFormat.format(mMovies.watch_times / 10000.0));
                } else {
                    watchTimesStr = mContext.getString(R.string.str_number_subsection_2, watchFormat.format(mMovies.watch_times / 100000000.0));
                }
                edu_watch_times.setText(mContext.getString(R.string.play_with_count_s, watchTimesStr));
            }
        }
    }

    /**
     * 图文
     */
    class EducationTextHolder extends RecyclerView.ViewHolder implements EduUtils.onRecordLiveViewCountListener {
        private ImageView iv_eduhome_img;
        private TextView tv_eduhomt_title;
        private TextView tv_eduhome_time;
        private MoviesEntity.Movies mMovies;

        EducationTextHolder(View itemView) {
            super(itemView);
            iv_eduhome_img = itemView.findViewById(R.id.eduhome_img);
            tv_eduhomt_title = itemView.findViewById(R.id.eduhomt_title);
            tv_eduhome_time = itemView.findViewById(R.id.eduhome_time);
            itemView.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View v) {//防止重复多次点击
                    // Unlike the video row, this passes the adapter's func_id and movies_type, and
                    // no image.
                    VideoDateiledIntentData data = new VideoDateiledIntentData();
                    data.show_id = mMovies.show_id;
                    data.func_id = func_id;
                    data.movies_type = getMovies_type();
                    Intent intent = new Intent(mContext, GraphicDateiledActivity.class);
                    intent.putExtra("IntentData", data);
                    mContext.startActivity(intent);
                }
            });
        }

        /**
         * Only stores the new count on the bound item, since this row displays no watch count.
         */
        @Override
        public void onRecordLiveViewCount(int show_id, int watch_times) {
            if (mMovies != null && mMovies.show_id == show_id) {
                mMovies.watch_times = watch_times;
            }
        }

        void setGraphicContent(MoviesEntity.Movies movies) {
            mMovies = movies;
            // An empty thumbnail hides the image and clears the tag. A new URL makes the view
            // visible again before downloading into it.
            if (TextUtils.isEmpty(mMovies.img_thumbnail)) {//没有封面，隐藏该控件
                iv_eduhome_img.setTag(null);
                iv_eduhome_img.setVisibility(View.GONE);
            } else if (!mMovies.img_thumbnail.equals(iv_eduhome_img.getTag())) {//只有新申请的tag不一样，才从网络或缓存中获取图片
                iv_eduhome_img.setVisibility(View.VISIBLE);
                iv_eduhome_img.setTag(mMovies.img_thumbnail);
                FileCacheForImage.DownloadImage(mMovies.img_thumbnail, iv_eduhome_img, new FileCacheForImage.SimpleDownCaCheListener(coverDrawable));
            }
            tv_eduhomt_title.setText(movies.show_title);
            tv_eduhome_time.setText(MyDateUtils.formatDate1(movies.date));
        }
    }
}
