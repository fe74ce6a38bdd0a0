/*
 * Serializable container for a batch of images from one source. It holds the source id given at
 * construction, a growing list of ImageBlob entries, an optional BaseModel and a local path.
 */
package com.braranor.baba.activity.setting;

import com.obrilia.android.database.BaseModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ImageSendItem implements Serializable {

	/**
	 * These kind values are plain static fields, not constants, so they can be reassigned.
	 */
	public static int KIND_PHOTO = 2;
	public static int KIND_VIDEO = 3;
	
	private List<ImageBlob> blobs = new ArrayList<ImageBlob>();
	private int sourceId;
	private BaseModel model;
	private String localPath;
	
	public ImageSendItem(int sourceId) {
		this.sourceId = sourceId;
	}
	
	public int getSourceId(){
		return sourceId;
	}
	
	public void addBlob(ImageBlob blob) {
		blobs.add(blob);
	}
	
	/**
	 * Returns the backing list itself, so callers that change it change this item.
	 */
	public List<ImageBlob> getBlobs() {
		return blobs;
	}
	
	public void setModel(BaseModel model) {
		this.model = model;
	}
	
	public BaseModel getModel() {
		return model;
	}
	
	public void setLocalPath(String localPath){
		this.localPath = localPath;
	}
}
