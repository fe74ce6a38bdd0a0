/*
 * Renders a voice message bubble with its duration text and a play icon that animates while
 * ChatAudioManager reports this row as playing. For received items it also shows an unplayed
 * marker and pulses the bubble while a remote http file is not yet cached. creatItemView starts
 * the download of such a file, drawItemView rereads the playback and cache state on each redraw,
 * and a click plays a local file after the call checks. Two flags stop the frame animation and the
 * bubble animation from restarting on every redraw.
 */
package com.braranor.cocovoice.activity.chat.items;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrilia.android.util.AZusLog;
import com.obrilia.android.util.FileCacheStore;
import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.chat.audio.ChatAudioManager;
import com.braranor.cocovoice.activity.chat.download.ChatDownloadHelper;
import com.braranor.cocovoice.activity.chat.util.ChatUtil;
import com.braranor.cocovoice.bizlogicservice.SomaVoipManager;
import com.braranor.cocovoice.dao.model.blobs.AudioBlob;
import com.braranor.cocovoice.dao.model.chatmessage.AudioChatMessage;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;
import com.braranor.cocovoice.uiwidget.ListItemViewHolder;
import com.braranor.cocovoice.uiwidget.dialog.CocoAlertDialog;
import com.braranor.cocovoice.uiwidget.dialog.ICocoContextMenu;
import com.braranor.cocovoice.utils.HelperFunc;

import java.io.File;

public class ChatItemVoice extends BaseChatItem {

	private AudioBlob audioBlob;

	/**
	 * Loaded once in the constructor from the application context and reused on every redraw.
	 */
	private Animation voiceAnimation;// voice anim

	/**
	 * True while the frame-by-frame play drawable runs, so repeated draws don't restart it.
	 */
	private boolean animating = false;

	/**
	 * True while voiceAnimation runs on the bubble; it is set when the remote file is uncached and
	 * cleared once the file is cached.
	 */
	private boolean animationStarted = false;

	private AudioChatMessage audioMessage;

	/**
	 * Set from outside through setLoading and read only in drawItemView.
	 */
	private boolean loading;

	public ChatItemVoice(ChatMessageModel msgInfo, ChatItemActions actions) {
		super(msgInfo, actions);
		audioMessage = (AudioChatMessage) msgInfo;
		audioBlob = audioMessage.getBlobObj();
		voiceAnimation = AnimationUtils.loadAnimation(
				BabaApplication.getAppContext(), R.anim.chat_voice);
	}

	@Override
	public void setMessageDBInfo(ChatMessageModel msgInfo) {
		super.setMessageDBInfo(msgInfo);
		audioMessage = (AudioChatMessage) msgInfo;
		audioBlob = audioMessage.getBlobObj();
	}

	/**
	 * Opening the menu also stops this row's playback and resets its icon.
	 */
	@Override
	public void updateMenu(ICocoContextMenu menu) {
		menu.setHeaderTitle(R.string.inbox_p2p_voice);
		if (canReplyNow()) {
			menu.addItem(1, R.string.baba_common_reply);
		}
		menu.addItem(2, R.string.Delete);
		if (isVoicePlaying()) {
			ChatAudioManager.getInstance()
					.stopRowIfPlaying(m_msgInfo.getRowid());
			resetPlayUI();
		}
		menu.addItem(11, R.string.baba_menu_moreoption);
	}

	public boolean isUnplayed() {
		return !audioBlob.played;
	}

	public void setLoading(boolean loading) {
		this.loading = loading;
	}

	public boolean isLoading() {
		return loading;
	}

	/**
	 * playTime is converted by voiceMillTimeToSecond and then given an "s" suffix.
	 */
	private String getDurationText() {
		return HelperFunc.voiceMillTimeToSecond(audioBlob.playTime) + "s";
	}

	/**
	 * The cast requires both animation resources to inflate as animation lists.
	 */
	private void startPlayAnimation(ImageView playImg) {
		if (!animating) {
			animating = true;
			playImg.setImageResource(isRevItem ? R.anim.voice_playing_left
					: R.anim.voice_playing_right);
			AnimationDrawable draw = (AnimationDrawable) playImg.getDrawable();
			draw.start();
		}
	}

	/**
	 * Posts to the view's queue so the icon reset runs on the UI thread; does nothing when the
	 * view is not found.
	 */
	private void refreshPlayIcon() {
		final ImageView playView = (ImageView) getViewById(R.id.playView);
		if (playView != null) {
			playView.post(new Runnable() {
				@Override
				public void run() {
					stopPlayAnimation(playView);
				}
			});
		}
	}

	private void stopPlayAnimation(ImageView playImg) {
		animating = false;
		playImg.clearAnimation();
		playImg.setImageResource(isRevItem ? R.drawable.icon_play_left
				: R.drawable.icon_play_right);
	}

