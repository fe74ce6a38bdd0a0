/*
 * Lists recent chat sessions as forward targets. getUIData reads the sessions from the SessionDao,
 * removes blocked one-to-one sessions, sorts the rest with SessionComparator, and wraps each
 * eligible session in a RecentListItemData. Type 0 sessions become user items and type 1 sessions
 * become group items. A click hands the item's id, name and type to the RecentItemObserver. A
 * search matches an item by its sort key, display name or name, and a user item also by "+"
 * followed by its id.
 */
package com.braranor.cocovoice.activity.forward;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.helper.BlockHelper;
import com.braranor.cocovoice.activity.helper.ContactsHelper;
import com.braranor.cocovoice.activity.helper.GroupHelper;
import com.braranor.cocovoice.activity.helper.UserHelper;
import com.braranor.cocovoice.activity.itemdata.BaseListItemData;
import com.braranor.cocovoice.activity.itemdata.ListItemData;
import com.braranor.cocovoice.dao.CocoDBFactory;
import com.braranor.cocovoice.dao.SessionDao;
import com.braranor.cocovoice.dao.SomaConfigMgr;
import com.braranor.cocovoice.dao.model.GroupModel;
import com.braranor.cocovoice.dao.model.SessionModel;
import com.braranor.cocovoice.dao.model.UserModel;
import com.braranor.cocovoice.uiwidget.ContactAvatarWidget;
import com.braranor.cocovoice.uiwidget.ListItemViewHolder;
import com.braranor.cocovoice.utils.emoji.EmojiFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressLint("ValidFragment")
public final class RecentFragement extends ForwardFragement {
    
    private RecentItemObserver recentObserver;
    private SessionComparator comparator;
    
    interface RecentItemObserver {
        public void onRecentItemClick(long id, String name, int type);
    }
    
    public void setRecentItemObserver(RecentItemObserver observer) {
        this.recentObserver = observer;
    }
    @Override
    public List<ListItemData> getUIData() {
        List<ListItemData> itemlist = new ArrayList<ListItemData>();
        SessionDao sessionDao = CocoDBFactory.getInstance().getSessionDao();
        // Without a SessionDao this returns null, which ForwardFragement turns into an empty list.
        if(sessionDao == null) {
            itemlist = null;
        } else {
            List<SessionModel> sessionList = sessionDao.listSessions(false);
            removeBlockedSessions(sessionList);
            sortRecent(sessionList);
            
            if(sessionList != null)
               for(SessionModel sessionModel : sessionList) {
                   // A type 0 session is listed only when its peer is an app user or supports free
                   // SMS and is not blocked. System users are then excluded.
                   if(sessionModel.getSessionType() == 0 && (ContactsHelper.isBabaUser(sessionModel.getUid()) || SomaConfigMgr.getInstance().supportFreeSms(sessionModel.getUid()))
                		   && !BlockHelper.isBlock(sessionModel.getUid())) {
                	 //判断是否是系统用户，如果是则不添加
                	   if(!UserHelper.isSystemId(sessionModel.getUid())){
	                       UserModel model = UserHelper.getUserModel(sessionModel.getUid());
	                       // When no user record is found, a bare UserModel carrying only the id
	                       // stands in, so the session still appears.
	                       if(model == null) {
	                           model = new UserModel();
	                           model.setUserId(sessionModel.getUid());
	                       }
	                       itemlist.add(new RecentListItemData(new ForwardItem(model)));
                	   }
                   } else if(sessionModel.getSessionType() == 1){
                       GroupModel model = GroupHelper.getGroupModel(sessionModel.getUid());
                       // A group is listed only when it is found, the current user is still a
                       // member, and it is not a VoIP group.
                       if(null != model && model.isMeInGroup() && !model.isVoipGroup()) {
                           itemlist.add(new RecentListItemData(new ForwardItem(model)));
                       }
                   }
               }
        }
        return itemlist;
    }
    
    private void removeBlockedSessions(List<SessionModel> sessionList) {
        if(sessionList != null) {
            List<SessionModel> blockedList = new ArrayList<SessionModel>();
            for(SessionModel sessionModel : sessionList) {
                // Only type 0 sessions are checked here, with the session id parsed as the user id
                // to test.
                if(sessionModel.getSessionType() == 0 && BlockHelper.isBlock(Long.parseLong(sessionModel.getSessionId()))) {
                    blockedList.add(sessionModel);
                }
            }
            sessionList.removeAll(blockedList);
        }
    }
    
    public void sortRecent(List<SessionModel> ret) {
        // The comparator is created on first use and reused by later sorts.
        if (comparator == null) {
            comparator = new SessionComparator();
        }
        // Lists with fewer than two sessions are left unsorted. The sort itself runs while holding
        // this fragment's lock.
        if (ret != null && ret.size() > 1) {
            synchronized (this) {
                Collections.sort(ret, comparator);
            }
        }
    }
    
    private final class RecentListItemData extends BaseListItemData {

        private ForwardItem item;
        private RecentListItemData(ForwardItem i) {
            this.item = i;
        }

        @Override
        public void onItemClick(Context context) {
            if (recentObserver != null) {
                recentObserver.onRecentItemClick(item.getId(), item.getName(), item.getType());
            }
        }

        @Override
        public int getItemLayout() {
            return R.layout.list_item_groups;
        }

        @Override
        public boolean filter(String key) {
            if (!TextUtils.isEmpty(key)) {
                // Case and spaces are ignored on both sides. For example, the key "Jo hn" becomes
                // "john", which is contained in the name "John Smith" once it is normalized to
                // "johnsmith".
                String s = key.toLowerCase().replace(" ", "");
                String[] nameItem;
                // User items can also be matched by their id with a "+" prefix, so id 12345 is
                // found by the key "+123".
                if (item.getType() == 0) {
                    nameItem = new String[] { "+" + item.getId(), item.getSortKey(), item.getDisplayName(), item.getName() };
                } else {
                    nameItem = new String[] { item.getSortKey(), item.getDisplayName(), item.getName() };
                }
                for (String name : nameItem) {
                    // Null fields are skipped, and the first field that contains the key ends the
                    // search with a match.
                    if (name != null && name.toLowerCase().replace(" ", "").contains(s))
                        return true;
                }
            }
            // A null or empty key matches nothing.
            return false;
        }

        @Override
        public View creatItemView(Context context, ListItemViewHolder viewHolder, int position, ViewGroup parent) {
            // The avatar, name and member-count views are stored in the holder so drawItemView can
            // fetch them by id.
            View v = super.creatItemView(context, viewHolder, position, parent);
            viewHolder.set(v, R.id.group_avatar);
            viewHolder.set(v, R.id.group_name);
            viewHolder.set(v, R.id.group_member_number);
            return v;
        }

        @Override
        public void drawItemView(ListItemViewHolder listItemViewHolder, int position, View convertView, ViewGroup parent) {
            ContactAvatarWidget itemAvatar = (ContactAvatarWidget) listItemViewHolder.get(R.id.group_avatar);
            EmojiFactory.setText((TextView)listItemViewHolder.get(R.id.group_name), item.getName());
            // The avatar receives both the user and the group from the ForwardItem.
            itemAvatar.setUserOrGroup(item.getUser(), item.getGroup());
        }
    }
}
