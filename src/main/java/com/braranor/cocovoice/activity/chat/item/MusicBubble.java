/*
 * updateItemUI is the one place that sets the bubble's state views: play, cancel, retry, waiting
 * spinner and round progress. It sets them from the message, its MusicBlob, any running download
 * or upload, and MusicController's playback. Button clicks, message updates and unbinding end by
 * calling it or by posting refreshRunnable to the UI thread. Playback belongs to the
 * MusicController singleton. updatePlayIcon mirrors whether it is playing this blob, and
 * updateProgress receives position ticks filtered by the blob's pId.
 */
package com.braranor.cocovoice.activity.chat.item;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.chat.audio.MusicController;
import com.braranor.cocovoice.activity.chat.media.MediaDownloadTask;
import com.braranor.cocovoice.activity.chat.voip.CallUtil;
import com.braranor.cocovoice.activity.chat.voip.ChatMessageSender;
import com.braranor.cocovoice.bizlogicservice.CallStateManager;
import com.braranor.cocovoice.bizlogicservice.avatar.AbstractChatUploadRequest;
import com.braranor.cocovoice.bizlogicservice.avatar.UploadProgressSimulator;
import com.braranor.cocovoice.bizlogicservice.impl.socket.ChatMessageUtil;
import com.braranor.cocovoice.dao.model.blobs.MusicBlob;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;
import com.braranor.cocovoice.dao.model.chatmessage.MusicChatMessage;
import com.braranor.cocovoice.permission.PermissionUtils;
import com.braranor.cocovoice.uiwidget.RoundProgressBar;
import com.braranor.cocovoice.uiwidget.SeekBarView;
import com.braranor.cocovoice.uiwidget.ViewCache;
import com.braranor.cocovoice.uiwidget.dialog.ActionSheet;
import com.braranor.cocovoice.uiwidget.dialog.AlertDialogBuilder;
import com.braranor.cocovoice.utils.AppUtils;

import java.io.File;

/**
 * Chat bubble for a shared music file. Messages that are fromOthers or from the system take the
 * download path (fetch, then play). All other messages take the upload path (send, cancel,
 * resend).
 */
