/*
 * Holds the outcome of one search together with the request that produced it. SearchTask fills
 * users, groups, messages (public accounts), callLogs and labels (sessions) according to the
 * request type. A list left null means that category was not searched.
 */
package com.braranor.cocovoice.activity.search.manager;

import com.braranor.cocovoice.activity.search.model.SearchGroupModel;
import com.braranor.cocovoice.activity.search.model.SearchPublicAccountModel;
import com.braranor.cocovoice.activity.search.result.GroupSearchModel;
import com.braranor.cocovoice.activity.search.result.PublicAccountSearchModel;
import com.braranor.cocovoice.activity.search.result.SearchModel;
import com.braranor.cocovoice.dao.model.UserModel;
import com.braranor.cocovoice.dao.model.calllog.CallLogModel;

import java.util.List;

public class SearchResult implements Cloneable{
    /**
     * Carries the originating request so a receiver can tell which search this result answers.
     */
    public SearchRequestBean request;
    public List<UserModel> users = null;
    public List<GroupSearchModel> groups = null;

    public List<PublicAccountSearchModel> messages = null;
    public List<CallLogModel> callLogs = null;
    public List<SearchModel> labels = null;

    public List<SearchGroupModel> favGroups = null;
    public List<SearchPublicAccountModel> publicAccounts = null;
    public List<com.braranor.cocovoice.activity.search.model.SearchModel> chatHistorys = null;

    public SearchResult(SearchRequestBean request) {
        this.request = request;
    }
}
