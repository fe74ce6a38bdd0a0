/*
 * Stand-in for the app's server (a server that can't be had): the account methods (accountproxy.*):
 * name, avatar and status, the profiles others see, public ECC keys, privacy and notification
 * settings, mutes, device token, favourite groups, QR codes and deleting the account.
 */
package standin.server;

import com.selvevik.errorcode.proto.ECocoErrorcode;
import com.selvevik.javaserver.accountapp.proto.AddGroupToFavoriteRequest;
import com.selvevik.javaserver.accountapp.proto.AddGroupToFavoriteResponse;
import com.selvevik.javaserver.accountapp.proto.BabaAccountPB;
import com.selvevik.javaserver.accountapp.proto.DeleteAccountWithPhoneCheckRequest;
import com.selvevik.javaserver.accountapp.proto.DeleteAccountWithPhoneCheckResponse;
import com.selvevik.javaserver.accountapp.proto.GetBabaAccountPBFriendRequest;
import com.selvevik.javaserver.accountapp.proto.GetBabaAccountPBFriendResponse;
import com.selvevik.javaserver.accountapp.proto.GetBatchUserEccRequest;
import com.selvevik.javaserver.accountapp.proto.GetBatchUserEccResponse;
import com.selvevik.javaserver.accountapp.proto.GetSimpleBabaAccountListRequest;
import com.selvevik.javaserver.accountapp.proto.GetSimpleBabaAccountListResponse;
import com.selvevik.javaserver.accountapp.proto.GetUidByQRCodeRequest;
import com.selvevik.javaserver.accountapp.proto.GetUidByQRCodeResponse;
import com.selvevik.javaserver.accountapp.proto.GetUserEccRequest;
import com.selvevik.javaserver.accountapp.proto.GetUserEccResponse;
import com.selvevik.javaserver.accountapp.proto.GetUserQRCodeRequest;
import com.selvevik.javaserver.accountapp.proto.GetUserQRCodeResponse;
import com.selvevik.javaserver.accountapp.proto.RemoveGroupFromFavoriteRequest;
import com.selvevik.javaserver.accountapp.proto.RemoveGroupFromFavoriteResponse;
import com.selvevik.javaserver.accountapp.proto.ResetAutodownloadOptionRequest;
import com.selvevik.javaserver.accountapp.proto.ResetAutodownloadOptionResponse;
import com.selvevik.javaserver.accountapp.proto.RevokeQRCodeRequest;
import com.selvevik.javaserver.accountapp.proto.RevokeQRCodeResponse;
import com.selvevik.javaserver.accountapp.proto.UpdateAlertRequest;
import com.selvevik.javaserver.accountapp.proto.UpdateAlertResponse;
import com.selvevik.javaserver.accountapp.proto.UpdateAutoSaveGalleryRequest;
import com.selvevik.javaserver.accountapp.proto.UpdateAutoSaveGalleryResponse;
import com.selvevik.javaserver.accountapp.proto.UpdateAutodownloadOptionRequest;
import com.selvevik.javaserver.accountapp.proto.UpdateAutodownloadOptionResponse;
import com.selvevik.javaserver.accountapp.proto.UpdateAvatarRequest;
import com.selvevik.javaserver.accountapp.proto.UpdateAvatarResponse;
import com.selvevik.javaserver.accountapp.proto.UpdateDeviceTokenRequest;
import com.selvevik.javaserver.accountapp.proto.UpdateDeviceTokenResponse;
import com.selvevik.javaserver.accountapp.proto.UpdateHaveReadPrivacyRequest;
import com.selvevik.javaserver.accountapp.proto.UpdateHaveReadPrivacyResponse;
import com.selvevik.javaserver.accountapp.proto.UpdateLastSeenPrivacyRequest;
import com.selvevik.javaserver.accountapp.proto.UpdateLastSeenPrivacyResponse;
import com.selvevik.javaserver.accountapp.proto.UpdateNameRequest;
import com.selvevik.javaserver.accountapp.proto.UpdateNameResponse;
import com.selvevik.javaserver.accountapp.proto.UpdatePreviewRequest;
import com.selvevik.javaserver.accountapp.proto.UpdatePreviewResponse;
import com.selvevik.javaserver.accountapp.proto.UpdateProfilePhotoPrivacyRequest;
import com.selvevik.javaserver.accountapp.proto.UpdateProfilePhotoPrivacyResponse;
import com.selvevik.javaserver.accountapp.proto.UpdateRegionPrivacyRequest;
import com.selvevik.javaserver.accountapp.proto.UpdateRegionPrivacyResponse;
import com.selvevik.javaserver.accountapp.proto.UpdateStatusPrivacyRequest;
import com.selvevik.javaserver.accountapp.proto.UpdateStatusPrivacyResponse;
import com.selvevik.javaserver.accountapp.proto.UpdateUserEccRequest;
import com.selvevik.javaserver.accountapp.proto.UpdateUserEccResponse;
import com.selvevik.javaserver.accountapp.proto.UpdateUserMuteRequest;
import com.selvevik.javaserver.accountapp.proto.UpdateUserMuteResponse;
import com.selvevik.javaserver.accountapp.proto.UpdateVibrateRequest;
import com.selvevik.javaserver.accountapp.proto.UpdateVibrateResponse;
import com.selvevik.javaserver.accountapp.proto.UpdateWebAlertRequest;
import com.selvevik.javaserver.accountapp.proto.UpdateWebAlertResponse;
import com.selvevik.javaserver.accountapp.proto.UpdateWhatsUpRequest;
import com.selvevik.javaserver.accountapp.proto.UpdateWhatsUpResponse;
import com.selvevik.javaserver.accountapp.proto.UserEccPB;

