package com.braranor.cocovoice.activity.news;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.braranor.baba.BabaAppRuntime;
import com.braranor.baba.BabaApplication;
import com.braranor.cocovoice.activity.helper.SettingHelper;
import com.braranor.cocovoice.dao.CocoDBFactory;
import com.braranor.cocovoice.dao.SomaNewsDao;
import com.braranor.cocovoice.dao.model.SomaNewsItemModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Holds the in-memory news cache, the current headline and the time of the last full or pull-down
 * refresh. Only updateCache trims the cache to cacheSize (50) items.
 */
public class SomaNewsManager {

	public static int FULL_REFRESH_NUM = 30;
	private static SomaNewsManager instance = null;
	private NewsRequester requester = NewsRequester.getInstance();
	private SomaNewsItemModel headline = null;
	private final int cacheSize = 50;
	private long lastRefreshTime = 0;
	public long getLastFreshTime(){
		return lastRefreshTime;
	}
	private ArrayList<SomaNewsItemModel> newsList = new ArrayList<SomaNewsItemModel>();

	private SomaNewsManager() {
		// Restores the last refresh time from settings so the auto-refresh throttle carries over
		// between app runs.
		lastRefreshTime = SettingHelper.getSomanewsLastRefresh();
	}

	public static SomaNewsManager getInstance() {
		if (instance == null) {
			instance = new SomaNewsManager();
		}
		return instance;
	}

	/**
	 * 清空所有新闻
	 */
	public void clearLocalNews() {
		newsList.clear();
		saveNewsToDB();
	}


	/**
	 * 加载本地新闻.
	 * 
	 * @param newsFacheExpired
	 *            如果true，可以自动刷新或没有取到时从服务器取.
	 * @param limit
	 *            -1 返回全部数据，否则最多返回前 limit 条数据.
	 * 
	 */
	public List<SomaNewsItemModel> loadLocalNews(boolean insideNewslistfragment, int limit,boolean newsFacheExpired,boolean appstartInitsoma) {
		HeadlineHelper.formatList(newsList);
		List<SomaNewsItemModel> ret = new ArrayList<SomaNewsItemModel>(newsList);

		if (insideNewslistfragment) {// 如果newslistfragment is being opened, do something
			// Refreshes when the throttle allows it, or when nothing is cached yet.
			if (canAutoFresh(insideNewslistfragment) || ret != null && ret.size() == 0) {
				getFullrefreshNews();
			}
		} else {//if NewsListFragment is closed, check if newsfacheExpired.
			//如果第一条有效的普通新闻已超过两天，则全量刷新
			SomaNewsItemModel msg = HeadlineHelper.getFirstValidNormalModel(ret);
			// If the first valid normal item is at least two days old (1000 * 3600 * 24 * 2 =
			// 172,800,000 ms), a full refresh starts only when appstartInitsoma is set. The caller
			// then gets an empty list rather than the old items.
			if (msg != null && System.currentTimeMillis() - msg.create_time >= 1000 * 3600 * 24*2&&appstartInitsoma) {

				getFullrefreshNews();
				ret = new ArrayList<SomaNewsItemModel>();

			} else {
				if (limit != -1)
				{
					// Clamps limit to the list size. For example, limit 10 with 4 items returns 4.
					int size = limit > ret.size() ? ret.size() : limit;
					ret = ret.subList(0, size); 
				}
				if (newsFacheExpired) {
					if (canAutoFresh(insideNewslistfragment) || ret != null && ret.size() == 0) {
						getFullrefreshNews();
					}
				}
			}
		}

		return ret;
	}

	public List<SomaNewsItemModel> loadLocalNews(boolean insideNewslistfragment, int limit) {
		return loadLocalNews(insideNewslistfragment, limit, false, false);
	}

	/**
	 * 加载本地新闻.
	 * 
	 * @param insideNewslistfragment
	 */
	public List<SomaNewsItemModel> loadLocalNews(boolean insideNewslistfragment) {
		return loadLocalNews(insideNewslistfragment, -1, true, true);
	}

	public void requestRemoteNews() {
		loadLocalNews(false);
	}

