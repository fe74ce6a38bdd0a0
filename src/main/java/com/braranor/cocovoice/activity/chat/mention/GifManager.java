/*
 * Handles GIF search and the user's saved GIF list over socket RPC. Searches are debounced:
 * scheduleSearch cancels the pending runnable and posts a new delayed one, and loadMore repeats
 * the stored query with the server's paging cursor. Results become GifModel rows in the GifDao and
 * are announced through GifQueryBroadcast; the static add, delete and sync methods send their own
 * intents. Each request returns early without a logged-in user. syncUserGifs runs only while the
 * needSyncGif pref is set and uses a static flag to stop overlapping runs.
 */
package com.braranor.cocovoice.activity.chat.mention;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.SessionManager;
import com.braranor.cocovoice.activity.analytics.AnalyticsTracker;
import com.braranor.cocovoice.activity.cache.UserPrefs;
import com.braranor.cocovoice.bizlogicservice.impl.socket.CocoServerNotifyImplBase;
import com.braranor.cocovoice.bizlogicservice.impl.socket.EmptyAsyncCallback;
import com.braranor.cocovoice.bizlogicservice.impl.socket.SocketRpcClient;
import com.braranor.cocovoice.dao.DaoManager;
import com.braranor.cocovoice.dao.GifDao;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.dao.model.GifModel;
import com.braranor.cocovoice.dao.model.blobs.GifBlob;
import com.braranor.cocovoice.proto.WireUtils;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.LocalBroadcastHelper;
import com.selvevik.javaserver.compgif.proto.GifPB;
import com.selvevik.javaserver.compgif.proto.SearchGifRequest;
import com.selvevik.javaserver.compgif.proto.SearchGifResponse;
import com.selvevik.javaserver.compgif.proto.SyncUserGifRequest;
import com.selvevik.javaserver.compgif.proto.SyncUserGifResponse;
import com.selvevik.javaserver.compgif.proto.UserAddGifRequest;
import com.selvevik.javaserver.compgif.proto.UserAddGifResponse;
import com.selvevik.javaserver.compgif.proto.UserDelGifRequest;
import com.selvevik.javaserver.compgif.proto.UserDelGifResponse;

import java.util.ArrayList;
import java.util.List;

import okio.ByteString;

public class GifManager 
{
	public static final String LOG_TAG = "e";
	
	private String query;	//搜索的关键字
	/**
	 * Opaque paging cursor from the last successful search response; null until the first success,
	 * and loadMore refuses to run while it is null.
	 */
	private ByteString nextExtraInfo;	//下一页
	/**
	 * Static, so it guards across all instances; it is raised before the sync request and cleared
	 * on each callback path.
	 */
	private static boolean syncInProgress;	//是否正在同步自定义gif
	
	//Current search loading has more content
	private boolean hasMore = true;
	
	/**
	 * The most recently posted search, kept so that a newer keyword can cancel it before it fires.
	 */
	private Runnable pendingSearch;
	private int loadDelayMs = 500;	//搜索的时间间隔
	/**
	 * The no-argument Handler binds to the looper of the thread constructing this GifManager, so
	 * that thread must have a Looper.
	 */
	private Handler handler = new Handler();
	
	/**
	 * 
	 * @param keyword	搜索的关键字
	 * 执行搜索调度任务(scheduleSearch、searchGif、searchGif_interface、searchGif_interface.ResponseSuccess)
	 */
	public void scheduleSearch(final String keyword) 
	{
	    AZusLog.e("XIANZHEZLOGTAG", "GifServiceImpl searchGif schedule query = " + (keyword==null ? "null" : keyword));
	    
	    // Typing "c", "ca", "cat" within 500 ms removes each earlier runnable, so only
	    // searchGif("cat", false) runs, 500 ms after the last call.
	    if (pendingSearch != null) 
	    {
	        handler.removeCallbacks(pendingSearch);
	    }
	    pendingSearch = new Runnable() 
	    {
	        @Override
	        public void run() 
	        {
	            searchGif(keyword, false);
	        }
	    };
	    handler.postDelayed (pendingSearch, loadDelayMs);
	}
	
