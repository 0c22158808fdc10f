/*
 * Shows a full-screen, swipeable gallery of the image and video messages from the shared chat
 * message list, opening on the message the caller chose. onCreate filters that list into
 * ImageVideoData entries and maps the chosen message to its pager position. It hands the entries
 * to a FragmentStatePagerAdapter, which builds an ImageDetailFragment for entries with an image
 * string and a VideoDetailFragment otherwise. The activity then drives the current fragment from
 * outside: it loads the original image, rotates it, starts a video when its page is selected and
 * stops the video on the page being left. Static fields carry the activity and a first-page flag
 * into the nested fragments, and onCreate sets them before the pager is built.
 */
package garneRio.EduYunClient.plugin.plugin_chat.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.AnimationListener;
import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_chat.view.ChatVideoState;
import garneRio.EduYunClient.plugin.plugin_chat.view.TextureVideoTvView;
import garneRio.EduYunClient.plugin.plugin_chat.view.TextureVideoView;
import garneRio.EduYunClient.support.bean.ChatMsgInfo;
import garneRio.EduYunClient.support.bean.ImageVideoData;
import garneRio.EduYunClient.support.dialog.OperateDialog;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.util.ChatForwardUtil;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.FileCacheUtil;
import garneRio.EduYunClient.support.util.OccasionInfoUtil;
import garneRio.EduYunClient.support.util.ScreenlUtil;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.ui.base.BaseActivity;
import garneRio.EduYunClient.ui.common.CommonBottomOperateDialog;
import garneRio.EduYunClient.view.photoview.PhotoView;
import garneRio.EduYunClient.view.photoview.PhotoViewPager;