import java.util.ArrayList;
import java.util.List;

final class AccountMethods extends Methods {

    /** Longest name the account takes (the name screens count down from 25). */
    static final int NAME_MAX_LENGTH = 25;
    /** Longest custom status. */
    static final int STATUS_MAX_LENGTH = 140;

    /**
     * Numeric value of `INVALID_PARAM`, kept once here for the privacy and auto-download handlers.
     * The other handlers build their codes through `code(...)` at the point of use.
     */
    private static final int INVALID = ECocoErrorcode.ECocoErrorcode_INVALID_PARAM.getValue();

    /**
     * Private, so `register` is the only way an instance is made, and every bound method reference
     * shares that one instance and its server.
     */
    private AccountMethods(StandinServer server) {
        super(server);
    }

    /**
     * Pairs each call name with its handler; the string is the only link between the two. A name
     * spelt differently from what requests carry leaves that call without a handler here, and two
     * handlers sharing a name would compete for it.
     */
    static void register(StandinServer server) {
        AccountMethods m = new AccountMethods(server);
        server.addRpcMethod("accountproxy.updateName", m::updateName);
        server.addRpcMethod("accountproxy.updateAvatar", m::updateAvatar);
        server.addRpcMethod("accountproxy.updateWhatsUp", m::updateWhatsUp);
        server.addRpcMethod("accountproxy.getSimpleBabaAccountList", m::getSimpleBabaAccountList);
        server.addRpcMethod("accountproxy.getBabaAccountPBFriend", m::getBabaAccountPBFriend);
        server.addRpcMethod("accountproxy.updateUserEcc", m::updateUserEcc);
        server.addRpcMethod("accountproxy.getUserEcc", m::getUserEcc);
        server.addRpcMethod("accountproxy.getBatchUserEcc", m::getBatchUserEcc);
        server.addRpcMethod("accountproxy.updateLastSeenPrivacy", m::updateLastSeenPrivacy);
        server.addRpcMethod("accountproxy.updateProfilePhotoPrivacy", m::updateProfilePhotoPrivacy);
        server.addRpcMethod("accountproxy.updateStatusPrivacy", m::updateStatusPrivacy);
        server.addRpcMethod("accountproxy.updateRegionPrivacy", m::updateRegionPrivacy);
        server.addRpcMethod("accountproxy.updateHaveReadPrivacy", m::updateHaveReadPrivacy);
        server.addRpcMethod("accountproxy.updateAlert", m::updateAlert);
        server.addRpcMethod("accountproxy.updateVibrate", m::updateVibrate);
        server.addRpcMethod("accountproxy.updatePreview", m::updatePreview);
        server.addRpcMethod("accountproxy.updateWebAlert", m::updateWebAlert);
        server.addRpcMethod("accountproxy.updateAutoSaveGallery", m::updateAutoSaveGallery);
        server.addRpcMethod("accountproxy.updateAutodownloadOption", m::updateAutodownloadOption);
        server.addRpcMethod("accountproxy.resetAutodownloadOption", m::resetAutodownloadOption);
        server.addRpcMethod("accountproxy.updateUserMute", m::updateUserMute);
        server.addRpcMethod("accountproxy.updateDeviceToken", m::updateDeviceToken);
        server.addRpcMethod("accountproxy.addGroupToFavorite", m::addGroupToFavorite);
        server.addRpcMethod("accountproxy.removeGroupFromFavorite", m::removeGroupFromFavorite);
        server.addRpcMethod("accountproxy.getUserQRCode", m::getUserQRCode);
        server.addRpcMethod("accountproxy.getUidByQRCode", m::getUidByQRCode);
        server.addRpcMethod("accountproxy.revokeQRCode", m::revokeQRCode);
        server.addRpcMethod("accountproxy.deleteAccountWithPhoneCheck", m::deleteAccountWithPhoneCheck);
    }

