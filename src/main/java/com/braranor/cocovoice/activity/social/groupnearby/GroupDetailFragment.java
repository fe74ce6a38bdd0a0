/*
 * Shows one nearby group's details and lets the user ask to join it. The caller hands in a locally
 * stored GroupModel through setGroup before the view is built. createView fills the screen from
 * that model, and bindGroupData records the model's id as the filter for group-info events.
 * EventDispatcher code 3 delivers the server's full group info, which refreshes the fields, or
 * opens the group chat and closes this screen when the current user is already a member. Code 4
 * delivers accounts that fill accountCache, and loadUserAccounts turns the members into UserModels
 * for MemberAdapter. Join requests are answered by broadcasts handled in handleBroadcast.
 */
package com.braranor.cocovoice.activity.social.groupnearby;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.baba.SessionManager;
import com.braranor.cocovoice.activity.base.ActionBarBaseFragment;
import com.braranor.cocovoice.activity.cache.GroupFacade;
import com.braranor.cocovoice.activity.cache.UserDataManager;
import com.braranor.cocovoice.activity.chat.voip.CallUtil;
import com.braranor.cocovoice.activity.setting.LanguageManager;
import com.braranor.cocovoice.bizlogicservice.UserSyncNonPersistent;
import com.braranor.cocovoice.bizlogicservice.impl.GroupRpcRequestService;
import com.braranor.cocovoice.dao.DaoManager;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.dao.model.GroupModel;
import com.braranor.cocovoice.dao.model.UserModel;
import com.braranor.cocovoice.service.EventDispatcher;
import com.braranor.cocovoice.service.GlobalQueueHolder;
import com.braranor.cocovoice.uiwidget.ContactAvatarWidget;
import com.braranor.cocovoice.utils.AppUtils;
import com.selvevik.errorcode.proto.ECocoErrorcode;
import com.selvevik.javaserver.accountapp.proto.BabaAccountPB;
import com.selvevik.javaserver.groupchat.proto.GroupFullInfoPB;
import com.selvevik.javaserver.groupchat.proto.GroupInfoPB;
import com.selvevik.javaserver.groupchat.proto.GroupUserPB;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own join-button click handler and as an EventDispatcher listener for codes 3 and 4,
 * which createView registers.
 */
public class GroupDetailFragment extends ActionBarBaseFragment implements View.OnClickListener, EventDispatcher.Listener {
    private TextView nameView;
    private TextView descView;
    private ContactAvatarWidget avatarView;
    private TextView memberCountView;
    private TextView groupIdView;
    private TextView languageView;
    private TextView tagsView;
    private Button joinButton;

    private RecyclerView memberList;
    private MemberAdapter memberAdapter;
    /**
     * Must be set before createView, because bindGroupData reads it and applyGroupFullInfo falls
     * back to its max count.
     */
    private GroupModel group;
    /**
     * Member list from the latest accepted full group info, read by loadUserAccounts on the global
     * queue.
     */
    private List<GroupUserPB> members;
    /**
     * Stays -1 until bindGroupData runs with a logged-in user, so until then no code-3 event
     * passes the gid check in onEvent.
     */
    private long groupId = -1;
    /**
     * Rows shown by MemberAdapter; replaced as a whole inside the posted runnable rather than
     * edited in place.
     */
    private List<UserModel> unjoinedUsers = new ArrayList<>();
    /**
     * Accounts received with event code 4, keyed by uid; a later account for the same uid replaces
     * the earlier one.
     */
    private Map<Long, BabaAccountPB> accountCache = new HashMap<>();

    public GroupDetailFragment() {
    }

    /**
     * Only stores the reference; the views are filled from it when createView runs.
     */
    public void setGroup(GroupModel group) {
        this.group = group;
    }


    /**
     * Subscribes to the group-info reply and the join-request reply, both handled in
     * handleBroadcast.
     */
    @Override
    protected void addReceiverActions(IntentFilter filter) {
        super.addReceiverActions(filter);
        filter.addAction("action_getgroupinfo_two_end");
        filter.addAction("ACTION_applyJoinGroup");
    }

