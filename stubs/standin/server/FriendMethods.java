/*
 * Stand-in for the app's server (a server that can't be had): the friendship methods
 * (friendsproxy.*): matching the address book with the users, keeping the uploaded address book,
 * friend requests, friends, blocks and the phone call log, with the FriendWithoutContactNtf and
 * ContactNtf notifies the app handles.
 */
package standin.server;

import com.selvevik.errorcode.proto.ECocoErrorcode;
import com.selvevik.javaserver.accountapp.proto.BabaAccountPB;
import com.selvevik.javaserver.friendship.proto.AcceptFriendWithoutContactRequest;
import com.selvevik.javaserver.friendship.proto.AcceptFriendWithoutContactResponse;
import com.selvevik.javaserver.friendship.proto.AddFriendWithoutContactRequest;
import com.selvevik.javaserver.friendship.proto.AddFriendWithoutContactResponse;
import com.selvevik.javaserver.friendship.proto.BlockContactRequest;
import com.selvevik.javaserver.friendship.proto.BlockContactResponse;
import com.selvevik.javaserver.friendship.proto.CallLogPB;
import com.selvevik.javaserver.friendship.proto.ContactNtf;
import com.selvevik.javaserver.friendship.proto.ContactUnformatedPB;
import com.selvevik.javaserver.friendship.proto.DeleteFriendWithoutContactRequest;
import com.selvevik.javaserver.friendship.proto.DeleteFriendWithoutContactResponse;
import com.selvevik.javaserver.friendship.proto.FriendAcceptMsgPB;
import com.selvevik.javaserver.friendship.proto.FriendDeleteMsgPB;
import com.selvevik.javaserver.friendship.proto.FriendRequestMsgPB;
import com.selvevik.javaserver.friendship.proto.FriendWithoutContactMsgType;
import com.selvevik.javaserver.friendship.proto.FriendWithoutContactNtf;
import com.selvevik.javaserver.friendship.proto.GetBlockListRequest;
import com.selvevik.javaserver.friendship.proto.GetBlockListResponse;
import com.selvevik.javaserver.friendship.proto.GetFriendsListWithoutContactRequest;
import com.selvevik.javaserver.friendship.proto.GetFriendsListWithoutContactResponse;
import com.selvevik.javaserver.friendship.proto.GetMatchUserParam;
import com.selvevik.javaserver.friendship.proto.GetMatchUsersRequest;
import com.selvevik.javaserver.friendship.proto.GetMatchUsersResponse;
import com.selvevik.javaserver.friendship.proto.GetRecentPhoneCallLogsRequest;
import com.selvevik.javaserver.friendship.proto.GetRecentPhoneCallLogsResponse;
import com.selvevik.javaserver.friendship.proto.MatchUserListPB;
import com.selvevik.javaserver.friendship.proto.MatchUserPB;
import com.selvevik.javaserver.friendship.proto.SyncAllContactsRequest;
import com.selvevik.javaserver.friendship.proto.SyncAllContactsResponse;
import com.selvevik.javaserver.friendship.proto.SyncContactsNewRequest;
import com.selvevik.javaserver.friendship.proto.SyncContactsNewResponse;
import com.selvevik.javaserver.friendship.proto.UnblockContactRequest;
import com.selvevik.javaserver.friendship.proto.UnblockContactResponse;
import com.selvevik.javaserver.friendship.proto.UploadPhoneCallLogRequest;
import com.selvevik.javaserver.friendship.proto.UploadPhoneCallLogResponse;
import com.selvevik.javaserver.immsgntf.proto.ESessionType;
import com.squareup.wire.Message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import okio.ByteString;

/**
 * Keeps friendships in the StandinState users. Address-book numbers are turned by fullPhone into
 * country code plus digits and kept in bookPhones; getMatchUsers and userRegistered compare them
 * with each user's fullPhone. Requests, friends and blocks are changed under the state lock, on
 * both users where the method touches both. Changes the other user must learn of go out through
 * friendNotify as a FriendWithoutContactNtf, which carries the sender's avatar only when the state
 * allows it. Match answers are gzipped and carry the matched uid in formatPhone.
 */
final class FriendMethods extends Methods {

    private FriendMethods(StandinServer server) {
        super(server);
    }