    /** Whether the text holds an emoji (pictographs, symbols and dingbats, flags, variation selector). */
    static boolean containsEmoji(String s) {
        // Steps by code point rather than by char, so an emoji outside the Basic Multilingual
        // Plane is tested as one value. For example U+1F600 is two chars, a surrogate pair;
        // `codePointAt` yields 0x1F600, which falls in the first range, so the method returns
        // true. An empty string returns false.
        for (int i = 0; i < s.length(); ) {
            int c = s.codePointAt(i);
            // The ranges are 0x1F000–0x1FAFF (pictographs and flags), 0x2600–0x27BF (miscellaneous
            // symbols and dingbats), the single variation selector 0xFE0F, and 0x2B00–0x2BFF.
            if ((c >= 0x1F000 && c <= 0x1FAFF) || (c >= 0x2600 && c <= 0x27BF) || c == 0xFE0F || (c >= 0x2B00 && c <= 0x2BFF)) {
                return true;
            }
            i += Character.charCount(c);
        }
        return false;
    }

    private byte[] updateName(long uid, byte[] req) throws Exception {
        UpdateNameRequest r = parse(req, UpdateNameRequest.class);
        StandinState.User u = caller(uid);
        // Trimmed before any check, so `"  Ann  "` is stored as `"Ann"`, and a name of only spaces
        // becomes empty and fails the length test.
        String name = val(r.name).trim();
        int ret = OK;
        // Length is counted in code points, not chars: a 25-letter name in a script outside the
        // BMP is 50 chars but still passes. The length test runs first, so a name that is too long
        // and also has an emoji gets the length error.
        if (name.isEmpty() || name.codePointCount(0, name.length()) > NAME_MAX_LENGTH) {
            ret = code(ECocoErrorcode.ECocoErrorcode_ACCOUNT_APP_NAME_INVALID_LENGTH);
        } else if (containsEmoji(name)) {
            ret = code(ECocoErrorcode.ECocoErrorcode_ACCOUNT_APP_NAME_CONTAINS_EMOJI);
        } else {
            // The name and the `updated` time change together under the lock, so no reader sees
            // one without the other.
            synchronized (state) {
                u.name = name;
                u.updated = System.currentTimeMillis();
            }
            // Reached only on success, and outside the lock.
            accountChanged(u);
        }
        return new UpdateNameResponse.Builder().ret(ret).build().toByteArray();
    }

