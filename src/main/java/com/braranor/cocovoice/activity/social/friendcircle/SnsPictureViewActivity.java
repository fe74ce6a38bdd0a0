/*
 * Shows the pictures of a list of moment topics full screen in a swipeable pager, with a bottom
 * bar for the shown picture's topic text, like and comment counts and buttons. createView reads
 * the topic list from the intent, buildImageList flattens every image blob into imageBlobs and
 * maps each blob back to its topic, setupPager attaches the adapter, and showPage refreshes the
 * bottom bar and starts the download of the shown image. imageBlobs, blobTopicMap and currentIndex
 * are shared by the adapter, the click and page listeners, the download callbacks and the
 * broadcast handler. Download callbacks reload the current page once its full image is cached, and
 * delete or row-replace broadcasts rebuild the list and reselect a page. The list must be built
 * before setupPager, and setCurrentItem is followed by showPage because the page listener does not
 * fire for the first page.
 */
package com.braranor.cocovoice.activity.social.friendcircle;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obrilia.android.util.AZusLog;
import com.obrilia.android.util.FileUtil;
import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.ActionBarBaseFragment;
import com.braranor.cocovoice.activity.base.CocoBaseActivity;
import com.braranor.cocovoice.activity.cache.SnsHelper;
import com.braranor.cocovoice.activity.chat.imagecache.ChatPicManager;
import com.braranor.cocovoice.activity.chat.media.MediaFileManager;
import com.braranor.cocovoice.activity.chat.voip.download.DownloadHolder;
import com.braranor.cocovoice.activity.chat.voip.download.ImageDownloader;
import com.braranor.cocovoice.activity.forward.ForwardActivity;
import com.braranor.cocovoice.activity.tab.SomaFragmentPageUtil;
import com.braranor.cocovoice.bizlogicservice.ServiceLocator;
import com.braranor.cocovoice.config.AppPaths;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.dao.model.chatmessage.ImageChatMessage;
import com.braranor.cocovoice.dao.model.sns.SnsDraftModel;
import com.braranor.cocovoice.dao.model.sns.SnsPictureViewData;
import com.braranor.cocovoice.dao.model.sns.SnsTopicModel;
import com.braranor.cocovoice.dao.model.sns.blobdata.ImageBlob;
import com.braranor.cocovoice.dao.model.sns.blobdata.MultiImagesBlob;
import com.braranor.cocovoice.uiwidget.BitmapLoader;
import com.braranor.cocovoice.uiwidget.ImageScaleUtil;
import com.braranor.cocovoice.uiwidget.ViewHolder;
import com.braranor.cocovoice.uiwidget.dialog.ActionSheet;
import com.braranor.cocovoice.uiwidget.dialog.ActionSheetFactory;
import com.braranor.cocovoice.uiwidget.dialog.AlertDialogBuilder;
import com.braranor.cocovoice.uiwidget.bitmap.BitmapProcessor;
import com.braranor.cocovoice.uiwidget.photoview.OnViewTapListener;
import com.braranor.cocovoice.uiwidget.photoview.PhotoView;
import com.braranor.cocovoice.uiwidget.viewpager.HackyViewPager;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.emoji.EmojiManager;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import pl.droidsonroids.gif.GifDrawable;

/**
 * Long-clicks on a page open the picture menu, taps toggle the top and bottom bars, and download
 * callbacks arrive through DownloadListener2.
 */
public class SnsPictureViewActivity extends ActionBarBaseFragment implements View.OnLongClickListener, ImageDownloader.DownloadListener2, OnViewTapListener
{
	private static final String TAG = "SnsPictureViewActivity";
	/**
	 * onCanceled re-queues a cancelled download while its retryCount is below this value.
	 */
	private static final int IMAGE_DOWNLOAD_RETRY_MAX = 3;

	private int screenWidth;
	private int screenHeight;
	/**
	 * Holds only a weak reference to the fragment, so queued messages do not keep a destroyed
	 * fragment alive.
	 */
	private PictureViewHandler handler;

	private Animation topBarShowAnim;
	private Animation topBarHideAnim;
	private Animation bottomBarShowAnim;
	private Animation bottomBarHideAnim;

	private LayoutInflater inflater;
	private BitmapLoader imageLoader;
	private PictureViewPagerAdapter pagerAdapter;
	private HackyViewPager viewPager;
	private View bottomView;
	private View allBottomView;
	private TextView commentText;
	private TextView likeButton;
	private TextView commentButton;
	private TextView favorCountText;
	private TextView commentCountText;
	private View countLayout;
	private View failedView;
	private View commentLayout;

	/**
	 * Index into imageBlobs of the shown page; set by buildImageList for the requested topic and
	 * by onPageSelected on every swipe.
	 */
	private int currentIndex;
	/**
	 * Flat list of the images of all accepted topics, in topic order; the pager positions index
	 * directly into it.
	 */
	private List<ImageBlob> imageBlobs = new ArrayList<ImageBlob>();
	/**
	 * Maps each image back to the topic it belongs to, so the bottom bar, like, comment, delete
	 * and save actions can find the topic of the shown page.
	 */
	private Map<ImageBlob, SnsTopicModel> blobTopicMap = new HashMap<ImageBlob, SnsTopicModel>();
	/**
	 * The topics passed in the intent; delete and row-replace broadcasts edit this list and
	 * rebuild imageBlobs from it.
	 */
	private List<SnsTopicModel> topicModels = new ArrayList<SnsTopicModel>();

	/**
	 * Set once initAnimations has built the four bar animations, so later taps reuse them.
	 */
	private boolean animationsInitialized = false;

	/**
	 * Decided only by the first image topic in buildImageList and applied to bottomView in
	 * updateInfoBar.
	 */
	private boolean showBottomBar = true;
	/**
	 * When set from the intent, the picture menu also offers Delete.
	 */
	private boolean isMyself = false;


	/** 用来缓存 已经加载成功的bitmap. */
	private HashMap<String, Bitmap> bitmapCache = new HashMap<String, Bitmap>();

