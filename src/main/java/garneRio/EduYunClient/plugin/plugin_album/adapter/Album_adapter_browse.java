/*
 * Binds a list of PhotoAlbumEntity records to album cells, reusing each inflated cell through a
 * bHolder kept in the view tag. An entry with id 0 shows only the "new album" layout. Any other
 * entry shows its cover, counts and name, plus a violation overlay chosen from isIllegal and
 * isCoverIllegal, a footer chosen by intentData.albumType, and a delete button.
 * canCreatePhotoAlbum compares intentData with the logged-in uid from BaseData, and that result
 * both gates deletion and decides whether an overlay is painted black. Delete taps go to the
 * caller's AlbumOnListener with the cell position read from the button's tag.
 */
package garneRio.EduYunClient.plugin.plugin_album.adapter;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.plugin.plugin_album.Album_activity_albumBrowse;
import garneRio.EduYunClient.support.db.dbdata.album.DBDataCenter.AlbumDBDataCenter;
import garneRio.EduYunClient.support.db.dbdata.album.IntentData.IntentData_album_albumBrowseActivity;
import garneRio.EduYunClient.support.db.dbdata.album.PhotoAlbumEntity;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.util.FileCacheForImage;

/**
 * 相册列表
 */

public class Album_adapter_browse extends BaseAdapter {
    private Album_activity_albumBrowse activity;
    private IntentData_album_albumBrowseActivity intentData;
    private List<PhotoAlbumEntity> list;
    private  AlbumOnListener albumOnListener;
    /**
     * Placeholder cover, loaded once in the constructor and passed to every cover load in getView.
     */
    private Drawable drawable;

    public Album_adapter_browse(Album_activity_albumBrowse context, IntentData_album_albumBrowseActivity intentData,
                                List<PhotoAlbumEntity> list, AlbumOnListener albumOnListener) {
        this.activity = context;
        this.intentData = intentData;
        this.list = list;
        this.albumOnListener = albumOnListener;
        drawable = activity.getResources().getDrawable(R.drawable.album_6_8_picture);
    }

    @Override
    public int getCount() {
        // A null list is treated as an empty adapter.
        return list == null ? 0 : list.size();
    }

    @Override
    public PhotoAlbumEntity getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever the list is reordered or changed.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Recycled views carry their bHolder in the tag, so findViewById runs only once per
        // inflated cell.
        bHolder holder;
        if (view == null) {
            view = LayoutInflater.from(activity).inflate(R.layout.activity_photo_album_browse_gvlist, null);
            holder = new bHolder(view);
            view.setTag(holder);
        } else {
            holder = (bHolder) view.getTag();
        }

