/*
 * Binds photo comments to rows showing avatar, clickable name, relative time and content, with an
 * optional "reply to" prefix. The first row shows the comment icon and the last row hides its
 * divider. mSelectCommentId highlights one row. A long press sets that id and asks the activity
 * for a one- or two-action pop-up. A tap on the row or its text opens the activity's delete panel
 * for the user's own comment, or its reply panel for anyone else's.
 */
package garneRio.EduYunClient.plugin.plugin_album.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Date;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.plugin.plugin_album.Album_activity_photoDetail;
import garneRio.EduYunClient.plugin.plugin_album.entity.Album_entity_photoDetailComment;
import garneRio.EduYunClient.plugin.plugin_growth.util.GrowthDateUtils;
import garneRio.EduYunClient.plugin.plugin_growth.util.GrowthNameClickableSpan;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.util.CommonUtilsManager;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.StringFormatUtil;

/**
 * 相册图片评论列表 adapter
 */

public class Album_adapter_photoDetaiComment extends BaseAdapter {

    private final List<Album_entity_photoDetailComment> mList;
    private Activity mContext;
    private Album_activity_photoDetail mActivity;
    /**
     * Starts at 0, so no row is highlighted unless a comment has id 0.
     */
    private int mSelectCommentId = 0;
    private int amazeAvaSize;
    private int comment_normal_bg;//评论正常背景
    private int comment_select_bg;//评论选中的背景


    /**
     * The photo-detail activity supplies panels, pop-ups and strings. The plain Activity is used
     * for inflation, colors and navigation.
     */
    public Album_adapter_photoDetaiComment(Album_activity_photoDetail activity, Activity context, List<Album_entity_photoDetailComment> list, int amazeAvaSize) {
        this.mActivity = activity;
        this.mContext = context;
        this.mList = list;
        this.amazeAvaSize = amazeAvaSize;
        Resources resources = context.getResources();
        comment_normal_bg = resources.getColor(R.color.growth_item_background);
        comment_select_bg = resources.getColor(R.color.growth_comment_selected_bg);

    }

    /**
     * Redraws every row so the highlight moves to the new comment.
     */
    public void setSelectCommentId(int mSelectCommentId) {
        this.mSelectCommentId = mSelectCommentId;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Album_entity_photoDetailComment getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.view_album_detail_comment_item, parent, false);
            holder.init(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // With a single comment, that row both shows the icon and hides its divider.
        if(position == 0){
            //显示评论标志
            holder.icon.setVisibility(View.VISIBLE);
        }else{
            holder.icon.setVisibility(View.GONE);
        }

        if(position == (getCount() - 1) ){
            //最后一条分割线
            holder.divider.setVisibility(View.GONE);
        }else{
            holder.divider.setVisibility(View.VISIBLE);
        }

        Album_entity_photoDetailComment commentData = getItem(position);
        holder.setData(commentData);
        if( commentData.id ==  mSelectCommentId){
            holder.mainlayout.setBackgroundColor(comment_select_bg);
        }else{
            holder.mainlayout.setBackgroundColor(comment_normal_bg);
        }

        // Listeners are created on every bind so they capture the comment and position now shown
        // in this recycled row.
        convertView.setOnClickListener( new CClick(commentData));
        Clong longlisten = new Clong(convertView, position);
        // The content view handles its own touches for its spans, so it needs the same long-click
        // listener as the row.
        holder.content.setOnLongClickListener(longlisten);
        convertView.setOnLongClickListener(longlisten);

        return convertView;
    }

    /**
     * Own comments (same uid as the logged-in user) open the delete panel; others open the reply
     * panel anchored to the title bar.
     */
    private void click(Album_entity_photoDetailComment commentData){
        if(commentData.uid == BaseData.getInstance(mActivity).uid){
            mActivity.mCommentDeletePanel.show(mActivity, commentData);
        }else{
            mActivity.mCommentSendPanel.show(mActivity.getTitleBar(), commentData);
        }
    }

    final class CClick extends UnDoubleClickListener {

        Album_entity_photoDetailComment commentData;

        CClick( Album_entity_photoDetailComment commentData ){
            this.commentData = commentData;
        }

        @Override
        public void onUnDoubleClick(View v) {
            click(commentData);
        }
    }

    /**
     * Makes a tap anywhere in the content text act like a row tap. The empty updateDrawState keeps
     * the normal text look instead of the default link color and underline.
     */
    final class ContentSpan extends ClickableSpan {
        Album_entity_photoDetailComment commentData;

        public ContentSpan( Album_entity_photoDetailComment commentData ){
            this.commentData = commentData;
        }
        @Override
        public void onClick(View widget) {
            click(commentData);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
        }
    }


    final class Clong implements View.OnLongClickListener {
        View parent;
        int position;

        Clong(View v, int position) {
            this.parent = v;
            this.position = position;
        }


