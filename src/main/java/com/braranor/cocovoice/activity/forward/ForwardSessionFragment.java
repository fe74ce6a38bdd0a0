/*
 * Lists recent chat sessions as forward targets, pinned and most recently updated first. loadItems
 * drops blocked sessions, sorts what is left and wraps each eligible user or group session in a
 * ForwardSessionItem. Those rows feed the base class's searchable list. A row reports its id,
 * display name and type to the OnSessionSelectedListener through onAttach.
 */
package com.braranor.cocovoice.activity.forward;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.cache.BlockListHelper;
import com.braranor.cocovoice.activity.cache.ContactsHelper;
import com.braranor.cocovoice.activity.cache.GroupFacade;
import com.braranor.cocovoice.activity.cache.UserDataManager;
import com.braranor.cocovoice.activity.listitem.BaseListItem;
import com.braranor.cocovoice.activity.listitem.ListItem;
import com.braranor.cocovoice.dao.DaoManager;
import com.braranor.cocovoice.dao.SessionDao;
import com.braranor.cocovoice.dao.SomaConfigManager;
import com.braranor.cocovoice.dao.model.GroupModel;
import com.braranor.cocovoice.dao.model.SessionModel;
import com.braranor.cocovoice.dao.model.UserModel;
import com.braranor.cocovoice.uiwidget.ContactAvatarWidget;
import com.braranor.cocovoice.uiwidget.ViewCache;
import com.braranor.cocovoice.utils.emoji.EmojiManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressLint("ValidFragment")
public final class ForwardSessionFragment extends BaseForwardListFragment {

	private OnSessionSelectedListener listener;

	public void setSessionListener(OnSessionSelectedListener listener) {
		this.listener = listener;
	}

	@Override
	public List<ListItem> loadItems() {
		List<ListItem> items = new ArrayList<ListItem>();

		SessionDao groupCache = DaoManager.getInstance().getSessionCache();
		if (groupCache == null) {
			// Returning null here reaches setupAdapter, which shows an empty list.
			return null;
		}

		List<SessionModel> sessions = groupCache.listSessions(false);
		// Blocked one-to-one sessions are removed by session id before sorting. The loop below
		// also checks the uid against the block list.
		removeHiddenSessions(sessions);
		sortSessions(sessions);
		if (sessions != null) {
			for (SessionModel session : sessions) {
				// Only types 0 (user) and 1 (group) produce rows; sessions of any other type are
				// skipped.
				if (session.getSessionType() == 0) {
					if (!(ContactsHelper.isFriend(session.getUid()) || SomaConfigManager
							.getInstance().isServiceOpenCountry(session.getUid()))) {
						continue;
					}

					// check block
					if (BlockListHelper.isBlocked(session.getUid())) {
						continue;
					}
					if (UserDataManager.isSystemUser(session.getUid())) {
						continue;
					}

					UserModel user = UserDataManager.getUser(session.getUid());

					// A session whose user is not cached still gets a row, built from a bare
					// UserModel holding only the id.
					if (user == null) {
						user = new UserModel();
						user.setUserId(session.getUid());
					}

					ForwardItem forwardItem = new ForwardItem(user);
					items.add(new ForwardSessionItem(forwardItem));

				} else if (session.getSessionType() == 1) {
					GroupModel group = GroupFacade.getGroup(session.getUid());
					// Groups that are missing from the cache, that the current user is not in, or
					// that are voip groups are left out.
					if (group != null && group.isMeInGroup()) {
						// skip voip groups
						if (group.isVoipGroup()) {
							continue;
						}
						ForwardItem forwardItem = new ForwardItem(group);
						items.add(new ForwardSessionItem(forwardItem));
					}
				}
			}
		}
		return items;
	}

	private void removeHiddenSessions(List<SessionModel> sessions) {
		if (sessions == null) {
			return;
		}
		// Matches are collected first and removed afterwards, because removing from the list while
		// the for-each loop runs would throw a ConcurrentModificationException.
		List<SessionModel> pendingRemove = new ArrayList<SessionModel>();
		for (SessionModel session : sessions) {
			// check block
			if (session.getSessionType() == 0) {
				long sessionId = Long.parseLong(session.getSessionId());
				if (BlockListHelper.isBlocked(sessionId)) {
					pendingRemove.add(session);
				}
			}
		}
		sessions.removeAll(pendingRemove);
	}

	private SessionComparator sessionComparator;

	/**
	 * The comparator is created on first use. Lists of zero or one element are left as they are,
	 * and sorting holds the fragment's lock.
	 */
	public void sortSessions(List<SessionModel> list) {
		if (sessionComparator == null) {
			sessionComparator = new SessionComparator();
		}
		if (list != null && list.size() > 1) {
			synchronized (this) {
				Collections.sort(list, sessionComparator);
			}
		}
	}

	private final class ForwardSessionItem extends BaseListItem {

		private ForwardItem item;

		private ForwardSessionItem(ForwardItem item) {
			this.item = item;
		}

		/**
		 * Reports this row's id, display name and type (0 user, 1 group) to the listener, if one
		 * is set.
		 */
		@Override
		public void onAttach(Context context) {
			if (listener != null) {
				listener.onSessionSelected(item.getId(), item.getDisplayName(),
						item.getType());
			}
		}

		@Override
		public boolean matchesQuery(String query) {
			if (TextUtils.isEmpty(query)) {
				return false;
			}
			// The query and each field are lower-cased and stripped of spaces before a substring
			// test. "Jo hn" matches "John Smith" because "john" is inside "johnsmith". User rows
			// also match "+" followed by the id, so "+86" matches id 8612345. Null fields are
			// skipped.
			String lq = query.toLowerCase().replace(" ", "");
			String[] fields;
			if (item.getType() == 0) {
				fields = new String[] { "+" + item.getId(), item.getName(),
						item.getSortKey(), item.getDisplayName() };
			} else {
				fields = new String[] { item.getName(), item.getSortKey(),
						item.getDisplayName() };
			}
			for (String s : fields) {
				if (s != null && s.toLowerCase().replace(" ", "").contains(lq)) {
					return true;
				}
			}
			return false;
		}

		@Override
		public View createView(Context context, ViewCache cache, int position,
				ViewGroup parent) {
			View view = super.createView(context, cache, position, parent);
			cache.setViewFor(view, R.id.group_avatar);
			cache.setViewFor(view, R.id.group_name);
			cache.setViewFor(view, R.id.group_member_number);
			return view;
		}

		/**
		 * Only the avatar and name are bound; the member-number view registered in createView is
		 * left as it is.
		 */
		@Override
		public void bindView(ViewCache cache, int position, View view,
				ViewGroup parent) {
			ContactAvatarWidget avatar = (ContactAvatarWidget) cache
					.getView2(R.id.group_avatar);
			TextView name = (TextView) cache.getView2(R.id.group_name);

			EmojiManager.setEmojiText(name, item.getDisplayName());
			avatar.setUserOrGroup(item.getUser(), item.getGroup());
		}

		@Override
		public int getLayoutId() {
			return R.layout.list_item_groups;
		}
	}

	interface OnSessionSelectedListener {
		void onSessionSelected(long id, String name, int type);
	}

}