	/**
	 * 从dao读取数据
	 */
	public void loadNewsFromDB() {
		// A reload replaces the whole cache. If the DAO is null, the cache stays empty and
		// headline keeps its old value.
		synchronized (newsList) {
			newsList.clear();

			SomaNewsDao dao = CocoDBFactory.getInstance().getSomanewsDao();

			if (dao != null) {
				List<SomaNewsItemModel> queryNewsList = HeadlineHelper.formatList(dao.getAll());
				if (queryNewsList == null || queryNewsList.size() == 0) {
					headline = null;
					return;
				} else {
					newsList.addAll(queryNewsList);

					// The headline is taken only from index 0, and only when HeadlineHelper
					// accepts it.
					headline = HeadlineHelper.isValidHeadline(queryNewsList.get(0)) ? queryNewsList.get(0) : null;
				}
			}
		}
	}

	public void markNewsAsRead(String msgid, long createtime) {
		synchronized (newsList) {
			if (newsList.size() == 0) {
				return;
			}
			// A createtime older than the last cached item's create_time is ignored without
			// scanning the list.
			if (createtime < newsList.get(newsList.size() - 1).create_time) {
				return;
			}
			for (SomaNewsItemModel m : newsList) {
				if (m.news_id.equals(msgid)) {
					if (!m.read) {
						m.read = true;
					}
					break;
				}
			}
		}
	}

	/**
	 * 未读新闻个数
	 * 
	 */
	public int getUnreadCount() {
		return SettingHelper.getSomanewsUnread();
	}

	public void clearUnreadCount() {
		SettingHelper.clearSomanewsUnread();
	}

	public void increaseUnreadCount() {
		SettingHelper.increaseSomanewsUnread();
	}

	public boolean updateHeadLineIfneed(SomaNewsItemModel top, SomaNewsItemModel msg) {
		// Returns true when top is null, or when msg is a headline and top is not. The headline is
		// replaced only when both are headlines and msg is newer.
		boolean ifHeadeLineChange = true;

		if (top != null) {
			if (!msg.isHeadLine) {
				ifHeadeLineChange = false;
			} else {
				if (top.isHeadLine) {
					if (msg.create_time > top.create_time) {
						updateHeadLineIfneed(msg);
					} else {
						ifHeadeLineChange = false;
					}
				}
			}
		}
		return ifHeadeLineChange;
	}

	/**
	 * @param b
	 *            与当前headline比较，满足条件则更新，否则放弃.
	 */
	public boolean updateHeadLineIfneed(SomaNewsItemModel b) {
		boolean ifHeadeLineChange = false;
		if (b.isHeadLine) {
			if (headline == null) {
				insertHeadline(b);
				ifHeadeLineChange = true;
			} else if (b.create_time > headline.create_time || (b.create_time == headline.create_time && !b.news_id.equals(headline.news_id))) {
				insertHeadline(b);
				ifHeadeLineChange = true;
			}
		}
		return ifHeadeLineChange;
	}

	private void insertHeadline(SomaNewsItemModel b) {
		// Sorting happens before the add, so the new headline ends up at index 0.
		if (HeadlineHelper.hasHeadline(newsList))
		{
			Collections.sort(newsList, new NewsComparator());
		}
		newsList.add(0, b);
		headline = b;
	}

	/**
	 * @param l1
	 * @param l2
	 * @return true if l1 same with l2
	 */
	public boolean compareListReturnIfSame(List<SomaNewsItemModel> l1, List<SomaNewsItemModel> l2) {
		StringBuilder l1Str = new StringBuilder("");
		for (SomaNewsItemModel news : l1) {
			l1Str.append(String.valueOf(news.news_id).length()).append(':').append(news.news_id);
		}
		StringBuilder l2Str = new StringBuilder("");
		for (SomaNewsItemModel news : l2) {
			l2Str.append(String.valueOf(news.news_id).length()).append(':').append(news.news_id);
		}
		// Two lists count as the same when their ids match one by one. Order matters.
		return l1Str.toString().equals(l2Str.toString());
	}

