/*
 * Contract for group requests: creating a group from users, adding and removing members, renaming,
 * changing the avatar, setting a manager, muting, fetching info, and getting, querying, joining by
 * or revoking a share link.
 */
package com.braranor.cocovoice.bizlogicservice;

import java.util.LinkedList;
import java.util.List;

public interface GroupRPCRequestService {

    void createGroup(LinkedList<Long> userList, String roomName, String avatar);

    void removeUser(long groupId, long remoUserId);

    void groupRename(long groupId, String rename);

    void getGroupInfo(long threadId);

    void addGroupUser(long groupId, List<Long> usersToAdd);

    void getGroupShareLink(long groupId);

    void addGroupUserByShareLink(String groupSig);

    void revokeGroupShareLink(long groupId);

    void markSilent(long groupId, boolean isSilent);

    void updateGroupAvatar(long groupId, String avatar);

    void setManager(long groupId, long userId);

    void queryGroupShareLink(String groupSig);

}