public class MusicBubble extends ChatItemBase{
	/**
	 * musicMessage and musicBlob are replaced by bindModel whenever the message changes, so the
	 * click listeners read the current ones at click time.
	 */
	private MusicChatMessage musicMessage;
	private MusicBlob musicBlob;
	/**
	 * The total length as m:ss, set the first time a view is created and not rebuilt when the
	 * message changes.
	 */
	private String durationText;
	private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            updateItemUI();
        }
    };
	public MusicBubble(ChatMessageModel msg, ChatItemActions host) {
		super(msg, host);
		bindModel(msg);
	}

	@Override
	public void setMessage(ChatMessageModel msg) {
		super.setMessage(msg);
		bindModel(msg);
	}
	
	private void bindModel(ChatMessageModel msg){
		// The cast requires every message given to this bubble to be a MusicChatMessage.
		musicMessage = (MusicChatMessage) msg;
		musicBlob = musicMessage.getBlobObj();
	}
	
	@Override
	public void onMessageUpdated(ChatMessageModel msg) {
		super.setMessage(msg);
		bindModel(msg);
		// View changes are posted to the UI thread. updateItemUI returns early if no holder is bound.
		AppUtils.runOnUiThread(refreshRunnable);
	}
	
	@Override
	public void onUnbind() {
	    AppUtils.runOnUiThread(refreshRunnable);
	}
	
	
	@Override
	public void createMenu(ActionSheet actionSheet) {
		actionSheet.setTitle(R.string.baba_common_music);
		// Reply, forward, save and recall appear only when allowed; delete and more options are
		// always added.
		if (canReply()) {
            actionSheet.addItem(1, R.string.baba_common_reply);
        }
		if(musicMessage.canForward()){
			actionSheet.addItem(5,R.string.chat_forward);
		}
		if(musicMessage.canSaveToPhone()){
			actionSheet.addItem(7,R.string.chat_photo_savetophone);
		}
		if (canRecall()) {
            actionSheet.addItem(3, R.string.baba_common_recall);
        }
		actionSheet.addItem(2,R.string.Delete);
		actionSheet.addItem(12, R.string.baba_menu_moreoption);
	}

	@Override
	public View createView(Context context, final ViewCache holder,
			int position, final ViewGroup parent) {
		View contentView = super.createView(context, holder, position, parent);

		holder.setViewFor(contentView, R.id.music_name);
		holder.setViewFor(contentView, R.id.music_author);
		holder.setViewFor(contentView, R.id.music_duration);
		holder.setViewFor(contentView, R.id.icon_play);
		holder.setViewFor(contentView, R.id.icon_cancel);
		holder.setViewFor(contentView, R.id.icon_retry);
		holder.setViewFor(contentView, R.id.icon_waiting);
		holder.setViewFor(contentView, R.id.icon_progress);
		holder.setViewFor(contentView, R.id.icon_state_bg);
		holder.setViewFor(contentView, R.id.music_seekbar);
		
		((TextView) holder.getView2(R.id.music_name)).setText(musicBlob.name);
		((TextView) holder.getView2(R.id.music_author)).setText(musicBlob.author);
		TextView durationTxt = (TextView) holder.getView2(R.id.music_duration);
		if(durationText==null){
			// Seconds are split into minutes and zero-padded seconds, so a playTime of 185 shows
			// as 3:05, and the label starts as 00:00/3:05.
			durationText = String.format("%d:%02d", musicBlob.playTime/60,musicBlob.playTime%60);
		}
		durationTxt.setText("00:00/"+durationText);
		
		holder.getView2(R.id.icon_retry).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// For own messages, retry only resends after a user cancel: it clears the flag,
				// resets the status to 0, resends and refreshes. If the permission request returns
				// true, nothing is resent. Received or system messages retry by downloading
				// instead.
				if(!fromOthers&&!isFromSystem()){
					if(musicBlob.cancelByUser){
						if(PermissionUtils.requestFileSendPermission(getActivity(),null))return;
						musicBlob.cancelByUser = false;
						musicMessage.setStatus(0);
						ChatMessageSender.resendMessage(musicMessage);
						updateItemUI();
					}
				}else{
					if(PermissionUtils.promptFileReceivePermission(getActivity()))return;
					downloadMusic(v.getContext());
				}
			}
		});
		holder.getView2(R.id.icon_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel stops the upload for own messages; for received or system messages it
				// stops the download keyed by url and rowid and refreshes at once.
				if(!fromOthers&&!isFromSystem()){
					AbstractChatUploadRequest.cancelMessage(message);
				}else{
					MediaDownloadTask.cancelDownload(musicBlob.urlHttp,message.getRowid());
					updateItemUI();
				}
			}
		});
		// Each time the view is created, a received or system message with no local file is handed
		// to auto-download.
		if((fromOthers || isFromSystem())&&TextUtils.isEmpty(musicBlob.localPath)){
		    ChatMessageUtil.autoDownloadMedia(message);
		}
		SeekBarView seekBarView = (SeekBarView) holder.getView2(R.id.music_seekbar);
		seekBarView.setDelegate(new SeekBarView.ProgressListener() {
			@Override
			public void onProgressChanged(float process) {
				// The seek bar's fraction is passed straight to the controller for this blob.
				MusicController.getInstance().seekTo(musicBlob,process);
			}
		});
		// Only fromOthers messages get the blue state background and seek bar; system messages not
		// fromOthers keep the default look.
		if(fromOthers){
		    holder.getView2(R.id.icon_state_bg).setBackgroundResource(R.drawable.bg_music_oval_blue);
		    seekBarView.useBlueTheme();
		}
		return contentView;
	}
	
	private void downloadMusic(Context context){
	    // A file already on disk needs no download. An empty url means the file can no longer be
	    // fetched, so an expiry notice is shown. Otherwise a download starts and the bubble
	    // refreshes to show it.
	    if(!TextUtils.isEmpty(musicBlob.localPath)){
            return;
        }
        if(TextUtils.isEmpty(musicBlob.urlHttp)){
            AlertDialogBuilder.with(context)
            .setMessage(R.string.file_expire_notification)
            .setNegativeButton(R.string.OK, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog,	int which) {
                }
            }).create().show();
        }else{
            new MediaDownloadTask(musicBlob.urlHttp,message).startDownload();
            updateItemUI();
        }
    }

	@Override
	public void bindView(ViewCache holder, int position, View contentView,
			ViewGroup parent) {
		holder.getView2(R.id.msgContent).setTag(this);
		updateItemUI();
		super.bindView(holder, position, contentView, parent);
	}
	
	public void updateItemUI() {
		ViewCache viewCache = getCurrentHolder();
		// No holder means no view is bound, so all view work is skipped.
		if(viewCache==null)return;
		RoundProgressBar progress = (RoundProgressBar) viewCache.getView2(R.id.icon_progress);
		View waitingProgress = viewCache.getView2(R.id.icon_waiting);
		waitingProgress.setVisibility(View.GONE);
		ImageView playView = (ImageView) viewCache.getView2(R.id.icon_play);
		View cancel = viewCache.getView2(R.id.icon_cancel);
		ImageView retry = (ImageView) viewCache.getView2(R.id.icon_retry);
		retry.setVisibility(View.GONE);
		if(fromOthers || isFromSystem()){
			boolean needdownload = TextUtils.isEmpty(musicBlob.localPath);
			if(needdownload){
				// A missing local path still counts as downloaded when MediaDownloadTask.urlStore
				// holds an entry keyed by this rowid, so the play button shows instead of the
				// download controls.
				String urlSaveKey = String.valueOf(musicMessage.getRowid());
                if (MediaDownloadTask.urlStore.get(urlSaveKey) == null){
                    needdownload = true;
                }else{
                    needdownload = false;
                }
			}
			if(needdownload){
				playView.setVisibility(View.GONE);
				if(MediaDownloadTask.isDownloading(musicBlob.urlHttp)){
					// Progress comes from the message first and falls back to the task's own
					// count; zero still shows the spinner.
					long processBytes = musicMessage.getProcessBytes();
					if(processBytes==0){
						processBytes = MediaDownloadTask.getProgress(musicMessage.getRowid());
					}
					if(processBytes==0){
						waitingProgress.setVisibility(View.VISIBLE);
						progress.setVisibility(View.GONE);
						cancel.setVisibility(View.VISIBLE);
					}else{
					    if(musicBlob.fileSize>0){
					        waitingProgress.setVisibility(View.GONE);
					        // The percent of the file size: 250 of 1000 bytes gives 25. An unknown
					        // size of 0 or less keeps the spinner instead of dividing.
					        int p = (int) (processBytes * 100 / musicBlob.fileSize);
					        progress.setVisibility(View.VISIBLE);
					        progress.setProgress(p);
					        cancel.setVisibility(View.VISIBLE);
					    }else{
					        waitingProgress.setVisibility(View.VISIBLE);
					        progress.setVisibility(View.GONE);
					        cancel.setVisibility(View.VISIBLE);
					    }
					}
				}else{
					// With no active download, only retry shows, with the download icon, and
					// tapping it calls downloadMusic.
					waitingProgress.setVisibility(View.GONE);
					progress.setVisibility(View.GONE);
					cancel.setVisibility(View.GONE);
					retry.setVisibility(View.VISIBLE);
					retry.setImageResource(R.drawable.ic_download_transfer);
				}
				// Returning here skips updatePlayIcon, since there is no file to play yet.
				return;
			}else{
				cancel.setVisibility(View.GONE);
				progress.setVisibility(View.GONE);
				waitingProgress.setVisibility(View.GONE);
				playView.setVisibility(View.VISIBLE);
				updatePlayIcon();
			}
		}else{
			if(isSending()){
				// A user-cancelled send leaves only retry visible, and its listener resends.
				if(musicBlob.cancelByUser){
					playView.setVisibility(View.GONE);
					cancel.setVisibility(View.GONE);
					waitingProgress.setVisibility(View.GONE);
	                progress.setVisibility(View.GONE);
					retry.setVisibility(View.VISIBLE);
				}else{
					playView.setVisibility(View.GONE);
					cancel.setVisibility(View.VISIBLE);
					
					UploadProgressSimulator timer = AbstractChatUploadRequest.getProgressTimer(String.valueOf(musicMessage.getRowid()));
					long processBytes = musicMessage.getProcessBytes();
					// While a progress timer exists, its bytes replace the message's. Simulated
					// bytes win when they are larger, and the division below scales by 100 to
					// yield a percent. For example, 300 fake bytes of 1000 gives 30.
					if(timer!=null){
					    processBytes = timer.progressBytes;
					    if(timer.fakeBytes>processBytes){
					        processBytes = (long)timer.fakeBytes;
					    }
					}
					
					if(processBytes>0&&musicBlob.fileSize>0){
					    int p = (int) (processBytes * 100 / musicBlob.fileSize);
					    // Capped so a send in progress never shows more than 98: 995 of 1000 bytes
					    // gives 99, which is shown as 98.
					    if(p>98) p = 98;
					    progress.setProgress(p);
					    progress.setVisibility(View.VISIBLE);
					    waitingProgress.setVisibility(View.GONE);
					}else{
					    waitingProgress.setVisibility(View.VISIBLE);
	                    progress.setVisibility(View.GONE);
					}
				}
			}else if(isSendFailed()){
				// A failed send still shows play for the local file, and retry stays hidden.
				waitingProgress.setVisibility(View.GONE);
				progress.setVisibility(View.GONE);
				cancel.setVisibility(View.GONE);
				playView.setVisibility(View.VISIBLE);
				updatePlayIcon();
				retry.setVisibility(View.GONE);
			}else{
				progress.setVisibility(View.GONE);
				cancel.setVisibility(View.GONE);
				playView.setVisibility(View.VISIBLE);
				updatePlayIcon();
			}
		}
	}

	public void updatePlayIcon(){
		ViewCache viewCache = getCurrentHolder();
		if(viewCache==null)return;
		ImageView playView = (ImageView) viewCache.getView2(R.id.icon_play);
		SeekBarView seekBarView = (SeekBarView) viewCache.getView2(R.id.music_seekbar);
		View mAuthorView = viewCache.getView2(R.id.music_author);
		// While this blob plays, the seek bar takes the author's place and the icon becomes pause.
		if(MusicController.getInstance().isPlayingBlob(musicBlob)){
		    playView.setImageResource(R.drawable.ic_pause_transfer);
		    mAuthorView.setVisibility(View.GONE);
		    seekBarView.setVisibility(View.VISIBLE);
		}else{
		    playView.setImageResource(R.drawable.ic_play_transfer);
		    mAuthorView.setVisibility(View.VISIBLE);
            seekBarView.setVisibility(View.GONE);
		}
	}
	
	public void updateProgress(long pid, int duration, float percent) {
		// Ticks for other blobs are ignored, so only the bubble whose pId matches follows the
		// player.
		if(pid != musicBlob.pId) return;
		ViewCache view = getCurrentHolder();
		if(view==null)return;
		SeekBarView seekBar = (SeekBarView) view.getView2(R.id.music_seekbar);
		// The position is not pushed while the user drags, so the thumb stays under the finger.
		if(!seekBar.isDragging()){
			seekBar.setProgress(percent);
		}
		// If this blob is not playing, the elapsed part reads 00:00; otherwise 65 seconds reads
		// 01:05, followed by the total.
		if(!MusicController.getInstance().isPlayingBlob(musicBlob)){
			duration = 0;
		}
		String timeString = String.format("%02d:%02d", duration/60,duration%60);
		TextView tv = ((TextView) view.getView2(R.id.music_duration));
		tv.setText(timeString+"/"+durationText);
	}

	@Override
	public void onContentClick(Context context) {
		// Guards run in order: walkie-talkie mode, any call, file permission, then a send in
		// progress; each one stops playback from starting.
		if(CallStateManager.getInstance().isWalkieTalkActive()){
			CallUtil.showSemInModeToast();
			return;
		}
		
		if(CallStateManager.getInstance().isInAnyCall()){
		    CallUtil.showVoipDuringCallToast();
			return;
		}
		
		Activity activity = (Activity)context;
		
		if(PermissionUtils.promptFileReceivePermission(activity))return;
		
		if(isSending())return;
		boolean needdownload = true;
		String filePath = musicBlob.localPath;
		// With no local path, a received or system message that still has a url returns quietly;
		// every other empty-path case falls through to the expiry notice.
		if(TextUtils.isEmpty(filePath)){
			// a download is still available for own or system messages
			if((fromOthers || isFromSystem()) && !TextUtils.isEmpty(musicBlob.urlHttp))
				return;
		}else{
			needdownload = false;
		}
		// The short-circuit keeps new File from running on an empty path; a recorded path whose
		// file is gone also gets the expiry notice.
		if(!needdownload && new File(filePath).exists()){
			// A tap toggles play or pause for this blob, then records the chat session and row as
			// the controller's target.
			if(MusicController.getInstance().isPlayingBlob(musicBlob)){
				MusicController.getInstance().pause(musicBlob);
			}else{
				MusicController.getInstance().play(musicBlob);
			}
			updatePlayIcon();
			MusicController.getInstance().setChatTarget(musicMessage.getSessionType(),musicMessage.getSessionid(),musicMessage.getRowid());
		}else{
			AlertDialogBuilder.with(context)
			.setMessage(R.string.file_expire_notification)
			.setNegativeButton(R.string.OK, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,	int which) {
				}
			}).create().show();
		}
	}

	@Override
	public int getContentLayoutId() {
		// Only when isSelfMessage is true can merging pick the grecv variant.
		if(isFromOthers()){
			// Received messages use the grecv layout when isSubMergedUi is true and the recv
			// layout otherwise; all others use the send layout.
			return isSubMergedUi() ? 
					R.layout.chat_music_grecv : R.layout.chat_music_recv;
		}else {
			return R.layout.chat_music_send;
		}
	}

}