    private byte[] updateAvatar(long uid, byte[] req) throws Exception {
        UpdateAvatarRequest r = parse(req, UpdateAvatarRequest.class);
        StandinState.User u = caller(uid);
        synchronized (state) {
            // The URL is stored as sent, with no check of its form.
            u.avatar = val(r.avatarUrl);
            u.updated = System.currentTimeMillis();
        }
        accountChanged(u);
        return new UpdateAvatarResponse.Builder().ret(OK).build().toByteArray();
    }

    private byte[] updateWhatsUp(long uid, byte[] req) throws Exception {
        UpdateWhatsUpRequest r = parse(req, UpdateWhatsUpRequest.class);
        StandinState.User u = caller(uid);
        String custom = val(r.customWhatsUpContent);
        // The custom text is capped at 140 code points. For example 141 characters returns
        // `INVALID_STATUS` before anything is stored. The type and system status number are not
        // range-checked.
        if (custom.codePointCount(0, custom.length()) > STATUS_MAX_LENGTH) {
            return new UpdateWhatsUpResponse.Builder().ret(code(ECocoErrorcode.ECocoErrorcode_ACCOUNT_APP_INVALID_STATUS)).build().toByteArray();
        }
        synchronized (state) {
            // All three status fields and the timestamp are replaced together, so a status never
            // mixes old and new parts.
            u.whatsUpType = val(r.whatsUpType);
            u.customWhatsUp = custom;
            u.sysWhatsUpNum = val(r.sysWhatsUpNum);
            u.updated = System.currentTimeMillis();
        }
        accountChanged(u);
        return new UpdateWhatsUpResponse.Builder().ret(OK).build().toByteArray();
    }

    /** The profiles of the listed users that exist, as the caller may see them. */
    private byte[] getSimpleBabaAccountList(long uid, byte[] req) throws Exception {
        GetSimpleBabaAccountListRequest r = parse(req, GetSimpleBabaAccountListRequest.class);
        List<BabaAccountPB> profiles = new ArrayList<BabaAccountPB>();
        // Keeps the request's order, skipping null ids and uids with no user without an error. The
        // result can therefore be shorter than the request.
        for (Long id : list(r.friendUids)) {
            StandinState.User u = id == null ? null : state.userByUid(id);
            if (u != null) {
                // Built with the caller's uid as the viewer, so the profile is the one that caller
                // may see.
                profiles.add(account(u, uid));
            }
        }
        return new GetSimpleBabaAccountListResponse.Builder().ret(OK).profiles(profiles).build().toByteArray();
    }

    private byte[] getBabaAccountPBFriend(long uid, byte[] req) throws Exception {
        GetBabaAccountPBFriendRequest r = parse(req, GetBabaAccountPBFriendRequest.class);
        // An unknown friend uid gives `USER_NOT_EXIST`, not an empty profile.
        StandinState.User u = state.userByUid(val(r.friendUid));
        if (u == null) {
            return new GetBabaAccountPBFriendResponse.Builder()
                    .ret(code(ECocoErrorcode.ECocoErrorcode_ACCOUNT_APP_USER_NOT_EXIST)).build().toByteArray();
        }
        return new GetBabaAccountPBFriendResponse.Builder().ret(OK).profile(account(u, uid)).build().toByteArray();
    }