    static FriendMethods register(StandinServer server) {
        FriendMethods m = new FriendMethods(server);
        server.addRpcMethod("friendsproxy.getMatchUsers", m::getMatchUsers);
        server.addRpcMethod("friendsproxy.syncAllContacts", m::syncAllContacts);
        server.addRpcMethod("friendsproxy.syncContactsNew", m::syncContactsNew);
        server.addRpcMethod("friendsproxy.addFriendWithoutContact", m::addFriendWithoutContact);
        server.addRpcMethod("friendsproxy.acceptFriendWithoutContact", m::acceptFriendWithoutContact);
        server.addRpcMethod("friendsproxy.deleteFriendWithoutContact", m::deleteFriendWithoutContact);
        server.addRpcMethod("friendsproxy.getFriendsListWithoutContact", m::getFriendsListWithoutContact);
        server.addRpcMethod("friendsproxy.blockContact", m::blockContact);
        server.addRpcMethod("friendsproxy.unblockContact", m::unblockContact);
        server.addRpcMethod("friendsproxy.getBlockList", m::getBlockList);
        server.addRpcMethod("friendsproxy.uploadphonecalllog", m::uploadphonecalllog);
        server.addRpcMethod("friendsproxy.getrecentphonecalllogs", m::getrecentphonecalllogs);
        return m;
    }

    /**
     * The number as country code and number, digits only: "+86 138..." and "0086..." keep their
     * country code, a national number ("0138...", "138...") takes the owner's. Null when it holds
     * no digits.
     */
    static String fullPhone(String raw, String ownerCountryCode) {
        if (raw == null) {
            return null;
        }
        String t = raw.trim();
        String digits = t.replaceAll("[^0-9]", "");
        if (digits.isEmpty()) {
            return null;
        }
        if (t.startsWith("+")) {
            return digits;
        }
        if (digits.startsWith("00")) {
            return digits.substring(2);
        }
        return ownerCountryCode + digits.replaceFirst("^0+", "");
    }

    /** The user whose number is full (country code and number), or null. */
    private StandinState.User userByFull(String full) {
        if (full == null) {
            return null;
        }
        for (StandinState.User u : state.users()) {
            if (full.equals(u.fullPhone())) {
                return u;
            }
        }
        return null;
    }

    /** Keeps the numbers in the owner's address book. */
    private void addToBook(StandinState.User owner, List<ContactUnformatedPB> contacts) {
        synchronized (state) {
            for (ContactUnformatedPB c : list(contacts)) {
                String full = fullPhone(c.phone, owner.countrycode);
                if (full != null) {
                    owner.bookPhones.add(full);
                }
            }
        }
    }

    /**
     * Tells the users who match their address book with the caller's numbers which are app users.
     * The request and answer data are gzipped GetMatchUserParam / MatchUserListPB. formatPhone
     * carries the matched user's id: the app keys its contacts by the id it gets for a number.
     */
    private byte[] getMatchUsers(long uid, byte[] req) throws Exception {
        GetMatchUsersRequest r = parse(req, GetMatchUsersRequest.class);
        StandinState.User me = caller(uid);
        GetMatchUserParam param = r.data == null ? new GetMatchUserParam.Builder().build()
                : parse(gunzip(r.data.toByteArray()), GetMatchUserParam.class);
        addToBook(me, param.phones);
        List<MatchUserPB> users = new ArrayList<MatchUserPB>();
        for (ContactUnformatedPB c : list(param.phones)) {
            String full = fullPhone(c.phone, me.countrycode);
            StandinState.User u = userByFull(full);
            if (u == null || u.uid == uid || u.blocked.contains(uid)) {
                continue;
            }
            users.add(new MatchUserPB.Builder()
                    .phone(c.phone)
                    .contactName(c.name)
                    .user(account(u, uid))
                    .formatPhone(u.uid)
                    .countryCode(Integer.valueOf(u.countrycode))
                    .region(u.regioncode)
                    .build());
        }
        byte[] data = gzip(new MatchUserListPB.Builder().users(users).build().toByteArray());
        return new GetMatchUsersResponse.Builder().ret(OK).data(ByteString.of(data)).build().toByteArray();
    }

    /** Replaces the caller's address book with the one sent. */
    private byte[] syncAllContacts(long uid, byte[] req) throws Exception {
        SyncAllContactsRequest r = parse(req, SyncAllContactsRequest.class);
        StandinState.User me = caller(uid);
        synchronized (state) {
            me.bookPhones.clear();
        }
        addToBook(me, r.contacts);
        return new SyncAllContactsResponse.Builder().ret(OK).build().toByteArray();
    }

    /** Adds and removes numbers of the caller's address book; not incremental: replaces it. */
    private byte[] syncContactsNew(long uid, byte[] req) throws Exception {
        SyncContactsNewRequest r = parse(req, SyncContactsNewRequest.class);
        StandinState.User me = caller(uid);
        synchronized (state) {
            if (!val(r.increment)) {
                me.bookPhones.clear();
            }
            for (String removed : list(r.removedcontacts)) {
                me.bookPhones.remove(fullPhone(removed, me.countrycode));
            }
        }
        addToBook(me, r.contacts);
        return new SyncContactsNewResponse.Builder().ret(OK).build().toByteArray();
    }