public class ImgVideoActivity extends BaseActivity
{  
	/**
	 * Both point at the running instance and are set at the start of onCreate. They are static so
	 * that the static nested fragments can read them for dialogs, strings and the forwarding
	 * calls.
	 */
	private static Activity mMainActivity;
	private static Activity mParentActivity;
	public static final String EXTRA_IMAGE_INDEX = "extra_image_index";
	/**
	 * Holds one entry per image or video message, in message order. Entries with no image string
	 * are videos, a rule that getItem, onPageSelected and the button handlers all rely on.
	 */
	private List<ImageVideoData> mDataList=new ArrayList<>();
	private PhotoViewPager mPager;
    private PagerAdapter mAdapter;
	/**
	 * Holds the pager position of the chosen message after onCreate. Later, onPageSelected keeps
	 * it at the last selected page so that the previous video can be stopped.
	 */
	private int mImageIndex;
	/**
	 * Set in onCreate. It is cleared by initPager when the start page is an image, by
	 * onPageSelected, and by the first VideoDetailFragment that reads it in onActivityCreated.
	 * While it is true, that fragment starts its video on its own.
	 */
	private static boolean sFirstIn;
	private TextView mOriginalView;
	private ImageView mRotateView;
	/**
	 * ImageIndex is a position in the shared message list from OccasionInfoUtil, not a pager
	 * position; onCreate converts it.
	 */
	public static void go(Activity context,int ImageIndex)
	{
		Intent intent=new Intent(context,ImgVideoActivity.class);
		intent.putExtra(EXTRA_IMAGE_INDEX, ImageIndex);
		context.startActivity(intent);
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
       setContentView(R.layout.activity_image_detail);
       mMainActivity= this;
       mParentActivity= this;
       sFirstIn=true;
       Intent intent=getIntent();
       // Without an intent there is no index to open, so the screen closes.
       if(intent==null)
       {
    	   finish();
    	   return;
       }
       int index=intent.getIntExtra(EXTRA_IMAGE_INDEX, 0);
		// If the shared list is null, the method returns before the pager and buttons are set up,
		// leaving only the layout.
		List<ChatMsgInfo> messagelist = OccasionInfoUtil.getInstance().getMessageList();
       if(messagelist==null)
       {
		   return;
       }
       // Only types 1 (image) and 4 (video) become pages, so positions shift. For messages [text,
       // image, video, image] with index 2, mDataList gets three entries and the video lands at
       // mImageIndex 1. If the chosen message is neither type, mImageIndex stays 0.
       for(int i=0;i<messagelist.size();i++)
       {
		   if(messagelist.get(i).messageType==1)
		   {
			   ImageVideoData imageURL=new ImageVideoData();
				// Received images (no local path) use the remote content and self 0. Sender-side
				// images use the local file if it still exists, else the content, and self 1
				// either way.
				if(TextUtils.isEmpty(messagelist.get(i).file_local))
				{
					imageURL.setImage(messagelist.get(i).content);
					imageURL.setSelf(0);
				}
				else
				{
					File file=new File(messagelist.get(i).file_local);
					if(file.exists())
					{
						imageURL.setImage(messagelist.get(i).file_local);
					}
					else
					{
						imageURL.setImage(messagelist.get(i).content);
					}
					imageURL.setSelf(1);
				}
			   mDataList.add(imageURL);
				// The chosen message is matched by messageId, and its pager index is the entry
				// just added.
				if(messagelist.get(i).messageId==messagelist.get(index).messageId)
				{
					mImageIndex=mDataList.size()-1;
				}
		   }
		   else if(messagelist.get(i).messageType==4)
		   {
			   ImageVideoData imageVideo=new ImageVideoData();
			   if(TextUtils.isEmpty(messagelist.get(i).file_local))
			   {
				   imageVideo.setVideo(messagelist.get(i).content);
				   imageVideo.setPreview(messagelist.get(i).preview);
				   imageVideo.setSelf(0);
			   }
			   else
			   {
				   File file = new File(messagelist.get(i).file_local);
				   // A surviving local file is stored as the path with no preview. Otherwise only
				   // the URL and preview are kept, so handleVideoMessage falls back to the
				   // download cache or a download.
				   if (file.exists()) {
					   imageVideo.setVideo(messagelist.get(i).content);
					   imageVideo.setPath(messagelist.get(i).file_local);
				   }
				   else
				   {
					   imageVideo.setVideo(messagelist.get(i).content);
					   imageVideo.setPreview(messagelist.get(i).preview);
				   }
				   imageVideo.setSelf(1);
			   }
			   mDataList.add(imageVideo);
			   if(messagelist.get(i).messageId==messagelist.get(index).messageId)
			   {
				   mImageIndex=mDataList.size()-1;
			   }
		   }
       }
       // The pager and adapter must exist before the button handlers below, which reach the
       // current fragment through them.
       initPager();
	   mOriginalView=(TextView)findViewById(R.id.btn_original);
	   // Loads the original into the current page's fragment and hides the button. instantiateItem
	   // returns the fragment already held for that position.
	   mOriginalView.setOnClickListener(new View.OnClickListener() {
		   @Override
		   public void onClick(View view) {
			   ((ImageDetailFragment) mAdapter.instantiateItem(mPager,mPager.getCurrentItem()))
					   .displayOriginal();
			   mOriginalView.setVisibility(View.GONE);
		   }
	   });
		// Applies the same rule as onPageSelected once, for the start page: the button shows only
		// when the URL has one of the two markers and an "@".
		if(!TextUtils.isEmpty(mDataList.get(mImageIndex).getImage())&&(mDataList.get(mImageIndex).getImage().contains("oss_1_")||mDataList.get(mImageIndex).getImage().contains("oss-1-"))&&mDataList.get(mImageIndex).getImage().contains("@"))
		{
			mOriginalView.setVisibility(View.VISIBLE);
		}
		else
		{
			mOriginalView.setVisibility(View.GONE);
		}
	   mRotateView=(ImageView)findViewById(R.id.rotate);
	   // Hidden on a video start page; onPageSelected shows or hides it afterwards. The click
	   // handler also checks that the current page is an image before rotating.
	   if(TextUtils.isEmpty(mDataList.get(mImageIndex).getImage()))
	   {
		   mRotateView.setVisibility(View.GONE);
	   }
	   mRotateView.setOnClickListener(new View.OnClickListener() {
		   @Override
		   public void onClick(View view) {
			   if(!TextUtils.isEmpty(mDataList.get(mPager.getCurrentItem()).getImage()))
			   {
				   ((ImageDetailFragment) mAdapter.instantiateItem(mPager, mPager.getCurrentItem())).roateImgDegree();
			   }
		   }
	   });
	}

