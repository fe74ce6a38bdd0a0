/*
 * Renders a video chat message bubble in the chat list. The bubble image is the cached picture, or
 * else the blurred base64 thumbnail embedded in the blob, or else an empty-bubble drawable. Play,
 * cancel, retry and progress overlays are set from the send or download state, and a click opens
 * the video viewer. The constructor and setMessageDBInfo bind the message and its ShortVideoBlob
 * before any drawing. creatItemView registers the child views in the holder and wires the buttons,
 * and drawItemView and refreshVideoViews read those views back. Progress callbacks reach
 * refreshVideoViews through a runnable posted to the UI thread.
 */
package com.braranor.cocovoice.activity.chat.items;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.CocoBaseActivity;
import com.braranor.cocovoice.activity.chat.ChatBaseFragment;
import com.braranor.cocovoice.activity.chat.PictureViewerFragment;
import com.braranor.cocovoice.activity.chat.download.ChatDownloadHelper;
import com.braranor.cocovoice.activity.chat.pictureViewer.PictureItemData;
import com.braranor.cocovoice.activity.chat.util.ChatMessageHelper;
import com.braranor.cocovoice.activity.chat.util.ChatUtil;
import com.braranor.cocovoice.activity.chat.video.VideoConvertManager;
import com.braranor.cocovoice.activity.tab.MainTabActivity;
import com.braranor.cocovoice.bizlogicservice.SomaVoipManager;
import com.braranor.cocovoice.bizlogicservice.http.AbstractChatAsyncUploadHttpRequest;
import com.braranor.cocovoice.bizlogicservice.http.ChatUploadProcessHolder;
import com.braranor.cocovoice.bizlogicservice.impl.socket.ChatMessageUtil;
import com.braranor.cocovoice.dao.model.blobs.ShortVideoBlob;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;
import com.braranor.cocovoice.dao.model.chatmessage.VideoChatMessage;
import com.braranor.cocovoice.uiwidget.ListItemViewHolder;
import com.braranor.cocovoice.uiwidget.RoundProgressBar;
import com.braranor.cocovoice.uiwidget.dialog.CocoAlertDialog;
import com.braranor.cocovoice.uiwidget.dialog.ICocoContextMenu;
import com.braranor.cocovoice.utils.FastBlur;
import com.braranor.cocovoice.utils.HelperFunc;

import java.io.File;
import java.math.RoundingMode;
import java.text.DecimalFormat;

import okio.ByteString;

public class ChatItemVideo extends ChatPicBase {

	/**
	 * Blob of the bound message, replaced each time bindMessage runs; it supplies the paths, URL,
	 * size, duration, dimensions and user-cancel flag read throughout this class.
	 */
	private ShortVideoBlob videoBlob;

	/**
	 * Decoded and blurred thumbnail kept across redraws, so the base64 thumbnail is decoded only
	 * once per item; bindMessage does not reset it.
	 */
	private Bitmap thumbBitmap;

	private VideoChatMessage video;

	/**
	 * Progress callbacks post this runnable so that the overlay refresh in refreshVideoViews always
	 * runs on the UI thread.
	 */
	private Runnable refreshRunnable = new Runnable() {
		@Override
		public void run() {
			refreshVideoViews();
		}
	};

	/**
	 * bindMessage runs after super so the video fields are set before any drawing.
	 */
	public ChatItemVideo(ChatMessageModel msgInfo, ChatItemActions actions) {
		super(msgInfo, actions);
		bindMessage(msgInfo);
	}

	@Override
	public void setMessageDBInfo(ChatMessageModel msgInfo) {
		super.setMessageDBInfo(msgInfo);
		bindMessage(msgInfo);
	}

	/**
	 * Rebinds to the model that the progress callback passes, so refreshVideoViews reads that
	 * model's process bytes and blob.
	 */
	@Override
	public void updateProgress(ChatMessageModel message) {
		super.setMessageDBInfo(message);
		bindMessage(message);
		HelperFunc.runOnUIThread(refreshRunnable);
	}

	/**
	 * Upload progress is read from the upload process holder inside refreshVideoViews, so no
	 * rebinding is needed here.
	 */
	@Override
	public void updateUploadProgress() {
		HelperFunc.runOnUIThread(refreshRunnable);
	}

