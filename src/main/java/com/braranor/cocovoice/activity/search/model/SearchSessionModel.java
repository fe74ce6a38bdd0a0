/*
 * Represents a conversation hit in search results. Each of the five constructors takes a different
 * source record and sets the title, the avatar where the source has one, and the matching chat
 * type. Only the highlighted title is rendered, and the avatar comes from the stored field.
 */
package com.braranor.cocovoice.activity.search.model;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.braranor.cocovoice.activity.session.item.SessionContactModel;
import com.braranor.cocovoice.dao.model.GroupModel;
import com.braranor.cocovoice.dao.model.PublicAccountModel;
import com.braranor.cocovoice.dao.model.SessionModel;
import com.braranor.cocovoice.dao.model.UserModel;

public class SearchSessionModel extends SearchChatBaseModel {

	/**
	 * Sets no avatar, so getAvatarUrl returns null for this kind.
	 */
	public SearchSessionModel(SessionModel sessionModel) {
		if (sessionModel == null) {
			return;
		}
		setType(SEARCH_SESSION);
		mSessionModel = sessionModel;
		title = mSessionModel.getSessionName();
	    setP2pChatType();
	}

	public SearchSessionModel(SessionContactModel sessionContactModel) {

		if (sessionContactModel == null) {
			return;
		}
		setType(SEARCH_SESSION);
		// Builds a new session record whose id is the contact's uid as text, for example uid 42
		// becomes "42". getSessionId then returns "42" through the session branch, while
		// getSessionValue returns -1.
		mSessionModel = new SessionModel();
		mSessionModel.setSessionId(sessionContactModel.getUid() + "");
		title = sessionContactModel.getDisplayName();
	    setP2pChatType();

	}

	public SearchSessionModel(UserModel usermodel) {
		if (usermodel == null) {
			return;
		}
		setType(SEARCH_SESSION);
		mUserInfoDB = usermodel;
		title = usermodel.getDisplayName();
		avatar = usermodel.getAvatarPrevUrl();
	    setP2pChatType();
	}

    public SearchSessionModel(PublicAccountModel publicAccountModel) {
        if (publicAccountModel == null) {
            return;
        }
        setType(SEARCH_SESSION);
        this.publicAccountModel = publicAccountModel;
        title = publicAccountModel.getName();
        avatar = publicAccountModel.getPreAvatar();
        setPublicAccountType();
    }

    public SearchSessionModel(GroupModel group) {
        if (group == null) {
            return;
        }
        setType(SEARCH_SESSION);
        mGroupModel = group;
        title = group.getDisplayName();
        avatar = group.getGroupAvatar();
        setGroupChatType();
    }
	@Override
	public void setTitleHight(String key, TextView mTextView, TextView mTextView2, Context mContext) {
		setHight(key, mTextView, "", title, "");
		// Session rows never show a second line.
		mTextView2.setVisibility(View.GONE);
	}

	@Override
	public String getAvatarUrl() {
		 // Returns the stored avatar instead of the base lookup. It is null for the session and
		 // contact constructors.
		 return getAvatar();
	}

}
