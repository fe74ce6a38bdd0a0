/*
 * Turns a group record into a search-result row and renders it in one of two layouts, chosen by
 * the view type passed to the constructor. Layout 0 shows the highlighted group name and, when
 * setShowMemberCount(true) was called, a member-count line. Layout 1 shows the name plus a summary
 * that starts with a label and lists the matched members, each highlighted through
 * SearchHighlighter and separated by commas. The constructor tags the row as type 2 in group mode
 * through the shared SearchModel state, and bindView later reads the group and members fields it
 * stored.
 */
package com.braranor.cocovoice.activity.search.result;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.search.SearchHighlighter;
import com.braranor.cocovoice.dao.model.GroupModel;

import java.util.ArrayList;
import java.util.List;

public class GroupSearchModel extends SearchModel {

    /**
     * Replaced by the list passed to the constructor; only layout 1 of bindView reads it, in list
     * order.
     */
    private List<UserSearchModel> members = new ArrayList<UserSearchModel>();

    /**
     * 0 renders name plus optional member count, 1 renders name plus matched members; any other
     * value leaves both views untouched.
     */
    private int viewType;

    private boolean showMemberCount = false;

    /**
     * A null group returns at once, so type, mode, viewType and members keep their defaults and
     * group stays null.
     */
    public GroupSearchModel(GroupModel groupDB, int viewType,
                            List<UserSearchModel> members) {
        super();
        if (groupDB == null) {
            return;
        }
        this.group = groupDB;
        avatar = groupDB.getGroupAvatar();
        setType(2);
        this.members = members;
        this.viewType = viewType;
        setGroupMode();
    }

    public void setShowMemberCount(boolean showMemberCount) {
        this.showMemberCount = showMemberCount;
    }

    @Override
    public String getDisplayName2() {
        if (group != null) {
            return group.getDisplayName();
        }
        return "";
    }

    @Override
    public void bindView(String keyword, TextView viewName,
                         TextView viewSummary, Context context) {
        switch (viewType) {
        case 0:
            // getDisplayName2 is overridden below to return "" rather than null when no group is
            // set.
            title = getDisplayName2();
            setHighlightedText(keyword, viewName, "", title, "");
            message = null;
            if(showMemberCount){
                String member = "";
                // A count of zero or less leaves the summary empty but still visible, so the row
                // keeps its second line.
                if(group.getMemberCount()>0){
                    member = BabaApplication.getAppContext().getString(R.string.baba_ios_group_groupmems,group.getMemberCount());
                }
                viewSummary.setVisibility(View.VISIBLE);
                viewSummary.setText(member);
            } else{
                viewSummary.setVisibility(View.GONE);
            }
            break;
        case 1:
            title = group.getDisplayName();
            viewSummary.setVisibility(View.VISIBLE);
            setHighlightedText(keyword, viewName, "", title, "");
        	SpannableStringBuilder sb = new SpannableStringBuilder();
        	// The builder starts with the label, so it is never empty when the trailing-comma
        	// check runs.
        	sb.append(context.getString(R.string.chat_search_group_member));
            for (UserSearchModel model : members) {
                switch (model.getViewType()) {
                case 2:
                    // Members without an alias show only their highlighted nickname. Members with
                    // one show "alias(nickname)"; for example alias "Bo" and nickname "Bob" append
                    // "Bo(Bob),".
                    if (TextUtils.isEmpty(model.getUser().getAlias())) {
                    	SpannableStringBuilder displayName2 = SearchHighlighter.highlightMatches(keyword, viewSummary, model.getUser().getNickName());
                    	// A null highlight result skips both the name and its comma.
                    	if(displayName2 != null){  
                        	sb.append(displayName2);
                        	sb.append(",");
                    	}

                        
                    } else {

                    	SpannableStringBuilder alias = SearchHighlighter.highlightMatches(keyword, viewSummary, model.getUser().getAlias());
                    	if(alias != null){  
                        	sb.append(alias);
                    	}
                    	SpannableStringBuilder nickName = SearchHighlighter.highlightMatches(keyword, viewSummary, model.getUser().getNickName());
                    	if(nickName != null){
                        	sb.append("(");
                        	sb.append(nickName);
                            sb.append(")");
                    	}
                    	// The comma is appended even when neither alias nor nickname produced
                    	// text.
                    	sb.append(",");

                        
                    }

                    break;
                // Display-name matches add the highlighted name once.
                case 3: {
                    SpannableStringBuilder displayName = SearchHighlighter.highlightMatches(keyword, viewSummary, model.getUser().getDisplayName());
                    if(displayName != null){
                        sb.append(displayName);
                        sb.append(",");
                    }
                    break;
                }
                default:
                    break;
                }
            }
            // drop the trailing separator, if there is one
            viewSummary.setText(sb.length() > 0 && sb.charAt(sb.length() - 1) == ',' ? sb.subSequence(0, sb.length() - 1) : sb);
            break;
        default:
            break;
        }
    }

}
