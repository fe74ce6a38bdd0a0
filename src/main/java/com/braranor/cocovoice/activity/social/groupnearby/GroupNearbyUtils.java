/*
 * Static helpers for nearby-group features. They cover a silent flag for group event notifications
 * and saving an applied group model as JSON in user preferences. They also build and post
 * notification text for server group events, and open the apply or edit screens prefilled from
 * server or local group data. notifyGroupEvent takes its text from buildEventText and decides
 * whether to show it from isNotifyEnabled and the notification preferences.
 */
package com.braranor.cocovoice.activity.social.groupnearby;

import android.text.TextUtils;

import com.obrilia.android.util.JSONUtils;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.BaseFragment3;
import com.braranor.cocovoice.activity.cache.SilentUserHelper;
import com.braranor.cocovoice.activity.cache.UserPrefs;
import com.braranor.cocovoice.badge.NotificationHelper;
import com.braranor.cocovoice.bizlogicservice.impl.socket.SessionMessageUtil;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.model.GroupModel;
import com.braranor.cocovoice.proto.WireUtils;
import com.braranor.cocovoice.utils.AppUtils;
import com.selvevik.javaserver.groupchat.proto.ApplyJoinGroupMsgPB;
import com.selvevik.javaserver.groupchat.proto.AuditCreateGroupApplyMsgPB;
import com.selvevik.javaserver.groupchat.proto.AuditEditGroupApplyMsgPB;
import com.selvevik.javaserver.groupchat.proto.AuditJoinGroupApplyMsgPB;
import com.selvevik.javaserver.groupchat.proto.ESocialGroupEvntNtfType;
import com.selvevik.javaserver.groupchat.proto.GroupInfoPB;

import okio.ByteString;

public class GroupNearbyUtils {
    /**
     * Stores the flag through SilentUserHelper under the same id and type that isNotifyEnabled
     * reads.
     */
    public static void setNotifyEnabled(boolean enabled) {
        SilentUserHelper.setSilentState(-102L, 102, enabled);
    }

    /**
     * Returns the stored silent state; notifyGroupEvent posts nothing while this is true.
     */
    public static boolean isNotifyEnabled() {
        return SilentUserHelper.isSilentUser(-102L, 102);
    }

    /**
     * A null model is ignored, so any previously saved model stays.
     */
    public static void saveAppliedModel(SocialGroupCommitModel model) {
        if (model != null) {
            UserPrefs.putStringPref("socialgroup_APPLYED_MODEL", JSONUtils.toJson(model));
        }
    }

    /**
     * Returns null when nothing has been saved.
     */
    public static SocialGroupCommitModel loadAppliedModel() {
        String json = UserPrefs.getStringPref("socialgroup_APPLYED_MODEL", "");
        if (!TextUtils.isEmpty(json)) {
            return JSONUtils.fromJson(json, SocialGroupCommitModel.class);
        } else {
            return null;
        }
    }


    /**
     * Shows nothing without a logged-in user, while isNotifyEnabled is true, or when the
     * notification-alert preference is off. Sound and vibration follow their own preferences.
     */
    public static void notifyGroupEvent(GroupInfoPB groupInfo, ESocialGroupEvntNtfType type, ByteString message, boolean refreshNotify, long smsId) {
        if (LoginedUserManager.getCurrentUser() == null) {
            return;
        }


        if (isNotifyEnabled()) {
            return;
        }

        String content = buildEventText(groupInfo, type, message);

        boolean now1 = UserPrefs.isNotificationAlert();
        boolean soundEnabled = NotificationHelper.isSoundEnabled();
        boolean vibrateEnabled = UserPrefs.isNotificationVibrate();

        if (!(GroupNearbyUtils.isNotifyEnabled()) && now1) {
            NotificationHelper.getInstance().showSimpleNotification(content, soundEnabled, vibrateEnabled, refreshNotify, smsId);
        }


    }