	@Override
	public void onCreate2(Bundle savedInstanceState)
	{
		super.onCreate2(savedInstanceState);
		handler = new PictureViewHandler(this);
		backEnabled = false;
	}

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// A destroyed fragment creates no view.
		if(isDestroyed()) {
			return null;
		}

		View parentWindow = super.createView(inflater, container, savedInstanceState);

		SnsHelper.initToolbar(getToolbar());

		bindViews();

		// Extras read here: the Delete flag, the rowid of the topic to open first, and the
		// serialized topic list.
		this.isMyself = this.getIntent2().getBooleanExtra("intent_is_myself", false);

		long rowid = this.getIntent2().getLongExtra("extra_snstopicmodellist_rowid", 0);
		topicModels.clear();
		topicModels.addAll((List<SnsTopicModel>)getIntent2().getSerializableExtra("extra_snstopicmodellist"));
		// Fills imageBlobs and blobTopicMap and sets currentIndex to the first image of the topic
		// with this rowid.
		buildImageList(rowid, topicModels);

		setupPager();

		// Listeners are bound even when the list turns out empty and the fragment is destroyed
		// just below.
		bindListeners();

		// No image topic in the intent leaves nothing to page through, so the fragment is closed.
		if (imageBlobs == null || imageBlobs.size() < 1)
		{
			destroyFragment();
			return null;
		}

		// Jumps without animation; showPage is called directly because onPageSelected is not
		// triggered for this initial selection.
		viewPager.setCurrentItem(currentIndex, false);
		showPage(currentIndex);

		this.setupActionBar();