	/**
	 * The cast requires every message given to this item to be a VideoChatMessage; any other model
	 * throws ClassCastException.
	 */
	private void bindMessage(ChatMessageModel msgInfo) {
		video = (VideoChatMessage) msgInfo;
		videoBlob = video.getBlobObj();
	}

	/**
	 * Reply is added only when canReplyNow allows it, and forward and save-to-phone only for
	 * forwardable videos; delete and more-options are always added.
	 */
	@Override
	public void updateMenu(ICocoContextMenu menu) {
		menu.setHeaderTitle(R.string.VIDEO);
		if (canReplyNow()) {
			menu.addItem(1, R.string.baba_common_reply);
		}
		if (video.canForward()) {
			menu.addItem(4, R.string.chat_forward);
			menu.addItem(6,
					R.string.chat_photo_savetophone);
		}
		menu.addItem(2, R.string.Delete);
		menu.addItem(11, R.string.baba_menu_moreoption);
	}

	@Override
	public void drawItemView(ListItemViewHolder holder, final int position,
			View convertView, ViewGroup parent) {
		ImageView iv_pic = (ImageView) holder.get(R.id.chatPicContent);
		iv_pic.setTag(this);
		setImageView(iv_pic);
		// A network image is needed when the local thumbnail path is null or missing on disk, or
		// when the picture cache returns no bitmap.
		boolean needNetwork = false;
		if (videoBlob.localimgpath == null
				|| !new File(videoBlob.localimgpath).exists()) {
			needNetwork = true;
		}

		if (!needNetwork) {
			Bitmap bitmap = m_actions.getChatPicManager().getPictureFromCache(
					video, iv_pic, decodeWidth, decodeHeight);
			if (bitmap != null) {
				iv_pic.setImageBitmap(bitmap);
			} else {
				needNetwork = true;
			}
		}
		if (needNetwork) {
			// Fall back to the blurred embedded thumbnail, then to the empty bubble
			boolean useDefault = false;
			if (videoBlob.thumb_bytes != null) {
				if (thumbBitmap != null) {
					iv_pic.setImageBitmap(thumbBitmap);
				} else {
					// When thumb_bytes is not valid base64, decodeBase64 returns null and
					// toByteArray throws, so the catch selects the placeholder.
					try {
						byte[] thumbData = ByteString.decodeBase64(
								videoBlob.thumb_bytes).toByteArray();
						thumbBitmap = BitmapFactory.decodeByteArray(thumbData,
								0, thumbData.length);
						if (thumbBitmap != null) {
							// Blurs with radius 2; if the blur yields null, the sharp thumbnail is
							// kept and shown.
							Bitmap blurred = FastBlur.doBlur(thumbBitmap, 2,
									false);
							if (blurred != null) {
								thumbBitmap = blurred;
							}
							iv_pic.setImageBitmap(thumbBitmap);
						} else {
							useDefault = true;
						}
					} catch (Exception e) {
						useDefault = true;
					}
				}
			} else {
				useDefault = true;
			}
			if (useDefault) {
				iv_pic.setImageResource(getPlaceholderRes());
			}
		}

		// Overlays are set before the base class draws its shared parts of the row.
		refreshVideoViews();
		super.drawItemView(holder, position, convertView, parent);
	}

	private int getPlaceholderRes() {
		return R.drawable.gbubble_empty;
	}

