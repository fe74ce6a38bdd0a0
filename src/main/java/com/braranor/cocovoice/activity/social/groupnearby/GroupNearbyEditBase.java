/*
 * Provides the shared form for editing a nearby group's avatar, name, description, language and
 * tag. setGroupInfo fills the fields, and initViews, run from createView, shows them, so the info
 * should be set before the view is created. Each row opens an editor: a child fragment for name,
 * description or tag, the language settings activity for language, and PictureHelper for the
 * photo. Each result writes the field back and runs updateSubmitState, which enables submit only
 * when every field is set. A picked photo is uploaded by AvatarUploader, whose callback stores the
 * urls and posts message 1 or 2 to handleMessage2. Submit copies the fields into a
 * SocialGroupCommitModel and passes it to the subclass's submitGroup.
 */
package com.braranor.cocovoice.activity.social.groupnearby;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.ActionBarBaseFragment;
import com.braranor.cocovoice.activity.setting.LanguageManager;
import com.braranor.cocovoice.activity.setting.LanguageSettingsActivity;
import com.braranor.cocovoice.bizlogicservice.CallStateManager;
import com.braranor.cocovoice.bizlogicservice.avatar.AvatarUploader;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;
import com.braranor.cocovoice.uiwidget.RoundCornerRelativeRow;
import com.braranor.cocovoice.uiwidget.dialog.ActionSheet;
import com.braranor.cocovoice.uiwidget.dialog.ActionSheetFactory;
import com.braranor.cocovoice.uiwidget.image.ImageViewEx;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.ChatMediaListener;
import com.braranor.cocovoice.utils.ImageUrlUtils;
import com.braranor.cocovoice.utils.PictureHelper;
import com.selvevik.javaserver.groupchat.proto.SocialGroupTag;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class GroupNearbyEditBase extends ActionBarBaseFragment implements View.OnClickListener,ChatMediaListener {
	private static final String TAG = "a";
    private long groupId;
	protected String groupName;
	protected String groupAvatar;
	protected String groupLanguage;
    protected String groupLanguageName;
    protected String groupDesc ;
    protected String groupAvatarPrevUrl;
    protected TextView languageRowText;

    private RoundCornerRelativeRow nameRow;
    private RoundCornerRelativeRow descRow;
    private RoundCornerRelativeRow languageRow;
    private RoundCornerRelativeRow tagRow;
    private TextView tagRowText;
    protected View submitButton;

    private ImageViewEx addPhotoView;
    private TextView nameRowText;
    private TextView descRowText;
	
	private PictureHelper photoPicker;
	private SocialGroupTag groupTag;
	
	/**
	 * An empty or null language falls back to the app's current language, and the display name is
	 * looked up from the final code. The preview url is derived from the full avatar url with
	 * ImageUrlUtils.toThumbnail200.
	 */
	public void setGroupInfo(long groupId, String groupAvatar, String groupName, String groupDesc, String groupLanguage, SocialGroupTag groupTag){
		this.groupId = groupId;
		this.groupAvatar = groupAvatar;
		this.groupAvatarPrevUrl = ImageUrlUtils.toThumbnail200(groupAvatar);
		this.groupName = groupName;
		this.groupDesc = groupDesc;
		if(TextUtils.isEmpty(groupLanguage)){
			this.groupLanguage = LanguageManager.getCurrentLanguage();
		}else{
			this.groupLanguage = groupLanguage;
		}
        this.groupLanguageName = LanguageManager.getInstance().getLanguageName(this.groupLanguage);
		this.groupTag = groupTag;
	}
	
	@Override
	public void onCreate2(Bundle savedInstanceState) {
		super.onCreate2(savedInstanceState);
		// Passing this as the listener routes the chosen picture to onFileReady.
		photoPicker = new PictureHelper(activity, this);
	}
	
	@Override
	public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (isDestroyed()) {
			return null;
		}
		View contentView = super.createView(inflater, container, savedInstanceState);
		initViews();
		// The notice dialog is posted rather than shown at once, so it runs after createView has
		// returned the content view.
		post(new Runnable() {

			@Override
			public void run() {
				showCreateNotice();
			}
		});
		return contentView;
	}

	protected void showCreateNotice(){
        new android.support.v7.app.AlertDialog.Builder(activity)
            .setTitle(R.string.NotificationAlert)
            .setMessage(getResources2().getString(R.string.groups_nearby_create_notice,randomNoticePercent() + "%"))
            .setNegativeButton(R.string.OK,null)
            .show();
	}

    /**
     * Math.random() is in [0, 1), so the result is 30 to 39; for example, 0.57 gives 5.7, which
     * truncates to 5 and yields 35.
     */
    private static int randomNoticePercent() {
        return (int) ((Math.random() * 10)) + 30;
    }
	private void initViews() {
		View contentView = addCustomView(R.layout.group_nearby_edit_info);
		setNavigationBackVisible(true);
		nameRow = (RoundCornerRelativeRow) contentView.findViewById(R.id.name_row);
		descRow = (RoundCornerRelativeRow) contentView.findViewById(R.id.desc_row);
		languageRow = (RoundCornerRelativeRow) contentView.findViewById(R.id.language_row);
		tagRow = (RoundCornerRelativeRow) contentView.findViewById(R.id.tag_row);
		submitButton = contentView.findViewById(R.id.btn_submit);
		addPhotoView = (ImageViewEx) contentView.findViewById(R.id.add_photo);
		nameRowText = (TextView) contentView.findViewById(R.id.name_row_text);
		descRowText = (TextView) contentView.findViewById(R.id.desc_row_text);
		languageRowText = (TextView) contentView.findViewById(R.id.language_row_text);
		tagRowText = (TextView) contentView.findViewById(R.id.tag_row_text);
		addPhotoView.setOnClickListener(this);
		nameRow.setOnClickListener(this);
		descRow.setOnClickListener(this);
		languageRow.setOnClickListener(this);
		tagRow.setOnClickListener(this);
		submitButton.setOnClickListener(this);

		// Each refresh passes false so that the submit state is computed once, on the next line,
		// after all rows are filled.
		refreshName(false);
		refreshDesc(false);
		refreshLanguage(false);
		refreshTag(false);
		refreshAvatar(groupAvatar,false);
		updateSubmitState();
	}
	
	/**
	 * The refresh methods share one rule: editors pass true so the submit button reflects the new
	 * value, and initViews passes false.
	 */
	private void refreshName(boolean needCheckSubmit){
		nameRowText.setText(groupName);
		if(needCheckSubmit){
			updateSubmitState();
		}
	}
	
	private void refreshDesc(boolean needCheckSubmit){
		descRowText.setText(groupDesc);
		if(needCheckSubmit){
			updateSubmitState();
		}
	}
	
	private void refreshLanguage(boolean needCheckSubmit){
		languageRowText.setText(groupLanguageName);
		if(needCheckSubmit){
			updateSubmitState();
		}
	}
	
	private void refreshTag(boolean needCheckSubmit){
		// A null tag or a tag without a positive string resource leaves the row text as it was;
		// otherwise the text is "#" followed by the tag name.
		if(groupTag != null){
			int tagNameRes = GroupTagUtils.getTagNameRes(groupTag);
			if(tagNameRes > 0){
				String tagName = "#" + AppUtils.getString(tagNameRes);
				tagRowText.setText(tagName);
			}
		}
		if(needCheckSubmit){
			updateSubmitState();
		}
	}
	
	private void refreshAvatar(String avatarurl,boolean needCheckSubmit){
		// At setup this receives the full groupAvatar url, and after an upload it receives the
		// preview url.
		addPhotoView.loadImage(avatarurl,getResources2().getDrawable(R.drawable.socialgroup_addphoto));
		if(needCheckSubmit){
			updateSubmitState();
		}
	}

    private void updateSubmitState(){
    	// Submit is enabled only when name, description, avatar and language are all non-empty and
    	// a tag is chosen.
    	if(TextUtils.isEmpty(groupName)||TextUtils.isEmpty(groupDesc)||TextUtils.isEmpty(groupAvatar)||TextUtils.isEmpty(groupLanguage)||groupTag==null){
    		submitButton.setEnabled(false);
    	}else{
    		submitButton.setEnabled(true);
    	}
    }
	
	@Override
	public void onClick(View v) {
       switch (v.getId()) {
           case R.id.add_photo:
        	   showPhotoPicker();
               break;
            case R.id.btn_submit:
         	   finishHost();
         	   // The model's mode field is not set here, so it keeps its default of 0.
         	   SocialGroupCommitModel model = new SocialGroupCommitModel();
       		   model.groupId = groupId;
               model.groupName = groupName;
           	   model.groupAvatar = groupAvatar;
           	   model.groupAvatarPrevUrl = groupAvatarPrevUrl;
           	   model.groupLanguage = groupLanguage;
           	   model.groupDesc = groupDesc;
           	   model.groupTag = groupTag;
           	   submitGroup(model);
                break;
           case R.id.name_row:
        	   GroupEditTextFragment nameFragment = new GroupEditTextFragment();
        	   nameFragment.configureAsName(groupName);
        	   nameFragment.setListener(new GroupEditTextFragment.OnTextSavedListener() {
				@Override
				public void onTextSaved(String text) {
					groupName = text;
					refreshName(true);
				}
			});
				startInContainer(nameFragment, null, true, true);
        	   break;
           case R.id.desc_row:
        	  GroupEditTextFragment descFragment = new GroupEditTextFragment();
        	  descFragment.configureAsDescription(groupDesc);
        	  descFragment.setListener(new GroupEditTextFragment.OnTextSavedListener() {
				@Override
				public void onTextSaved(String text) {
					groupDesc  = text;
					refreshDesc(true);
				}
		    });
			startInContainer(descFragment, null, true, true);
               break;
           case R.id.language_row:
               Intent languageSettings = new Intent(activity, LanguageSettingsActivity.class);
               languageSettings.setAction("action_from_create_group_language");
               languageSettings.putExtra("action_from_create_group_language", groupLanguage);
               // Request code 1026 is matched in onActivityResult2 to read the chosen language
               // back.
               startActivityForResult(languageSettings,1026);
               break;
           case R.id.tag_row:
        	   SocialGroupTagFragment tagFragment = new SocialGroupTagFragment();
        	   // The tag picker opens in mode 2, and the current tag, if any, is preselected as a
        	   // one-element list.
        	   tagFragment.setMode(2);
        	   if(groupTag!=null){
        		   List<SocialGroupTag> selectedTag = new ArrayList<SocialGroupTag>();
        		   selectedTag.add(groupTag);
        		   tagFragment.setSelectedTags(selectedTag);
        	   }
               tagFragment.setListener(new SocialGroupTagFragment.TagSelectionListener() {

				@Override
				public void onTagChosen(SocialGroupTag tag) {
					groupTag = tag;
					refreshTag(true);
				}

				@Override
				public void onInterestSaved() {
					
				}
               });
				startInContainer(tagFragment, null, true, true);
        	   break;
           default:
               break;
       }
    }
    
    private void showPhotoPicker() {
        ActionSheet actionSheet = ActionSheetFactory.create(getContext());
        actionSheet.setTitle(R.string.Photo);
        actionSheet.addItem(0, R.string.baba_photo_gallery);
        // The camera option is left out while a group call is active, so the sheet then offers
        // only the gallery at position 0.
        if(!CallStateManager.getInstance().isGroupCallActive()){
            actionSheet.addItem(1, R.string.send_photo_camera);
        }
        actionSheet.setOnItemClickListener(new ActionSheet.ActionSheetListener() {
            @Override
            public void onItemClick(Context actionSheetContext,int position) {
                switch (position) {
                    case 0: // gallery
                    	activity.updateChecked.set(true);
                        photoPicker.pickPicture();
                        break;
                    case 1: // camera
                    	activity.updateChecked.set(true);
                        photoPicker.takePhoto();
                        break;
                    default:
                        break;
                }
            }
        });
        actionSheet.show();
    }
	
	@Override
	public void onActivityResult2(int requestCode, int resultCode, Intent data) {
		super.onActivityResult2(requestCode, resultCode, data);
		AZusLog.e(TAG, "onActivityResult requestCode = " + requestCode);
		// Cancelled or failed results are ignored for both language and photo requests.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		if(requestCode==1026){
            // The language result is applied only once the row views exist, reading the short code
            // and display name under the "NEARBY_LANGUAGE_SHORT" and "NEARBY_LANGUAGE_NAME" keys.
            if(languageRowText !=null){
                if(data!=null){
                    groupLanguage= data.getExtras().getString("NEARBY_LANGUAGE_SHORT");
                    groupLanguageName = data.getExtras().getString("NEARBY_LANGUAGE_NAME");
                    refreshLanguage(true);
                }
            }
		}else{
			// Every request code except 1026 is treated as a photo request and handed to the
			// picker.
			if(photoPicker!=null) photoPicker.handleActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	public void onUrlReady(String url, ChatMessageModel msgModel) {
		
	}
	
	@Override
	public void onFileReady(File f, ChatMessageModel msgModel) {
		if (f == null) {
			AZusLog.e(TAG, "setPicture f==null");
			return;
		}
		finishHost();
		// The picked file is uploaded as avatar type 2, and the outcome arrives through
		// uploadListener.
		AvatarUploader avaUploader = new AvatarUploader(2, f.getAbsolutePath(), uploadListener);
		avaUploader.startUpload();
	}
	
	@Override
	public ChatMessageModel getChatMessage() {
		return null;
	}

	@Override
	public Integer[] getVideoSize(File videoFile) {
		// Always reports a fixed 720 by 720 size, whatever the file.
		return new Integer[] { 720, 720 };
	}


    // reports the upload outcome to handleMessage2: 1 = success, 2 = failure
    AvatarUploader.UploadCallback uploadListener = new AvatarUploader.UploadCallback() {
        @Override
        public void onUploadProgress(long finished, long total) {}

        @Override
        public void onUploadFinished(boolean success, String result, String url, String prevUrl) {
            AZusLog.d(TAG, "processResult url = " + url);
            AZusLog.d(TAG, "processResult prevUrl = " + prevUrl);
            // groupAvatar is what updateSubmitState checks and submit sends, while the preview url
            // is what the photo row displays after the upload.
            groupAvatar = url;
            groupAvatarPrevUrl = prevUrl;
            sendEmptyMessage(1);
        }

        @Override
        public void onUploadFailed(int status) {
            sendEmptyMessage(2);
        }
    };
    
	@Override
	protected void addReceiverActions(IntentFilter intentFilter) {
		super.addReceiverActions(intentFilter);
	}
	
	@Override
	public void handleMessage2(Message msg) {
		super.handleMessage2(msg);
		switch (msg.what) {
		case 2:
			dismissLoading();
			postLongToast(R.string.network_error);
			break;
		case 1:
			dismissLoading();
			// Shows the new preview and re-checks the submit button, since the avatar may have
			// been the last missing field.
			refreshAvatar(groupAvatarPrevUrl,true);
			break;
		default:
			break;
		}
	}

    /**
     * Receives every edited field plus the group id passed to setGroupInfo; each subclass decides
     * how to send it.
     */
    protected abstract void submitGroup(SocialGroupCommitModel model);
}
