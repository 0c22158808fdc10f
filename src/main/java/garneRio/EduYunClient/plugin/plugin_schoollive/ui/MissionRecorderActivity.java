/*
 * Lists the user's watch records page by page and offers a delete mode with multi-select.
 * myViewEntityList holds the rows and selectedIds holds the view_ids checked in delete mode; the
 * adapter and holders read both fields and isDelete directly. Pages are requested by the order_id
 * of the last row, with 0 meaning the first page. Deletion goes through a confirm dialog and
 * MyViewEntity.deleteMyView, whose callback removes rows one at a time. The activity also
 * registers with SchoolLiveUtils to drop rows whose live_id is removed elsewhere, and it
 * unregisters in onDestroy.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.ui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_schoollive.entity.LiveDetailEntity;
import garneRio.EduYunClient.plugin.plugin_schoollive.entity.MyViewEntity;
import garneRio.EduYunClient.plugin.plugin_schoollive.entity.SchoolLive;
import garneRio.EduYunClient.plugin.plugin_schoollive.ui.living.LivingAudienceActivity;
import garneRio.EduYunClient.plugin.plugin_schoollive.utils.SchoolLiveUtils;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.MyDateUtils;
import garneRio.EduYunClient.util.MyTextUtils;
import garneRio.EduYunClient.util.RecyclerUtil;

public class MissionRecorderActivity extends BaseTitleActivity implements MyViewEntity.onDeleteMyViewListener, SchoolLiveUtils.onSchoolliveListRemoveListener
{

	private MyViewAdapter myViewAdapter;
	private View nodata;
	private XRefreshView missoin_xRefreshView;
	/**
	 * Payload codes passed to notifyItem* calls; onBindViewHolder with payloads uses them to
	 * refresh only the date header, the checkbox image, or the checkbox visibility.
	 */
	private final int UPDATE_DELETE_STATE=1, UPDATE_SELECT_STATE=2,UPDATE_DATE_STATE=3;
	private final List<MyViewEntity> myViewEntityList = new ArrayList<>();
	private View mAllSelectLayout;
	private ImageView allImage;
	private TextView allText;
	/**
	 * Holds view_id values, not adapter positions, so selections survive rows shifting; adding an
	 * id twice has no effect.
	 */
	private final Set<Integer> selectedIds = new HashSet<>();
	private Drawable mDrawable;
	/**
	 * While true, back and the left title exit delete mode, the right title deletes, row taps
	 * toggle selection and load-more is blocked.
	 */
	private boolean  isDelete = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mission_recorder);
		initView();
		SchoolLiveUtils.addOnSchoolliveListRemoveListener(this);
		showLoad();
		// order_id 0 requests the first page, which replaces the whole list instead of appending.
		getMyViewList(0);
	}
	
	@Override
	public void onDestroy(){
		SchoolLiveUtils.removeOnSchoolliveListRemoveListener(this);
		super.onDestroy();
	}
	
	@Override
	public void initTitle()
	{
		setTitleMiddle(R.string.str_watch_record);
		setDefaultBack();
		setTitleRightImage(R.drawable.delete);
	}
	
	@Override
	public void onClickLeft()
	{
		// In delete mode the left title acts as cancel, so it leaves delete mode rather than
		// closing the screen.
		if(isDelete)
			cancelDeleteState();
		else
			finish();
	}
	@Override
	public void onClickRight()
	{
		// In delete mode the right title deletes: with nothing selected it just exits, otherwise a
		// copy of the selection is sent. Outside delete mode it enters delete mode unless the list
		// is empty, then shows the count and the checkboxes on every row.
		if(isDelete){
			int size = selectedIds.size();
			if(size == 0){
				cancelDeleteState();
			}else{
				List<Integer> my_viewIds = new ArrayList<>(selectedIds);
				deleteView(my_viewIds);
			}
		}else{
			if(myViewEntityList.size()==0)
				return;
			isDelete = true;
			setTitleLeft(getString(R.string.str_cancel));
			mAllSelectLayout.setVisibility(View.VISIBLE);//全选视图
			checkAll();
			myViewAdapter.notifyItemRangeChanged(0, myViewAdapter.getItemCount(), UPDATE_DELETE_STATE);
		}
	}
	
	@Override
	public void onBackPressed(){
		onClickLeft();
	}

	private void cancelDeleteState(){
		cancelDeleteState(true);
	}
	/**
	 * deleteView passes false so the pending ids stay in selectedIds while the request runs;
	 * onDeleteMyView then removes them row by row.
	 */
	private void cancelDeleteState(boolean clearselectIds){
		isDelete = false;
		mAllSelectLayout.setVisibility(View.GONE);
		// Restores the back arrow and delete icon that onClickRight replaced with cancel and count
		// text.
		setDefaultBack();
		setTitleRightImage(R.drawable.delete);
		if(clearselectIds)
			selectedIds.clear();
		myViewAdapter.notifyItemRangeChanged(0, myViewAdapter.getItemCount(), UPDATE_DELETE_STATE);
	}
	
	/**
	 * Single-id form used by long press; it goes through the same confirm dialog.
	 */
	private void  deleteView(int my_viewId){
		List<Integer> my_viewIds = new ArrayList<>();
		my_viewIds.add(my_viewId);
		deleteView(my_viewIds);
	}
	private void  deleteView(final List<Integer> my_viewIds){
		CommonDialog.Build(this).setMessage(getString(R.string.sure_delete_w)).setConfirm(getString(R.string.sure_delete), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showLoad();
				// Delete mode is left as soon as the user confirms, before the server answers.
				cancelDeleteState(false);
				MyViewEntity.deleteMyView(MissionRecorderActivity.this, my_viewIds, MissionRecorderActivity.this);
			}
		}).showconfirm();
	}
	@Override
	public void onDeleteMyView(List<Integer> deleteList, String result)
	{
		// A null or empty list counts as failure, and only then is the result text shown.
		if(deleteList != null && deleteList.size() > 0){
			// Drains the list from the front, so the list passed in is empty afterwards.
			while (deleteList.size() > 0) {
				int my_viewId = deleteList.get(0);
				deleteList.remove(0);
				deleteListView(my_viewId);
			}
			toastDeleteSuccess();
			// If every row is gone, the first page is reloaded and its callback hides the loading
			// indicator; otherwise the indicator is hidden here.
			if(myViewAdapter.getItemCount() == 0){
				getMyViewList(0);
			}else
				dismissLoad();
		}else{
			dismissLoad();
			showMessage(result);
		}
	}
	private void deleteListView(int my_viewId)
	{
		// The id leaves the selection even when no row matches it.
		selectedIds.remove(my_viewId);
		int count = myViewEntityList.size();
		for (int i = 0; i < count; i++) {
			if(myViewEntityList.get(i).view_id == my_viewId){
				myViewEntityList.remove(i);
				myViewAdapter.notifyItemRemoved(i);
				count--;
				// The row that moved into slot i gets a date refresh because its previous
				// neighbour changed. When the removed row was last, none is sent: with 3 rows and
				// i=2, count drops to 2 and i == count.
				if(i != count)
					myViewAdapter.notifyItemChanged(i , UPDATE_DATE_STATE);//第一个要实时更新
				break;
			}
		}
	}
	
	private boolean isAllSelected(){
		int size = myViewEntityList.size();
		// Returns false for an empty list even though 0 equals 0, so an empty list never shows as
		// all selected.
		return size > 0 && size == selectedIds.size();
	}
	private void checkAll()
	{
		MyTextUtils.updateSelectAllState(isAllSelected(), allText, allImage);
		// The right title is rebuilt with the current number of selected rows.
		setTitleRight(getString(R.string.str_delete_count, selectedIds.size()));
	}
	
	private void selecAll(){
		for (MyViewEntity myViewEntity : myViewEntityList) {
			selectedIds.add(myViewEntity.view_id);
		}
		myViewAdapter.notifyItemRangeChanged(0, myViewAdapter.getItemCount(), UPDATE_SELECT_STATE);
	}
	
	private void cancelAll(){
		selectedIds.clear();
		myViewAdapter.notifyItemRangeChanged(0, myViewAdapter.getItemCount(), UPDATE_SELECT_STATE);
	}
	
	private void initView()
	{
		mDrawable = getResources().getDrawable(R.drawable.img_default);
		mAllSelectLayout = findViewById(R.id.all_select);
		mAllSelectLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				// If any row is unchecked the toggle selects all, otherwise it clears all;
				// checkAll then updates the label and the count.
				if(myViewEntityList.size() > 0){
					if(isAllSelected())//全部选择
						cancelAll();
					else
						selecAll();
					checkAll();
				}
			}
		});
		allImage = (ImageView) findViewById(R.id.all_select_image);
		allText = (TextView) findViewById(R.id.all_select_text);

        nodata = findViewById(R.id.ll_no_info);

		missoin_xRefreshView = (XRefreshView) findViewById(R.id.missoin_xRefreshView);
		missoin_xRefreshView.setPullRefreshEnable(false);
		missoin_xRefreshView.setPullLoadEnable(true);
		missoin_xRefreshView.setCustomHeaderView(HostImpl.getHostInterface(this).getRefreshViewHeader());
		missoin_xRefreshView.setCustomFooterView(HostImpl.getHostInterface(this).getRefreshViewFooter());
		missoin_xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {// 上拉加载
					@Override
					public void onLoadMore() {
						// Load-more is ignored in delete mode, and both indicators are stopped so
						// the footer does not keep spinning.
						if(isDelete){
							missoin_xRefreshView.stopRefresh();
							missoin_xRefreshView.stopLoadMore();
						}else{
							int order_id = 0;
							int size = myViewEntityList.size();
							if (size > 0) {
								// The next page is keyed by the last row's order_id.
								order_id = myViewEntityList.get(size-1).order_id;
							}
							getMyViewList(order_id);
						}
					}
				});
		RecyclerView recyclerView = (RecyclerView) findViewById(R.id.missoin_recyclerView);
		missoin_xRefreshView.setNestedScrollView(recyclerView);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		// Change animations run with zero length, so payload refreshes such as checkbox and date
		// updates apply without a fade; removals still animate.
		DefaultItemAnimator itemAnimator = new DefaultItemAnimator();//删除动画问题
		itemAnimator.setChangeDuration(0);
		recyclerView.setItemAnimator(itemAnimator);
		myViewAdapter = new MyViewAdapter();
		recyclerView.setAdapter(myViewAdapter);
	}

	private void getMyViewList(int order_id)
	{
		MyViewEntity.getMyView(this, order_id, "", new MyViewEntity.onMyViewListener()
		{

			@Override
			public void onMyView(List<MyViewEntity> resultList, int request_order_id, String result)
			{
				dismissLoad();
				// Pull-to-refresh is disabled, but stopRefresh still runs for every first-page
				// request, including the initial load and the reload after deleting everything.
				if(request_order_id == 0)
					missoin_xRefreshView.stopRefresh();
				if (resultList != null)
				{
					int size = resultList.size();
					// A page shorter than PAGE_SIZE tells the footer there is nothing more to
					// load.
					missoin_xRefreshView.loadCompleted(size<MyViewEntity.PAGE_SIZE);
					if(request_order_id == 0){
						// On a first-page reload, only the selected ids still present in the new
						// page are kept. For example, a selection of {4,7} with new page ids {7,9}
						// becomes {7}.
						if(size > 0 && selectedIds.size() > 0){
							Set<Integer> previousIds = new HashSet<>(selectedIds);
							Set<Integer> live_ids = new HashSet<>();
							for (MyViewEntity myViewEntity : resultList) {
								live_ids.add(myViewEntity.view_id);
							}
							selectedIds.clear();
							for (Integer live_id : previousIds) {
								if(live_ids.contains(live_id))
									selectedIds.add(live_id);
							}
						}
						RecyclerUtil.updateRecycler(myViewAdapter, myViewEntityList, resultList, nodata);
						// An empty first page ends delete mode, or simply clears the selection.
						if(size == 0){
							if(isDelete)
								cancelDeleteState();
							else
								selectedIds.clear();
						}
					}else if(size > 0){
						// Later pages are appended, and only the new range is announced to the
						// adapter.
						int oldsize = myViewEntityList.size();
						myViewEntityList.addAll(resultList);
						myViewAdapter.notifyItemRangeInserted(oldsize, size);
					}
				} else {
					// On failure the current rows stay and the load-more indicator is stopped.
					showMessage(result);
					missoin_xRefreshView.stopLoadMore();
				}
			}
		});
	}
	
	@Override
	public void onSchoolliveListRemove(int scoollive_Id) {
		int count = myViewEntityList.size();
		if(count > 0){
			for (int i = 0; i < count; i++) {
				// Matches on live_id rather than view_id, removes only the first matching row and
				// then returns.
				if(myViewEntityList.get(i).live_id == scoollive_Id){
					MyViewEntity removed = myViewEntityList.remove(i);
					selectedIds.remove(removed.view_id);
					myViewAdapter.notifyItemRemoved(i);
					// Uses the count taken before removal, so i < count - 1 means a row followed
					// the removed one and needs its date header rechecked.
					if(i < count - 1)
						myViewAdapter.notifyItemChanged(i, UPDATE_DATE_STATE);
					if(isDelete)
						checkAll();
					// Shows the empty view once the last row is removed this way.
					if(myViewAdapter.getItemCount() == 0)
						nodata.setVisibility(View.VISIBLE);
					return;
				}
			}
		}
	}

	class MyViewAdapter extends RecyclerView.Adapter<MyViewHolder>
	{
		/**
		 * Removes from the shared list without notifying the adapter.
		 */
		public void remove(MyViewEntity i)
		{
			myViewEntityList.remove(i);
		}

		public MyViewEntity getItem(int position)
		{
			return myViewEntityList.get(position);
		}
		@Override
		public int getItemCount()
		{
			return myViewEntityList.size();
		}
		@Override
		public void onBindViewHolder(MyViewHolder holder, int position, List<Object> payloads)
		{
			// Empty payloads mean a full bind; otherwise each payload is read as one of the
			// UPDATE_* codes.
			if(payloads.isEmpty()){
				onBindViewHolder(holder, position);
			}else{
				// The raw cast holds because every notify call in this activity passes an Integer
				// payload.
				for (int i : (List<Integer>) (List) payloads) {
					switch (i){
						case UPDATE_DATE_STATE://更新日期
							holder.udpateDate();
							break;
						case UPDATE_SELECT_STATE://更新选择
							holder.updateSelected();
							break;
						case UPDATE_DELETE_STATE://更新删除状态
							holder.updateDeleteState();
							break;
					}
				}
			}
		}
		@Override
		public void onBindViewHolder(MyViewHolder holder, int position)
		{
			holder.setContent(myViewEntityList.get(position));
		}
		@Override
		public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
		{
			View mConvertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_my_recorder_listitem,
					parent, false);
			MyViewHolder baseHolder = new MyViewHolder(mConvertView);
			return baseHolder;
		}

	}



	class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,View.OnLongClickListener
	{

		private MyViewEntity myViewEntity;
		private ImageView iv_myvideo_img,checkImage;
		private TextView tv_audio_name,tv_myvideo_yearTime;
		
		MyViewHolder(View itemView)
		{
			super(itemView);

			checkImage = (ImageView) itemView.findViewById(R.id.iv_myview_check_img);
			iv_myvideo_img = (ImageView) itemView.findViewById(R.id.iv_myvideo_img);
			tv_audio_name = (TextView) itemView.findViewById(R.id.tv_audio_name);
			tv_myvideo_yearTime = (TextView) itemView.findViewById(R.id.tv_myvideo_yearTime);
			itemView.setOnClickListener(this);
			itemView.setOnLongClickListener(this);
		}
		public void setContent(MyViewEntity myViewEntity)
		{
			this.myViewEntity = myViewEntity;
			udpateDate();
			updateDeleteState();

			// The tag remembers the cover URL, so rebinding the same cover skips another download;
			// an empty cover clears the tag so a later cover is not mistaken for one already
			// loaded.
			if(TextUtils.isEmpty(myViewEntity.cover)){
				iv_myvideo_img.setTag(null);
				iv_myvideo_img.setImageDrawable(mDrawable);
			}else if(!myViewEntity.cover.equals(iv_myvideo_img.getTag())){
				iv_myvideo_img.setTag(myViewEntity.cover);
				FileCacheForImage.DownloadImage(myViewEntity.cover,
						iv_myvideo_img, new FileCacheForImage.SimpleDownCaCheListener(mDrawable));
			}

			tv_audio_name.setText(myViewEntity.name);
		}
		private void updateDeleteState(){
			checkImage.setVisibility(isDelete ? View.VISIBLE : View.GONE);
			if(isDelete)
				updateSelected();
		}
		private void updateSelected(){
			if(myViewEntity != null)
				checkImage.setImageResource(selectedIds.contains(myViewEntity.view_id) ? R.drawable.checkbox_rect_60_on : R.drawable.checkbox_rect_60_off);
		}
		/**
		 * The date header shows on the first row and on any row whose formatted date differs from
		 * the previous row's, with today and yesterday labels where they apply. It compares
		 * against myViewEntityList at getLayoutPosition() - 1, so it relies on layout position
		 * matching the list index.
		 */
		private void udpateDate(){
			if(myViewEntity != null){
				String nowDateStr =  MyDateUtils.formatDate(myViewEntity.createtime);
				int position = getLayoutPosition();
				if(position > 0){
					String lastDateStr = MyDateUtils.formatDate(myViewEntityList.get(position-1).createtime);
					if (TextUtils.isEmpty(nowDateStr) || nowDateStr.equals(lastDateStr))
						tv_myvideo_yearTime.setVisibility(View.GONE);
					else{
						tv_myvideo_yearTime.setVisibility(View.VISIBLE);
						if (DateUtils.isToday(myViewEntity.createtime.getTime()))
							tv_myvideo_yearTime.setText(R.string.str_today);
						else if (MyDateUtils.afterYesterday(myViewEntity.createtime.getTime()))
							tv_myvideo_yearTime.setText(R.string.str_yesterday);
						else
							tv_myvideo_yearTime.setText(nowDateStr);
					}
				}else{
					tv_myvideo_yearTime.setVisibility(View.VISIBLE);
					if (myViewEntity.createtime != null && DateUtils.isToday(myViewEntity.createtime.getTime()))
						tv_myvideo_yearTime.setText(R.string.str_today);
					else if (myViewEntity.createtime != null && MyDateUtils.afterYesterday(myViewEntity.createtime.getTime()))
						tv_myvideo_yearTime.setText(R.string.str_yesterday);
					else
						tv_myvideo_yearTime.setText(nowDateStr);
				}
			}
		}
		@Override
		public void onClick(View v)
		{
			if(myViewEntity != null){
				if(isDelete){
					// Toggles this row's selection and sets its checkbox image directly instead of
					// through the adapter, then refreshes the select-all state and the title
					// count.
					if(selectedIds.contains(myViewEntity.view_id)){
						selectedIds.remove(myViewEntity.view_id);
						checkImage.setImageResource(R.drawable.checkbox_rect_60_off);
					}else{
						selectedIds.add(myViewEntity.view_id);
						checkImage.setImageResource(R.drawable.checkbox_rect_60_on);
					}
					checkAll();
				}else{
					// Live rows are checked with the server first: res 1 opens the live audience
					// screen, otherwise the row is removed locally and the reason is shown. Other
					// rows open playback.
					if(myViewEntity.live_type == SchoolLive.LIVE_TYPE_LIVING){//直播中
						// Kept in a final local because the holder may be rebound to another
						// entity before the asynchronous reply arrives.
						final MyViewEntity tapped = myViewEntity;
						LiveDetailEntity.getLiveDetail(MissionRecorderActivity.this, tapped.live_id, new LiveDetailEntity.onLiveDetailEntityListener() {
							@Override
							public void onLiveDetailEntity(LiveDetailEntity liveDetailEntity, String result) {
								if(liveDetailEntity != null){
									if(liveDetailEntity.res == 1)
										LivingAudienceActivity.goLivingAudience(MissionRecorderActivity.this, tapped.live_id);
									else {
										deleteListView(tapped.view_id);
										showMessage(liveDetailEntity.reason);
									}
								}
								else
									showMessage(result);
							}
						});
					}else
						SchoolLivePlayBackActivity.palyBack(MissionRecorderActivity.this, myViewEntity.live_id);
				}
			}
		}

		@Override
		public boolean onLongClick(View v) {
			// A long press outside delete mode offers to delete that one record and consumes the
			// event by returning true.
			if(!isDelete && myViewEntity != null){
				deleteView(myViewEntity.view_id);
				return true;
			}
			return false;
		}
	}

}
