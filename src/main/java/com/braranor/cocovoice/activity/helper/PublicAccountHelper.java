/*
 * Persists public account records through the DAO from CocoDBFactory and applies small
 * read-modify-write updates to them. The status and message methods load the stored model by id,
 * change fields and save it back. When no model is stored, the status methods do nothing, while
 * savePublicAccountInfoFromMessage creates a new one.
 */
package com.braranor.cocovoice.activity.helper;

import android.text.TextUtils;

import com.braranor.cocovoice.dao.CocoDBFactory;
import com.braranor.cocovoice.dao.PublicAccountDao;
import com.braranor.cocovoice.dao.model.PublicAccountModel;
import com.braranor.cocovoice.utils.HelperFunc;
import com.braranor.cocovoice.utils.ImageManager;

import java.util.List;

public class PublicAccountHelper {
	public static List<PublicAccountModel> loadAllPlatformInfo() {
		PublicAccountDao dao = CocoDBFactory.getInstance().getPublicAccountDao();
		return dao == null ? null : dao.loadAll();
	}

	public static PublicAccountModel getPlatformInfoById(long pid) {
		PublicAccountDao dao = CocoDBFactory.getInstance().getPublicAccountDao();
		return dao == null ? null : dao.getPlatformInfoById(pid);
	}

	public static void savePlatformInfo(PublicAccountModel model) {
		PublicAccountDao dao = CocoDBFactory.getInstance().getPublicAccountDao();
		if (dao != null) {
			dao.savePlatformInfo(model);
		}
	}

	public static void savePlatformInfoList(List<PublicAccountModel> modelList) {
		PublicAccountDao dao = CocoDBFactory.getInstance().getPublicAccountDao();
		if (dao != null) {
			dao.savePlatformInfoList(modelList);
		}
	}

	public static void deleteAllPlatform() {
		PublicAccountDao dao = CocoDBFactory.getInstance().getPublicAccountDao();
		if (dao != null) {
			dao.deleteAllPlatform();
		}
	}

	public static void deletePlatformInfo(long oid) {
		PublicAccountDao dao = CocoDBFactory.getInstance().getPublicAccountDao();
		if (dao != null) {
			dao.deletePlatformInfo(oid);
		}
	}

	/**
	 * Setting the follow flag also turns message receiving on, for both subscribe and unsubscribe.
	 */
	public static void saveSubscribeStatus(long oid, boolean subscribe) {
		PublicAccountModel model = PublicAccountHelper.getPlatformInfoById(oid);
		if (model != null) {
			model.setFollow(subscribe);
			model.setReceiveMsg(true);
			PublicAccountHelper.savePlatformInfo(model);
		}
	}

	public static void saveReceMsgStatus(long oid, boolean receiveMsg) {
		PublicAccountModel model = PublicAccountHelper.getPlatformInfoById(oid);
		if (model != null) {
			model.setReceiveMsg(receiveMsg);
			PublicAccountHelper.savePlatformInfo(model);
		}
	}

	/**
	 * Builds a new record from the message when none exists. Otherwise it updates only the
	 * non-empty fields that differ.
	 */
	public static void savePublicAccountInfoFromMessage(long oid, String NickName, String Icon) {
		PublicAccountModel tempPublicAccountModel = PublicAccountHelper.getPlatformInfoById(oid);
		PublicAccountModel model = null;
		if (tempPublicAccountModel == null) {
			model = new PublicAccountModel();
			model.setAvatar(Icon);
			model.setPreAvatar(ImageManager.getAvatarPreUrl(Icon));
			model.setPid(oid);
			model.setName(NickName);
		} else {
			// Returns without saving only when both the name and the icon are empty or unchanged.
			// For example, the same name with a new icon passes this check and updates just the
			// avatar.
			if (TextUtils.isEmpty(NickName) || HelperFunc.stringIsEqual(NickName, tempPublicAccountModel.getName())) {//名字为空和没变化时不改变昵称
				if (TextUtils.isEmpty(Icon) || HelperFunc.stringIsEqual(Icon, tempPublicAccountModel.getAvatar())) {//图像为空和没变化时不改变图像
					return ;
				}
			}
			 model = tempPublicAccountModel;
			// The pre-avatar URL is derived from the icon, so the two are always set together.
			if(!TextUtils.isEmpty(Icon)){
				model.setAvatar(Icon);
				model.setPreAvatar(ImageManager.getAvatarPreUrl(Icon));
			}
			if(!TextUtils.isEmpty(NickName)){
				model.setName(NickName);
			}
		}

		// Reached for a new record, or for an existing one with at least one changed field.
		PublicAccountHelper.savePlatformInfo(model);
	}
}