	/**
	 * 
	 * @param keyword		搜索的关键字
	 * @param loadMore		搜索的下一页
	 * 搜索gif执行方法
	 */
	private void searchGif(final String keyword, final boolean loadMore)
	{
		// Without a logged-in user nothing is sent and no broadcast goes out, so listeners get no
		// result for this search.
		final CurrentUser currentUser = LoginedUserManager.getCurrentUser();
		if (currentUser == null)
		{
			return;
		}
		// 设置搜索次数
		AnalyticsTracker.logGifSearch();
		AZusLog.e("XIANZHEZLOGTAG", "GifServiceImpl searchGif start =================== query = " 
									+ (keyword==null ? "null" : keyword) + "isLoadMore = " + loadMore);
		
		SearchGifRequest.Builder searchgifrequest = new SearchGifRequest.Builder();
		// baseinfo
		searchgifrequest.baseinfo(AppUtils.getBaseInfo());
		// uid
		searchgifrequest.uid(currentUser.getUserId());
		// 搜索的关键字
		searchgifrequest.keyword(keyword);
		//extra_info
		if(loadMore)
		{
			// Only page requests carry the cursor; a fresh search sends none, so the server starts
			// from the first page.
			searchgifrequest.extra_info(nextExtraInfo);
		}
		//query
		this.query = keyword;

		try 
		{
			EmptyAsyncCallback searchGif_interface = new EmptyAsyncCallback()
			{	
				@Override
				public void ResponseFail(int errorCode, String url, String errorMsg, byte[] postData) 
				{
					// Transport failures pass the RPC error code to listeners along with the
					// keyword and page flag, so they can match it to the request.
					AZusLog.e("XIANZHEZLOGTAG", "GifServiceImpl searchGif ResponseFail errorcode = " + errorCode);
					// 广播
					GifQueryBroadcast.broadcastQueryResult(errorCode, keyword, loadMore);
				}
				
				@Override
				public void ResponseSuccess(String url, byte[] data, byte[] response)
				{
					AZusLog.e("XIANZHEZLOGTAG", "GifServiceImpl searchGif ResponseSuccess ");
					
					try 
					{
						// A parse failure drops to the catch below, which only logs, so listeners
						// receive no broadcast in that case.
						SearchGifResponse user = WireUtils.parseMessage(response, SearchGifResponse.class);
						int code = user.ret;
						AZusLog.e(LOG_TAG, "ret =  " + code);
						
						// A non-zero server ret is forwarded as the broadcast code and nothing is
						// cached.
						if(code != 0)
						{
							GifQueryBroadcast.broadcastQueryResult(code, keyword, loadMore);
						}
						else
						{
							//add
							List<GifPB> gifs = user.gif;
							List<GifModel> notifyList = new ArrayList<GifModel>();
							// A null gif list counts as empty, so an empty page still updates the
							// cursor and is broadcast.
							if(gifs != null)
							{
								for(GifPB gif : gifs)
								{
									GifModel mGifModel = new GifModel();
									
									mGifModel.setGifid(gif.gifid);
									mGifModel.setHeight(gif.height);
									mGifModel.setWidth(gif.width);
									mGifModel.setPrevUrl(gif.prevurl);
									mGifModel.setUrl(gif.url);
									mGifModel.setMp4url(gif.mp4url);
									notifyList.add(mGifModel);
								}
							}

							// Cursor, hasMore and the cache are updated under this instance's lock
							// before code 0 is broadcast, so listeners reading the cache see the
							// new page.
							synchronized (GifManager.this)
							{
								GifManager.this.nextExtraInfo = user.next_extra_info;
								GifManager.this.hasMore = user.has_more;
								
								GifDao mGifDao = DaoManager.getInstance().getGifCache();
								mGifDao.replaceGifs(keyword, notifyList, loadMore);
								
								//广播
								GifQueryBroadcast.broadcastQueryResult(code, keyword, loadMore);
							}
						}
					} 
					catch (Exception e) 
					{
						AZusLog.e(LOG_TAG, "exception = " + e);
					}
				}
			};
			
			// Exceptions thrown while building or sending the request are only logged by the outer
			// catch; no broadcast follows.
			SocketRpcClient.callMethod("gifproxy.searchGif", searchgifrequest.build().toByteArray(), 
										10, searchGif_interface, true, true);
		}
		catch (Exception e) 
		{
			AZusLog.e(LOG_TAG, "exception = " + e);
		}
		
	}
	
	/**
	 * 
	 * @return true if a request for the next page of the current query was started
	 */
	public boolean loadMore()
	{
		// Returns false when the server reported no more pages or no search has succeeded yet;
		// before the first response, nextExtraInfo is null, so the result is false.
		if(!hasMore || nextExtraInfo == null)
		{
			return false;
		}
		
		searchGif(query, true);
		return true;
	}
	
	/**
	 * Copies a message's GIF blob into a model stamped with the current server time and hands it
	 * to addGif. addToServer is passed on as addGif's broadcast flag; the request is sent either
	 * way.
	 */
	public static void saveGifBlob(GifBlob gifBlob, boolean addToServer)
	{
		if(gifBlob == null)
		{
			return;
		}
		GifModel mGifModel = new GifModel();
		
		mGifModel.setGifid(gifBlob.gifid);
		mGifModel.setPrevUrl(gifBlob.prevUrl);
		mGifModel.setUrl(gifBlob.url);
		mGifModel.setMp4url(gifBlob.mp4url);
		mGifModel.setWidth(gifBlob.width);
		mGifModel.setHeight(gifBlob.height);
		mGifModel.setUpdated(SessionManager.getInstance().getServerTime());
		
		addGif(mGifModel, addToServer);
	}
	