		return parentWindow;
	}

	@Override
	public void onResume2() {
		super.onResume2();
	}

	@Override
	public void destroyFragment() {
		super.destroyFragment();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_action_bar_base_snspicview;
	}

	@Override
	protected boolean isHeightFixed() {
		return false;
	}

	@Override
	public int getFragmentKey() {
		return SomaFragmentPageUtil.FRAGMENT_MOMENT_PICVIEW_LIKECOMMENT;
	}

	private void bindViews()
	{
		setNavigationBackVisible(true);
		setTitleRes2(R.string.moments);
		View contentView = this.addCustomView(R.layout.sns_pic_view_activity);
		viewPager = (HackyViewPager)contentView.findViewById(R.id.HackyViewPager);
		bottomView = contentView.findViewById(R.id.bottom_view);
		allBottomView = contentView.findViewById(R.id.all_bottom_view);
		commentText = (TextView)contentView.findViewById(R.id.sns_pic_view_comment);
		likeButton = (TextView)contentView.findViewById(R.id.sns_pic_view_btn_cancel);
		commentButton = (TextView)contentView.findViewById(R.id.sns_pic_view_btn_comment);
		favorCountText = (TextView)contentView.findViewById(R.id.sns_pic_view_favor_count);
		commentCountText = (TextView)contentView.findViewById(R.id.sns_pic_view_comments_count);
		countLayout = contentView.findViewById(R.id.sns_pic_view_count_layout);
		failedView = contentView.findViewById(R.id.sns_pic_view_failed);
		commentLayout = contentView.findViewById(R.id.sns_pic_view_comment_layout);

		// Used as the target size when decoding full and preview bitmaps in loadPhotoView.
		screenWidth = this.getResources2().getDisplayMetrics().widthPixels;
		screenHeight = this.getResources2().getDisplayMetrics().heightPixels;
	}

	@Override
	public void onViewTap(View view, float x, float y) {
		// 隐藏和显示actionbar和bottombar
		boolean isTopBarShowing = (toolbar.getVisibility() == View.VISIBLE);
		// A visible toolbar means both bars are shown, so the tap hides them; otherwise it shows
		// them.
		this.animateBars(isTopBarShowing);
	}
	/**
	 * Animates the toolbar and the whole bottom area together in the same direction, building the
	 * animations on first use.
	 */
	private void animateBars(final boolean isTopBarShown)
	{
		this.initAnimations();
		toolbar.startAnimation(isTopBarShown ? topBarHideAnim : topBarShowAnim);
		allBottomView.startAnimation(isTopBarShown ? bottomBarHideAnim : bottomBarShowAnim);
	}

	@Override
	public boolean onLongClick(View v) {
		this.showPictureMenu(v.getContext());
		// Returning true consumes the long-click so no further click handling runs.
		return true;
	}

	/**
	 * Each item uses its string resource as its id, which is what menuClickListener switches on.
	 */
	private void showPictureMenu(Context context)
	{
		ActionSheet actionSheet = ActionSheetFactory.create(context);
		actionSheet.setListener(menuClickListener);
		actionSheet.addItem(R.string.chat_forward, R.string.chat_forward);
		actionSheet.addItem(R.string.chat_photo_savetophone, R.string.chat_photo_savetophone);
		if(isMyself) {
			actionSheet.addItem(R.string.Delete, R.string.Delete);
		}
		actionSheet.show();
	}



	/**
	 * Collects the images of all photo topics and picks the start page for the topic with the given rowid.
	 */
	private void buildImageList(long rowid, List<SnsTopicModel> topicList)
	{
		if (!FileUtil.isExternalStorage())
		{
			showShortToast(R.string.NoSDCard);
			this.destroyFragment();
		}

		// The gallery folder is the target of the save-to-phone action, so it is created up front.
		if (!new File(AppPaths.galleryDir).exists())
		{
			new File(AppPaths.galleryDir).mkdirs();
		}

		// Both collections are rebuilt from scratch, so a rebuild after a broadcast never keeps
		// stale blobs.
		imageBlobs.clear();
		blobTopicMap.clear();

		// Counts images added so far, so it is the imageBlobs position where the next topic's
		// images begin.
		int index = 0;
		//bottom bar
		boolean tmpTopicModelFlag = true;
		for (SnsTopicModel model: topicList)
		{
			// Example: topics A (2 images) and B (3 images) with rowid 20 requested give
			// currentIndex 2, the first image of B. If no topic matches, currentIndex keeps its
			// earlier value.
			if (model.getRowid() == rowid)
			{
				currentIndex = index;
			}

			// Only topics whose datatype is 23 and whose blob is set contribute images; their blob
			// is read as a MultiImagesBlob.
			if (model.getDatatype() == 23)
			{
				if (model.getBlob() == null)
					continue;


				MultiImagesBlob multiImagesBlob = (MultiImagesBlob) model.getBlob();
				imageBlobs.addAll(multiImagesBlob.getBlobs());
				index += multiImagesBlob.getBlobs().size();

				// Every image of the topic maps to the same topic model, so any page of it finds
				// the same bottom-bar data.
				for (ImageBlob blob : multiImagesBlob.getBlobs())
				{
					blobTopicMap.put(blob, model);
				}

				//init bottom bar
				if(tmpTopicModelFlag) {
					// The flag limits the bottom-bar decision to the first image topic in the
					// list.
					tmpTopicModelFlag = false;
					CurrentUser user = LoginedUserManager.getCurrentUser();
					// Without a logged-in user the fragment is closed and the list is left as
					// built so far.
					if(user == null) {
						destroyFragment();
						return;
					}
					boolean isStranger = this.getIntent2().getBooleanExtra("intent_is_stranger", false);
					showBottomBar = true;
					// For a stranger's moments the bottom bar is hidden unless the first topic was
					// sent by the current user.
					if(isStranger) {
						if(user.getUserId() != model.getSenderuid()) {
							showBottomBar = false;
						}
					}
				}
			}
		}

	}

	private void setupPager()
	{
		// A new loader is made on every call, including rebuilds after broadcasts.
		imageLoader = new BitmapLoader(BabaApplication.getAppContext(), null, null);
		// Registers this fragment for ImageDownloader callbacks used by onSuccess and onCanceled.
		ImageDownloader.setListener(this);

		// The adapter is created once; later rebuilds hand it the new list so it refreshes in
		// place.
		if (pagerAdapter == null)
		{
			pagerAdapter = new PictureViewPagerAdapter(imageBlobs);
			viewPager.setAdapter(pagerAdapter);
			// Keeps one page on each side of the current one attached, so the page loops over the
			// pager's children only see those pages.
			viewPager.setOffscreenPageLimit(1);
		}
		else
		{
			pagerAdapter.setImages(imageBlobs);
		}

	}

	private void setupActionBar() {
		this.clearMenuItems();

		// The single toolbar item opens the same action sheet as a long-click.
		this.addMenuItem(0, new MenuItemInfo(0, R.string.chat_forward, R.drawable.ic_more_white_12px, 0, new MenuItemListener() {

			@Override
			public void onActionSelected() {
				showPictureMenu(activity);
			}

		}));

		this.refreshMenu();
	}

	private void copyFileSafely(File src, File dest) {
		// Copy errors are printed and not rethrown. A partial destination file is deleted, so the
		// caller can check for it.
		try {
			FileUtil.copyFile(src, dest);
		} catch (IOException e) {
			e.printStackTrace();
			dest.delete();
		}
	}

	private ActionSheet.ActionSheetListener menuClickListener = new ActionSheet.ActionSheetListener()
	{
		@Override
		public void onItemSelected(Context context,int id)
		{
			// Ids are the string resources added in showPictureMenu.
			switch (id)
			{
				case R.string.Delete:
					AlertDialogBuilder.newBuilder(getContext())
							.setTitle(R.string.confirm_tag)
							.setMessage(R.string.moments_delete_moment)
							.setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// The shown page's topic is found through blobTopicMap; the
									// lists here only change when an ACTION_DELETE broadcast is
									// handled.
									SnsTopicModel topicModel = blobTopicMap.get(imageBlobs.get(viewPager.getCurrentItem()));
									if(topicModel != null) {
										ServiceLocator.getSnsDraftService().deleteTopic(topicModel.topicid, topicModel.rowid);
									}
								}
							}).setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}

					}).show();
					break;

				case R.string.chat_forward:
				{
					// Forwarding needs a non-empty image URL that starts with http and already has
					// a locally cached file; otherwise a bad-picture toast is shown.
					if (TextUtils.isEmpty(imageBlobs.get(viewPager.getCurrentItem()).imgUrl)
							|| TextUtils.isEmpty(resolveLocalPath(imageBlobs.get(viewPager.getCurrentItem()).imgUrl)) || !imageBlobs.get(viewPager.getCurrentItem()).imgUrl.startsWith("http"))
					{
						showShortToast(R.string.bad_picture);
					}
					else {
						// The forwarded message carries the remote URL, not the local cache path.
						String imageUrl = imageBlobs.get(viewPager.getCurrentItem()).imgUrl;

						if (!TextUtils.isEmpty(imageUrl)) {
							ImageChatMessage msg = new ImageChatMessage();
							msg.setImgUrl(imageUrl);
							Intent intent = new Intent();
							intent.putExtra("forward_msg", msg);
							intent.setClass(context, ForwardActivity.class);
							startActivity2(intent);
						}
					}
					break;
				}
				case R.string.chat_photo_savetophone:
				{
					// Only image topics with datatype 23 can be saved; other topics leave the menu
					// without any action.
					SnsTopicModel topicModel = blobTopicMap.get(imageBlobs.get(viewPager.getCurrentItem()));
					if(topicModel.getDatatype() != 23) {
						break;
					}
					MultiImagesBlob multiImagesBlob = (MultiImagesBlob) topicModel.getBlob();
					// Finds the position of the shown image inside its own topic, used to give
					// each image of a topic its own file name.
					int i = 0;
					for (ImageBlob blob : multiImagesBlob.getBlobs())
					{
						if(blob.equals(imageBlobs.get(viewPager.getCurrentItem()))) {
							break;
						}
						++i;
					}

					// Example: srvtime 1000, sender uid 55 and position 2 give the salt "1000552";
					// its hashCode is the file name, so saving the same image again reuses the
					// same name.
					String salt = "" + topicModel.getSrvtime() + topicModel.getSenderuid() + i;
					int hashCode = salt.hashCode();

					String orignPath = resolveLocalPath(imageBlobs.get(viewPager.getCurrentItem()).imgUrl);
					if(new File(orignPath).exists()) {
						String suffix = ".jpg";

						if(AppUtils.isGifPath(orignPath)) {
							suffix = ".gif";
						}

						// A file already saved under this name is not copied again; the tip with
						// its path is still shown.
						if(!new File(AppPaths.galleryDir, hashCode + suffix).exists()) {
							copyFileSafely(new File(orignPath), new File(AppPaths.galleryDir, hashCode+suffix));
							// copyFileSafely deletes a partial copy on failure, so a missing file
							// here means the copy failed.
							if(!new File(AppPaths.galleryDir, hashCode + suffix).exists()) {
								showLongToast(getString2(R.string.Failed));
								break;
							}
							// Only a newly copied file is added to the media gallery.
							FileUtil.addMediaToGallery(AppPaths.galleryDir + hashCode + suffix);
						}

						showLongToast(getFormatString(R.string.save_picture_tip, new Object[]{AppPaths.galleryDir+hashCode+suffix}));
					}
					else {
						showLongToast(getString2(R.string.Failed));
					}

					break;
				}
			}
		}
	};

	/**
	 * Fills the bottom bar for the topic of the given page; called on every page change and on
	 * draft and ack broadcasts.
	 */
	private void updateInfoBar(int pageIndex)
	{
		SnsTopicModel model = blobTopicMap.get(imageBlobs.get(pageIndex));

		String content = model.getContent();

		// bottomView holds the like, comment and count controls; allBottomView is what the tap
		// animations move.
		bottomView.setVisibility(showBottomBar ? View.VISIBLE : View.GONE);

		// The text row is hidden only for a published topic (non-zero topic id) without text; a
		// topic with id 0 always shows it.
		if (TextUtils.isEmpty(content) && model.getTopicid() != 0L) {
			commentLayout.setVisibility(View.GONE);
		} else {
			commentLayout.setVisibility(View.VISIBLE);
			EmojiManager.setEmojiText(commentText, content);
		}

		// Only a draft model in fail status shows the failed marker.
		if(model instanceof SnsDraftModel && ((SnsDraftModel)model).isFailStatus()) {
			failedView.setVisibility(View.VISIBLE);
		}
		else {
			failedView.setVisibility(View.GONE);
		}

		// Like and comment act on a topic id, so they are hidden while the topic id is 0.
		likeButton.setVisibility(model.getTopicid() == 0L ? View.GONE : View.VISIBLE);
		commentButton.setVisibility(model.getTopicid() != 0L ? View.VISIBLE : View.GONE);

		// SnsHelper builds the like state and counts from the topic model.
		SnsPictureViewData pictureViewData = SnsHelper.buildPictureViewData(model);
		boolean hasMyLike = pictureViewData.isMeFavored();
		setTextDrawable(likeButton, hasMyLike ? R.drawable.ic_like_16px : R.drawable.ic_unlike_16px);
		likeButton.setText(hasMyLike ? R.string.Cancel : R.string.winks_like);

		// data[1] feeds the favor count and data[0] the comment count; a count of 0 or less shows
		// no text.
		int[] data = pictureViewData.getData();
		if(data[1] > 0) {
			favorCountText.setText("" + data[1]);
		}
		else {
			favorCountText.setText(null);
		}
		if(data[0] > 0) {
			commentCountText.setText("" + data[0]);
		}
		else {
			commentCountText.setText(null);
		}
	}

	private void initAnimations() {

		// Built on the first tap rather than in createView, so the heights read below come from
		// laid-out views; before layout getHeight returns 0.
		if (animationsInitialized) return;

		// top
		topBarShowAnim = new TranslateAnimation(0.0f, 0.0f, -toolbar.getHeight(), 0.0f);
		topBarShowAnim.setDuration(300L);
		// Makes the toolbar visible as the slide-in starts, since the hide animation leaves it
		// GONE.
		topBarShowAnim.setAnimationListener(new Animation.AnimationListener()
		{

			@Override
			public void onAnimationStart(Animation animation) {
				toolbar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationEnd(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});

		// Slides the toolbar up by its own height and sets it GONE at the end, which is what
		// onViewTap reads as hidden.
		topBarHideAnim = new TranslateAnimation(0.0f, 0.0f, 0.0f, -toolbar.getHeight());
		topBarHideAnim.setDuration(300L);
		topBarHideAnim.setAnimationListener(new Animation.AnimationListener()
		{

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				toolbar.setVisibility(View.GONE);
			}
		});

		// bottom
		bottomBarShowAnim = new TranslateAnimation(0.0f, 0.0f, bottomView.getHeight(), 0.0f);
		// Slides the bottom area in from one bottomView height below its place.
		bottomBarShowAnim.setDuration(300L);
		bottomBarShowAnim.setAnimationListener(new Animation.AnimationListener()
		{

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});

		bottomBarHideAnim = new TranslateAnimation(0.0f, 0.0f, 0.0f, bottomView.getHeight());
		bottomBarHideAnim.setDuration(300L);
		// The bottom area never changes visibility, so fillAfter keeps it drawn off-screen after
		// hiding.
		bottomBarHideAnim.setFillAfter(true);
		bottomBarHideAnim.setAnimationListener(new Animation.AnimationListener()
		{

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

			}
		});

		animationsInitialized = true;
	}

	private void setTextDrawable(TextView textView, int res)
	{
		// setCompoundDrawables draws nothing without bounds, so the drawable is given its natural
		// size first.
		Drawable drawable = textView.getContext().getResources().getDrawable(res);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		textView.setCompoundDrawables(drawable, null, null, null);
	}


	/**
	 * Adapter whose pages each hold a PhotoView with a loading progress bar; the page content is
	 * filled by loadPhotoView.
	 */
	class PictureViewPagerAdapter extends PagerAdapter
	{
		private List<ImageBlob> images;

		public PictureViewPagerAdapter(List<ImageBlob> images)
		{
			this.images = images;
		}

		/**
		 * Drops the bitmapCache entries of the old list's local paths before switching to the new
		 * list.
		 */
		public void setImages(List<ImageBlob> images)
		{
			Iterator<ImageBlob> iter = this.images.iterator();
			while (iter.hasNext()) {
				ImageBlob blob = iter.next();
				String tmp = resolveLocalPath(blob.imgUrl);
				if (!TextUtils.isEmpty(tmp)) {
					bitmapCache.remove(tmp);
				}
			}


			this.images = images;
			// Together with getItemPosition returning POSITION_NONE this makes the pager recreate
			// every attached page.
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount()
		{
			return imageBlobs.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			return instantiateItemView(container, position);
		}

		public View instantiateItemView(ViewGroup container, int position)
		{
			// The inflater is taken from the host activity the first time a page is built.
			if (inflater == null)
			{
				inflater = LayoutInflater.from(activity);
			}

			AZusLog.d(TAG, " instantiateItem " + position);
			AZusLog.d(TAG, "imgUrl == " + imageBlobs.get(position).imgUrl);
			AZusLog.d(TAG, "prevUrl == " + imageBlobs.get(position).prevUrl);

			View view = inflater.inflate(R.layout.pic_viewer_item, null);

			PhotoView photoView = (PhotoView) view.findViewById(R.id.pic_view);
			photoView.setOnViewTapListener(SnsPictureViewActivity.this);
			photoView.setOnLongClickListener(SnsPictureViewActivity.this);
			// The position tag lets reloadCurrentPhoto and recycleBitmaps match attached pages to
			// pager positions.
			photoView.setTag(position);

			// Fills the page synchronously from what is cached on disk; a later download success
			// reloads it.
			SnsPictureViewActivity.this.loadPhotoView(position, view, photoView);

			container.addView(view, ViewPager.LayoutParams.MATCH_PARENT,
					ViewPager.LayoutParams.MATCH_PARENT);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			container.removeView((View) object);
		}

		@Override
		public int getItemPosition(Object object)
		{
			// Reporting every page as changed makes notifyDataSetChanged rebuild all pages after a
			// list rebuild.
			return POSITION_NONE;
		}
	}

	/**
	 * Picks what a page shows: the full image if cached, else the cached preview with the progress
	 * bar shown, else nothing with the progress bar shown.
	 */
	@SuppressLint("NewApi")
	public void loadPhotoView(int position, View view, PhotoView photoView)
	{
		Drawable bitmap = null;
		ProgressBar bar = (ProgressBar) view.findViewById(R.id.pic_viewer_loading_progress);
		// Both paths come from the media cache; an empty path means that file is not cached.
		String imgUrl = resolveLocalPath(imageBlobs.get(position).imgUrl);
		String prevUrl = resolveLocalPath(imageBlobs.get(position).prevUrl);

		if (!TextUtils.isEmpty(imgUrl))
		{
			AZusLog.d(TAG, " setPhotoView imgUrl existed");
			ViewHolder holder = new ViewHolder();
			holder.imageView = photoView;
			holder.path = imgUrl;
			holder.position = position;

			// GIFs are shown animated; any error while opening one leaves the page empty.
			if(AppUtils.isGifPath(imgUrl)) {
				try {
					bitmap = new GifDrawable(imgUrl);
				}
				catch(Throwable e) {
					bitmap = null;
				}
			}
			else {
				// Other images are decoded sized to the screen width and height to limit memory.
				Bitmap tmp = BitmapLoader.getBitmapByWidth(imgUrl, screenWidth, 1, screenHeight);
				if (tmp != null) {
					bitmap = new BitmapDrawable(BabaApplication.getAppContext().getResources(), tmp);
				}
			}
			// A cached full image hides the progress bar even if decoding returned nothing.
			bar.setVisibility(View.GONE);
		}
		else if (!TextUtils.isEmpty(prevUrl))
		{
			AZusLog.d(TAG, " setPhotoView prevUrl existed");
			// The preview stands in while the full image is still downloading, so the progress bar
			// stays visible.
			Bitmap tmp = BitmapLoader.getBitmapByWidth(prevUrl, screenWidth, 1, screenHeight);
			if (tmp != null) {
				bitmap = new BitmapDrawable(BabaApplication.getAppContext().getResources(), tmp);
			}
			bar.setVisibility(View.VISIBLE);
		}
		else
		{
			AZusLog.d(TAG, " setPhotoView no url bitmap existed");
			// Neither file is cached yet, so the page stays empty until onSuccess reloads it.
			bar.setVisibility(View.VISIBLE);
			bitmap = null;
		}

		// The scale type is chosen from the image's own size before the drawable is set.
		if (bitmap != null) {
			ImageScaleUtil.applyScaleType(bitmap.getIntrinsicWidth(), bitmap.getIntrinsicHeight(), viewPager, photoView);

			photoView.setImageDrawable(bitmap);
		}
		else {
			// Clears any image left from an earlier load of this page.
			photoView.setImageBitmap(null);
		}
	}

	/**
	 * Starts a download of the full image of a page when it has no local cache file; a download
	 * already running for the same URL is not started again.
	 */
	public void preloadImage(int position)
	{
		final String imgUrl = imageBlobs.get(position).imgUrl;
		String localPath = resolveLocalPath(imgUrl);
		if (TextUtils.isEmpty(localPath)) {
			DownloadHolder holder = null;
			if (ImageDownloader.downloadingHolders.containsKey(imgUrl)) {
				holder = ImageDownloader.downloadingHolders.get(imgUrl);
			} else {
				if (!TextUtils.isEmpty(imgUrl)) {
					holder = new DownloadHolder();
					holder.downloadId = imgUrl;
					holder.url = imgUrl;
					holder.downloadType = DownloadHolder.DownloadType.Image;
					// Marked for the moment cache so the finished file is found by
					// resolveLocalPath afterwards.
					holder.useMomentCache = true;
					ImageDownloader.download(holder);
				}
			}
		}
	}

	/**
	 * Click handlers read the topic through currentIndex, so they always act on the shown page.
	 */
	private void bindListeners() {

		likeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SnsTopicModel model = blobTopicMap.get(imageBlobs.get(currentIndex));
				// A topic that SnsHelper does not treat as publishable ignores like taps.
				if(!SnsHelper.isPublishable(model)) {
					return;
				}
				boolean hasMyLike = SnsHelper.hasMyFavor(model);
				if(hasMyLike) {
					// Tapping toggles: an existing like from the user is cancelled, otherwise a
					// favor is sent for the topic id.
					SnsHelper.cancelMyFavor(model);
				}
				else {
					ServiceLocator.getSnsDraftService().favorTopic(model.getTopicid());
				}
			}

		});

		commentButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SnsTopicModel model = blobTopicMap.get(imageBlobs.get(currentIndex));
				// The whole topic model is passed to the comment screen as an extra.
				Intent intent = new Intent(activity, SnsPicViewAddCommentActivity.class);
				intent.putExtra(SnsPicViewAddCommentActivity.EXTRA_DATA, model);
				startActivity2(intent);
			}
		});

		countLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				SnsTopicModel topicModel = blobTopicMap.get(imageBlobs.get(currentIndex));

				if (topicModel != null) {
					// Opens the main tab at this topic's replies; -1 is passed as the second id.
					SnsHelper.openMainTabWithReply(activity, topicModel.rowid, -1L, topicModel.getTopicid());
					AZusLog.d(TAG, "currentPos == " + currentIndex);
				}
			}
		});

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageSelected(int position)
			{
				// Resets zoom on every attached page so a page swiped back to starts unzoomed.
				for(int i=0; i<viewPager.getChildCount(); ++i) {
					PhotoView pagePhotoView = (PhotoView)viewPager.getChildAt(i).findViewById(R.id.pic_view);
					if(pagePhotoView != null) {
						pagePhotoView.getAttacher().reset();
					}
				}
				// currentIndex must be updated before showPage, since the click handlers and
				// onSuccess read it.
				currentIndex = position;
				showPage(position);
				AZusLog.d(TAG, "onPageSelected :" + position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{

			}

			@Override
			public void onPageScrollStateChanged(int state)
			{
				// State 0 is the idle state after a swipe settles; it is only logged.
				if (state == 0)
				{
					AZusLog.d(TAG, "onPageScrollStateChanged : state == " + state + " getCurrentItem == " + viewPager.getCurrentItem());
				}
			}
		});
	}

	/**
	 * Refreshes the bottom bar for the page and starts the download of its full image if needed.
	 */
	private void showPage(int position)
	{
		updateInfoBar(position);
		setTitleRes2(R.string.moments);
		String key = imageBlobs.get(position).imgUrl;
		preloadImage(position);
	}

	/**
	 * Message 1 shows a loading indicator on the host activity and message 2 dismisses it; other
	 * codes are ignored.
	 */
	static class PictureViewHandler extends Handler {
		private final WeakReference<SnsPictureViewActivity> activityRef;

		PictureViewHandler(SnsPictureViewActivity activity) {
			activityRef = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// Messages handled after the fragment is gone, or on an interrupted thread, are
			// dropped.
			if (Thread.currentThread().isInterrupted()) {
				return;
			}

			SnsPictureViewActivity activity = activityRef.get();
			if (activity == null) {
				return;
			}

			switch (msg.what) {
				case 1:
					((CocoBaseActivity)activity.getContext()).showLoading(activity.getString2(com.norlanex.mdt.R.string.please_wait), -1, true, false);
					break;

				case 2:
					activity.dismissLoading();
					break;

				default:
					break;
			}
		}
	}

	// /////////////////////////////////////////////////////////
	// 图片加载异步任务
	private BitmapLoader.BitmapCallback bitmapLoadListener = new BitmapLoader.BitmapCallback() {

		// Handles a bitmap decoded off the page: bitmaps for pages other than the current one are
		// recycled at once to save memory.
		@Override
		public void onBitmapLoaded(final ViewHolder holder, final Bitmap newBitmap, final String path) {
			if (newBitmap.isRecycled()) {
				return;
			}

			if (holder.position != viewPager.getCurrentItem()) {
				AZusLog.d(TAG, " " + holder.position + " " + viewPager.getCurrentItem());
				if (newBitmap != null && !newBitmap.isRecycled()) {
					newBitmap.recycle();
				}
				return;
			}

			/*
			 * 对bitmap 进行处理
			 */
			Bitmap bitmap = BitmapProcessor.process(newBitmap, path);
			// If processing fails, cached bitmaps are released and processing is tried once more.
			if (bitmap == null) {
				// 尝试 recycleBitmap 一次。
				recycleBitmaps();
				bitmap = BitmapProcessor.process(newBitmap, path);
			}
			// Falls back to the unprocessed bitmap when both tries fail.
			if (bitmap == null) {
				bitmap = newBitmap;
			}

			if (bitmap != null) {
				// Cached by local path, the same key setImages removes.
				bitmapCache.put(path, bitmap);
			}

			final Bitmap finalBitmap = bitmap;

			// Views are updated on the UI thread.
			SnsPictureViewActivity.this.post(new Runnable()
			{
				@SuppressLint("NewApi")
				@Override
				public void run()
				{
					// The holder's view may have been reused for another path meanwhile, so only a
					// matching path is applied.
					if (path != null && path.equals(holder.path))
					{
						if (finalBitmap != null && null != holder.imageView.getDrawable())

						{
							ImageScaleUtil.applyScaleType(finalBitmap.getWidth(), finalBitmap.getHeight(), viewPager, holder.imageView);
						}

						// 设置bitmap
						if (finalBitmap != null) {
							holder.imageView.setImageBitmap(finalBitmap);
						}
					}
				}
			});

		}

	};

	/**
	 * Maps a remote URL to its cached local file; callers treat an empty result as not downloaded
	 * yet.
	 */
	private String resolveLocalPath(String url) {
		return MediaFileManager.getCachedFilePath(url);
	}

	/**
	 * Rebinds tap and long-click listeners of pages already in the pager to this fragment when it
	 * is attached to an activity.
	 */
	@Override
	public void attachActivity(CocoBaseActivity activity) {
		super.attachActivity(activity);

		for(int i=0; i<viewPager.getChildCount(); ++i) {
			View child = viewPager.getChildAt(i);
			if(child != null) {
				PhotoView imageView = (PhotoView)child.findViewById(R.id.pic_view);
				if(imageView != null) {
					imageView.setOnViewTapListener(this);
					imageView.setOnLongClickListener(this);
				}
			}
		}
	}

	@Override
	public void onDestroy()
	{
		if (handler != null) {
			// Removes pending loading messages so none run after destroy.
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}

		if(imageLoader != null) {
			imageLoader.clearCache();
		}

		bitmapCache.clear();
		imageBlobs.clear();
		blobTopicMap.clear();
		topicModels.clear();

		// Clears the download listener that setupPager registered.
		ImageDownloader.setListener((ImageDownloader.DownloadListener2)null);
		super.onDestroy();
	}

	@Override
	public void onStart(DownloadHolder mDownHolder) {

	}

	/**
	 * Only checks that the download is an image; no progress is shown.
	 */
	@Override
	public void onProgress(final DownloadHolder  mDownHolder) {
		post(new Runnable() {
			@Override
			public void run() {
				boolean mFlag = mDownHolder.downloadType == DownloadHolder.DownloadType.Image || mDownHolder.downloadType == DownloadHolder.DownloadType.BigImage;

				if (!mFlag) {
					return;
				}
			}
		});
	}

	/**
	 * Runs on the UI thread after any download finishes.
	 */
	@Override
	public void onSuccess(DownloadHolder mDownHolder) {
		final DownloadHolder  mFinalDownHolder = mDownHolder;
		post(new Runnable() {
			@Override
			public void run() {
				AZusLog.d(TAG, "DownLoadSucceedCallBack mDownHolder == " + mFinalDownHolder.toString());
				// If the finished download is the shown image, the bottom bar and download state
				// are refreshed.
				if(TextUtils.equals(imageBlobs.get(currentIndex).imgUrl, mFinalDownHolder.downloadId)) {
					showPage(currentIndex);
				}
				// Reloads the current page from cache whichever download finished, so the full
				// image replaces the preview.
				reloadCurrentPhoto();
			}
		});
	}

	/**
	 * Frees image memory: clears the chat picture cache and bitmapCache, then empties the first
	 * attached page that is not the current one.
	 */
	private void recycleBitmaps() {

		ChatPicManager.clearCache();

		AZusLog.d(TAG, " recyleBitmap ");
		int position = viewPager.getCurrentItem();
		int cnt = viewPager.getChildCount();
		// With no attached pages nothing is cleared beyond the chat picture cache.
		if (cnt <= 0) {
			return;
		}

		bitmapCache.clear();

		for(int i=0; i<cnt; ++i) {
			View view = viewPager.getChildAt(i);
			final PhotoView photoView = (PhotoView) view
					.findViewById(R.id.pic_view);
			// Pages are matched by the position tag set in instantiateItemView.
			if((Integer)photoView.getTag() != position) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						photoView.setImageBitmap(null);
					}
				});
				break;
			}
		}
	}

	/**
	 * Finds the attached page whose tag equals the current item and refills it through
	 * loadPhotoView.
	 */
	@SuppressLint("NewApi")
	private void reloadCurrentPhoto() {
		int cnt = viewPager.getChildCount();
		if (cnt <= 0) {
			return;
		}

		PhotoView photoView = null;
		View view = null;
		int position = viewPager.getCurrentItem();
		for(int i=0; i<cnt; ++i) {
			view = viewPager.getChildAt(i);
			photoView = (PhotoView) view.findViewById(R.id.pic_view);
			if((Integer)photoView.getTag() == position) {
				break;
			}
		}

		if(photoView != null && view != null) {
			loadPhotoView(position, view, photoView);
		}
	}

	/**
	 * Example: with a retryCount of 0 the download is re-queued at counts 1, 2 and 3; a fourth
	 * cancel is not retried.
	 */
	@Override
	public void onCanceled(DownloadHolder  mDownHolder) {
		if (mDownHolder.retryCount < IMAGE_DOWNLOAD_RETRY_MAX) {
			++mDownHolder.retryCount;
			ImageDownloader.download(mDownHolder);
		}
	}



	/**
	 * Listens for draft added, delete, ack end and topic table row-replace broadcasts.
	 */
	@Override
	protected void addReceiverActions(IntentFilter filter) {
		filter.addAction("ACTION_SNS_DRAFT_ADD");
		filter.addAction("ACTION_DELETE");
		filter.addAction("action_ackSnsEvt_end");
		filter.addAction("kDAOAction_SnsTopicModelTable");
		filter.addCategory("kDAOCategory_RowReplace");
	}

	/**
	 * Keeps the pager in step with topic changes: some broadcasts only refresh the bottom bar,
	 * deletes remove a topic and reselect a page, and row replacements swap in the new topic.
	 */
	@Override
	protected void handleBroadcast(Context context, Intent intent) {
		if(isDestroyed()) {
			return;
		}

		String action = intent.getAction();
		intent.getIntExtra("extra_errcode", 834);
		Set<String> categories = intent.getCategories();
		AZusLog.d(TAG, "action== " + action);
		SnsDraftModel draftModel = null;

		if ("ACTION_SNS_DRAFT_ADD".equals(action)) {
			// The bar refresh is posted so it runs on the UI thread.
			post(new Runnable() {
				@Override
				public void run() {
					updateInfoBar(viewPager.getCurrentItem());
				}
			});
		}
		else if("action_ackSnsEvt_end".equals(action)) {
			post(new Runnable() {
				@Override
				public void run() {
					updateInfoBar(viewPager.getCurrentItem());
				}
			});
		}
		else if("ACTION_DELETE".equals(action)) {
			// The deleted draft arrives as a serialized SnsDraftModel extra; without it nothing
			// changes.
			draftModel = (SnsDraftModel)intent.getExtras().get("SNSDRAFT");
			if (draftModel == null)
				return;

			AZusLog.d(TAG, "ACTION_DELETE = draft id = " + draftModel.rowid + "getDraftype == " + draftModel.getDraftype() + "getDrafstatus == " + draftModel.getDrafstatus());

			// Draft types 3, 4 and 5 keep the topic in the list and only refresh the bottom bar.
			if(draftModel.getDraftype() == 4 ||
					draftModel.getDraftype() == 3 ||
					draftModel.getDraftype() == 5) {
				post(new Runnable() {
					@Override
					public void run() {
						updateInfoBar(viewPager.getCurrentItem());
					}
				});
			}
			else {
				// Returns the removed topic's former index and rowid, or -1 for both when nothing
				// was removed.
				long[] indexAndRowid = this.removeTopicForDraft(draftModel);
				int index = (int)indexAndRowid[0];
				long rowid = indexAndRowid[1];

				if(index != -1 && rowid != -1) { // find
					// With no topics left the fragment is destroyed and either collapses the
					// container, if it is the shown fragment, or removes itself.
					if(topicModels.size() < 1) { // 无topic时退出
						destroyFragment();
						if(this == container.getCurrentFragment()) {
							collapseContainer();
						}
						else {
							removeSelfFromContainer();
						}
						return ;
					}

					// blobTopicMap still holds the mapping from before the removal, so this is the
					// rowid of the topic that was shown.
					long finalRowid = blobTopicMap.get(imageBlobs.get(viewPager.getCurrentItem())).getRowid();
					// Example: topics A, B, C with B shown and removed at index 1 reopen at A;
					// removing A at index 0 reopens at B, now at index 0.
					if(rowid == finalRowid) { // 删除本topic
						if(index > 0) {
							finalRowid = topicModels.get(index-1).getRowid();
						}
						else {
							finalRowid = topicModels.get(index).getRowid();
						}
					}

					// Rebuilds images for the remaining topics and places currentIndex at the
					// chosen topic's first image.
					buildImageList(finalRowid, topicModels);
					setupPager();
					// Remaining topics may hold no images, which closes the fragment the same way.
					if (imageBlobs == null || imageBlobs.size() < 1)
					{
						destroyFragment();
						if(this == container.getCurrentFragment()) {
							collapseContainer();
						}
						else {
							removeSelfFromContainer();
						}
						return;
					}

					viewPager.setCurrentItem(currentIndex, false);
					showPage(currentIndex);
				}
				else { // not find
					return ;
				}

			}
		}
		else if("kDAOAction_SnsTopicModelTable".equals(action)) { // 更新topic
			// Only the row-replace category of the topic table action is handled.
			if(categories != null && categories.contains("kDAOCategory_RowReplace")) {
				SnsTopicModel topicModel = (SnsTopicModel)intent.getExtras().get("KEY_SNSTOPICMODEL");
				if(topicModel == null) {
					return ;
				}
				// Only image topics with datatype 23 matter, and only when there is a list to
				// update.
				if(topicModel.getDatatype() != 23 || topicModels.size() <= 0) {
					return ;
				}

				int index = 0;
				for(SnsTopicModel model : topicModels) {
					// Topics are matched by msgtime; the first match is replaced by the new model.
					if(model.msgtime == topicModel.msgtime) {
						topicModels.set(index, topicModel);
						break;
					}
					++index;
				}

				// Rebuilds around the topic of the shown page so the same topic stays on screen.
				buildImageList(blobTopicMap.get(imageBlobs.get(viewPager.getCurrentItem())).getRowid(), topicModels);
				setupPager();
				bindListeners();
				if (imageBlobs == null || imageBlobs.size() < 1)
				{
					collapseContainer();
					return;
				}

				viewPager.setCurrentItem(currentIndex, false);
				showPage(currentIndex);

			}
		}
	}

	/**
	 * Removes the topic a draft refers to: type 1 drafts are found by rowid, type 2 by topic id,
	 * and other types remove nothing.
	 */
	private long[] removeTopicForDraft(SnsDraftModel draftModel) {

		long[] indexAndRowid = new long[]{-1,-1};

		if(draftModel.getDraftype() != 1 && draftModel.getDraftype() != 2) {
			return indexAndRowid;
		}

		int index = -1;

		if(draftModel.getDraftype() == 1) {
			index = indexOfRowid(draftModel.rowid);
		}
		else {
			index = indexOfTopicId(draftModel.topicid);
		}

		if(index == -1) {
			return indexAndRowid;
		}

		long rowid = topicModels.get(index).getRowid();
		indexAndRowid[0] = index;
		indexAndRowid[1] = rowid;
		// Removal happens after the rowid is read, since the caller needs it to choose the next
		// page.
		topicModels.remove(index);
		return indexAndRowid;
	}

	/**
	 * Returns the first topic position with this rowid, or -1 when none matches.
	 */
	private int indexOfRowid(long rowid) {
		if(topicModels == null)
			return -1;

		AZusLog.d(TAG,"snsTopicModelList = " + topicModels.size());
		for (int i = 0; i < topicModels.size(); i++) {
			AZusLog.d(TAG,"snsTopicModelList getRowid = " + topicModels.get(i).getRowid());
			if (rowid == topicModels.get(i).getRowid()) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Returns the first topic position with this topic id, or -1 when none matches.
	 */
	private synchronized int indexOfTopicId(long topicid) {
		if(topicModels == null)
			return -1;

		AZusLog.d(TAG,"snsTopicModelList = " + topicModels.size());
		for (int i = 0; i < topicModels.size(); i++) {
			AZusLog.d(TAG,"snsTopicModelList getTopicid = " + topicModels.get(i).getTopicid());
			if (topicid == topicModels.get(i).getTopicid()) {
				return i;
			}
		}
		return -1;
	}
}
