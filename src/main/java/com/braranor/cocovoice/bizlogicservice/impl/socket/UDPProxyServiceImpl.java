/*
 * Starts a background thread that loads the saved UDP access server public key and server list
 * from shared preferences. The thread then loops while running and keeps asking
 * ServiceMappingManager to resolve a fixed udp host while that list is empty. stop only clears the
 * volatile flag, and the loop sees the change on its next check.
 */
package com.braranor.cocovoice.bizlogicservice.impl.socket;

import android.text.TextUtils;
import android.util.Base64;

import com.obrilia.android.http.ServiceMappingManager;
import com.obrilia.android.tcplogin.IMAsyncCallbackBase;
import com.braranor.baba.BabaApplication;
import com.braranor.cocovoice.bizlogicservice.UDPProxyService;
import com.braranor.cocovoice.bizlogicservice.impl.socket.udp.UDPRpcCallObject;
import com.braranor.cocovoice.utils.SharedPref;

import java.util.ArrayList;
import java.util.HashMap;

public class UDPProxyServiceImpl implements UDPProxyService
{
	private volatile boolean running;
	private HashMap<Long, UDPRpcCallObject> rpcCallObjects = new HashMap<Long, UDPRpcCallObject>();
	private byte[] accessServerPubkey;
	private ArrayList<String> accessServers = new ArrayList<String>();

	@Override
	public void start()
	{
		if (!running)
		{
			running = true;
			Thread initThread = new Thread(new Runnable()
			{
				
				@Override
				public void run()
				{
					initChannel();
				}
			}, "doInitUdpChannelThread");
			
			initThread.start();
		}
	}
	
	@Override
	public void stop()
	{
		running = false;
	}

	@Override
	public void asyncCall(final String method,final byte[] params,final int timeoutts,final IMAsyncCallbackBase cb)
	{
	}
	
	
	void initChannel()
	{
		SharedPref sharedPref = BabaApplication.getPreferences();
		String strUDPEccPubKey = sharedPref.getString("kLastUDPAccessServerEccPubkey", "");
		if (!TextUtils.isEmpty(strUDPEccPubKey))
		{
			// The key is only replaced when the stored value is non-empty; otherwise any earlier
			// value is kept.
			accessServerPubkey = Base64.decode(strUDPEccPubKey, Base64.DEFAULT);
		}
		
		String strUDPAccessServer = sharedPref.getString("kLastUDPAccessServers", "");
		accessServers.clear();
		if (!TextUtils.isEmpty(strUDPAccessServer))
		{
			// A stored value such as "a,b" gives two entries. Trailing empty parts are dropped by
			// split, but empty middle parts are added.
			String [] servers = strUDPAccessServer.split(",");
			for (String s : servers) 
			{
				accessServers.add(s);
			}
		}
		
		String host = new StringBuilder().append("udp://").append("203.0.113.21:7300").toString();
		
		// returns once stop clears the flag; keeps resolving the host while no access server is known
		while (running)
		{
			if (accessServers.size() == 0)
			{
				ServiceMappingManager.getSingleton().resolveServiceURL(host);
			}
		}
	}
}