	/**
	 * Sends the GIF to the server's saved list and caches it locally only when the server returns
	 * 0. With broadcast true, listeners get ACTION_CHAT_GIF_ADDED carrying -1 on transport failure
	 * or the server's ret otherwise.
	 */
	public static void addGif(final GifModel gif, final boolean broadcast)
	{
		if(gif == null)
		{
			return;
		}
		
		final CurrentUser currentUser = LoginedUserManager.getCurrentUser();
		if (currentUser == null)
		{
			return;
		}
		UserAddGifRequest.Builder useraddgifrequest = new UserAddGifRequest.Builder();
		// baseinfo
		useraddgifrequest.baseinfo(AppUtils.getBaseInfo());
		// uid
		useraddgifrequest.uid(currentUser.getUserId());
		//struct: gif
		GifPB.Builder gifpb = new GifPB.Builder();
		gifpb.gifid(gif.getGifid());
		gifpb.prevurl(gif.getPrevUrl());
		gifpb.url(gif.getUrl());
		gifpb.mp4url(gif.getMp4url());
		gifpb.width(gif.getWidth());
		gifpb.height(gif.getHeight());
		
		useraddgifrequest.gif(gifpb.build());
		
		EmptyAsyncCallback useraddgif_interface = new EmptyAsyncCallback()
		{
			@Override
			public void ResponseFail(int errorCode, String url, String errorMsg, byte[] postData) 
			{
				AZusLog.e(LOG_TAG, "userAddGif ResponseFail");
				
				//广播
				if(broadcast)
				{
					Intent intent = new Intent("ACTION_CHAT_GIF_ADDED");
					intent.putExtra("code", -1);
					LocalBroadcastHelper.sendLocalBroadcast(intent);
				}
			}

			@Override
			public void ResponseSuccess(String url, byte[] data, byte[] response)
			{
				try 
				{
					UserAddGifResponse user = WireUtils.parseMessage(response, UserAddGifResponse.class);
					AZusLog.e(LOG_TAG, "userAddGif ret =  " + user.ret);
					if(user.ret == 0)
					{
						//add
						GifDao mGifDao = DaoManager.getInstance().getGifCache();
						// If the DAO is null, the server-side add still stands but nothing is
						// cached locally.
						if (mGifDao!=null)
						{
							mGifDao.saveGif(gif);
						}
					}
					//广播
					if(broadcast)
					{
						Intent intent = new Intent("ACTION_CHAT_GIF_ADDED");
						intent.putExtra("code", user.ret);
						LocalBroadcastHelper.sendLocalBroadcast(intent);
					}
				} catch (Exception e) 
				{
					AZusLog.e(LOG_TAG, "exception = " + e);
				}
			}
		};
		
		SocketRpcClient.callMethod("gifproxy.userAddGif", useraddgifrequest.build().toByteArray(), 
									10, useraddgif_interface, true, false);
	}
	
	/**
	 * Null or empty ids are ignored. Unlike addGif this always broadcasts ACTION_CHAT_GIF_DELETED:
	 * -1 on transport failure, the server ret on a response, and the local rows are removed only
	 * when ret is 0.
	 */
	public static void deleteGif(final String gifId)
	{
		if(TextUtils.isEmpty(gifId))
		{
			return;
		}
		
		final CurrentUser currentUser = LoginedUserManager.getCurrentUser();
		if (currentUser == null)
		{
			return;
		}
		
		//构造request
		UserDelGifRequest.Builder userdelgifrequest = new UserDelGifRequest.Builder();
		// baseinfo
		userdelgifrequest.baseinfo(AppUtils.getBaseInfo());
		// uid
		userdelgifrequest.uid(currentUser.getUserId());
		//gif_id
		userdelgifrequest.gif_id(gifId);
		
		EmptyAsyncCallback userdelgif_interface = new EmptyAsyncCallback()
		{
			@Override
			public void ResponseFail(int errorCode, String url, String errorMsg, byte[] postData) 
			{
				AZusLog.e(LOG_TAG, "userDelGif ResponseFail");
				//广播
				Intent intent = new Intent("ACTION_CHAT_GIF_DELETED");
				intent.putExtra("code", -1);
				LocalBroadcastHelper.sendLocalBroadcast(intent);
			}

			@Override
			public void ResponseSuccess(String url, byte[] data, byte[] response)
			{
				try 
				{
					UserDelGifResponse user = WireUtils.parseMessage(response, UserDelGifResponse.class);
					AZusLog.e(LOG_TAG, "userDelGif ret =  " + user.ret);
					if(user.ret == 0)
					{
						//删除
						GifDao mGifDao = DaoManager.getInstance().getGifCache();
						if (mGifDao!=null)
						{
							mGifDao.deleteGifs(gifId);
						}
					}
					//广播
					Intent intent = new Intent("ACTION_CHAT_GIF_DELETED");
					intent.putExtra("code", user.ret);
					LocalBroadcastHelper.sendLocalBroadcast(intent);
				} catch (Exception e) 
				{
					AZusLog.e(LOG_TAG, "exception = " + e);
				}
			}
		};
		
		SocketRpcClient.callMethod("gifproxy.userDelGif", userdelgifrequest.build().toByteArray(), 
									10, userdelgif_interface, true, false);
	}
	