    /** Keeps the caller's public key; a key older than the one kept is refused. */
    private byte[] updateUserEcc(long uid, byte[] req) throws Exception {
        UpdateUserEccRequest r = parse(req, UpdateUserEccRequest.class);
        StandinState.User u = caller(uid);
        UserEccPB k = r.userEccPB;
        // A missing key, or one whose PEM is absent or empty, is refused before the lock is taken.
        if (k == null || k.pubkeypem == null || k.pubkeypem.size() == 0) {
            return new UpdateUserEccResponse.Builder().ret(code(ECocoErrorcode.ECocoErrorcode_INVALID_PARAM)).build().toByteArray();
        }
        synchronized (state) {
            // An equal version is accepted and replaces the stored key; only a lower one is
            // refused. For example, with version 3 kept, a request with 2 gets `INVALID_PARAM`,
            // while 3 or 4 is stored. A user with no key yet accepts any version.
            if (u.ecc != null && val(k.version) < u.ecc.version) {
                return new UpdateUserEccResponse.Builder().ret(code(ECocoErrorcode.ECocoErrorcode_INVALID_PARAM)).build().toByteArray();
            }
            // A fresh key record is built with the caller's own uid. Whatever uid the request's
            // key carries is ignored, so a user can only set their own key.
            u.ecc = new UserEccPB(uid, val(k.version), val(k.expired), k.pubkeypem);
        }
        return new UpdateUserEccResponse.Builder().ret(OK).build().toByteArray();
    }

    private byte[] getUserEcc(long uid, byte[] req) throws Exception {
        GetUserEccRequest r = parse(req, GetUserEccRequest.class);
        StandinState.User u = state.userByUid(val(r.touid));
        if (u == null) {
            // This lookup answers an unknown user with `USER_NOT_EXISTED`, a different code from
            // the one `getBabaAccountPBFriend` uses.
            return new GetUserEccResponse.Builder().ret(code(ECocoErrorcode.ECocoErrorcode_USER_NOT_EXISTED)).build().toByteArray();
        }
        synchronized (state) {
            // A user who exists but never uploaded a key gets `OK` with a null key. The read is
            // locked so it never sees a key halfway through `updateUserEcc`.
            return new GetUserEccResponse.Builder().ret(OK).userEccPB(u.ecc).build().toByteArray();
        }
    }

    private byte[] getBatchUserEcc(long uid, byte[] req) throws Exception {
        GetBatchUserEccRequest r = parse(req, GetBatchUserEccRequest.class);
        List<UserEccPB> keys = new ArrayList<UserEccPB>();
        // The whole loop holds one lock, so every key in the answer comes from the same moment.
        // Unknown users and users without a key are left out, so callers must match keys by the
        // uid inside each one, not by position.
        synchronized (state) {
            for (Long id : list(r.touids)) {
                StandinState.User u = id == null ? null : state.userByUid(id);
                if (u != null && u.ecc != null) {
                    keys.add(u.ecc);
                }
            }
        }
        return new GetBatchUserEccResponse.Builder().ret(OK).userEccPBList(keys).build().toByteArray();
    }

    /** A privacy type the app sends: 1 everybody, 2 nobody, 3 my contacts. */
    private static boolean isPrivacyType(Integer type) {
        // For example 0, 4 or a missing value is rejected; only 1 to 3 passes.
        return type != null && type >= 1 && type <= 3;
    }

    private byte[] updateLastSeenPrivacy(long uid, byte[] req) throws Exception {
        UpdateLastSeenPrivacyRequest r = parse(req, UpdateLastSeenPrivacyRequest.class);
        StandinState.User u = caller(uid);
        // The value is checked before the lock, and a bad one leaves the setting as it was. Unlike
        // the photo, status and region privacy handlers, this one doesn't call `accountChanged`.
        if (!isPrivacyType(r.lastseenPrivacyType)) {
            return new UpdateLastSeenPrivacyResponse.Builder().ret(INVALID).build().toByteArray();
        }
        synchronized (state) {
            u.lastSeenPrivacy = r.lastseenPrivacyType;
        }
        return new UpdateLastSeenPrivacyResponse.Builder().ret(OK).build().toByteArray();
    }

