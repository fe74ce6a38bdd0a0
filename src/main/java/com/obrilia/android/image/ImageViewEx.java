/*
 * Shows images loaded from http URLs or absolute file paths, and shares the decoded bitmaps
 * between views through one static, reference-counted BitmapRefCache. A load first looks in the
 * cache for the main URL and then for any fallback URLs. If none is found, it shows the default
 * drawable, stores the URL in the view tag and registers the view with ImageUrlCacheMgr, so that
 * one AsyncLoadImageTask per URL can serve every waiting view. The task tries the disk-cached file
 * of each URL and then downloads the main URL; on the UI thread it caches the bitmap and hands it
 * to each waiting view whose tag still matches. A view holds one cache reference while it shows a
 * URL bitmap and releases it when the image is replaced, the load is cancelled or the activity
 * stops. Neither the view state nor the cache uses any locking.
 */
package com.obrilia.android.image;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obrilia.android.core.ApplicationHelper;
import com.obrilia.android.http.HttpResourceRequest;
import com.obrilia.android.http.HttpUtil;
import com.obrilia.android.util.AZusLog;
import com.obrilia.android.util.FileCacheStore;
import com.obrilia.android.util.FileUtil;
import com.braranor.baba.R;
import com.braranor.cocovoice.uiwidget.image.ImageUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ImageViewEx extends ImageView {
	/**
	 * Attribute namespace the constructor uses to read the src and background resource ids.
	 */
	protected String namespace = "http://schemas.android.com/apk/res/android";
	
	//the max image width used when decoding a loaded image
	private int mMaxWidth = ApplicationHelper.getScreenWidth();
	
	//the max image height
	private int mMaxHeight = ApplicationHelper.getScreenHeight();
	
    /**
     * Records how the current image was set, and recycleImage and the activity stop/restart hooks
     * branch on it. Only URL entries hold a cache reference. REUSEURL marks a URL image whose
     * reference was released on stop and which should be reloaded on restart. DEFAULTIMG drawables
     * are never released.
     */
    public static enum EImageType
    {
    	EImageType_IMG(0),
    	EImageType_ID(1),
    	EImageType_URI(2),
    	EImageType_URL(3),
    	EImageType_DEFAULTIMG(4),//default image
    	EImageType_REUSEURL(5),//reuse URL
    	;//end
    	
    	int type = 0;
    	private EImageType(int type0)
    	{
    		type = type0;
    	}
    };
	/**
	 * One cache for all instances, created when the class is initialized.
	 */
	static BitmapRefCache mCache = BitmapRefCache.Instance();
	
    /**
     * Null means nothing is tracked, so recycleImage does nothing.
     */
    private EImageType mImgType = null;
    //optional request used for downloads instead of HttpUtil
    protected HttpResourceRequest urlRequest = null;
    /**
     * mImgResId comes from the src attribute or from setImageResource; mImgBgResId only from the
     * background attribute.
     */
    protected int mImgResId = 0;
    protected int mImgBgResId = 0;
    protected Context mContext = null;
    protected Uri mImgUri = null;
    
    /**
     * View-tag slot that holds the URL this view currently wants or shows. getUrl,
     * onLoadImageResult and cancelLoad all read it, so changing the key while a load is pending
     * makes those calls see a different tag.
     */
    protected int tagKey = R.id.tagUrl;
    
    public int getTagKey()
    {
    	return tagKey;
    }
    
    public void setTagKey(int tagKey)
    {
    	this.tagKey = tagKey;
    }
    
    public HttpResourceRequest getUrlRequest() {
		return urlRequest;
	}

	public void setUrlRequest(HttpResourceRequest urlRequest) {
		this.urlRequest = urlRequest;
	}
	
	/**
	 * Counter kept by outside callers through addImageSize and decImageSize; nothing in this class
	 * changes it.
	 */
	private static int gImgSize = 0;
	
	/**
	 * Adds the number of cache entries (in-use plus released keys, not bytes) to the counter.
	 */
	public static int getImageSize()
	{
		return gImgSize + mCache.size();
	}
	
	public static void addImageSize(int size)
	{
		gImgSize += size;
	}
	
	public static void decImageSize(int size)
	{
		gImgSize -= size;
	}
	
	/**
	 * Null when no URL load is pending or shown on this view.
	 */
	public String getUrl()
	{
		return (String)getTag(getTagKey());
	}

	protected  void setImageType(EImageType type)
    {
    	mImgType = type;
    }
    
	/**
	 * Does not call super, so ImageView's own maximum bounds are not changed. These values only
	 * bound the decoding done by the load task.
	 */
	@Override
	public void setMaxWidth(int w)
    {
    	mMaxWidth = w;
    }
    
	@Override
    public void setMaxHeight(int h)
    {
    	mMaxHeight = h;
    }
	
    /**
     * attrs must be non-null, because the delegated constructor reads attributes from it.
     */
    public ImageViewEx(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		mContext = context;
	}
    
    public ImageViewEx(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        
        mMaxWidth = ApplicationHelper.getScreenWidth();
        mMaxHeight = ApplicationHelper.getScreenHeight();
        
        // A view inflated with a src is typed ID, which recycleImage and the activity hooks treat
        // as not cache-managed.
        mImgResId = attrs.getAttributeResourceValue(namespace, "src", 0);
        mImgBgResId = attrs.getAttributeResourceValue(namespace, "background", 0);
        
        if(0 != mImgResId)
        {
        	setImageType(EImageType.EImageType_ID);
        }
        
    }
	public ImageViewEx(Context context) {
		super(context);
		mContext = context;
		
		mMaxWidth = ApplicationHelper.getScreenWidth();
        mMaxHeight = ApplicationHelper.getScreenHeight();
	}
	
	/**
	 * mCache is assigned at class initialization, so the lazy creation only matters if the field
	 * has been cleared.
	 */
	private static BitmapRefCache getImageCache()
    {
    	if(mCache == null)
    	{
    		mCache = BitmapRefCache.Instance();
    	}
    	return mCache;
    }
	
	
	/**
	 * One-shot flag. The internal setters set it to true before calling the public override, so
	 * the override skips recycleImage and cancelLoad; otherwise those would drop the cache
	 * reference and the URL tag just set. setImageBitmap and setImageDrawable clear it again.
	 */
	protected boolean isSetUrlBitmap = false;
	
	@Override
	public void setImageBitmap(Bitmap bm) {
		// For an outside caller the previous image is released and any pending load is dropped.
		// The IMG type then keeps later recycling from releasing a cache key.
		if(!isSetUrlBitmap)
        {//not using bitmap in cache,so it must be recycled
        	recycleImage();
        	cancelLoad();
        	setImageType(EImageType.EImageType_IMG);
        }     
        try
        {
        	// Any throwable, OutOfMemoryError included, is logged instead of propagated, leaving
        	// the view without the new bitmap.
        	super.setImageBitmap(bm);
        }
		catch(Exception e)
		{
			e.printStackTrace();
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
        isSetUrlBitmap = false;
	}

	/**
	 * Used for bitmaps taken from the cache. The flag keeps setImageBitmap from releasing the
	 * reference the caller has just acquired.
	 */
	private void inerSetImageBitmap(Bitmap bm)
	{
		isSetUrlBitmap = true;
		setImageBitmap(bm);
	}
	
	/**
	 * Called by the load task for each view waiting on a URL. It shows the bitmap only when the
	 * view's tag equals the task URL. For example, a reused list row now tagged with URL B ignores
	 * the result for URL A, and a view whose tag was cleared ignores every result.
	 */
	void onLoadImageResult(Bitmap bitmap,final String resultstr)
	{
		if(getUrl() != null)
		{
			if(!resultstr.equals(getUrl()))
			{
				AZusLog.d("ImageViewEx", "onLoadImageResult fail not same, tagurl=" + getUrl() + " , url=" + resultstr);
				return;
			}
			
			AZusLog.i("ImageViewEx", "onLoadImageResult, url=" + getUrl());
			// The type is set before the bitmap so that a later recycleImage releases this URL's
			// reference.
			setImageType(EImageType.EImageType_URL);
			inerSetImageBitmap(bitmap);
			// Lets the handler passed to loadCustLayoutImage size the container from the decoded
			// bitmap.
			if(mLayout != null)
			{
				if(mLayout.get() != null)
				{
					mLayout.get().layout(bitmap);
				}
			}
		}
	}
	
	/**
	 * Used for default and error drawables. setImageDrawable resets the flag before calling super.
	 */
	private void inersetImageDrawable(Drawable dr)
	{
		isSetUrlBitmap = true;
		setImageDrawable(dr);
	}
	
	@Override
	public void setImageDrawable(Drawable drawable) {
		if(!isSetUrlBitmap)
        {//not using bitmap in cache,so it must be recycled
        	recycleImage();
        	cancelLoad();
        	setImageType(EImageType.EImageType_IMG);
        	// An outside drawable also forgets the URI, so the activity hooks no longer treat this
        	// view as URI-backed.
        	mImgUri = null;
        }        
        isSetUrlBitmap = false;
        try
        {
        	super.setImageDrawable(drawable);
        }
		catch(Exception e)
		{
			e.printStackTrace();
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void setImageResource(int resId) {
		if(!isSetUrlBitmap)
        {//not using bitmap in cache,so it must be recycled
        	// recycleImage must run before the type changes, because it chooses what to release
        	// from the old type; the same order holds in setImageURI.
        	recycleImage();
            setImageType(EImageType.EImageType_ID);
        	mImgUri = null;
        	mImgResId = resId;
        	cancelLoad();
        }
		try
		{
			super.setImageResource(resId);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void setImageURI(Uri uri) {
		if(!isSetUrlBitmap)
        {//not using bitmap in cache,so it must be recycled
        	recycleImage();
            setImageType(EImageType.EImageType_URI);
        	mImgUri = uri;
        	cancelLoad();
        }
		try
		{
			super.setImageURI(uri);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * A throwable during drawing is logged instead of escaping the draw pass.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		try
		{
			super.onDraw(canvas);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
	}   

	/**
	 * The default target is 2 * 1024 * 1024 = 2,097,152 bytes.
	 */
	public static void checkCacheAndRecycle()
    {
		checkCacheAndRecycle(2 * 1024 * 1024);
    }
	
	public static void checkCacheAndRecycle(int releaseBM)
    {
    	//check things recycled
    	BitmapRefCache cache = getImageCache();
    	// Trims only once the tracked bytes reach half the budget. With an 8,388,608-byte budget,
    	// trimming starts at 4,194,304 bytes and frees at least releaseBM bytes, released bitmaps
    	// first.
    	if(cache.memSize() >= cache.maxHeapSize() / 2) 
    	{
    		cache.removeOutValues(releaseBM);
    	}
    }
	
    /**
     * Drops this view's cache reference while keeping the tag and the bitmap on screen. The
     * REUSEURL type marks the view for reloadImageAfterActivityRestart, and because recycleImage
     * has no REUSEURL branch, replacing the image later does not release the key a second time.
     */
    public void recycleFromActivityStop()
    {
		if(EImageType.EImageType_URL == mImgType)
		{
			String oldurl = getUrl();
			if(oldurl != null)
			{
				AZusLog.i("ImageViewEx::releaseFromActivityStop", oldurl);
				// The type changes before the release so that this branch cannot run twice for one
				// reference.
				setImageType(EImageType.EImageType_REUSEURL);
				getImageCache().release(oldurl);
			}
		}
		else if(EImageType.EImageType_ID == mImgType)
        {//由于没有对Drawable做内存管理，不回收
        	
        }
		else if(EImageType.EImageType_URI == mImgType)
        {
        	
        }
    }
    
    public void reloadImageAfterActivityRestart()
    {
    	// Only views stopped with a URL image are reloaded; ID and URI images stay as they are.
    	if(EImageType.EImageType_REUSEURL == mImgType)
		{
    		String oldurl = (String)getTag(getTagKey());
			if(oldurl != null)
			{
				try 
				{
					setTag(getTagKey(), null);// 重要，这里置空，否则等于同一个图像，在加载时会被忽略
				} 
				catch (Throwable e)
				{
					e.printStackTrace();
				}
				AZusLog.i("ImageViewEx::reloadImageAfterActivityRestart", oldurl);
				// Goes through the cache again. A hit takes a new reference; a miss shows no
				// default drawable and starts or joins a download.
				loadImage(oldurl);
			}
		}
		else if(EImageType.EImageType_ID == mImgType)
        {//由于没有对Drawable做内存管理，不回收
        	
        }
		else if(EImageType.EImageType_URI == mImgType)
        {
        	
        }
    }
    
    /**
     * Background setters also log and swallow any throwable.
     */
    @Override
	public void setBackgroundDrawable(Drawable d) {
    	try
    	{
    		super.setBackgroundDrawable(d);
    	}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void setBackgroundResource(int resid) {
		try
    	{
    		super.setBackgroundResource(resid);
    	}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
	}
	
    /**
     * Releases whatever the current type owns. For a URL image it clears the type, clears the tag,
     * clears the displayed drawable and then drops one cache reference. If the tag is already
     * null, only the type is cleared and nothing is released.
     */
    private void recycleImage()
    {
		if(EImageType.EImageType_ID == mImgType)
        {//由于没有对Drawable做内存管理，不回收
        	 mImgType = null;
        	 mImgUri = null;
        }
		else if(EImageType.EImageType_URI == mImgType)
        {
        	 mImgType = null;
        	 mImgUri = null;
        }
		else if(EImageType.EImageType_URL == mImgType)
		{//回收对象池已经没有了，但里面会释放一次
			mImgType = null;
			String oldurl = getUrl();
			if(oldurl != null)
			{
				try 
				{
					setTag(getTagKey(), null);// 重要，这里置空，否则等于同一个图像，在加载时会被忽略
				} 
				catch (Exception e)
				{
					e.printStackTrace();
				}
				// Calls super directly to bypass the override, which would recurse into
				// recycleImage and cancelLoad. The view stops showing the bitmap before the cache
				// may drop it.
				super.setImageDrawable(null);
				AZusLog.d("ImageViewEx", "releaseImage URL " + oldurl);
				getImageCache().release(oldurl);
			}
		}
		else if(EImageType.EImageType_DEFAULTIMG == mImgType)
		{//不回收，因为多个地方会重用
			
		}
    }
    
	/**
     * loadImage from the url without putting the result into the bitmap cache
     * @param url
     */
    public void loadImageNoCache(String url)
    {
    	// This task skips the cache put. The view is tagged and put on the waiting list so the
    	// result reaches it.
    	isSetUrlBitmap = false;
    	// cancelLoad recycles only while a tag is set. The following recycleImage covers the
    	// untagged types, such as ID or URI.
    	cancelLoad();
    	recycleImage();
    	setTag(getTagKey(), url);
    	ImageUrlCacheMgr.getInstance().putImageView(url, this);
    	// With bCache false, onResultBitmap neither puts nor releases the bitmap, but still
    	// delivers it to every view waiting on this URL. addUrlDownTask is not consulted, so each
    	// call starts its own task.
    	AsyncLoadImageTask task = new AsyncLoadImageTask(url, false);
    	try
    	{
    		task.execute(url);
    	}
    	catch(Exception e){
    		e.printStackTrace();
    	}
    }
    
    public void loadImage(String url)
    {
    	loadImage(url, (Drawable)null);
    }
    
    public void loadImage(String url, Drawable defaultDrawable)
    {
    	// No fallback URL and no error drawable; the view's current max size bounds the decode.
    	loadImage(url, (String)null, (Drawable)null, mMaxWidth, mMaxHeight, defaultDrawable);
    }
    
    public void loadImageWithUrls(String url, List<String> urls, Drawable defaultDrawable, Drawable errorDrawable)
    {
    	loadImageWithUrls(url, urls, errorDrawable, mMaxWidth, mMaxHeight, defaultDrawable);
    }
    
    public void loadImageWithUrls(String url, List<String> urls, Drawable errorDrawable, int maxWidth, int maxHeight, Drawable defaultDrawable)
    {
    	// Returns after logging, without touching the view, when called off the main thread; the
    	// view, the cache and ImageUrlCacheMgr are all changed without locks.
    	if ( Looper.myLooper() != Looper.getMainLooper() )
        {
    		AZusLog.e("ImageViewEx", new Throwable("Error:   LoadImage method was called on thread '" + Thread.currentThread().getName() + "'. LoadImage must be called on the UI thread. "));
    		return;
        }
    	
    	isSetUrlBitmap = false;
    	// An empty URL drops any pending load and URL image. Without a default drawable, an image
    	// of another type stays on screen.
    	if (TextUtils.isEmpty(url)) 
    	{
    		cancelLoad();
    		if(null != defaultDrawable)
    		{
    			setImageType(EImageType.EImageType_DEFAULTIMG);
    			inersetImageDrawable(defaultDrawable);
    		}
        
    		return;
    	}
    	AZusLog.i("ImageViewEx::LoadImage", url);
    	cancelLoad();
    	
    	// Only strings starting with "http" or "/" are loaded; a relative path such as "img/a.png"
    	// just shows the default drawable.
    	if(!url.startsWith("http") && !url.startsWith("/"))
    	{
    		if(null != defaultDrawable)
    		{
    			setImageType(EImageType.EImageType_DEFAULTIMG);
    			inersetImageDrawable(defaultDrawable);
    		}
    		return;
    	}
    	
    	// A hit has already added a reference, which this view owns until recycleImage releases
    	// it. The tag is set to the same key, so the release matches.
    	Bitmap bm = getImageCache().get(url);
    	if(null != bm)
    	{
    		recycleImage();
    		setImageType(EImageType.EImageType_URL);
			setTag(getTagKey(), url);
    		inerSetImageBitmap(bm);
    		return;
    	}
    	
    	// Fallback URLs are tried in list order and the first cached one wins. The tag then holds
    	// that fallback key, so its reference is the one later released, and the main URL is not
    	// downloaded.
    	boolean bDownLoad = false;
    	if(null != urls)
    	{
    		Iterator<String> it = urls.iterator();
    		while(it.hasNext())
    		{
        		String v = it.next();
        		bm = getImageCache().get(v);
        		if(null != bm)
            	{
        			bDownLoad = true;
        			recycleImage();
        			setImageType(EImageType.EImageType_URL);
        			// The tag names the fallback key, so onLoadImageResult ignores a later result
        			// for the main URL.
        			setTag(getTagKey(), v);
            		inerSetImageBitmap(bm);
            		break;
            	}
        	}
    	}
    	
    	if(!bDownLoad)
    	{
    		if(null != defaultDrawable)
    		{
    			setImageType(EImageType.EImageType_DEFAULTIMG);
    			inersetImageDrawable(defaultDrawable);
    		}
    		// The stored sizes matter because the task reads these fields when it decodes; a later
    		// load on this view that changes them also affects a decode already under way.
    		mMaxWidth = maxWidth;
        	mMaxHeight = maxHeight;
    		
    		setTag(getTagKey(), url);
    		
        	// If no view waits for this URL yet, this view registers and a task starts only when
        	// addUrlDownTask returns false. Otherwise it just joins the list, and the running task
        	// delivers to it too.
        	ArrayList<ImageUrlCacheMgr.CachedUrlImageView> urlviews = ImageUrlCacheMgr.getInstance().getUrlImageViews(url);
    		if (urlviews == null || urlviews.size() <= 0)
    		{
    			ImageUrlCacheMgr.getInstance().putImageView(url, this);
    			if (!ImageUrlCacheMgr.getInstance().addUrlDownTask(url))
    			{
    	    	    AsyncLoadImageTask task = new AsyncLoadImageTask(url, urls, errorDrawable);
    	    		try
    	        	{
    	        		task.execute(url);
    	        	}
    	        	catch(Exception e){
    	        		e.printStackTrace();
    	        	}
    			}
    		}
    		else
    		{
    			ImageUrlCacheMgr.getInstance().putImageView(url, this);
    		}
    	}
    }
	
    public void loadImage(String url, int maxWidth, int maxHeight)
    {
    	mMaxWidth = maxWidth;
    	mMaxHeight = maxHeight;
    	
    	loadImage(url, null, null, maxWidth, maxHeight);
    }
    
    public void loadImage(String url, Drawable errorDrawable, int maxWidth, int maxHeight)
    {
    	mMaxWidth = maxWidth;
    	mMaxHeight = maxHeight;
    	
    	loadImage(url, null, errorDrawable, maxWidth, maxHeight);
    }
    
    public void loadImage(String url, String url1, Drawable errorDrawable, int maxWidth, int maxHeight)
    {
    	loadImage(url, url1, errorDrawable, maxWidth, maxHeight, null);
    }
    
    /**
     * A non-empty url1 becomes a one-item fallback list; an empty one gives no fallback list.
     */
    public void loadImage(String url, String url1, Drawable errorDrawable, int maxWidth, int maxHeight, Drawable defaultDrawable)
    {
    	List<String> urls = null;
    	if(!TextUtils.isEmpty(url1))
    	{
    		urls = new ArrayList<String>();
    		urls.add(url1);
    	}
    	loadImageWithUrls(url, urls, errorDrawable, maxWidth, maxHeight, defaultDrawable);
    }
    
    
    /**
     * Handler from loadCustLayoutImage waiting for a download result. It is set only on the
     * download path and cleared by cancelLoad.
     */
    private WeakReference<CustLayoutHandler> mLayout = null;
    
    public void loadCustLayoutImage(String url, CustLayoutHandler layout)
    {
    	loadCustLayoutImage(url, null, layout, null, null);
    }
    
    /**
     * Works like loadImageWithUrls, with these differences: it calls the handler at once on a
     * cache hit, does no main-thread check, shows no default drawable for an empty URL, keeps the
     * stored max size, and starts a task whenever no view is waiting, without calling
     * addUrlDownTask.
     */
    public void loadCustLayoutImage(String url, List<String> urls, CustLayoutHandler layout, Drawable defaultDrawable, Drawable errorDrawable)
    {
    	isSetUrlBitmap = false;
        if (TextUtils.isEmpty(url)) {
            cancelLoad();
            return;
        }
        AZusLog.i("ImageViewEx::loadCustLayoutImage", url);
        
        cancelLoad();
        
        if(!url.startsWith("http") && !url.startsWith("/"))
    	{
    		if(null != defaultDrawable)
    		{
    			setImageType(EImageType.EImageType_DEFAULTIMG);
    			inersetImageDrawable(defaultDrawable);
    		}
    		return;
    	}
        
        Bitmap bm = getImageCache().get(url);
    	if(null != bm)
    	{
    		recycleImage();
    		setImageType(EImageType.EImageType_URL);
			setTag(getTagKey(), url);
    		inerSetImageBitmap(bm);
    		// A cache hit is already decoded, so the container is sized at once.
    		if(layout != null)
			{
				layout.layout(bm);
			}
    		return;
    	}
    	
    	boolean bDownLoad = false;
    	if(null != urls)
    	{
    		Iterator<String> it = urls.iterator();
    		while(it.hasNext())
    		{
        		String v = it.next();
        		bm = getImageCache().get(v);
        		if(null != bm)
            	{
        			bDownLoad = true;
        			recycleImage();
        			setImageType(EImageType.EImageType_URL);
        			setTag(getTagKey(), v);
            		inerSetImageBitmap(bm);
            		if(layout != null)
        			{
        				layout.layout(bm);
        			}
            		break;
            	}
        	}
    	}
    	
    	if(!bDownLoad)
    	{
    		if(null != defaultDrawable)
    		{
    			setImageType(EImageType.EImageType_DEFAULTIMG);
    			inersetImageDrawable(defaultDrawable);
    		}
    		setTag(getTagKey(), url);
    		// Assigned after cancelLoad, which clears it, so the handler survives until the result
    		// arrives.
    		mLayout = new WeakReference<CustLayoutHandler>(layout);
    		ArrayList<ImageUrlCacheMgr.CachedUrlImageView> urlviews = ImageUrlCacheMgr.getInstance().getUrlImageViews(url);
    		if (urlviews == null || urlviews.size() <= 0)
    		{
    			ImageUrlCacheMgr.getInstance().putImageView(url, this);
    			// The task also keeps the handler, which getLayout returns; exceptions from
    			// execute are dropped.
    			AsyncLoadImageTask task = new AsyncLoadImageTask(url, urls, layout, errorDrawable);
        		try
            	{
            		task.execute(url);
            	}
            	catch(Exception e){
            	}
    		}
    		else
    		{
    			ImageUrlCacheMgr.getInstance().putImageView(url, this);
    		}
    	}
    }
    
    /**
     * Acts only when a tag is set. It removes this view from the waiting list, so a running task
     * no longer delivers to it, then releases the URL reference and clears the tag and handler.
     * The AsyncTask itself keeps running.
     */
    public void cancelLoad()
    {
    	if(getUrl() != null)
    	{
    		try
    		{
    			ImageUrlCacheMgr.getInstance().removeImageView(getUrl(), this);
    			// recycleImage reads the tag to find the key to release, so it must run before the
    			// tag is cleared.
    			recycleImage();
    			setTag(getTagKey(), null);
    		}
    		catch(Throwable e)
    		{
    			e.printStackTrace();
    		}
    		mLayout = null;
    	}
    }
    
    
    /**
     * With both default dimensions known, the container is sized up front and a plain load
     * follows. If either is 0, sizing is deferred to a handler that runs once the bitmap is
     * decoded.
     */
    public void loadListImage(String url, ViewGroup layout, int defaultWidth, 
    		int defaultHeight, int maxWidth, List<String> urls, Drawable defaultDrawable, Drawable errorDrawable)
    {
    	if(defaultWidth != 0 && defaultHeight != 0)
    	{
    		ImageUtil.initLayout(defaultWidth, defaultHeight, layout, maxWidth);
    		loadImageWithUrls(url, urls, defaultDrawable, errorDrawable);
    	}
    	else
    	{
    		loadCustLayoutImage(url, urls,new CustLayoutListViewHandler(layout, maxWidth), defaultDrawable, errorDrawable);
    	}
    }
    
    public void setDetailImage(String url, ViewGroup layout, int defaultWidth, 
    		int defaultHeight, int maxWidth, List<String> urls, Drawable defaultDrawable, Drawable errorDrawable)
    {
    	if(defaultWidth != 0 && defaultHeight != 0)
    	{
    		ImageUtil.initLayoutDetail(defaultWidth, defaultHeight, layout, maxWidth);
    		loadImageWithUrls(url, urls, defaultDrawable, errorDrawable);
    	}
    	else
    	{
    		loadCustLayoutImage(url, urls, new CustLayoutDetailHandler(layout, maxWidth), defaultDrawable, errorDrawable);
    	}
    }

	/**
	 * Receives the decoded bitmap on the main thread, either straight from a cache hit or from
	 * onLoadImageResult during onPostExecute.
	 */
	public static interface CustLayoutHandler
    {
    	void layout(Bitmap bm);
    }
    
    /**
     * Inner, non-static handlers, so each one also refers to its ImageViewEx.
     */
    public class CustLayoutListViewHandler implements CustLayoutHandler
    {
    	final ViewGroup layout;
    	int maxWidth;
        
    	public CustLayoutListViewHandler(ViewGroup l, int w)
    	{
    		layout = l;
    		maxWidth = w;
    	}
    	
		public void layout(Bitmap bm) {
			ImageUtil.initLayout(bm, layout, maxWidth);
		}
    };
    
    public class CustLayoutDetailHandler implements CustLayoutHandler
    {
    	final ViewGroup layout;
    	int maxWidth;
        
    	public CustLayoutDetailHandler(ViewGroup l, int w)
    	{
    		layout = l;
    		maxWidth = w;
    	}
    	
		public void layout(Bitmap bm) {
			ImageUtil.initLayoutDetail(bm, layout, maxWidth);
		}
    };
    
    
    /**
     * Loads one URL off the main thread. It tries the disk-cached file of the main URL and then of
     * each fallback, and downloads only the main URL. onPostExecute passes the result to
     * onResultBitmap on the UI thread, where the cache and the waiting views are updated.
     */
    class AsyncLoadImageTask extends AsyncTask<String, Integer, Object> {
        private String url;
        private String anotherUrl;
        /**
         * True when the bitmap came from a disk-cached file; anotherUrl then names the URL whose
         * file decoded, which may be the main one.
         */
        private boolean bAnotherUrlGeted = false;
        private Drawable mErrBM;
        private List<String> urls = null;
        /**
         * False only for loadImageNoCache tasks, which skip the cache.
         */
        private boolean bCache = true;
        private Bitmap resultBitmap = null;
        private CustLayoutHandler mLayout = null;
        
        public AsyncLoadImageTask(String url, List<String> urls, Drawable errBM) {
            this.url = url;
            this.urls = urls;
            this.mErrBM = errBM;
        }
        
        public AsyncLoadImageTask(String url, List<String> urls, CustLayoutHandler layout, Drawable errBM) {
            this.url = url;
            this.urls = urls;
            this.mLayout = layout;
            this.mErrBM = errBM;
        }
        
        
        public AsyncLoadImageTask(String url, boolean cache) {
            this.url = url;
            this.bCache = cache;
            
        }
        
        public String getUrl()
        {
        	return this.url;
        }
        
        public Drawable getErrorDrawable()
        {
        	return mErrBM;
        }
        
        public CustLayoutHandler getLayout()
        {
        	return mLayout;
        }
        
        /**
         * Downloads to a file through urlRequest when one is set, otherwise through HttpUtil, and
         * passes the task along. The file is decoded to a thumbnail bounded by the view's current
         * max size.
         */
        private Bitmap loadImage(String imageName, String imageUrl) throws Exception
        {
        	Bitmap ret = null;
        	boolean bdownload = true;
        	if(bdownload) 
        	{	
        		String path = null;
        		if(null == urlRequest)
        		{
        			path = HttpUtil.syncRequestResource2File(imageUrl, this);
        		}
        		else
        		{
        			path = urlRequest.syncRequestResource2File(imageUrl, this);
        		}
        			
        		if(null != path)
        		{
        			ret = ImageUtil.fileToBitmapThumb(path, mMaxWidth, mMaxHeight);
        			// A file that fails to decode is deleted, so the next attempt downloads it
        			// again.
        			if(null == ret)
        			{
        				FileUtil.deleteFile(path);
        			}
        		}
        	}
        	
    		return ret;
        }
        
        /**
         * Checks the main URL first, then each fallback in order; the first cached file that
         * decodes wins. A throwable, OutOfMemoryError included, moves on to the next URL.
         */
        private Bitmap loadLocalDiskImage()
        {
        	Bitmap ret = null;
        	List<String> ls = new ArrayList<String>();
			ls.add(0, url);
			if(null != urls)
			{
				Iterator<String> itr = urls.iterator();
				while(itr.hasNext())
				{
					String v = itr.next();
					ls.add(v);
				}
			}
			
			Iterator<String> it = ls.iterator();
			while(it.hasNext())
			{
				String v = (String)it.next();
				
				// Checked before each file, so a cancelled task stops reading the disk.
				if(isCancelled()) 
    	        {
    	        	break;
    	        }
				
				try
				{
					Bitmap bm = ImageUtil.fileToBitmapThumb(FileCacheStore.getCacheFilePath(v), mMaxWidth, mMaxHeight);
					if(null != bm)
					{
						anotherUrl = v;
						ret = bm;
						break;
					}
				}
				catch(Exception e)
				{
					//try the next cached url
				}
				catch(Throwable e)
				{
					//try the next cached url
				}
			}
			
			return ret;
        }

		/**
		 * Reads the url field and ignores params. A disk hit returns early with bAnotherUrlGeted
		 * set; otherwise the main URL is downloaded, and a failure returns null after logging.
		 */
		protected Object doInBackground(String... params) {
    	    Bitmap ret = loadLocalDiskImage();
    	    if(ret != null)
    	    {
    	    	bAnotherUrlGeted = true;
    	    	resultBitmap = ret;
    	    	return resultBitmap;
    	    }
    	     
    	    ret = null;
        	if (!isCancelled() && !TextUtils.isEmpty(url)) {
        		String _url = url;
        		String httpUrl = url;
        		// The request goes to the text before the first carriage return; for "abc\rdef" it
        		// is "abc", while the first argument drops every "\r", giving "abcdef".
        		int index = _url.indexOf("\r");
        		if (index != -1) {
        			_url = _url.replace("\r", "");
        			httpUrl = httpUrl.substring(0, index);
        		}
        		try
            	{
            		ret = loadImage(_url, httpUrl);
            		resultBitmap = ret;
            		bAnotherUrlGeted = false;
            	}
            	catch(Exception e){
            		e.printStackTrace();
            	}
            	catch(Throwable e){
            		e.printStackTrace();
            	}
        	}
        	return ret;
		}
        
        /**
         * AsyncTask calls this instead of onPostExecute after a cancel, so the waiting views are
         * not notified and the result is dropped.
         */
        @Override
        protected void onCancelled() {
            if (resultBitmap != null) {
                resultBitmap = null;
            }
            super.onCancelled();
        }
        
		/**
		 * Views always receive the bitmap under the task's main url, even when a fallback's file
		 * was decoded. With caching on, exactly one reference is taken here before delivery,
		 * either by the get of a cached entry or by the put of a new one; when both are null, no
		 * reference is taken and the waiting views get the error drawable.
		 */
		void onResultBitmap(Bitmap adapter, final String resultstr) throws Exception
		{
			if(bCache)
			{
				// A cached bitmap found here already carries the reference that is handed to the
				// first view.
				Bitmap b = mCache.get(url);
				if(adapter == null)
				{
					// With neither a new nor a cached bitmap, the waiting views get the error
					// drawable.
					if(b == null)
					{
						// With neither a new nor a cached bitmap, the waiting views show the
						// error drawable, when one is given, and are dropped.
						ArrayList<ImageUrlCacheMgr.CachedUrlImageView> errViews = ImageUrlCacheMgr.getInstance().getUrlImageViews(url);
						if (mErrBM != null && errViews != null)
						{
							for (int i = 0; i < errViews.size(); i++)
							{
								ImageViewEx view = errViews.get(i).getImgView();
								if (view != null)
								{
									view.setImageType(EImageType.EImageType_DEFAULTIMG);
									view.inersetImageDrawable(mErrBM);
								}
							}
						}
						ImageUrlCacheMgr.getInstance().removeAllSameUrl(url);
						return;
					}
					else
					{
						// The download failed, but another load cached this URL meanwhile, so that
						// bitmap is delivered.
						adapter = b;
					}
				}
				else//new one
				{
					// The new bitmap is dropped in favour of the cached one; put on a key that is
					// in use would throw.
					if(b != null)//prefer the already cached one
					{
						adapter = b;
					}
					else//use new one
					{
						// put adds the first reference, owned by the first view that receives the
						// bitmap.
						mCache.put(url, adapter);
					}
				}
			}
			
			// Worked example: three live views wait and put leaves the reference count at 1. The
			// loop counts 3, two more gets raise the count to 3, and each view later releases
			// once, bringing it back to 0.
			int count = 0;
			ArrayList<ImageUrlCacheMgr.CachedUrlImageView> urlImageViews = ImageUrlCacheMgr.getInstance().getUrlImageViews(url);
			if (urlImageViews != null && urlImageViews.size() > 0) {
				for (int i = 0; i < urlImageViews.size(); i++) {
					ImageUrlCacheMgr.CachedUrlImageView v = urlImageViews.get(i);
					// Views whose ImageUrlCacheMgr entry no longer yields a view are skipped and
					// not counted.
					if (v.getImgView() != null) {
						v.getImgView().onLoadImageResult(adapter, url);
						count++;
					}
				}
			}
			for (int i = 0; i < count -1; i++) {//one cache reference per view; the first one was taken above
                mCache.get(url);
			}
			// No view took the bitmap, so the one reference taken above is given back.
			if (bCache && count == 0)
			{
				mCache.release(url);
			}
			ImageUrlCacheMgr.getInstance().removeAllSameUrl(url);
		}
		
		/**
		 * Any failure in delivery is logged; the waiting list is then cleared anyway, so no view
		 * stays registered for a finished task.
		 */
		@Override
		protected void onPostExecute(Object bm) {
			Bitmap adapter = null;
        	try
			{
	        	if(null != bm)
				{
	        		adapter = (Bitmap)bm;
				}
	        	String resultstr = null;
	    		if(bAnotherUrlGeted) {
	    			resultstr = anotherUrl;
	    		} else {
	    			resultstr = url;
	    		}
	    		onResultBitmap(adapter, resultstr);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			catch(Throwable e)
			{
				e.printStackTrace();
			}
			ImageUrlCacheMgr.getInstance().removeAllSameUrl(url);
			super.onPostExecute(bm);
		}

		@Override
    	protected void onProgressUpdate(Integer... values) {
        	super.onProgressUpdate(values);
    	}
    }
    
    /**
     * A bitmap with the number of views using it. The count starts at 0, put and get raise it, and
     * release lowers it.
     */
    private static class BitmapRef
    {
    	private Bitmap bitmap;
    	private int refCount;
    	
    	BitmapRef(Bitmap bitmap)
    	{
    		this.bitmap = bitmap;
    		this.refCount = 0;
    	}
    	
    	public Bitmap getBitmap()
    	{
    		return bitmap;
    	}
    	
    	public void setBitmap(Bitmap bp)
    	{
    		bitmap = bp;
    	}
    	
    	public int getRefCount()
    	{
    		return this.refCount;
    	}
    	
    	public int addRef()
    	{
    		return ++this.refCount;
    	}
    	
    	public int delRef()
    	{
    		return --this.refCount;
    	}
    	
    	public int getSize()
    	{
    		return ImageUtil.getBitmapSize(bitmap);
    	}
    }
    
    /**
     * A key map plus a key list ordered from least to most recently used. get moves the key to the
     * end, getNoLRU leaves the order alone, and put ignores a key that is already present, keeping
     * both the old value and its position.
     */
    private static class LRUBitmap
    {
    	private HashMap<String, BitmapRef> keyValMap;
        private LinkedList<String> valList;
        
        public LRUBitmap()
        {
        	keyValMap = new HashMap<String, BitmapRef>();
            valList = new LinkedList<String>();
        }
        
        public void put(String key,BitmapRef value)
        {
            if(!keyValMap.containsKey(key))
            {
                keyValMap.put(key, value);
                valList.add(key);
            }
        }
        
        /**
         * LinkedList.remove(Object) is linear, so each get costs time in proportion to the entry
         * count.
         */
        public BitmapRef get(String key)
        {
            if(!keyValMap.containsKey(key))
            {
                return null;
            }
            
            BitmapRef ret = keyValMap.get(key);
            valList.remove(key);
            valList.add(key);
            return ret;
        }
        
        /**
         * Used while iterating over the key list, where a reordering get would change the list and
         * break the iteration.
         */
        public BitmapRef getNoLRU(String key)
        {
            if(!keyValMap.containsKey(key))
            {
                return null;
            }
            
            return keyValMap.get(key);
        }
        
        
        public void remove(String key)
        {
            BitmapRef tmp = keyValMap.get(key);
            if(tmp != null)
            {
                valList.remove(key);
                keyValMap.remove(key);
            }
        }
        
        /**
         * Iterates from oldest to newest. The list must not change during iteration, so callers
         * collect keys first and remove them afterwards.
         */
        public Iterator<String> getBeginIterator()
        {
        	return valList.iterator();
        }
        
        public int size()
        {
        	return keyValMap.size();
        }
    }

    /**
	 * BitmapRefCache: reference counted cache of bitmaps.
	 * the usage is following:
	 *  put(key, bm) after a bitmap is loaded, 
	 *	get(key): use a cached bitmap, each get adds a reference
	 *	release(key): drop a reference when the bitmap is no longer shown
	 *
	 * notice: get or put adds a reference; released bitmaps are kept until memory is needed
	 */
	public static class BitmapRefCache extends BroadcastReceiver
	{
        /**
         * Budget of 6,000,000 bytes and up to 100 keys, counted over both maps.
         */
        protected static final int DEFAULT_MAX_HEAPSIZE = 6 * 1000 * 1000;
        protected static final int DEFAULT_MAX_CAPACITY = 100;
		/**
		 * Created lazily without synchronization. The constructor registers with
		 * LocalBroadcastManager, so ApplicationHelper.getContext() must be usable at first use.
		 */
		private static BitmapRefCache s_cache = null;
		public static BitmapRefCache Instance()
		{
			if(s_cache == null)
			{
				s_cache = new BitmapRefCache();
			}
			return s_cache;
		}
		
		/**
        * The maxCapacity of this cache.
        */
        protected transient int maxCapacity;
       	
        /**
         * Byte budget compared with memSize by put, isFull and removeOutValues.
         */
        protected transient long maxHeapSize;
       
        /**
         * Bytes tracked for cached bitmaps, summed from ImageUtil.getBitmapSize, raised by put and
         * lowered by release, removeOutValues and onReceive.
         */
        protected transient int memSize = 0;
		/**
		 * Entries whose count reached zero, kept for reuse until memory is needed.
		 */
		private LRUBitmap mReleasedBitmaps = new LRUBitmap(); 
		/**
		 * Entries with at least one live reference.
		 */
		private LRUBitmap mDataMap = new LRUBitmap();

        /**
        * Construct a new cache with the given maximum capacity and heap size.
        * @param max_capacity The largest number of keys this cache will be capable of
        * holding.
        * @param max_HeapSize The maximum bitmap memory, values below 1024 use the default
        */
        public BitmapRefCache(int max_capacity, int max_HeapSize)
        {
        	// A capacity below 1 throws.
        	if (max_capacity < 1)
            {
                throw new IllegalArgumentException("LRUMap max size must be greater than 1");
            }
        	this.maxCapacity = max_capacity;
        	// A budget below 1024 falls back to the default, so 0 gives 6,000,000 bytes.
        	this.maxHeapSize = max_HeapSize < 1024 ? DEFAULT_MAX_HEAPSIZE : max_HeapSize;
        	
        	IntentFilter filter=new IntentFilter();
            filter.addAction("ACTION_BITMAPSYSTEM_OUTOF_MEMORY");
            // A local broadcast of this action makes onReceive drop every released bitmap.
            LocalBroadcastManager.getInstance(ApplicationHelper.getContext()).registerReceiver(this, filter);
        }
        
        public BitmapRefCache()
        {
        	this(DEFAULT_MAX_CAPACITY, DEFAULT_MAX_HEAPSIZE);
        	
        	// On API 11 and above, the budget becomes the runtime's current total heap, capped at
        	// 8 * 1024 * 1024. A 5,000,000-byte heap gives 5,000,000; a 64 MiB heap gives
        	// 8,388,608.
        	if(Build.VERSION.SDK_INT >= 11) {  
        		this.maxHeapSize = Runtime.getRuntime().totalMemory();
        		if(this.maxHeapSize > 8 * 1024 * 1024) {
        			this.maxHeapSize = 8 * 1024 * 1024;
        		}
        	}  
        }
        
        /**
         * Takes the value as given; existing entries are not trimmed until the next put or
         * eviction check.
         */
        public void setCachedMaxHeapSize(long mHeapSize)
        {
        	maxHeapSize = mHeapSize;
        }
        

        /**
        * Construct a new cache with the given maximum capacity.
        * @param max_capacity The largest number of keys this cache will be capable of
        * holding.
        */
        public BitmapRefCache(int max_capacity)
        {
        	// Uses the 6,000,000-byte default budget, without the API 11 heap adjustment.
        	this(max_capacity, DEFAULT_MAX_HEAPSIZE);
        }
        
        /** 
        * removeOutValues
        * remove the least recently used values until memNeaded bytes are freed,
        * released bitmaps first, then bitmaps in use
        * @return void
        */ 
        protected void removeOutValues(int memNeaded)
        {
        	// If the cache would still be over budget after freeing the requested bytes, the
        	// overflow is added to the target. With a budget of 8,000,000, memSize of 11,000,000
        	// and 2,000,000 requested, 9,000,000 is still over budget, so the target becomes
        	// 5,000,000. Whole bitmaps are removed, so more than the target may be freed.
        	int memReleased = 0;
        	if(memSize - memNeaded > maxHeapSize)
        	{
        		memNeaded += memSize - maxHeapSize;
        	}
        	//release the Bitmap not anyone uses
        	Iterator<String> releasedIt = mReleasedBitmaps.getBeginIterator();
        	ArrayList<String> gcLst = new ArrayList<String>();
            if(releasedIt != null) {
            	while(releasedIt.hasNext() && memReleased < memNeaded)
                {
                	String key = (String)releasedIt.next();
                	BitmapRef bm = mReleasedBitmaps.getNoLRU(key);
                	// getNoLRU keeps the list order unchanged while it is being iterated.
                	memReleased += ImageUtil.getBitmapSize(bm.getBitmap());
                	gcLst.add(key);
                	if(Build.VERSION.SDK_INT < 11) {
                	}
                	AZusLog.i("imageView", "removeOutValues,bitmap is recycled url = "+key);
                }
            }
            
            Iterator<String> it = gcLst.iterator();
            if (null != it) {
            	while(it.hasNext()) {
                	 String key = (String) it.next();
                	 mReleasedBitmaps.remove(key);
                }
            }
            
            memSize -= memReleased;
            // Released bitmaps alone were not enough, so in-use entries are dropped oldest first.
            // Views may still show those bitmaps, and a later release of such a key finds no entry
            // and does nothing.
            if(memReleased < memNeaded)
            {
            	//release the Bitmap in use
            	int memNeadedremain = memNeaded - memReleased;
            	memReleased = 0;
            	releasedIt = mDataMap.getBeginIterator();
            	ArrayList<String> gcLstDataMap = new ArrayList<String>();
                if(releasedIt != null) {
                	while(releasedIt.hasNext() && memReleased < memNeadedremain)
                    {
                    	String key = (String)releasedIt.next();
                    	BitmapRef bm = mDataMap.getNoLRU(key);
                    	memReleased += ImageUtil.getBitmapSize(bm.getBitmap());
                    	gcLstDataMap.add(key);
                    	if(Build.VERSION.SDK_INT < 11) {
                    	}
                    	AZusLog.i("imageView", "removeOutValues,bitmap is recycled url = "+key);
                    }
                }
                it = gcLstDataMap.iterator();
                if(null != it) {
                    while(it.hasNext()) {
                    	String key = null;
                    	key = (String) it.next();
                    	mDataMap.remove(key);
                    }
                }
                memSize -= memReleased;
            }
        }
        
        
        /**
        * Return the current size of this cache.
        * @return The current size of this cache.
        */
        public int size()
        {
            // Counts keys in both maps, so released entries also count towards capacity.
            return mDataMap.size() + mReleasedBitmaps.size();
        }
        
        /**
        * Add a new key/value mapping in this cache.
        * @param key The key for the new mapping.
        * @param value The object to be stored at the given key.
        */
        public Bitmap put(String key, Bitmap value) throws Exception
        {
        	// Reaching or passing the key or byte limit first evicts twenty times this bitmap's
        	// row bytes times its height. For 1,000-byte rows and 100 rows, that is 2,000,000
        	// bytes. The new entry then starts with one reference.
        	BitmapRef bitmap = mDataMap.get(key);
        	if(null == bitmap)
        	{
	        	// The limit check uses the same byte measure that getValueMemSize adds to memSize
	        	// just below.
	        	if((size() + 1) >= maxCapacity || (memSize + ImageUtil.getBitmapSize(value)) >= maxHeapSize)
	            {
	        		removeOutValues(value.getRowBytes() * 20 * value.getHeight());
	            }
	        	
            	BitmapRef newvalue = new BitmapRef(value);
        		newvalue.addRef();
        		mDataMap.put(key, newvalue);
        		memSize += getValueMemSize(newvalue);
        		AZusLog.i("ImageViewEx", "put key=" + key + ",refCount=" + newvalue.getRefCount() + ",memSize=" + memSize);
        	}
        	else
        	{
        		// An in-use key is refilled only when its count is 0, and then takes one
        		// reference; a count above 0 throws.
        		Bitmap oldBitmap = bitmap.getBitmap();
        		memSize -= ImageUtil.getBitmapSize(oldBitmap);
        		memSize += ImageUtil.getBitmapSize(value);
        		if(bitmap.getRefCount() != 0) 
        		{
        			throw new Exception("BUG,should not put key=" + key);
        		}
        		if(Build.VERSION.SDK_INT < 11) {
        		}
        		AZusLog.e("ImageViewEx", "bug oldBM is recycled when put,url="+key);
        		bitmap.addRef();
        		bitmap.setBitmap(value);
        	}
        	
        	return value;
        }

        
        /**
        * Get the value mapped at the given key
        * @param key The key for the desired mapping
        * @return The value at the given key
        */
        public Bitmap get(String key)
        {
        	// An in-use hit adds a reference, and a released hit moves back to the in-use map with
        	// a reference. A miss returns null and takes none, so every non-null get must be
        	// paired with one release.
        	BitmapRef bitmap = mDataMap.get(key);
        	if(bitmap == null)
        	{
	        	//not in use, take it from the released bitmaps
	        	bitmap = mReleasedBitmaps.get(key);
	        	if(null == bitmap)
	        	{
	        		return null;
	        	}
	        	else
	        	{
	        		//moved to data
	        		mReleasedBitmaps.remove(key);
	        		mDataMap.put(key, bitmap);
	        	}
        	}
        	
        	bitmap.addRef();
        	AZusLog.i("ImageViewEx", "get key=" + key + ",refCount=" + bitmap.getRefCount() + ",dataSize=" + mDataMap.size() + ",memSize=" + memSize);
            return bitmap.getBitmap();
        }
        
        /**
        * Release the value mapped at the given key
        * @param key The key for the desired mapping
        */
        public void release(String key)
        {
        	// Drops one reference. A key found only among the released entries is evicted outright
        	// and its bytes are taken off memSize.
        	BitmapRef bitmap = mDataMap.get(key);
        	if(null == bitmap)
        	{
    			//remove the bitmap(not used by anyone)
    			bitmap = mReleasedBitmaps.get(key);
    	        if(bitmap != null)
    	        {
    	        	memSize -= getValueMemSize(bitmap);
    	        	if(Build.VERSION.SDK_INT < 11) {
    	        	}
    	        	AZusLog.w("ImageViewEx", "bitmap not release by anyone is recycled,  key = "+key);
    	        	mReleasedBitmaps.remove(key);
    	        }
        	}
        	else
        	{ 
        		//release isFull add to mReleasedBitmaps   
        		bitmap.delRef();
            	AZusLog.i("ImageViewEx", "release key=" + key + ",refCount=" + bitmap.getRefCount() + ",dataSize=" + mDataMap.size() + ",memSize=" + memSize);
        		// Other holders remain, so the entry stays in use.
        		if (bitmap.getRefCount() > 0) return;
        		// The last release takes the entry out of mDataMap. It is kept in
        		// mReleasedBitmaps while the cache is not full; otherwise it is dropped and its
        		// bytes are taken off memSize.
        		if (!isFull())
    	        {
            		mDataMap.remove(key);
            		AZusLog.i("ImageViewEx", "remove full key=" + key + ",refCount=" + bitmap.getRefCount() + ",dataSize=" + mDataMap.size() + ",memSize=" + memSize);
            		mReleasedBitmaps.put(key, bitmap);
    	        }
            	else
            	{
            		//recycle it
            		mDataMap.remove(key);
            		memSize -= getValueMemSize(bitmap);
            		AZusLog.i("ImageViewEx", "recycle key=" + key + ",refCount=" + bitmap.getRefCount() + ",dataSize=" + mDataMap.size() + ",memSize=" + memSize);
            		if(Build.VERSION.SDK_INT < 11) {
            		}
            	}
        	}
        }
        
        /**
        * Return the size of the object
        * @param value
        * @return The size of the given object 
        */
        public int getValueMemSize(Object value)
        {
        	// Returns 0 for null or for anything other than a BitmapRef.
        	int memSize = 0;
        	if(null != value)
        	{
	        	if(value instanceof BitmapRef)
	        	{
	        		memSize = ((BitmapRef)value).getSize();
	        	}
        	}
        	return memSize;
        }

        /**
        * Check if this map has reached it's maximum capacity.
        * @return Whether or not this map has reached it's maximum capacity.
        */
        public boolean isFull()
        {
        	// Full when either limit is reached. During release the entry being released is still
        	// counted.
        	return size() >= maxCapacity || memSize >= maxHeapSize;
        }
        
        public int maxSize()
        {
        	return maxCapacity;
        }
        
        public long maxHeapSize()
        {
        	return maxHeapSize;
        }
        
        public long memSize()
        {
        	return memSize;
        }
        

        /**
         * Drops every released bitmap, oldest first, and takes their bytes off memSize. In-use
         * entries are not touched.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
        	Iterator<String> releasedIt = mReleasedBitmaps.getBeginIterator();
        	ArrayList<String> gcLst = new ArrayList<String>();
        	int memReleased = 0;
            if(releasedIt != null) {
            	while(releasedIt.hasNext())
                {
                	String key = (String)releasedIt.next();
                	BitmapRef bm = mReleasedBitmaps.getNoLRU(key);
                	memReleased += ImageUtil.getBitmapSize(bm.getBitmap());
                	gcLst.add(key);
                	if(Build.VERSION.SDK_INT < 11) {
                	}
                	AZusLog.i("imageView", "removeOutValues,bitmap is recycled url = "+key);
                }
            }
            Iterator<String> it = gcLst.iterator();
            if (null != it) {
            	while(it.hasNext()) {
            		 String key = it.next();
                	 mReleasedBitmaps.remove(key);
                }
            }
            memSize -= memReleased;
        }
	}
}