    /**
     * Maps four event types to text by parsing the message bytes into the matching payload. The
     * create-audit, info-change and join-audit types pick the reject or accept string by the
     * reject flag, and a join request names the applicant. Any other type, or any exception while
     * parsing or reading fields, yields null.
     */
    public static String buildEventText(GroupInfoPB groupInfo, ESocialGroupEvntNtfType type, ByteString message) {
        try {
            if (ESocialGroupEvntNtfType.ESocialGroupEvntNtfType_AuditCreateGroupApply == type) {
                AuditCreateGroupApplyMsgPB msg = WireUtils.parseMessage(message.toByteArray(), AuditCreateGroupApplyMsgPB.class);
                if (msg.reject) {
                    return AppUtils.formatString(R.string.baba_social_group_requestrej, groupInfo.name);
                } else {
                    return AppUtils.formatString(R.string.baba_social_group_requestacc, groupInfo.name);
                }
            } else if (ESocialGroupEvntNtfType.ESocialGroupEvntNtfType_SocialGroupInfoChange == type) {
                AuditEditGroupApplyMsgPB msg = WireUtils.parseMessage(message.toByteArray(), AuditEditGroupApplyMsgPB.class);
                if (msg.reject) {
                    return AppUtils.formatString(R.string.baba_social_group_updateinforej, groupInfo.name);
                } else {
                    return AppUtils.formatString(R.string.baba_social_group_updateinfoacc, groupInfo.name);
                }

            } else if (ESocialGroupEvntNtfType.ESocialGroupEvntNtfType_ApplyJoinGroup == type) {
                ApplyJoinGroupMsgPB msg = WireUtils.parseMessage(message.toByteArray(), ApplyJoinGroupMsgPB.class);
                return AppUtils.formatString(R.string.baba_social_group_joinalert, msg.applicant.nickName, groupInfo.name);
            } else if (ESocialGroupEvntNtfType.ESocialGroupEvntNtfType_AuditJoinGroupApply == type) {
                AuditJoinGroupApplyMsgPB msg = WireUtils.parseMessage(message.toByteArray(), AuditJoinGroupApplyMsgPB.class);
                return AppUtils.formatString(msg.reject ? R.string.baba_social_group_joingrberej : R.string.baba_social_group_joingrbeacc, groupInfo.name);
            }
        } catch (Throwable throwable) {
        }

        return null;
    }

    /**
     * Clears the unread count of the session keyed by the same id, as a string, and the same type
     * as the silent state.
     */
    public static void clearNotifyState() {
        SessionMessageUtil.clearSessionUnread("-102", 102);
    }

    /**
     * Opens a CreateGroupApplyFragment filled with the server group's fields in the caller's
     * container.
     */
    public static void showGroupInfoPreview(BaseFragment3 fragment, GroupInfoPB groupInfo) {
        CreateGroupApplyFragment createGroupApplyFragment = new CreateGroupApplyFragment();
        createGroupApplyFragment.setGroupInfo(groupInfo.gid, groupInfo.avatar, groupInfo.name,
                groupInfo.description, groupInfo.languagecode, groupInfo.tag);
        fragment.startInContainer(createGroupApplyFragment, null, true, true);
    }

    /**
     * Passes the same fields as showGroupInfoPreview but opens the edit screen instead.
     */
    public static void showGroupInfoAsModel(BaseFragment3 fragment, GroupInfoPB groupInfo) {
        EditSocialGroupFragment createGroupApplyFragment = new EditSocialGroupFragment();
        createGroupApplyFragment.setGroupInfo(groupInfo.gid, groupInfo.avatar, groupInfo.name,
                groupInfo.description, groupInfo.languagecode, groupInfo.tag);
        fragment.startInContainer(createGroupApplyFragment, null, true, true);
    }

    /**
     * Fills the edit screen from a local GroupModel, using its original avatar.
     */
    public static void showGroupModel(BaseFragment3 fragment, GroupModel groupModel) {
        EditSocialGroupFragment editSocialGroupFragment = new EditSocialGroupFragment();
        // The local model stores a tag value, which is mapped to its tag before it is
        // passed on.
        editSocialGroupFragment.setGroupInfo(groupModel.getId(), groupModel.getGroupOriginalAvatar(), groupModel.getGroupName(),
                groupModel.getDiscription(), groupModel.getLanguage(), GroupTagUtils.getTagByIndex(groupModel.getTag()));
        fragment.startInContainer(editSocialGroupFragment, null, true, true);
    }


}
