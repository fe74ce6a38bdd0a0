/*
 * Renders a user search hit in one of two layouts chosen by viewType. Layout 2 shows the alias, or
 * the display name when there is no alias, with a secondary line. Layout 3 shows the display name
 * with a username-labelled copy below. bindNotificationView follows the same branches but takes
 * names from getNotificationName(true). Rows are type 0, and GroupSearchModel reads getViewType to
 * decide how each member appears in its member list.
 */
package com.braranor.cocovoice.activity.search.result;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.braranor.baba.R;
import com.braranor.cocovoice.dao.model.UserModel;
import com.braranor.cocovoice.utils.PhoneNumberFormatter;

public class UserSearchModel extends SearchModel {

    /**
     * Only 2 and 3 render anything; other values leave both views untouched.
     */
    private int viewType = 0;
    /**
     * Set only by the constructor; nothing in this class reads it.
     */
    public boolean highlighted = false;
    public UserSearchModel(UserModel userModel, int viewType,
                           boolean highlighted) {
        super();
        // A null user returns early and leaves user null, so the bind methods require a non-null
        // user.
        if (userModel == null) {
            return;
        }
        avatar = userModel.getAvatarPrevUrl();
        setType(0);
        this.user = userModel;
        this.viewType = viewType;
        this.highlighted = highlighted;
    }

    @Override
    public void bindView(String keyword, TextView viewName,
                         TextView viewSummary, Context context) {
        switch (viewType) {
        case 2:
            // With no alias the summary shows the user's note when isBaba() is true, otherwise a
            // phone number built from the id; for example id 4412345 is formatted from "+4412345".
            if (TextUtils.isEmpty(user.getAlias())) {
                title = user.getDisplayName();
                setHighlightedText(keyword, viewName, "", title,
                        "");
                viewSummary.setVisibility(View.VISIBLE);
                if (user != null&&user.isBaba() ) {
                    message = user.getDisPlayNote();
                } else{
                    message = PhoneNumberFormatter.formatWithCountryCode(null,
                            "+" + user.getUserId());
                }
                setHighlightedText(keyword, viewSummary, "",
                        message, "");

            } else {
                // With an alias, the name line shows the alias and the summary shows "Name: " plus
                // the display name, with only the display-name part highlighted.
                title = user.getAlias();
                String nickName = context.getString(R.string.Name) + ": "+ user.getDisplayName();
                message = nickName;

                setHighlightedText(keyword, viewName, "", title, "");
                setHighlightedText(keyword, viewSummary,
                        context.getString(R.string.Name) + ": ", user.getDisplayName(), "");
                viewSummary.setVisibility(View.VISIBLE);
                
            }
            break;

        case 3:
            title = user.getDisplayName();
            // message keeps the full labelled string, while the view gets the same text with the
            // label left unhighlighted.
            message = context.getString(R.string.username) + ": "
                    + user.getDisplayName();
            setHighlightedText(keyword, viewName, "", title, "");
            setHighlightedText(keyword, viewSummary,
                    context.getString(R.string.username) + ": ", user.getDisplayName(), "");
            viewSummary.setVisibility(View.VISIBLE);
            break;
        default:
            break;
        }
    }
    
    /**
     * Same branches and visibility rules as bindView, with each displayed name taken from
     * getNotificationName(true).
     */
    public void bindNotificationView(String keyword, TextView viewName,
            TextView viewSummary, Context context) {
        switch (viewType) {
        case 2:
            if (TextUtils.isEmpty(user.getAlias())) {
                title = user.getNotificationName(true);
                setHighlightedText(keyword, viewName, "", title,
                        "");
                viewSummary.setVisibility(View.VISIBLE);
                if (user != null&&user.isBaba() ) {
                    message = user.getDisPlayNote();
                } else{
                    message = PhoneNumberFormatter.formatWithCountryCode(null,
                            "+" + user.getUserId());
                }
                setHighlightedText(keyword, viewSummary, "",
                        message, "");

            } else {
                title = user.getAlias();
                String nickName = context.getString(R.string.Name) + ": "+ user.getNotificationName(true);
                message = nickName;

                setHighlightedText(keyword, viewName, "", title, "");
                setHighlightedText(keyword, viewSummary,
                        context.getString(R.string.Name) + ": ", user.getNotificationName(true), "");
                viewSummary.setVisibility(View.VISIBLE);
                
            }
            break;

        case 3:
            title = user.getNotificationName(true);
            message = context.getString(R.string.username) + ": "
                    + user.getNotificationName(true);
            setHighlightedText(keyword, viewName, "", title, "");
            setHighlightedText(keyword, viewSummary,
                    context.getString(R.string.username) + ": ", user.getNotificationName(true), "");
            viewSummary.setVisibility(View.VISIBLE);
            break;
        default:
            break;
        }
    }
    /**
     * GroupSearchModel switches on this value to format each matched member.
     */
    public int getViewType() {
        return viewType;
    }

}