    private byte[] updateProfilePhotoPrivacy(long uid, byte[] req) throws Exception {
        UpdateProfilePhotoPrivacyRequest r = parse(req, UpdateProfilePhotoPrivacyRequest.class);
        StandinState.User u = caller(uid);
        if (!isPrivacyType(r.profilePhotoPrivacy)) {
            return new UpdateProfilePhotoPrivacyResponse.Builder().ret(INVALID).build().toByteArray();
        }
        synchronized (state) {
            u.profilePhotoPrivacy = r.profilePhotoPrivacy;
        }
        accountChanged(u);
        return new UpdateProfilePhotoPrivacyResponse.Builder().ret(OK).build().toByteArray();
    }

    private byte[] updateStatusPrivacy(long uid, byte[] req) throws Exception {
        UpdateStatusPrivacyRequest r = parse(req, UpdateStatusPrivacyRequest.class);
        StandinState.User u = caller(uid);
        if (!isPrivacyType(r.statusPrivacy)) {
            return new UpdateStatusPrivacyResponse.Builder().ret(INVALID).build().toByteArray();
        }
        synchronized (state) {
            u.statusPrivacy = r.statusPrivacy;
        }
        accountChanged(u);
        return new UpdateStatusPrivacyResponse.Builder().ret(OK).build().toByteArray();
    }

    private byte[] updateRegionPrivacy(long uid, byte[] req) throws Exception {
        UpdateRegionPrivacyRequest r = parse(req, UpdateRegionPrivacyRequest.class);
        StandinState.User u = caller(uid);
        if (!isPrivacyType(r.regionPrivacy)) {
            return new UpdateRegionPrivacyResponse.Builder().ret(INVALID).build().toByteArray();
        }
        synchronized (state) {
            u.regionPrivacy = r.regionPrivacy;
        }
        accountChanged(u);
        return new UpdateRegionPrivacyResponse.Builder().ret(OK).build().toByteArray();
    }

    private byte[] updateHaveReadPrivacy(long uid, byte[] req) throws Exception {
        UpdateHaveReadPrivacyRequest r = parse(req, UpdateHaveReadPrivacyRequest.class);
        StandinState.User u = caller(uid);
        synchronized (state) {
            // This and the following toggle handlers store their flag without validation or
            // `accountChanged`, so they only affect what later reads of the user return.
            u.readReceipts = val(r.enable);
        }
        return new UpdateHaveReadPrivacyResponse.Builder().ret(OK).build().toByteArray();
    }

    private byte[] updateAlert(long uid, byte[] req) throws Exception {
        UpdateAlertRequest r = parse(req, UpdateAlertRequest.class);
        StandinState.User u = caller(uid);
        synchronized (state) {
            u.alert = val(r.enable_alert);
        }
        return new UpdateAlertResponse.Builder().ret(OK).build().toByteArray();
    }

    private byte[] updateVibrate(long uid, byte[] req) throws Exception {
        UpdateVibrateRequest r = parse(req, UpdateVibrateRequest.class);
        StandinState.User u = caller(uid);
        synchronized (state) {
            u.vibrate = val(r.enable_vibrate);
        }
        return new UpdateVibrateResponse.Builder().ret(OK).build().toByteArray();
    }

    private byte[] updatePreview(long uid, byte[] req) throws Exception {
        UpdatePreviewRequest r = parse(req, UpdatePreviewRequest.class);
        StandinState.User u = caller(uid);
        synchronized (state) {
            u.preview = val(r.preview);
        }
        return new UpdatePreviewResponse.Builder().ret(OK).build().toByteArray();
    }

    private byte[] updateWebAlert(long uid, byte[] req) throws Exception {
        UpdateWebAlertRequest r = parse(req, UpdateWebAlertRequest.class);
        StandinState.User u = caller(uid);
        synchronized (state) {
            u.webAlert = val(r.enable_web_alert);
        }
        return new UpdateWebAlertResponse.Builder().ret(OK).build().toByteArray();
    }

