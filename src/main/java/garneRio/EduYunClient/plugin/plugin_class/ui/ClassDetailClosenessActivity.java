/*
 * Ranks a class's identity-3 members by closeness score, using the classID, uid and "teacher"
 * title passed as extras by ClassDetailActivity.goIntimacySign. parseData fills infoList from
 * DBCache.groupMembers in cache order. closenesslistener stores the scores fetched with that uid,
 * sorts infoList by descending score and refreshes the RecyclerView. ClosenessHolder binds each
 * row with a display name, a medal image for the top three positions, the score as a percentage
 * and a cached avatar download. Pull to refresh asks for scores again, and cache change events
 * rebuild the list.
 */
package garneRio.EduYunClient.plugin.plugin_class.ui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_class.Closeness;
import garneRio.EduYunClient.plugin.plugin_class.entity.ClassDetailEntity;
import garneRio.EduYunClient.support.db.dbdata.DBCache;
import garneRio.EduYunClient.support.db.dbdata.DBCacheChange;
import garneRio.EduYunClient.support.db.dbdata.person.MemberData;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.view.CircleImageView;

public class ClassDetailClosenessActivity extends BaseTitleActivity {

    RecyclerView closenessRecyclerView;
    ClosenessAdapter adapter;
    XRefreshView closenessXRefreshView;
    /**
     * Boxed uid read in getIntentData (0 when absent) and sent with every closeness request.
     */
    private Long uid;
    private String teacher;
    private int classID;

    private List<ClassDetailEntity> infoList = new ArrayList<>();

