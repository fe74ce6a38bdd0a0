/*
 * Runs local searches off the UI thread and posts the results back through a Handler. doSearch
 * drops invalid requests, cancels any task still in flight, and starts a new SearchAsyncTask on a
 * one-thread executor. That task fills a SearchResult for the request's category through
 * SearchHelper, checking for cancellation between steps. If it was not cancelled, it sends the
 * result to the caller's Handler as a SEARCH_OK message. A static contact list is kept alongside
 * and is read and replaced under the class lock, the same lock getInstance uses.
 */
package com.braranor.cocovoice.activity.search.manager;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.obrilia.android.util.AZusLog;
import com.obrilia.android.util.JSONUtils;
import com.braranor.cocovoice.activity.search.SearchConstants;
import com.braranor.cocovoice.activity.search.SearchHelper;
import com.braranor.cocovoice.dao.model.UserModel;
import com.braranor.cocovoice.utils.HelperFunc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SearchLocalManager {

	/**
	 * Starts as an empty list, but updateContactCache stores null for empty input, so readers of
	 * getContactCache must handle null.
	 */
	static List<UserModel> contactCache = new ArrayList<UserModel>();
	
    private static final String TAG = SearchLocalManager.class.getSimpleName();
    private static SearchLocalManager instance = null;
    /**
     * With a single thread, tasks run one after another in submission order. A newer search waits
     * until the cancelled older one returns, which the cancellation checks in doInBackground keep
     * short.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(1);
    /**
     * Holds only the most recent task, so the next doSearch can cancel it before starting its own.
     */
    private SearchAsyncTask searchTask;

    private SearchLocalManager() {
    }

    /**
     * Creates the one shared instance on first use. The static synchronized method locks the class
     * object, the same lock the cache methods take.
     */
    public static synchronized SearchLocalManager getInstance() {
        if (instance == null) {
            synchronized (SearchLocalManager.class) {
                if (instance == null) {
                    instance = new SearchLocalManager();
                }
            }
        }
        return instance;
    }

    /**
     * An invalid request returns without sending any message. Cancelling the older task with
     * interrupt set keeps its onPostExecute from posting a stale result after this one starts.
     */
    public void doSearch(final SearchRequestBean reqBean, final Handler mHandler) {
        if(!reqBean.isValid()) {
            return;
        }
        AZusLog.d(TAG, "doSearch reqBean  = " + JSONUtils.toJson(reqBean));
        if (searchTask != null) {
            searchTask.cancel(true);
            searchTask = null;
        }
        searchTask = new SearchAsyncTask(reqBean, mHandler);
        searchTask.startSearch();
    }
    /**
     * An empty list clears the cache to null. Any other list is copied, so later changes to the
     * caller's list do not reach the cache.
     */
    public void updateContactCache(List<UserModel> list) {
    	synchronized (SearchLocalManager.class) {
    		if(HelperFunc.isEmpty(list)) {
    			contactCache = null;
    		}else {
    	    	contactCache = new ArrayList<UserModel>(list);
    		}
		}
    	
	}
    /**
     * Returns the shared list itself, not a copy, and may return null.
     */
    public List<UserModel> getContactCache(){
    	synchronized (SearchLocalManager.class) {
    		return contactCache;
		}
    	
    }

    /**
     * Publishes no progress; the search result is returned as a plain Object and handed to
     * onPostExecute.
     */
    @SuppressLint("NewApi")
    class SearchAsyncTask extends AsyncTask<Object, HashMap<String, Object>, Object> {

        SearchRequestBean request;
        Handler handler;

        public SearchAsyncTask(SearchRequestBean request, Handler handler) {
            this.request = request;
            this.handler = handler;
        }

        @SuppressLint("NewApi")
        public void startSearch() {
            // From API 11 it runs on the manager's single-thread executor, so tasks stay in order;
            // older platforms use the default execute.
            if (Build.VERSION.SDK_INT >= 11) {
                super.executeOnExecutor(executor);
            } else {
                super.execute();
            }
        }

        @Override
        protected Object doInBackground(Object... params) {
            // Skips all work when cancellation came before the task started running.
            if (isCancelled()) {
                return null;
            }
            SearchResult result = new SearchResult(this.request);
            // A type matching none of these cases returns a SearchResult with no category filled
            // in.
            switch (this.request.type) {
                case SearchConstants.TYPE_ALL:
                    // search every category, stopping as soon as the task is cancelled
                    result.chatHistorys = SearchHelper.searchAllMsgHistory(this.request.keyword);
                    if (isCancelled()) {
                        return null;
                    }

                    result.callLogs = SearchHelper.searchAllCallLogs(this.request.keyword);
                    if (isCancelled()) {
                        return null;
                    }

                    result.favGroups = SearchHelper.searchAllFavoriteGroups(this.request.keyword);
                    if (isCancelled()) {
                        return null;
                    }
                    result.users = SearchHelper.searchAllContactsFromCache(this.request.keyword);
                    if (isCancelled()) {
                        return null;
                    }
                    result.publicAccounts = SearchHelper.searchAllPublicAccounts(this.request.keyword);
                    break;
                case SearchConstants.TYPE_CONTACTS:
                    result.users = SearchHelper.searchAllContactsFromCache(this.request.keyword);
                    break;
                case SearchConstants.TYPE_CHATS:
                    result.chatHistorys = SearchHelper.searchAllMsgHistory(this.request.keyword);
                    break;
                case SearchConstants.TYPE_CALLS:
                    result.callLogs = SearchHelper.searchAllCallLogs(this.request.keyword);
                    break;
                case SearchConstants.TYPE_FAV_GROUPS:
                    result.favGroups = SearchHelper.searchAllFavoriteGroups(this.request.keyword);
                    break;
                case SearchConstants.TYPE_PUB_ACCOUNT:
                    result.publicAccounts = SearchHelper.searchAllPublicAccounts(this.request.keyword);
                    break;
            }

            return result;
        }

        @Override
        protected void onPostExecute(Object result) {
            // AsyncTask normally calls onCancelled instead of this method for a cancelled task;
            // this check also covers a cancel that races with completion.
            if (isCancelled()) {
                return;
            }
            // A null result comes only from a cancelled background run, and then no message is
            // sent.
            if (result != null) {
                Message message = handler.obtainMessage(SearchConstants.SEARCH_OK);
                if (result != null) {
                    message.obj = result;
                }
                handler.sendMessage(message);
            }

        }

    }

}