    @Override
    protected void handleBroadcast(final Context context, final Intent intent) {
        super.handleBroadcast(context, intent);
        String action = intent.getAction();
        if ("action_getgroupinfo_two_end".equals(action)) {
            dismissLoading();
            // ERRCODE defaults to 194 when absent, so a missing extra counts as failure; only 193
            // is treated as success here.
            int result = intent.getIntExtra("ERRCODE", 194);
            int code = intent.getIntExtra("code", 0);

            // A successful group-info reply shows nothing here, because its data arrives
            // separately as event code 3.
            if (result != 193) {
                showErrorToast(R.string.network_error, code);
            }
        } else if ("ACTION_applyJoinGroup".equals(action)) {
            dismissLoading();

            int result = intent.getIntExtra("ERRCODE", 194);

            int code = intent.getIntExtra("code", 0);
            // On success the group chat is opened by id, and this screen removes itself from its
            // container.
            if (result == 193) {
                CallUtil.openChatSessionType1(GroupDetailFragment.this.getContext(), group.getId() + "");
                removeSelfFromContainer();
            } else if (ECocoErrorcode.ECocoErrorcode_GROUPCHAT_SOCIAL_SHARE_LINK_AUDIT.getValue() == code) {
                joinButton.setText(R.string.groups_nearby_request_sent);
                joinButton.setEnabled(false);
                postLongToast(R.string.groups_nearby_request_sent);
            } else if (ECocoErrorcode.ECocoErrorcode_GROUPCHAT_SOCIAL_IN_BAN_LIST.getValue() == code) {
                postLongToast(R.string.baba_social_group_ubeenblcbyad);
            } else if (ECocoErrorcode.ECocoErrorcode_GROUPCHAT_USER_LIMIT_EXCEEDED.getValue() == code) {
                postLongToast(R.string.baba_grpinvite_unablejoin);
            } else {
                showErrorToast(R.string.network_error, code);
            }
        }

    }

    /**
     * Builds the content views and fills them from the local model before registering for events 3
     * and 4, so no event reaches views that do not exist yet.
     */
    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.createView(inflater, container, savedInstanceState);


        setupViews();

        bindGroupData();