    /**
     * Tells the users who have the new user's number in their address book that it is now an app
     * user (ContactNtf with newRegFriend).
     */
    void userRegistered(StandinState.User user) {
        List<Long> owners = new ArrayList<Long>();
        synchronized (state) {
            for (StandinState.User o : state.users()) {
                if (o.uid != user.uid && o.bookPhones.contains(user.fullPhone())) {
                    owners.add(o.uid);
                }
            }
        }
        for (long owner : owners) {
            ContactNtf ntf = new ContactNtf.Builder()
                    .matchUser(Collections.singletonList(account(user, owner)))
                    .newRegFriend(true)
                    .build();
            notify(owner, ESessionType.ESessionType_FriendMsg, user.uid, user.uid, ntf);
        }
    }

    /** Sends touid a FriendWithoutContactNtf of the type about the caller. */
    private void friendNotify(StandinState.User from, long touid, FriendWithoutContactMsgType type, Message data) {
        FriendWithoutContactNtf.Builder b = new FriendWithoutContactNtf.Builder()
                .fromuid(from.uid)
                .fromnickname(from.name)
                .touid(touid)
                .msgsrvtime(state.nextSrvTime())
                .msgid(state.nextId())
                .type(type.getValue())
                .data(ByteString.of(data.toByteArray()));
        if (state.allows(from.uid, from.profilePhotoPrivacy, touid)) {
            b.fromavatar(from.avatar);
        }
        notify(touid, ESessionType.ESessionType_FriendWithoutContactMsg, from.uid, from.uid, b.build());
    }

    /**
     * Asks friendUid to be friends. A user who blocked the caller gets nothing, but the caller is
     * told FRIENDSHIP_BLOCKED, which the app takes as sent.
     */
    private byte[] addFriendWithoutContact(long uid, byte[] req) throws Exception {
        AddFriendWithoutContactRequest r = parse(req, AddFriendWithoutContactRequest.class);
        StandinState.User me = caller(uid);
        long to = val(r.friendUid);
        StandinState.User target = state.userByUid(to);
        int ret;
        synchronized (state) {
            if (to == uid) {
                ret = code(ECocoErrorcode.ECocoErrorcode_FRIENDSHIP_AddSelfFriend);
            } else if (target == null) {
                ret = code(ECocoErrorcode.ECocoErrorcode_USER_NOT_EXISTED);
            } else if (me.friends.contains(to)) {
                ret = code(ECocoErrorcode.ECocoErrorcode_FRIENDSHIP_ALREADYFRIEND);
            } else if (target.blocked.contains(uid)) {
                ret = code(ECocoErrorcode.ECocoErrorcode_FRIENDSHIP_BLOCKED);
            } else {
                target.friendRequests.put(uid, val(r.desc));
                ret = OK;
            }
        }
        if (ret == OK) {
            friendNotify(me, to, FriendWithoutContactMsgType.FriendWithoutContactMsgType_FriendRequest,
                    new FriendRequestMsgPB.Builder().requestUid(uid).friendUid(to).desc(r.desc).build());
        }
        return new AddFriendWithoutContactResponse.Builder().ret(ret).build().toByteArray();
    }

    /** Accepts friendUid's request: both are friends now and the requester is told. */
    private byte[] acceptFriendWithoutContact(long uid, byte[] req) throws Exception {
        AcceptFriendWithoutContactRequest r = parse(req, AcceptFriendWithoutContactRequest.class);
        StandinState.User me = caller(uid);
        long from = val(r.friendUid);
        StandinState.User requester = state.userByUid(from);
        synchronized (state) {
            if (requester == null) {
                return new AcceptFriendWithoutContactResponse.Builder()
                        .ret(code(ECocoErrorcode.ECocoErrorcode_USER_NOT_EXISTED)).build().toByteArray();
            }
            if (me.friendRequests.remove(from) == null && !me.friends.contains(from)) {
                return new AcceptFriendWithoutContactResponse.Builder()
                        .ret(code(ECocoErrorcode.ECocoErrorcode_FRIENDSHIP_AcceptWithoutRequest)).build().toByteArray();
            }
            me.friends.add(from);
            requester.friends.add(uid);
            requester.friendRequests.remove(uid);
        }
        friendNotify(me, from, FriendWithoutContactMsgType.FriendWithoutContactMsgType_FriendAccept,
                new FriendAcceptMsgPB.Builder().requestUid(uid).friendUid(from).build());
        return new AcceptFriendWithoutContactResponse.Builder().ret(OK).friendAccount(account(requester, uid)).build().toByteArray();
    }

