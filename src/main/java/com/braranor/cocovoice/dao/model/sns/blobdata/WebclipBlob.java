/*
 * The link part of a web-clip payload: title, description, page url and image url.
 */
package com.braranor.cocovoice.dao.model.sns.blobdata;

import java.io.Serializable;

public class WebclipBlob implements Serializable{
	
	public String title;
	public String desc;
	public String url;
	public String imgurl;
	
	/**
	 * Lists all four fields for logging.
	 */
	@Override
	public String toString() {
		
		return 	"WebclipBlob{" +
				"title='" + title + '\'' + 
				", desc='" + desc + '\'' +
				", url='" + url + '\'' +
				", imgurl='" + imgurl + '\'' +
				'}';
	}

}