	/**
	 * Does nothing when getHolderForPartRefresh returns no holder. Sent items have three states:
	 * sending, send failed and sent. Received and self-notify items have two: downloaded and not
	 * downloaded.
	 */
	private void refreshVideoViews() {
		ListItemViewHolder holder = getHolderForPartRefresh();
		if (holder != null) {
			RoundProgressBar loading_progress = (RoundProgressBar) holder
					.get(R.id.loading_progress);
			View video_play = holder.get(R.id.video_play);
			View cancelButton = holder.get(R.id.video_cancel);
			ImageView video_retry = (ImageView) holder.get(R.id.retry);
			video_retry.setVisibility(View.GONE);
			View wait_progress = holder.get(R.id.wait_progress);
			View wait_progress2 = holder.get(R.id.wait_progress2);
			wait_progress.setVisibility(View.GONE);
			wait_progress.setVisibility(View.GONE);
			// On API 14 and later, every visibility change below that targets wait_progress2 goes
			// to wait_progress instead.
			if (Build.VERSION.SDK_INT >= 14) {
				wait_progress2 = wait_progress;
			}
			if (!isRevItem && !isSelfNotifyMessage()) {
				if (isSending()) {
					// After the user cancels an upload only the retry icon shows; its click
					// listener clears the flag and resends.
					if (videoBlob.cancelByUser) {
						video_play.setVisibility(View.GONE);
						cancelButton.setVisibility(View.GONE);
						wait_progress2.setVisibility(View.GONE);
						loading_progress.setVisibility(View.GONE);
						video_retry.setVisibility(View.VISIBLE);
					} else {
						video_play.setVisibility(View.GONE);
						cancelButton.setVisibility(View.VISIBLE);
						// A null local16mpath while sending means the converted file is not ready,
						// so only the spinner shows; the cancel click then cancels conversion
						// instead of upload.
						if (videoBlob.local16mpath == null) {
							wait_progress2.setVisibility(View.VISIBLE);
							loading_progress.setVisibility(View.GONE);
						} else {
							// Upload progress comes from the holder keyed by the row id as a
							// string, else from the message's own process bytes.
							ChatUploadProcessHolder processHolder = AbstractChatAsyncUploadHttpRequest
									.getUploadProcessHolder(String.valueOf(video
											.getRowid()));
							long processBytes = video.getProcessBytes();
							if (null != processHolder) {
								processBytes = processHolder.processBytes;
								// When fakeBytes is larger, it is used instead. For example,
								// fakeBytes 500,000 on a 1,000,000-byte video gives
								// 50,000,000 / 1,000,000 = 50 in the division below.
								if (processHolder.fakeBytes > processBytes) {
									processBytes = processHolder.fakeBytes;
								}
							}
							// The percentage is capped at 98 while sending: 990,000 of 1,000,000
							// bytes gives 99 and is shown as 98. A zero size or zero progress
							// shows the spinner, and also avoids dividing by zero.
							if (processBytes > 0 && videoBlob.videosize > 0) {
								int percent = (int) (processBytes * 100 / videoBlob.videosize);
								loading_progress
										.setProgress(percent > 98 ? 98 : percent);
								loading_progress.setVisibility(View.VISIBLE);
								wait_progress2.setVisibility(View.GONE);
							} else {
								wait_progress2.setVisibility(View.VISIBLE);
								loading_progress.setVisibility(View.GONE);
							}
						}
					}
				} else if (isSendFailed()) {

					// A failed send shows only the play icon; retry stays hidden.
					wait_progress2.setVisibility(View.GONE);
					loading_progress.setVisibility(View.GONE);
					cancelButton.setVisibility(View.GONE);
					video_play.setVisibility(View.VISIBLE);
					video_retry.setVisibility(View.GONE);
				} else {
					// A sent video shows the play icon once the converted path exists, and the
					// spinner until then.
					loading_progress.setVisibility(View.GONE);
					cancelButton.setVisibility(View.GONE);
					if (videoBlob.local16mpath == null) {
						wait_progress2.setVisibility(View.VISIBLE);
						video_play.setVisibility(View.GONE);
					} else {
						video_play.setVisibility(View.VISIBLE);
					}
				}
			} else {

				// A download is needed only when local16mpath is empty and alreadyDownloadCache
				// has no entry for this row id.
				boolean needdownLoad = TextUtils
						.isEmpty(videoBlob.local16mpath);
				if (needdownLoad) {
					needdownLoad = ChatDownloadHelper.alreadyDownloadCache
							.get(String.valueOf(video.getRowid())) == null;
				}

				if (needdownLoad) {
					video_play.setVisibility(View.GONE);
					if (ChatDownloadHelper.isDownloading(videoBlob.videourl)) {
						// Progress falls back from the message's process bytes to
						// ChatDownloadHelper's per-row value, and zero from both shows the
						// spinner. For example, 300,000 of 1,200,000 bytes gives 25.
						long process_temp = video.getProcessBytes();
						if (0 == process_temp) {
							process_temp = ChatDownloadHelper
									.getDownloadProgress(video.getRowid());
						}
						if (0 == process_temp) {
							wait_progress2.setVisibility(View.VISIBLE);
							loading_progress.setVisibility(View.GONE);
							cancelButton.setVisibility(View.VISIBLE);
						} else {
							if (videoBlob.videosize > 0) {
								wait_progress2.setVisibility(View.GONE);
								int percent = (int) (process_temp * 100 / videoBlob.videosize);
								loading_progress.setVisibility(View.VISIBLE);
								loading_progress.setProgress(percent);
								cancelButton.setVisibility(View.VISIBLE);
							} else {
								wait_progress2.setVisibility(View.VISIBLE);
								loading_progress.setVisibility(View.GONE);
								cancelButton.setVisibility(View.VISIBLE);
							}
						}
					} else {
						// When the video is neither downloading nor downloaded, retry is shown and
						// its click starts the download through onRetryClick; self-notify items
						// use the redownload icon.
						wait_progress2.setVisibility(View.GONE);
						loading_progress.setVisibility(View.GONE);
						cancelButton.setVisibility(View.GONE);
						video_retry.setVisibility(View.VISIBLE);
						if (isSelfNotifyMessage()) {
							video_retry.setImageResource(R.drawable.video_redown);
						}
					}
				} else {
					cancelButton.setVisibility(View.GONE);
					loading_progress.setVisibility(View.GONE);
					wait_progress2.setVisibility(View.GONE);
					video_play.setVisibility(View.VISIBLE);
				}

			}
		}
	}

