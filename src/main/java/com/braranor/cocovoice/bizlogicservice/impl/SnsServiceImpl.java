/*
 * Turns feed actions (posting a topic with images or a web clip, deleting a topic, commenting,
 * liking, deleting a comment) into SnsDraftModel records. Each draft is saved through SnsDao; once
 * the save reports finished, dispatchDraft routes it by draft type to the matching
 * SnsRPCRequestServiceImpl call with an SnsPostDraftCallback. The draft types are 1 for a topic, 2
 * for a topic delete, 3 for a like, 4 for a comment and 5 for a comment delete. Image topics are
 * copied into app storage, may be compressed, and have a local image uploaded before the post.
 * Status 1 is set while sending, and markAllSnsDraftFail and checkAndResendAllDraft use status 3
 * to mark drafts and retry them.
 */
package com.braranor.cocovoice.bizlogicservice.impl;

import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.braranor.cocovoice.uiwidget.image.ImageUtil;
import com.obrilia.android.util.AZusLog;
import com.obrilia.android.util.FileStore;
import com.obrilia.android.util.FileUtil;
import com.braranor.baba.BabaAppRuntime;
import com.braranor.cocovoice.activity.helper.SnsHelper;
import com.braranor.cocovoice.activity.map.UserLocation;
import com.braranor.cocovoice.activity.social.friendcircle.SnsBroadcastUtil;
import com.braranor.cocovoice.bizlogicservice.CocoBizServiceMgr;
import com.braranor.cocovoice.bizlogicservice.SnsService;
import com.braranor.cocovoice.bizlogicservice.http.SnsAsyncUploadHttpRequest;
import com.braranor.cocovoice.bizlogicservice.impl.socket.SnsPostDraftCallback;
import com.braranor.cocovoice.dao.CocoDBFactory;
import com.braranor.cocovoice.dao.CocoDaoBroadcastUtil;
import com.braranor.cocovoice.dao.LoginedUserMgr;
import com.braranor.cocovoice.dao.SnsDao;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.dao.model.chatmessage.WebclipChatMessage;
import com.braranor.cocovoice.dao.model.sns.SnsCommentModel;
import com.braranor.cocovoice.dao.model.sns.SnsDraftModel;
import com.braranor.cocovoice.dao.model.sns.blobdata.GeoBlob;
import com.braranor.cocovoice.dao.model.sns.blobdata.ImageBlob;
import com.braranor.cocovoice.dao.model.sns.blobdata.MultiImagesBlob;
import com.braranor.cocovoice.dao.model.sns.blobdata.MultiWebclipBlob;
import com.braranor.cocovoice.dao.model.sns.blobdata.WebclipBlob;
import com.braranor.cocovoice.uiwidget.patch.Android5Patch;
import com.braranor.cocovoice.utils.HelperFunc;
import com.braranor.cocovoice.utils.PictureHelper;
import com.braranor.cocovoice.utils.SnsImageUtil;
import com.braranor.cocovoice.utils.ThreadUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SnsServiceImpl implements SnsService {
	public static final String TAG = SnsServiceImpl.class.getSimpleName();

	/**
	 * Sets row id, times and sender only when a user is logged in; otherwise the draft keeps what
	 * its constructor set. msgtime and srvtime are both server time plus 5000 ms, so server time
	 * 1000000 gives 1005000.
	 */
	private void prepareDraft(SnsDraftModel draft) {
		CurrentUser currentUser = LoginedUserMgr.getCurrentLoginedUser();
		if (currentUser != null) {
			long rowid = BabaAppRuntime.getInstance().getNextRowId();
			draft.setRowid(rowid);
			long msgTime = BabaAppRuntime.getInstance().getServerTimeMillisecond() + 5000;
			draft.setMsgtime(msgTime);
			draft.setSrvtime(msgTime);
			draft.setSenderuid(currentUser.getUserId());
		}
	}

	// 发表动态
	@Override
	public void publishTopic(final String content, final List<String> paths, final UserLocation location, final int shareToType,
			final List<Long> toIds) {
		CurrentUser currentUser = LoginedUserMgr.getCurrentLoginedUser();
		if (currentUser != null) {
			// The copying and compression run on a background task, so this method returns before
			// the draft exists.
			ThreadUtil.runTask(new Runnable() {

				@Override
				public void run() {
					SnsDraftModel newDraft = new SnsDraftModel(1);
					prepareDraft(newDraft);
					newDraft.setContent(content);
					newDraft.setShareTo(shareToType);
					newDraft.setTouids(toIds);

					// 生成出图片数据
					MultiImagesBlob blob = new MultiImagesBlob();
					blob.desc = content;

					for (String path : paths) {
						ImageBlob imageBlob = new ImageBlob();
						// Each picture is first copied to a new FileStore path, so later
						// compression and deletion act on the copy and never on the caller's file.
						String dstImagePath = FileStore.genNewFilePath();
						try {
							FileUtil.copyFile(new File(path), new File(dstImagePath));
							imageBlob.imgUrl = dstImagePath;
							imageBlob.prevUrl = dstImagePath;
						} catch (IOException e) {
							AZusLog.e(TAG, "copy original pic error");
							// One failed copy ends the whole post with a false broadcast, and
							// nothing is saved or sent.
							SnsBroadcastUtil.broadcastPublishTopicEnd(false);
							return;
						}
						// Each image gets its own row id, which uploadAndPostTopic later passes to
						// aPostFile as the upload id.
						imageBlob.imageUploadRowId = BabaAppRuntime.getInstance().getNextRowId();
						// The blob is added to the list before compressImageBlob runs, so any
						// path, size or preview changes it makes are kept in the encoded draft.
						blob.addImageBlob(imageBlob);

						/*----------------compress-----------------*/
						compressImageBlob(imageBlob, paths.size());
						/*----------------compress-----------------*/
					}

					// add geo
					if (location != null) {
						// The city is copied only when non-empty; otherwise the GeoBlob keeps its
						// own value.
						GeoBlob geoBlob = new GeoBlob();
						geoBlob.lat = location.getLatitude();
						geoBlob.lngt = location.getLongitude();
						if (!TextUtils.isEmpty(location.city)) {
							geoBlob.city = location.city;
						}
						geoBlob.poiname = location.getName();
						blob.setGeo(geoBlob);
					}

					// Data type 23 is the value uploadAndPostTopic checks before reading the blob
					// as a MultiImagesBlob. The true broadcast follows saveDraftAndSend returning,
					// not any server reply.
					newDraft.encodeBlob(23, blob);
					// save draft and send
					saveDraftAndSend(newDraft);
					SnsBroadcastUtil.broadcastPublishTopicEnd(true);
				}
			}, "postsnstopic");
		}
	}

	// 发表动态
	@Override
	public void publishTopic(String content, WebclipChatMessage webclipChatMessage, UserLocation location,
			final int shareToType, final List<Long> toIds) {
		CurrentUser currentUser = LoginedUserMgr.getCurrentLoginedUser();
		// Unlike the image variant, this runs on the caller's thread and does nothing when
		// webclipChatMessage is null.
		if (currentUser != null && webclipChatMessage != null) {
			SnsDraftModel newDraft = new SnsDraftModel(1);
			prepareDraft(newDraft);
			newDraft.setContent(content);
			newDraft.setShareTo(shareToType);
			newDraft.setTouids(toIds);

			MultiWebclipBlob blob = new MultiWebclipBlob();
			blob.desc = content;

			WebclipBlob webBlob = new WebclipBlob();
			webBlob.title = webclipChatMessage.getTitle();
			webBlob.imgurl = webclipChatMessage.getImage();
			webBlob.desc = webclipChatMessage.getDescription();
			webBlob.url = webclipChatMessage.getUrl();

			blob.web = webBlob;

			if (location != null) {
				GeoBlob geoBlob = new GeoBlob();
				geoBlob.lat = location.getLatitude();
				geoBlob.lngt = location.getLongitude();
				if (!TextUtils.isEmpty(location.city)) {
					geoBlob.city = location.city;
				}
				geoBlob.poiname = location.getName();
				blob.setGeo(geoBlob);
			}

			// Data type 17 is posted by uploadAndPostTopic directly, with no upload step.
			newDraft.encodeBlob(17, blob);
			saveDraftAndSend(newDraft);
			SnsBroadcastUtil.broadcastPublishTopicEnd(true);
		}
	}

	// 删除动态
	@Override
	public void deleteTopic(long topicid, long sourcerowid) {
		SnsDao snsDao = CocoDBFactory.getInstance().getSnsDao();
		if (snsDao != null) {
			// When the source draft is still stored locally, deletion stays local: the draft is
			// removed from the database and the resend service, and no delete request is built.
			SnsDraftModel sourceDraft = snsDao.getDraftByRowid(sourcerowid);
			if (sourceDraft != null) {
				snsDao.removeDraft(sourceDraft);
				CocoBizServiceMgr.getResendService().removeResendable(sourceDraft);
				CocoDaoBroadcastUtil.sendDeleteDraftChangeIntent(sourceDraft);
			} else {
				// Otherwise a type-2 draft carries the delete request. The topic, its comments and
				// its messages are removed locally at once, without waiting for the server.
				SnsDraftModel newDraft = new SnsDraftModel(2);
				prepareDraft(newDraft);
				newDraft.setTopicid(topicid);
				saveDraftAndSend(newDraft);

				Set<Long> topicList = new HashSet<Long>();
				topicList.add(newDraft.getTopicid());
				SnsHelper.deleteTopicByTopicid(topicList, null);
				SnsHelper.deleteCommentByTopicid(topicList, null);
				SnsHelper.deleteMsgByTopicid(topicList, null, true);
				CocoDaoBroadcastUtil.sendDeleteDraftChangeIntent(newDraft);
			}
		}

	}

	// 回复动态
	@Override
	public void publishComment(long topicid, String comment, long replyto) {
		AZusLog.d(TAG, " topicid == " + topicid + "  content == " + comment + " replyto == " + replyto);
		// Type 4 with commenttype 1 and datatype 2. sendComment only sends datatype 2, so any
		// other value would leave the comment saved but never sent.
		SnsDraftModel newDraft = new SnsDraftModel(4);
		prepareDraft(newDraft);
		newDraft.setContent(comment);
		newDraft.setDatatype(2);
		newDraft.setContent(comment);
		newDraft.setCommenttype(1);
		newDraft.setTopicid(topicid);
		// replyto is set only when positive; zero or negative leaves the draft's value untouched.
		if (replyto != -1 && replyto > 0)
			newDraft.setReplyto(replyto);
		saveDraftAndSend(newDraft);
	}

	// 删除动态回复
	@Override
	public void deleteComment(long topicid, long commentid, long sourcerowid) {
		SnsDao snsDao = CocoDBFactory.getInstance().getSnsDao();
		if (snsDao != null) {
			// Same split as deleteTopic: a locally stored source draft is removed without any
			// request being built.
			SnsDraftModel sourceDraft = snsDao.getDraftByRowid(sourcerowid);
			if (sourceDraft != null) {
				snsDao.removeDraft(sourceDraft);
				CocoBizServiceMgr.getResendService().removeResendable(sourceDraft);
				CocoDaoBroadcastUtil.sendDeleteDraftChangeIntent(sourceDraft);
			} else {
				SnsDraftModel newDraft = new SnsDraftModel(5);
				prepareDraft(newDraft);
				newDraft.setTopicid(topicid);
				newDraft.setCommentid(commentid);
				saveDraftAndSend(newDraft);

				// Only a deleted comment of commenttype 0, the type publishLike uses, also removes
				// the like record locally and broadcasts. Other comment types get no local change
				// here.
				SnsCommentModel commentModel = snsDao.getCommentByCommentId(commentid);
				if (commentModel != null && commentModel.getCommenttype() == 0) {
					snsDao.deleteLike(commentModel.getTopicid(), commentModel.getSenderuid(), null);
					CocoDaoBroadcastUtil.sendDeleteDraftChangeIntent(newDraft);
				}
			}
		}
	}

	// 赞一下动态
	@Override
	public void publishLike(long topicid) {
		// A like is a type-3 draft with commenttype 0. saveDraftAndSend drops it when a like draft
		// for the same topic and sender is already stored.
		SnsDraftModel newDraft = new SnsDraftModel(3);
		prepareDraft(newDraft);
		newDraft.setTopicid(topicid);
		newDraft.setCommenttype(0);
		saveDraftAndSend(newDraft);
	}

	// 重发
	@Override
	public void resendDraft(final SnsDraftModel draft) {
		if (draft != null && LoginedUserMgr.getCurrentLoginedUser() != null) {
			SnsDao snsDao = CocoDBFactory.getInstance().getSnsDao();
			if (snsDao != null) {
				// Refreshes the start time and srvtime and sets status 1 before saving. The
				// refresh broadcast and dispatch wait for the save callback, so the request goes
				// out only after the stored draft shows status 1.
				draft.setStartSendTime(System.currentTimeMillis());
				draft.setSrvtime(BabaAppRuntime.getInstance().getServerTimeMillisecond());
				draft.setDrafstatus(1);
				snsDao.saveDraft(draft, new SnsDao.DBOperationCallback() {

					@Override
					public void onFinished() {
						SnsBroadcastUtil.broadcastSnsRefresh(draft);
						dispatchDraft(draft);
					}
				});
			}
		}
	}
	
	// 重发内部使用
	@Override
	public void internalResendDraft(SnsDraftModel draft) {
		// Skips the save, so the status and times in the database stay as they were.
		if (draft != null && LoginedUserMgr.getCurrentLoginedUser() != null) {
			dispatchDraft(draft);
		}
	}

	@Override
	public void saveDraftAndSend(final SnsDraftModel draft) {
		if (draft != null && LoginedUserMgr.getCurrentLoginedUser() != null) {
			SnsDao snsDao = CocoDBFactory.getInstance().getSnsDao();
			if (snsDao != null) {
				draft.setStartSendTime(System.currentTimeMillis());
				// isNewDraft is read before the status is overwritten. A draft already at status 1
				// does not trigger broadcastDraftAdded again, while one at any other status, such
				// as 3, does.
				final boolean isNewDraft = 1 != draft.getDrafstatus();
				draft.setDrafstatus(1);
				// A comment-type-0 draft of type 3 is dropped, with no save and no broadcast, when
				// a matching one already exists for the same topic and sender.
				if (draft.getCommenttype() == 0
						&& draft.getDraftype() == 3) {
					SnsDraftModel tempDraft = snsDao.getDraftLike(draft.getTopicid(), draft.getSenderuid(), draft.getDraftype());
					if (tempDraft != null) {
						AZusLog.e(TAG, "本地存在草稿like-----》");
						return;
					}
				}
				snsDao.saveDraft(draft, new SnsDao.DBOperationCallback() {

					@Override
					public void onFinished() {
						if (isNewDraft) {
							SnsBroadcastUtil.broadcastDraftAdded(draft);
						}
						// Dispatch happens only inside onFinished, so no request is sent until the
						// save reports finished.
						dispatchDraft(draft);
					}
				});
			}
		}
	}

	/**
	 * Draft types other than 1 to 5 are saved but never sent.
	 */
	private void dispatchDraft(SnsDraftModel draft) {
		switch (draft.getDraftype()) {
		case 1:
			uploadAndPostTopic(draft);
			break;
		case 2:
			sendDeleteTopic(draft);
			break;
		case 3:
			sendLike(draft);
			break;
		case 4:
			sendComment(draft);
			break;
		case 5:
			sendDeleteComment(draft);
			break;
		default:
			break;
		}
	}

	private void uploadAndPostTopic(final SnsDraftModel draft) {
		// Only data types 23 and 17 are posted; a type-1 draft with any other data type is left
		// unsent.
		int dataType = draft.getDatatype();
		if (23 == dataType) {
			MultiImagesBlob blob = (MultiImagesBlob) draft.getBlob();
			List<ImageBlob> imageBlobList = blob.getBlobs();
			// A path counts as local when it is non-empty and does not start with "http". If no
			// image has a local path, the topic is posted directly.
			boolean hasLocalImage = false;
			if (imageBlobList != null && imageBlobList.size() > 0) {
				for (ImageBlob imageBlob : imageBlobList) {
					String imgUrl = imageBlob.imgUrl;
					if (!TextUtils.isEmpty(imgUrl) && !imgUrl.startsWith("http")) {
						hasLocalImage = true;
						break;
					}
				}
			}

			if (!hasLocalImage) {
				try {
					SnsRPCRequestServiceImpl.postTopic(draft, new SnsPostDraftCallback(draft));
				} catch (Exception e) {
					e.printStackTrace();
				}
				return;
			}

			// 上传第一张本地图片，原图先压缩处理
			String tmpImgUrl = null;
			// Only the first local image is handled, and the method returns after starting its
			// upload, so each call starts at most one upload.
			if (imageBlobList != null && imageBlobList.size() > 0) {
				for (ImageBlob imageBlob : imageBlobList) {
					String imgUrl = imageBlob.imgUrl;
					if (!TextUtils.isEmpty(imgUrl) && !imgUrl.startsWith("http")) {
						// 缩略图
						File thumbnailFile;
						// isOrgUrl is cleared both here and in compressImageBlob after
						// compression. When it is already false, the current imgUrl is uploaded as
						// it is.
						if (imageBlob.isOrgUrl) {
							thumbnailFile = null;

							// A GIF is not recompressed and its file is kept. Any other image goes
							// through compressPicture, and on success the uncompressed copy is
							// deleted.
							boolean isGifImage = HelperFunc.isGif(imgUrl);
							if (isGifImage) {
								thumbnailFile = new File(imgUrl);
							} else {
								thumbnailFile = PictureHelper.compressPicture(imgUrl, 1280,
										1920, 40);
							}

							if (thumbnailFile != null) {
								if (!isGifImage) {
									// 不是GIF时删除原图
									FileUtil.deleteFile(imgUrl);
								}
								tmpImgUrl = thumbnailFile.getAbsolutePath();
								imageBlob.imgUrl = tmpImgUrl;
								imageBlob.isOrgUrl = false;
								ImageUtil.CGSize imageSize = ImageUtil.getImageSize(tmpImgUrl);
								imageBlob.imgWidth = imageSize.getWidth();
								imageBlob.imgHeight = imageSize.getHeight();
								imageBlob.imgSize = FileUtil.getFileSize(tmpImgUrl);
								// With a single image, the preview box comes from getSinglePicSize
								// on bounds decoded with inJustDecodeBounds, which reads only
								// width and height. With several images, each preview is a square
								// with side getImageWidthPx.
								if (imageBlobList.size() == 1) {
									BitmapFactory.Options opts = new BitmapFactory.Options();
									opts.inJustDecodeBounds = true;
									BitmapFactory.decodeFile(tmpImgUrl, opts);
									int[] picSize = SnsImageUtil.getSinglePicSize(opts.outWidth, opts.outHeight);
									imageBlob.preWidth = picSize[0];
									imageBlob.preHeight = picSize[1];
								} else {
									imageBlob.preWidth = SnsImageUtil.getImageWidthPx();
									imageBlob.preHeight = imageBlob.preWidth;
								}
								/*--------------生成预览图-------------*/
								if (isGifImage) {
									// A GIF preview is a copy at a new FileStore path.
									// canMigratePreUrl is true only when that copy exists;
									// otherwise prevUrl points at the upload file itself.
									String snsFileName = FileStore.genNewFilePath();
									File dstImage = new File(snsFileName);
									try {
										FileUtil.copyFile(thumbnailFile, dstImage);
									} catch (Throwable th) {
									}
									if (dstImage.exists()) {
										imageBlob.prevUrl = snsFileName;
										imageBlob.canMigratePreUrl = true;
									} else {
										imageBlob.prevUrl = tmpImgUrl;
										imageBlob.canMigratePreUrl = false;
									}
								} else {
									// An empty result from createPreviewBitmap falls back to the
									// upload file, with canMigratePreUrl false.
									imageBlob.prevUrl = SnsImageUtil.createPreviewBitmap(imageBlob);
									if (TextUtils.isEmpty(imageBlob.prevUrl)) {
										imageBlob.prevUrl = tmpImgUrl;
										imageBlob.canMigratePreUrl = false;
									} else {
										imageBlob.canMigratePreUrl = true;
									}
								}
								/*--------------生成预览图-------------*/
								final SnsDao snsDao = CocoDBFactory.getInstance().getSnsDao();
								// The new paths and sizes are saved before the upload, so a later
								// dispatch finds isOrgUrl false and does not compress again.
								// Without a dao, nothing is uploaded.
								if (snsDao != null) {
									snsDao.saveDraft(draft, new SnsDao.DBOperationCallback() {

										@Override
										public void onFinished() {
										}
									});
								} else {
									return;
								}
							} else {
								// When compression returns null, the unchanged path is uploaded
								// and isOrgUrl stays true.
								tmpImgUrl = imgUrl;
							}
						} else {
							tmpImgUrl = imageBlob.imgUrl;
						}

						// The upload request receives the draft, this blob and the image's own
						// upload row id.
						SnsAsyncUploadHttpRequest uploadRequestMgr = new SnsAsyncUploadHttpRequest(draft, imageBlob);
						uploadRequestMgr.aPostFile("avatar", tmpImgUrl, false, imageBlob.imageUploadRowId);
						return;
					}
				}
			}
			try {
				SnsRPCRequestServiceImpl.postTopic(draft, new SnsPostDraftCallback(draft));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (17 == dataType) {
			try {
				SnsRPCRequestServiceImpl.postTopic(draft, new SnsPostDraftCallback(draft));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Runs at publish time only for an existing non-GIF file with a nonzero rotation from
	 * Android5Patch.getRotate and isOrgUrl still set; all other images wait for
	 * uploadAndPostTopic. The steps (compress, delete the copy, read sizes, build the preview)
	 * match the upload path, and imageListSize chooses between single and square preview sizes.
	 */
	private void compressImageBlob(ImageBlob imageBlob, int imageListSize) {
		String imgUrl = imageBlob.imgUrl;
		if (!TextUtils.isEmpty(imgUrl) && !imgUrl.startsWith("http")) {
			File thumbnailFile;
			File file = new File(imgUrl);
			if (!file.exists()) {
				return;
			}
			if (!HelperFunc.isGifImageData(file) && Android5Patch.getRotate(file) != 0) {
				if (imageBlob.isOrgUrl) {
					thumbnailFile = null;

					thumbnailFile = PictureHelper.compressPicture(imgUrl, 1280,
							1920, 40);

					if (thumbnailFile != null) {
						// 删除原图
						FileUtil.deleteFile(imgUrl);
						String sourcePath = thumbnailFile.getAbsolutePath();
						imageBlob.imgUrl = sourcePath;
						imageBlob.isOrgUrl = false;

						ImageUtil.CGSize imageSize = ImageUtil.getImageSize(sourcePath);
						imageBlob.imgWidth = imageSize.getWidth();
						imageBlob.imgHeight = imageSize.getHeight();
						imageBlob.imgSize = FileUtil.getFileSize(sourcePath);
						if (imageListSize == 1) {
							BitmapFactory.Options opts = new BitmapFactory.Options();
							opts.inJustDecodeBounds = true;
							BitmapFactory.decodeFile(sourcePath, opts);
							int[] picSize = SnsImageUtil.getSinglePicSize(opts.outWidth, opts.outHeight);
							imageBlob.preWidth = picSize[0];
							imageBlob.preHeight = picSize[1];
						} else {
							imageBlob.preWidth = SnsImageUtil.getImageWidthPx();
							imageBlob.preHeight = imageBlob.preWidth;
						}
						/*--------------生成预览图-------------*/
						imageBlob.prevUrl = SnsImageUtil.createPreviewBitmap(imageBlob);
						if (TextUtils.isEmpty(imageBlob.prevUrl)) {
							imageBlob.prevUrl = sourcePath;
							imageBlob.canMigratePreUrl = false;
						} else {
							imageBlob.canMigratePreUrl = true;
						}
						/*--------------生成预览图-------------*/
					}
				}
			}
		}
	}

	private void sendDeleteTopic(SnsDraftModel draft) {
		try {
			SnsRPCRequestServiceImpl.delTopic(draft, new SnsPostDraftCallback(draft));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void sendLike(SnsDraftModel draft) {
		try {
			SnsRPCRequestServiceImpl.likeTopic(draft, new SnsPostDraftCallback(draft));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void sendComment(SnsDraftModel draft) {
		// Comment drafts with any datatype other than 2 are silently not sent.
		if (draft.getDatatype() == 2) {
			try {
				SnsRPCRequestServiceImpl.postTopicComment(draft, new SnsPostDraftCallback(draft));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void sendDeleteComment(SnsDraftModel draft) {
		try {
			SnsRPCRequestServiceImpl.delTopicComment(draft, new SnsPostDraftCallback(draft));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void checkAndResendAllDraft() {
		ThreadUtil.runTask(new Runnable() {
			
			@Override
			public void run() {
				// Resends through resendDraft every stored draft at status 3 except topics (type
				// 1), which are left as they are.
				SnsDao snsDao = CocoDBFactory.getInstance().getSnsDao();
				if (snsDao != null) {
					List<SnsDraftModel> draftList = snsDao.getAllDraft();
					if (draftList != null && !draftList.isEmpty()) {
						for (SnsDraftModel draftModel : draftList) {
							if (3 == draftModel.getDrafstatus() 
									&& 1 != draftModel.getDraftype()) {
								resendDraft(draftModel);	
							}
						}
					}
				}
			}
		}, "checkAndResendAllDraft");
	}
	
	@Override
	public void markAllSnsDraftFail() {
		ThreadUtil.runTask(new Runnable() {
			
			@Override
			public void run() {
				SnsDao snsDao = CocoDBFactory.getInstance().getSnsDao();
				if (snsDao != null) {
					List<SnsDraftModel> draftList = snsDao.getAllDraft();
					if (draftList != null && !draftList.isEmpty()) {
						for (SnsDraftModel draftModel : draftList) {
							// Every stored draft is set to status 3, whatever its current status.
							// The save has no callback, so nothing is broadcast or sent here.
							draftModel.setDrafstatus(3);
							snsDao.saveDraft(draftModel, null);								
						}
					}
				}
			}
		}, "checkResetErrorStatusDraft");	
	}
}