        PhotoAlbumEntity photoAlbumEntity = getItem(position);
        // An id of 0 marks the "create album" entry; its other child views are hidden and left
        // unbound.
        if (photoAlbumEntity.id == 0) {
            holder.rlayout_new.setVisibility(View.VISIBLE);//新建相册
            holder.layout_album.setVisibility(View.GONE);
        } else {
            holder.rlayout_new.setVisibility(View.GONE);
            holder.layout_album.setVisibility(View.VISIBLE);

            FileCacheForImage.setImageUrl(holder.iv_photo, photoAlbumEntity.coverUrl, drawable);
            holder.tv_giftnum.setText(String.valueOf(photoAlbumEntity.giftSum));
            holder.tv_likenum.setText(String.valueOf(photoAlbumEntity.optSum));

            // Names of 8 or more characters use tv_albumname_mecism, which the holder sets to
            // ellipsize at the end. Both views always get the same text, so only visibility
            // switches here. For example, a 10-character name shows the ellipsized view.
            if(photoAlbumEntity.albumName.length() >= 8)
            {
                holder.tv_albumname.setVisibility(View.GONE);
                holder.tv_albumname_mecism.setVisibility(View.VISIBLE);

            }
            else
            {
                holder.tv_albumname.setVisibility(View.VISIBLE);
                holder.tv_albumname_mecism.setVisibility(View.GONE);
            }

            // Photos stored locally for this album are added to the server's photoSum in the count
            // label. For example, photoSum 12 plus 3 local entities shows "(15)". A null result
            // counts as 0.
            int local_photo_count = (AlbumDBDataCenter.getAlbumLocalPhotoEntities(photoAlbumEntity.id) == null)
                    ? 0 : AlbumDBDataCenter.getAlbumLocalPhotoEntities(photoAlbumEntity.id).size();

            // The overlay background is reset from the state captured when the holder was made. A
            // recycled cell may still carry the black background set for another album, and
            // newDrawable gives each bind its own instance.
            holder.layout_Violations.setBackgroundDrawable(holder.violationsBackground == null
                    ? null : holder.violationsBackground.newDrawable());
            // An isIllegal of 0 takes precedence over the cover flag: the name is masked with
            // asterisks and the count is hidden.
            if(photoAlbumEntity.isIllegal == 0)
            {
                //相册不合规  //当“相册封面”、“相册”，只要有一个不合规的时候，将显示该模块
                holder.tv_fraudtype.setVisibility(View.VISIBLE);
                holder.tv_fraudtype.setText(R.string.this_album);
                holder.layout_Violations.setVisibility(View.VISIBLE);
                holder.tv_albumname.setText("******");
                holder.tv_albumname_mecism.setText("******");
                holder.tv_albumsum.setVisibility(View.GONE);  //相册数量隐藏

                // The overlay turns black only when the cover is also flagged, the viewer cannot
                // manage the album, and the viewer did not upload the cover. Otherwise the
                // original background stays.
                if(photoAlbumEntity.isCoverIllegal == 0 && !canCreatePhotoAlbum()
                        && getItem(position).coverUploaderId != BaseData.getInstance(activity).uid)
                {
                    holder.layout_Violations.setBackgroundColor(Color.BLACK);// 设置背景颜色为黑色
                }
            }

            else if(photoAlbumEntity.isCoverIllegal == 0) {   //封面不合规
                // Only the cover is flagged, so the real name and count stay visible and the label
                // names the picture instead of the album.
                holder.tv_fraudtype.setVisibility(View.VISIBLE);
                holder.tv_fraudtype.setText(R.string.this_picture);
                holder.layout_Violations.setVisibility(View.VISIBLE);
                holder.tv_albumname.setText(photoAlbumEntity.albumName);
                holder.tv_albumname_mecism.setText(photoAlbumEntity.albumName);
                holder.tv_albumsum.setVisibility(View.VISIBLE);
                holder.tv_albumsum.setText(String.format(Locale.getDefault(), "(%d)", photoAlbumEntity.photoSum + local_photo_count));

                // Same blackout rule as above, without the album-level check.
                if(!canCreatePhotoAlbum() && getItem(position).coverUploaderId != BaseData.getInstance(activity).uid)
                {
                    holder.layout_Violations.setBackgroundColor(Color.BLACK);// 设置背景颜色为黑色
                }
            }

            else {  //都合规
                // Neither flag is 0, so the label and overlay are hidden.
                holder.tv_fraudtype.setVisibility(View.GONE);// 不显示
                holder.layout_Violations.setVisibility(View.GONE);
                holder.tv_albumname.setText(photoAlbumEntity.albumName);
                holder.tv_albumname_mecism.setText(photoAlbumEntity.albumName);
                holder.tv_albumsum.setVisibility(View.VISIBLE);
                holder.tv_albumsum.setText(String.format(Locale.getDefault(), "(%d)", photoAlbumEntity.photoSum + local_photo_count));
            }

            // Type 0 shows gifts, likes and a visibility label. Type 1 shows likes and the last
            // uploader. Any other type shows only gifts and likes.
            if (intentData.albumType == 0) //我的相册
            {
                holder.tv_giftnum.setVisibility(View.VISIBLE);
                holder.tv_likenum.setVisibility(View.VISIBLE);
                holder.tv_lastUploadname.setVisibility(View.GONE);
                //相册上面显示权限
                int visibleResId = 0;
                // visualRange 0, 1 and 2 map to string resources. Any other value leaves
                // visibleResId at 0, which hides the label.
                switch (photoAlbumEntity.visualRange) {
                    case 0://仅自己可见
                        visibleResId = R.string.see_only_myself;
                        break;
                    case 1://仅亲友可见
                        visibleResId = R.string.see_in_family_and_friend;
                        break;
                    case 2://所有人可见
                        visibleResId = R.string.see_in_all_people;
                        break;
                }
                if (visibleResId == 0) {
                    holder.tv_visible.setVisibility(View.GONE);
                } else {
                    holder.tv_visible.setVisibility(View.VISIBLE);
                    holder.tv_visible.setText(visibleResId);
                }
            } else if (intentData.albumType == 1) //班级
            {
                // Class albums show endOperator as the last uploader, with no gift count or
                // visibility label.
                holder.tv_giftnum.setVisibility(View.GONE);
                holder.tv_likenum.setVisibility(View.VISIBLE);
                holder.tv_visible.setVisibility(View.GONE);
                holder.tv_lastUploadname.setVisibility(View.VISIBLE);
                holder.tv_lastUploadname.setText(photoAlbumEntity.endOperator);
            } else {
                holder.tv_giftnum.setVisibility(View.VISIBLE);
                holder.tv_likenum.setVisibility(View.VISIBLE);
                holder.tv_lastUploadname.setVisibility(View.GONE);
                holder.tv_visible.setVisibility(View.GONE);
            }

            // The tag is cleared first so a recycled cell never keeps a stale position; the click
            // handler ignores a null tag.
            holder.tv_delete.setTag(null);
            // When isReproduce is set, delete stays hidden regardless of permissions.
            if (intentData.isReproduce) {
                //转载的相册不能删除
                holder.tv_delete.setVisibility(View.GONE);
            } else {
                if (!canCreatePhotoAlbum()) {
                    holder.tv_delete.setVisibility(View.GONE);
                } else {
                    holder.tv_delete.setVisibility(View.VISIBLE);
                    // The position stored here is what the delete click listener reads back at
                    // click time.
                    holder.tv_delete.setTag(position);
                }
            }
        }
        return view;
    }

    /**
     * Caches a cell's child views. The delete listener is attached once per inflated view and
     * reads the position from the tag at click time, so it stays correct after recycling.
     */
    private class bHolder {
        private View rlayout_new;//新建相册
        private View layout_album;

        private ImageView iv_photo;
        private TextView tv_giftnum;
        private TextView tv_likenum;
        private TextView tv_visible;
        private TextView tv_lastUploadname;  //上传者
        private ImageView tv_delete;
        private  TextView tv_albumname;  //相册名称
        private  TextView tv_albumname_mecism;  //相册名字
        private  TextView tv_albumsum;   //相册数量
        private TextView tv_fraudtype;   //是否违规标识
        private  View layout_Violations;     //违规失效遮罩
        /**
         * Captured before any bind can call setBackgroundColor, so every later bind can restore
         * the layout's own background.
         */
        private Drawable.ConstantState violationsBackground;  //遮罩原始背景
        bHolder(View itemView) {

            rlayout_new = itemView.findViewById(R.id.rlayout_new);
            layout_album = itemView.findViewById(R.id.layout_album);
            iv_photo = itemView.findViewById(R.id.iv_photo);
            tv_visible = itemView.findViewById(R.id.tv_visible);
            tv_lastUploadname = itemView.findViewById(R.id.tv_lastUploadname);
            tv_giftnum = itemView.findViewById(R.id.tv_giftnum);
            tv_likenum = itemView.findViewById(R.id.tv_likenum);
            tv_albumname = itemView.findViewById(R.id.tv_albumname);
            tv_albumname_mecism = itemView.findViewById(R.id.tv_albumname_mecism);
            tv_albumname_mecism.setEllipsize(TextUtils.TruncateAt.END);
            layout_Violations = itemView.findViewById(R.id.layout_Violations);
            Drawable violationsBg = layout_Violations.getBackground();
            violationsBackground = violationsBg == null ? null : violationsBg.getConstantState();
            tv_albumsum = (TextView) itemView.findViewById(R.id.tv_albumsum);    //相册数量
            tv_fraudtype = (TextView) itemView.findViewById(R.id.tv_fraudtype);     //违规标识
            tv_delete =  itemView.findViewById(R.id.tv_delete);/* 当前相册删除 */

            // Forwards the tagged position and the button itself to the caller. A null tag, set
            // for non-deletable cells, does nothing.
            tv_delete.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View v) {
                    Integer position_num = (Integer) v.getTag();
                    //删除相册
                    if (position_num != null)
                        albumOnListener.onListenrt(position_num, tv_delete );
                }
            });
        }
    }

    /**
     * Returns true for a class album (type 1) when identity is below 2, or for type 0 or 2 when
     * the logged-in uid equals targetUid. Because && binds tighter than ||, each line is a
     * separate clause. For example, type 0 with uid 5 and targetUid 9 returns false, so delete is
     * hidden.
     */
    private boolean canCreatePhotoAlbum() {
        //综合验证能否删除
        if(intentData.albumType == 1 && intentData.identity < 2
                || intentData.albumType == 0 && BaseData.getInstance(activity).uid == intentData.targetUid
                || intentData.albumType == 2 && BaseData.getInstance(activity).uid == intentData.targetUid)
        {
            return true;
        }

        return false;


    }

    /**
     * Callback the owner supplies to handle a delete tap, receiving the cell position and the
     * delete button.
     */
    public interface AlbumOnListener {
        void onListenrt(int position, ImageView tv_delete);
    }
}
