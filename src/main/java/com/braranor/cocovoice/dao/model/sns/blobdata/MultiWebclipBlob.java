/*
 * Payload for web-clip topics (datatype 17): one web clip, a geo part, and desc, which decodeBlob
 * copies into the topic's content.
 */
package com.braranor.cocovoice.dao.model.sns.blobdata;

public class MultiWebclipBlob extends BaseBlob{
	
	/**
	 * Starts as an empty object rather than null.
	 */
	public WebclipBlob web = new WebclipBlob();;
	public GeoBlob geo = new GeoBlob();;
	public String desc;
	
	public WebclipBlob getWeb() {
		return web;
	}
	public void setWeb(WebclipBlob web) {
		this.web = web;
	}
	public GeoBlob getGeo() {
		return geo;
	}
	public void setGeo(GeoBlob geo) {
		this.geo = geo;
	}
	
	@Override
	public String toString() {
		
		return 	"SnsWebclipBlob{" +
				"web=" + web + 
				", geo=" + geo + 
				", desc='" + desc + '\'' +
				'}';
	}

}