    private byte[] updateAutoSaveGallery(long uid, byte[] req) throws Exception {
        UpdateAutoSaveGalleryRequest r = parse(req, UpdateAutoSaveGalleryRequest.class);
        StandinState.User u = caller(uid);
        synchronized (state) {
            u.autoSaveGallery = val(r.enable);
        }
        return new UpdateAutoSaveGalleryResponse.Builder().ret(OK).build().toByteArray();
    }

    private byte[] updateAutodownloadOption(long uid, byte[] req) throws Exception {
        UpdateAutodownloadOptionRequest r = parse(req, UpdateAutodownloadOptionRequest.class);
        StandinState.User u = caller(uid);
        // Both the setting type and the option are required. A valid request replaces any option
        // stored earlier for the same type.
        if (r.settingType == null || r.autoDownloadOption == null) {
            return new UpdateAutodownloadOptionResponse.Builder().ret(INVALID).build().toByteArray();
        }
        synchronized (state) {
            u.autoDownload.put(r.settingType, r.autoDownloadOption);
        }
        return new UpdateAutodownloadOptionResponse.Builder().ret(OK).build().toByteArray();
    }

    private byte[] resetAutodownloadOption(long uid, byte[] req) throws Exception {
        parse(req, ResetAutodownloadOptionRequest.class);
        StandinState.User u = caller(uid);
        synchronized (state) {
            // Drops every stored option for every setting type at once; the request body carries
            // nothing that is used.
            u.autoDownload.clear();
        }
        return new ResetAutodownloadOptionResponse.Builder().ret(OK).build().toByteArray();
    }

    /** Muted users' messages reach the caller without a notification sound (pushmute). */
    private byte[] updateUserMute(long uid, byte[] req) throws Exception {
        UpdateUserMuteRequest r = parse(req, UpdateUserMuteRequest.class);
        StandinState.User u = caller(uid);
        synchronized (state) {
            // The target uid is not checked against existing users, so any uid can be muted or
            // unmuted.
            if (val(r.isMute)) {
                u.mutedUsers.add(val(r.targetUid));
            } else {
                u.mutedUsers.remove(val(r.targetUid));
            }
        }
        return new UpdateUserMuteResponse.Builder().ret(OK).build().toByteArray();
    }

    private byte[] updateDeviceToken(long uid, byte[] req) throws Exception {
        UpdateDeviceTokenRequest r = parse(req, UpdateDeviceTokenRequest.class);
        StandinState.User u = caller(uid);
        synchronized (state) {
            // Unlike the other fields here, the token is stored straight from the request without
            // `val(...)`. A new token overwrites the previous one.
            u.deviceToken = r.device_token;
        }
        return new UpdateDeviceTokenResponse.Builder().ret(OK).build().toByteArray();
    }

    private byte[] addGroupToFavorite(long uid, byte[] req) throws Exception {
        AddGroupToFavoriteRequest r = parse(req, AddGroupToFavoriteRequest.class);
        StandinState.User u = caller(uid);
        synchronized (state) {
            // The group's existence and the caller's membership are checked in the same lock as
            // the add, so membership can't change in between. A missing group and a non-member
            // both get the invalid group id code.
            StandinState.Group g = state.groups.get(val(r.gid));
            if (g == null || !g.members.contains(uid)) {
                return new AddGroupToFavoriteResponse.Builder()
                        .ret(code(ECocoErrorcode.ECocoErrorcode_GROUPCHAT_INVLID_GROUPID)).build().toByteArray();
            }
            u.favoriteGroups.add(g.gid);
        }
        return new AddGroupToFavoriteResponse.Builder().ret(OK).build().toByteArray();
    }

