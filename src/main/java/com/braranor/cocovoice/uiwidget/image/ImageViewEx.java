/*
 * Image view that shows bitmaps loaded from a url, a local path or a contact id, and shares
 * decoded bitmaps between views through a reference-counted in-memory cache. A load call stores
 * the url as a view tag and serves a cache hit at once. On a miss it registers the view with
 * ImageTaskManager, so views asking for a url already in flight join that load instead of starting
 * another. The ImageLoadTask tries the contact photo, then cached files, then the network. On the
 * main thread it puts the result in BitmapCache and hands it to every waiting view, each of which
 * holds one cache reference. A view returns its reference through releaseCurrentImage when it gets
 * another image or cancels, and unreferenced bitmaps move to an idle LRU list that eviction and an
 * out-of-memory broadcast empty first.
 */
package com.braranor.cocovoice.uiwidget.image;

import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.obrilia.android.core.ApplicationHelper;
import com.obrilia.android.http.HttpResourceRequest;
import com.obrilia.android.http.HttpUtil;
import com.obrilia.android.util.AZusLog;
import com.obrilia.android.util.FileCacheStore;
import com.obrilia.android.util.FileUtil;
import com.braranor.baba.BabaApplication;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ImageViewEx extends ImageView {

	private static final String TAG = "ImageViewEx";
	/**
	 * Namespace used by the attribute constructor to read the android:src and android:background
	 * resource ids.
	 */
	protected String androidNamespace = "http://schemas.android.com/apk/res/android";
	
	/**
	 * Decode bounds for ImageLoadTask. The task reads these outer fields when it runs, so a later
	 * load with other bounds also changes the sampling of a task still queued.
	 */
	private int maxWidth = ApplicationHelper.getScreenWidth();

	private int maxHeight = ApplicationHelper.getScreenHeight();

	/**
	 * Kind of image shown now. releaseCurrentImage uses it to decide whether a cache reference
	 * must be given back, which only EImageType_URL does.
	 */
	private ImageType imageType = null;
	public enum ImageType
	{
		EImageType_IMG(0),
		EImageType_ID(1),
		EImageType_URI(2),
		EImageType_URL(3),
		EImageType_DEFAULTIMG(4),
		EImageType_REUSEURL(5);

		ImageType(int value){
			this.value = value;
		}

		int value;
	}
    /**
     * When set, network loads go through this request object instead of HttpUtil.
     */
    protected HttpResourceRequest urlRequest = null;
    
	protected int srcResId = 0;
	protected int backgroundResId = 0;
	protected Uri imageUri = null;
	protected Context context = null;
	/**
	 * View-tag key under which the current url is stored and read by getUrl. Change it only while
	 * no url is bound, or getUrl no longer finds the stored url.
	 */
	protected int tagKey = 2063597568;
	protected boolean internalUpdate = false;//内部调用setImageXxx()时避免释放当前图片
	/**
	 * Shared by all views, so a url shown in several views is decoded once and counted once per
	 * view.
	 */
	static BitmapCache imageCache = BitmapCache.getInstance(); //used for bitmaps
	/**
	 * Added to the entry count in getImageSize; it starts at zero.
	 */
	private static int baseSize = 0;
	/**
	 * Holds at most 1000 pending tasks for the pool below.
	 */
	private static final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(1000);
	private static final ThreadFactory threadFactory = new ThreadFactory() {
		private final AtomicInteger counter = new AtomicInteger(1);

		public Thread newThread(Runnable r) {
			return new Thread(r, "ImageViewEx AsyncTask #" + counter.getAndIncrement());
		}
	};

	private static final int MIN_THREADS = 5;
	/**
	 * ThreadPoolExecutor adds threads beyond the 5 core ones only when the queue is full, so up to
	 * 5 loads run at once until 1000 are waiting. With 128 threads busy and the queue full,
	 * execute throws RejectedExecutionException, which loadImage catches. Extra threads exit after
	 * 1 second idle.
	 */
	public static Executor executor = new ThreadPoolExecutor(MIN_THREADS, 128, 1,  
			TimeUnit.SECONDS, workQueue, threadFactory);


	public ImageViewEx(Context context)
	{
		super(context);
		this.context = context;
		this.maxWidth = ApplicationHelper.getScreenWidth();
		this.maxHeight = ApplicationHelper.getScreenHeight();


	}
	public ImageViewEx(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
		this.context = context;
	}
	
	/**
	 * A src attribute marks the image as EImageType_ID, so a later setter treats it as a resource
	 * image.
	 */
	public ImageViewEx(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		this.context = context;
		this.maxWidth = ApplicationHelper.getScreenWidth();
		this.maxHeight = ApplicationHelper.getScreenHeight();
		
		srcResId = attrs.getAttributeResourceValue(androidNamespace, "src", 0);
		backgroundResId = attrs.getAttributeResourceValue(androidNamespace, "background", 0);
		if(srcResId != 0) imageType = ImageType.EImageType_ID;
	}

	
	/**
	 * Re-creates the singleton if the static field was cleared.
	 */
	private static BitmapCache getImageCache()
	{
		if (imageCache == null) {
			imageCache = BitmapCache.getInstance();
		}
		return imageCache;
	}


	public int getTagKey() {
		return tagKey;
	}


	public void setTagKey(int tagKey) {
		this.tagKey = tagKey;
	}
	
	public HttpResourceRequest getUrlRequest() {
		return urlRequest;
	}
	public void setUrlRequest(HttpResourceRequest urlRequest) {
		this.urlRequest = urlRequest;
	}
	/**
	 * Counts cache entries, active and idle, not bytes.
	 */
	public static int getImageSize()
	{
		return baseSize+imageCache.size();
	}
	
	//--------------
	public String getUrl()
	{
		// Returns the url bound by the last load call, or null before any load and after
		// cancelLoading or releaseCurrentImage.
		return (String)super.getTag(getTagKey());
	}
	
	protected void setImageType(ImageType type)
	{
		 imageType = type;
	}
	@Override
	public void setMaxWidth(int width)
	{
		maxWidth = width;
	}
	@Override
	public void setMaxHeight(int height)
	{
		maxHeight = height;
	}
   //----------------------   
	
	@Override
	public void setImageBitmap(Bitmap bmp)
	{
		// An external caller replaces whatever url bitmap was shown, so its reference is given
		// back and any pending load is dropped first. setBitmapInternal skips this block.
		if(!internalUpdate)
		{
			releaseCurrentImage();
			cancelLoading();
			imageType = ImageType.EImageType_IMG;
		}
		
		
		
		// Any Throwable from the platform setter is printed and swallowed, so a bad bitmap does
		// not crash the caller.
		try {
			super.setImageBitmap(bmp);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		// Reset here so that only the one call flagged by setBitmapInternal bypasses the release.
		internalUpdate = false;
	}
	
	/**
	 * Shows a bitmap the view already holds a cache reference for, without releasing it or
	 * cancelling the load that produced it.
	 */
	private void setBitmapInternal(Bitmap bmp)
	{
		internalUpdate = true;
		setImageBitmap(bmp);
	}
	
	
	
	/**
	 * Called by deliverResult on the main thread for each waiting view. The result is applied only
	 * if the view's tag still equals url, so a view cancelled or rebound to another url in the
	 * meantime ignores it. Setting EImageType_URL makes the next release give this url's reference
	 * back to the cache.
	 */
	void onImageLoaded(final Bitmap bitmap,final String url){
		if(getUrl() == null) return;
		if(!url.equals(getUrl())){
			AZusLog.i(TAG, "onLoadImageResult fail not same, tagurl="+getUrl()+" , url="+url);
			return;
		}
		AZusLog.i(TAG, "onLoadImageResult, url="+getUrl());
		imageType = ImageType.EImageType_URL;
		try {
			setBitmapInternal(bitmap);
			// The listener is held weakly, so a callback whose owner was collected is skipped.
			if(listenerRef!=null && listenerRef.get()!=null){
				listenerRef.get().onBitmapLoaded(bitmap);
			}
		} catch (Exception e) {
			AZusLog.e(TAG, e);
		}
	}
	
	/**
	 * Shows a loading or default drawable while keeping the url tag, so the pending load can still
	 * land on this view.
	 */
	private void setDrawableInternal(Drawable drawable)
	{
		internalUpdate = true;
		setImageDrawable(drawable);
	}
	
	@Override
	public void setImageDrawable(Drawable drawable)
	{
		// An external drawable ends any url binding: the cache reference is returned, the pending
		// request removed and the uri forgotten.
		if(!internalUpdate)
		{
			releaseCurrentImage();
			cancelLoading();
			imageType = ImageType.EImageType_IMG;
			imageUri = null;			
		}
		internalUpdate = false;
		try {
			super.setImageDrawable(drawable);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setImageResource(int resId)
	{
		// Records the resource id so srcResId follows the current image. Internal calls leave the
		// state alone.
		if(!internalUpdate)
		{
			releaseCurrentImage();
			imageType = ImageType.EImageType_ID;
			imageUri = null;
			srcResId = resId;
			cancelLoading();
		}
		try {
			super.setImageResource(resId);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setImageURI(Uri uri)
	{
		if(!internalUpdate)
		{
			releaseCurrentImage();
			imageType = ImageType.EImageType_URI;
			imageUri = uri;
			cancelLoading();
		}
		try {
			super.setImageURI(uri);
		} catch (Throwable e) {
			e.printStackTrace();

		}
	}

	/**
	 * Drawing errors are printed and swallowed instead of propagating out of the draw pass.
	 */
	@Override
	protected void onDraw(Canvas canvas){
		try {
			super.onDraw(canvas);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void setBackgroundDrawable(Drawable drawable){
		try {
			super.setBackgroundDrawable(drawable);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	@Override
	public void setBackgroundResource(int resId){
		try {
			super.setBackgroundResource(resId);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	/**
	 * Gives up the current image's claim on shared state. Resource and uri images only clear their
	 * type. A url image clears its tag, detaches the drawable through the superclass so this
	 * class's release logic does not run again, and releases one cache reference for the url. Any
	 * other type, including null and EImageType_DEFAULTIMG, changes nothing.
	 */
	private void releaseCurrentImage()
	{
		if(ImageType.EImageType_ID==imageType || ImageType.EImageType_URI==imageType)
		{
			imageType = null;
			imageUri = null;
			return;
		}
		if(ImageType.EImageType_URL==imageType)
		{
			imageType = null;
			String url = getUrl();
			if(url == null) return;
			
			try {
				super.setTag(getTagKey(), null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.setImageDrawable(null);
			AZusLog.i(TAG,"releaseImage URL "+url);
			getImageCache().release(url);
		}
		else
		{
			ImageType itype = imageType;
		}
	}
	
	
	public void loadImage(String url)
	{
		loadImage(url, (Drawable) null);
	}
	
	/**
	 * defDrawable is shown only if the load fails. No loading drawable is passed, so nothing new
	 * is shown while the task runs.
	 */
	public void loadImage(String url,Drawable defDrawable)
	{
		loadImage(url, (String) null, defDrawable, maxWidth, maxHeight, (Drawable) null);
	}
	
	/**
	 * The last drawable is shown while loading, or when url is empty or not a loadable form.
	 * defDrawable goes only to ImageLoadTask, which shows it when the load fails.
	 */
	public void loadImage(String url,List<String> list,Drawable defDrawable, int maxWidth, int maxHeight, Drawable loadingDrawable)
	{
		//由于调用了setTag，必须在main thread调用
		if(Looper.myLooper() != Looper.getMainLooper()){
			AZusLog.e(TAG, new Throwable("Error:   LoadImage method was called on thread '" + Thread.currentThread().getName() + "'. "
					+ "LoadImage must be called on the UI thread. "));
			return;
		}
		
		// Clears a flag an earlier internal setter may have left set, so the release logic below
		// runs normally.
		internalUpdate = false;
		// An empty url cancels the current load and shows the loading drawable, if any. The view
		// keeps no url tag.
		if(TextUtils.isEmpty(url))
		{
			cancelLoading();
			if(loadingDrawable != null) 
			{
				imageType = ImageType.EImageType_DEFAULTIMG;
				setDrawableInternal(loadingDrawable);
			}

			return;
		}

		AZusLog.i("ImageViewEx::LoadImage", url);
		
		// Cancelling first returns the reference for the url shown before and detaches the view
		// from its earlier pending request, so the earlier result is no longer applied here.
		cancelLoading();
		
		// Only urls starting with http, / or contactAvatar are loaded. Anything else, such as
		// images/a.png, gets just the loading drawable.
		if(!url.startsWith("http") && !url.startsWith("/") && !url.startsWith("contactAvatar"))//是否为URL
		{
			if(loadingDrawable != null) 
			{
				imageType = ImageType.EImageType_DEFAULTIMG;
				setDrawableInternal(loadingDrawable);
			}
			return ;
		}	

		// A hit acquires one reference, which this view holds until releaseCurrentImage. The tag
		// is set so that release can find the url.
		Bitmap bmp = getImageCache().get(url);

		if (bmp != null) {			
			
			//URL loaded, show it
			releaseCurrentImage();
			imageType = ImageType.EImageType_URL;
			setTag(getTagKey(), url);
			setBitmapInternal(bmp);		
			
			return ;
		}
		
		// Alternates are tried in list order. The first cached one is shown under its own url, so
		// the tag and the later release use that alternate.
		if(list != null)
		{	
			Iterator<String> it = list.iterator();
			while (it.hasNext()) {
				String urlAlt = it.next();
				bmp = getImageCache().get(urlAlt);				
				if(bmp != null)
				{
					releaseCurrentImage();
					imageType = ImageType.EImageType_URL;
					setTag(getTagKey(), urlAlt);
					setBitmapInternal(bmp);
					
					return ;
				}
			}
		}
		
		// Shown while the task runs, without dropping the url tag set below.
		if(loadingDrawable != null)
		{
			imageType = ImageType.EImageType_DEFAULTIMG;
			setDrawableInternal(loadingDrawable);
		}
		
		// Bounds stay on the view and are read by the task when it decodes.
		this.maxWidth = maxWidth;
		this.maxHeight = maxHeight;
		setTag(getTagKey(), url);
		
		
		// If other views already wait on this url, this view joins their load and gets the result
		// in deliverResult.
		ArrayList<ImageTaskManager.PendingRequest> viewLists = ImageTaskManager.getInstance().getRequests(url);
		if(viewLists != null &&  viewLists.size() >0 ){
			ImageTaskManager.getInstance().addRequest(url, this);
			return;
		}
		ImageTaskManager.getInstance().addRequest(url, this);
		// When markRequested returns true, the view stays registered but no new task is started.
		if (ImageTaskManager.getInstance().markRequested(url)) {
			return;
		}
		
		// Only defDrawable reaches the task. It is shown on each waiting view if every source
		// fails and the cache still has no entry for the url.
		ImageLoadTask task = new ImageLoadTask(url, list, defDrawable);  
		try {
			task.startLoad(url);
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
	
	/**
	 * Routes through the two-url overload with no alternate and no drawables.
	 */
	public void loadImage(String url, int maxWidth, int maxHeight)
	{
		this.maxWidth = maxWidth;
		this.maxHeight = maxHeight;		
		
		this.loadImage(url, null, null, maxWidth,maxHeight);	
	}
	
	public void loadImage(String url, Drawable loadingdrawable, int maxWidth, int maxHeight)
	{	
		this.maxWidth = maxWidth;
		this.maxHeight = maxHeight;	
		
		this.loadImage(url, null, loadingdrawable, maxWidth,maxHeight);	
	}
	
	public void loadImage(String url,String url2,Drawable loadingDrawable, int maxWidth, int maxHeight)
	{
		this.loadImage(url, url2, loadingDrawable, maxWidth,maxHeight, null);
	}
	
	/**
	 * A non-empty url2 becomes a one-item alternate list. The list overload takes the drawables in
	 * the other order: defDrawable before the bounds and loadingDrawable last.
	 */
	public void loadImage(String url,String url2,Drawable loadingDrawable, int maxWidth, int maxHeight,Drawable defDrawable){
		List<String> listUrl = null;
		if(!TextUtils.isEmpty(url2))
		{
			listUrl = new ArrayList<String>();
			listUrl.add(url2);
		}		
		this.loadImage(url, listUrl, defDrawable, maxWidth,maxHeight,loadingDrawable);
	}
	
	/**
	 * Loads with a callback and no drawables, decoding to the view's current bounds.
	 */
	public void loadImage(String url,BitmapCallback listener){
		loadCustLayoutImage(url, null, listener, null,null);
	}
	
	/**
	 * Callback for url loads, held weakly so the view does not keep its owner alive. cancelLoading
	 * drops it.
	 */
	private WeakReference<BitmapCallback> listenerRef = null;

	/**
	 * Follows the flow of the list loadImage, with four differences: it has no main-thread check,
	 * keeps the current decode bounds, calls the listener directly on a cache hit, and starts a
	 * task whenever no other view waits on the url, without asking markRequested.
	 */
	public void loadCustLayoutImage(String url,List<String> list,BitmapCallback listener,Drawable loadingDrawable,Drawable defDrawable){
		internalUpdate = false;
		if(TextUtils.isEmpty(url))
		{
			cancelLoading();
			if(loadingDrawable != null) 
			{
				imageType = ImageType.EImageType_DEFAULTIMG;
				setDrawableInternal(loadingDrawable);
			}

			return;
		}

		AZusLog.i("ImageViewEx::loadCustLayoutImage", url);
		
		cancelLoading();
		
		if(!url.startsWith("http") && !url.startsWith("/")   && !url.startsWith("contactAvatar"))//是否为URL
		{
			if(loadingDrawable != null) 
			{
				imageType = ImageType.EImageType_DEFAULTIMG;
				setDrawableInternal(loadingDrawable);
			}
			return ;
		}	

		Bitmap bmp = getImageCache().get(url);

		if (bmp != null) {
			
			//URL loaded, show it
			releaseCurrentImage();
			imageType = ImageType.EImageType_URL;
			setTag(getTagKey(), url);
			setBitmapInternal(bmp);	
			
			if(listener != null)
				listener.onBitmapLoaded(bmp);
			
			return ;
		}
		
		if(list != null)
		{	
			Iterator<String> it = list.iterator();
			while (it.hasNext()) {
				String urlAlt = it.next();
				bmp = getImageCache().get(urlAlt);				
				if(bmp != null)
				{
					releaseCurrentImage();
					imageType = ImageType.EImageType_URL;
					setTag(getTagKey(), urlAlt);
					setBitmapInternal(bmp);	
					
					if(listener != null)
						listener.onBitmapLoaded(bmp);
					
					return ;
				}
			}
		}
		
		if(loadingDrawable != null)
		{
			imageType = ImageType.EImageType_DEFAULTIMG;
			setDrawableInternal(loadingDrawable);
		}
		
		setTag(getTagKey(), url);
		// Stored only after the cache lookups miss. onImageLoaded calls it when the task delivers.
		listenerRef = new WeakReference<ImageViewEx.BitmapCallback>(listener);
		
		
		
		ArrayList<ImageTaskManager.PendingRequest> viewLists = ImageTaskManager.getInstance().getRequests(url);
		if(viewLists != null &&  viewLists.size() >0 ){
			ImageTaskManager.getInstance().addRequest(url, this);
			return;
		}
		ImageTaskManager.getInstance().addRequest(url, this);
		ImageLoadTask task = new ImageLoadTask(url, list, listener, defDrawable); 
		try {
			task.startLoad(url);
		} catch (Exception e) {
			
		}
	
	}
	
	public interface BitmapCallback{
		void onBitmapLoaded(Bitmap bmp);
	}
	
	/**
	 * Runs one load for one url and its alternates. doInBackground finds a bitmap, and
	 * onPostExecute, on the main thread, caches it and delivers it to every view registered for
	 * the url.
	 */
	class ImageLoadTask extends AsyncTask<String, Integer, Object>
	{
		/**
		 * True when the bitmap came from the contact photo or a cached file rather than the
		 * network.
		 */
		private boolean fromCache = false;
		private String url;
		private List<String> list = null;
		private Drawable defaultdrawable;
		/**
		 * Starts true and decides whether results go through BitmapCache and its reference counts.
		 */
		private boolean cacheEnabled = true;
		private BitmapCallback listener;
		/**
		 * The url whose cached file decoded. It is passed only in the fromCache delivery call.
		 */
		private String loadedUrl;
		private Bitmap bitmap = null;

	
		public ImageLoadTask(String url,List<String> list ,Drawable defDrawable)
		{
			super();
			this.url = url;
			this.list = list;
			this.defaultdrawable = defDrawable;
		}
		public ImageLoadTask(String url, List<String> list, BitmapCallback listener, Drawable defDrawable){
			
			super();
			this.url = url;
			this.list = list;
			this.listener = listener;
			this.defaultdrawable = defDrawable;
		}
		
		protected void updateProgress(Integer... params)
		{
			super.onProgressUpdate(params);
		}
		
		@Override
		protected Object doInBackground(String... params)
		{		
			return loadBitmap(params);
		}
		
		

		/**
		 * Honeycomb and later run on the shared pool above; earlier versions use AsyncTask's
		 * default execution.
		 */
		public void startLoad(String... values) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				super.executeOnExecutor(executor , values);
			} else {
				super.execute(values);
			}
		}
		
	
			
		
		@Override
		protected void onProgressUpdate(Integer... params) {
			updateProgress(params);
		}
		
		
		/**
		 * Downloads alt to a file, through urlRequest when the view has one, and decodes it
		 * sampled to the view's bounds. A file that does not decode is deleted and null is
		 * returned. Download errors propagate to loadBitmap.
		 */
		private Bitmap loadFromNetwork(String url,String alt) throws Exception
		{
			String file = null;
			if(urlRequest == null)
			{
				AZusLog.i(TAG, "------image url--->" + alt);
				file = HttpUtil.syncRequestResource2File(alt, this);
			}else{
				file = urlRequest.syncRequestResource2File(alt, this);
			}
			
			Bitmap bmp = null;
			if(null != file)
			{
				bmp = BitmapUtils.decodeSampledFile(file, maxWidth, maxHeight);
				if(null == bmp)
				{
					FileUtil.deleteFile(file);
				}
			}
			return bmp;
		}
		/**
		 * Tries the cached file of url first, then each alternate in order, and stops at the first
		 * that decodes. A failed decode is ignored and the next url is tried. A cancelled task
		 * returns null before its next attempt.
		 */
		private Bitmap loadFromFileCache()
		{
			ArrayList<String> arrUrl = new ArrayList<String>();
			
			arrUrl.add(0, url);	
			if(list != null)
			{
				Iterator<String> it = list.iterator();
				while (it.hasNext()) {
					String alt = it.next();
					arrUrl.add(alt);	
				}
			}				
			
			Bitmap bmp = null;
			for(String alt:arrUrl)
			{
				try {
					if(isCancelled()) return null;

					bmp = BitmapUtils.decodeSampledFile(FileCacheStore.getCacheFilePath(alt), maxWidth, maxHeight);
				} catch (Throwable e) {
					
				}
				
				if(bmp != null)
				{
					try {
						loadedUrl = alt;
						break;
					} catch (Throwable e) {
						
					} 
					
				}
			}
			return bmp;
		}
		
		/**
		 * Sources are tried in a fixed order: contact photo, cached files, network. The task's own
		 * url and list fields drive the load, whatever is passed as urls.
		 */
		protected Object loadBitmap(String ... urls)
		{
			AsyncTask<String, Integer, Object> asyncTask = this;
			
			bitmap = loadContactAvatar(url);
			if(bitmap != null){
				fromCache = true;
				return bitmap;
			}
			
	        //尝试加载本地缓存的文件
			try {
				bitmap = loadFromFileCache();
				if (bitmap != null) {
					fromCache = true;
					return bitmap;
				}
			} catch (Throwable e) {
			}
			
			// A task cancelled after the file lookup skips the download.
			if(asyncTask.isCancelled()) return null;
			
			//cache file miss, load from network
			if(!TextUtils.isEmpty(url))
			{
				//新方式: "url \r altUrl"
				String url2 = url;
				// For a url holding a carriage return, for example A\rB, alt becomes A, the text
				// before the first \r, and url2 becomes AB with every \r removed. loadFromNetwork
				// downloads alt.
				String alt = url2;
				int offset = url2.indexOf("\r");
				if(offset != -1)
				{
					url2 = url2.replace("\r", "");
					alt = alt.substring(0,offset);
				}
				
				try {
					bitmap = loadFromNetwork(url2,alt);
					fromCache = false;
					return bitmap;
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				} catch (Throwable e) {
					e.printStackTrace();
					return null;
				}
			}
			
			return null;
		}
		
		/**
		 * A url of the form contactAvatar followed by a contact id, for example contactAvatar42,
		 * opens that contact's photo through ContactsContract. Errors such as a non-numeric id are
		 * logged and give null, so loading falls through to the file cache.
		 */
		private Bitmap loadContactAvatar(String url){
			Bitmap bitmap = null;
			if(url != null && url.startsWith("contactAvatar") ){
				try {
					Uri contactuRI=ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(url.replace("contactAvatar", "")));  
					InputStream  is = ContactsContract.Contacts.openContactPhotoInputStream(BabaApplication.getAppContext().getContentResolver(), contactuRI);
					bitmap = BitmapFactory.decodeStream(is);
					is.close();
				} catch (Exception e) {
					AZusLog.e(TAG, e);
				}
			}
			return bitmap;
		}
		
		
		/**
		 * A cancelled task is not delivered; only the bitmap field is cleared.
		 */
		@Override
		protected void onCancelled()
		{
			if(bitmap != null){
				bitmap = null;
			}
			
			super.onCancelled();
		}
		
		/**
		 * Caches the result under the task's url and hands it to each waiting view, leaving one
		 * cache reference per non-null view. If a bitmap for url is already cached, that one is
		 * used instead, so all views share one instance. For example, with three waiting views and
		 * a fresh bitmap, put sets the count to 1, delivered is 3, two extra gets raise it to 3,
		 * and each view's later release takes it back to 0.
		 */
		void deliverResult(Bitmap bitmap,String loadedUrl) throws Exception{

			if(cacheEnabled) {
				// A hit here acquires a reference, which counts as the first delivered view's
				// reference, just as put's does.
				Bitmap finalbmp = imageCache.get(url);
				// A failed load can still be answered if another task cached this url meanwhile.
				// Otherwise the pending views show the default drawable, when one is given, and
				// are dropped.
				if(bitmap == null)
				{
					if(finalbmp == null)
					{
						ArrayList<ImageTaskManager.PendingRequest> failed = ImageTaskManager.getInstance().getRequests(url);
						if (defaultdrawable != null && failed != null) {
							for (int i = 0; i < failed.size(); i++) {
								ImageViewEx view = failed.get(i).getView();
								if (view != null) {
									view.imageType = ImageType.EImageType_DEFAULTIMG;
									view.setDrawableInternal(defaultdrawable);
								}
							}
						}
						ImageTaskManager.getInstance().clearRequests(url);
						return;
					}
					else 
					{
						bitmap = finalbmp;
					}
						
				}
				else
				{
					if(finalbmp == null)
					{
						imageCache.put(url, bitmap);//put in cache
					}
					else 
					{
						bitmap = finalbmp;
					}					
				}
			}
			ArrayList<ImageTaskManager.PendingRequest> viewLists = ImageTaskManager.getInstance().getRequests(url);
			int delivered = 0;
			if(viewLists != null &&  viewLists.size() >0 ){
				for (int i = 0; i < viewLists.size(); i++) {
					ImageTaskManager.PendingRequest  requst = viewLists.get(i);
					if( requst.getView() != null){
						requst.getView().onImageLoaded(bitmap, url);
						delivered++;
					}
				}
			}
			// one reference per additional view that received the bitmap
			int count = delivered - 1;
			for (int j = 0; j < count; j++) {
				imageCache.get(url);
			}
			// With no view to receive it, the reference taken by put or get above is given back,
			// so the entry can go idle.
			if (cacheEnabled && delivered == 0) {
				imageCache.release(url);
			}
			// Clearing the pending list ends this round; a later load for the url either hits the
			// cache or starts a new task.
			ImageTaskManager.getInstance().clearRequests(url);

			return ;
		}
		
		@Override
		protected void onPostExecute(Object bmp)
		{
			try {
				Bitmap bitmap = null;
				if(bmp != null)
					bitmap = (Bitmap)bmp;
				//do deliver
				if(fromCache)
				{
					// Both branches deliver under the task's url, even when the file was found
					// under an alternate.
					deliverResult(bitmap,loadedUrl);
				}
				else
				{
					deliverResult(bitmap,url);
				}

			} catch (Exception e) {
				e.printStackTrace();
			} catch (Throwable e) {
				e.printStackTrace();
			}
			// Cleared again in case deliverResult threw before it cleared the list.
			ImageTaskManager.getInstance().clearRequests(url);
			super.onPostExecute(bmp);
		}
		
	}
	/**
	 * Detaches the view from its url: removes its pending request, returns its cache reference and
	 * clears the tag and the callback. With no url tag it does nothing.
	 */
	public void cancelLoading()
	{
		if(getUrl() == null) return ;
		
		try {
			ImageTaskManager.getInstance().removeRequest(getUrl(), this);
			releaseCurrentImage();
			super.setTag(getTagKey(), null);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		listenerRef = null;
	}

	/**
	 * A cache entry: the bitmap plus the number of views holding it. The count starts at 0, and
	 * put or get raise it by one.
	 */
	private static class CountedBitmap  
	{
		private Bitmap bitmap;
		private int refCount;
		
		CountedBitmap(Bitmap bm)
		{
			bitmap = bm;
			refCount = 0;
		}

		public Bitmap getBitmap() {
			return bitmap;
		}	

		public void setBitmap(Bitmap bm)
		{
			bitmap = bm;
		}
		
		public int getRefCount() {
			return refCount;
		}
		
		public int acquire()
		{
			refCount++;
			return refCount;
		}
		
		public int unacquire()
		{
			refCount--;
			return refCount;
		}
		
		public int getMemSize()
		{
			return BitmapUtils.getBitmapSize(bitmap);
		}
		
	}
	
	/**
	 * Keeps two LRU maps. activeMap holds entries that still have references; idleMap holds those
	 * whose count fell to 0 while the cache had room. currentSize tracks the bytes of both maps'
	 * bitmaps and is checked against maxSize, while size() is checked against maxCount. Registered
	 * as a local receiver, it drops every idle entry on ACTION_BITMAPSYSTEM_OUTOF_MEMORY.
	 */
	public static  class BitmapCache  extends BroadcastReceiver{
		
		protected transient int currentSize = 0;
		
		protected transient long maxSize;

		protected transient int maxCount;
		
		private LruMap idleMap = new LruMap(); //cache
		
		private LruMap activeMap = new LruMap(); //data
		private static BitmapCache instance ;
		public static BitmapCache getInstance(){
			if(instance == null){
				instance = new BitmapCache();
			}
			return instance;
		}
		
		/**
		 * Starts at 200 entries and 10,000,000 bytes. From Honeycomb on, the byte limit becomes
		 * the current heap size, capped at 20 MiB, that is 20,971,520 bytes.
		 */
		public BitmapCache(){
			this(200,10000000);
			if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB){
				maxSize = Runtime.getRuntime().totalMemory();	
				if(maxSize > 20*1024*1024){
					maxSize = 20*1024*1024;
				}
			}
			
		}
		
		/**
		 * A maxSize below 1024 falls back to 10,000,000. Registration needs ApplicationHelper's
		 * context when the first cache is built, which happens in ImageViewEx's static
		 * initializer.
		 */
		public BitmapCache(int maxCount, int maxSize) 
		{
			if (maxCount < 1) {
				throw new IllegalArgumentException("LRUMap max size must be greater than 1");
			}			
			this.maxCount = maxCount;   
			this.maxSize = (maxSize<1024)?10000000:maxSize;
			IntentFilter filter = new IntentFilter();
			filter.addAction("ACTION_BITMAPSYSTEM_OUTOF_MEMORY");
			LocalBroadcastManager.getInstance(ApplicationHelper.getContext()).registerReceiver(this, filter);
		}
		
		
		/**
		 * Frees at least needBytes, idle entries first and then active ones, each in least
		 * recently touched order. If the cache is over its limit even after needBytes, the excess
		 * is added: with currentSize 12 MB, maxSize 10 MB and needBytes 1 MB, 12 - 1 > 10, so 1 +
		 * 2 = 3 MB is sought. An active entry removed here leaves the cache even while views show
		 * it, and a later release for its url finds nothing.
		 */
		protected void evict(int needBytes) 
		{
			
			if(currentSize - needBytes > maxSize)
			{
				needBytes += currentSize - maxSize;
			}
			
			Iterator<String> iter = idleMap.keyIterator();
			// Keys are gathered first and removed afterwards, because removing from the order list
			// while iterating it would break the iterator.
			ArrayList<String> needRemoveLists = new ArrayList<String>();
			int freeMemSize = 0;
			if(iter != null)
			{
				while (iter.hasNext() && freeMemSize < needBytes) {
					String url =  iter.next();
					freeMemSize += BitmapUtils.getBitmapSize(idleMap.peek(url).getBitmap());
					needRemoveLists.add(url);
					AZusLog.i("imageView", "removeOutValues,bitmap is recycled url = "+url);
				}
			}
			
			iter = needRemoveLists.iterator();
			if(iter!=null)
			{
				while(iter.hasNext())
				{
					String key = iter.next();
					idleMap.remove(key);
				}
			}
			
			currentSize -= freeMemSize;
			if(freeMemSize < needBytes)
			{
				int active_needBytes = needBytes - freeMemSize;
				freeMemSize = 0;
				iter = activeMap.keyIterator();
				needRemoveLists = new ArrayList<String>();
				if(iter != null)
				{
					while (iter.hasNext() && freeMemSize < active_needBytes) {
						String url =  iter.next();
						freeMemSize += BitmapUtils.getBitmapSize(activeMap.peek(url).getBitmap());
						needRemoveLists.add(url);
						AZusLog.i("imageView", "removeOutValues,bitmap is recycled url = "+url);
					}
				}
				
				iter = needRemoveLists.iterator();
				if(iter!=null)
				{
					while(iter.hasNext())
					{
						String key = iter.next();
						activeMap.remove(key);
					}
				}
				
				currentSize -= freeMemSize;
			}

		}		
		public int size(){
			return activeMap.size() + idleMap.size();
		}
		/**
		 * Adds a fresh entry with count 1 for the caller. If adding would reach maxCount entries
		 * or maxSize bytes, it first evicts 20 times the new bitmap's byte size (row bytes times
		 * height): rows of 400 bytes over 100 rows ask for 800,000 bytes. An existing active key
		 * is reused only when its count is 0, taking the new bitmap and count 1; otherwise put
		 * throws.
		 */
		public Bitmap put(String url,Bitmap bmp) throws Exception{
			CountedBitmap oldBM = activeMap.touch(url);
			if(oldBM == null)//new put
			{
				if((size() + 1  >= maxCount) || (currentSize + BitmapUtils.getBitmapSize(bmp) >=maxSize)){
					int needBytes = bmp.getRowBytes() * 20 * bmp.getHeight();
					evict(needBytes);
				}
				
				CountedBitmap cbm = new CountedBitmap(bmp);
				cbm.acquire();
				activeMap.put(url, cbm);
				currentSize += sizeOf(cbm);
				AZusLog.i(TAG, "put key="+url+",refCount="+cbm.getRefCount()+",memSize="+currentSize);
				return bmp;
			}
			else
			{
				Bitmap oldBitmap = oldBM.getBitmap();
				currentSize -= BitmapUtils.getBitmapSize(oldBitmap);
				currentSize += BitmapUtils.getBitmapSize(bmp);
	
				if(oldBM.getRefCount() != 0)
					throw new Exception("BUG,should not put key="+url);
				AZusLog.e(TAG, "bug oldBM is recycled when put,url="+url);
					
				oldBM.acquire();
				oldBM.setBitmap(bmp);
				return bmp;
			}
			
		}
		
		/**
		 * A hit in either map raises the count by one, and an idle entry moves back to activeMap.
		 * Each successful get must be matched by one release.
		 */
		public Bitmap get(String url)
		{			
			CountedBitmap cbm = activeMap.touch(url);
			if(cbm == null){
				cbm = idleMap.touch(url);
				if(cbm == null){
					return null;
				}else{
					idleMap.remove(url);
					activeMap.put(url, cbm);
				}
			}
			
			cbm.acquire();
			AZusLog.i(TAG,"get key="+url+",refCount="+cbm.getRefCount()+",dataSize="+activeMap.size()+",memSize="+currentSize);
			return cbm.getBitmap();
		}
		
		/**
		 * Drops one reference. An idle url, whose count is already 0, is removed outright and its
		 * bytes subtracted; an unknown url is ignored.
		 */
		public void release(String url)
		{
			CountedBitmap cbm = activeMap.touch(url);
			if(cbm == null)
			{	
				cbm = idleMap.touch(url);
				if(cbm == null){
					return;
				}else{
					currentSize -= sizeOf(cbm);
					AZusLog.w(TAG, "bitmap not release by anyone is recycled,  key = "+url);
					
					idleMap.remove(url);
					return;
				}
			}
			
			cbm.unacquire();
			AZusLog.i(TAG,"release key="+url+",refCount="+cbm.getRefCount()+",dataSize="+activeMap.size()+",memSize="+currentSize);
			if(cbm.getRefCount() > 0) return;
			// The last release takes the entry out of activeMap. It is kept in idleMap while the cache
			// has room, and otherwise dropped and its bytes subtracted.
			if(!isFull()){
				activeMap.remove(url);
				AZusLog.i(TAG,"remove full key="+url+",refCount="+cbm.getRefCount()+",dataSize="+activeMap.size()+",memSize="+currentSize);
				idleMap.put(url, cbm);
				return;
				
			}else{
				activeMap.remove(url);
				currentSize -= sizeOf(cbm);
				AZusLog.i(TAG,"recycle key="+url+",refCount="+cbm.getRefCount()+",dataSize="+activeMap.size()+",memSize="+currentSize);
			}
		}
		
		
		/**
		 * Byte size of a CountedBitmap; any other object counts as 0.
		 */
		public int sizeOf(Object obj)
		{
			if(obj == null) return 0;
			if (obj instanceof CountedBitmap) {
				CountedBitmap cbm = (CountedBitmap)obj;
				return cbm.getMemSize();
			}
			return 0;
		}
		
		/**
		 * Full once the entry count reaches maxCount or the bytes reach maxSize. While full,
		 * release drops entries instead of keeping them idle.
		 */
		public boolean isFull()
		{
			if(size() < maxCount  &&  currentSize < maxSize) return false;

			return true;
		}
		
		public long getMaxSize()
		{
			return maxSize;
		}
		
		public long getCurrentSize()
		{
			return currentSize;
		}
		
		/**
		 * Empties idleMap and subtracts its bytes. Active entries stay because views still hold
		 * them.
		 */
		@Override
		public void onReceive(Context context, Intent intent) 
		{

			Iterator<String> iter = idleMap.keyIterator();
			ArrayList<String> needRemoveLists = new ArrayList<String>();
			int freeMemSize = 0;
			if(iter != null)
			{
				while (iter.hasNext()) {
					String url =  iter.next();
					freeMemSize += BitmapUtils.getBitmapSize(idleMap.peek(url).getBitmap());
					needRemoveLists.add(url);
					AZusLog.i("imageView", "removeOutValues,bitmap is recycled url = "+url);
				}
			}
			
			iter = needRemoveLists.iterator();
			if(iter!=null)
			{
				while(iter.hasNext())
				{
					String key = iter.next();
					idleMap.remove(key);
				}
			}
			
			currentSize -= freeMemSize;
		
		}
		
		/**
		 * Map that also keeps key order: order lists keys from least to most recently touched, and
		 * eviction iterates from the least recent end. Lookups use the HashMap, while touch and
		 * remove walk the linked list.
		 */
		private static class LruMap
		{	
			private HashMap<String,CountedBitmap> map;		
			private LinkedList<String> order;
			
			public LruMap()
			{
				map   = new HashMap<String,CountedBitmap>();  			
				order = new LinkedList<String>();
			}
		
	
			/**
			 * An existing key keeps its value and its position.
			 */
			public void put(String key, CountedBitmap value)
			{
				if(map.containsKey(key)) return;
				map.put(key, value);
				order.add(key);
			
			}
			
			/**
			 * Moves the key to the most recent end; peek reads the value without changing the
			 * order.
			 */
			public CountedBitmap touch(String key)
			{
				if (!map.containsKey(key)) {
					return null;
				}
				CountedBitmap value = map.get(key);
				
				order.remove(key);    //更新get节点
				order.add(key);
				return value;
			}
			
			public CountedBitmap peek(String key){
				if (!map.containsKey(key)) {
					return null;
				}
				return map.get(key);
			}		
			
			//完全删除节点，包括value
			public void remove(String key)
			{
				CountedBitmap oldBitmap = map.get(key);
				if (oldBitmap == null) {
					return;
				}

				order.remove(key);
				map.remove(key);		
			}
			
			public Iterator<String> keyIterator()
			{
				return order.iterator();
			}
			
			public int size()
			{
				return map.size();
			}	

		}
	}
	
	/**
	 * Evicts 2 MiB, that is 2,097,152 bytes, when the cache is at least half full by bytes.
	 */
	public static void trimCacheToDefault()
	{
		trimCache(2*1024*1024);
	}
	
	public static void trimCache(int needBytes)
	{
		BitmapCache cache = getImageCache();
		// Below half of maxSize, nothing is evicted.
		if(cache.getCurrentSize() < (cache.getMaxSize()/2))return;
		cache.evict(needBytes);
	}
 
	
}