        EventDispatcher.getInstance().addListener(this, 3);
        EventDispatcher.getInstance().addListener(this, 4);
        return view;
    }

    /**
     * Unregisters the two listeners added in createView before the base class restarts the
     * fragment.
     */
    @Override
    public void onRestart() {
        EventDispatcher.getInstance().removeListener(this, 3);
        EventDispatcher.getInstance().removeListener(this, 4);
        super.onRestart();
    }

    private void setupViews() {

        setTitleRes2(R.string.baba_group_groupinfo);
        setNavigationBackVisible(true);

        View contentView = addCustomView(R.layout.social_group_info);
        // The id row is hidden, though groupIdView is still filled later.
        contentView.findViewById(R.id.group_id_row).setVisibility(View.GONE);
        avatarView = (ContactAvatarWidget) contentView.findViewById(R.id.social_group_avatar);
        nameView = (TextView) contentView.findViewById(R.id.social_group_name);
        descView = (TextView) contentView.findViewById(R.id.social_group_des);
        memberList = (RecyclerView) contentView.findViewById(R.id.social_group_user_list);
        memberCountView = (TextView) contentView.findViewById(R.id.social_group_user_number);
        groupIdView = (TextView) contentView.findViewById(R.id.social_group_id);
        languageView = (TextView) contentView.findViewById(R.id.social_group_language);
        tagsView = (TextView) contentView.findViewById(R.id.social_group_tags);
        joinButton = (Button) contentView.findViewById(R.id.social_group_join_button);
        joinButton.setOnClickListener(this);

        // Members scroll sideways in a single row.
        memberList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        memberAdapter = new MemberAdapter();
        memberList.setAdapter(memberAdapter);
    }


    private void bindGroupData() {
        if (group != null) {

            avatarView.setGroup(group);
            nameView.setText(group.getGroupName());
            descView.setText(group.getDiscription());

            int maxCount = group.getMaxCount();
            int memberCount = group.getMemberCount();

            memberCountView.setText(memberCount + "/" +  maxCount);
            // The creator never sees the join button. Other users get it enabled only when the
            // group has room and they have made no join request in the last day.
            if (LoginedUserManager.getCurrentUser() != null && group.getCreator() == LoginedUserManager.getCurrentUser().getUserId()) {
                joinButton.setVisibility(View.GONE);
            } else  if ((memberCount < maxCount ) && canRequestJoin()) {
                joinButton.setEnabled(true);
            } else {
                joinButton.setEnabled(false);
                joinButton.setText(R.string.groups_nearby_request_sent);
            }


            groupIdView.setText(group.getId() + "");

            languageView.setText(LanguageManager.getInstance().getLanguageName(group.getLanguage()));
            tagsView.setText(AppUtils.formatTags(GroupTagUtils.getTagNameResByValue(group.getTag())));

            // groupId is set only with a logged-in user, which is what enables the code-3 filter
            // in onEvent; the local group is then passed to GroupFacade.deleteGroup.
            if (LoginedUserManager.getCurrentUser() != null) {
                commitHost();
                groupId = group.getId();
                GroupFacade.deleteGroup(groupId);
            }
        }
    }

    /**
     * Handles the server's full info for this group. A current member is sent straight to the
     * chat; otherwise each present field overwrites its view and member accounts are requested.
     */
    private void applyGroupFullInfo(GroupFullInfoPB groupFullInfo) {
        if (groupFullInfo != null) {
            GroupInfoPB groupInfo = groupFullInfo.group;
            members = groupFullInfo.user;

            // Finding the current user among the members means they already joined. Loading is
            // dismissed, the chat opens and this screen closes without updating any view.
            CurrentUser currentUser = LoginedUserManager.getCurrentUser();
            if (currentUser != null && members != null) {
                for (GroupUserPB userPB : members) {
                    if (currentUser.getUserId() == userPB.uid) {
                        dismissLoading();
                        CallUtil.openChatSessionType1(GroupDetailFragment.this.getContext(), groupInfo.gid + "");
                        removeSelfFromContainer();
                        return;
                    }
                }
            }

            if (groupInfo != null && members != null) {
                avatarView.setGroup(GroupFacade.toGroupModel(groupInfo));

                if (groupInfo.name != null) {
                    nameView.setText(groupInfo.name);
                }

                if (groupInfo.description != null) {
                    descView.setText(groupInfo.description);
                }

                int maxCount;
                int memberCount;
                // Missing counts fall back to the local model's max and to the size of the
                // received member list.
                if (groupInfo.maxCount != null) {
                    maxCount = groupInfo.maxCount;
                } else {
                    maxCount = group.getMaxCount();
                }

                if (groupInfo.membercount != null) {
                    memberCount = groupInfo.membercount;
                } else {
                    memberCount = members.size();
                }

                memberCountView.setText(memberCount + "/" +  maxCount);

                // Unlike bindGroupData, a full group with no recent request keeps the join label
                // but is disabled. For example, 50/50 with the last request two days ago gives a
                // disabled join button, while any count with a request under a day old gives
                // request-sent.
                if ((memberCount < maxCount ) && canRequestJoin()) {
                    joinButton.setEnabled(true);
                } else {
                    joinButton.setEnabled(false);
                    if (canRequestJoin()) {
                        joinButton.setText(R.string.baba_grpinvite_joingrp);
                    } else {
                        joinButton.setText(R.string.groups_nearby_request_sent);
                    }
                }

                if( groupInfo.gid != null) {
                    groupIdView.setText(groupInfo.gid + "");
                }

                if( groupInfo.languagecode != null) {
                    languageView.setText(LanguageManager.getInstance().getLanguageName(groupInfo.languagecode));
                }
                if (groupInfo.tag != null) {
                    tagsView.setText(AppUtils.formatTags(GroupTagUtils.getTagNameRes(groupInfo.tag)));
                }
                // Requests a sync for members whose uid has no cached account; the results are
                // expected back as event code 4.
                for(GroupUserPB user : members) {
                    List<Long> uiList = new ArrayList<>();
                    if (accountCache.get(user.uid) == null) {
                        uiList.add(user.uid);
                    }
                    UserSyncNonPersistent.syncUsers(uiList);
                }

                // Shows the members at once from group data, before any accounts arrive.
                loadUserAccounts();

            }
        }
    }

    /**
     * On the global queue, builds one UserModel per member, using the cached account when one
     * exists and the group member record otherwise. It then posts the list back to replace
     * unjoinedUsers and refresh the adapter. With no members it returns early and leaves the shown
     * list unchanged.
     */
    private void loadUserAccounts() {
        GlobalQueueHolder.globalQueue.execute(new Runnable() {
            @Override
            public void run() {
                final List<UserModel> userList = new ArrayList<UserModel>();
                if (members == null || members.size() <= 0) {
                    return;
                }
                for(GroupUserPB user : members) {
                    BabaAccountPB account = accountCache.get(user.uid);
                    if (account == null) {
                        userList.add(UserDataManager.fromGroupUser(user));
                    } else {
                        userList.add(UserDataManager.fromBabaAccountWithContact(account));
                    }
                }

                // The list swap and adapter refresh happen inside post, not on the global queue.
                post(new Runnable() {
                    @Override
                    public void run() {
                        unjoinedUsers = userList;
                        if (memberAdapter != null) {
                            memberAdapter.notifyDataSetChanged();
                        }

                    }
                });
            }
        });
    }

    // a new join request is allowed one day after the last one
    private boolean canRequestJoin() {
        long reqAppliedGroupTime = DaoManager.getInstance().getFriendApplyCache().getApplyTime(group.getId(), 1);
        // The comparison is in milliseconds and strictly greater. With the last request at server
        // time T, T+23h gives 82,800,000, which is not over 86,400,000, so the result is false;
        // exactly T+24h is also false.
        if ((SessionManager.getInstance().getServerTime() - reqAppliedGroupTime) > 86400000L) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();

        if (viewId == R.id.social_group_join_button) {
            // A guest is shown the login dialog and nothing is sent. The outcome of a sent request
            // arrives as the ACTION_applyJoinGroup broadcast.
            if (!AppUtils.isLoggedIn()) {
                AppUtils.showLoginDialog(getContext());
                return;
            }
            if (group != null) {
                commitHost();
                GroupRpcRequestService.applyJoinGroup(group.getId());
            }
            return;
        }
    }

    @Override
    public void onEvent(int eventCode, Object... params) {
        if (3 == eventCode) {
            GroupFullInfoPB groupFullInfo = (GroupFullInfoPB) params[0];
            // Ignores info for other groups, and all info while groupId is still -1.
            if (groupFullInfo != null && groupFullInfo.group != null && groupFullInfo.group.gid == groupId) {
                applyGroupFullInfo(groupFullInfo);
            }
        } else if (4 == eventCode) {
            // Caches each account and rebuilds the rows, so the received names and avatars replace
            // the group-member fallback.
            List<BabaAccountPB> accountPBList = (List<BabaAccountPB>) params[0];
            if (accountPBList != null) {
                for(BabaAccountPB account : accountPBList) {
                    accountCache.put(account.uid, account);
                }
                loadUserAccounts();
            }
        }
    }

    @Override
    public int getFragmentKey() {
        return 202;
    }


    /**
     * Holds the avatar and name views of one member row.
     */
    private class UserViewHolder extends RecyclerView.ViewHolder {
        ContactAvatarWidget avatarView;
        TextView nameView;

        public UserViewHolder(View itemView) {
            super(itemView);

            avatarView = (ContactAvatarWidget) itemView.findViewById(R.id.item_social_group_user_avatar);
            nameView = (TextView) itemView.findViewById(R.id.item_social_group_user_name);
        }
    }

    /**
     * Adapter over unjoinedUsers with a single view type.
     */
    private class MemberAdapter extends RecyclerView.Adapter {
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindUserHolder((UserViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createUserHolder(parent, viewType);
        }

        public UserViewHolder createUserHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(BabaApplication.getAppContext()).inflate(R.layout.item_social_group_unjoined_user, parent, false);
            return new UserViewHolder(view);
        }

        public void bindUserHolder(UserViewHolder userHolder, int position) {

            // position stays within unjoinedUsers because getItemCount reports its size.
            UserModel user = unjoinedUsers.get(position);
            userHolder.avatarView.setUser(user);
            userHolder.nameView.setText(user.getNickName());
        }

        @Override
        public int getItemCount() {
            return unjoinedUsers == null ? 0 : unjoinedUsers.size();
        }
    }

}
