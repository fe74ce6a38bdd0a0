/*
 * Static helpers around the background-image cache that DaoManager returns. Saving, replacing and
 * both reads each fetch the DAO on every call and do nothing, or return null, when it is
 * unavailable. setBackgroundBounds does not touch the DAO and only starts a background-list fetch
 * on ChatBackgroundService.
 */
package com.braranor.baba.activity.setting;

import com.braranor.cocovoice.bizlogicservice.ChatBackgroundService;
import com.braranor.cocovoice.dao.BackgroundImageDao;
import com.braranor.cocovoice.dao.DaoManager;
import com.braranor.cocovoice.dao.model.BackgroundImageModel;

import java.util.List;

public class BackgroundImageStore {
	
	public static void insertBackgroundImages(List<BackgroundImageModel> images){
		// Null or empty input is ignored, so the DAO is never called with nothing to save.
		if(images==null||images.size()==0){
			return;
		}
		BackgroundImageDao dao = DaoManager.getInstance().getBackgroundCache();
		if(dao==null)
			return;
		dao.saveBackgroundImages(images);
	}


	  public static void deleteBackgroundImages(List<BackgroundImageModel> list)
	  {
		    if ((list == null) || (list.size() == 0)) {
		      return;
		    }
		    BackgroundImageDao dao = DaoManager.getInstance().getBackgroundCache();
		    if (dao == null) {
		      return;
		    }
		    // The list is handed to replaceBackgroundImages, not to a delete call.
		    dao.replaceBackgroundImages(list);
	  }
	  
	  public static void setBackgroundBounds(int width,int height,int mdpi_width,int hdpi_width){
		  // All four sizes are passed through unchanged; any result reaches the cache through the
		  // service, not through this method.
		  ChatBackgroundService.getInstance().fetchChatBackgroundList(width, height, mdpi_width, hdpi_width);
	  }
	  
	  public static List<BackgroundImageModel> getBackgroundImages(){
		  BackgroundImageDao dao = DaoManager.getInstance().getBackgroundCache();
		  // A null return means the DAO is unavailable, not that the cache is empty.
		  if(dao==null)
			  return null;
		  return dao.getBackgroundImages();
	  }
	  
	  public static String getBackgroundSource(){
		  BackgroundImageDao dao = DaoManager.getInstance().getBackgroundCache();
		if(dao==null)
			return null;
		return dao.getCurrentImageUrl();
	  }

}
