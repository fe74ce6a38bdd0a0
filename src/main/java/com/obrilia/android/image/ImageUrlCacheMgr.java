/*
 * Process-wide registry used to share one image download among all views that request the same
 * URL. putImageView records each waiting view under its URL and tells the caller whether other
 * views were already waiting. addUrlDownTask does the same check for download tasks. When a
 * download finishes, getUrlImageViews supplies the views to update, and removeAllSameUrl clears
 * both records so the next request for that URL starts afresh. Every method locks on the single
 * instance.
 */
package com.obrilia.android.image;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class ImageUrlCacheMgr {

	private static ImageUrlCacheMgr s_ins = null;
	
	/**
	 * URLs for which a download has been registered; an entry is dropped only by removeAllSameUrl.
	 */
	private HashSet<String> urlDownDaskMap = new HashSet<String>();
	
	private HashMap<String, ArrayList<CachedUrlImageView>> urlImgViewMap = new HashMap<String, ArrayList<CachedUrlImageView>>();
	
	ImageUrlCacheMgr(){
		
	}
	
	public static ImageUrlCacheMgr getInstance(){
		synchronized (ImageUrlCacheMgr.class) {
			return s_ins != null ? s_ins : (s_ins = new ImageUrlCacheMgr());
		}
	}
	
	/**
	 * Returns false for the first view registered under a URL and true for each later one, so only
	 * the first caller needs to start the load.
	 */
	public boolean putImageView(String url,ImageViewEx imgView){
		
		synchronized(this){
			ArrayList<CachedUrlImageView> list = urlImgViewMap.get(url);
			if(list == null){
				list = new ArrayList<ImageUrlCacheMgr.CachedUrlImageView>();
				urlImgViewMap.put(url, list);
			}
			boolean has = list.size()>0 ? true:false;
			
			CachedUrlImageView cImgView = new CachedUrlImageView();
			cImgView.setUrl(url);
			cImgView.setImgView(imgView);
			list.add(cImgView);
			return has;
		}
	}
	
	public void removeImageView(String url,ImageViewEx imgView){
		synchronized (this) {
			ArrayList<CachedUrlImageView> list = urlImgViewMap.get(url);
			if(list != null){
				for (CachedUrlImageView iterable_element : list) {
					if(iterable_element.getImgView() == imgView){
						// The loop breaks right after the removal so iteration never continues
						// over the changed list. Only the first entry holding this exact view
						// instance is removed.
						list.remove(iterable_element);
						break;
					}
				}
				// An emptied list is removed from the map, so a later putImageView for this URL
				// returns false again.
				if(list.size() == 0){
					urlImgViewMap.remove(url);
				}
			}
		}
	}
	
	public void removeAllSameUrl(String strUrl){
		synchronized (this) {
			urlImgViewMap.remove(strUrl);
			urlDownDaskMap.remove(strUrl);
		}
	}
	
	public ArrayList<CachedUrlImageView> getUrlImageViews(String url){
		synchronized(this){
			ArrayList<CachedUrlImageView> list = urlImgViewMap.get(url);
			// Returns a copy so callers can iterate outside the lock while other threads change
			// the registry.
			return list == null ? null : new ArrayList<CachedUrlImageView>(list);
		}
	}
	
	public boolean addUrlDownTask(String url){
		synchronized(this){
			boolean has = urlDownDaskMap.contains(url);
			urlDownDaskMap.add(url);
			return has;
		}
	}
	
	
	public static class CachedUrlImageView{
		
		private ImageViewEx imgView;
		private String url;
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