	/**
	 * The duration label reads mm:ss followed by the size in MB to one decimal, rounded half up;
	 * duration 75 with 3,670,016 bytes gives "01:15  3.5MB". Sizes under 0.1 MB are shown as
	 * 0.1MB.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public View creatItemView(Context context, ListItemViewHolder holder,
			int position, ViewGroup group) {
		View view = super.creatItemView(context, holder, position, group);
		holder.set(view, R.id.chatPicContent);
		holder.set(view, R.id.wait_progress);
		holder.set(view, R.id.wait_progress2);
		holder.set(view, R.id.video_play);
		holder.set(view, R.id.video_cancel);
		holder.set(view, R.id.loading_progress);
		holder.set(view, R.id.video_duration);
		holder.set(view, R.id.retry);
		holder.set(view, R.id.video_parent);
		View video_retry = holder.get(R.id.retry);
		String time = String.format("%02d:%02d", videoBlob.duration / 60,
				videoBlob.duration % 60);
		TextView video_duration = (TextView) holder.get(R.id.video_duration);
		video_duration.setText(time);
		double size = videoBlob.videosize * 1.0 / (1024 * 1024);
		DecimalFormat df = new DecimalFormat("0.0");
		df.setRoundingMode(RoundingMode.HALF_UP);
		video_duration.setText(time
				+ "  "
				+ df.format(size < 0.1 ? 0.1 : size)
				+ "MB");
		// Received and self-notify items retry the download. Sent items act only after a user
		// cancel: they clear the flag, reset the status to 0, resend and refresh.
		video_retry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isRevItem || isSelfNotifyMessage()) {
					onRetryClick(v.getContext());
				} else {
					if (videoBlob.cancelByUser) {
						videoBlob.cancelByUser = false;
						m_msgInfo.setStatus(0);
						ChatMessageHelper.reSendMessage(m_msgInfo);
						refreshVideoViews();
					}
				}
			}
		});

		// Received items cancel the download. Sent items cancel conversion while no converted path
		// exists, and cancel the upload after that.
		holder.get(R.id.video_cancel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (isRevItem || isSelfNotifyMessage()) {
							ChatDownloadHelper.cancelDownload(videoBlob.videourl,
									m_msgInfo.getRowid());
							refreshVideoViews();
						} else {
							if (videoBlob.local16mpath == null) {
								VideoConvertManager.getInstance().cancelConvert(
										video);
							} else {
								AbstractChatAsyncUploadHttpRequest.cancelUpload(m_msgInfo);
							}
						}
					}
				});
		// A received item with no local video file starts its automatic download as soon as its
		// view is created.
		if (isRevItem || isSelfNotifyMessage()) {
			if (TextUtils.isEmpty(videoBlob.local16mpath)) {
				ChatMessageUtil.autoDownloadMedia(m_msgInfo);
			}
		}
		View videoParent = holder.get(R.id.video_parent);
		int videoWidth;
		int videoHeight;
		// A rotation of 90 or 270 swaps the dimensions: 1280x720 rotated 90 is sized as 720 wide
		// by 1280 tall. The container gets the computed size plus padding, and nonpositive
		// dimensions leave the layout's own size.
		if (videoBlob.rotationValue % 180 == 0) {
			videoWidth = videoBlob.resultWidth;
			videoHeight = videoBlob.resultHeight;
		} else {
			videoWidth = videoBlob.resultHeight;
			videoHeight = videoBlob.resultWidth;
		}
		if (videoWidth > 0 && videoHeight > 0) {
			int[] mPhotoSize = caculatePhotoSize(videoWidth, videoHeight);
			ViewGroup.LayoutParams params = videoParent.getLayoutParams();
			params.width = mPhotoSize[0] + WIDTHPADDING;
			params.height = mPhotoSize[1] + HEIGHTPADDING;
		}
		return view;
	}

	/**
	 * Received items choose the merged or normal layout; sent items always use one layout.
	 */
	@Override
	public int getSubItemLayout() {
		if (isRevItem) {
			return isSubMergedUi() ? R.layout.chat_video_grecv
					: R.layout.chat_video_recv;
		} else {
			return R.layout.chat_video_send;
		}
	}

