/*
 * A conversation search row, type 4, built from a session, user, public account or group. Each
 * constructor records that entity, captures a title and, where available, an avatar, and sets the
 * matching mode. bindView shows only the highlighted title and hides the summary. Ordering comes
 * from SortableSearchModel's caller-set sort key.
 */
package com.braranor.cocovoice.activity.search.result;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.braranor.cocovoice.activity.session.list.SessionInfo;
import com.braranor.cocovoice.dao.model.GroupModel;
import com.braranor.cocovoice.dao.model.PublicAccountModel;
import com.braranor.cocovoice.dao.model.SessionModel;
import com.braranor.cocovoice.dao.model.UserModel;

public class SessionSearchModel extends SortableSearchModel {
    
    public SessionSearchModel(SessionInfo sessionInfo) {
        super();
        if (sessionInfo == null) {
            return;
        }
               
        setType(4);
        // A new SessionModel carries only the id, so getId can return it; user and group stay null
        // and do not shadow it.
        session = new SessionModel();
        session.setSessionId(sessionInfo.getId() + "");
        title = sessionInfo.getName();
        // Session rows use user mode and get no avatar.
        setUserMode();
    }

    public SessionSearchModel(UserModel userModel) {
        super();
        if (userModel == null) {
            return;
        }
               
        setType(4);
        this.user = userModel;
        title = this.user.getDisplayName();
        avatar = this.user.getAvatarPrevUrl();
        setUserMode();
    }


    public SessionSearchModel(PublicAccountModel publicAccountDB) {
        super();
        if (publicAccountDB == null) {
            return;
        }
               
        setType(4);
        this.publicAccount = publicAccountDB;
        title = publicAccount.getName();
        avatar = publicAccount.getPreAvatar();
        setPublicAccountMode();
    }

    public SessionSearchModel(GroupModel groupDB) {
        super();
        if (groupDB == null) {
            return;
        }
               
        setType(4);
        this.group = groupDB;
        // The title is captured once here, so later renames of the group do not reach the row.
        title = groupDB.getDisplayName();
        avatar = group.getGroupAvatar();
        setGroupMode();
    }

    @Override
    public void bindView(String keyword, TextView viewName,
                         TextView viewSummary, Context context) {
        setHighlightedText(keyword, viewName, "", title, "");
        viewSummary.setVisibility(View.GONE);
    }

}