        @Override
        public boolean onLongClick(View v) {
            Album_entity_photoDetailComment commentData = getItem(position);
            // The long-pressed comment is highlighted before the menu appears.
            setSelectCommentId(commentData.id);
            // When the activity's checkPosForMenu returns true, the pop-up is posted to the row's
            // queue instead of shown right away.
            if (mActivity.checkPosForMenu(parent, position)) {
                parent.post(new Runnable() {
                    @Override
                    public void run() {
                        showpop();
                    }
                });
            } else {
                showpop();
            }
            // Returning true consumes the long press, so no click fires after it.
            return true;
        }

        void showpop() {
            Album_entity_photoDetailComment commentData = getItem(position);
            // The two-action pop-up, which carries the comment, is used when the activity allows
            // deletion or the comment is the user's own. Otherwise the one-action pop-up gets only
            // the text.
            if(mActivity.canDelete() || commentData.uid == BaseData.getInstance(mActivity).uid ){
                mActivity.showTextPopTwo(parent, commentData.content, commentData);
            }else{
                mActivity.showTextPopOne(parent, commentData.content);
            }
        }
    }

    private class ViewHolder {
        LinearLayout mainlayout;

        ImageView avatar;
        TextView name;
        TextView time;
        TextView content;

        //评论标志和分割线
        ImageView icon;
        View divider;

        public void init(View convertView) {
            mainlayout = convertView.findViewById(R.id.item_comment_layout);

            avatar = convertView.findViewById(R.id.item_avatar);
            // The avatar is forced square at amazeAvaSize, and the icon height matches it.
            avatar.setLayoutParams(new LinearLayout.LayoutParams(amazeAvaSize, amazeAvaSize));
            name = convertView.findViewById(R.id.item_name);
            name.setMovementMethod(LinkMovementMethod.getInstance());
            time = convertView.findViewById(R.id.item_time);

            content = convertView.findViewById(R.id.item_content);
            content.setMovementMethod(LinkMovementMethod.getInstance());
            content.setTag(convertView);

            icon = convertView.findViewById(R.id.item_comment_iamge);
            icon.getLayoutParams().height = amazeAvaSize;

            divider = convertView.findViewById(R.id.item_divider);

        }

        public void setData(Album_entity_photoDetailComment commentData) {
            // The avatar tag holds the thumbnail URL last requested, so a recycled row already
            // showing the same URL skips a new download. An empty URL clears the tag and shows the
            // default head.
            if (TextUtils.isEmpty(commentData.imgThumbnail)) {
                avatar.setTag(null);
                avatar.setImageResource(R.drawable.default_head);
            } else {
                String shownThumbnail = (String) avatar.getTag();
                if (TextUtils.isEmpty(shownThumbnail) || !shownThumbnail.equals(commentData.imgThumbnail)) {
                    avatar.setTag(commentData.imgThumbnail);
                    Drawable error = content.getResources().getDrawable(R.drawable.default_head);
                    FileCacheForImage.DownloadImage(commentData.imgThumbnail, avatar,
                            new FileCacheForImage.SimpleDownCaCheListener(error, error));
                }
            }
            avatar.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View v) {
                    HostImpl.getHostInterface(mContext).goUserCenterActivity(mContext, commentData.uid);
                }
            });

            String str_name = commentData.name;
            if (TextUtils.isEmpty(str_name)) {
                name.setText("");
            } else {
                SpannableStringBuilder spb = new SpannableStringBuilder(str_name);
                // The whole name becomes a span that receives the commenter's uid.
                spb.setSpan(new GrowthNameClickableSpan(mContext, commentData.uid), 0, commentData.name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                name.setText(spb);
            }

            Date date = StringFormatUtil.getDate(commentData.sendTime);
            // An unparseable sendTime is passed on as time 0.
            time.setText(GrowthDateUtils.getGrowthCommentDate(mContext, (date == null) ? 0 : date.getTime()));

            SpannableStringBuilder contentBuilder = new SpannableStringBuilder();
            // For a reply, the text starts with the reply prefix, then the replied-to name as a
            // span, then a full-width colon. For example, a 2-character prefix and a 3-character
            // name put the name span at 2 to 5.
            if(commentData.replyUid != 0){
                String strReply = mActivity.getString(R.string.str_reply);
                int length = strReply.length();
                contentBuilder.append(strReply);
                if( !TextUtils.isEmpty(commentData.replyName)){
                    contentBuilder.append(commentData.replyName);
                    contentBuilder.setSpan(new GrowthNameClickableSpan(mContext, commentData.replyUid), length, length + commentData.replyName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                char c = '：';
                contentBuilder.append(c);
            }

            // The content span covers the whole builder, including any reply prefix, so tapping
            // any of it triggers click.
            contentBuilder.append(CommonUtilsManager.getExpressionString(commentData.content, content));
            contentBuilder.setSpan(new ContentSpan(commentData), 0, contentBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            content.setText(contentBuilder);
        }

    }


}