	@Override
	public void drawItemView(ListItemViewHolder holder, final int position,
			View convertView, ViewGroup parent) {
		TextView voWidthText = (TextView) holder.get(R.id.voiceLenText);
		ImageView playImg = (ImageView) holder.get(R.id.playView);
		voWidthText.setText(getDurationText());
		View voiceLayout = holder.get(R.id.msgContent);
		if (isRevItem) {
			// While loading, a row that the audio manager reports as recording has its icon
			// stopped; the playing check that follows still decides the final icon.
			if (isLoading()) {
				if (ChatAudioManager.getInstance().isRecordingRow(
						audioMessage.getRowid())) {
					stopPlayAnimation(playImg);
				}
			}
			if (isVoicePlaying()) {
				startPlayAnimation(playImg);
			} else {
				stopPlayAnimation(playImg);
			}
			View unReadTip = holder.get(R.id.unreadTip);
			if (unReadTip != null) {
				unReadTip.setVisibility(isUnplayed() ? View.VISIBLE
						: View.INVISIBLE);
			}
			View stampTime = holder.get(R.id.stamp_time);

			// Only an http URL whose file is missing from FileCacheStore needs the network; local
			// paths never do. While it is needed, the text, icon and timestamp are hidden and the
			// bubble animates once. After caching they reappear and the animation is cleared.
			if (!TextUtils.isEmpty(audioBlob.fileUrl)) {
				boolean needNetwork = audioBlob.fileUrl.startsWith("http");
				if (needNetwork) {
					String fileCache = FileCacheStore.getCacheFilePath(audioBlob.fileUrl);
					if (!TextUtils.isEmpty(fileCache)
							&& new File(fileCache).exists()) {
						needNetwork = false;
					}
				}
				if (needNetwork) {
					if (!animationStarted) {
						voWidthText.setVisibility(View.INVISIBLE);
						playImg.setVisibility(View.INVISIBLE);
						if (stampTime != null) {
							stampTime.setVisibility(View.INVISIBLE);
						}
						voiceLayout.startAnimation(voiceAnimation);
						animationStarted = true;
					}
				} else {
					voWidthText.setVisibility(View.VISIBLE);
					playImg.setVisibility(View.VISIBLE);
					if (stampTime != null) {
						stampTime.setVisibility(View.VISIBLE);
					}
					animationStarted = false;
					voiceLayout.clearAnimation();
				}
			}

		} else {
			playImg.setVisibility(View.VISIBLE);
			if (!isVoicePlaying()) {
				stopPlayAnimation(playImg);
			} else {
				startPlayAnimation(playImg);
			}
		}
		super.drawItemView(holder, position, convertView, parent);
	}

	public void resetPlayUI() {
		AZusLog.d("ChatItemVoice", "resetPlayUI");
		refreshPlayIcon();
	}

	private boolean isVoicePlaying() {
		return ChatAudioManager.getInstance().isRowPlaying(m_msgInfo.getRowid());
	}

	@Override
	public View creatItemView(Context context, ListItemViewHolder holder,
			int position, ViewGroup group) {
		View view = super.creatItemView(context, holder, position, group);
		holder.set(view, R.id.voiceLenText);
		holder.set(view, R.id.loading_progress);
		holder.set(view, R.id.unreadTip);
		holder.set(view, R.id.playView);

		// A received http file whose cache path is set but missing on disk starts downloading; an
		// empty cache path starts nothing.
		if (isRevItem) {
			if (!TextUtils.isEmpty(audioBlob.fileUrl)
					&& audioBlob.fileUrl.startsWith("http")) {
				String fileCache = FileCacheStore.getCacheFilePath(audioBlob.fileUrl);
				if (!TextUtils.isEmpty(fileCache)
						&& !new File(fileCache).exists()) {
					new ChatDownloadHelper(audioBlob.fileUrl, audioMessage)
							.downloadMediaResource();
				}
			}
		}
		return view;
	}

	/**
	 * Shows a toast and stops during a call. An empty URL or a missing local file shows the
	 * file-expired dialog. An existing local file triggers checkAudioCallback and then playback,
	 * marking whether it was unplayed.
	 */
	@Override
	public void doClickAction(Context context) {

		if (SomaVoipManager.getInstance().isInBibiCall()) {
			ChatUtil.toastInBibiCall();
			return;
		} else if (SomaVoipManager.getInstance().isInCall()) {
			ChatUtil.toastInVoip();
			return;
		}
		if (TextUtils.isEmpty(audioBlob.fileUrl)) {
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
		} else if (audioBlob.fileUrl.startsWith("http")) {
		} else {
			File resFile = new File(audioBlob.fileUrl);
			if (!resFile.exists()) {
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
				AZusLog.e("ChatItemVoice", "voice file url=" + audioBlob.fileUrl);
				m_actions.checkAudioCallback();
				ChatAudioManager.getInstance().startPlayVoice(this,
						isUnplayed(), m_msgInfo.getSessionType());
			}
		}
	}

	/**
	 * Layout is chosen by direction and by isSubMergedUi, giving four variants.
	 */
	@Override
	public int getSubItemLayout() {
		if (isRevItem) {
			return isSubMergedUi() ? R.layout.chat_voice_grecv
					: R.layout.chat_voice_recv;
		} else {
			return isSubMergedUi() ? R.layout.chat_voice_gsend
					: R.layout.chat_voice_send;
		}
	}
}
