/*
 * Maps one group to database columns and derives member, admin and call data from them. Members
 * and admins are stored as JSON array strings such as [{"uid":5}]. They are decoded on every read
 * and re-encoded after every change, so the column string stays the only stored copy. The
 * uid-to-voipid pairs in vopids are decoded once into cacheUIds on first lookup. Display names are
 * built on demand from UserDataManager and LoginedUserManager, and the static isNeedReCreate flag
 * is shared by every instance.
 */
package com.braranor.cocovoice.dao.model;

import android.text.TextUtils;

import com.obrilia.android.database.BaseModel;
import com.obrilia.android.database.DatabaseField;
import com.obrilia.android.util.AZusLog;
import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.cache.GroupFacade;
import com.braranor.cocovoice.activity.cache.UserDataManager;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.httpservice.bean.GroupInfo;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.ImageUrlUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupModel extends BaseModel {
	public static final int CHAT_GROUP = 0;
	public static final int VOIP_GROUP = 1;

	public static final String kColumnName_Group_Id = "group_id";
	public static final String kColumnName_Group_Name = "group_name";
	public static final String kColumnName_Group_Avatar = "group_avatar";
	public static final String kColumnName_Members = "members";
	public static final String kColumnName_Silent = "isSilent";
	public static final String kColumnName_Creator = "creator";
	public static final String kColumnName_Discription = "discription";
	public static final String kColumnName_MemberCount = "membercount";
	public static final String kColumnName_BackGround = "background";
	public static final String kColumnName_QrcodeUrl = "qrcodeurl";
	public static final String kColumnName_GroupUpdateTime = "group_updatetime";
	public static final String kColumnName_GroupAdmin = "group_admin";
	public static final String kColumnName_Voipids = "voipids";
	public static final String kColumnName_GroupType = "group_type";
	public static final String kColumnName_GroupShareLink = "share_link";
	public static final String kColumnName_linkExpireTime = "linkExpireTime";

	public static final String kColumnName_Category = "category";
	public static final String kColumnName_LanguageShort = "language";
	public static final String kColumnName_TAG = "tag";
	public static final String kColumnName_MaxCount = "maxcount";
	public static final String kColumnName_Approval = "approval";
	public static final int ISSILENT_TRUE = 1;
	public static final int ISSILENT_FALSE = 0;

	public static final int CATEGORY_GROUP_NORMAL = 0; //普通群
	public static final int CATEGORY_GROUP_SOCIAL = 1; //社交群

	@DatabaseField(canBeNull = false, columnName = kColumnName_Group_Id, unique = true, index = true)
	private long id;
	@DatabaseField(columnName = kColumnName_Group_Name)
	private String groupName;
	@DatabaseField(columnName = kColumnName_Group_Avatar)
	private String groupAvatar;
	@DatabaseField(columnName = kColumnName_Members)
	private String groupMembers;
	@DatabaseField(columnName = kColumnName_Silent)
	private int isSilent;
	@DatabaseField(columnName = kColumnName_Creator)
	private long creator;
	@DatabaseField(columnName = kColumnName_Discription)
	private String discription;
	@DatabaseField(columnName = kColumnName_MemberCount)
	private int memberCount;
	@DatabaseField(columnName = kColumnName_MaxCount)
	private int maxCount;
	@DatabaseField(columnName = kColumnName_BackGround)
	private String background;
	@DatabaseField(columnName = kColumnName_QrcodeUrl)
	private String qrCodrUrl;
	@DatabaseField(columnName = kColumnName_GroupUpdateTime)
	private long groupUpdateTime;
	@DatabaseField(columnName = kColumnName_GroupAdmin)
	private String groupAdmin;
	@DatabaseField(columnName = kColumnName_Voipids)
	private String vopids;
	@DatabaseField(columnName = kColumnName_GroupType)
	private int groupType;
	@DatabaseField(columnName = kColumnName_GroupShareLink)
	private String shareLink;
	@DatabaseField(columnName = kColumnName_linkExpireTime)
	private long linkExpireTime;


	@DatabaseField(columnName = kColumnName_Category, index = true)
	private int category;
	@DatabaseField(columnName = kColumnName_LanguageShort, index = true)
	private String language;

	@DatabaseField(columnName = kColumnName_TAG, index = true)
	private int tag;
	@DatabaseField(columnName = kColumnName_Approval)
	private boolean approval;


	private String displayName;
	private String groupCallName;
	private String originalAvatar;

    /**
     * Call-id lookup map from user id to voipid. It starts empty and is filled either by setVopids
     * or lazily by getVoipid from the vopids column.
     */
    private HashMap<Long, Integer> cacheUIds = new HashMap<Long, Integer>();
	/**
	 * Caps how many member names getDisplayName joins, for example at most 8 names for a 20-member
	 * group.
	 */
	private int MAX = 8;
	private int seltCountMemberCount;

	/**
	 * Static, so one flag is shared across all GroupModel instances and threads.
	 */
	public static AtomicBoolean isNeedReCreate = new AtomicBoolean(false);

    public GroupModel() {
    }

    /**
     * Copies only the server fields listed here. groupMembers and vopids stay null, so
     * getUserIdSet returns an empty set until members are added. The manager list becomes a JSON
     * string through getAdminToString, and the boolean silent flag becomes ISSILENT_TRUE or
     * ISSILENT_FALSE.
     */
    public GroupModel(GroupInfo groupInfo) {
        id = groupInfo.getGid();
        groupName = groupInfo.getName();
        creator = groupInfo.getCreator();
        groupAvatar = groupInfo.getAvatar();
        isSilent = groupInfo.isSilent() ? ISSILENT_TRUE : ISSILENT_FALSE;
        groupUpdateTime = groupInfo.getUpdate();
        groupAdmin = getAdminToString(groupInfo.getManager());
        groupType = groupInfo.getType();
        memberCount = groupInfo.getMemberCount();
    }

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getGroupAvatar() {
		return groupAvatar;
	}

	public String getGroupOriginalAvatar(){
		return ImageUrlUtils.toJpgUrl(groupAvatar);
	}

	public void setGroupAvatar(String groupAvatar) {
		this.groupAvatar = groupAvatar;
	}

	public String getGroupMembers() {
		return groupMembers;
	}

	public void setGroupMembers(String groupMembers) {
		this.groupMembers = groupMembers;
	}

	public String getVopids() {
		return vopids;
	}

	/**
	 * A null or empty map returns with nothing changed. Otherwise the caller's map object itself
	 * becomes cacheUIds, so later edits to that map show through in getVoipid and getUid.
	 */
	public void setVopids(HashMap<Long, Integer> cacheUIds) {
		if(cacheUIds == null || cacheUIds.isEmpty()){
			return;
		}
		this.cacheUIds = cacheUIds;
		JSONArray jsonArray = new JSONArray();
		Iterator<Map.Entry<Long, Integer>> it = cacheUIds.entrySet().iterator();
		// Clears the cached call name so getGroupCallDisplayName rebuilds it from members.
		groupCallName = "";
		try { //groupCallName变化，标志为需要重新生成
			while (it.hasNext()) {
				Map.Entry<Long, Integer> entry = it.next();
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("uid", entry.getKey());
				jsonObject.put("voipid", entry.getValue());
				jsonArray.put(jsonObject);
			}
			// For example, {5→2, 9→4} becomes [{"uid":5,"voipid":2},{"uid":9,"voipid":4}] in map
			// iteration order. If JSON building throws, cacheUIds has already been replaced while
			// vopids keeps its old value.
			this.vopids = jsonArray.toString();
			AZusLog.d("GroupModel", "voipids == " + this.vopids);
		} catch (Exception ex) {
			AZusLog.d("GroupModel", "setVopids exception");
		}

	}

	/**
	 * Returns the voipid for userId, or -1 when it is unknown. For example, with vopids
	 * [{"uid":7,"voipid":3}], getVoipid(7) is 3 and getVoipid(8) is -1.
	 */
	public int getVoipid(long userId) {
		// Decodes only while the map is empty and vopids is longer than "[]", so the parse runs
		// once and an empty array is skipped. optLong and optInt default to 0, so an entry missing
		// "uid" is stored under key 0.
		if (cacheUIds != null && cacheUIds.size() == 0 && !TextUtils.isEmpty(vopids) && vopids.length() > 2) {
			try {
				JSONArray jsonArray = new JSONArray(vopids);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject object = jsonArray.getJSONObject(i);
					if (object != null) {
						long uid = object.optLong("uid");
						int voipid = object.optInt("voipid");
						cacheUIds.put(uid, voipid);
					}
				}
			} catch (Exception e) {
				AZusLog.d("GroupModel", "exception");
			}
		}
		if (cacheUIds != null && cacheUIds.containsKey(userId)) {
			return cacheUIds.get(userId);
		} else {
			return -1;
		}
	}

	/**
	 * Searches cacheUIds only and never decodes vopids. On a row just read from the database it
	 * returns -1 until getVoipid or setVopids has filled the map. A linear scan returns the first
	 * uid whose voipid matches.
	 */
	public Long getUid(int voipid) {
		if (cacheUIds != null) {
			for(long uid : cacheUIds.keySet()) {
				if(cacheUIds.get(uid) == voipid) {
					return uid;
				}
			}
		}
		return (long) -1;
	}


	public void setGroupType(int type) {
		groupType = type;
	}
	/**
	 * VoIP groups use the call name, and a non-empty groupName wins otherwise. In every other case
	 * GroupFacade.quitGroup fetches the group's info, once a group in this process (its id goes
	 * into GroupFacade.cachedGroupIds): the saved answer is broadcast, and the pages that hear it
	 * ask for the name again. The built name is cached in displayName until setDisplayName
	 * replaces it.
	 */
	public String getDisplayName() {
		// Call groups skip the groupName and member-name rules below entirely.
		if (isVoipGroup()){
			return getGroupCallDisplayName();
		}
		if (!TextUtils.isEmpty(groupName)){
			return groupName;
		}
		// Locking the shared id collection makes the contains-then-add a single step, so two
		// threads cannot both trigger quitGroup for the same id.
		synchronized (GroupFacade.cachedGroupIds) {
			if (!GroupFacade.cachedGroupIds.contains(getId())) {
				GroupFacade.cachedGroupIds.add(getId());
				GroupFacade.quitGroup(getId());
			}
		}
		if (TextUtils.isEmpty(displayName)) {
			StringBuffer stringBuf = new StringBuffer();
			Set<Long> groupMemberIdList = getUserIdSet();
			// A lone member gives the generic group_chat string without caching it. An empty set
			// falls through, builds "", and leaves displayName empty, so the next call tries
			// again.
			if (groupMemberIdList == null || groupMemberIdList.size() == 1) {
				return BabaApplication.getAppContext().getString(R.string.group_chat);
			}
			int i = 0;
			CurrentUser user = LoginedUserManager.getCurrentUser();
			for (long memberId : groupMemberIdList) {
				// Counts only members that resolved to a UserModel, so unknown ids are skipped
				// without using up one of the MAX slots.
				if (i == MAX) {
					break;
				}
				UserModel userModel = UserDataManager.getUser(memberId);
				if (userModel != null) {
					if (i > 0) {
						stringBuf.append(", ");
					}
					// The logged-in user is shown as the baba_grpchat_me string. For members {1,
					// 2, 3} with user 1 logged in, the result is that string followed by the names
					// of users 2 and 3, joined by ", ".
					if (user != null && user.getUserId() == userModel.getUserId()) {
						stringBuf.append(BabaApplication.getAppContext().getString(R.string.baba_grpchat_me));
					} else {
						stringBuf.append(userModel.getDisplayName());
					}
					i++;
				}
			}
			{
				// When AppUtils.isRtlText reports right-to-left text, the joined name is passed
				// through String.format with an Arabic locale before being cached.
				displayName = stringBuf.toString();
				if (AppUtils.isRtlText(displayName)) {
					displayName = String.format(new Locale("ar"), "%s", displayName);
				}
			}
		}
		return displayName;
	}
	/**
	 * Builds a name for a call group from all members, with no MAX cap. Members are shown by
	 * getNotificationName(true), and the logged-in user is shown as baba_grpchat_me. Without a
	 * logged-in user, or with no members, it returns the generic baba_grpcall string.
	 */
	private String getGroupCallDisplayName() {
		CurrentUser user = LoginedUserManager.getCurrentUser();
		if (user == null) {
			return BabaApplication.getAppContext().getString(R.string.baba_grpcall);
		}
		// The flag is set just before the check below, so any stored groupCallName is cleared here
		// and the name is rebuilt from the member list on the call.
		isNeedReCreate.set(true);
		if (TextUtils.isEmpty(groupCallName)){

		}else {
			if (isNeedReCreate.get()) {
				groupCallName = "";
			}else {
				String[] groupCallNames = groupCallName.split(", ");
				if (groupCallNames != null && groupCallNames.length == getUserIdSet().size()) {
				}else {
					groupCallName = "";
				}
			}
		}

		if ( TextUtils.isEmpty(groupCallName)) {
			StringBuffer stringBuf = new StringBuffer();
			Set<Long> userIds = getUserIdSet();
			if (userIds == null || userIds.size() == 0){
				return BabaApplication.getAppContext().getString(R.string.baba_grpcall);
			}
			int i = 0;

			for (long userId : userIds) {
				UserModel userModel = UserDataManager.getUser(userId);
				if (userModel != null) {
					if (i > 0) {
						stringBuf.append(", ");
					}
					if (user.getUserId() == userModel.getUserId()) {
						stringBuf.append(BabaApplication.getAppContext().getString(R.string.baba_grpchat_me));
					} else {
						stringBuf.append(userModel.getNotificationName(true));
					}
					i++;
				}
			}
			// The unformatted name is stored. Only the returned value is run through the
			// Arabic-locale format when the text is right-to-left.
			groupCallName = stringBuf.toString();
			if (AppUtils.isRtlText(groupCallName)) {
				return  String.format(new Locale("ar"), "%s", groupCallName);
			}

		}
		return groupCallName;
	}


	/**
	 * Returns the first non-blank character of the display name, upper-cased. For example, " bob,
	 * amy" gives "B". A blank name or any exception gives "".
	 */
	public String getShortName() {
		String shortName;
		try {
			shortName = this.getDisplayName();
			if (!TextUtils.isEmpty(shortName) && shortName.trim().length() > 0) {
				Character firstChar = shortName.trim().charAt(0);
				shortName = firstChar + "";
				return shortName.toUpperCase();
			}
		} catch (Exception ex) {
		}
		return "";
	}

	/**
	 * Also clears the call-group name, so the next getGroupCallDisplayName call rebuilds it.
	 */
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
		this.groupCallName = "";
	}

	/**
	 * Counts the decoded members in groupMembers, not the memberCount column. The two can differ,
	 * for example when the row came from the GroupInfo constructor, which fills memberCount but
	 * not groupMembers.
	 */
	public int getMemberCount() {
		seltCountMemberCount = this.getUserIdSet().size();
		return seltCountMemberCount;
	}

	/**
	 * Returns the memberCount column as stored, with no decoding.
	 */
	public int getSimpleMemberCount() {
		return memberCount;
	}

	public void setMemberCount(int memberCount) {
		this.memberCount = memberCount;
	}

	public void setMaxCount(int maxCount){
		this.maxCount = maxCount;
	}

	/**
	 * Any value of 0 or below, including the default of an unset column, falls back to 500.
	 */
	public int getMaxCount(){
		if (this.maxCount > 0){
			return this.maxCount;
		}else {
			return 500;
		}
	}


	/**
	 * Returns false with no logged-in user, with an empty or "[]" member string, or when the JSON
	 * fails to parse. Entries without a uid default to -1, so they never match.
	 */
	public boolean isMeInGroup() {
		CurrentUser user = LoginedUserManager.getCurrentUser();
		if (user == null) {
			return false;
		}
		if (!TextUtils.isEmpty(groupMembers) && groupMembers.length() > 2) {
			try {
				JSONArray jsonArray = new JSONArray(groupMembers);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject object = jsonArray.getJSONObject(i);
					if (object != null&&object.optLong("uid", -1)==user.getUserId()) {
						return true;
					}
				}
			} catch (Exception e) {
				return false;
			}
		}
		return false;
	}

	/**
	 * Works on the fresh set from getUserIdSet, so removing the current user leaves groupMembers
	 * untouched. Member order is kept.
	 */
	public Set<Long> getOtherUserSet() {
		Set<Long> otherUserIds = new LinkedHashSet<Long>();
		Set<Long> groupMemberIdList = getUserIdSet();
		CurrentUser user = LoginedUserManager.getCurrentUser();
		if (user != null) {
			groupMemberIdList.remove(user.getUserId());
		}
		otherUserIds = groupMemberIdList;
		return otherUserIds;
	}


	/**
	 * Entries are added as UserDataManager.getUser returns them, in member order, with no null
	 * filtering.
	 */
	public LinkedList<UserModel> getOtherUserModels() {
		Set<Long> otherUserIds = getOtherUserSet();
		LinkedList<UserModel> otherUserlist = new LinkedList<UserModel>();
		for (long uid : otherUserIds) {
			otherUserlist.add(UserDataManager.getUser(uid));
		}
		return otherUserlist;
	}

	/**
	 * Only the exact value ISSILENT_TRUE counts as silent. Any other stored number reads as false.
	 */
	public boolean getIsSilent() {
		return isSilent == ISSILENT_TRUE ? true : false;
	}

	public void setIsSilent(int isSilent) {
		this.isSilent = isSilent;
	}

	public long getCreator() {
		return creator;
	}

	public void setCreator(long creator) {
		this.creator = creator;
	}

	public String getDiscription() {
		return discription;
	}

	public void setDiscription(String discription) {
		this.discription = discription;
	}

	/**
	 * Encodes ids as [{"uid":5},{"uid":9}], in set order, skipping -1. A null set gives "". An
	 * empty set gives "[]", which the decoders treat as no members because of their length-above-2
	 * check.
	 */
	public String getSetToString(Set<Long> set) {
		if (set == null) {
			return "";
		}
		// Records the set size before -1 entries are skipped, so a set of {5, -1} stores 2 here.
		seltCountMemberCount = set.size();
		JSONArray jsonArray = new JSONArray();
		try {
			for (long memberId : set) {
				if (memberId == -1L) {
					continue;
				}
				JSONObject object = new JSONObject();
				object.put("uid", memberId);
				jsonArray.put(object);
			}
		} catch (Exception e) {
			AZusLog.d("GroupModel", "exception");
		}
		return jsonArray.toString();
	}

	/**
	 * Uses the same [{"uid":…}] format as getSetToString, but returns "" instead of "[]" when
	 * AppUtils.isEmpty reports the list empty.
	 */
	public String getAdminToString(List<Long> managerList) {
		if (AppUtils.isEmpty(managerList)) {
			return "";
		}
		JSONArray jsonArray = new JSONArray();
		try {
			for (long memberId : managerList) {
				if (memberId == -1L) {
					continue;
				}
				JSONObject object = new JSONObject();
				object.put("uid", memberId);
				jsonArray.put(object);
			}
		} catch (Exception e) {
			AZusLog.d("GroupModel", "exception");
		}
		return jsonArray.toString();
	}

	/**
	 * Returns null when groupAdmin is null or empty, so callers must check for null. "[]" gives an
	 * empty list. If parsing fails partway, the ids read before the failure are returned.
	 */
	public List<Long> getAdminStringToList() {
		if (TextUtils.isEmpty(groupAdmin)) {
			return null;
		}
		List<Long> managerList = new ArrayList<Long>();
		if (!TextUtils.isEmpty(groupAdmin) && groupAdmin.length() > 2) {
			try {
				JSONArray jsonArray = new JSONArray(groupAdmin);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject object = jsonArray.getJSONObject(i);
					if (object != null) {
						long uid = object.optLong("uid", -1);
						if (uid != -1) {
							managerList.add(uid);
						}
					}
				}
			} catch (Exception e) {
				AZusLog.d("GroupModel", "exception");
			}
		}
		return managerList;
	}

	/**
	 * Adds manageId only if it is not already an admin. The column is re-encoded only when the
	 * list actually changed, so duplicate calls leave groupAdmin unchanged.
	 */
	public void addGroupAdmin(long manageId) {
		List<Long> managerList = getAdminStringToList();
		if (managerList == null) {
			managerList = new ArrayList<Long>();
		}
		if (!managerList.contains(manageId)) {
			managerList.add(manageId);
			groupAdmin = getAdminToString(managerList);
		}
	}

	public void removeGroupAdmin(long manageId) {
		List<Long> managerList = getAdminStringToList();
		if (managerList == null) {
			managerList = new ArrayList<Long>();
		}
		if (managerList.contains(manageId)) {
			// A long argument cannot narrow to remove(int index), so this resolves to
			// remove(Object) and removes the id value rather than a position.
			managerList.remove(manageId);
			groupAdmin = getAdminToString(managerList);
		}
	}

	/**
	 * Appends new ids after the existing members in the order given, ignores ids already present,
	 * then re-encodes the whole member string.
	 */
	public void addUsers(List<Long> userIdList) {
		Set<Long> userIds = getUserIdSet();
		for (int i = 0; i < userIdList.size(); i++) {
			long uid = userIdList.get(i);
			if (!userIds.contains(uid)) {
				userIds.add(uid);
			}
		}
		groupMembers = getSetToString(userIds);
	}

	/**
	 * Does nothing when no user is logged in.
	 */
	public void addMySelf() {
		CurrentUser user = LoginedUserManager.getCurrentUser();
		if (user == null) {
			return;
		}
		List<Long> list = new ArrayList<Long>();
		list.add(user.getUserId());
		addUsers(list);
	}

	/**
	 * Removing an id that is not a member still re-encodes the string, which leaves the same
	 * content.
	 */
	public void removeUser(long uid) {
		Set<Long> userIds = getUserIdSet();
		userIds.remove(uid);
		groupMembers = getSetToString(userIds);
	}


	/**
	 * Unlike removeGroupAdmin, this rewrites groupAdmin even when uid was not an admin. It does
	 * nothing when no admin string is stored. As in removeGroupAdmin, the long argument removes by
	 * value.
	 */
	public void removeManager(long uid) {
		List<Long> addList = getAdminStringToList();
		if (addList != null) {
			addList.remove(uid);
			groupAdmin = getAdminToString(addList);
		}
	}


	/**
	 * @return Set<Long>
	 */
	public Set<Long> getUserIdSet() {
		// A LinkedHashSet drops duplicate uids and keeps the order of the JSON array.
		Set<Long> userIds = new LinkedHashSet<Long>();
		// Null, empty and "[]" all yield an empty set. If parsing fails partway, the ids read
		// before the failure are kept, and entries without a uid are dropped.
		if (!TextUtils.isEmpty(groupMembers) && groupMembers.length() > 2) {
			try {
				JSONArray jsonArray = new JSONArray(groupMembers);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject object = jsonArray.getJSONObject(i);
					if (object != null) {
						long uid = object.optLong("uid", -1);
						if (uid != -1) {
							userIds.add(uid);
						}
					}
				}
			} catch (Exception e) {
				AZusLog.d("GroupModel", "exception");
			}
		}
		return userIds;
	}




	/**
	 * Decodes the same way as getUserIdSet, but into a list, so duplicates stay. Ids come back in
	 * stored JSON order, with no sorting applied.
	 */
	public List<Long> getUserIdSortedList(){
		List<Long> userIdList = new LinkedList<Long>();
		if (!TextUtils.isEmpty(groupMembers) && groupMembers.length() > 2) {
			try {
				JSONArray jsonArray = new JSONArray(groupMembers);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject object = jsonArray.getJSONObject(i);
					if (object != null) {
						long uid = object.optLong("uid", -1);
						if (uid != -1) {
							userIdList.add(uid);
						}
					}
				}
			} catch (Exception e) {
				AZusLog.d("GroupModel", "exception");
			}
		}
		return userIdList;
	}

	public String getQrCodrUrl() {
		return qrCodrUrl;
	}

	public void setQrCodrUrl(String qrCodrUrl) {
		this.qrCodrUrl = qrCodrUrl;
	}

	public String getBackground() {
		return background;
	}

	public void setBackground(String background) {
		this.background = background;
	}


	public long getGroupUpdateTime() {
		return groupUpdateTime;
	}

	public void setGroupUpdateTime(long groupUpdateTime) {
		this.groupUpdateTime = groupUpdateTime;
	}

	public String getGroupAdmin() {
		return groupAdmin;
	}

	public void setGroupAdmin(String groupAdmin) {
		this.groupAdmin = groupAdmin;
	}

	public boolean isVoipGroup(){
		return groupType == VOIP_GROUP;
	}

	public String getShareLink() {
		return shareLink;
	}

	public void setShareLink(String shareLink) {
		this.shareLink = shareLink;
	}

	public long getLinkExpireTime() {
		return linkExpireTime;
	}

	public void setLinkExpireTime(long linkExpireTime) {
		this.linkExpireTime = linkExpireTime;
	}

	public int getCategory() {
		return category;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public int getTag() {
		return tag;
	}

	public void setTag(int tag) {
		this.tag = tag;
	}

	public boolean isApproval() {
		return approval;
	}

	public void setApproval(boolean approval) {
		this.approval = approval;
	}

	public boolean isSocialGroup(){
		return CATEGORY_GROUP_SOCIAL == category;
	}

	/**
	 * Requires a logged-in user, because getCurrentUser's result is dereferenced with no null
	 * check, unlike isMeInGroup.
	 */
	public boolean isMeCreator(){
		return  creator == LoginedUserManager.getCurrentUser().getUserId();
	}

	/**
	 * Also requires a logged-in user, for the same reason as isMeCreator.
	 */
	public boolean isMeAdmin(){
		return isAdmin(LoginedUserManager.getCurrentUser().getUserId());
	}

	/**
	 * Returns false when no admin string is stored, because getAdminStringToList then returns
	 * null.
	 */
	public boolean isAdmin(long userId){
		List<Long> admins = getAdminStringToList();
		return admins != null && admins.contains(userId);
	}


	@Override
	public String toString() {
		return "GroupModel{" +
				"id=" + id +
				", groupName='" + groupName + '\'' +
				", groupAvatar='" + groupAvatar + '\'' +
				", groupMembers='" + groupMembers + '\'' +
				", isSilent=" + isSilent +
				", creator=" + creator +
				", discription='" + discription + '\'' +
				", memberCount=" + memberCount +
				", background='" + background + '\'' +
				", qrCodrUrl='" + qrCodrUrl + '\'' +
				", groupUpdateTime=" + groupUpdateTime +
				", groupAdmin='" + groupAdmin + '\'' +
				", vopids='" + vopids + '\'' +
				", groupType=" + groupType +
				", shareLink='" + shareLink + '\'' +
				", linkExpireTime=" + linkExpireTime +
				", category=" + category +
				", language='" + language + '\'' +
				", tag=" + tag +
				", displayName='" + displayName + '\'' +
				", groupCallName='" + groupCallName + '\'' +
				", originalAvatar='" + originalAvatar + '\'' +
				", cacheUIds=" + cacheUIds +
				", MAX=" + MAX +
				'}';
	}
}