	/**
	 * 同步用户自定义图片(每次更新之前就先判断一遍是否需要同步自定义图片)
	 */
	public static void syncUserGifs()
	{
		// Proceeds only for a logged-in user with needSyncGif set and no sync in flight; the flag
		// is raised before sending, so a second call in the meantime returns at once.
		final CurrentUser user = LoginedUserManager.getCurrentUser();
		if (user == null)
		{
			return;
		}
		
		//判断是否需要同步
		boolean needSync = UserPrefs.getBooleanPref("needSyncGif", false);
		if(!needSync)
		{
			return;
		}
		
		//是否正在同步
		if(syncInProgress)
		{
			return;
		}
		
		syncInProgress = true;
		
		//构造request
		SyncUserGifRequest.Builder syncusergifrequest = new SyncUserGifRequest.Builder();
		// baseinfo
		syncusergifrequest.baseinfo(AppUtils.getBaseInfo());
		// uid
		syncusergifrequest.uid(user.getUserId());
		
		EmptyAsyncCallback syncusergif_interface = new EmptyAsyncCallback()
		{
			@Override
			public void ResponseFail(int errorCode, String url, String errorMsg, byte[] postData) 
			{
				AZusLog.e(LOG_TAG, "syncUserGif ResponseFail");
				
				syncInProgress = false;
			}

			@Override
			public void ResponseSuccess(String url, byte[] data, byte[] response)
			{
				try 
				{
					final SyncUserGifResponse mSyncUserGifResponse = WireUtils.parseMessage(response, SyncUserGifResponse.class);
					AZusLog.e(LOG_TAG, "syncUserGif ret =  " + mSyncUserGifResponse.ret);
					if(mSyncUserGifResponse.ret == 0)
					{
						// The pref is cleared as soon as the server answers 0, before the models
						// are saved; if saving throws on the work handler, its catch sets the pref
						// back so a later call retries.
						UserPrefs.putBooleanPref("needSyncGif", false);
						
						// Building and saving the models runs on the work handler's thread rather
						// than in the RPC callback.
						CocoServerNotifyImplBase.getWorkHandler().post (new Runnable () {
							
							@Override
							public void run() 
							{
								try 
								{
									//生成model
									List<GifPB> gifs = mSyncUserGifResponse.gif;
									List<GifModel> notifyList = new ArrayList<GifModel>();
									long serverTime = SessionManager.getInstance().getServerTime();
									// Each GIF gets an updated time that rises in response order;
									// with serverTime 5,000,000 the first gets 4,900,000 and the
									// second 4,900,001.
									int number = 100000;
									for(GifPB gif : gifs)
									{
										GifModel mGifModel = new GifModel();
										
										mGifModel.setGifid(gif.gifid);
										mGifModel.setPrevUrl(gif.prevurl);
										mGifModel.setUrl(gif.url);
										mGifModel.setMp4url(gif.mp4url);
										mGifModel.setUpdated(serverTime - (number--));
										// Width and height are set only when the server sent them;
										// otherwise the model keeps its defaults.
										if (gif.width != null)
										{
											mGifModel.setWidth(gif.width);
										}
										if (gif.height != null)
										{
											mGifModel.setHeight(gif.height);
										}
										
										notifyList.add(mGifModel);
									}
									
									GifDao mGifDao = DaoManager.getInstance().getGifCache();
									if (mGifDao!=null)
									{
										mGifDao.saveGifs(notifyList);
									}
								} 
								catch(Exception e)
								{
									AZusLog.e(LOG_TAG, "exception = " + e);
									UserPrefs.putBooleanPref("needSyncGif", true);
									
								}
							}
						});
					}
					// Cleared for any parsed response, so a non-zero ret leaves needSyncGif set
					// and a later call tries again.
					syncInProgress = false;
				} 
				catch (Exception e) 
				{
					AZusLog.e(LOG_TAG, "exception = " + e);
					syncInProgress = false;
				}
			}
		};
		
		SocketRpcClient.callMethod("gifproxy.syncUserGif", syncusergifrequest.build().toByteArray(), 
									10, syncusergif_interface, true, false);
	}
}
