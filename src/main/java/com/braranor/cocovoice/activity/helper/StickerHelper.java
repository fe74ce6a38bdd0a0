/*
 * Gathers sticker operations: DAO access through CocoDBFactory, RPC calls through
 * StickerRPCRequestServiceImpl, and building and parsing of sticker URLs that all share
 * STICKER_BASEURL followed by a set id and a WxH size folder. handleStickerZip ties these
 * together. It parses the set id from a downloaded zip URL and unpacks the zip on a worker thread
 * into the file cache under per-item URLs. Meanwhile it records the set as a custom sticker
 * locally and on the server. deleteCustomSticker reverses that by deleting the row, uploading a
 * deleted flag and removing the zip file.
 */
package com.braranor.cocovoice.activity.helper;

import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;

import com.obrilia.android.util.AZusLog;
import com.braranor.cocovoice.config.ServerConfig;
import com.obrilia.android.util.CompressUtil;
import com.obrilia.android.util.FileCacheStore;
import com.obrilia.android.util.FileUtil;
import com.braranor.baba.BabaApplication;
import com.braranor.cocovoice.activity.tab.SomaFragmentPageUtil;
import com.braranor.cocovoice.bizlogicservice.impl.StickerRPCRequestServiceImpl;
import com.braranor.cocovoice.dao.CocoDBFactory;
import com.braranor.cocovoice.dao.CustomStickerDao;
import com.braranor.cocovoice.dao.LoginedUserMgr;
import com.braranor.cocovoice.dao.StickerDao;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.dao.model.CustomStickerModel;
import com.braranor.cocovoice.dao.model.StickerModel;
import com.braranor.cocovoice.download.DownLoadManager;
import com.braranor.cocovoice.utils.HelperFunc;
import com.braranor.cocovoice.utils.ThreadUtil;
import com.selvevik.javaserver.compsticker.proto.StickerCustomizePB;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class StickerHelper {
	private final static String TAG = "StickerHelper";

	public final static int GIF_POPUP_WINDOW_WIDTH = 136;// 贴图选中弹窗宽度
	public final static int GIF_POPUP_WINDOW_HEIGHT = 136;// 贴图选中弹窗的高度
	public final static int STICKER_POP_UP_WIN_SIDE_PADDING = 10;

	/**
	 * Intent extra keys; startStickerDetailActivity fills KEY_STICKER_SETID and KEY_FROM_CHAT.
	 */
	final public static String KEY_STICKER_URL = "STICKER_URL";
	final public static String KEY_STICKER_ID = "KEY_STICKER_ID";
	final public static String KEY_FROM_CHAT = "FROM_CHAT";
	final public static String KEY_STICKER_SETID = "KEY_STICKER_SETID";
	/**
	 * Every is*Url check and both id parsers require URLs to begin with this prefix.
	 */
	final public static String STICKER_BASEURL = ServerConfig.stickerUrl + "sticker/";
	final public static String STICKER_ZIP_NAME = "android.zip";
	final public static String STICKER_ITEM_CONTENT_NAME = ".gif";
	final public static String STICKER_ITEM_THUMB_NAME = ".png";
	final public static String STICKER_BANNER_NAME = "banner.png";
	final public static String STICKER_TAB_NAME = "tab.png";
	final public static String STICKER_COVER_NAME = "cover.png";
	
	final public static int STICKER_TAB_SIZE = HelperFunc.scale(28);
	/**
	 * Computed once at class load from the display density, so content, zip, thumb and item URLs
	 * use the same size folder for the life of the process.
	 */
	final public static int STICKER_CONTENT_SIZE = getStickerContentSize();

	/**
	 * Both loaders return null, not an empty list, when the DAO is unavailable.
	 */
	public static List<StickerModel> loadSticker() {
		return CocoDBFactory.getInstance().getStickerDao() == null ? null
				: CocoDBFactory.getInstance().getStickerDao().loadSticker();
	}

	public static List<CustomStickerModel> loadCustomSticker() {
		return CocoDBFactory.getInstance().getCustomStickerDao() == null ? null
				: CocoDBFactory.getInstance().getCustomStickerDao().loadCustomSticker();
	}

	/**
	 * These save, add and insert wrappers do nothing when the DAO is missing, and the callback is
	 * then never invoked here.
	 */
	public static void saveSticker(List<StickerModel> mStickerModel, StickerDao.DBOperationCallback callback) {
		if (CocoDBFactory.getInstance().getStickerDao() != null)
			CocoDBFactory.getInstance().getStickerDao().saveSticker(mStickerModel, callback);
	}

	public static void addSticker(List<StickerModel> mStickerModel, StickerDao.DBOperationCallback callback) {
		if (CocoDBFactory.getInstance().getStickerDao() != null)
			CocoDBFactory.getInstance().getStickerDao().addSticker(mStickerModel, callback);
	}

	public static void saveCustomSticker(List<CustomStickerModel> mCustomStickerModel, CustomStickerDao.DBOperationCallback callback) {
		if (CocoDBFactory.getInstance().getCustomStickerDao() != null)
			CocoDBFactory.getInstance().getCustomStickerDao().saveCustomSticker(mCustomStickerModel, callback);
	}
	
	public static void addCustomSticker(List<CustomStickerModel> mCustomStickerModel, CustomStickerDao.DBOperationCallback callback) {
		if(CocoDBFactory.getInstance().getCustomStickerDao() != null)
			CocoDBFactory.getInstance().getCustomStickerDao().addCustomSticker(mCustomStickerModel, callback);
	}

	public static void syncInsertCustomSticker(CustomStickerModel mCustomStickerModel) {
		if(CocoDBFactory.getInstance().getCustomStickerDao() != null)
			CocoDBFactory.getInstance().getCustomStickerDao().syncInsertCustomSticker(mCustomStickerModel);
	}
	
	/**
	 * Deletes the local row, then uploads the same model with deleted set to 1 so the server drops
	 * it too; all steps are skipped when the DAO is missing.
	 */
	public static void deleteCustomSticker(CustomStickerModel mCustomStickerModel) {
		if(CocoDBFactory.getInstance().getCustomStickerDao() != null) {
			CocoDBFactory.getInstance().getCustomStickerDao().deleteCustomSticker(mCustomStickerModel);
			mCustomStickerModel.setDeleted(1);
			List<CustomStickerModel> list = new ArrayList<CustomStickerModel>();
			list.add(mCustomStickerModel);
			uploadStickerCustomize(customStickerModelListToBuilderList(list));
			
			// The local zip path is looked up from the same URL getZipUrl builds for the download.
			FileUtil.deleteFile(DownLoadManager.getDownloadFilePathByUrl(getZipUrl(mCustomStickerModel.getSid())));
		}
	}

	public static void syncStickerList() {
		StickerRPCRequestServiceImpl.getInstance().syncStickerList();
	}

	public static void uploadStickerCustomize(List<StickerCustomizePB.Builder> stickerCustomizePBBuilderList) {
		StickerRPCRequestServiceImpl.getInstance().uploadStickerCustomize(stickerCustomizePBBuilderList);
	}

	/**
	 * A set in the custom list can always be forwarded; otherwise a stored catalog sticker
	 * qualifies only when its price is below 0.1. Without the custom DAO the answer is false.
	 */
	public static boolean canForward(long sid) {
		boolean canForward = false;
		CustomStickerDao dao = CocoDBFactory.getInstance().getCustomStickerDao();
		if (dao != null) {
			if (dao.getCustomStickerModel(sid) != null) {
				canForward = true;
			} else {
				StickerModel sticker = CocoDBFactory.getInstance().getStickerDao().getStickerModel(sid);
				if (sticker != null && sticker.getPrice() < 0.1) {
					canForward = true;
				}
			}
		}

		return canForward;
	}
	
	/**
	 * True only when the set is absent from the custom list; false when the DAO is missing.
	 */
	public static boolean showDownloadMenuInChat(long sid) {
		boolean showDownload = false;
		CustomStickerDao dao = CocoDBFactory.getInstance().getCustomStickerDao();
		if (dao != null) {
			CustomStickerModel customStickerModel = dao.getCustomStickerModel(sid);
			if(customStickerModel == null) {
				showDownload = true;
			}
		}
		
		return showDownload;
	}

	/**
	 * For set 42 and size 200 this gives STICKER_BASEURL + "42/200x200/", with File.separator
	 * being "/" on Android.
	 */
	private static String getSizedBaseUrl(long setId, int w, int h) {
		return StickerHelper.STICKER_BASEURL + setId + File.separator + w + "x" + h + File.separator;
	}

	public static String getBannerUrl(long setId) {
		return getSizedBaseUrl(setId, 960, 360) + STICKER_BANNER_NAME;

	}

	public static String getCoverUrl(long setId) {
		return getSizedBaseUrl(setId, 180, 180) + STICKER_COVER_NAME;
	}

	public static String getTabUrl(long setId) {
		return getSizedBaseUrl(setId, 80, 80) + STICKER_TAB_NAME;
	}

	public static String getZipUrl(long setId) {
		return getSizedBaseUrl(setId, STICKER_CONTENT_SIZE, STICKER_CONTENT_SIZE) + STICKER_ZIP_NAME;
	}

	public static String getStickerUrl(long setId, long contentID) {
		return getSizedBaseUrl(setId, STICKER_CONTENT_SIZE, STICKER_CONTENT_SIZE) + contentID + STICKER_ITEM_CONTENT_NAME;
	}

	public static String getStickerItemUrl(long setId, String imageName) {
		return getSizedBaseUrl(setId, STICKER_CONTENT_SIZE, STICKER_CONTENT_SIZE) + imageName;
	}

	public static String getThumbUrl(long setId, int id) {
		return getSizedBaseUrl(setId, STICKER_CONTENT_SIZE, STICKER_CONTENT_SIZE) + id + STICKER_ITEM_THUMB_NAME;
	}

	/**
	 * Any URL under the base ending in ".png" passes, which also includes banner, tab and cover
	 * URLs.
	 */
	public static boolean isStickerThumbUrl(String url) {
		if (url == null || url.length() <= 1) {
			return false;
		}

		return url.startsWith(STICKER_BASEURL) && url.endsWith(STICKER_ITEM_THUMB_NAME);
	}

	public static boolean isStickerContentUrl(String url) {
		if (url == null || url.length() <= 1) {
			return false;
		}

		return url.startsWith(STICKER_BASEURL) && url.endsWith(STICKER_ITEM_CONTENT_NAME);
	}

	public static boolean isStickerBannerUrl(String url) {
		if (url == null || url.length() <= 1) {
			return false;
		}

		return url.startsWith(STICKER_BASEURL) && url.endsWith(STICKER_BANNER_NAME);
	}

	public static boolean isStickerZipUrl(String url) {
		if (url == null || url.length() <= 1) {
			return false;
		}

		return url.startsWith(STICKER_BASEURL) && url.endsWith(STICKER_ZIP_NAME);
	}

	public static boolean isStickerTabUrl(String url) {
		if (url == null || url.length() <= 1) {
			return false;
		}

		return url.startsWith(STICKER_BASEURL) && url.endsWith(STICKER_TAB_NAME);
	}

	public static boolean isStickerCoverUrl(String url) {
		if (url == null || url.length() <= 1) {
			return false;
		}

		return url.startsWith(STICKER_BASEURL) && url.endsWith(STICKER_COVER_NAME);
	}
	
	/**
	 * Takes the text between the base prefix and the next "/", so STICKER_BASEURL +
	 * "42/200x200/7.gif" yields 42; any failure yields -1.
	 */
	public static long getStickerIDByUrl(String url) {
		long id = -1;
		if (url == null || url.length() <= 1 || !url.startsWith(STICKER_BASEURL)) {
			return id;
		}

		try {
			int start = STICKER_BASEURL.length();
			// If no "/" follows the prefix, indexOf gives -1, endIndex falls before start and
			// substring throws, returning -1.
			int endIndex = url.substring(STICKER_BASEURL.length()).indexOf('/') + STICKER_BASEURL.length();
			String s = url.substring(start, endIndex);
			// Parsing goes through int, so an id outside int range throws and yields -1.
			Integer ii = Integer.valueOf(s);
			id = ii.longValue();
		} catch (Exception e) {
			AZusLog.d(TAG, "getStickerIDByUrl Exception == " + e);
		}

		return id;
	}

	/**
	 * Takes the name between the last "/" and ".gif", so ".../200x200/7.gif" yields 7; a URL
	 * without ".gif" throws and yields -1.
	 */
	public static long getStickerContentIDByUrl(String url) {
		long id = -1;
		if (url == null || url.length() <= 1 || !url.startsWith(STICKER_BASEURL)) {
			return id;
		}

		try {
		    int start = url.lastIndexOf("/") + 1;
			int end = url.lastIndexOf(".gif");
			String s = url.substring(start, end);
			Integer ii = Integer.valueOf(s);
			id = ii.longValue();
		} catch (Exception e) {
			AZusLog.d(TAG, "getStickerIDByUrl Exception == " + e);
		}

		return id;
	}
	
	/*
	 * Sticker content size: 200 on screens with scaled density above 1.5, else 150.
	 */
	public static final int getStickerContentSize() {
		int result;
		DisplayMetrics dm = BabaApplication.getAppContext().getResources().getDisplayMetrics();
		if(dm.scaledDensity > 1.5) {
			result = 200;
		} else {
			result = 150;
		}
		return result;
	}

	/**
	 * Does nothing unless the URL passes isStickerZipUrl; the set id is parsed from it once and
	 * shared by the unzip task and the database record.
	 */
	public static void handleStickerZip(String urlString) {
		if (!StickerHelper.isStickerZipUrl(urlString)) {
			return;
		}

		final long stickerSetId = StickerHelper.getStickerIDByUrl(urlString);
		// UnZip file to sticker item path
		ThreadUtil.runTask(new Runnable() {
			public void run() {
				String tempPath = null;
				try {
					String cacheFolder = DownLoadManager.getDownloadFilePathByUrl(urlString);
					File file = new File(cacheFolder);
					// Create a temp folder
					tempPath = file.getParent() + "StickerTemp" + stickerSetId;
					File tempFolder = new File(tempPath);
					tempFolder.mkdir();
					AZusLog.d(TAG, "processResult tempFolder.getPath() == " + tempFolder.getPath());
					if (tempFolder.exists() && tempFolder.isDirectory()) {
						// Extraction happens only when every entry resolves inside the temp
						// folder; otherwise the folder stays empty, nothing is moved, and it is
						// removed.
						if (zipEntriesStayInside(cacheFolder, tempFolder)) {
							CompressUtil.UnZipFolder(cacheFolder, tempPath, null);
						}
						File[] files = tempFolder.listFiles();
						// Only top-level regular files are moved into the cache; nested
						// directories are discarded with the temp folder.
						for (File f : files) {
							if (f.isFile()) {
								// Move all file to cache
								String itemUrl = StickerHelper.getStickerItemUrl(stickerSetId, f.getName());
								// Each file is stored under getStickerItemUrl(setId, name), so
								// later lookups by that item URL resolve to the cached copy.
								FileCacheStore.migrateFile(f.getPath(), itemUrl);
								AZusLog.d(TAG, "processResult ItemUrl == " + itemUrl);
								AZusLog.d(
										TAG,
										"processResult getCacheFilePathByUrl == "
												+ DownLoadManager.getDownloadFilePathByUrl(itemUrl));
							}
						}
						// Delete temp dir
						FileUtil.removeDir(tempPath);
					}
				} catch (Exception e) {
					AZusLog.d(TAG, "handleStickerZip Exception == " + e);
					// tempPath is still null if the download path lookup failed, in which case
					// there is no folder to remove.
					if (tempPath != null) {
						FileUtil.removeDir(tempPath);
					}
				}
			};
		}, "UnZipSticker");

		// Set custom sticker into local db and insert into server
		List<StickerCustomizePB.Builder> stickerCustomizePBBuilderList = new ArrayList<StickerCustomizePB.Builder>();
		StickerCustomizePB.Builder builder = new StickerCustomizePB.Builder();
		builder.sid(stickerSetId);
		List<CustomStickerModel> models = loadCustomSticker();
		// A new set is placed after the existing custom sets, while a set already present keeps
		// its position. With 3 saved sets, a new one gets 3; a re-downloaded set at index 1 keeps
		// 1. A null list gives 0.
		int indexNO = 0;
		if (models != null) {
			indexNO = models.size();
			for (CustomStickerModel model : models) {
				if (model.getSid() == stickerSetId) {
					indexNO = model.getIndexNO();
					break;
				}
			}
		}

		// Without a logged-in user nothing is recorded locally or uploaded, though the unzip still
		// runs.
		CurrentUser user = LoginedUserMgr.getCurrentLoginedUser();
		if (user != null) {
			builder.uid(user.getUserId());
			builder.time(System.currentTimeMillis());
			builder.indexNO(indexNO);
			builder.deleted(0);
			stickerCustomizePBBuilderList.add(builder);

			List<CustomStickerModel> customStickerModels = new ArrayList<CustomStickerModel>();
			customStickerModels.add(CustomStickerModel.getCustomStickerModel(builder.build()));
			// The local row is written synchronously before the upload is requested.
			syncInsertCustomSticker(customStickerModels.get(0));
			uploadStickerCustomize(stickerCustomizePBBuilderList);
		}
	}

	/**
	 * Resolves each entry name against the folder and compares canonical paths, so an entry such
	 * as "../x.gif" that escapes the folder makes the result false. The zip is closed in the
	 * finally block even on early return, and an IOException reaches handleStickerZip's catch.
	 */
	private static boolean zipEntriesStayInside(String zipPath, File folder) throws IOException {
		String folderPath = folder.getCanonicalPath();
		// The trailing separator stops a sibling such as "StickerTemp42x" from matching the prefix
		// "StickerTemp42".
		String basePath = folderPath.endsWith(File.separator) ? folderPath : folderPath + File.separator;
		ZipFile zip = new ZipFile(zipPath);
		try {
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				String path = new File(folder, entries.nextElement().getName()).getCanonicalPath();
				if (!path.equals(folderPath) && !path.startsWith(basePath)) {
					return false;
				}
			}
		} finally {
			zip.close();
		}
		return true;
	}

	/**
	 * Order is preserved, and the list must not be null.
	 */
	public static List<StickerCustomizePB.Builder> customStickerModelListToBuilderList(List<CustomStickerModel> customStickerModelList) {
		List<StickerCustomizePB.Builder> stickerCustomizePBBuilderList = new ArrayList<StickerCustomizePB.Builder>();
		for (CustomStickerModel stickerModel : customStickerModelList) {
			stickerCustomizePBBuilderList.add(stickerModel.modelToBuilder());
		}
		return stickerCustomizePBBuilderList;
	}

	/**
	 * Packs the set id and chat flag under the key constants and opens the sticker detail fragment
	 * page.
	 */
	public static void startStickerDetailActivity(Context context, long sid, boolean bFromChat)
	{
		Intent data = new Intent();
		data.putExtra(StickerHelper.KEY_STICKER_SETID, sid);
		data.putExtra(StickerHelper.KEY_FROM_CHAT, bFromChat);
		SomaFragmentPageUtil.startPage(context, SomaFragmentPageUtil.FRAGMENT_STICKER_DETAIL, data);
	}

	public static void getStickerDetail(long stickerID)
	{
		StickerRPCRequestServiceImpl.getInstance().getStickerDetail(stickerID);
	}
}
