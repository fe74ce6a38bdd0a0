/*
 * Base for every search-result row. It holds the entity the row was built from (user, group,
 * session or public account), a numeric row type and a display mode, plus the title and message
 * text that subclasses fill in while binding. Subclass constructors set one entity and call
 * setType and one mode setter. getId and getDisplayName2 return the first non-null entity in a
 * fixed order. Natural ordering goes through compareModels, and setHighlightedText is the shared
 * helper that draws keyword highlights into a TextView.
 */
package com.braranor.cocovoice.activity.search.result;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.widget.TextView;

import com.braranor.cocovoice.activity.search.SearchHighlighter;
import com.braranor.cocovoice.dao.model.GroupModel;
import com.braranor.cocovoice.dao.model.PublicAccountModel;
import com.braranor.cocovoice.dao.model.SessionModel;
import com.braranor.cocovoice.dao.model.UserModel;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.WordSplitter;

import java.io.Serializable;

public abstract class SearchModel implements Serializable, Comparable {
    private static String tag = "c";

    /**
     * Row kind set by subclasses: 0 user, 2 group, 3 message, 4 session, 5 public account, 6
     * public-account result.
     */
    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * 0 user, 1 group, 2 public account; user is also the default when no setter runs.
     */
    private int mode;

    protected void setUserMode() {
        this.mode = 0;
    }

    protected void setPublicAccountMode() {
        this.mode = 2;
    }

    protected void setGroupMode() {
        this.mode = 1;
    }

    public int getMode() {
        return mode;
    }

    protected String avatar;

    protected UserModel user;

    protected GroupModel group;
    
    protected SessionModel session;
    
    protected PublicAccountModel publicAccount;

    protected String title;

    protected String message;

    public UserModel getUser() {
        return user;
    }

    public GroupModel getGroup() {
        return group;
    }

    public PublicAccountModel getPublicAccount() {
        return publicAccount;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Checks user, then group, then public account; session is never consulted, and null is
     * returned when none is set.
     */
    public String getDisplayName2() {
        if (user != null) {
            return user.getDisplayName();
        } else if (group != null) {
            return group.getDisplayName();
        } else if(publicAccount!=null){
            return publicAccount.getName();
        }
        return null;
    }

    /**
     * Unlike getDisplayName2, this checks session before public account; it returns null when
     * every entity is null.
     */
    public String getId() {
        if (user != null) {
            return String.valueOf(user.getUserId());
        } else if (group != null) {
            return String.valueOf(group.getId());
        } else if(session!=null){
            return String.valueOf(session.getSessionId());
        } else if(publicAccount!=null){
            return String.valueOf(publicAccount.getPid());
        }
        return null;
    }

    /**
     * The argument must be a SearchModel, or the cast throws ClassCastException.
     */
    @Override
    public int compareTo(Object model) {
    	return compareModels((SearchModel) model);
    	
    }

    
    @Override
    public String toString() {
        return "SearchModel [type=" + type + ", avatar=" + avatar + ", title="
                + title + ", message=" + message + ", mUserInfoDB="
                + user + "]";
    }

    public static void setHighlightedText(String highlight, TextView view,
                                             String prefix, String text,
                                             String suffix) {

        // A null view, text, prefix or suffix leaves the view's previous text in place.
        if (view == null || text == null || suffix == null || prefix == null) {

            return;
        }

        // Only text is passed to the highlighter, so a prefix such as a "Name: " label is never
        // highlighted.
        view.setText(new SpannableStringBuilder(prefix).append(
                SearchHighlighter.highlightMatches(highlight, view, text)).append(
                suffix));

    }

    /**
     *  descending by display name
     */
    public int compareModels(SearchModel model2) {
        return -AppUtils.compareStrings(getDisplayName2(), model2.getDisplayName2());
    }

    public abstract void bindView(String keyword, TextView viewName,
                                  TextView viewSummary, Context context);
    
	/**
	 * Passes the display name through WordSplitter, which may receive null when no entity is set.
	 */
	public String getSpelling() {
		return WordSplitter.splitWords(getDisplayName2());
	}

    /**
     * No-op by default; MessageSearchModel overrides it to show the first message's time.
     */
    public void bindTimeView(TextView timeView) {
         
    }


}