    /** Ends the friendship on both sides and tells the other. */
    private byte[] deleteFriendWithoutContact(long uid, byte[] req) throws Exception {
        DeleteFriendWithoutContactRequest r = parse(req, DeleteFriendWithoutContactRequest.class);
        StandinState.User me = caller(uid);
        long other = val(r.friendUid);
        StandinState.User o = state.userByUid(other);
        boolean was;
        synchronized (state) {
            was = me.friends.remove(other);
            me.friendRequests.remove(other);
            if (o != null) {
                o.friends.remove(uid);
            }
        }
        if (was && o != null) {
            friendNotify(me, other, FriendWithoutContactMsgType.FriendWithoutContactMsgType_FriendDelete,
                    new FriendDeleteMsgPB.Builder().requestUid(uid).friendUid(other).build());
        }
        return new DeleteFriendWithoutContactResponse.Builder().ret(OK).build().toByteArray();
    }

    /** All the caller's friends in one page. */
    private byte[] getFriendsListWithoutContact(long uid, byte[] req) throws Exception {
        parse(req, GetFriendsListWithoutContactRequest.class);
        StandinState.User me = caller(uid);
        List<BabaAccountPB> friends = new ArrayList<BabaAccountPB>();
        List<Long> ids;
        synchronized (state) {
            ids = new ArrayList<Long>(me.friends);
        }
        for (long id : ids) {
            StandinState.User f = state.userByUid(id);
            if (f != null) {
                friends.add(account(f, uid));
            }
        }
        return new GetFriendsListWithoutContactResponse.Builder().ret(OK).friends(friends).has_more(false).build().toByteArray();
    }

    private byte[] blockContact(long uid, byte[] req) throws Exception {
        BlockContactRequest r = parse(req, BlockContactRequest.class);
        StandinState.User me = caller(uid);
        long other = val(r.friend);
        if (other == uid || state.userByUid(other) == null) {
            return new BlockContactResponse.Builder().ret(code(ECocoErrorcode.ECocoErrorcode_INVALID_PARAM)).build().toByteArray();
        }
        synchronized (state) {
            me.blocked.add(other);
        }
        return new BlockContactResponse.Builder().ret(OK).build().toByteArray();
    }

    private byte[] unblockContact(long uid, byte[] req) throws Exception {
        UnblockContactRequest r = parse(req, UnblockContactRequest.class);
        StandinState.User me = caller(uid);
        synchronized (state) {
            me.blocked.remove(val(r.friend));
        }
        return new UnblockContactResponse.Builder().ret(OK).build().toByteArray();
    }

    /** The uids the caller blocked (the field is named phones). */
    private byte[] getBlockList(long uid, byte[] req) throws Exception {
        parse(req, GetBlockListRequest.class);
        StandinState.User me = caller(uid);
        synchronized (state) {
            return new GetBlockListResponse.Builder().ret(OK).phones(new ArrayList<Long>(me.blocked)).build().toByteArray();
        }
    }

    /** Counts a phone call of the caller to the number; answers the number as it was counted. */
    private byte[] uploadphonecalllog(long uid, byte[] req) throws Exception {
        UploadPhoneCallLogRequest r = parse(req, UploadPhoneCallLogRequest.class);
        StandinState.User me = caller(uid);
        String full = fullPhone(r.phone, me.countrycode);
        if (full == null) {
            return new UploadPhoneCallLogResponse.Builder().ret(code(ECocoErrorcode.ECocoErrorcode_INVALID_PARAM)).build().toByteArray();
        }
        long number = Long.parseLong(full);
        synchronized (state) {
            Integer n = me.phoneCallLogs.get(number);
            me.phoneCallLogs.put(number, n == null ? 1 : n + 1);
        }
        return new UploadPhoneCallLogResponse.Builder().ret(OK).phonenumber(number).build().toByteArray();
    }

    private byte[] getrecentphonecalllogs(long uid, byte[] req) throws Exception {
        parse(req, GetRecentPhoneCallLogsRequest.class);
        StandinState.User me = caller(uid);
        List<CallLogPB> logs = new ArrayList<CallLogPB>();
        synchronized (state) {
            for (Map.Entry<Long, Integer> e : me.phoneCallLogs.entrySet()) {
                logs.add(new CallLogPB.Builder().phone(e.getKey()).count(e.getValue()).build());
            }
        }
        return new GetRecentPhoneCallLogsResponse.Builder().ret(OK).logs(logs).build().toByteArray();
    }
}
