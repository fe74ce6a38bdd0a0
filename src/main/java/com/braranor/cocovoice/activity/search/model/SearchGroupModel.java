/*
 * Represents a group hit in search results. The group can be shown either by its name or by the
 * members whose names matched, chosen by the mode given to the constructor. setFavorities decides
 * whether name mode also shows a member-count line. setTitleHight writes highlighted text into the
 * name and message views for the chosen mode.
 */
package com.braranor.cocovoice.activity.search.model;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.search.SearchUtil;
import com.braranor.cocovoice.dao.model.GroupModel;

import java.util.ArrayList;
import java.util.List;

public class SearchGroupModel extends SearchModel {

	/**
	 * 群名字匹配
	 */
	public static final int GROUPNAME = 0;
	/**
	 * 群人搜索匹配
	 */
	public static final int GROUPUSERS = 1;

	/**
	 * Replaced by the constructor's list. It is read only in GROUPUSERS mode.
	 */
	private List<SearchUserModel> groupUserResults = new ArrayList<SearchUserModel>();

	private boolean favorite = false;

	private int displayMode;

	/**
	 * A null group returns early, leaving the search type at its default 0 and mGroupModel null,
	 * so getDisplayName returns an empty string.
	 */
	public SearchGroupModel(GroupModel groupDB,int types,List<SearchUserModel> list) {
		if (groupDB == null) 
			return;
		mGroupModel = groupDB;
		avatar = groupDB.getGroupAvatar();
		setType(SearchModel.SEARCH_GROUP);
		groupUserResults = list;
		displayMode = types;
		setGroupChatType();
	}

	public void setFavorities(boolean isFavorities)
	{
		favorite = isFavorities;
	}

	@Override
	public String getDisplayName() {
		return (mGroupModel != null) ? mGroupModel.getDisplayName() : "";

	}

	@Override
	public void setTitleHight(String key, TextView nameTv, TextView msgTv, Context mContext) {
		// A displayMode other than GROUPNAME or GROUPUSERS leaves both views untouched.
		switch (displayMode) {
		case GROUPNAME:
			title = getDisplayName();
			setHight(key, nameTv, "", title, "");
			message = null;
			// Favorite groups show a member-count line. With a count of 0 or less, the line is
			// still visible but holds an empty string.
			if (favorite) 
			{
				String groupCountStr = "";
				if (mGroupModel.getMemberCount() > 0) {
					groupCountStr = BabaApplication.getAppContext().getString(R.string.baba_ios_group_groupmems, mGroupModel.getMemberCount());
				}

				msgTv.setVisibility(View.VISIBLE);
				msgTv.setText(groupCountStr);
			} else {
				msgTv.setVisibility(View.GONE);
			}
			break;
		case GROUPUSERS:
			title = mGroupModel.getDisplayName();
			msgTv.setVisibility(View.VISIBLE);
			setHight(key, nameTv, "", title, "");
			SpannableStringBuilder builder = new SpannableStringBuilder();
			SpannableStringBuilder mStringBuilder;
			builder.append(mContext.getString(R.string.chat_search_group_member));
			for (SearchUserModel mSearchUserModel : groupUserResults) {
				// Only member types 2 and 3 add text; members of any other type are skipped.
				switch (mSearchUserModel.getTypes()) {
				case 2:
					// Without an alias, only the nickname is shown. Otherwise the alias is shown
					// with the nickname in parentheses, for example "Ann(Annie),".
					if(TextUtils.isEmpty(mSearchUserModel.getmUserInfoDB().getAlias()))
					{
						mStringBuilder = SearchUtil.getHightStringBuilder(key, msgTv,
								mSearchUserModel.getmUserInfoDB().getNickName());
						if (mStringBuilder != null) {
							builder.append(mStringBuilder);
							builder.append(",");
						}
					}
					else
					{
						mStringBuilder = SearchUtil.getHightStringBuilder(key, msgTv,
								mSearchUserModel.getmUserInfoDB().getAlias());
						if (mStringBuilder != null) {
							builder.append(mStringBuilder);
						}
						mStringBuilder = SearchUtil.getHightStringBuilder(key, msgTv,
								mSearchUserModel.getmUserInfoDB().getNickName());
						if (mStringBuilder != null) {
							builder.append("(");
							builder.append(mStringBuilder);
							builder.append(")");
						}
						// This comma is appended even when neither highlighted part was produced.
						builder.append(",");
					}
					break;
				case 3:
					// Type 3 members are listed by display name, followed by a comma only when
					// highlighting produced text.
					mStringBuilder = SearchUtil.getHightStringBuilder(key, msgTv,
							mSearchUserModel.getmUserInfoDB().getDisplayName());
					if (mStringBuilder != null) {
						builder.append(mStringBuilder);
						builder.append(",");
					}
					break;
				}
			}
			// Cuts the last character when it is the trailing comma. For example "label
			// Ann(Annie),Bob," becomes "label Ann(Annie),Bob".
			if (builder.length() > 0 && builder.charAt(builder.length() - 1) == ',') {
				msgTv.setText(builder.subSequence(0, builder.length() - 1));
			} else {
				msgTv.setText(builder);
			}
			break;
		}
	}

}