    private byte[] removeGroupFromFavorite(long uid, byte[] req) throws Exception {
        RemoveGroupFromFavoriteRequest r = parse(req, RemoveGroupFromFavoriteRequest.class);
        StandinState.User u = caller(uid);
        synchronized (state) {
            // Nothing is checked: removing a group that isn't a favourite, or doesn't exist, still
            // returns `OK`.
            u.favoriteGroups.remove(val(r.gid));
        }
        return new RemoveGroupFromFavoriteResponse.Builder().ret(OK).build().toByteArray();
    }

    private byte[] getUserQRCode(long uid, byte[] req) throws Exception {
        parse(req, GetUserQRCodeRequest.class);
        StandinState.User u = caller(uid);
        synchronized (state) {
            // The code is made on first request and then kept, so repeated calls return the same
            // code until `revokeQRCode` replaces it.
            if (u.qrCode == null) {
                u.qrCode = state.newQrCode();
            }
            return new GetUserQRCodeResponse.Builder().ret(OK).qr_code(u.qrCode).build().toByteArray();
        }
    }

    /** The user whose QR link holds the code; a revoked or unknown code has expired. */
    private byte[] getUidByQRCode(long uid, byte[] req) throws Exception {
        GetUidByQRCodeRequest r = parse(req, GetUidByQRCodeRequest.class);
        for (StandinState.User u : state.users()) {
            // The stored code includes the `QR_LINK` prefix, while the request carries only the
            // part after it; the two are joined before comparing. A code replaced by revocation no
            // longer matches any user, so it reads as expired.
            if (u.qrCode != null && u.qrCode.equals(StandinState.QR_LINK + r.qr_code)) {
                return new GetUidByQRCodeResponse.Builder().ret(OK).uid(u.uid).build().toByteArray();
            }
        }
        return new GetUidByQRCodeResponse.Builder()
                .ret(code(ECocoErrorcode.ECocoErrorcode_ACCOUNT_APP_USER_QR_CODE_EXPIRED)).build().toByteArray();
    }

    private byte[] revokeQRCode(long uid, byte[] req) throws Exception {
        parse(req, RevokeQRCodeRequest.class);
        StandinState.User u = caller(uid);
        synchronized (state) {
            // Always replaces the code, even if none existed yet. From then on, `getUidByQRCode`
            // resolves only the new one.
            u.qrCode = state.newQrCode();
            return new RevokeQRCodeResponse.Builder().ret(OK).new_qr_code(u.qrCode).build().toByteArray();
        }
    }

    /** Deletes the caller's account when the phone number given is the account's own. */
    private byte[] deleteAccountWithPhoneCheck(long uid, byte[] req) throws Exception {
        DeleteAccountWithPhoneCheckRequest r = parse(req, DeleteAccountWithPhoneCheckRequest.class);
        StandinState.User u = caller(uid);
        // Every non-digit is stripped before comparing. For example `"(912) 345-678"` becomes
        // `"912345678"`, so spacing and punctuation typed by the user don't matter.
        String phone = val(r.phoneNum).replaceAll("[^0-9]", "");
        boolean same;
        synchronized (state) {
            // The country code is compared as its decimal text: 47 becomes `"47"`. The comparison
            // and the deletion share one lock, so the account can't change between them.
            same = String.valueOf(val(r.countryCode)).equals(u.countrycode) && phone.equals(u.phone);
            if (same) {
                state.deleteUser(u);
            }
        }
        if (!same) {
            return new DeleteAccountWithPhoneCheckResponse.Builder()
                    .ret(code(ECocoErrorcode.ECocoErrorcode_ACCOUNT_APP_MOBILE_INVALID)).build().toByteArray();
        }
        // Logged only after a successful deletion; a mismatch returns `MOBILE_INVALID` and leaves
        // the account as it was.
        server.log("deleted the account of uid " + uid);
        return new DeleteAccountWithPhoneCheckResponse.Builder().ret(OK).build().toByteArray();
    }
}
