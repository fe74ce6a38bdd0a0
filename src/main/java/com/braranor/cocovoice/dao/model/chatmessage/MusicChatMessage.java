/*
 * Chat message model for a music clip whose details live in a MusicBlob, serialized as JSON into
 * the inherited blobdata bytes. decodeBlob and encodeBlob move data between the two forms. The
 * other methods read the blob's local path, size and key to decide what can be cleaned, forwarded
 * or saved. Deleting media refreshes the chat list first when this clip is the one playing. Saving
 * copies the local file into the app's music folder and returns the new path.
 */
package com.braranor.cocovoice.dao.model.chatmessage;

import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.obrilia.android.util.FileUtil;
import com.obrilia.android.util.JSONUtils;
import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.chat.audio.MusicController;
import com.braranor.cocovoice.activity.chat.media.MediaFileManager;
import com.braranor.cocovoice.activity.chat.ChatUsageCounter;
import com.braranor.cocovoice.activity.chat.voip.CallUtil;
import com.braranor.cocovoice.config.AppPaths;
import com.braranor.cocovoice.dao.model.blobs.MusicBlob;
import com.braranor.cocovoice.utils.AppUtils;

import java.io.File;
import java.io.IOException;

public class MusicChatMessage extends GroupMessageModel{
	/**
	 * Starts as an empty blob so setRowid and the getters can run before decodeBlob; most methods
	 * dereference it without a null check, so it must stay non-null.
	 */
	private MusicBlob blobObj = new MusicBlob(); 

	public MusicChatMessage() {
		super();
		msgtype = kChatMsgType_Music;
	}
	
	public MusicBlob getBlobObj() {
		return blobObj;
	}

	public void setBlobObj(MusicBlob blobObj) {
		this.blobObj = blobObj;
	}
	@Override
	public void decodeBlob() {
		// Replaces the blob wholesale from the stored JSON; blobdata must be non-null, and any
		// fields set on the old blob are dropped.
		blobObj = JSONUtils.fromJson(new String(blobdata),MusicBlob.class);
	}

	@Override
	public  byte[] encodeBlob() {
		// With no blob, the previously stored bytes are returned unchanged.
		if (blobObj != null) {
			blobdata = JSONUtils.toJson(blobObj).getBytes();
		}
		return blobdata;
	}
	

	
	@Override
	public void setRowid(long pId) {
		super.setRowid(pId);
		// Copies the row id into the blob too, so it is written out with the JSON on the next
		// encodeBlob.
		blobObj.pId=pId;
	}

	@Override
	public long getFileSize() {
		return blobObj.fileSize;
	}
	

	@Override
	public long getCanCleanFileSize() {
		// Reports the size recorded in the blob, not the on-disk length, and only while the local
		// file still exists; a missing or null path counts as 0 bytes reclaimable.
		if (blobObj.localPath != null && new File(blobObj.localPath).exists()) {
			return blobObj.fileSize;
		}
		return 0;
	}
	


	@Override
	public void deleteMediaForClean() {
		if (!TextUtils.isEmpty(blobObj.localPath)) {
				// When this clip is the one currently playing, the chat list is refreshed before
				// its file is removed.
				if(  MusicController.getInstance().isPlayingBlob(blobObj) ){
					CallUtil.refreshChatMessages();
				}
				FileUtil.deleteFile(blobObj.localPath);
				FileUtil.addMediaToGallery(blobObj.localPath);	// refresh media gallery
			}
	}

	@Override
	public void deleteMediaResource() {
		if (!TextUtils.isEmpty(blobObj.localPath)) {
			// Same steps as deleteMediaForClean: refresh the chat if this clip is playing, delete
			// the file, then rescan its path.
			if(  MusicController.getInstance().isPlayingBlob(blobObj) ){
				CallUtil.refreshChatMessages();
			}
			FileUtil.deleteFile(blobObj.localPath);
			FileUtil.addMediaToGallery(blobObj.localPath);	// refresh media gallery
		}
	}
	

	

	@Override
	public String getFileaes256key() {
		return blobObj.fileaes256key;
	}
	
	@Override
	public void updateMediaPath(String origPath, String newUrl) {
		// origPath is ignored; the new local path replaces the old one and the remote URL and key
		// are blanked, so only the local copy stays referenced.
		blobObj.localPath = newUrl;
		blobObj.urlHttp = "";
		blobObj.fileaes256key = "";
	}	
	
	@Override
	  public void recordUsage() {
	    ChatUsageCounter.incrementTotal();
	    // Music messages are tallied under the voice counters, split by whether someone else sent
	    // them.
	    if (CallUtil.isMessageFromOthers(this)) {
	      ChatUsageCounter.incrementVoiceReceived();
	    } else {
	      ChatUsageCounter.incrementVoiceSent();
	    }
	  }
	
	@Override
	public boolean canForward(){
		return !TextUtils.isEmpty(blobObj.localPath) && ( new File(blobObj.localPath).exists());
	}
	
	@Override
	public boolean canSaveToPhone() {
	    // Same condition as forwarding: a non-empty local path whose file exists.
	    return canForward();
	}
	
	@Override
   public String saveMediaToSomaFolder(boolean showToast) {
       if ( !TextUtils.isEmpty(blobObj.localPath) && ( new File(blobObj.localPath).exists()) ){
           String newfile = null;
           // Unnamed clips get a generated path; named ones go to somaFolder plus the name plus
           // .mp3.
           if( TextUtils.isEmpty(blobObj.name )){
               newfile =  MediaFileManager.newMp3Path();
           }else{
               newfile =  AppPaths.somaFolder + blobObj.name + ".mp3";
               // Example: a name of "../x" gives somaFolder + "../x.mp3", whose canonical path
               // lies outside the folder, so a generated path is used instead.
               if (!isInsideFolder(AppPaths.somaFolder, newfile)) {
                   newfile =  MediaFileManager.newMp3Path();
               }
           }
           // A file already at the target is reused without copying, and its path is still shown
           // and returned.
           if( !new File(newfile).exists() ){
               File oldfile = new File(blobObj.localPath) ;
               File newMp3File = new File(newfile);
               try {
                   FileUtil.copyFile(oldfile, newMp3File);
                   FileUtil.addMediaToGallery(Uri.fromFile(newMp3File));
              }catch(IOException ex){
                  ex.printStackTrace();
                  return null;
              }
           }
           if (showToast) {
               AppUtils.makeToast(BabaApplication.getAppContext(), newfile, Toast.LENGTH_SHORT).show();
           }
           
           return newfile;
       }
       return null;
   }
	
	/**
	 * Resolves both paths canonically, then checks the prefix with a trailing separator, so base
	 * "/a/music" does not match "/a/music2/x.mp3"; any resolution error counts as outside.
	 */
	private static boolean isInsideFolder(String folder, String path) {
		try {
			String base = new File(folder).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	
	@Override
	public boolean canAutoResendNow() {
		// Auto-resend is blocked once cancelByUser is set in the blob.
		return (!blobObj.cancelByUser);
	}
	
	
   @Override
   public String getReplyDesc() {
       return  AppUtils.getResString(R.string.baba_common_music);
   }
   
   
   @Override
   public boolean canAckRead(){
       return true;
   }
   @Override
   public boolean needSentSound() {
       return true;
   }
	
	
}