    /**
     * Scores keyed by member uid. The sort and each row's percent text read it, and a missing uid
     * counts as 0.
     */
    LongSparseArray<Integer> Closenesses;
    /**
     * Sorts infoList by descending score; for example, scores 40, 90, 0 become 90, 40, 0. Equal
     * scores keep their order because Collections.sort is stable, and the resulting row positions
     * drive the medal images.
     */
    Closeness.onClosenessListener closenesslistener = new Closeness.onClosenessListener() {
        @Override
        public void result(LongSparseArray<Integer> array) {
            closenessXRefreshView.stopRefresh();
            Closenesses = array;
            Collections.sort(infoList, new Comparator<ClassDetailEntity>() {
                @Override
                public int compare(ClassDetailEntity lhs, ClassDetailEntity rhs) {
                    if (Closenesses == null) {
                        return 0;
                    }
                    if (Closenesses.get(lhs.uid, 0) > Closenesses.get(rhs.uid, 0)) {
                        return -1;
                    } else if (Closenesses.get(lhs.uid, 0) < Closenesses.get(rhs.uid, 0)) {
                        return 1;
                    }
                    return 0;
                }
            });
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras are read first so classID and uid are set before parseData and the closeness
        // request use them.
        getIntentData();
        setContentView(R.layout.activity_class_closeness);
        // init must precede parseData, which calls notifyDataSetChanged on the adapter that init
        // creates.
        init();
        DBCacheChange.addDBCacheChangeListener(dataChangeListener);
        parseData();
        Closeness.getCloseness(this, classID, closenesslistener, uid);
    }

    @Override
    public void onDestroy() {
        DBCacheChange.removeDBCacheChangeListener(dataChangeListener);
        super.onDestroy();
    }

    /**
     * Only type 5 events rebuild the list, and only when typeIndex is 0 or equals classID.
     */
    DBCacheChange.onDBCacheChangeListener dataChangeListener = new DBCacheChange.onDBCacheChangeListener() {
        @Override
        public void change(int type, int typeIndex, long responseId) {
            switch (type) {
                case 5:
                    if (typeIndex == 0 || typeIndex == classID) {
                        parseData();
                    }
                    break;
            }
        }
    };

    /**
     * Keeps only members with user_identity 3 and does not sort, so after a cache change rows
     * appear in cache order, medals included, until the next closeness result re-sorts them.
     * Returns early, keeping the old list, when the cache or this class is absent.
     */
    private void parseData() {
        if (DBCache.groupMembers == null) {
            return;
        }
        LongSparseArray<MemberData> members = DBCache.groupMembers.get(classID);
        if (members == null) {
            return;
        }
        infoList.clear();
        for (int i = 0; i < members.size(); ++i) {
            MemberData data = members.valueAt(i);
            if (data.user_identity == 3) {
                ClassDetailEntity entity = new ClassDetailEntity(data);
                entity.type = ClassDetailEntity.ITEM;
                infoList.add(entity);
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void init() {
        closenessXRefreshView = (XRefreshView) findViewById(R.id.class_detail_closeness_view);
        closenessXRefreshView.setNestedScrollView(R.id.class_memeber_recyclerview);
        closenessXRefreshView.setPullRefreshEnable(true);
        closenessXRefreshView.setPinnedTime(mHostInterface.getRefreshPinnedTime());
        closenessXRefreshView.setCustomHeaderView(HostImpl.getHostInterface(this).getRefreshViewHeader());
        // A pull requests only scores; member data changes arrive through dataChangeListener.
        closenessXRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                Closeness.getCloseness(ClassDetailClosenessActivity.this, classID, closenesslistener, uid);
            }
        });
        closenessRecyclerView = (RecyclerView) findViewById(R.id.class_memeber_recyclerview);
        closenessRecyclerView.setHasFixedSize(true);
        closenessRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ClosenessAdapter();
        closenessRecyclerView.setAdapter(adapter);
        closenessRecyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    /**
     * Missing extras give classID 0, uid 0 and a null title.
     */
    protected void getIntentData() {
        classID = getIntent().getIntExtra("classID", 0);
        uid = getIntent().getLongExtra("uid", 0L);
        teacher = getIntent().getStringExtra("teacher");
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle(teacher);
    }

    /**
     * Reads the activity's infoList directly, so list changes show only after
     * notifyDataSetChanged.
     */
    final class ClosenessAdapter extends RecyclerView.Adapter<ClosenessHolder> {

        @Override
        public int getItemCount() {
            return infoList == null ? 0 : infoList.size();
        }

        @Override
        public void onBindViewHolder(ClosenessHolder holder, int position) {
            // isLast is true only for the final row and decides which separator view it shows.
            boolean isLast = (position + 1) == getItemCount();
            holder.initHolder(infoList.get(position), isLast, position);
        }

        @Override
        public ClosenessHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ClosenessHolder(LayoutInflater.from(ClassDetailClosenessActivity.this).inflate(R.layout.item_class_closeness, parent, false));
        }

    }

    final class ClosenessHolder extends RecyclerView.ViewHolder {
        public CircleImageView head;
        public ImageView ranking;
        public TextView name;
        public TextView child;
        public TextView percent;
        private View divider;
        private View padding;
        private ClassDetailEntity detailInfo;

        public ClosenessHolder(View itemView) {
            super(itemView);
            head = (CircleImageView) itemView.findViewById(R.id.class_clossness_member_head);
            ranking = (ImageView) itemView.findViewById(R.id.class_clossness_member_ranking);
            name = (TextView) itemView.findViewById(R.id.class_clossness_member_name);
            child = (TextView) itemView.findViewById(R.id.class_clossness_member_child);
            percent = (TextView) itemView.findViewById(R.id.class_clossness_member_percent);
            divider = itemView.findViewById(R.id.class_clossness_divider_nopadding);
            padding = itemView.findViewById(R.id.class_clossness_divider_padding);
            // Opens the page of detailInfo, the entity from the latest bind, so a recycled row
            // opens the member it currently shows.
            itemView.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View view) {
                    mHostInterface.goUserCenterActivity(ClassDetailClosenessActivity.this, detailInfo.uid);
                }
            });
        }

        /**
         * The name is the first non-empty value of groupName, markName, realName and nickName. If
         * none is set, the name becomes empty text so a recycled row does not keep the previous
         * name.
         */
        public void initHolder(ClassDetailEntity info, boolean isLast, int position) {
            detailInfo = info;
            boolean isname = false;
            if (!StringFormatUtil.isStringEmpty(info.groupName)) {
                name.setText(info.groupName);
                isname = true;
            }
            if (!isname && !StringFormatUtil.isStringEmpty(info.markName)) {
                name.setText(info.markName);
                isname = true;
            }
            if (!isname && !StringFormatUtil.isStringEmpty(info.realName)) {
                name.setText(info.realName);
                isname = true;
            }
            if (!isname && !StringFormatUtil.isStringEmpty(info.nickName)) {
                name.setText(info.nickName);
                isname = true;
            }
            // The last row shows the divider view and hides the padding view; every other row does
            // the reverse.
            if (isLast) {
                padding.setVisibility(View.GONE);
                divider.setVisibility(View.VISIBLE);
            } else {
                padding.setVisibility(View.VISIBLE);
                divider.setVisibility(View.GONE);
            }
            if (!isname) {
                name.setText("");
            }
            // Positions 0, 1 and 2 get the first, second and third images. Other rows hide the
            // image with INVISIBLE, which keeps its space so names stay aligned.
            if (position == 0) {
                ranking.setVisibility(View.VISIBLE);
                ranking.setImageResource(R.drawable.first);
            } else if (position == 1) {
                ranking.setVisibility(View.VISIBLE);
                ranking.setImageResource(R.drawable.second);
            } else if (position == 2) {
                ranking.setVisibility(View.VISIBLE);
                ranking.setImageResource(R.drawable.third);
            } else {
                ranking.setVisibility(View.INVISIBLE);
            }
            if (!StringFormatUtil.isStringEmpty(info.childrenName)) {
                child.setVisibility(View.VISIBLE);
                child.setText(getString(R.string.str_student_c, info.childrenName));
            } else {
                child.setVisibility(View.GONE);
            }
            // A score of 75 shows "75%"; a missing uid, or no scores yet, shows "0%".
            percent.setText((Closenesses == null ? 0 : Closenesses.get(info.uid, 0)) + "%");
            // The view's tag holds the avatar URL last requested for it. An empty URL clears the
            // tag and shows the default head, so a later non-empty URL always starts a download.
            if (TextUtils.isEmpty(info.avatarThumbnai)) {
                head.setTag(null);
                head.setImageResource(R.drawable.defaulthead);
            } else {
                String fileTag = (String) head.getTag();
                // Skips the download when the view already holds a request for the same URL, so
                // rebinding the same member does not restart it.
                if (TextUtils.isEmpty(fileTag) || !fileTag.equals(info.avatarThumbnai)) {
                    head.setTag(info.avatarThumbnai);
                    Drawable defaultImageDrawable = getResources().getDrawable(R.drawable.default_head);
                    FileCacheForImage.DownloadImage(info.avatarThumbnai, head, new FileCacheForImage.SimpleDownCaCheListener(defaultImageDrawable, defaultImageDrawable));
                }
            }
        }
    }
}
