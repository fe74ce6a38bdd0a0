package com.braranor.cocovoice.uiwidget.image;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

/**
* @ClassName: ImageUrlCacheMgr
* @Description: 根据文件名字cache ImageView，如果正在下载，保存下载项目到列表里面，下载完成后重新设置图片
*/
public class ImageUrlCacheMgr {
	/**
	 * Created the first time it is needed. getInstance always takes the class lock, even after the
	 * instance exists.
	 */
	private static ImageUrlCacheMgr instance = null;
	
	/**
	 * These two structures are kept separately. Only removeAllSameUrl clears a url from both.
	 */
	private HashSet<String> pendingUrls = null; //正在下载的列表
	private HashMap<String, ArrayList<CachedUrlImageView> > imageViewsByUrl = null; //正在加载该文件名的列表
	
	ImageUrlCacheMgr() {
		pendingUrls = new HashSet<String>();
		imageViewsByUrl = new HashMap<String, ArrayList<CachedUrlImageView>>();
	}
	
	public static ImageUrlCacheMgr getInstance() {
		synchronized (ImageUrlCacheMgr.class) {
			if (instance != null) {
				return instance;
			}
			instance = new ImageUrlCacheMgr();
			return instance;
		}
	}
	
	/**
	 * Saves a imageView/URL  pairing into the pending image/Urls hash.
	 * 
	 * @param url Fully resolved url to image
	 * @param imgView ImageView to set bitmap on after it is downloaded
	 * @return true if other ImageViews were already waiting for this url
	 */
	public boolean putImageView(String url, ImageViewEx imgView) {
		synchronized (this) {
			ArrayList<CachedUrlImageView> imageViews = imageViewsByUrl.get(url);
			if (imageViews == null) {
				imageViews = new ArrayList<CachedUrlImageView>();
				imageViewsByUrl.put(url, imageViews);
			}
			
			// For a given url, the first view reports false and the second reports true. Adding
			// the same view twice gives two entries.
			boolean alreadyPending = (imageViews.size() > 0);
			
			CachedUrlImageView cachedView = new CachedUrlImageView();
			cachedView.setUrl(url);
			cachedView.setImgView(imgView);
			imageViews.add(cachedView);

			return alreadyPending;
		}
	}
	
	/**
	 * Remove the pending ImageView reference.
	 * 
	 * @param url url of the file to download
	 * @param imgView pending ImageView
	 */
	public void removeImageView(String url, ImageViewEx imgView) {
		synchronized (this) {
			ArrayList<CachedUrlImageView> imageViews = imageViewsByUrl.get(url);
			if (imageViews != null) {
				Iterator<CachedUrlImageView> iter = imageViews.iterator();
				while (iter.hasNext()) {
					CachedUrlImageView thisView = iter.next();
					// Views are compared by identity, and only the first matching entry is
					// removed.
					if (thisView.getImgView() == imgView) {
						// The loop breaks right after removing from the list, so the iterator is
						// never advanced past that change.
						imageViews.remove(thisView);
						break;
					}
				}

				// An empty list is dropped, so the next putImageView for this url reports nothing
				// pending.
				if (imageViews.size() == 0) {
					imageViewsByUrl.remove(url);
				}
			}
		}
	}
	
	/**
	 * 删除所有相同链接的ImageView
	 * @param url
	 */
	public void removeAllSameUrl(String url) {
		synchronized (this) {
			imageViewsByUrl.remove(url);	//清除所有
			pendingUrls.remove(url);
		}
	}
	
	/**
	 * Returns an array list of pending ImageView references.
	 * 
	 * @param url url of the file to download
	 * @return list of pending ImageViews
	 */
	public ArrayList<CachedUrlImageView> getUrlImageViews(String url) {
		synchronized (this) {
			// Returns a copy of the internal list, or null when no view is waiting. Later put and
			// remove calls do not change the returned copy.
			ArrayList<CachedUrlImageView> imageViews = imageViewsByUrl.get(url);
			return (imageViews == null) ? null : new ArrayList<CachedUrlImageView>(imageViews);
		}
	}
	

	/* 在缓存图片中加入一条正在下载的链接, true: isExist  false: not isExist*/
	public boolean addUrlDownTask(String strUrl) {
		synchronized (this) {
			// A url stays here until removeAllSameUrl, so every later call for it returns true.
			boolean isExist = pendingUrls.contains(strUrl);
			pendingUrls.add(strUrl);
			return isExist;
		}
	}
	
	/**
	* @ClassName: CachedUrlImageView
	* @Description: 缓存ImageView 能返回ImageView 和Url值
	*/
	public static class CachedUrlImageView {
		private String url = null;
		private ImageViewEx imgView = null;
		
		public ImageViewEx getImgView() {
			return imgView;
		}
		public void setImgView(ImageViewEx imgView) {
			this.imgView = imgView;
		}
		public String getUrl() {
			return url;
		}
		public void setUrl(String url) {
			this.url = url;
		}
	}
}
