/*
 * Base for requests to outside URLs: it adds no extra URL parameters and, when the inherited
 * gExtraHeader map is still null, fills it with a concurrent map holding only a User-Agent header.
 */
package com.obrilia.android.http;

import android.content.Context;

import com.obrilia.android.core.ApplicationHelper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 不添加额外URL参数，header 仅带 User-Agent，用于连接外部URL
 *
 */
public abstract class ActivityASyncJsonExternalHttpRequestBase extends ActivityASyncJsonHttpRequestBase{
	public ActivityASyncJsonExternalHttpRequestBase(Context ctx) throws Exception{
		super(ctx);
		if(gExtraHeader==null) {
			gExtraHeader = new ConcurrentHashMap<String,String>();
			gExtraHeader.put("User-Agent",ApplicationHelper.getUserAgent());
		}
		
	}


	
	@Override
	public Map<String, String> getExtraUrlParam() {
		return null;
	}

}
