/*
 * Runs one local search at a time over sessions, call logs, groups, contacts and public accounts,
 * and posts the result to a caller's Handler. The class is a single shared instance. search()
 * cancels any task still running, then queues a new SearchTask on a one-thread executor. The task
 * runs the SearchUtils queries in the background, checking for cancellation between steps. Unless
 * it was cancelled, it then sends a SEARCH_OK message with the SearchResult. A separate user list
 * is guarded by the class lock through setUsers and getUsers.
 */
package com.braranor.cocovoice.activity.search.manager;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.obrilia.android.util.AZusLog;
import com.obrilia.android.util.JSONUtils;
import com.braranor.cocovoice.activity.search.SearchConstants;
import com.braranor.cocovoice.activity.search.SearchUtils;
import com.braranor.cocovoice.dao.model.UserModel;
import com.braranor.cocovoice.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SearchManager {
    private static final String logTag = "a";
    private static SearchManager instance;
    /**
     * Holds the most recent task so the next search() can cancel it. Only a task started here is
     * ever stored.
     */
    private SearchTask currrentTask;
    /**
     * With one thread, queued searches run one after another in submission order. A newer search
     * waits until the cancelled one reaches its next isCancelled check and returns.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(1);
    static List<UserModel> users = new ArrayList<UserModel>();

    public synchronized static SearchManager getInstance() {
        if(instance == null) {
            synchronized (SearchManager.class) {
                if(instance == null) {
                    instance = new SearchManager();
                }
            }

        }

        return instance;
    }

    private SearchManager() {

    }

    /**
     * Requests that fail isValid are dropped without cancelling the current task, so an earlier
     * search can still deliver its result.
     */
    public void search(SearchRequestBean reqBean,Handler handler) {
        if(!reqBean.isValid()) {
            return;
        }
        AZusLog.d(logTag, "doSearch reqBean  = " + JSONUtils.toJson(reqBean));
        if(currrentTask != null) {
            // Passing true lets AsyncTask interrupt the worker thread. Each SearchUtils call still
            // runs to completion unless it reacts to the interrupt, and doInBackground checks
            // isCancelled only between calls.
            currrentTask.cancel(true);
            currrentTask = null;
        }
        currrentTask = new SearchTask(reqBean,handler);
        currrentTask.startSearch();
    }

    public void setUsers(List<UserModel> users) {
        synchronized (SearchManager.class) {
            // When AppUtils.isEmpty reports the list empty, null is stored instead of an empty
            // list, so getUsers callers must handle null. Otherwise a new ArrayList copy is kept,
            // so later changes to the caller's list are not seen.
            if(AppUtils.isEmpty(users)) {
                this.users = null;
            }
            else {
                this.users = new ArrayList<UserModel>(users);
            }

        }
    }

    public List<UserModel> getUsers() {
        synchronized (SearchManager.class) {
            return users;
        }
    }

    class SearchTask extends AsyncTask {
        Handler handler;
        SearchRequestBean request;

        public SearchTask(SearchRequestBean request,Handler handler) {
            this.request = request;
            this.handler = handler;
        }

        public void startSearch() {
            // API 11 is where executeOnExecutor appeared. On older devices execute() uses the
            // platform's default executor, not the single-thread one above.
            if (Build.VERSION.SDK_INT >= 11) {
                super.executeOnExecutor(executor);
            } else {
                super.execute();
            }

        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Returning null makes onPostExecute skip posting, so a search superseded before it
            // started produces no message.
            if(isCancelled()) {
                return null;
            }

            SearchResult result = new SearchResult(request);
            int type = request.type;
            switch (type) {
                // All five categories are queried in a fixed order, with a cancellation check
                // after each of the first four. Public account results go into the messages field.
                case SearchConstants.TYPE_ALL:
                    result.labels = SearchUtils.searchSessions(request.keyword);
                    if(isCancelled()){
                        return null;
                    }
                    result.callLogs = SearchUtils.searchCallLogs(request.keyword);
                    if (isCancelled()) {
                        return null;
                    }
                    result.groups =SearchUtils.searchGroups(request.keyword);
                    if (isCancelled()) {
                        return null;
                    }
                    result.users = SearchUtils.searchContacts(request.keyword);
                    if (isCancelled()) {
                        return null;
                    }
                    result.messages = SearchUtils.searchPublicAccounts(request.keyword);
                    break;
                case SearchConstants.TYPE_CONTACTS:
                    result.users = SearchUtils.searchContacts(request.keyword);
                    break;
                case SearchConstants.TYPE_CHATS:
                    result.labels = SearchUtils.searchSessions(request.keyword);
                    break;
                case SearchConstants.TYPE_CALLS:
                    result.callLogs = SearchUtils.searchCallLogs(request.keyword);
                    break;
                case SearchConstants.TYPE_FAV_GROUPS:
                    result.groups =SearchUtils.searchGroups(request.keyword);
                    break;
                case SearchConstants.TYPE_PUB_ACCOUNT:
                    result.messages = SearchUtils.searchPublicAccounts(request.keyword);
                    // A type matching no case still returns a SearchResult with every list null,
                    // and it is posted like any other result.
                    break;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Object o) {
            // AsyncTask runs this on the main thread. Both guards keep a cancelled or empty run
            // from reaching the handler.
            if(isCancelled()){
                return;
            }
            if(o == null) {
                return;
            }

            Message msg = handler.obtainMessage(SearchConstants.SEARCH_OK);
            if (o != null) {
                msg.obj = o;
            }
            handler.sendMessage(msg);
        }
    }

}
