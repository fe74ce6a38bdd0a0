/*
 * Counts socket logins and per-key HTTP values; reset zeroes the count and swaps in a fresh map,
 * leaving older map references untouched.
 */
package com.braranor.cocovoice.bizlogicservice;

import com.braranor.cocovoice.utils.Placeholder;

import java.util.HashMap;
import java.util.Map;

public class RequestCountObject extends Placeholder
{

	public long socketLoginCount;

	public Map<String, Long> httpRequestMap = new HashMap<String, Long>();

	public void reset()
	{
		socketLoginCount = 0;
		httpRequestMap = new HashMap<String, Long>();
	}

}