	private void initPager()
	{
	    mAdapter = new PagerAdapter(getSupportFragmentManager());
	    mPager=(PhotoViewPager)findViewById(R.id.pager);
	    mPager.setAdapter(mAdapter);
	    // Called before the listener below is attached, so onPageSelected does not run for the
	    // starting page. The sFirstIn flag and the visibility checks in onCreate cover that page
	    // instead.
	    mPager.setCurrentItem(mImageIndex);
	    // On an image start page the flag is cleared at once, so a video fragment built for a
	    // neighbouring page does not start playing on its own.
	    if(!TextUtils.isEmpty(mDataList.get(mPager.getCurrentItem()).getImage()))
		{
			sFirstIn=false;
		}
	    mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
           @Override
           public void onPageScrolled(int i, float v, int i1) {
           }

           @Override
           public void onPageSelected(int i) {
				//图片类型，判断是否有原图
			   if(!TextUtils.isEmpty(mDataList.get(mPager.getCurrentItem()).getImage()))
			   {
				   // The URL comes from the fragment, not mDataList, because displayOriginal may
				   // already have cut it at "@". Such a page then keeps the button hidden while
				   // that fragment lives.
				   String imageUrl = ((ImageDetailFragment) (mAdapter.instantiateItem(mPager, mPager.getCurrentItem()))).getImageUrl();
				   if (imageUrl.contains("oss_1_")||imageUrl.contains("oss-1-"))
				   {
					   if (imageUrl.contains("@"))
					   {
						   mOriginalView.setVisibility(View.VISIBLE);
					   }
					   else
					   {
						   mOriginalView.setVisibility(View.GONE);
					   }
				   }
				   else
				   {
					   mOriginalView.setVisibility(View.GONE);
				   }
				   mRotateView.setVisibility(View.VISIBLE);
			   }
				else
				{
					mOriginalView.setVisibility(View.GONE);
					// A page with no image string is a video, and the cast relies on the same rule
					// in getItem. Selecting it registers the download listener (for received
					// videos only) and then plays the video or shows its preview.
					VideoDetailFragment videoDetailFragment = (VideoDetailFragment) (mAdapter.instantiateItem(mPager, mPager.getCurrentItem()));
					if(videoDetailFragment!=null)
					{
						videoDetailFragment.addDownloadListener();
						videoDetailFragment.handleVideoMessage();
					}
					mRotateView.setVisibility(View.GONE);
				}
				// Any page selection ends the first-entry phase, so video fragments built later do
				// not play from onActivityCreated.
				sFirstIn=false;
				//停止前一个视频的播放
				if(mImageIndex!=i)
				{
					// mImageIndex still holds the previously selected position here. It is
					// overwritten below only after that page's video has been stopped.
					if (TextUtils.isEmpty(mDataList.get(mImageIndex).getImage())) {
						VideoDetailFragment videoDetailFragment = (VideoDetailFragment) (mAdapter.instantiateItem(mPager, mImageIndex));
						if (videoDetailFragment != null) {
							videoDetailFragment.stopVideo();
						}
					}
				}
				mImageIndex=i;
           }

           @Override
           public void onPageScrollStateChanged(int i) {
			}
       });		
	}
	
	/**
	 * Creates fragments on demand per position and may destroy those for far-off pages, keeping
	 * only their saved state.
	 */
	private class PagerAdapter extends FragmentStatePagerAdapter {

       public PagerAdapter(FragmentManager fm) {
           super(fm);
       }

       @Override
       public int getCount() {
           return mDataList.size();
       }

       @Override
       public Fragment getItem(int position) {
		   // The fragment type follows the image string: a non-empty string gives an image page,
		   // anything else a video page.
		   if(!TextUtils.isEmpty(mDataList.get(position).getImage()))
		   {
			   return ImageDetailFragment.newInstance(mDataList.get(position));
		   }
		   else
		   {
			   return VideoDetailFragment.newInstance(mDataList.get(position));
		   }
       }

   }

	/**
	 * Handles one video page. It builds a TV or regular player view, shows a preview with a play
	 * state until the file is local, and then plays it. The activity calls addDownloadListener,
	 * handleVideoMessage and stopVideo from outside.
	 */
	public static class VideoDetailFragment extends Fragment
	{
		private static final String VIDEO_DATA_EXTRA = "extra_video_data";
		private ImageVideoData mVideoData;
		private View mVideoView;
		private ChatVideoState mVideoState;
		private RelativeLayout layout;
		private ImageView mPhotoView;
		private CommonBottomOperateDialog operateDialog;
		public static VideoDetailFragment newInstance(ImageVideoData imageVideo)
		{
			final VideoDetailFragment f = new VideoDetailFragment();
			final Bundle args = new Bundle();
			args.putParcelable(VIDEO_DATA_EXTRA, imageVideo);
			f.setArguments(args);
			return f;
		}
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			mVideoData = getArguments() != null ? (ImageVideoData) getArguments().getParcelable (VIDEO_DATA_EXTRA) : null;
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
		{
			final View v=inflater.inflate(R.layout.video_chat_detail_fragment, container, false);
			layout = (RelativeLayout) v.findViewById(R.id.video_detail_layout);
			// The initial height is a fixed dimension; handleVideoMessage later replaces it with
			// three quarters of the screen width.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.common_dp_200));
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			// The TV build and the regular build use different player classes with the same calls,
			// so every later use casts mVideoView by the same isTV() test.
			if (EduYunClientApp.isTV())
			{
				mVideoView = new TextureVideoTvView(getContext());
				// Index 0 places the player first among the layout's children, so the progress
				// state and preview from the layout file are drawn over it.
				layout.addView(mVideoView, 0, params);
			}
			else
			{
				mVideoView = new TextureVideoView(getContext());
				layout.addView(mVideoView, 0, params);
			}
			// A tap on the player closes the whole viewer.
			mVideoView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getActivity().finish();
				}
			});
			mVideoView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View view) {
					// The dialog is built once per fragment on the first long press and reused.
					// Its single option, index 0, forwards the video.
					if (operateDialog == null) {
						operateDialog = new CommonBottomOperateDialog(mMainActivity,
								null, new String[]{mMainActivity.getString(R.string.str_forward)},true);
						operateDialog.setOnClickListener(new OperateDialog.OnOperateListener() {
							@Override
							public void OnClick(int index) {
								if(index==0)
								{
									// A sender-side video whose local file still exists forwards
									// that file. Otherwise the cached download path for the URL is
									// passed, for both sent and received videos. Type 4 matches
									// the video messageType read in onCreate.
									if (mVideoData.getSelf())
									{
										if(mVideoData.getPath()!=null&&new File(mVideoData.getPath()).exists())
										{
											ChatForwardUtil.forwardMessage(mParentActivity, mVideoData.getVideo(),mVideoData.getPath() , 4);
										}
										else
										{
											ChatForwardUtil.forwardMessage(mParentActivity, mVideoData.getVideo(),FileCacheUtil.getDownloadFilePath(getActivity(),mVideoData.getVideo()), 4);
										}
									}
									else
									{
										ChatForwardUtil.forwardMessage(mParentActivity, mVideoData.getVideo(), FileCacheUtil.getDownloadFilePath(mMainActivity, mVideoData.getVideo()), 4);
									}
								}
							}
						});
					}
					operateDialog.show(mMainActivity);
					return true;
				}
			});
			mVideoState=(ChatVideoState)v.findViewById(R.id.video_detail_progress);
			mPhotoView = (ImageView) v.findViewById(R.id.photoView);
			return v;
		}

		/**
		 * Only received videos register here; sender-side videos register the listener when their
		 * preview is tapped.
		 */
		public void addDownloadListener()
		{
			if (!mVideoData.getSelf())
			{
				FileCacheUtil.addDownloadListener(downloadListener);
			}
		}

		/**
		 * Stops playback and removes the download listener when the pager drops this page's fragment.
		 */
		@Override
		public void onDestroy() {
			super.onDestroy();
			FileCacheUtil.removeDownloadListener(downloadListener);
			if(EduYunClientApp.isTV())
			{
				if(mVideoView!=null)
				((TextureVideoTvView)mVideoView).stop();
			}
			else
			{
				if(mVideoView!=null)
				((TextureVideoView)mVideoView).stop();
			}
		}

		@Override
		public void onResume() {
			super.onResume();
			// Resume and pause pass the fragment lifecycle on to the player. The null check covers
			// calls made before onCreateView has built the player.
			if(EduYunClientApp.isTV())
			{
				if(mVideoView!=null)
				((TextureVideoTvView)mVideoView).resume();
			}
			else
			{
				if(mVideoView!=null)
				((TextureVideoView)mVideoView).resume();
			}
		}

		@Override
		public void onPause() {
			super.onPause();
			if(EduYunClientApp.isTV())
			{
				if(mVideoView!=null)
				((TextureVideoTvView)mVideoView).pause();
			}
			else
			{
				if(mVideoView!=null)
				((TextureVideoView)mVideoView).pause();
			}
		}
		/**
		 * Called by the activity on the page being left, using the same TV/regular dispatch as
		 * onDestroy.
		 */
		public void stopVideo() {
			if(EduYunClientApp.isTV())
			{
				if(mVideoView!=null)
					((TextureVideoTvView)mVideoView).stop();
			}
			else
			{
				if(mVideoView!=null)
					((TextureVideoView)mVideoView).stop();
			}
		}
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			// Only the first video fragment to get here while the flag is set plays on its own. It
			// clears the flag so later fragments wait for onPageSelected.
			if(sFirstIn)
			{
				handleVideoMessage();
				sFirstIn=false;
			}
		}

		/**
		 * Chooses between playing now and showing a preview with a play state. A sender-side video
		 * with its local file plays that file. Any other video plays from the download cache if
		 * getDownloadFilePath finds the URL there; otherwise it shows the preview and waits for a
		 * tap to download.
		 */
		public void handleVideoMessage()
		{
			// Without a video URL there is nothing to play or download, so the view keeps its
			// initial layout.
			if (StringFormatUtil.isStringEmpty(mVideoData.getVideo())) return;
			if(EduYunClientApp.isTV())
			((TextureVideoTvView)mVideoView).setMute(false);
			else
			((TextureVideoView)mVideoView).setMute(false);
			final int screenWidth = ScreenlUtil.getScreenWidth(getActivity());
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mVideoView.getLayoutParams();
			// Sets the height to a 4:3 box from the screen width: 1080 px wide gives 810 px.
			// Integer division drops any fraction, so 1001 gives 750.
			layoutParams.height = (screenWidth * 3) / 4;
			if (mVideoData.getSelf())
			{
				mVideoView.setLayoutParams(layoutParams);
				// getSelf() only records that the message had a local path. If that file has since
				// gone, this falls through to the cache check.
				if(mVideoData.getPath()!=null&&new File(mVideoData.getPath()).exists())
				{
					mVideoState.setVisibility(View.GONE);
					mPhotoView.setVisibility(View.GONE);
					if(EduYunClientApp.isTV())
					{
						((TextureVideoTvView)mVideoView).setVideoPath(mVideoData.getPath());
						((TextureVideoTvView)mVideoView).start();
					}
					else
					{
						((TextureVideoView)mVideoView).setVideoPath(mVideoData.getPath());
						((TextureVideoView)mVideoView).start();
					}
				}
				else
				{
					// The preview and the player share the same 4:3 box, so the preview covers the
					// area where the video will appear.
					mPhotoView.setLayoutParams(layoutParams);
					mVideoView.setLayoutParams(layoutParams);
					//给控件添加一个下载完成监听
					if (FileCacheUtil.getDownloadFilePath(getActivity(),mVideoData.getVideo())==null) {
						mVideoState.setVisibility(View.VISIBLE);
						mVideoState.setState(ChatVideoState.STATE_PLAY);
						mPhotoView.setVisibility(View.VISIBLE);
						// The placeholder is shown while the preview loads and when loading fails,
						// instead of an empty area.
						FileCacheForImage.DownloadImage(mVideoData.getPreview(),mPhotoView,new FileCacheForImage.ImageCacheListener() {
									@Override
									public void onStarted(View view, String imageUrl) {
										mPhotoView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.defaultimg));
									}

									@Override
									public void onFailed(View view, String imageUrl) {
										mPhotoView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.defaultimg));
									}

									@Override
									public void onCompleted(View view, Bitmap bitmap, String imageUrl, String imageType) {
										mPhotoView.setImageBitmap(bitmap);
									}
								});
						// A tap starts a download only when none is already running for this URL.
						// It then registers downloadListener, which plays the file once it
						// arrives.
						mPhotoView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (FileCacheUtil.fileDowning(getActivity(), mVideoData.getVideo())==false)
								{
									FileCacheUtil.DownloadFile(getActivity(), mVideoData.getVideo());
									FileCacheUtil.addDownloadListener(downloadListener);
								}
							}
						});
					} else {
						// Plays the cached file, the same as setPath, with the cached path looked
						// up again here.
						mVideoState.setVisibility(View.GONE);
						mPhotoView.setVisibility(View.GONE);
						if(EduYunClientApp.isTV())
						{
							((TextureVideoTvView) mVideoView).setVideoPath(FileCacheUtil.getDownloadFilePath(getActivity(), mVideoData.getVideo()));
							((TextureVideoTvView) mVideoView).start();
						}
						else
						{
							((TextureVideoView) mVideoView).setVideoPath(FileCacheUtil.getDownloadFilePath(getActivity(), mVideoData.getVideo()));
							((TextureVideoView) mVideoView).start();
						}
					}
				}
			}
			else
			{
				// Received videos take the same preview-or-cache path as a sender-side video whose
				// file is gone, but they play through setPath.
				mPhotoView.setLayoutParams(layoutParams);
				mVideoView.setLayoutParams(layoutParams);
				//给控件添加一个下载完成监听
				if (FileCacheUtil.getDownloadFilePath(getActivity(),mVideoData.getVideo())==null) {
					mVideoState.setVisibility(View.VISIBLE);
					mPhotoView.setVisibility(View.VISIBLE);
					mVideoState.setState(ChatVideoState.STATE_PLAY);
					FileCacheForImage.DownloadImage(mVideoData.getPreview(),mPhotoView,new FileCacheForImage.ImageCacheListener() {
								@Override
								public void onStarted(View view, String imageUrl) {
									mPhotoView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.defaultimg));
								}

								@Override
								public void onFailed(View view, String imageUrl) {
									mPhotoView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.defaultimg));
								}

								@Override
								public void onCompleted(View view, Bitmap bitmap, String imageUrl, String imageType) {
									mPhotoView.setImageBitmap(bitmap);
								}
							});
					mPhotoView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (FileCacheUtil.fileDowning(getActivity(), mVideoData.getVideo())==false)
							{
								FileCacheUtil.DownloadFile(getActivity(), mVideoData.getVideo());
								FileCacheUtil.addDownloadListener(downloadListener);
							}
						}
					});
				} else {
					mVideoState.setVisibility(View.GONE);
					mPhotoView.setVisibility(View.GONE);
					setPath();
				}
			}
		}

		/**
		 * This listener receives events for every download, so each callback first matches the URL
		 * against this page's video. A failed download (no file) leaves the preview to tap again.
		 */
		FileCacheUtil.onDownloadListener downloadListener = new FileCacheUtil.onDownloadListener() {

			@Override
			public void result(String url, String filepath) {
				// On a match it plays via setPath, which looks the path up in the cache again
				// instead of using filepath. It then hides the play state and the preview.
				if (filepath!=null&&TextUtils.isEmpty(mVideoData.getVideo())==false&&mVideoData.getVideo().equals(url))
				{
					setPath();
					mVideoState.setVisibility(View.GONE);
					mPhotoView.setVisibility(View.GONE);
				}
			}

			@Override
			public void progress(String url, float progress, long files, long total) {
				if (TextUtils.isEmpty(mVideoData.getVideo())==false&&mVideoData.getVideo().equals(url))
				{
					mVideoState.setVisibility(View.VISIBLE);
					// Scales progress to a whole percentage by truncation: 0.425 becomes 42. The
					// preview stays visible under the progress state until result fires.
					mVideoState.setProgress((int)(progress * 100f));
					mPhotoView.setVisibility(View.VISIBLE);
				}
			}
		};

		/**
		 * Plays whatever path the download cache holds for this video URL. Callers reach it only
		 * after the cache reported the file or after getDownloadFilePath returned a non-null path.
		 */
		private void setPath()
		{
			if(EduYunClientApp.isTV())
			{
				((TextureVideoTvView)mVideoView).setVideoPath(FileCacheUtil.getDownloadFilePath(getActivity(),mVideoData.getVideo()));
				((TextureVideoTvView)mVideoView).start();
			}
			else
			{
				((TextureVideoView)mVideoView).setVideoPath(FileCacheUtil.getDownloadFilePath(getActivity(), mVideoData.getVideo()));
				((TextureVideoView)mVideoView).start();
			}
		}
	}

     /**
      * Handles one image page: a looping loading animation over the layout, an optional thumbnail,
      * and a PhotoView that receives the full image once it has loaded.
      */
     public static class ImageDetailFragment extends Fragment {
         private static final String IMAGE_DATA_EXTRA = "extra_image_data";
         private String mImageUrl;
         private PhotoView mPhotoView;
         private ImageView thumbnailPhotoView;
         private RelativeLayout layout;
         private GifDrawable gifDrawable;
         private GifImageView gifImageView;
         private ImageVideoData mImageData;
         private CommonBottomOperateDialog operateDialog;

         public static ImageDetailFragment newInstance(ImageVideoData imageVideo) {
             final ImageDetailFragment f = new ImageDetailFragment();

             final Bundle args = new Bundle();
             args.putParcelable(IMAGE_DATA_EXTRA, imageVideo);
             f.setArguments(args);

             return f;
         }

         @Override
         public void onCreate(Bundle savedInstanceState) {
             super.onCreate(savedInstanceState);
             mImageData = getArguments() != null ? (ImageVideoData) getArguments().getParcelable
                     (IMAGE_DATA_EXTRA) : null;
             // Starts as the entry's image string: the local path when the sender's file existed,
             // otherwise the message content. It is the single source for display, saving,
             // forwarding and the original-image check.
             mImageUrl = mImageData.getImage();
             try {
                 // If the resource cannot be loaded, the exceptions are only logged and
                 // gifDrawable stays null. handleImageMessage then adds no loading overlay.
                 gifDrawable = new GifDrawable(getResources(), R.drawable.bottomloading);
             } catch (Resources.NotFoundException e) {
                 e.printStackTrace();
             } catch (IOException e) {
                 e.printStackTrace();
             }
			 if(gifDrawable!=null)
			 {
				 // Restarting from the first frame after each completion keeps the animation
				 // looping until a load callback stops it.
				 gifDrawable.addAnimationListener(new AnimationListener() {
					 @Override
					 public void onAnimationCompleted(int i) {
						 gifDrawable.reset();
						 gifDrawable.start();
					 }
				 });
			 }
         }

         @Override
         public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
                 savedInstanceState) {
             final View v = inflater.inflate(R.layout.image_detail_fragment, container, false);
             layout = (RelativeLayout) v.findViewById(R.id.image_detail_layout);
             mPhotoView = (PhotoView) v.findViewById(R.id.photoView);
            // FIT_CENTER shows the whole image scaled inside the view.
            mPhotoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
             mPhotoView.enable();
             thumbnailPhotoView = (ImageView) v.findViewById(R.id.image_detail_thumbnail_photo);
             mPhotoView.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {
                     if (getActivity() != null) {
                         getActivity().finish();
                     }
                 }
             });
             // A new dialog is built on each long press; index 0 saves the picture and index 1
             // forwards it.
             mPhotoView.setOnLongClickListener(new View.OnLongClickListener() {
                 @Override
                 public boolean onLongClick(View view) {
                     operateDialog = new CommonBottomOperateDialog(mMainActivity,
                             null, new String[]{mMainActivity.getString(R.string.str_save_picture),mMainActivity.getString(R.string.str_forward)},true);
                     operateDialog.setOnClickListener(new OperateDialog.OnOperateListener() {
                         @Override
                         public void OnClick(int i) {
                             if(i==0)
                             {
                                 savePicture();
                             }
                             if(i==1)
                             {
								 // Sender-side images pass mImageUrl as the local-file argument
								 // with no URL; received ones pass it as the URL with no file.
								 // Type 1 matches the image messageType read in onCreate.
								 if (mImageData.getSelf())
								 {
									 ChatForwardUtil.forwardMessage(mParentActivity, "",mImageUrl , 1);
								 }
								 else
								 {
									 ChatForwardUtil.forwardMessage(mParentActivity, mImageUrl,"" , 1);
								 }
                             }
                         }
                     });
                     operateDialog.show(mMainActivity);
                     return true;
                 }
             });
             return v;
         }

         public void roateImgDegree() {
         	mPhotoView.rotate();
		 }

		 /**
		  * Cuts the URL at its first "@" when it carries one of the markers, then displays it:
		  * "a/oss_1_x.jpg@s" becomes "a/oss_1_x.jpg". An "@" at position 0 is left alone. The cut
		  * URL is kept, so later forwards, saves and getImageUrl use it.
		  */
		 public void displayOriginal() {
				 if (mImageUrl.contains("oss_1_")||mImageUrl.contains("oss-1-")) {
					 int index = mImageUrl.indexOf("@");
					 if (index > 0) {
						 mImageUrl=mImageUrl.substring(0, index);
					 }
				 }
			 FileCacheForImage.DisplayImage(mImageUrl,mPhotoView,new FileCacheForImage.Options());
		 }

		 /**
		  * Read by the activity on page selection to decide whether the original-image button
		  * applies.
		  */
		 public String getImageUrl()
		 {
		 	return mImageUrl;
		 }

         @Override
         public void onActivityCreated(Bundle savedInstanceState) {
             super.onActivityCreated(savedInstanceState);
             // Loading starts here, after onCreateView has set up the layout and the image views
             // that handleImageMessage uses.
             handleImageMessage(mImageUrl);
         }

         /**
          * getContext() is null once the fragment is detached, and the message is dropped then.
          */
         private void showMessage(String text) {
             Context context = getContext();
             if (context != null) {
                 HostImpl.getHostInterface(context).showMessage(text);
             }
         }

         /**
          * Decodes the full image, from the local path or, for received images, from the download
          * cache after requesting the download. It then writes the image to a new file under a
          * fixed folder and registers it with the gallery. A null bitmap ends with the failure
          * message before anything is written.
          */
         private void savePicture() {
             // The drawing cache is switched off on every exit: in the early return below and in
             // finally.
             mPhotoView.setDrawingCacheEnabled(true);
             Bitmap screenShoot = null;
             if(mImageData.getSelf())
             {
                 screenShoot = BitmapFactory.decodeFile(mImageUrl);
             }
             else
             {
                 FileCacheUtil.DownloadFile(getContext(),mImageUrl);
                 screenShoot = BitmapFactory.decodeFile(FileCacheUtil.getDownloadFilePath(getContext(),mImageUrl));
             }
             if (screenShoot == null) {
                 mPhotoView.setDrawingCacheEnabled(false);
                 showMessage(getString(R.string.picture_save_fail_i));
                 return;
             }
             String sDCDir;
             // Either location gets the same subfolder appended below, so only the root changes.
             if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) // 如果SD卡存在
             {
                 sDCDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator; // 取得SD卡路径

             } else // 如果SD卡不存在
             {
                 sDCDir = mMainActivity.getFilesDir().getPath() + File.separator; // 内存路径
             }
             // The folder is created on demand. The timestamped name keeps successive saves apart,
             // and an existing file with the same name is deleted first.
             String saveDirPath = sDCDir + "EduYun/savepicture/";
             String savedname = "IMG_" + System.currentTimeMillis() + ".jpg";
             FileOutputStream fos;
             try {
                 File dir = new File(saveDirPath);
                 if (!dir.exists()) {
                     dir.mkdirs();
                 }
                 Runtime.getRuntime().exec("chmod 777 " + saveDirPath);
                 File file = new File(saveDirPath+savedname);
                 if (file.exists()) {
                     file.delete();
                 }
                 // The bitmap is compressed as PNG at quality 100 into the stream. The success
                 // message names the folder, not the file.
                 fos = new FileOutputStream(file);
                 if (screenShoot != null)
                     screenShoot.compress(Bitmap.CompressFormat.PNG, 100, fos);
                 fos.flush();
                 fos.close();
                 showMessage(getString(R.string.picture_save_in_path,dir.getPath()));
                 // Besides the file on disk, MediaStore receives its own copy of the bitmap under
                 // the same display name.
                 MediaStore.Images.Media.insertImage(getActivity().getContentResolver(),
                         screenShoot, savedname, null);
                 // 最后通知图库更新
                 getActivity().sendBroadcast(new Intent( Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                         Uri.parse("file://" + saveDirPath + savedname)));
             } catch (FileNotFoundException e) {
                 // Open and write failures end with the same failure message as a null bitmap.
                 e.printStackTrace();
                 showMessage(getString(R.string.picture_save_fail_i));
             } catch (IOException e) {
                 e.printStackTrace();
                 showMessage(getString(R.string.picture_save_fail_i));
             } finally {
                 mPhotoView.setDrawingCacheEnabled(false);
             }
         }

         /**
          * Shows the loading overlay and hides both image views. It then fetches a thumbnail, if
          * one can be derived, and the main image; whichever arrives decides what is visible. The
          * parameter receives mImageUrl, so it is a URL or a local path depending on getSelf().
          */
         private void handleImageMessage(final String imagefile_local) {
             if(gifDrawable!=null)
             {
                 gifImageView = new GifImageView(getActivity());
                 gifImageView.setImageDrawable(gifDrawable);
                 gifDrawable.reset();
                 gifDrawable.start();
                 layout.addView(gifImageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
             }
             mPhotoView.setVisibility(View.GONE);
             thumbnailPhotoView.setVisibility(View.GONE);
             // Names that already contain "thumbnail_" or "avatar" skip the thumbnail fetch.
             if (imagefile_local != null && (imagefile_local.contains("thumbnail_") || imagefile_local.contains("avatar")))
             {//不下载图片（已有预览图片）
                 thumbnailPhotoView.setVisibility(View.GONE);
             } else if (imagefile_local != null) {
                 int index = imagefile_local.lastIndexOf('/');
                 if (index >= 0) {
                     // Inserts "thumbnail_" after the last slash: "h/p/a.jpg" gives
                     // "h/p/thumbnail_a.jpg". With no slash, no thumbnail is fetched.
                     String thumbnailUrl = imagefile_local.substring(0, index + 1) + "thumbnail_" + imagefile_local.substring(index + 1);
                     FileCacheForImage.DownloadImage(thumbnailUrl,thumbnailPhotoView,new FileCacheForImage.ImageCacheListener() {
                                 @Override
                                 public void onStarted(View view, String imageUrl) {

                                 }

                                 @Override
                                 public void onFailed(View view, String imageUrl) {

                                 }

                                 // The thumbnail is applied only while the main image is still
                                 // hidden, so a thumbnail arriving after the main image is
                                 // ignored.
                                 @Override
                                 public void onCompleted(View view, Bitmap bitmap, String imageUrl, String imageType) {
                                     //没有下载主图
                                     if(mPhotoView.getVisibility()==View.GONE)
                                     {
                                         //没有主图，则展示预览图
                                         if (view instanceof ImageView) {
                                             ((ImageView) view).setImageBitmap(bitmap);
                                         }
                                         thumbnailPhotoView.setVisibility(View.VISIBLE);
                                     }
                                 }
                             });
                 } else {//不下载图片
                     thumbnailPhotoView.setVisibility(View.GONE);
                 }
             }
             // Sender-side images are displayed straight from the path without download callbacks,
             // so the overlay and thumbnail are hidden at once.
             if (mImageData.getSelf()) {
                 gifDrawable.stop();
                 gifDrawable.setVisible(false,false);
                 gifImageView.setVisibility(View.GONE);
                 thumbnailPhotoView.setVisibility(View.GONE);
                 mPhotoView.setVisibility(View.VISIBLE);
                 FileCacheForImage.DisplayImage(imagefile_local,mPhotoView,new FileCacheForImage.Options());
             } else {//原图实现下载，其他实现预览
                 FileCacheForImage.DownloadImage(imagefile_local,mPhotoView,new FileCacheForImage.ImageCacheListener() {
                             @Override
                             public void onStarted(View view, String imageUrl) {

                             }

                             @Override
                             public void onFailed(View view, String imageUrl) {
                                 // On failure the overlay goes away, and the main view appears
                                 // only if no thumbnail is showing, leaving the thumbnail as the
                                 // fallback.
                                 gifDrawable.stop();
                                 gifDrawable.setVisible(false,false);
                                 gifImageView.setVisibility(View.GONE);
                                 if(thumbnailPhotoView.getVisibility()!=View.VISIBLE)//没有显示预览图，则显示主图
                                 mPhotoView.setVisibility(View.VISIBLE);
                             }

                             @Override
                             public void onCompleted(View view, Bitmap bitmap, String imageUrl, String imageType) {
                                 // A loaded main image hides the overlay and the thumbnail and
                                 // takes their place.
                                 gifDrawable.stop();
                                 gifDrawable.setVisible(false,false);
                                 gifImageView.setVisibility(View.GONE);
                                 thumbnailPhotoView.setVisibility(View.GONE);
                                 mPhotoView.setVisibility(View.VISIBLE);
                                 mPhotoView.setImageBitmap(bitmap);
                             }
                         });
             }
         }
     }

 }