	/**
	 * 比较新旧数据，有变化时更新本地cache并发出broadcast
	 */
	public void updateCache(List<SomaNewsItemModel> available) {
		// Null or empty input counts as an empty list, so a non-empty cache is replaced and a
		// broadcast is sent.
		if (available == null || available.size() == 0) {
			available = new ArrayList<SomaNewsItemModel>();
		}
		boolean ifChange = true;// 数据比以前有变动的标志.
		// Below capacity, size and ids must match exactly. At capacity, only the first 50 incoming
		// items are compared.
		if (newsList.size() < cacheSize) {
			if (newsList.size() == available.size() && compareListReturnIfSame(available, newsList)) {
				ifChange = false;
			}
		} else {
			if (available.size() >= cacheSize && compareListReturnIfSame(available.subList(0, cacheSize), newsList)) {
				ifChange = false;
			}
		}

		if (ifChange) {

			headline = HeadlineHelper.findHeadlineFromListIFExist(available);
			if (available.size() > cacheSize) {
				newsList = new ArrayList<SomaNewsItemModel>(available.subList(0, cacheSize));
			} else {
				newsList = new ArrayList<SomaNewsItemModel>(available);
			}
			// The broadcast is sent only when the cache content changed.
			Intent i = new Intent("ACTION_CACHE_UPDATED");
			LocalBroadcastManager.getInstance(BabaApplication.getAppContext()).sendBroadcast(i);
		}
	}

	/**
	 * 把list写到db里
	 */
	public synchronized void saveNewsToDB() {
		SomaNewsDao dao = CocoDBFactory.getInstance().getSomanewsDao();
		if (dao != null) {
			try {
				// Save errors are swallowed, and the in-memory cache stays as it is.
				dao.saveAll(newsList);
			} catch (Throwable e) {
			}
		}
	}

	public boolean canAutoFresh(boolean insideNewslistfragment) {
		boolean ret = true;
		if (lastRefreshTime != 0) {
			Date lastfresh = new Date(lastRefreshTime);
			Date now = new Date(BabaAppRuntime.getInstance().getServerTimeMillisecond());

			// Allows one auto refresh per half-hour slot of the same day of the month. Last 10:05,
			// now 10:20 gives false. Last 10:20, now 10:40 gives true because the half-hour mark
			// was crossed. Any later hour gives true.
			if (now.getDate() == lastfresh.getDate() && now.getHours() <= lastfresh.getHours()) {
				if (now.getHours() != lastfresh.getHours()) {
					ret = false;
				} else if (now.getMinutes() - lastfresh.getMinutes() <= 30
						&& (now.getMinutes() <= 30 || lastfresh.getMinutes() >= 30)) {
					ret = false;
				}
			}
		}
		return ret;
	}

	public void getFullrefreshNews() {
		getSomaNews(1, -1, -1);
	}

	public void getPulldownNews(long prevnewsid) {
		getSomaNews(3, prevnewsid, -1);
	}

	/**
	 * @param responseTo
	 *            1. Full refresh 2. Pull up 3. Pull down
	 */
	public void getSomaNews(int responseTo, long startmsgid, long endmsgid) {
		requester.getSomaNews(responseTo, startmsgid, endmsgid, new NewsRequester.ReturnedNewsHandler() {

			@Override
			public ArrayList<SomaNewsItemModel> handleReturnedNews(final int responseTo, ArrayList<SomaNewsItemModel> recvNewsList) {

				// A pull up (2) does not reset the refresh throttle.
				if (responseTo != 2) {
					lastRefreshTime = BabaAppRuntime.getInstance().getServerTimeMillisecond();
					SettingHelper.saveSomanewsLastRefresh(lastRefreshTime);
				}

				HeadlineHelper.formatList(recvNewsList);

				/**
				 * 1. 设置置顶. 2. 封装更新.（包含比较，更新本地cache，发出broadcast）
				 */
				if (responseTo == 1) {
					// On a full refresh that brought no headline, the current unexpired headline
					// is kept at the top.
					if (!HeadlineHelper.hasHeadline(recvNewsList) && headline != null && !HeadlineHelper.headLineExpired(headline)) {
						recvNewsList.add(0, headline);
					}
					updateCache(recvNewsList);
				}
				return recvNewsList;
			}

		});

	}

}