	/**
	 * Shows a toast and does nothing else during a call. Otherwise it plays from local16mpath, or
	 * for sent items from localorgpath when that is set.
	 */
	@Override
	public void doClickAction(Context context) {
		if (SomaVoipManager.getInstance().isInBibiCall()) {
			ChatUtil.toastInBibiCall();
		} else if (SomaVoipManager.getInstance().isInCall()) {
			ChatUtil.toastInVoip();
		} else {
			boolean needdownLoad = true;
			String url = videoBlob.local16mpath;
			if (TextUtils.isEmpty(url)) {
				if (isRevItem) {
					url = videoBlob.videourl;
					if (!TextUtils.isEmpty(url)) {
						return;
					}
				} else {
					url = videoBlob.localorgpath;
					if(!TextUtils.isEmpty(url)){
						needdownLoad = false;
					}
				}
			} else {
				needdownLoad = false;
			}

			// The viewer opens only for an existing local file; anything else shows the
			// file-expired dialog. Any throwable raised while building the viewer is logged and
			// dropped.
			if (!needdownLoad && new File(url).exists()) {
				try {
					CocoBaseActivity.updateChecked.set(true);
					Intent intent = new Intent();
					intent.setClass(context, MainTabActivity.class);
					intent.putExtra("key_fragment", 2);
					intent.putExtra("intent_picture_msg", m_msgInfo);
					intent.putExtra("CHAT_TYPE", m_msgInfo.getSessionType());
					intent.putExtra("intent_need_play_video", true);
					PictureViewerFragment photoViewFragment = new PictureViewerFragment(
							(CocoBaseActivity) context, intent);
					photoViewFragment
							.createView(PictureItemData.getItemData(
									ChatBaseFragment.listviewCache,
									getMsgRowId(), getImageView()));
				} catch (Throwable e) {
					AZusLog.e("ChatItemVideo", "OPEN VIDEO EXCEPTION");
				}
			} else {
				CocoAlertDialog
						.newBuilder(context)
						.setMessage(R.string.file_expire_notification)
						.setNegativeButton(R.string.OK,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
									}
								}).create().show();
			}
		}
	}

	/**
	 * Acts only when no local video exists. An empty URL shows the file-expired dialog; otherwise
	 * it starts the download and refreshes the overlays.
	 */
	private void onRetryClick(Context context) {
		if (TextUtils.isEmpty(videoBlob.local16mpath)) {
			if (TextUtils.isEmpty(videoBlob.videourl)) {
				CocoAlertDialog
						.newBuilder(context)
						.setMessage(R.string.file_expire_notification)
						.setNegativeButton(R.string.OK,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
									}
								}).create().show();

			} else {
				new ChatDownloadHelper(videoBlob.videourl, video)
						.downloadMediaResource();
				refreshVideoViews();
			}
		}
	}

	@Override
	protected boolean needWhiteStatusIcon() {
		return true;
	}

}
