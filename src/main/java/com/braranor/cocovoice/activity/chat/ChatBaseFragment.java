/*
 * Runs one chat conversation screen: it shows the message list, title bar and input bar, hands
 * text, voice, pictures, stickers, GIFs, locations and music to ChatMessageHelper, and opens
 * editors or pickers for video and contacts. onCreate builds a ChatProperty from the hosting
 * intent and a chat control for the chat type; the control loads rows and hands them back through
 * postUpdate, and this class renders them and keeps the scroll position. Local broadcasts pass
 * through a chain of handleX methods, each returning true to stop the chain, and what none claims
 * refreshes ads or goes to the control. Typed text is watched by one of two TextWatchers, chosen
 * by GIF support, which open a member picker or an inline member and GIF list on '@'. Drafts and
 * their mentions are saved in onPause and restored after the views are built, and voice recording
 * reports back through ChatAudioManager callbacks.
 */
package com.braranor.cocovoice.activity.chat;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.util.LruCache;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obrilia.android.util.AZusLog;
import com.obrilia.android.util.FileCacheStore;
import com.obrilia.android.util.FileStore;
import com.obrilia.android.util.FileUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.baba.activity.group.InviteJoinGroupActivity;
import com.braranor.baba.activity.group.atpicker.ContactPickerActivity;
import com.braranor.baba.activity.groupcall.GroupCallManager;
import com.braranor.baba.activity.setting.EnterYourNameActivity;
import com.braranor.baba.activity.videoeditor.VideoCutActivity;
import com.braranor.baba.activity.videoeditor.VideoEditorActivity;
import com.braranor.cocovoice.activity.ad.AdsManager;
import com.braranor.cocovoice.activity.ad.BaseAd;
import com.braranor.cocovoice.activity.base.CocoBaseActivity;
import com.braranor.cocovoice.activity.base.SomaActionbarBaseFragment;
import com.braranor.cocovoice.activity.chat.audio.ChatAudioManager;
import com.braranor.cocovoice.activity.chat.audio.IRecordObserver;
import com.braranor.cocovoice.activity.chat.audio.SimpleRecordResult;
import com.braranor.cocovoice.activity.chat.contactcard.ContactCardUtil;
import com.braranor.cocovoice.activity.chat.contactcard.model.ContactCardModel;
import com.braranor.cocovoice.activity.chat.control.ChatControl;
import com.braranor.cocovoice.activity.chat.control.ChatProperty;
import com.braranor.cocovoice.activity.chat.control.GetDataTask;
import com.braranor.cocovoice.activity.chat.control.IChatControl;
import com.braranor.cocovoice.activity.chat.control.IChatView;
import com.braranor.cocovoice.activity.chat.media.MediaFileManager;
import com.braranor.cocovoice.activity.chat.items.BaseChatItem;
import com.braranor.cocovoice.activity.chat.items.ChatItemMusic;
import com.braranor.cocovoice.activity.chat.items.ChatItemTime;
import com.braranor.cocovoice.activity.chat.mention.BotFactory;
import com.braranor.cocovoice.activity.chat.mention.BotItem;
import com.braranor.cocovoice.activity.chat.mention.GifBroadcastUtil;
import com.braranor.cocovoice.activity.chat.mention.GifServiceImpl;
import com.braranor.cocovoice.activity.chat.mention.MemberItem;
import com.braranor.cocovoice.activity.chat.mention.MentionGifAdapter;
import com.braranor.cocovoice.activity.chat.mention.MentionItem;
import com.braranor.cocovoice.activity.chat.mention.MentionMemberAdapter;
import com.braranor.cocovoice.activity.chat.mention.SpanMarkAtFlag;
import com.braranor.cocovoice.activity.chat.mention.SpanMarkAtUser;
import com.braranor.cocovoice.activity.chat.sendPicView.GalleryActivity;
import com.braranor.cocovoice.activity.chat.util.ChatConstants;
import com.braranor.cocovoice.activity.chat.util.ChatMessageHelper;
import com.braranor.cocovoice.activity.chat.util.ChatUtil;
import com.braranor.cocovoice.activity.chat.util.VoipUtil;
import com.braranor.cocovoice.activity.contacts.SelectContacts2Activity;
import com.braranor.cocovoice.activity.helper.BlockHelper;
import com.braranor.cocovoice.activity.helper.GroupHelper;
import com.braranor.cocovoice.activity.helper.SettingHelper;
import com.braranor.cocovoice.activity.helper.UserHelper;
import com.braranor.cocovoice.activity.itemdata.ListItemData;
import com.braranor.cocovoice.activity.map.MapActivity;
import com.braranor.cocovoice.activity.map.UserLocation;
import com.braranor.cocovoice.activity.setting.LanguageSettingHelper;
import com.braranor.cocovoice.activity.tab.MainTabActivity;
import com.braranor.cocovoice.activity.tab.MainTabFragment;
import com.braranor.cocovoice.activity.tab.SomaFragmentPageUtil;
import com.braranor.cocovoice.adapter.CacheCustomListViewAdapter;
import com.braranor.cocovoice.bizlogicservice.MiscRPCRequestServiceImpl;
import com.braranor.cocovoice.bizlogicservice.SomaVoipManager;
import com.braranor.cocovoice.bizlogicservice.impl.UserRPCRequestServicelmpl;
import com.braranor.cocovoice.bizlogicservice.impl.socket.ChatMessageUtil;
import com.braranor.cocovoice.bizlogicservice.impl.socket.PublicAccountServiceImpl;
import com.braranor.cocovoice.bizlogicservice.impl.socket.SessionUtil;
import com.braranor.cocovoice.bizlogicservice.useractive.UserActiveHelper;
import com.braranor.cocovoice.bizlogicservice.useractive.UserActiveModel;
import com.braranor.cocovoice.dao.CocoDBFactory;
import com.braranor.cocovoice.dao.LoginedUserMgr;
import com.braranor.cocovoice.dao.SomaConfigMgr;
import com.braranor.cocovoice.dao.model.BlockModel;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.dao.model.DraftModel;
import com.braranor.cocovoice.dao.model.GifModel;
import com.braranor.cocovoice.dao.model.GroupModel;
import com.braranor.cocovoice.dao.model.SessionModel;
import com.braranor.cocovoice.dao.model.SilentModel;
import com.braranor.cocovoice.dao.model.UserModel;
import com.braranor.cocovoice.dao.model.blobs.MusicBlob;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;
import com.braranor.cocovoice.dao.model.chatmessage.GifChatMessage;
import com.braranor.cocovoice.notification.BannerManager;
import com.braranor.cocovoice.notification.NotificationBuilder;
import com.braranor.cocovoice.uiwidget.AutoScrollTextView;
import com.braranor.cocovoice.uiwidget.CaptionEditText;
import com.braranor.cocovoice.uiwidget.ChatMentionContainer;
import com.braranor.cocovoice.uiwidget.ContactAvatarWidget;
import com.braranor.cocovoice.uiwidget.CustomPopupMenu;
import com.braranor.cocovoice.uiwidget.animated.AnimatedDrawable;
import com.braranor.cocovoice.uiwidget.cpv.CircularProgressView;
import com.braranor.cocovoice.uiwidget.dialog.CocoAlertDialog;
import com.braranor.cocovoice.uiwidget.image.ImageUtil;
import com.braranor.cocovoice.utils.CocoLocationManager;
import com.braranor.cocovoice.utils.CocoLruFileCacheManager;
import com.braranor.cocovoice.utils.CocoSoundPool;
import com.braranor.cocovoice.utils.HelperFunc;
import com.braranor.cocovoice.utils.LastSeenTimeManager;
import com.braranor.cocovoice.utils.PictureCallback;
import com.braranor.cocovoice.utils.PictureHelper;
import com.braranor.cocovoice.utils.SystemContactUtils;
import com.braranor.cocovoice.utils.ThreadUtil;
import com.braranor.cocovoice.utils.VoipManager;
import com.braranor.cocovoice.utils.emoji.EmojiFactory;
import com.braranor.cocovoice.utils.emoji.EmojiWidgetChat;
import com.braranor.cocovoice.utils.emoji.OnEmojiOrBackClickListener;
import com.nordeno.android.sdk.helpers.BundleHelper;
import com.nordeno.android.sdk.models.Frame;
import com.nordeno.android.sdk.models.SDKResponse;
import com.selvevik.errorcode.proto.ECocoErrorcode;
import com.rockerhieu.emojicon.emoji.Emojicon;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves as the recording observer for ChatAudioManager, the view the chat control reports to, the
 * callback PictureHelper hands captured images to and the listener of the emoji panel, so one
 * instance receives data from all of them and forwards it for sending. The control and
 * ChatProperty are created in onCreate and the views in onCreateView, and most view methods expect
 * both to have run.
 */
public class ChatBaseFragment extends SomaActionbarBaseFragment implements IRecordObserver, IChatView, PictureCallback, OnEmojiOrBackClickListener {
   /**
    * Minimum change of the root layout's height, scaled by HelperFunc.rescale, that
    * ChatRootLayout.onSizeChanged counts as the soft keyboard opening or closing; smaller changes
    * leave imeShown as it is.
    */
   private static final int imeThreshold = HelperFunc.rescale(50);
   /**
    * Last measured soft keyboard height, shared by all instances because it is static. It stays 0
    * until a layout shrink of at least imeThreshold has been seen, and toggleEmojiPanel passes it
    * to the emoji widget's toggle.
    */
   private static int imeHeight = 0;
   /**
    * Static handle on the message list of the most recently built chat view; initViews sets it and
    * onDestroy sets it to null, so with two instances the later view is held and either one's
    * destroy clears it.
    */
   public static ListView listviewCache;
   /**
    * Default wallpaper decoded once from a drawable resource and shared by all instances;
    * updateBackground uses it whenever no custom background path is set.
    */
   private static StretchBitmapDrawable cachedBackground;
   /**
    * Holds at most one decoded custom background, keyed by its file path and wrapped in a
    * SoftReference so the bitmap can be reclaimed under memory pressure. A lookup that finds the
    * reference cleared removes the entry and decodes the file again.
    */
   private static LruCache<String, SoftReference<StretchBitmapDrawable>> backgroundCache = new LruCache<>(1);
   private TextView titleView = null;
   private AutoScrollTextView subtitleView = null;
   /**
    * Owns the message rows, select mode, reply message and read position. It is created per chat
    * type in initChatControl, and a control left from an earlier call is destroyed there before
    * being replaced.
    */
   private IChatControl chatControl;
   /**
    * Created on first use by getVoiceController; it can still be null in onPause when the voice
    * button was never pressed, hence the check there.
    */
   private IVoiceViewControl voiceController;
   /**
    * Built from the hosting intent in initChatControl. dealLocalBroadcast does nothing while it is
    * null, so the handleX methods use it without their own checks.
    */
   private ChatProperty chatProperty;
   private ContactAvatarWidget avatarWidget;
   /**
    * Each dialog field keeps its dialog so that a second request while it is showing does not open
    * another copy.
    */
   private AlertDialog blockDialog = null;
   private AlertDialog addContactDialog = null;
   private AlertDialog gpsDialog = null;
   private AlertDialog linkVoidDialog = null;
   private AlertDialog publicAccountDialog;
   /**
    * Small hint popup built on first use by showRecordTooShort and closed by hidePopupTask one
    * second after the latest show.
    */
   private PopupWindow recordTooShortPopup;
   /**
    * Text of the draft last saved by saveDraft or loaded by restoreDraft; empty when there is no
    * draft.
    */
   private String draftText = "";
   /**
    * File path handed to the video capture intent by takeVideo. onActivityResult falls back to it
    * when the result names no file, then clears it so a later capture cannot pick up a stale path.
    */
   private String cameraOutputPath;
   private ListView messageListView;
   private CacheCustomListViewAdapter messageAdapter;
   private View blockTipView;
   private View nameTipView;
   private TextView unreadTipView;
   private View chatActionContainer;
   private ImageView sendButton;
   private ImageView voiceButton;
   private CircularProgressView botSearchingView;
   private ImageView botClearButton;
   private ImageView emojiToggleButton;
   private TextView timeTipView;
   private View callItemView;
   private TextView callTimeView2;
   private TextView blockTextView;
   /**
    * One shared Runnable, so the immediate post in postScrollToBottom and the 100 ms delayed post
    * in postScrollToBottomLater run the same scroll step.
    */
   private final Runnable scrollToBottomTask = new Runnable() {
      @Override
      public void run() {
         ChatBaseFragment.this.scrollToBottomNow();
      }
   };
   private CaptionEditText inputEditText;
   private View cameraButton;
   private View nordenoTipView;
   /**
    * Rows currently given to the message adapter. postUpdate replaces the whole list with the one
    * built by the chat control, and scrollToBottomNow reads its size under a lock on the list
    * object.
    */
   private List<ListItemData> listItems = new LinkedList<>();
   /**
    * Whether the list was at its end when scrolling last stopped; it starts true and is set true
    * when at most two rows lie past the last visible one. refreshMessageList and postUpdate scroll
    * to the end only while it holds, so a reader of older messages is not pulled down by new ones.
    */
   private boolean scrolledToBottom = true;
   /**
    * Cleared for 600 ms by dealAvatarAtEvent after it opens the keyboard; while false, touching
    * the message list does not hide the keyboard.
    */
   private boolean allowHideIme = true;
   /**
    * Whether the soft keyboard is up, derived from root layout height changes in
    * ChatRootLayout.onSizeChanged and reset by hideIME.
    */
   private boolean imeShown;
   // Set while the draft is being restored so that text change callbacks do not treat it as typing
   private boolean suppressTextChange;
   /**
    * True when the chat was opened at a search hit; initChatControl then loads around that row
    * instead of the most recent messages, and scrolledToBottom starts false.
    */
   private boolean hasSearchRow;
   private View chatBackgroundView;
   private View replyBar;
   private SimpleDraweeView replyImage;
   private TextView replyName;
   private TextView replyDesc;
   private LinearLayout adLayout;
   /**
    * canSendMessage runs first and may itself show a dialog or open another screen; only when it
    * passes and the field has text is the message sent together with the current mentions.
    * Clearing the field and atDatas afterwards keeps mentions of the sent text out of the next
    * message.
    */
   private View.OnClickListener sendClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View view) {
         if(ChatBaseFragment.this.canSendMessage() && ChatBaseFragment.this.inputEditText.getText().length() > 0) {
            ChatBaseFragment.this.chatControl.sendText(ChatBaseFragment.this.inputEditText.getText().toString(), ChatBaseFragment.this.atDatas);
            ChatBaseFragment.this.inputEditText.setText("");
            ChatBaseFragment.this.atDatas.clear();
         }

      }
   };
   /**
    * These animations are loaded in onCreate and stay null if initChatControl failed, which is why
    * hideTimeTipTask checks timeSlideOutAnim before using it.
    */
   private Animation slideOutRightAnim;
   private Animation slideInRightAnim;
   private Animation growFromCenterAnim;
   private Animation timeSlideInAnim;
   private Animation timeSlideOutAnim;
   /**
    * One shared instance, so postRefreshListView hands the same Runnable to postDelayedOnce and
    * repeated refresh requests refer to one pending task.
    */
   private Runnable refreshListRunnable = new Runnable() {
      @Override
      public void run() {
         ChatBaseFragment.this.refreshMessageList();
      }
   };
   private EmojiWidgetChat emojiWidget;
   /**
    * Opens the attachment menu anchored at the camera button; showAttachMenu decides whether any
    * menu appears at all.
    */
   private View.OnClickListener cameraClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View view) {
         ChatBaseFragment.this.showAttachMenu(ChatBaseFragment.this.cameraButton);
      }
   };
   /**
    * Times of the last speaking and typing notices sent to the other side; sendTypingText and
    * tipUpdateTime compare against them to send at most one notice of each kind per 3 seconds.
    * Both start at 0, so the first check passes.
    */
   private long lastVoiceInputTime = 0L;
   private long lastTextInputTime = 0L;
   private PictureHelper pictureHelper;
   private View bottomBar;
   /**
    * Set once the user touches the message list or taps the unread tip. Only after that does
    * onScroll hide the unread tip when the first visible row has a row id at or below the
    * control's minimum row id.
    */
   private boolean userTouchedList = false;
   private View selectBar;
   private View selectForwardButton;
   private View selectDeleteButton;
   private TextView selectedCountText;
   private MainTabFragment.ViewOnCreatedListener viewCreatedListener;
   /**
    * Mentions in the current input, each with the user id and the '@'-prefixed name as it appears
    * in the text. It is sent with the text, cleared after sending, saved with the draft and
    * rebuilt from it, and memberTextWatcher removes an entry when its name is backspaced.
    */
   private List<SimpleAtData> atDatas = new ArrayList<>();
   /**
    * Puts the last-seen text back in the subtitle; handleInputing schedules it 5 seconds after a
    * typing or speaking notice.
    */
   private Runnable typingTask = new Runnable() {
      @Override
      public void run() {
         ChatBaseFragment.this.updateLastSeenSubtitle();
      }
   };
   /**
    * Hides the floating date tip with its slide-out animation. It is posted one second after the
    * list stops scrolling and removed when a new drag begins, so the tip stays up while the user
    * keeps scrolling.
    */
   private Runnable hideTimeTipTask = new Runnable() {
      @Override
      public void run() {
         if(ChatBaseFragment.this.timeTipView != null) {
            ChatBaseFragment.this.timeTipView.setVisibility(8);
            if(ChatBaseFragment.this.timeSlideOutAnim != null) {
               ChatBaseFragment.this.timeTipView.startAnimation(ChatBaseFragment.this.timeSlideOutAnim);
            }
         }

      }
   };
   /**
    * Closes the too-short popup; showRecordTooShort reschedules it so the popup stays one second
    * after the latest call.
    */
   private final Runnable hidePopupTask = new Runnable() {
      @Override
      public void run() {
         if(ChatBaseFragment.this.recordTooShortPopup != null) {
            ChatBaseFragment.this.recordTooShortPopup.dismiss();
         }

      }
   };
   /**
    * Press-to-talk handler for the voice button, keyed on the MotionEvent action codes 0 down, 1
    * up, 2 move and 3 cancel. The voice controller draws the recording UI and reports from the
    * finger's movement whether the recording should be dropped.
    */
   private View.OnTouchListener voiceTouchListener = new View.OnTouchListener() {
      @Override
      public boolean onTouch(View view, MotionEvent motionEvent) {
         switch(motionEvent.getAction()) {
         // On press, an ongoing bibi call, an ongoing call, a missing microphone permission or a
         // failing canStartVoice each stop the recording from starting, checked in that order;
         // canStartVoice needs an empty input field and a chat that allows sending.
         case 0:
            AZusLog.d("ChatAudioManager", "action down action down");
            if(SomaVoipManager.getInstance().isInBibiCall()) {
               ChatUtil.toastInBibiCall();
            } else if(SomaVoipManager.getInstance().isInCall()) {
               ChatUtil.toastInVoip();
            } else if(!HelperFunc.hasMicPermission(ChatBaseFragment.this.getContext())) {
               HelperFunc.makeToast(BabaApplication.getAppContext(), R.string.sem_unable_mic, 0).show();
            } else if(ChatBaseFragment.this.canStartVoice()) {
               // Without an SD card the press ends here with a toast; otherwise the speaking
               // notice goes out before recording starts, and this fragment is passed as the
               // observer that receives tipUpdateTime, showRecordTooShort and onRecordEnd.
               if(!FileStore.isSDCardAvailable()) {
                  ChatBaseFragment.this.context.showLongToast(R.string.NoSDCard);
                  break;
               }

               ChatBaseFragment.this.sendTypingVoice();
               ChatBaseFragment.this.getVoiceController().dealDownEvent(motionEvent);
               ChatAudioManager.getInstance().startRecord(ChatBaseFragment.this);
            }
            break;
         // On release or cancel, the recording is canceled when the controller's up handling
         // returns true or the gesture was canceled, and finishRecord runs in every case; control
         // then falls through to the default branch's break.
         case 1:
         case 3:
            if(ChatBaseFragment.this.getVoiceController().dealUpEvent(motionEvent) || motionEvent.getAction() == 3) {
               ChatAudioManager.getInstance().cancelRecord(ChatAudioManager.recordToken);
            }

            ChatAudioManager.getInstance().finishRecord();
         default:
            break;
         // While recording, a move that the controller rejects cancels and finishes the recording
         // at once instead of waiting for release.
         case 2:
            if(ChatAudioManager.getInstance().isRecording() && !ChatBaseFragment.this.getVoiceController().dealMoveEvent(motionEvent)) {
               ChatAudioManager.getInstance().cancelRecord(ChatAudioManager.recordToken);
               ChatAudioManager.getInstance().finishRecord();
            }
         }

         // Returning false leaves the event unconsumed by this listener, so the button's own touch
         // handling still runs.
         return false;
      }
   };
   /**
    * One toast reused by countDownTip, so each second's update replaces the text instead of
    * queuing another toast.
    */
   private Toast countDownToast = null;

   /**
    * Builds the attachment popup from a menu resource and prunes it to the available features.
    * Nothing appears when canSendMessage fails, which covers blocked partners, unsupported
    * regions, the public account prompt and a missing own name.
    */
   private void showAttachMenu(View anchor) {
      if(this.canSendMessage()) {
         CustomPopupMenu popupMenu = new CustomPopupMenu(this.getContext(), anchor);
         popupMenu.getMenuInflater().inflate(R.menu.menu_chat_attachments, popupMenu.getMenu());
         // Nordeno replaces the plain camera and video items; without it, its own item is removed.
         if(!this.isGifSupported()) {
            popupMenu.getMenu().removeItem(R.id.chat_attach_gif);
         }

         if(PictureHelper.isNordenoAvailable()) {
            popupMenu.getMenu().removeItem(R.id.chat_attach_camera);
            popupMenu.getMenu().removeItem(R.id.chat_attach_video);
         } else {
            popupMenu.getMenu().removeItem(R.id.chat_attach_nordeno_camera);
         }

         // The music entry gets the red icon while the music tip setting is still on; pickMusic
         // turns that setting off.
         if(SettingHelper.needTipMusicInChat()) {
            popupMenu.getMenu().findItem(R.id.chat_attach_music).setIcon(R.drawable.ic_music_attachments_red);
         }

         popupMenu.setOnMenuItemClickListener(new CustomPopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
               switch(item.getItemId()) {
               case R.id.chat_attach_camera:
                  ChatBaseFragment.this.takePhoto(false);
                  break;
               case R.id.chat_attach_nordeno_camera:
                  ChatBaseFragment.this.takeNordenoPhoto(false);
                  break;
               case R.id.chat_attach_gallery:
                  ChatBaseFragment.this.openGallery();
                  break;
               // The GIF entry starts the '@gif' mention with the keyboard forced; clearing
               // gifTabSelected means leaving the emoji panel's GIF tab later will not wipe this
               // bare '@gif ' text.
               case R.id.chat_attach_gif:
                  ChatBaseFragment.this.startGifMention(true);
                  ChatBaseFragment.this.gifTabSelected = false;
                  break;
               case R.id.chat_attach_location:
                  ChatBaseFragment.this.openLocation();
                  break;
               case R.id.chat_attach_contact:
                  ChatBaseFragment.this.pickContact();
                  break;
               case R.id.chat_attach_music:
                  ChatBaseFragment.this.pickMusic();
                  break;
               case R.id.chat_attach_video:
                  ChatBaseFragment.this.takeVideo();
               }

               return true;
            }
         });
         popupMenu.show();
      }

   }

   /**
    * When initChatControl fails the fragment is finished and nothing else here runs, so
    * pictureHelper and the animations stay null.
    */
   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      if(!this.initChatControl()) {
         AZusLog.e("ChatBaseActivity", "chat activity onResume initChatControl fail");
         this.finish();
      } else {
         // The device-model list used by takeVideo is built here from videoIntentExcludedModels,
         // replacing the empty list set by the field initializer.
         this.videoIntentExcludedList = Arrays.asList(this.videoIntentExcludedModels);
         this.pictureHelper = new PictureHelper(this.context, this, this);
         this.pictureHelper.markCameraReset();
         this.slideOutRightAnim = AnimationUtils.loadAnimation(this.context, R.anim.record_slide_out_right);
         this.slideInRightAnim = AnimationUtils.loadAnimation(this.context, R.anim.record_slide_in_right);
         this.growFromCenterAnim = AnimationUtils.loadAnimation(this.context, R.anim.record_grow_from_center);
         this.timeSlideInAnim = AnimationUtils.loadAnimation(this.getContext(), R.anim.chattime_slide_in_top);
         this.timeSlideOutAnim = AnimationUtils.loadAnimation(this.getContext(), R.anim.chattime_slide_out_top);
      }
   }

   /**
    * Returns null and builds nothing when the fragment is already destroyed. initViews must run
    * before initAfterCreate, because restoring the draft and laying out the chat bar both touch
    * the views it looks up.
    */
   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View contentView = null;
      if(!this.isDestroy()) {
         contentView = super.onCreateView(inflater, container, savedInstanceState);
         this.initViews();
         this.initAfterCreate();
      }

      return contentView;
   }

   /**
    * Registers the broadcast actions handled in dealLocalBroadcast. The categories are added
    * because an IntentFilter matches an intent only when every category of the intent is in the
    * filter, so DAO broadcasts tagged replace, remove, progress or clear-session would otherwise
    * be dropped.
    */
   @Override
   protected void wrapLocalBroadcastFilter(IntentFilter filter) {
      super.wrapLocalBroadcastFilter(filter);
      if(filter != null) {
         filter.addAction("ACTION_CHAT_CHECKINVALID");
         filter.addAction("ACTION_CHAT_INPUTING");
         filter.addAction("ACTION_CHAT_SENT");
         filter.addAction("ACTION_CHAT_PROCESS");
         filter.addAction("ACTION_CHAT_UPDATEREPLYBAR");
         filter.addAction("kDAOAction_SessionTable");
         filter.addAction("kDAOAction_BlockModel");
         filter.addAction("action_blockContact_end");
         filter.addAction("kDAOAction_ChatMessageTable");
         filter.addAction("kDAOAction_GroupTable");
         filter.addAction("ACTION_GETLASTSEEN_AND_SUBSRIBE");
         filter.addAction("kDAOAction_SilentModel");
         filter.addAction("action_marksilent_end");
         filter.addAction("action_updatefriendsilent_end");
         filter.addAction("kDAOAction_UserTable");
         filter.addAction("action_dealgroup_to_fav");
         filter.addAction("ACTION_CHAT_GIF_DELETED");
         filter.addAction("ACTION_CHAT_GIF_ADDED");
         filter.addAction("ACTION_CHAT_STICKER_CHANGED");
         filter.addCategory("kDAOCategory_RowReplace");
         filter.addCategory("kDAOCategory_RowRemove");
         filter.addCategory("kDAOCategory_RowProgress");
         filter.addCategory("kDAOCategory_CleaerSession");
         filter.addAction("action_querygroup_sharelink");
         filter.addAction("ACTION_FINISH_INVITEGROUPACTIVITY");
         filter.addAction("kDAOAction_ContactsTable");
         filter.addAction("ACTION_ALERTRECEIVE_OFFICALMSG");
         filter.addAction("ACTION_UNSUBSCRIBE");
         filter.addAction("ACTION_ACQUIRE_OFFICALPROFILE");
         filter.addAction("ads.talk.p2p.input");
         filter.addAction("ads.talk.group.input");
         filter.addAction("ads.talk.other.input");
         filter.addAction(GifBroadcastUtil.ACTION_GIF_QUERY_RESULT);
         filter.addAction("ACTION_CHAT_REFRESH");
         filter.addAction("action_did_started");
         filter.addAction("action_state_changed");
         filter.addAction("action_progress_changed");
         filter.addAction("action_did_reset");
      }

   }

   /**
    * Routes each broadcast through the handleX chain; the && short-circuits at the first handler
    * that returns true, so each handler must return false for actions that are not its own.
    * Broadcasts that pass the whole chain refresh the ad bar when the action equals this chat's
    * ads key, or else go to the chat control. Nothing is handled before chatProperty exists.
    */
   @Override
   protected void dealLocalBroadcast(Context context, Intent intent) {
      super.dealLocalBroadcast(context, intent);
      if(intent != null && this.chatProperty != null && !this.handleCheckInvalid(intent) && !this.handleInputing(intent) && !this.handleSessionTable(intent) && !this.handleBlockEvents(intent) && !this.handleChatSent(intent) && !this.handleLastSeenAndSubscribe(intent) && !this.handleSilentChange(intent) && !this.handleUserTableChange(intent) && !this.handleDealGroupToFav(intent) && !this.handleShareLink(intent) && !this.handleAlertOfficialMsg(intent) && !this.handleUnsubscribe(intent) && !this.handleOfficialProfile(intent) && !this.handleReplyBarUpdate(intent) && !this.handleGifQueryResultCheck(intent) && !this.handleGifAdded(intent) && !this.handleGifDeleted(intent) && !this.handleStickerChanged(intent) && !this.handleMusicProgress(intent) && !this.handleRefresh(intent)) {
         if(this.chatProperty != null && this.chatProperty.getAdsKey().equals(intent.getAction())) {
            this.post(new Runnable() {
               @Override
               public void run() {
                  ChatBaseFragment.this.refreshAds();
               }
            });
         } else if(this.chatControl != null) {
            this.chatControl.dealLocalBroadcast(context, intent);
         }
      }

   }

   /**
    * Handles the result of fetching an official account profile and claims that action whatever
    * its outcome. Error code 165 for this session reloads the model and redraws the chat bar. The
    * rest runs only when the extra 'from' is 1: the loading dialog is hidden; with 165 the account
    * page opens when PublicAccountServiceImpl returns 1, and with 166, also the default when the
    * extra is missing, a network error is shown unless the code is the unsupported-region error.
    */
   private boolean handleOfficialProfile(Intent intent) {
      boolean result = true;
      if("ACTION_ACQUIRE_OFFICALPROFILE".equals(intent.getAction())) {
         int index = intent.getIntExtra("extra_errcode", 166);
         long cocoIdIndex = intent.getLongExtra("cocoIdIndex", -1L);
         if(index == 165 && cocoIdIndex > 0L && this.chatProperty.compareSessionValue(cocoIdIndex)) {
            this.chatProperty.updateModel();
            this.updateChatBar();
         }

         int from = intent.getIntExtra("from", 0);
         if(from == 1) {
            this.hideLoadingDialog();
            int code = intent.getIntExtra("code", 0);
            switch(index) {
            case 165:
               int supportRet = PublicAccountServiceImpl.isPublicAccountSupport(cocoIdIndex);
               if(supportRet != 0) {
                  if(supportRet != 1) {
                     break;
                  }

                  ChatUtil.startPublicAccountInfoActivity(this.context, cocoIdIndex, (ChatMessageModel)null);
               }
               break;
            case 166:
               if(code != ECocoErrorcode.ECocoErrorcode_OFFICIAL_ACCOUNT_SUB_NOT_SUPPORT_USER_REGION.getValue()) {
                  this.showError(R.string.network_error, code);
               }
            }
         }
      } else {
         result = false;
      }

      return result;
   }

   /**
    * Claims the unsubscribe action only in a public account chat; elsewhere it returns false so
    * the broadcast continues down the chain. Error code 165 closes this screen by removing it from
    * the stack; any other code only hides the loading dialog.
    */
   private boolean handleUnsubscribe(Intent intent) {
      boolean result = true;
      if("ACTION_UNSUBSCRIBE".equals(intent.getAction()) && this.chatProperty.ispublicAccountChat()) {
         this.hideLoadingDialog();
         int code = intent.getIntExtra("extra_errcode", 166);
         switch(code) {
         case 165:
            this.finishByRemoveSelfFromStack();
         default:
            break;
         }
      } else {
         result = false;
      }

      return result;
   }

   /**
    * Handles the group share-link lookup. Code 193 opens the invite screen with the group id and
    * link; 194, also used when the extra is missing, shows a network error with the detail code.
    * Other values are compared with the already-in-group code, which opens that group's chat, and
    * the expired-link code, which shows the link-void dialog; anything else is a network error.
    */
   private boolean handleShareLink(Intent intent) {
      boolean result = false;
      if("action_querygroup_sharelink".equals(intent.getAction())) {
         this.hideLoadingDialog();
         int errCode = intent.getIntExtra("ERRCODE", 194);
         int code = intent.getIntExtra("code", 0);
         long gid = intent.getLongExtra("cocoIdIndex", -1L);
         switch(errCode) {
         case 193:
            Intent inviteIntent = new Intent();
            inviteIntent.setClass(this.getContext(), InviteJoinGroupActivity.class);
            inviteIntent.putExtra("key_gid", gid);
            inviteIntent.putExtra("key_link", intent.getStringExtra("key_link"));
            this.startActivity(inviteIntent);
            break;
         case 194:
            this.showError(R.string.network_error, code);
            break;
         default:
            if(errCode == ECocoErrorcode.ECocoErrorcode_GROUPCHAT_USER_ALREADY_IN_GROUP.getValue()) {
               ChatUtil.startGroupChatActivity(this.getContext(), gid + "");
            } else if(errCode == ECocoErrorcode.ECocoErrorcode_GROUPCHAT_SHARE_LINK_EXPIRE.getValue()) {
               this.showLinkVoidDialog();
            } else {
               this.showError(R.string.network_error, code);
            }
         }

         result = true;
      }

      return result;
   }

   private boolean handleReplyBarUpdate(Intent intent) {
      boolean result = false;
      if("ACTION_CHAT_UPDATEREPLYBAR".equals(intent.getAction())) {
         this.updateReplyMsgBar(false);
         result = true;
      }

      return result;
   }

   /**
    * Forwards a GIF search result to onGifQueryResult with its query and load-more flag; the
    * return code defaults to -1 when absent.
    */
   private boolean handleGifQueryResultCheck(Intent intent) {
      boolean result = false;
      if(GifBroadcastUtil.ACTION_GIF_QUERY_RESULT.equals(intent.getAction())) {
         String query = intent.getStringExtra(GifBroadcastUtil.EXTRA_QUERY);
         boolean isLoadMore = intent.getBooleanExtra(GifBroadcastUtil.EXTRA_IS_LOAD_MORE, false);
         int code = intent.getIntExtra(GifBroadcastUtil.EXTRA_RETURN_CODE, -1);
         this.onGifQueryResult(code, query, isLoadMore);
         result = true;
      }

      return result;
   }

   /**
    * Shown only while the fragment is active. A new dialog is built whenever there is none or the
    * last one is closed, so repeated broadcasts during display do not stack dialogs.
    */
   private void showLinkVoidDialog() {
      if(this.isActive()) {
         if(this.linkVoidDialog == null || !this.linkVoidDialog.isShowing()) {
            this.linkVoidDialog = CocoAlertDialog.newBuilder(this.context).setTitle(R.string.confirm_tag).setMessage(R.string.baba_grpinvite_linkvoid).setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
               @Override
               public void onClick(DialogInterface dialog, int which) {
                  dialog.dismiss();
               }
            }).create();
            this.linkVoidDialog.show();
         }
      }

   }

   /**
    * A user-table change matters only in a one-to-one chat whose partner is the changed user, and
    * then reloads the model and the avatar. Any contacts-table change reloads the model, then the
    * title and the add/block tip, which are read from it.
    */
   private boolean handleUserTableChange(Intent intent) {
      boolean result = true;
      if("kDAOAction_UserTable".equals(intent.getAction())) {
         if(this.chatProperty.isP2pChat()) {
            UserModel model = (UserModel)intent.getSerializableExtra("user");
            if(model != null && model.getUserId() == this.chatProperty.getSessionValue()) {
               this.chatProperty.updateModel();
               this.refreshAvatar();
            }
         }
      } else if("kDAOAction_ContactsTable".equals(intent.getAction())) {
         this.chatProperty.updateModel();
         this.refreshTitle();
         this.updateBlockTip();
      } else {
         result = false;
      }

      return result;
   }

   /**
    * Only group chats react: when the broadcast names this session, the model is reloaded and the
    * chat bar and title bar are redrawn, and updateChatBar hides the input bar if the chat has
    * become invalid.
    */
   private boolean handleCheckInvalid(Intent intent) {
      boolean result = true;
      if("ACTION_CHAT_CHECKINVALID".equals(intent.getAction())) {
         if(this.chatProperty.isGroupChat()) {
            long sessionId = intent.getLongExtra("KEY_SESSIONID", -1L);
            if(this.chatProperty.compareSessionValue(sessionId)) {
               this.chatProperty.updateModel();
               this.updateChatBar();
               this.updateTitleBar();
            }
         }
      } else {
         result = false;
      }

      return result;
   }

   /**
    * In a group chat, code 165 for the favorites change rebuilds the title bar; the action is
    * claimed even when the chat is not a group.
    */
   private boolean handleDealGroupToFav(Intent intent) {
      boolean result = true;
      if("action_dealgroup_to_fav".equals(intent.getAction())) {
         if(this.chatProperty.isGroupChat()) {
            int errCode = intent.getIntExtra("extra_errcode", 166);
            if(errCode == 165) {
               this.updateTitleBar();
            }
         }
      } else {
         result = false;
      }

      return result;
   }

   /**
    * Claims every silent-model broadcast. A replaced or removed row whose type and user id match
    * this chat rebuilds the title bar; without categories nothing else happens.
    */
   private boolean handleSilentChange(Intent intent) {
      boolean result = true;
      if("kDAOAction_SilentModel".equals(intent.getAction())) {
         Set<String> categories = intent.getCategories();
         if(categories != null) {
            if(categories.contains("kDAOCategory_RowReplace") || categories.contains("kDAOCategory_RowRemove")) {
               SilentModel silent = (SilentModel)intent.getSerializableExtra("silent");
               if(silent != null && this.chatProperty.compareTypeAndSession(silent.getType(), silent.getUid())) {
                  this.updateTitleBar();
               }
            }

            result = true;
         }
      } else {
         result = false;
      }

      return result;
   }

   /**
    * In one-to-one and public account chats, a notice for this session shows 'speaking' for input
    * type 2 and 'typing' for any other type, and typingTask restores the last-seen text 5 seconds
    * later. Group chats claim the action without showing anything.
    */
   private boolean handleInputing(Intent intent) {
      boolean result = true;
      if("ACTION_CHAT_INPUTING".equals(intent.getAction())) {
         long sessionId = intent.getLongExtra("KEY_SESSIONID", -1L);
         boolean type = this.chatProperty.isP2pChat() || this.chatProperty.ispublicAccountChat();
         if(type && this.chatProperty.compareSessionValue(sessionId)) {
            int inputId = intent.getIntExtra("KEY_INPUTTYPE", -1);
            int resId = 0;
            if(1 == inputId) {
               resId = R.string.typing;
            } else if(2 == inputId) {
               resId = R.string.speaking;
            } else {
               resId = R.string.typing;
            }

            if(resId > 0) {
               this.showTypingSubtitle(HelperFunc.getString(resId));
               this.postDelayedOnce(this.typingTask, 5000L);
            }
         }
      } else {
         result = false;
      }

      return result;
   }

   /**
    * Reacts only when the session id equals this chat's. Error code 165 just hides the loading
    * dialog; any other code, including the default 166, also shows a network error with the detail
    * code.
    */
   private boolean handleAlertOfficialMsg(Intent intent) {
      boolean result = true;
      if("ACTION_ALERTRECEIVE_OFFICALMSG".equals(intent.getAction())) {
         if(this.chatProperty != null) {
            long cocoIdIndex = intent.getLongExtra("KEY_SESSIONID", -1L);
            if(cocoIdIndex == this.chatProperty.getSessionValue()) {
               this.hideLoadingDialog();
               int index = intent.getIntExtra("extra_errcode", 166);
               int code = intent.getIntExtra("code", 0);
               switch(index) {
               case 165:
                  break;
               default:
                  this.showError(R.string.network_error, code);
               }
            }
         }
      } else {
         result = false;
      }

      return result;
   }

   /**
    * A code of 0, against a default of -1 when absent, counts as saved: the emoji panel's GIF tab
    * is refreshed and the saved toast shown; any other code shows the save-failed toast. The
    * loading dialog closes first in both cases.
    */
   private boolean handleGifAdded(Intent intent) {
      boolean result = false;
      if("ACTION_CHAT_GIF_ADDED".equals(intent.getAction())) {
         this.hideLoadingDialog();
         int code = intent.getIntExtra("code", -1);
         if(code == 0) {
            if(this.emojiWidget != null) {
               this.emojiWidget.checkCurrentPosAndUpdateGifTab();
            }

            this.showError(R.string.baba_chats_gifsaved_toast);
         } else {
            this.showError(R.string.baba_common_savefailed);
         }

         result = true;
      }

      return result;
   }

   /**
    * Same flow as handleGifAdded for deletion, with the deleted and delete-failed toasts.
    */
   private boolean handleGifDeleted(Intent intent) {
      boolean result = false;
      if("ACTION_CHAT_GIF_DELETED".equals(intent.getAction())) {
         this.hideLoadingDialog();
         int code = intent.getIntExtra("code", -1);
         if(code == 0) {
            if(this.emojiWidget != null) {
               this.emojiWidget.checkCurrentPosAndUpdateGifTab();
            }

            this.showError(R.string.baba_chats_gifdeleted_toast);
         } else {
            this.showError(R.string.baba_common_deletefailed);
         }

         result = true;
      }

      return result;
   }

   /**
    * Lets the emoji panel reload its sticker list whenever stickers change.
    */
   private boolean handleStickerChanged(Intent intent) {
      boolean result = false;
      if("ACTION_CHAT_STICKER_CHANGED".equals(intent.getAction())) {
         if(this.emojiWidget != null) {
            this.emojiWidget.checkUpdateStickerList();
         }

         result = true;
      }

      return result;
   }

   /**
    * A refresh request goes through the 120 ms coalescing path rather than running at once.
    */
   private boolean handleRefresh(Intent intent) {
      boolean result = false;
      if("ACTION_CHAT_REFRESH".equals(intent.getAction())) {
         this.postRefreshListView(false);
         result = true;
      }

      return result;
   }

   /**
    * Updates only the music rows on screen. Start, state and reset events redraw each visible
    * music row's play icon; progress events pass every visible music row the message id, total
    * seconds and progress fraction. The lastVisible < count guard skips the pass when the visible
    * range reaches past the adapter's current rows.
    */
   private boolean handleMusicProgress(Intent intent) {
      boolean result = false;
      int firstVisible;
      if("action_did_started".equals(intent.getAction()) || "action_state_changed".equals(intent.getAction()) || "action_did_reset".equals(intent.getAction())) {
         firstVisible = this.messageListView.getFirstVisiblePosition();
         int lastVisible = this.messageListView.getLastVisiblePosition();
         if(this.messageAdapter != null && lastVisible < this.messageAdapter.getCount()) {
            for(int position = firstVisible; position <= lastVisible; ++position) {
               Object object = this.messageListView.getItemAtPosition(position);
               if(object instanceof ChatItemMusic) {
                  ((ChatItemMusic)object).updatePlayIcon();
               }
            }
         }

         result = true;
      } else if("action_progress_changed".equals(intent.getAction())) {
         long id = intent.getLongExtra("KEY_ID", 0L);
         int total = intent.getIntExtra("KEY_SECOND", 0);
         float progress = intent.getFloatExtra("KEY_PROGRESS", 0.0F);
         firstVisible = this.messageListView.getFirstVisiblePosition();
         int lastVisible = this.messageListView.getLastVisiblePosition();
         if(this.messageAdapter != null && lastVisible < this.messageAdapter.getCount()) {
            for(int position = firstVisible; position <= lastVisible; ++position) {
               Object item = this.messageListView.getItemAtPosition(position);
               if(item instanceof ChatItemMusic) {
                  ((ChatItemMusic)item).updateProgressUi(id, total, progress);
               }
            }
         }

         result = true;
      }

      return result;
   }

   /**
    * Shows the group's subtitle text when it has one and hides the subtitle line otherwise; other
    * chat types are left alone.
    */
   private void updateGroupSubtitle() {
      if(this.chatProperty != null && this.chatProperty.isGroupChat()) {
         String txt = this.chatProperty.getGroupSubTitle();
         if(!TextUtils.isEmpty(txt)) {
            this.subtitleView.setVisibility(0);
            EmojiFactory.setText(this.subtitleView, txt);
         } else {
            this.subtitleView.setVisibility(8);
         }
      }

   }

   /**
    * Synchronized on the fragment. A blocked partner, a missing last-seen entry and a non-app
    * partner all fall back to showTypingSubtitle(null), which hides the line outside groups. With
    * a cached entry, updateSubtitle runs only when the shown text differs or the line is hidden,
    * so an unchanged value does not restart its animation.
    */
   private synchronized void updateLastSeenSubtitle() {
      if(this.chatProperty != null) {
         if(BlockHelper.isBlock(this.chatProperty.getSessionValue())) {
            this.showTypingSubtitle((String)null);
         } else if(this.chatProperty.isBabaUser()) {
            long sessionId = this.chatProperty.getSessionValue();
            if(LastSeenTimeManager.getLastSeenArray().containsKey(sessionId)) {
               UserActiveModel lastSeen = (UserActiveModel)LastSeenTimeManager.getLastSeenArray().get(sessionId);
               String str = lastSeen.getLastSeenDisplayText();
               if(!this.subtitleView.getText().toString().equals(str) || this.subtitleView.getVisibility() != 0) {
                  this.updateSubtitle(lastSeen.getLastSeenText(), lastSeen.isUpdated());
               }
            } else {
               this.showTypingSubtitle((String)null);
            }
         } else {
            this.showTypingSubtitle((String)null);
         }
      }

   }

   /**
    * Claims every session-table broadcast, including one without a session object, so these never
    * reach the chat control.
    */
   private boolean handleSessionTable(Intent intent) {
      boolean result = true;
      if("kDAOAction_SessionTable".equals(intent.getAction())) {
         Bundle b = intent.getExtras();
         SessionModel session = (SessionModel)b.get("session");
         if(session == null) {
            return true;
         }

         if(this.chatProperty.compareTypeAndSession(session.getSessionType(), session.getSessionId())) {
         }
      } else {
         result = false;
      }

      return result;
   }

   /**
    * Handles two block-related broadcasts. For the block request result, type 2 on this one-to-one
    * chat shows a network error and hides the loading dialog a second later; the action is claimed
    * whatever the type. For block-table row changes in a one-to-one chat, the loading dialog hides
    * at once, and a row for this partner refreshes the title bar, subtitle and add/block tip.
    */
   private boolean handleBlockEvents(Intent intent) {
      boolean result = true;
      if("action_blockContact_end".equals(intent.getAction())) {
         int blockType = intent.getIntExtra("extra_errcode", -1);
         if(2 == blockType && this.chatProperty.isP2pChat()) {
            long cocoIdIndex = intent.getLongExtra("cocoIdIndex", -1L);
            if(cocoIdIndex > 0L && this.chatProperty.compareSessionValue(cocoIdIndex)) {
               this.context.showErrorTip(R.string.network_error);
               this.postDelayed(new Runnable() {
                  @Override
                  public void run() {
                     ChatBaseFragment.this.hideLoadingDialog();
                  }
               }, 1000L);
               return true;
            }
         }
      } else if("kDAOAction_BlockModel".equals(intent.getAction())) {
         Set<String> categories = intent.getCategories();
         if(categories != null) {
            if(categories.contains("kDAOCategory_RowReplace") || categories.contains("kDAOCategory_RowRemove")) {
               if(this.chatProperty.isP2pChat()) {
                  this.hideLoadingDialog();
                  BlockModel model = (BlockModel)intent.getSerializableExtra("KEY_MODEL");
                  if(model != null && this.chatProperty.compareSessionValue(model.getUserId())) {
                     this.updateTitleBar();
                     this.updateLastSeenSubtitle();
                     this.updateBlockTip();
                  }
               }
            }

            result = true;
         }
      } else {
         result = false;
      }

      return result;
   }

   /**
    * Plays the sent sound for messages of this chat unless the chat is muted.
    */
   private boolean handleChatSent(Intent intent) {
      boolean result = true;
      if("ACTION_CHAT_SENT".equals(intent.getAction())) {
         long sessionId = intent.getLongExtra("KEY_SESSIONID", -1L);
         int type = intent.getIntExtra("KEY_SESSIONTYPE", -1);
         if(this.chatProperty.compareTypeAndSession(type, sessionId) && !this.chatProperty.isSilent()) {
            ChatUtil.playSentSound();
         }
      } else {
         result = false;
      }

      return result;
   }

   /**
    * A last-seen result for this chat updates the subtitle; a result for any other user is
    * unsubscribed, so subscriptions for other users are dropped when their results arrive here.
    */
   private boolean handleLastSeenAndSubscribe(Intent intent) {
      boolean result = true;
      if("ACTION_GETLASTSEEN_AND_SUBSRIBE".equals(intent.getAction())) {
         long sessionId = intent.getLongExtra("cocoIdIndex", -1L);
         if(this.chatProperty.compareTypeAndSession(this.chatProperty.getChatType(), sessionId)) {
            this.updateLastSeenSubtitle();
         } else {
            UserActiveHelper.unsubscribeUserActive(sessionId);
         }
      } else {
         result = false;
      }

      return result;
   }

   /**
    * Asks for last seen again only when canRequestLastSeen passes and
    * CocoBaseActivity.activeActivityCount is above zero.
    */
   public void reuqestOnResume() {
      if(this.chatProperty != null && this.canRequestLastSeen() && CocoBaseActivity.activeActivityCount > 0) {
         UserActiveHelper.getLastSeenAndSubscribe(this.chatProperty.getSessionValue(), true);
      }

   }

   /**
    * Skipped entirely once destroyed. The notification flag is consumed here: when the chat was
    * opened from a notification, any picture viewer window is removed and the flag set to false,
    * so later resumes keep the window.
    */
   @Override
   public void onResume() {
      super.onResume();
      if(!this.isDestroy()) {
         this.refreshOnResume();
         if(this.chatControl != null) {
            this.chatControl.onActivityResume();
         }

         if(this.getIntent().getBooleanExtra("key_fromnotification", false)) {
            PictureViewerFragment.removePicWindow();
            this.getIntent().putExtra("key_fromnotification", false);
         }
      }

   }

   /**
    * Builds ChatProperty from the intent and returns false when it is unusable, which makes
    * onCreate finish the fragment. On success it creates the control for the chat type, starts the
    * first message query, and requests last seen and getUserEcc when the partner is an app user.
    */
   private boolean initChatControl() {
      boolean result = false;
      this.chatProperty = new ChatProperty(this.getChatIntent());
      if(!this.chatProperty.initOk()) {
         AZusLog.w("ChatBaseActivity", "ChatProperty init fail");
      } else {
         // A one-to-one chat with someone outside the app needs both the service and free SMS
         // supported for that number; otherwise the profile screen opens instead and
         // initialization fails.
         if(this.chatProperty.isP2pChat() && !this.chatProperty.isBabaUser()) {
            long needChat = this.chatProperty.getSessionValue();
            if(!SomaConfigMgr.getInstance().supportSomaService(needChat) || !SomaConfigMgr.getInstance().supportFreeSms(needChat)) {
               this.chatProperty.goChatProfileActivity(this.context);
               return false;
            }
         }

         boolean needChat1 = false;
         // A control left from an earlier call is destroyed before the new one replaces it.
         if(this.chatControl != null) {
            this.chatControl.destroy();
         }

         // The unread count is read before the new control's init and markSessionReadForWeb run,
         // and it picks the first query below.
         int unreadCount = SessionUtil.getUnreadMessageCountOneChat(this.chatProperty.getSessionId(), this.chatProperty.getChatType());
         if(this.chatProperty.isP2pChat()) {
            this.chatControl = ChatControl.createChatLogic(this.chatProperty, this);
         } else if(this.chatProperty.isGroupChat()) {
            this.chatControl = ChatControl.createGroupChatLogic(this.chatProperty, this);
            // Group details are requested when no group row exists yet or its update time is still
            // 0.
            GroupModel dataLong = GroupHelper.getGroupModel(this.chatProperty.getSessionValue());
            if(dataLong == null || dataLong.getGroupUpdateTime() == 0L) {
               GroupHelper.getGroupInfoRequest(this.chatProperty.getSessionValue());
            }
         } else if(this.chatProperty.ispublicAccountChat()) {
            this.chatControl = ChatControl.createChatLogic(this.chatProperty, this);
         }

         this.chatControl.init();
         if(unreadCount > 0) {
            this.chatControl.markSessionReadForWeb();
         }

         // Both extras are removed after reading so they apply to this first load only.
         long searchRow = this.getChatIntent().getLongExtra("CHAT_SEARCHKEY_ROWID", 0L);
         boolean selfRefresh = this.getChatIntent().getBooleanExtra("CHAT_FROM_MUSIC", false);
         this.getChatIntent().removeExtra("CHAT_SEARCHKEY_ROWID");
         this.getChatIntent().removeExtra("CHAT_FROM_MUSIC");
         this.hasSearchRow = searchRow > 0L;
         if(this.hasSearchRow) {
            this.scrolledToBottom = false;
            // When opened from music playback, the search row is also set as the selected row.
            if(selfRefresh) {
               this.chatControl.setSelectRow(searchRow);
            }

            this.chatControl.queryMessage(GetDataTask.createFromSearchTask(searchRow));
         } else {
            if(unreadCount > 0) {
               needChat1 = true;
            } else {
               needChat1 = false;
            }

            // More than 10 unread messages, say 25, use the load-unread task sized by that count;
            // 10 or fewer use the recent-messages task. Both get the count and whether anything is
            // unread, and the same threshold decides in refreshUnreadTip whether the unread tip
            // shows.
            if(unreadCount > 10) {
               this.chatControl.queryMessage(GetDataTask.createLoadUnreadTaskByCount(unreadCount, needChat1));
            } else {
               this.chatControl.queryMessage(GetDataTask.createLoadRecentTask(unreadCount, needChat1));
            }
         }

         if(this.canRequestLastSeen()) {
            UserActiveHelper.getLastSeenAndSubscribe(this.chatProperty.getSessionValue(), true);
         }

         if(this.canRequestUserEcc()) {
            UserRPCRequestServicelmpl.getInstance().getUserEcc(this.chatProperty.getSessionValue());
         }

         if(this.chatProperty != null && this.chatProperty.isCocoTeam()) {
            MiscRPCRequestServiceImpl.trackSomaTeamClick();
         }

         result = true;
      }

      return result;
   }

   /**
    * Order matters: restoreDraft fills the input first, because updateChatBar reads its length to
    * decide whether the camera button shows. The title bar is built in a later post.
    */
   private void initAfterCreate() {
      this.restoreDraft();
      this.updateChatBar();
      this.updateTitleBarLater();
      this.refreshUnreadTip();
      this.showWelcomeIfNeeded();
   }

   /**
    * Soft input mode 16 is adjust-resize, so the window shrinks for the keyboard and
    * ChatRootLayout.onSizeChanged can detect it. Notifications and the banner for this chat are
    * cleared only while MainTabActivity.isRefreshStarted is false; then the header, tips,
    * background and list are refreshed from the reloaded model.
    */
   private void refreshOnResume() {
      if(this.context != null) {
         this.context.getWindow().setSoftInputMode(16);
      }

      this.chatProperty.updateModel();
      if(!MainTabActivity.isRefreshStarted) {
         NotificationBuilder.getInstance().clearNotification(this.chatProperty.getSessionValue(), this.chatProperty.getChatType());
         BannerManager.getInstance().hideBanner();
      }

      this.setFieldFocused(true);
      this.refreshTitle();
      this.refreshAvatar();
      this.updateGroupSubtitle();
      this.updateNameTip();
      this.updateBackground();
      this.updateBlockTip();
      this.postRefreshListView(false);
   }

   /**
    * Plays the welcome animation in the team chat once; the setting is cleared right after, so
    * later visits skip it.
    */
   private void showWelcomeIfNeeded() {
      if(this.chatProperty.isCocoTeam() && SettingHelper.hasSomaWelcomeMessage()) {
         this.onAnimKeyTriggered(R.array.miss_u);
         SettingHelper.setHasSomaWelcomeMessage(false);
      }

   }

   /**
    * A recording in progress is finished unless a call is running, and the controller gets an up
    * event with a null MotionEvent to close its UI. The draft and last read row are saved only
    * when a control exists, and focus is dropped last.
    */
   @Override
   public void onPause() {
      super.onPause();
      if(!SomaVoipManager.getInstance().isInCall() && ChatAudioManager.getInstance().isRecording()) {
         ChatAudioManager.getInstance().finishRecord();
         if(this.voiceController != null) {
            this.voiceController.dealUpEvent((MotionEvent)null);
         }
      }

      if(this.chatControl != null) {
         this.chatControl.onActivityPause();
         this.saveDraft();
         this.chatControl.saveLastReadRow();
      }

      this.setFieldFocused(false);
   }

   /**
    * The text, mentions and spans are copied on the calling thread because the database write runs
    * later on a worker thread while the user may keep editing. The SpannableStringBuilder copy
    * keeps the mention spans, so they are stored with the draft.
    */
   private void saveDraft() {
      this.draftText = this.inputEditText.getText().toString();
      final String sessionId = this.chatProperty.getSessionId();
      final int chatType = this.chatProperty.getChatType();
      final String text = this.draftText;
      final ArrayList<SimpleAtData> atDataCopy = new ArrayList<>(this.atDatas);
      final SpannableStringBuilder editableCopy = new SpannableStringBuilder(this.inputEditText.getEditableText());
      ThreadUtil.runTask(new Runnable() {
         @Override
         public void run() {
            SessionUtil.saveDraft(sessionId, chatType, text, true, atDataCopy, editableCopy);
         }
      }, "SaveChatDraft");
   }

   /**
    * Inflates the chat layout through ChatRootLayout, adds the custom action bar and wires the
    * buttons, list and panel listeners. It also sets listviewCache and the top call bar's starting
    * state, and builds the mention list and the GIPHY label inside the mention container.
    */
   private void initViews() {
      ChatBaseFragment.ChatRootLayout layout = new ChatBaseFragment.ChatRootLayout(this.getContext());
      this.setSubContentView(layout);
      this.setLeftButtonBack(false);
      this.chatBackgroundView = layout.findViewById(R.id.chat_bg);
      this.bottomBar = layout.findViewById(R.id.bottomBar);
      View actionbarView = this.addCustomTopBar(R.layout.custom_action_bar);
      LinearLayout infoLayout = (LinearLayout)actionbarView.findViewById(R.id.title_layout);
      LinearLayout backLayout = (LinearLayout)actionbarView.findViewById(R.id.back);
      this.avatarWidget = (ContactAvatarWidget)actionbarView.findViewById(R.id.profile_avatar);
      this.titleView = (TextView)actionbarView.findViewById(com.elvirio.R.id.action_bar_title);
      this.subtitleView = (AutoScrollTextView)actionbarView.findViewById(com.elvirio.R.id.action_bar_subtitle);
      // Tapping the title area opens the chat's profile, except in select mode or in the team
      // chat.
      infoLayout.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            if(ChatBaseFragment.this.chatControl == null || !ChatBaseFragment.this.chatControl.isSelectMode()) {
               if(ChatBaseFragment.this.chatProperty != null && !ChatBaseFragment.this.chatProperty.isCocoTeam()) {
                  ChatBaseFragment.this.chatProperty.goChatProfileActivity(ChatBaseFragment.this.context);
               }
            }

         }
      });
      backLayout.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            ChatBaseFragment.this.onClickTitlebarIconBackClose();
         }
      });
      this.subtitleView.setTextColor(-1442840577);
      this.chatActionContainer = layout.findViewById(R.id.chatActionContainer);
      this.chatActionContainer.setFocusable(true);
      this.chatActionContainer.setFocusableInTouchMode(true);
      this.selectBar = layout.findViewById(R.id.chat_select_bar);
      this.selectDeleteButton = this.selectBar.findViewById(R.id.chatbar_select_delete);
      this.selectForwardButton = this.selectBar.findViewById(R.id.chatbar_select_forward);
      this.selectedCountText = (TextView)this.selectBar.findViewById(R.id.chatbar_select_text);
      // Starting at zero disables delete and forward until something is selected.
      this.updateSelectedCount(0);
      this.selectDeleteButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            if(ChatBaseFragment.this.chatControl != null) {
               ChatBaseFragment.this.chatControl.doDeleteSelected(ChatBaseFragment.this.getContext());
            }

         }
      });
      this.selectForwardButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            if(ChatBaseFragment.this.chatControl != null) {
               ChatBaseFragment.this.chatControl.doForwardSelected(ChatBaseFragment.this.getContext());
            }

         }
      });
      this.replyBar = layout.findViewById(R.id.chat_reply_bar);
      this.replyImage = (SimpleDraweeView)this.replyBar.findViewById(R.id.reply_bar_img);
      this.replyName = (TextView)this.replyBar.findViewById(R.id.reply_bar_name);
      this.replyDesc = (TextView)this.replyBar.findViewById(R.id.reply_bar_desc);
      this.replyBar.findViewById(R.id.reply_bar_close).setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            if(ChatBaseFragment.this.chatControl != null) {
               ChatBaseFragment.this.chatControl.removeReplyMsg();
            }

         }
      });
      // The reply bar is filled in a post from the reply message the control holds, if any.
      this.updateReplyMsgBar(false);
      this.messageListView = (ListView)layout.findViewById(R.id.msgListView);
      listviewCache = this.messageListView;
      // Any touch on the list closes the emoji panel, hides the keyboard unless allowHideIme is
      // false, and clears the reply row. Returning false lets the list scroll as usual.
      this.messageListView.setOnTouchListener(new View.OnTouchListener() {
         @Override
         public boolean onTouch(View view, MotionEvent motionEvent) {
            if(motionEvent != null && view != null) {
               ChatBaseFragment.this.userTouchedList = true;
               ChatBaseFragment.this.hideEmojiPanel();
               if(ChatBaseFragment.this.imeShown && ChatBaseFragment.this.allowHideIme) {
                  AZusLog.d("ChatBaseActivity", "hide ime onToucn");
                  ChatBaseFragment.this.hideIME();
               }

               if(ChatBaseFragment.this.chatControl != null) {
                  ChatBaseFragment.this.chatControl.clearReplyRow();
               }
            }

            return false;
         }
      });
      this.messageListView.setOnScrollListener(new AbsListView.OnScrollListener() {
         @Override
         public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            // Scroll state 0 is idle. At rest the list counts as at the bottom when at most two
            // rows lie past the last visible one: with 50 rows, a last visible position of 48
            // gives 2 and counts, 47 gives 3 and does not. A showing date tip is hidden a second
            // later.
            if(scrollState == 0) {
               ChatBaseFragment.this.scrolledToBottom = absListView.getCount() - absListView.getLastVisiblePosition() <= 2;
               if(ChatBaseFragment.this.timeTipView != null && ChatBaseFragment.this.timeTipView.getVisibility() == 0) {
                  ChatBaseFragment.this.postDelayed(ChatBaseFragment.this.hideTimeTipTask, 1000L);
               }
            } else if(scrollState == 1 && ChatBaseFragment.this.messageListView.getFirstVisiblePosition() != 0 && ChatBaseFragment.this.timeTipView != null) {
               // State 1 is a touch drag away from the top row. The pending hide is cancelled and
               // the date tip shows the first visible row's date, sliding in only if it was
               // hidden; a chat row at or before the last read row also hides the unread tip.
               ChatBaseFragment.this.removeCallbacks(ChatBaseFragment.this.hideTimeTipTask);
               boolean needAnim = ChatBaseFragment.this.timeTipView.getVisibility() != 0;
               Object itemObj = absListView.getItemAtPosition(ChatBaseFragment.this.messageListView.getFirstVisiblePosition());
               if(itemObj != null) {
                  if(itemObj instanceof BaseChatItem) {
                     BaseChatItem chatItem = (BaseChatItem)itemObj;
                     ChatBaseFragment.this.timeTipView.setText(chatItem.getDataString());
                     if(chatItem.getMsgRowId() <= ChatBaseFragment.this.chatControl.getLastReadRow()) {
                        ChatBaseFragment.this.unreadTipView.setVisibility(8);
                     }
                  } else if(itemObj instanceof ChatItemTime) {
                     ChatItemTime timeItem = (ChatItemTime)itemObj;
                     ChatBaseFragment.this.timeTipView.setText(timeItem.getDataString());
                  }
               }

               ChatBaseFragment.this.timeTipView.setVisibility(0);
               if(needAnim && ChatBaseFragment.this.timeSlideInAnim != null) {
                  ChatBaseFragment.this.timeTipView.startAnimation(ChatBaseFragment.this.timeSlideInAnim);
               }
            }

         }

         @Override
         public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Runs on every scroll step. When every row fits on screen the unread tip is hidden.
            // After the user has touched the list, reaching a row at or below the control's
            // minimum row id hides it too, and while the date tip shows its text follows the first
            // visible row.
            if(totalItemCount != 0) {
               if(ChatBaseFragment.this.unreadTipView != null && ChatBaseFragment.this.unreadTipView.getVisibility() == 0 && visibleItemCount == totalItemCount) {
                  ChatBaseFragment.this.unreadTipView.setVisibility(8);
               }

               if(ChatBaseFragment.this.userTouchedList && ChatBaseFragment.this.unreadTipView != null && ChatBaseFragment.this.unreadTipView.getVisibility() != 8) {
                  Object chatItem = absListView.getItemAtPosition(firstVisibleItem);
                  if(chatItem != null && chatItem instanceof BaseChatItem && ((BaseChatItem)chatItem).getMsgRowId() <= ChatBaseFragment.this.chatControl.getMinRowId()) {
                     ChatBaseFragment.this.unreadTipView.setVisibility(8);
                  }
               }

               if(ChatBaseFragment.this.timeTipView != null && ChatBaseFragment.this.timeTipView.getVisibility() == 0) {
                  Object chatItem1 = absListView.getItemAtPosition(firstVisibleItem);
                  if(chatItem1 != null) {
                     if(chatItem1 instanceof BaseChatItem) {
                        BaseChatItem timeItem = (BaseChatItem)chatItem1;
                        ChatBaseFragment.this.timeTipView.setText(timeItem.getDataString());
                        if(timeItem.getMsgRowId() <= ChatBaseFragment.this.chatControl.getLastReadRow()) {
                           ChatBaseFragment.this.unreadTipView.setVisibility(8);
                        }
                     } else if(chatItem1 instanceof ChatItemTime) {
                        ChatItemTime timeItem1 = (ChatItemTime)chatItem1;
                        ChatBaseFragment.this.timeTipView.setText(timeItem1.getDataString());
                     }
                  }
               }
            }

         }
      });
      // When a row leaves the screen its picture view drops its bitmap, except for animated
      // drawables, so recycled rows do not hold old pictures in memory.
      this.messageListView.setRecyclerListener(new AbsListView.RecyclerListener() {
         @Override
         public void onMovedToScrapHeap(View view) {
            if(view != null) {
               View picView = view.findViewById(R.id.chatPicContent);
               if(picView != null && picView instanceof ImageView) {
                  ImageView imageView = (ImageView)picView;
                  if(!(imageView.getDrawable() instanceof AnimatedDrawable)) {
                     imageView.setImageBitmap((Bitmap)null);
                  }
               }
            }

         }
      });
      this.cameraButton = layout.findViewById(R.id.chat_camera_btn);
      this.cameraButton.setOnClickListener(this.cameraClickListener);
      this.nordenoTipView = layout.findViewById(R.id.nordeno_tip);
      // The tip beside the camera follows the music tip setting; pickMusic and takeNordenoPhoto
      // hide it.
      this.nordenoTipView.setVisibility(SettingHelper.needTipMusicInChat()?0:8);
      this.sendButton = (ImageView)layout.findViewById(R.id.sendTextBtn);
      this.sendButton.setOnClickListener(this.sendClickListener);
      this.voiceButton = (ImageView)layout.findViewById(R.id.chat_voice_btn);
      this.botSearchingView = (CircularProgressView)layout.findViewById(R.id.bot_searching);
      this.botClearButton = (ImageView)layout.findViewById(R.id.bot_clear);
      this.inputEditText = (CaptionEditText)layout.findViewById(R.id.textMsgEditText);
      this.botClearButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            Editable editable = ChatBaseFragment.this.inputEditText.getText();
            if(editable != null) {
               String text = editable.toString();
               // Clears the search of a GIF mention but keeps its prefix: '@gif cats' has length
               // 9, so delete(5, 9) leaves '@gif '. A bare '@gif ' or any other text is cleared
               // completely.
               if(text.startsWith("@gif ") && text.length() > "@gif ".length()) {
                  editable.delete("@gif ".length(), text.length());
               } else {
                  ChatBaseFragment.this.inputEditText.setText("");
               }
            }

         }
      });
      // Gravity 5 is right, used for right-to-left interface languages.
      if(LanguageSettingHelper.isRightAlignLanguage()) {
         this.inputEditText.setGravity(5);
      }

      // Only one watcher is attached: the span-based one with inline member and GIF lists when
      // GIFs are supported, or the plain one that opens the contact picker on '@'.
      if(this.isGifSupported()) {
         this.inputEditText.addTextChangedListener(this.atSpanWatcher);
      } else {
         this.inputEditText.addTextChangedListener(this.memberTextWatcher);
      }

      this.inputEditText.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            ChatBaseFragment.this.hideEmojiPanel();
         }
      });
      layout.findViewById(R.id.chat_voice_btn).setOnTouchListener(this.voiceTouchListener);
      this.emojiWidget = new EmojiWidgetChat(this.context, layout, this, false);
      // While the emoji panel shows any page but the first, left sliding of the parent is switched
      // off, and the panel's open state is passed to the parent layout.
      this.emojiWidget.setOnPageChangeListener(new EmojiWidgetChat.EmojiChangeListener() {
         @Override
         public void onPageChange(int page) {
            if(page == 0) {
               ChatBaseFragment.this.parentLayout.setCanLeftSlide(true);
            } else {
               ChatBaseFragment.this.parentLayout.setCanLeftSlide(false);
            }

         }

         @Override
         public void onEmojiModeChange(boolean emojiMode) {
            ChatBaseFragment.this.parentLayout.setEmojiVisible(emojiMode);
         }

         // Selecting the GIF tab with an empty input starts a GIF mention without forcing the
         // keyboard. Leaving the tab clears the input only when it holds nothing but '@gif '
         // started from the tab.
         @Override
         public void onGifTabSelected(boolean isGifTab) {
            Editable text = ChatBaseFragment.this.inputEditText.getText();
            if(isGifTab) {
               ChatBaseFragment.this.gifTabSelected = true;
               if(text != null && text.length() == 0) {
                  ChatBaseFragment.this.startGifMention(false);
               }
            } else if(ChatBaseFragment.this.gifTabSelected && text != null && text.toString().toLowerCase().equals("@gif ")) {
               ChatBaseFragment.this.inputEditText.setText("");
            }

         }
      });
      this.emojiToggleButton = (ImageView)layout.findViewById(R.id.showEmojiBtn);
      this.emojiToggleButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            ChatBaseFragment.this.toggleEmojiPanel();
         }
      });
      this.nameTipView = layout.findViewById(R.id.chat_notname);
      // The name tip opens the name entry screen while the user's own name is empty; once a name
      // exists, tapping only hides the tip.
      this.nameTipView.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            CurrentUser currentLoginedUser = LoginedUserMgr.getCurrentLoginedUser();
            if(currentLoginedUser != null) {
               if(TextUtils.isEmpty(currentLoginedUser.getName())) {
                  Intent intent = new Intent(ChatBaseFragment.this.context, EnterYourNameActivity.class);
                  ChatBaseFragment.this.startActivity(intent);
               } else {
                  ChatBaseFragment.this.nameTipView.setVisibility(8);
               }
            }

         }
      });
      this.timeTipView = (TextView)layout.findViewById(R.id.chat_timetip);
      this.unreadTipView = (TextView)layout.findViewById(R.id.chat_unreadtip);
      // Jumps to the oldest loaded message: the unread line is added, the listener removed so a
      // second tap does nothing, and the list smooth-scrolls to row 0. The tip is set invisible
      // (4), not gone, so the check one second later still sees it and snaps to row 0 if the
      // scroll did not hide it first.
      this.unreadTipView.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            ChatBaseFragment.this.scrolledToBottom = false;
            ChatBaseFragment.this.chatControl.setAddUnreadLine();
            ChatBaseFragment.this.unreadTipView.setVisibility(4);
            ChatBaseFragment.this.unreadTipView.setOnClickListener((View.OnClickListener)null);
            ChatBaseFragment.this.userTouchedList = true;
            ChatBaseFragment.this.messageListView.smoothScrollToPosition(0);
            ChatBaseFragment.this.messageListView.postDelayed(new Runnable() {
               @Override
               public void run() {
                  if(ChatBaseFragment.this.unreadTipView.getVisibility() != 8) {
                     ChatBaseFragment.this.messageListView.setSelection(0);
                     ChatBaseFragment.this.unreadTipView.setVisibility(8);
                  }

               }
            }, 1000L);
         }
      });
      this.callItemView = layout.findViewById(R.id.chattip_callitem);
      this.callTimeView2 = (TextView)layout.findViewById(R.id.chattip_call_time);
      // In a group call room the call is rejoined; otherwise the pending call screen opens, and
      // when there is none the call bar is hidden.
      this.callItemView.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            if(SomaVoipManager.getInstance().isInGroupCallRoom()) {
               GroupCallManager.rejoinCurrentCall();
            } else if(!VoipManager.getInstance().startPendingActivity(ChatBaseFragment.this.getContext())) {
               ChatBaseFragment.this.setTopCallItemChatGone();
            }

         }
      });
      this.blockTipView = layout.findViewById(R.id.chat_addblocktip);
      this.blockTextView = (TextView)this.blockTipView.findViewById(R.id.chat_block);
      // The same button blocks or unblocks: a partner already in the blacklist is unblocked at
      // once behind a loading view, otherwise showBlockDialog asks first.
      this.blockTextView.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            if(ChatBaseFragment.this.chatProperty.isInBlackList()) {
               ChatBaseFragment.this.context.showCancelableLoading();
               BlockHelper.unBlockUser(ChatBaseFragment.this.chatProperty.getSessionValue());
            } else {
               ChatBaseFragment.this.showBlockDialog(ChatBaseFragment.this.chatProperty.getSessionValue());
            }

         }
      });
      TextView addTextView = (TextView)this.blockTipView.findViewById(R.id.chat_add);
      addTextView.setText(HelperFunc.getString(R.string.Add).toUpperCase());
      addTextView.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            ChatBaseFragment.this.showAddContactDialog();
         }
      });
      // Initial call bar state: visible in a group call room, or in a call running for more than
      // zero seconds with its time filled in; hidden otherwise.
      if(SomaVoipManager.getInstance().isInGroupCallRoom()) {
         this.setTopCallItemChatVisibile();
      } else if(VoipUtil.isCalling() && VoipManager.getInstance().getCallDurationSeconds() > 0) {
         this.setTopCallItemChatVisibile();
         this.callTimeView2.setText(VoipManager.getInstance().getCallTimeText());
      } else {
         this.setTopCallItemChatGone();
      }

      this.adLayout = (LinearLayout)layout.findViewById(R.id.adLayout);
      this.refreshAds();
      // The container calls back onDrawMentionContainer on this fragment. The list is added at
      // full width and wrap-content height, aligned to the container's bottom by rule 12.
      this.mentionContainer = (ChatMentionContainer)layout.findViewById(R.id.mention_view_wrapper);
      this.mentionContainer.setDelegate(this);
      this.mentionList = new ChatBaseFragment.MentionListView(this.getContext());
      RelativeLayout.LayoutParams chatMentionListLayoutParams = new RelativeLayout.LayoutParams(-1, -2);
      chatMentionListLayoutParams.addRule(12);
      this.mentionList.setId(R.id.chat_mention_list);
      this.mentionContainer.addView(this.mentionList, chatMentionListLayoutParams);
      this.mentionList.setOnScrollListener(new RecyclerView.OnScrollListener() {
         @Override
         public void onScrollStateChanged(RecyclerView parent, int newState) {
            // newState 1 means the user is dragging; MentionListView passes touches above the
            // first row through only while this flag is false.
            ChatBaseFragment.this.mentionScrolling = newState == 1;
         }

         @Override
         public void onScrolled(RecyclerView parent, int dx, int dy) {
            // After each scroll the backdrop offset is recomputed for whichever adapter is
            // showing.
            RecyclerView.Adapter adapter = ChatBaseFragment.this.mentionList.getAdapter();
            if(adapter != null) {
               if(adapter instanceof MentionMemberAdapter) {
                  ChatBaseFragment.this.updateMemberMentionOffset();
               } else if(adapter instanceof MentionGifAdapter) {
                  ChatBaseFragment.this.updateGifMentionOffset();
               }
            }

         }
      });
      // Mode 1 allows over-scroll only when the content scrolls; it replaces the mode set in
      // MentionListView's constructor.
      this.mentionList.setOverScrollMode(1);
      this.giphyPoweredByText = new TextView(this.getContext());
      this.giphyPoweredByText.setGravity(17);
      this.giphyPoweredByText.setText("Powered by GIPHY");
      this.giphyPoweredByText.setTextColor(this.getResources().getColor(R.color.color_8c8c8c));
      this.giphyPoweredByText.setBackgroundResource(R.color.white);
      this.giphyPoweredByText.setTextSize(9.0F);
      this.giphyPoweredByText.setVisibility(8);
      RelativeLayout.LayoutParams giphyLayoutParams = new RelativeLayout.LayoutParams(-1, HelperFunc.dp(16.0F));
      giphyLayoutParams.addRule(2, R.id.chat_mention_list);
      this.mentionContainer.addView(this.giphyPoweredByText, giphyLayoutParams);
      this.initMentionAdapters();
      this.chatAnimContainer = (FrameLayout)layout.findViewById(R.id.chat_anim_container);
      this.chatAnimController = new ChatAnimController(this.chatAnimContainer);
   }

   /**
    * Members are listed vertically, GIFs in a one-row horizontal grid; showMemberMention and
    * showGifSearchResult swap these layouts and adapters on the same list.
    */
   private void initMentionAdapters() {
      this.mentionList.setEnabled(true);
      this.mentionLayoutManager = new LinearLayoutManager(this.getContext(), 1, false);
      this.mentionMemberAdapter = new MentionMemberAdapter();
      this.mentionMemberAdapter.setOnMentionItemClickListener(new MentionMemberAdapter.MentionMemberDelegate() {
         @Override
         public void onMentionItemClicked(MentionItem item, int position) {
            // Type 513 items carry a MemberItem and are inserted by user id; type 257 items are
            // bots and go through insertBotMention.
            if(item.getMentionType() == 513) {
               UserModel user = ((MemberItem)item).getUserModel();
               ChatBaseFragment.this.setMentionVisible(false);
               ChatBaseFragment.this.insertAtByUid(user.getUserId(), user.getNickName());
            } else if(item.getMentionType() == 257) {
               ChatBaseFragment.this.insertBotMention((BotItem)item);
            }

         }

         @Override
         public void onSearchMemberFinished(List<MentionItem> members) {
            if(members != null && members.size() == 0) {
            }

         }
      });
      this.mentionGifAdapter = new MentionGifAdapter();
      this.gifGridLayoutManager = new GridLayoutManager(this.getContext(), 1, 0, false);
      this.mentionGifAdapter.setOnGifClickListener(new MentionGifAdapter.MentionGifDelegate() {
         @Override
         public void onGifClicked(int position, GifModel gifModel) {
            // A tapped GIF is sent with the reply message returned by removeReplyMsg, then the
            // list closes and the input is cleared.
            if(ChatBaseFragment.this.canSendMessage()) {
               ChatMessageHelper.sendGif(ChatBaseFragment.this.chatProperty.getSessionValue(), gifModel, ChatBaseFragment.this.chatProperty.getChatType(), ChatMessageUtil.buildRelateMsg(ChatBaseFragment.this.chatControl.removeReplyMsg()));
               ChatBaseFragment.this.setMentionVisible(false);
               ChatBaseFragment.this.inputEditText.setText("");
            }

         }

         @Override
         public void onLoadMore() {
            ChatBaseFragment.this.loadMoreGifs();
         }
      });
   }

   /**
    * A view can have only one parent, so the ad view is detached from any previous parent before
    * being added here. No ad or no ad view leaves the bar as it is.
    */
   private void refreshAds() {
      if(this.chatProperty != null && this.adLayout != null) {
         BaseAd ads = AdsManager.getInstance().getOrLoadAd(this.chatProperty.getAdsKey());
         if(ads != null) {
            View adsView = ads.getView();
            if(adsView != null) {
               this.adLayout.setVisibility(0);
               this.adLayout.removeAllViews();
               ViewParent viewParent = adsView.getParent();
               if(viewParent != null) {
                  ((ViewGroup)viewParent).removeView(adsView);
               }

               this.adLayout.addView(adsView);
            }
         }
      }

   }

   /**
    * Public account chats show the account's picture, the news chat a bundled drawable, and other
    * chats the user or group avatar from the model.
    */
   private void refreshAvatar() {
      if(this.avatarWidget != null && this.chatProperty != null) {
         this.avatarWidget.setUseRoundedAvatar(true);
         if(this.chatProperty.ispublicAccountChat()) {
            this.avatarWidget.setPublicAccount(this.chatProperty.getM_publicAccount());
         } else if(this.chatProperty.isSomaNews()) {
            this.avatarWidget.loadImage(null, this.getResources().getDrawable(R.drawable.soma_news_chatting));
         } else {
            this.avatarWidget.setUserOrGroup(this.chatProperty.getUserModel(), this.chatProperty.getGroupModel());
         }
      }

   }

   private void refreshTitle() {
      if(this.titleView != null && this.chatProperty != null) {
         EmojiFactory.setText(this.titleView, this.chatProperty.getChatTitle());
      }

   }

   /**
    * Only one-to-one chats get a last-seen line here; synchronized on the view because
    * showTypingSubtitle also rewrites it. When the hint is chosen and animated it fades out over 3
    * seconds and then the real text starts scrolling; other updates start the scroll directly
    * unless one is already running. An empty title hides the line.
    */
   private void updateSubtitle(final String title, boolean animated) {
      if(this.subtitleView != null) {
         synchronized(this.subtitleView) {
            this.subtitleView.setText("");
            this.subtitleView.clearAnimation();
            if(this.chatProperty.isP2pChat()) {
               String temp = this.getString(R.string.baba_tap_chatinfo);
               if(!TextUtils.isEmpty(title)) {
                  String showText;
                  // The first time, show the "tap for chat info" hint before the last-seen text
                  if(animated && !this.chatProperty.isM_isLoadedSubTitle()) {
                     this.chatProperty.setM_isLoadedSubTitle(true);
                     showText = temp;
                  } else {
                     showText = title;
                  }

                  this.subtitleView.setVisibility(0);
                  if(showText.equals(temp)) {
                     EmojiFactory.setText(this.subtitleView, showText);
                     if(animated) {
                        if(showText.equals(temp)) {
                           AlphaAnimation anim = new AlphaAnimation(1.0F, 0.0F);
                           anim.setDuration(3000L);
                           this.subtitleView.startAnimation(anim);
                           anim.setAnimationListener(new Animation.AnimationListener() {
                              @Override
                              public void onAnimationStart(Animation animation) {
                              }

                              @Override
                              public void onAnimationEnd(Animation animation) {
                                 // If another update has already started scrolling when the fade
                                 // ends, the fade's end is ignored.
                                 if(!ChatBaseFragment.this.subtitleView.isScrolling()) {
                                    ChatBaseFragment.this.subtitleView.setText("");
                                    ChatBaseFragment.this.subtitleView.setScrollText(ChatBaseFragment.this.context.getWindowManager(), title);
                                    ChatBaseFragment.this.subtitleView.startScroll();
                                    ChatBaseFragment.this.subtitleView.clearAnimation();
                                 }

                              }

                              @Override
                              public void onAnimationRepeat(Animation animation) {
                              }
                           });
                        } else if(!this.subtitleView.isScrolling()) {
                           this.subtitleView.setText("");
                           this.subtitleView.setScrollText(this.context.getWindowManager(), title);
                           this.subtitleView.startScroll();
                        }
                     }
                  } else if(!this.subtitleView.isScrolling()) {
                     this.subtitleView.setText("");
                     this.subtitleView.setScrollText(this.context.getWindowManager(), showText);
                     this.subtitleView.startScroll();
                  }
               } else {
                  this.subtitleView.setVisibility(8);
               }
            }
         }
      }

   }

   /**
    * Posted so callers on any thread can use it. While the subtitle is scrolling nothing changes,
    * so a typing notice cannot cut into the last-seen text. Group chats ignore the title and show
    * the group subtitle; other chats show the title, or hide the line when it is null or empty.
    */
   private void showTypingSubtitle(final String title) {
      this.post(new Runnable() {
         @Override
         public void run() {
            if(ChatBaseFragment.this.subtitleView != null) {
               synchronized(ChatBaseFragment.this.subtitleView) {
                  if(ChatBaseFragment.this.subtitleView.isScrolling()) {
                     AZusLog.d("ChatBaseActivity", "scrolling \u6b63\u5728\u6ed1\u52a8\uff0c\u4e0d\u8fdb\u884c\u8bbe\u7f6etyping");
                  } else {
                     ChatBaseFragment.this.subtitleView.setText("");
                     ChatBaseFragment.this.subtitleView.clearAnimation();
                     if(ChatBaseFragment.this.chatProperty.isGroupChat()) {
                        String grpString = ChatBaseFragment.this.chatProperty.getGroupSubTitle();
                        if(!TextUtils.isEmpty(grpString)) {
                           ChatBaseFragment.this.subtitleView.setVisibility(0);
                           EmojiFactory.setText(ChatBaseFragment.this.subtitleView, grpString);
                        } else {
                           ChatBaseFragment.this.subtitleView.setVisibility(8);
                        }
                     } else if(!TextUtils.isEmpty(title)) {
                        ChatBaseFragment.this.subtitleView.setVisibility(0);
                        EmojiFactory.setText(ChatBaseFragment.this.subtitleView, title);
                     } else {
                        ChatBaseFragment.this.subtitleView.setVisibility(8);
                     }
                  }
               }
            }

         }
      });
   }

   /**
    * Back key order: leave select mode first, then close the emoji panel; returning false hands
    * the key back to default handling.
    */
   @Override
   public boolean onPhoneKeyBack() {
      boolean result = true;
      if(this.chatControl != null && this.chatControl.isSelectMode()) {
         this.chatControl.setSelectMode(false);
      } else if(this.emojiWidget != null && this.emojiWidget.inEmojiMode()) {
         this.hideEmojiPanel();
      } else {
         result = false;
      }

      return result;
   }

   /**
    * Last seen is requested only for an app user in a chat that is neither a server id chat nor a
    * public account; canRequestUserEcc applies the same test.
    */
   private boolean canRequestLastSeen() {
      return this.chatProperty != null && !this.chatProperty.isServerId() && !this.chatProperty.ispublicAccountChat() && this.chatProperty.isBabaUser();
   }

   private boolean canRequestUserEcc() {
      return this.chatProperty != null && !this.chatProperty.isServerId() && !this.chatProperty.ispublicAccountChat() && this.chatProperty.isBabaUser();
   }

   /**
    * Destroys the chat control, resets the emoji widget and clears the static list handle.
    */
   @Override
   public void onDestroy() {
      super.onDestroy();
      if(this.chatControl != null) {
         this.chatControl.destroy();
      }

      if(this.emojiWidget != null) {
         this.emojiWidget.reset();
      }

      listviewCache = null;
   }

   /**
    * The background drawable may be the shared static one, so it is detached from this view when
    * the view goes. The partner's last-seen subscription is dropped and the ad view removed.
    */
   @Override
   public void onDestroyView() {
      super.onDestroyView();
      if(this.chatBackgroundView != null) {
         this.chatBackgroundView.setBackgroundDrawable(null);
      }

      if(this.recordTooShortPopup != null && this.recordTooShortPopup.isShowing()) {
         this.recordTooShortPopup.dismiss();
      }

      if(this.canRequestLastSeen()) {
         UserActiveHelper.unsubscribeUserActive(this.chatProperty.getSessionValue());
      }

      if(this.adLayout != null) {
         this.adLayout.removeAllViews();
      }

   }

   /**
    * Result code 0 is a cancel and is ignored. Location, video, forward and member-picker results
    * are handled in the switch and return; the contact pick breaks out to the code after it; any
    * other request code, including the gallery's 8029, is passed to PictureHelper.
    */
   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      if(resultCode != 0) {
         switch(requestCode) {
         case ChatConstants.REQUEST_RESULT.REQUEST_CODE_LOCATION:
            UserLocation locationInfo = (UserLocation)data.getSerializableExtra("KEY_EXTEND_TEXT_RESULT");
            if(locationInfo != null && this.chatProperty != null) {
               // The location goes out with the pending reply attached.
               ChatMessageHelper.sendLocation(this.chatProperty.getSessionValue(), locationInfo, this.chatProperty.getChatType(), ChatMessageUtil.buildRelateMsg(this.chatControl.removeReplyMsg()));
            }
            return;
         case ChatConstants.REQUEST_RESULT.REQUEST_CODE_TAKEVIDEO:
            // This is the capture started by takeVideo. A file uri gives the path directly, no uri
            // means the camera wrote to cameraOutputPath, and a content uri is resolved through
            // PictureHelper.
            if(-1 == resultCode) {
               boolean isFileUri = false;
               String videoPath;
               if(data != null) {
                  Uri uri = data.getData();
                  if(uri != null && uri.getScheme() != null) {
                     isFileUri = uri.getScheme().contains("file");
                  } else if(uri == null) {
                     isFileUri = true;
                  }

                  if(isFileUri) {
                     if(uri != null) {
                        videoPath = uri.getPath();
                     } else {
                        videoPath = this.cameraOutputPath;
                     }

                     // A file result is added to the gallery under cameraOutputPath, the path
                     // given to the camera, and the field is cleared.
                     FileUtil.addMediaToGallery(this.cameraOutputPath);
                     this.cameraOutputPath = null;
                  } else {
                     try {
                        // Content uris are resolved by PictureHelper; a failure leaves the path
                        // null so the fallback below can try cameraOutputPath.
                        videoPath = PictureHelper.getPathFromUri(uri);
                     } catch (Exception e) {
                        AZusLog.e("ChatBaseActivity", "get video path exception");
                        videoPath = null;
                     }
                  }
               } else {
                  videoPath = null;
               }

               // Fallback when no path was found: the requested output file is used if the camera
               // actually wrote it, and the field is cleared either way.
               if(videoPath == null && this.cameraOutputPath != null) {
                  File f = new File(this.cameraOutputPath);
                  if(f.exists()) {
                     videoPath = this.cameraOutputPath;
                     FileUtil.addMediaToGallery(this.cameraOutputPath);
                  }

                  this.cameraOutputPath = null;
               }

               this.openVideoEditor(videoPath);
               return;
            }
            break;
         case ChatConstants.REQUEST_RESULT.REQUEST_CODE_FORWARD:
            // A forward that returns -1 (RESULT_OK) ends select mode.
            if(-1 == resultCode && this.chatControl != null && this.chatControl.isSelectMode()) {
               this.chatControl.setSelectMode(false);
            }
            return;
         case ChatConstants.REQUEST_RESULT.REQUEST_CODE_USER_PICKER:
            // This returns the member picked in ContactPickerActivity, started from startMention.
            if(data != null && data.getExtras() != null) {
               long uid = data.getExtras().getLong("uid");
               String username = data.getExtras().getString("username");
               this.insertAtByUid(uid, username);
            }
            return;
         // This is the contact pick from pickContact; it continues to the contact-card code after
         // the switch.
         case ChatConstants.REQUEST_RESULT.REQUEST_CODE_PICK_CONTACT:
            break;
         default:
            // Results of PictureHelper's own requests and any unknown codes arrive here.
            if(this.pictureHelper != null) {
               if(data != null) {
                  // The SDK response and clip type are read from the result's extras under the
                  // SDK's keys.
                  SDKResponse response = (SDKResponse)BundleHelper.fromBundle(data.getExtras(), "com.nordeno.android.sdk.extraKeys.sdkResponse");
                  if(response != null) {
                     Frame.ClipType type = (Frame.ClipType)BundleHelper.fromBundle(data.getExtras(), "com.nordeno.android.sdk.extraKeys.dataExtra", Frame.ClipType.NONE);
                     // A Nordeno video gets the chat's session, type and name before PictureHelper
                     // handles it; chatProperty is rebuilt from the intent if it is missing.
                     if(type == Frame.ClipType.VIDEO) {
                        ChatProperty property = this.chatProperty;
                        if(this.chatProperty == null) {
                           property = new ChatProperty(this.getChatIntent());
                           if(!property.initOk()) {
                              return;
                           }
                        }

                        data.putExtra("CHAT_SESSIONVALUE", property.getSessionValue());
                        data.putExtra("CHAT_TYPE", property.getChatType());
                        data.putExtra("chat_name", property.getChatTitle().toString());
                     }
                  }
               }

               this.pictureHelper.handleActivityResult(requestCode, resultCode, data);
            }
            return;
         }

         // Contact pick: the chosen contact is read from its uri into a card model and the
         // send-contact flow starts for this chat.
         if(data != null) {
            Uri contactUri = data.getData();
            if(contactUri != null) {
               ContactCardModel contactCardModel = ContactCardUtil.readContactFromUri(contactUri);
               ContactCardUtil.launchSendContact(this.context, this.chatProperty.getSessionValue(), contactCardModel, this.chatProperty.getChatType());
            }
         }
      }

   }

   /**
    * Receives a fresh row list from the control and applies it in a post. With transcript mode 0
    * the list does not scroll by itself while the data is swapped; the task then decides where the
    * list lands.
    */
   @Override
   public void postUpdate(final List<ListItemData> listItemDatas, final GetDataTask task) {
      this.post(new Runnable() {
         @Override
         public void run() {
            int firstViewPos = 0;
            int firstHeight = 0;
            if(ChatBaseFragment.this.messageListView != null) {
               ChatBaseFragment.this.messageListView.setTranscriptMode(0);
               // To keep the view steady, the first chat row found from two rows below the top is
               // the anchor: its row id is looked up in the new list and its pixel top reused. If
               // row id 500 sits 40 px from the top and is index 30 of the new list, the list is
               // set to index 30 at 40 px.
               if(task != null && task.keepCurrentPosition()) {
                  int firstVisible = ChatBaseFragment.this.messageListView.getFirstVisiblePosition();
                  Object o = null;
                  int count = ChatBaseFragment.this.messageListView.getCount();
                  int i;
                  // Remember the first chat item below the top of the list to keep its position
                  for(i = firstVisible + 2; i < count; ++i) {
                     o = ChatBaseFragment.this.messageListView.getItemAtPosition(i);
                     if(o == null || o instanceof BaseChatItem) {
                        break;
                     }
                  }

                  if(o != null && o instanceof BaseChatItem) {
                     long rowId = ((BaseChatItem)o).getMsgRowId();

                     for(int j = 0; j < listItemDatas.size(); ++j) {
                        Object itemData = listItemDatas.get(j);
                        if(itemData instanceof BaseChatItem && ((BaseChatItem)itemData).getMsgRowId() == rowId) {
                           firstViewPos = j;
                           break;
                        }
                     }
                  }

                  // i - firstVisible turns the adapter position into an index among the child
                  // views on screen.
                  View anchorView = ChatBaseFragment.this.messageListView.getChildAt(i - firstVisible);
                  if(anchorView != null) {
                     firstHeight = anchorView.getTop();
                  }
               }

               // The new list replaces the old one before the adapter refresh, and the positions
               // below refer to it.
               ChatBaseFragment.this.listItems = listItemDatas;
               ChatBaseFragment.this.refreshMessageAdapter();
               if(task != null) {
                  // Action 8 selects row 5 and then smooth-scrolls to row 2, 60 scaled pixels from
                  // the top; on API 11 and later the spot is set again 300 ms later so the list
                  // ends exactly there.
                  if(8 == task.getAction()) {
                     ChatBaseFragment.this.messageListView.setSelection(5);
                     if(Build.VERSION.SDK_INT >= 11) {
                        ChatBaseFragment.this.messageListView.smoothScrollToPositionFromTop(2, HelperFunc.scale(60));
                        ChatBaseFragment.this.messageListView.postDelayed(new Runnable() {
                           @Override
                           public void run() {
                              ChatBaseFragment.this.messageListView.setSelectionFromTop(2, HelperFunc.scale(60));
                           }
                        }, 300L);
                     } else {
                        ChatBaseFragment.this.messageListView.smoothScrollToPosition(2);
                     }
                  } else if(task.getSearchRow() > 0L) {
                     // A load opened from a search hit selects row 1.
                     ChatBaseFragment.this.messageListView.setSelection(1);
                  }

                  if(task.keepCurrentPosition()) {
                     ChatBaseFragment.this.messageListView.setSelectionFromTop(firstViewPos, firstHeight);
                  }

                  // A scroll-to-bottom task scrolls unless it reports isRevReason while the user
                  // was away from the bottom.
                  if(task.scrollToBottom() && (!task.isRevReason() || ChatBaseFragment.this.scrolledToBottom)) {
                     ChatBaseFragment.this.scrollToBottomNow();
                  }
               }
            }

         }
      });
   }

   /**
    * The adapter is created once with the list view and rows; later calls hand it the new rows
    * through setData.
    */
   private void refreshMessageAdapter() {
      if(this.messageAdapter == null) {
         this.messageAdapter = new CacheCustomListViewAdapter(this.messageListView, this.listItems);
      } else {
         this.messageAdapter.setData(this.listItems);
      }

   }

   /**
    * atOnce posts the refresh immediately; otherwise it goes through postDelayedOnce with a 120 ms
    * delay.
    */
   @Override
   public void postRefreshListView(boolean atOnce) {
      if(atOnce) {
         this.post(this.refreshListRunnable);
      } else {
         this.postDelayedOnce(this.refreshListRunnable, 120L);
      }

   }

   /**
    * Redraws the current rows with transcript mode off, scrolling to the end only while
    * scrolledToBottom holds.
    */
   private void refreshMessageList() {
      if(this.messageListView != null) {
         this.messageListView.setTranscriptMode(0);
         if(this.messageAdapter != null) {
            this.messageAdapter.notifyDataSetChanged();
         }

         if(this.scrolledToBottom) {
            this.scrollToBottomNow();
         }
      }

   }

   protected boolean isGroup() {
      return this.chatProperty.isGroupChat();
   }

   /**
    * The icon is set from the state before the toggle: an open panel gets the emoticon icon and a
    * closed one the keypad icon, matching the state it toggles into. Closing the panel brings back
    * the keyboard; opening it queues a scroll to the bottom 100 ms later. The widget gets
    * imeHeight, which is 0 until a keyboard has been measured.
    */
   private void toggleEmojiPanel() {
      this.gifTabSelected = false;
      if(this.emojiToggleButton != null) {
         this.emojiToggleButton.setImageResource(this.emojiWidget != null && this.emojiWidget.inEmojiMode() ? R.drawable.chatting_btn_emoticon : R.drawable.chatting_btn_keypad);
      }

      if(this.emojiWidget != null) {
         if(this.emojiWidget.inEmojiMode()) {
            this.showIME();
         } else {
            this.postScrollToBottomLater();
         }

         this.emojiWidget.toggle(this.inputEditText, imeHeight);
      }

   }

   private void hideEmojiPanel() {
      if(this.emojiToggleButton != null) {
         this.emojiToggleButton.setImageResource(R.drawable.chatting_btn_emoticon);
      }

      if(this.emojiWidget != null) {
         this.emojiWidget.hideEmoji();
      }

   }

   protected void showIME() {
      CocoBaseActivity.showIME(this.inputEditText);
   }

   /**
    * Requests focus, then forces the soft keyboard with flag 2 (SHOW_FORCED) only when
    * hardKeyboardHidden is 2, meaning no hardware keyboard is exposed.
    */
   protected void forceShowIME() {
      this.inputEditText.requestFocus();
      if(BabaApplication.getAppContext().getResources().getConfiguration().hardKeyboardHidden == 2) {
         InputMethodManager imm = (InputMethodManager)BabaApplication.getAppContext().getSystemService("input_method");
         imm.showSoftInput(this.inputEditText, 2);
      }

   }

   /**
    * imeShown is cleared at once instead of waiting for the layout to grow back.
    */
   protected void hideIME() {
      hideIME(this.inputEditText, false);
      this.imeShown = false;
   }

   /**
    * Focus is requested 600 ms later and only when the field lacks it. Clearing focus is skipped
    * while the keyboard is shown.
    */
   public void setFieldFocused(boolean focused) {
      if(this.inputEditText != null) {
         if(focused) {
            if(!this.inputEditText.isFocused()) {
               this.inputEditText.postDelayed(new Runnable() {
                  @Override
                  public void run() {
                     if(ChatBaseFragment.this.inputEditText != null) {
                        try {
                           ChatBaseFragment.this.inputEditText.requestFocus();
                        } catch (Exception e) {
                           AZusLog.e("ChatBaseActivity", e);
                        }
                     }

                  }
               }, 600L);
            }
         } else if(this.inputEditText.isFocused() && !this.imeShown) {
            this.inputEditText.clearFocus();
         }
      }

   }

   /**
    * Before API 16 VideoCutActivity opens, otherwise VideoEditorActivity; both get the path and
    * this chat's session, type and name. A missing chatProperty is rebuilt from the intent, and an
    * invalid one cancels the editor.
    */
   private void openVideoEditor(String path) {
      ChatProperty property = this.chatProperty;
      if(this.chatProperty == null) {
         property = new ChatProperty(this.getChatIntent());
         if(!property.initOk()) {
            return;
         }
      }

      Intent intent;
      if(Build.VERSION.SDK_INT < 16) {
         intent = new Intent(this.context, VideoCutActivity.class);
      } else {
         intent = new Intent(this.context, VideoEditorActivity.class);
      }

      intent.putExtra("video_path", path);
      intent.putExtra("CHAT_SESSIONVALUE", property.getSessionValue());
      intent.putExtra("CHAT_TYPE", property.getChatType());
      intent.putExtra("chat_name", property.getChatTitle().toString());
      this.startActivity(intent);
   }

   // Devices on which the capture intent must not be given an output file
   private String[] videoIntentExcludedModels = new String[]{"SM-N900"};
   /**
    * Filled from videoIntentExcludedModels in onCreate.
    */
   private List<String> videoIntentExcludedList = new ArrayList<>();

   /**
    * Refuses during a group call room, a bibi call or without camera permission. The output file
    * extra is added only on API 18 and later on models not in the excluded list, yet
    * cameraOutputPath is stored either way so onActivityResult can look for the file.
    */
   private void takeVideo() {
      if(SomaVoipManager.getInstance().isInGroupCallRoom()) {
         ChatUtil.toastInVoip();
      } else if(SomaVoipManager.getInstance().isInBibiCall()) {
         ChatUtil.toastInBibiCall();
      } else if(!HelperFunc.hasCameraPermission(BabaApplication.getAppContext())) {
         HelperFunc.makeToast(BabaApplication.getAppContext(), R.string.baba_huawei_cameraaccess_tip, 0).show();
      } else {
         CocoBaseActivity.updateChecked.set(true);
         Intent intent = new Intent("android.media.action.VIDEO_CAPTURE");
         String output = MediaFileManager.newVideoPath();
         if(output != null) {
            if(Build.VERSION.SDK_INT >= 18 && !this.videoIntentExcludedList.contains(Build.MODEL)) {
               intent.putExtra("output", Uri.fromFile(new File(output)));
            }

            this.cameraOutputPath = output;
         }

         this.startActivityForResult(intent, ChatConstants.REQUEST_RESULT.REQUEST_CODE_TAKEVIDEO);
      }
   }

   /**
    * Needs storage; calls and a missing camera permission are refused with a toast. Otherwise the
    * tip setting is turned off, the tip hidden and PictureHelper starts the capture.
    */
   private void takeNordenoPhoto(boolean isVideo) {
      if(FileStore.isSDCardAvailable()) {
         if(SomaVoipManager.getInstance().isInGroupCallRoom()) {
            ChatUtil.toastInVoip();
         } else if(SomaVoipManager.getInstance().isInBibiCall()) {
            ChatUtil.toastInBibiCall();
         } else if(!HelperFunc.hasCameraPermission(BabaApplication.getAppContext())) {
            HelperFunc.makeToast(BabaApplication.getAppContext(), R.string.baba_huawei_cameraaccess_tip, 0).show();
         } else {
            SettingHelper.setTipNordenoInChat(false);
            if(this.nordenoTipView != null) {
               this.nordenoTipView.setVisibility(8);
            }

            CocoBaseActivity.updateChecked.set(true);
            this.pictureHelper.capturePhoto(isVideo, false);
         }
      }

   }

   /**
    * Same call checks as takeNordenoPhoto without the permission check; capturePhoto gets true as
    * its second argument here instead of false.
    */
   private void takePhoto(boolean isVideo) {
      CocoBaseActivity.updateChecked.set(true);
      if(FileStore.isSDCardAvailable()) {
         if(SomaVoipManager.getInstance().isInGroupCallRoom()) {
            ChatUtil.toastInVoip();
         } else if(SomaVoipManager.getInstance().isInBibiCall()) {
            ChatUtil.toastInBibiCall();
         } else {
            this.pictureHelper.capturePhoto(isVideo, true);
         }
      }

   }

   /**
    * Request code 8029 has no case in onActivityResult's switch, so its result goes to
    * PictureHelper.
    */
   private void openGallery() {
      if(FileStore.isSDCardAvailable()) {
         Intent galleryIntent = new Intent(this.context, GalleryActivity.class);
         galleryIntent.putExtra("chat_name", this.chatProperty.getChatTitle().toString());
         galleryIntent.putExtra("CHAT_SESSIONVALUE", this.chatProperty.getSessionValue());
         galleryIntent.putExtra("CHAT_TYPE", this.chatProperty.getChatType());
         this.startActivityForResult(galleryIntent, 8029);
      }

   }

   /**
    * Without GPS the dialog pointing to the location settings appears instead of the map.
    */
   private void openLocation() {
      if(!CocoLocationManager.isGPsAvalible()) {
         this.showGpsDialog();
      } else {
         Intent intent = new Intent(this.context, MapActivity.class);
         this.startActivityForResult(intent, ChatConstants.REQUEST_RESULT.REQUEST_CODE_LOCATION);
      }

   }

   /**
    * The '@' is appended first so the text watcher marks the mention position, then the GIF bot
    * (id -1001) is filled in after it and an empty search starts. The keyboard is forced only on
    * request and only while the emoji panel is closed.
    */
   private void startGifMention(boolean forceKb) {
      this.inputEditText.append("@");
      this.insertBotMention(BotFactory.getBotItem(-1001L));
      if(forceKb && !this.emojiWidget.inEmojiMode()) {
         this.forceShowIME();
      }

   }

   /**
    * The music tip setting is switched off and the tip hidden. The picker is pushed as a fragment,
    * and each chosen track is sent as its own message, with removeReplyMsg called once per track.
    */
   private void pickMusic() {
      SettingHelper.setTipMusicInChat(false);
      if(this.nordenoTipView != null) {
         this.nordenoTipView.setVisibility(8);
      }

      AudioSelectActivity fragment = new AudioSelectActivity();
      fragment.setDelegate(new AudioSelectActivity.AudioSelectActivityDelegate() {
         @Override
         public void didSelectAudio(List<MusicBlob> audios) {
            if(audios != null && audios.size() > 0) {
               for(MusicBlob blob : audios) {
                  ChatMessageHelper.sendMusic(ChatBaseFragment.this.chatProperty.getSessionValue(), blob, ChatBaseFragment.this.chatProperty.getChatType(), ChatMessageUtil.buildRelateMsg(ChatBaseFragment.this.chatControl.removeReplyMsg()));
               }
            }

         }
      });
      this.presentFragment(fragment, (Intent)null, true, true);
   }

   /**
    * Opens the system contacts picker; the result returns through the contact branch of
    * onActivityResult.
    */
   private void pickContact() {
      CocoBaseActivity.updateChecked.set(true);
      this.context.suppressLogout = true;
      Intent intent = new Intent("android.intent.action.PICK", ContactsContract.Contacts.CONTENT_URI);
      this.startActivityForResult(intent, ChatConstants.REQUEST_RESULT.REQUEST_CODE_PICK_CONTACT);
   }

   /**
    * Built once and then reused. OK opens the location source settings as a new task (268435456 is
    * FLAG_ACTIVITY_NEW_TASK); when no activity handles that, the general settings screen is tried
    * and a second failure is ignored.
    */
   private void showGpsDialog() {
      if(this.gpsDialog == null || !this.gpsDialog.isShowing()) {
         if(this.gpsDialog == null) {
            this.gpsDialog = CocoAlertDialog.newBuilder(this.getContext()).setTitle(R.string.open_gps_title).setMessage(R.string.open_gps).setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
               @Override
               public void onClick(DialogInterface dialog, int which) {
                  ChatBaseFragment.this.gpsDialog.dismiss();
                  Intent i = new Intent();
                  i.setAction("android.settings.LOCATION_SOURCE_SETTINGS");
                  i.setFlags(268435456);

                  try {
                     ChatBaseFragment.this.getContext().startActivity(i);
                  } catch (ActivityNotFoundException e) {
                     i.setAction("android.settings.SETTINGS");

                     try {
                        ChatBaseFragment.this.getContext().startActivity(i);
                     } catch (Exception ignored) {
                     }
                  }

               }
            }).create();
         }

         this.gpsDialog.show();
      }

   }

   /**
    * The text watchers use this as the check that the chat is set up before reacting to '@'.
    */
   protected boolean enableLongClick() {
      return this.chatProperty != null;
   }

   /**
    * Three layouts for the send area: server id chats use updateSendButtonForBot; an active GIF
    * bot mention shows the spinner while searching, otherwise the clear button, with send, voice
    * and camera hidden; other chats get the send icon and the voice/send swap from
    * updateVoiceSendState.
    */
   private void updateSendButtons(boolean showTyping) {
      if(this.chatProperty != null) {
         if(this.chatProperty.isServerId()) {
            this.updateSendButtonForBot();
         } else if(this.isGifSupported() && this.atSpanWatcher.isInBot()) {
            if(this.gifSearching) {
               this.botSearchingView.setVisibility(0);
               this.botClearButton.setVisibility(8);
               this.sendButton.setVisibility(8);
               this.voiceButton.setVisibility(8);
               this.cameraButton.setVisibility(8);
            } else {
               this.botSearchingView.setVisibility(8);
               this.botClearButton.setVisibility(0);
               this.sendButton.setVisibility(8);
               this.voiceButton.setVisibility(8);
               this.cameraButton.setVisibility(8);
            }
         } else {
            this.botSearchingView.setVisibility(8);
            this.botClearButton.setVisibility(8);
            this.sendButton.setImageResource(R.drawable.chatting_btn_send);
            this.updateVoiceSendState(showTyping);
         }
      }

   }

   /**
    * With text, send shows and voice and camera hide; with none, voice and camera come back.
    * Animations run only when showTyping is true, so restoring a draft switches buttons without
    * motion, and each runs only when a button actually changes visibility.
    */
   private void updateVoiceSendState(boolean showTyping) {
      if(this.inputEditText.getText().length() > 0) {
         if(this.sendButton.getVisibility() == 8) {
            if(showTyping) {
               this.sendButton.startAnimation(this.growFromCenterAnim);
            }

            this.sendButton.setVisibility(0);
         }

         this.voiceButton.setVisibility(8);
         if(this.cameraButton.getVisibility() != 8) {
            if(showTyping) {
               this.cameraButton.startAnimation(this.slideOutRightAnim);
            }

            this.cameraButton.setVisibility(8);
         }
      } else {
         this.sendButton.setVisibility(8);
         if(this.voiceButton.getVisibility() == 8) {
            if(showTyping) {
               this.voiceButton.startAnimation(this.growFromCenterAnim);
            }

            this.voiceButton.setVisibility(0);
         }

         if(this.cameraButton.getVisibility() != 0) {
            this.cameraButton.setVisibility(0);
            if(showTyping) {
               this.cameraButton.startAnimation(this.slideInRightAnim);
            }
         }
      }

   }

   /**
    * Bot chats have no voice button; send always shows but is enabled, with the active icon, only
    * when there is text.
    */
   private void updateSendButtonForBot() {
      this.sendButton.setVisibility(0);
      this.voiceButton.setVisibility(8);
      boolean hasText;
      if(this.inputEditText.getText().length() > 0) {
         hasText = true;
      } else {
         hasText = false;
      }

      this.sendButton.setEnabled(hasText);
      this.sendButton.setImageResource(hasText?R.drawable.chatting_btn_send:R.drawable.chatting_btn_send_d);
   }

   private ChatBaseFragment.MentionListView mentionList;
   private GifServiceImpl gifService;
   private MentionMemberAdapter mentionMemberAdapter;
   private LinearLayoutManager mentionLayoutManager;
   private MentionGifAdapter mentionGifAdapter;
   private GridLayoutManager gifGridLayoutManager;
   private ChatMentionContainer mentionContainer;
   private TextView giphyPoweredByText;
   private FrameLayout chatAnimContainer;
   private ChatAnimController chatAnimController;
   /**
    * True from searchGif until onGifQueryResult handles a result; updateSendButtons shows the
    * spinner while it is set.
    */
   private boolean gifSearching = false;
   /**
    * Last query sent to the GIF service; searchGif skips a query equal to it, and a new '@' resets
    * it to null so the next search always goes out.
    */
   private String lastGifQuery = null;
   private boolean gifTabSelected = false;

   private void startMemberMention() {
      this.startMention(false);
   }

   /**
    * No mention UI for an invalid chat. Without GIF support only group chats get the contact
    * picker, whose choice returns under REQUEST_CODE_USER_PICKER; with it, the inline member list
    * opens, listing bots when isBot is true.
    */
   private void startMention(boolean isBot) {
      if(!this.chatProperty.isChatInvalid()) {
         if(!this.isGifSupported()) {
            if(this.chatProperty.isGroupChat()) {
               Intent intent = new Intent(this.context, ContactPickerActivity.class);
               intent.putExtra("cocoIdIndex", this.chatProperty.getSessionValue());
               intent.putExtra("CHAT_TYPE", ChatConstants.CHAT_TYPE_GROUP);
               this.startActivityForResult(intent, ChatConstants.REQUEST_RESULT.REQUEST_CODE_USER_PICKER);
            }
         } else {
            this.showMemberMention((String)null, isBot);
         }

      }
   }

   private void hideMention() {
      this.setMentionVisible(false);
   }

   /**
    * Switches the shared list to the member layout and adapter and hides the GIPHY label. In a
    * group the other members are loaded from the group row, then the adapter shows the results for
    * key.
    */
   private void showMemberMention(String key, boolean isServerId) {
      this.setMentionVisible(true);
      this.mentionList.setLayoutManager(this.mentionLayoutManager);
      this.mentionList.setAdapter(this.mentionMemberAdapter);
      this.giphyPoweredByText.setVisibility(8);
      if(this.chatProperty.isGroupChat()) {
         GroupModel groupModel = GroupHelper.getGroupModel(this.chatProperty.getSessionValue());
         if(groupModel != null) {
            this.mentionMemberAdapter.setUserData(groupModel.getOtherUserModels());
         }
      }

      this.mentionMemberAdapter.setEnableBot(isServerId);
      this.mentionMemberAdapter.showSearchResult(key);
   }

   /**
    * Load-more results apply only while the container is visible and already showing GIFs; a first
    * page switches the list to the GIF grid and shows the label. Results are read from the GIF
    * table for that query, and an empty first page hides the container again.
    */
   private void showGifSearchResult(String gifQuery, boolean isLoadMore) {
      if(isLoadMore) {
         if(this.mentionContainer.getVisibility() != 0 || this.mentionList.getAdapter() != this.mentionGifAdapter) {
            return;
         }
      } else {
         this.setMentionVisible(true);
         this.mentionList.setLayoutManager(this.gifGridLayoutManager);
         this.mentionList.setAdapter(this.mentionGifAdapter);
         this.giphyPoweredByText.setVisibility(0);
      }

      List<GifModel> list = CocoDBFactory.getInstance().getGifDao().getSearchResult(gifQuery);
      if((list == null || list.size() == 0) && !isLoadMore) {
         this.setMentionVisible(false);
      }

      this.mentionGifAdapter.setData(list);
      this.mentionGifAdapter.notifyDataSetChanged();
   }

   /**
    * Showing needs GIF support; otherwise any call hides the container. While it shows, the parent
    * may not slide left and is told the emoji area is visible; hiding reverses both.
    */
   private void setMentionVisible(boolean visible) {
      if(visible && this.isGifSupported()) {
         this.mentionContainer.setVisibility(0);
         this.parentLayout.setCanLeftSlide(false);
         this.parentLayout.setEmojiVisible(true);
      } else {
         this.mentionContainer.setVisibility(8);
         this.parentLayout.setCanLeftSlide(true);
         this.parentLayout.setEmojiVisible(false);
      }

   }

   private boolean isGifSupported() {
      return SomaConfigMgr.getInstance().supportGif();
   }

   /**
    * The stored name gets an '@' prefix. In span mode performAtMember replaces the typed text
    * after the '@' up to the caret. In plain mode the '@' is already typed, so only the name is
    * inserted at the caret, or appended when the caret is before position 1.
    */
   private void insertAtMember(long uid, String name) {
      SimpleAtData atData = new SimpleAtData();
      atData.uid = uid;
      atData.name = "@" + name;
      this.atDatas.add(atData);
      int atIndex = this.inputEditText.getSelectionStart();
      if(this.isGifSupported()) {
         this.atSpanWatcher.performAtMember(atIndex, name, uid);
      } else if(atIndex >= 1) {
         this.inputEditText.getText().insert(atIndex, name);
      } else {
         this.inputEditText.append(name);
      }

      this.inputEditText.requestFocus();
   }

   /**
    * Uses the user id as the name when the name is empty and adds a trailing space, which
    * memberTextWatcher needs to recognize a mention being backspaced. In span mode the list
    * closes; in plain mode the keyboard is shown again after the picker.
    */
   private void insertAtByUid(long uid, String name) {
      String mentionName;
      if(TextUtils.isEmpty(name)) {
         mentionName = uid + " ";
      } else {
         mentionName = name + " ";
      }

      this.insertAtMember(uid, mentionName);
      if(this.isGifSupported()) {
         this.setMentionVisible(false);
      } else {
         this.showIME();
      }

   }

   /**
    * Bots without a mention name are ignored. The bot type serves as the uid, and a negative one
    * keeps the at-flag in performAtMember so the GIF query can follow; an empty search then
    * starts.
    */
   private void insertBotMention(BotItem botItem) {
      String name = botItem.getMentionName();
      if(name != null) {
         name += " ";
         this.insertAtMember(botItem.getBotType(), name);
         this.setMentionVisible(false);
         this.searchGif("");
      }

   }

   /**
    * Null becomes empty and the query is trimmed, so 'cats ' and 'cats' are one query and the
    * second call does nothing. A new query starts a search, marks it pending and hides the current
    * list until the result arrives.
    */
   private void searchGif(String query) {
      if(query == null) {
         query = "";
      }

      query = query.trim();
      if(this.gifService == null) {
         this.gifService = new GifServiceImpl();
      }

      if(this.lastGifQuery == null || !query.equals(this.lastGifQuery)) {
         this.gifService.searchGif(query);
         this.gifSearching = true;
         this.lastGifQuery = query;
         this.hideMention();
      }

   }

   /**
    * Starts the next page. gifSearching is false only while updateSendButtons runs, so the clear
    * button shows rather than the spinner, and true again afterwards so onGifQueryResult accepts
    * the page.
    */
   private void loadMoreGifs() {
      if(this.gifService != null) {
         this.gifService.loadMoreGif();
         this.gifSearching = false;
         this.updateSendButtons(true);
         this.gifSearching = true;
      }

   }

   /**
    * A null query passes the first check. Whether or not anything was shown, the search ends here
    * and the send area is redrawn.
    */
   private void onGifQueryResult(int code, String query, boolean isLoadMore) {
      // A result is shown only while a search is pending. Once the '@' is removed, gifSearching is
      // false and late results are dropped. Results for an earlier query are ignored.
      if(query != null && !query.equals(this.lastGifQuery)) {
         return;
      }

      if(this.gifSearching) {
         this.showGifSearchResult(query, isLoadMore);
      }

      this.gifSearching = false;
      this.updateSendButtons(true);
   }

   /**
    * suppressTextChange is set before setText so the watchers treat the restored text as not
    * typed: no '@' trigger, typing notice or button animation, and the watcher's afterTextChanged
    * clears the flag. The caret goes to the end, and mention data and spans are rebuilt from the
    * draft.
    */
   private void restoreDraft() {
      DraftModel draft = SessionUtil.getDraft(this.chatProperty.getSessionId(), this.chatProperty.getChatType());
      this.suppressTextChange = true;
      if(draft != null && !TextUtils.isEmpty(draft.draft)) {
         this.inputEditText.setText(draft.draft);
         this.inputEditText.setSelection(draft.draft.length());
         this.draftText = draft.draft;
         if(draft.atDatas != null) {
            // The draft keeps its mentions as TimedText entries: the name as text, the uid as time.
            this.atDatas = new ArrayList<>();
            for(TimedText mention : draft.atDatas) {
               SimpleAtData atData = new SimpleAtData();
               atData.name = mention.text;
               atData.uid = mention.time;
               this.atDatas.add(atData);
            }
         }

         if(this.atSpanWatcher != null) {
            this.atSpanWatcher.restoreAtSpans(draft);
         }
      } else {
         this.draftText = "";
         this.inputEditText.setText("");
      }

   }

   /**
    * Posted to the list's message queue, then performed by scrollToUIThread with transcript mode
    * off.
    */
   @Override
   public void postScrollTo(final int pos) {
      this.messageListView.post(new Runnable() {
         @Override
         public void run() {
            ChatBaseFragment.this.scrollToUIThread(pos);
         }
      });
   }

   protected void scrollToUIThread(int pos) {
      this.messageListView.setTranscriptMode(0);
      this.messageListView.setSelection(pos);
      this.messageListView.clearFocus();
   }

   protected void postScrollToBottom() {
      this.messageListView.post(this.scrollToBottomTask);
   }

   protected void postScrollToBottomLater() {
      this.messageListView.postDelayed(this.scrollToBottomTask, 100L);
   }

   /**
    * Marks the list as at the bottom and selects position size, one past the last row index; an
    * empty list selects 1. The size is read under a lock on listItems.
    */
   private void scrollToBottomNow() {
      AZusLog.d("ChatBaseActivity", "scrollToUIBottom,size=" + this.listItems.size());
      this.scrolledToBottom = true;
      int size;
      synchronized(this.listItems) {
         size = this.listItems.size();
      }

      if(size > 0) {
         this.messageListView.setSelection(size);
      } else {
         this.messageListView.setSelection(1);
      }

   }

   /**
    * Called by PictureHelper with a captured picture; nothing is sent unless the file exists and
    * chatProperty is set.
    */
   @Override
   public void setPicture(File f, ChatMessageModel relatedMsg) {
      if(f != null && f.exists() && this.chatProperty != null) {
         ChatMessageHelper.sendPic(this.chatProperty.getSessionValue(), f.getAbsolutePath(), this.chatProperty.getChatType(), ChatMessageUtil.buildRelateMsg(relatedMsg));
      }

   }

   @Override
   public void setOriginalPicture(String originalPath, ChatMessageModel relatedMsg) {
      if(!TextUtils.isEmpty(originalPath) && this.chatProperty != null) {
         ChatMessageHelper.sendOriginalPic(this.chatProperty.getSessionValue(), originalPath, this.chatProperty.getChatType(), ChatMessageUtil.buildRelateMsg(relatedMsg));
      }

   }

   /**
    * PictureHelper gets the reply to attach to the picture from the control's removeReplyMsg.
    */
   @Override
   public ChatMessageModel getRelatedMessage() {
      return this.chatControl.removeReplyMsg();
   }

   @Override
   public Integer[] needCropImage(File f) {
      return null;
   }

   /**
    * Watcher used when GIFs are not supported. It opens the contact picker when an '@' is typed
    * and removes a whole mention when the space after its name is backspaced.
    */
   private TextWatcher memberTextWatcher = new TextWatcher() {
      private int lastStart = 0;
      private int lastCount = 0;
      private boolean deleteAtPending = false;
      private int deleteStart = 0;
      private int deleteLength = 0;
      private boolean pendingAtDelete = false;
      // Matches an '@' mention ending in its trailing space at the end of the string; group 1 is
      // the whole '@name ' text that is compared with atDatas.
      private String atNameRegex = "(@(.*) )$";
      private Pattern atNamePattern;
      private boolean unusedFlag;

      {
         this.atNamePattern = Pattern.compile(this.atNameRegex);
         this.unusedFlag = false;
      }

      // The '@' flag is reset for every change; a backspace over a mention's trailing space
      // records the range that afterTextChanged deletes.
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
         this.deleteAtPending = false;
         if(this.handleDeleteAt(s, start, count, after)) {
            this.pendingAtDelete = true;
         }

      }

      // Remembers the changed range for emoji conversion; outside a restore, a typed '@' sets
      // deleteAtPending, which here means the picker should open.
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
         this.lastStart = start;
         this.lastCount = count;
         if(ChatBaseFragment.this.enableLongClick() && !ChatBaseFragment.this.suppressTextChange) {
            if(this.isAtTrigger(s, start, before, count)) {
               this.deleteAtPending = true;
            }

         }
      }

      // A pending '@' only redraws the buttons and opens the picker. Otherwise the suppress flag
      // is cleared, a typing notice may go out, emoji in the changed range are converted, the name
      // tip is checked on the first edit, and a recorded mention deletion runs last.
      @Override
      public void afterTextChanged(Editable s) {
         boolean userInput = !ChatBaseFragment.this.suppressTextChange;
         if(this.deleteAtPending && ChatBaseFragment.this.enableLongClick()) {
            ChatBaseFragment.this.updateSendButtons(!ChatBaseFragment.this.suppressTextChange);
            ChatBaseFragment.this.startMemberMention();
            AZusLog.d("ChatBaseActivity", " delete at " + s.toString());
         } else {
            ChatBaseFragment.this.suppressTextChange = false;
            if(userInput) {
               ChatBaseFragment.this.sendTypingText();
            }

            ChatBaseFragment.this.updateSendButtons(userInput);
            EmojiFactory.setText2(ChatBaseFragment.this.inputEditText, this.lastStart, this.lastStart + this.lastCount);
            if(!ChatBaseFragment.this.hasTyped) {
               ChatBaseFragment.this.hasTyped = true;
               ChatBaseFragment.this.updateNameTip();
            }

            if(this.pendingAtDelete) {
               this.pendingAtDelete = false;
               this.deleteAtName(s);
            }
         }

      }

      // A single inserted '@' counts at the start, after a space, or after a character that is
      // neither letter nor digit: 'hi @' and ',@' trigger, 'a@' does not, which leaves text like
      // name@host alone.
      private boolean isAtTrigger(CharSequence s, int start, int before, int count) {
         boolean result = false;
         boolean condValid = count == 1 && s.length() > 0 && s.length() > start && before == 0;
         if(condValid && s.charAt(start) == '@') {
            if(start > 0 && s.charAt(start - 1) != ' ') {
               char prev = s.charAt(start - 1);
               if(prev != ' ' && !HelperFunc.isAlpha(prev) && !HelperFunc.isDigital(prev)) {
                  result = true;
               }
            } else {
               result = true;
            }
         }

         return result;
      }

      // Detects a backspace on the trailing space of a mentioned name, so the whole name can be removed
      private boolean handleDeleteAt(CharSequence tempStr, int selectionEnd, int before, int count) {
         // Runs only with mentions present, for a one-character deletion at the end. In 'hi @Ann '
         // (8 chars), deleting index 7 searches from the last '@' at 3; '@Ann ' matches a stored
         // name, which leaves atDatas, and deleteStart 3 with deleteLength 4 cut the remaining
         // '@Ann', leaving 'hi '.
         if(ChatBaseFragment.this.atDatas.size() == 0) {
            return false;
         } else if(before == 1 && count == 0 && selectionEnd >= 0 && selectionEnd >= tempStr.length() - 1) {
            try {
               String findMatchingAtName = tempStr.subSequence(0, selectionEnd + 1).toString();
               int index = findMatchingAtName.lastIndexOf('@');

               // Earlier '@' signs are tried in turn when the nearest one does not form a stored
               // mention.
               while(index >= 0) {
                  String str = findMatchingAtName.substring(index);
                  Matcher matcher = this.atNamePattern.matcher(str);
                  AZusLog.d("XIANZHEZLOGTAG", "isDeleteAt str = " + str);
                  if(matcher.find()) {
                     AZusLog.d("XIANZHEZLOGTAG", "isDeleteAt found");
                     String group = str.subSequence(matcher.start(1), matcher.end(1)).toString();
                     AZusLog.d("XIANZHEZLOGTAG", "isDeleteAt group = " + group);
                     boolean isValidName = false;
                     Iterator<SimpleAtData> i = ChatBaseFragment.this.atDatas.iterator();

                     while(i.hasNext()) {
                        SimpleAtData data = i.next();
                        if(data.name != null && data.name.equals(group)) {
                           isValidName = true;
                           i.remove();
                           break;
                        }
                     }

                     AZusLog.d("XIANZHEZLOGTAG", "isDeleteAt isValidName = " + isValidName + ", mAtDatas.size() = " + ChatBaseFragment.this.atDatas.size());
                     if(isValidName) {
                        this.deleteStart = index + matcher.start(1);
                        // One less than the group because the key press itself deletes the
                        // trailing space.
                        this.deleteLength = group.length() - 1;
                        AZusLog.d("XIANZHEZLOGTAG", "isDeleteAt deleteStart = " + this.deleteStart + ", deleteEnd = " + (this.deleteStart + this.deleteLength));
                        return true;
                     }
                  }

                  index = findMatchingAtName.lastIndexOf('@', index - 1);
               }
            } catch (Exception e) {
               e.printStackTrace();
            }
         }

         return false;
      }

      private void deleteAtName(Editable s) {
         s.delete(this.deleteStart, this.deleteStart + this.deleteLength);
         AZusLog.d("XIANZHEZLOGTAG", "onDeleteAtName deleteStart = " + this.deleteStart + ", deleteEnd = " + (this.deleteStart + this.deleteLength));
         this.deleteStart = 0;
         this.deleteLength = 0;
      }
   };
   /**
    * Created in every chat, though attached to the field only with GIF support; updateSendButtons
    * and restoreDraft still call into it.
    */
   private ChatBaseFragment.AtMentionWatcher atSpanWatcher = new ChatBaseFragment.AtMentionWatcher();
   /**
    * Set on the first afterTextChanged of either watcher, including the one caused by restoring a
    * draft; updateNameTip shows the name tip only after it.
    */
   private boolean hasTyped;

   /**
    * Outside group chats the tip shows only for a partner who is not an app user, when one's own
    * name is empty and something has been typed; other cases hide it. A missing logged-in user
    * leaves it untouched.
    */
   private void updateNameTip() {
      if(this.chatProperty != null && !this.chatProperty.isGroupChat()) {
         if(!this.chatProperty.isBabaUser()) {
            CurrentUser currentSelf = LoginedUserMgr.getCurrentLoginedUser();
            if(currentSelf == null) {
               return;
            }

            if(TextUtils.isEmpty(currentSelf.getName()) && this.hasTyped) {
               this.nameTipView.setVisibility(0);
               this.nameTipView.startAnimation(this.timeSlideInAnim);
               return;
            }
         }

         this.nameTipView.setVisibility(8);
      }

   }

   /**
    * The controller is told only if recordId still equals the current recording token, so a late
    * call for an old recording changes nothing. The popup is built once without focus or touch,
    * placed with gravity 53 (top and right) 4 dp from the right and 31 dp above the voice button's
    * top; a repeat call while showing only restarts the one-second hide.
    */
   @Override
   public void showRecordTooShort(final long recordId) {
      this.post(new Runnable() {
         @Override
         public void run() {
            if(recordId == ChatAudioManager.recordToken) {
               ChatBaseFragment.this.getVoiceController().tipTooShort();
            }

         }
      });
      if(this.recordTooShortPopup == null) {
         View popupView = LayoutInflater.from(this.getContext()).inflate(R.layout.record_tooshort_popup, (ViewGroup)null);
         this.recordTooShortPopup = new PopupWindow(popupView, -2, -2);
         this.recordTooShortPopup.setFocusable(false);
         this.recordTooShortPopup.setTouchable(false);
         this.recordTooShortPopup.setOutsideTouchable(false);
      }

      this.post(new Runnable() {
         @Override
         public void run() {
            if(ChatBaseFragment.this.recordTooShortPopup.isShowing()) {
               ChatBaseFragment.this.removeCallbacks(ChatBaseFragment.this.hidePopupTask);
               ChatBaseFragment.this.postDelayed(ChatBaseFragment.this.hidePopupTask, 1000L);
            } else {
               int[] location = new int[2];
               ChatBaseFragment.this.voiceButton.getLocationOnScreen(location);
               ChatBaseFragment.this.recordTooShortPopup.showAtLocation(ChatBaseFragment.this.voiceButton, 53, (int)HelperFunc.dip2px(4.0F), location[1] - (int)HelperFunc.dip2px(31.0F));
               ChatBaseFragment.this.postDelayed(ChatBaseFragment.this.hidePopupTask, 1000L);
            }

         }
      });
   }

   /**
    * Built once, capturing the first cocoId; later calls show the same dialog. Confirm shows a
    * loading view and sends the block request, whose result arrives as a broadcast.
    */
   private void showBlockDialog(final long cocoId) {
      if(this.blockDialog == null || !this.blockDialog.isShowing()) {
         if(this.blockDialog == null) {
            this.blockDialog = CocoAlertDialog.newBuilder(this.context).setTitle(R.string.confirm_tag).setMessage(R.string.user_block_description).setPositiveButton(R.string.confirm_tag, new DialogInterface.OnClickListener() {
               @Override
               public void onClick(DialogInterface dialog, int which) {
                  ChatBaseFragment.this.blockDialog.dismiss();
                  ChatBaseFragment.this.context.showCancelableLoading();
                  BlockHelper.blockContact(cocoId);
               }
            }).setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
               @Override
               public void onClick(DialogInterface dialog, int which) {
                  ChatBaseFragment.this.blockDialog.dismiss();
               }
            }).create();
         }

         this.blockDialog.show();
      }

   }

   /**
    * The session id prefixed with '+' is the phone number passed either to a new contact or to
    * adding onto an existing one.
    */
   private void showAddContactDialog() {
      if(this.addContactDialog == null || !this.addContactDialog.isShowing()) {
         if(this.addContactDialog == null) {
            this.addContactDialog = CocoAlertDialog.newBuilder(this.context).setMessage(R.string.baba_chats_createoradd_dialog).setPositiveButton(R.string.opinion_new, new DialogInterface.OnClickListener() {
               @Override
               public void onClick(DialogInterface dialog, int which) {
                  ChatBaseFragment.this.addContactDialog.dismiss();
                  SystemContactUtils.startLocalFriendAddActivity(ChatBaseFragment.this.context, "+" + ChatBaseFragment.this.chatProperty.getSessionId(), (String)null);
               }
            }).setNegativeButton(R.string.baba_common_existing, new DialogInterface.OnClickListener() {
               @Override
               public void onClick(DialogInterface dialog, int which) {
                  ChatBaseFragment.this.addContactDialog.dismiss();
                  Intent intent = new Intent();
                  intent.setClass(ChatBaseFragment.this.getContext(), SelectContacts2Activity.class);
                  intent.setAction(SelectContacts2Activity.ADD_TO_EXISTING_CONTACT_ACTION);
                  intent.putExtra(SelectContacts2Activity.EXTRA_PHONE_NUMBER, "+" + ChatBaseFragment.this.chatProperty.getSessionId());
                  ChatBaseFragment.this.startActivity(intent);
               }
            }).create();
         }

         this.addContactDialog.show();
      }

   }

   /**
    * Passes the reconnect on to the chat control.
    */
   @Override
   protected void onReconnectSucess() {
      super.onReconnectSucess();
      if(this.chatControl != null) {
         this.chatControl.onReconnectSucess();
      }

   }

   @Override
   protected void setTopCallItemChatGone() {
      if(this.callItemView != null) {
         this.callItemView.setVisibility(8);
      }

   }

   /**
    * Shows the running time text carried by the call broadcast.
    */
   @Override
   protected void setTopCallItemChatText(Intent intent) {
      String runStr = intent.getStringExtra("voip_running_time_key");
      if(this.callTimeView2 != null) {
         this.callTimeView2.setText(runStr);
      }

   }

   @Override
   protected void setTopCallItemChatVisibile() {
      if(this.callItemView != null) {
         this.callItemView.setVisibility(0);
      }

   }

   private Intent getChatIntent() {
      return this.getIntent();
   }

   /**
    * The hosting activity must implement MainTabFragment.ViewOnCreatedListener; otherwise the cast
    * throws ClassCastException.
    */
   @Override
   public void onAttach(CocoBaseActivity activity) {
      super.onAttach(activity);
      this.viewCreatedListener = (MainTabFragment.ViewOnCreatedListener)activity;
   }

   /**
    * Tells the activity the view exists, or logs when no listener was attached.
    */
   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      if(this.viewCreatedListener != null) {
         this.viewCreatedListener.viewOnCreatedListen();
      } else {
         AZusLog.d("ChatBaseActivity", "mViewOnCreatedListener == null");
      }

   }

   @Override
   public int getFragmentIndex() {
      return SomaFragmentPageUtil.FRAGMENT_CHAT;
   }

   /**
    * Runs in a post. At zero or below with a toast already made, the toast is cancelled and the
    * controller gets an up event with no MotionEvent, closing the recording UI; otherwise 'Ns' is
    * shown, e.g. '5s' for 5. With no toast yet, a count of 0 takes the else branch and shows '0s'.
    */
   @Override
   public void countDownTip(final int left) {
      this.post(new Runnable() {
         @Override
         public void run() {
            if(left <= 0 && ChatBaseFragment.this.countDownToast != null) {
               ChatBaseFragment.this.countDownToast.cancel();
               ChatBaseFragment.this.getVoiceController().dealUpEvent((MotionEvent)null);
            } else {
               String tip = left + "s";
               if(ChatBaseFragment.this.countDownToast == null) {
                  ChatBaseFragment.this.countDownToast = HelperFunc.makeToast(ChatBaseFragment.this.context, tip, 0);
               } else {
                  ChatBaseFragment.this.countDownToast.setText(tip);
               }

               ChatBaseFragment.this.countDownToast.show();
            }

         }
      });
   }

   protected EditText getEmojiEditText() {
      return this.inputEditText;
   }

   @Override
   public void onEmojiconClicked(Emojicon emojicon) {
      EmojiWidgetChat.input(this.getEmojiEditText(), emojicon);
   }

   @Override
   public void onEmojiconBackspaceClicked(View v) {
      EmojiWidgetChat.backspace(this.getEmojiEditText());
   }

   /**
    * Sends a GIF picked in the emoji panel with the pending reply, when sending is allowed.
    */
   @Override
   public void onGifClicked(GifModel gifItem) {
      if(this.canSendMessage() && gifItem != null && this.chatProperty != null && this.chatControl != null) {
         ChatMessageHelper.sendGif(this.chatProperty.getSessionValue(), gifItem, this.chatProperty.getChatType(), ChatMessageUtil.buildRelateMsg(this.chatControl.removeReplyMsg()));
      }

   }

   /**
    * True when a followed public account has message receiving switched off; the confirm dialog,
    * built once, switches it back on. canSendMessage treats true as a reason not to send.
    */
   private boolean showPublicAccountTurnOn() {
      boolean result = false;
      if(this.chatProperty != null && this.chatProperty.ispublicAccountChat() && this.chatProperty.getM_publicAccount() != null && this.chatProperty.getM_publicAccount().isFollow() && !this.chatProperty.getM_publicAccount().isReceiveMsg()) {
         result = true;
         if(this.publicAccountDialog == null) {
            this.publicAccountDialog = CocoAlertDialog.newBuilder(this.context).setTitle(R.string.confirm_tag).setMessage(R.string.baba_publicaccount_turnoncfm).setPositiveButton(R.string.confirm_tag, new DialogInterface.OnClickListener() {
               @Override
               public void onClick(DialogInterface dialog, int which) {
                  ChatBaseFragment.this.showLoadingDialog();
                  PublicAccountServiceImpl.getInstance().AlterReceiveOfficialMessage(ChatBaseFragment.this.chatProperty.getSessionValue(), true);
               }
            }).setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
               @Override
               public void onClick(DialogInterface dialog, int which) {
               }
            }).create();
         }

         if(!this.publicAccountDialog.isShowing()) {
            this.publicAccountDialog.show();
         }
      }

      return result;
   }

   /**
    * Sends the sticker with the pending reply when sending is allowed.
    */
   @Override
   public void onStickerClicked(long stickerSetId, long stickerId) {
      if(this.canSendMessage()) {
         ChatMessageHelper.sendSticker(this.chatProperty.getSessionValue(), stickerSetId, stickerId, this.chatProperty.getChatType(), ChatMessageUtil.buildRelateMsg(this.chatControl.removeReplyMsg()));
      }

   }

   /**
    * Deletion happens on the server; the loading dialog stays until handleGifDeleted gets the
    * result broadcast.
    */
   @Override
   public void onGifClickDelete(GifModel gif) {
      if(gif != null) {
         this.showLoadingDialog();
         GifServiceImpl.deleteGifOnServer(gif.getGifid());
      }

   }

   /**
    * Checks in order: a logged-in user, the public account prompt, then in one-to-one chats a
    * blocked partner, and for non-app partners an own name, service support and free SMS support.
    * Each failure shows a dialog or opens a screen and returns false, so callers only need to
    * stop. Group and public account chats pass after the first two checks.
    */
   private boolean canSendMessage() {
      boolean result = false;
      if(this.chatProperty != null) {
         CurrentUser currentSelf = LoginedUserMgr.getCurrentLoginedUser();
         if(currentSelf != null && !this.showPublicAccountTurnOn()) {
            if(this.chatProperty.isP2pChat()) {
               if(this.chatProperty.isInBlackList()) {
                  CocoAlertDialog.newBuilder(this.context).setMessage(R.string.baba_unblock_msg).setPositiveButton(R.string.unblock_user, new DialogInterface.OnClickListener() {
                     @Override
                     public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        ChatBaseFragment.this.context.showCancelableLoading();
                        BlockHelper.unBlockUser(ChatBaseFragment.this.chatProperty.getSessionValue());
                     }
                  }).setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                     @Override
                     public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                     }
                  }).create().show();
                  return result;
               }

               if(!this.chatProperty.isBabaUser()) {
                  if(TextUtils.isEmpty(currentSelf.getName())) {
                     Intent intent = new Intent(this.context, EnterYourNameActivity.class);
                     this.startActivity(intent);
                     return result;
                  }

                  // Service support and free SMS are checked separately, each with its own
                  // message.
                  long needChat = this.chatProperty.getSessionValue();
                  if(!SomaConfigMgr.getInstance().supportSomaService(needChat)) {
                     CocoAlertDialog.newBuilder(this.context).setMessage(R.string.baba_freesmsoff_countrynosup).setNeutralButton(R.string.OK, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                           dialog.dismiss();
                        }
                     }).create().show();
                     return result;
                  }

                  if(!SomaConfigMgr.getInstance().supportFreeSms(this.chatProperty.getSessionValue())) {
                     CocoAlertDialog.newBuilder(this.context).setMessage(String.format(HelperFunc.getString(R.string.baba_freesms_offpaynot), this.chatProperty.getChatTitle())).setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                           dialog.dismiss();
                           ChatUtil.goInviteSms(ChatBaseFragment.this.context, "+" + ChatBaseFragment.this.chatProperty.getSessionId(), R.string.baba_invite_sms);
                        }
                     }).setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                           dialog.dismiss();
                        }
                     }).create().show();
                     return result;
                  }
               }
            }

            result = true;
         }
      }

      return result;
   }

   /**
    * Synchronized so touch handling and recorder callbacks build only one controller.
    */
   private synchronized IVoiceViewControl getVoiceController() {
      if(this.voiceController == null) {
         this.voiceController = new VoiceSlideController(this.context, this.chatProperty);
      }

      return this.voiceController;
   }

   /**
    * Voice needs an empty input, since the same spot shows the send button when there is text.
    */
   private boolean canStartVoice() {
      return this.inputEditText.getText().length() == 0 && this.canSendMessage();
   }

   /**
    * At most one typing notice per 3 seconds: keystrokes at 0, 1.5 and 3.2 seconds send notices at
    * 0 and 3.2, because 3200 ms is over the 3000 ms gap.
    */
   private void sendTypingText() {
      long elapse = System.currentTimeMillis() - this.lastTextInputTime;
      if(elapse > 3000L && this.chatProperty != null) {
         ChatMessageHelper.sendP2pInputingText(this.chatProperty.getSessionValue(), this.chatProperty.getChatType());
         this.lastTextInputTime = System.currentTimeMillis();
      }

   }

   /**
    * Sent on every press, resetting the clock so tipUpdateTime's repeats count from here.
    */
   private void sendTypingVoice() {
      if(this.chatProperty != null) {
         ChatMessageHelper.sendP2pInputingVoice(this.chatProperty.getSessionValue(), this.chatProperty.getChatType());
         this.lastVoiceInputTime = System.currentTimeMillis();
      }

   }

   /**
    * Called with each recording length update; the controller's time display is updated in a post,
    * and the speaking notice repeats once more than 3 seconds have passed.
    */
   @Override
   public void tipUpdateTime(final long recordLength) {
      this.post(new Runnable() {
         @Override
         public void run() {
            ChatBaseFragment.this.getVoiceController().tipRecordTime(recordLength);
         }
      });
      long elapse = System.currentTimeMillis() - this.lastVoiceInputTime;
      if(elapse > 3000L && this.chatProperty != null) {
         ChatMessageHelper.sendP2pInputingVoice(this.chatProperty.getSessionValue(), this.chatProperty.getChatType());
         this.lastVoiceInputTime = System.currentTimeMillis();
      }

   }

   /**
    * Plays the done sound unless the chat is muted, then sends the voice file and duration with
    * the pending reply.
    */
   @Override
   public void onRecordEnd(SimpleRecordResult data) {
      if(data != null && this.chatProperty != null) {
         if(!this.chatProperty.isSilent()) {
            CocoSoundPool.getInstance().playRecordOk();
         }

         ChatMessageHelper.sendVoice(this.chatProperty.getSessionValue(), data.getFile(), data.getDuration(), this.chatProperty.getChatType(), ChatMessageUtil.buildRelateMsg(this.chatControl.removeReplyMsg()));
      }

   }

   /**
    * Only group chats take the new title; showTypingSubtitle(null) then redraws the group
    * subtitle.
    */
   @Override
   public void updateTitle(String title) {
      if(this.chatProperty.isGroupChat()) {
         EmojiFactory.setText(this.titleView, title);
         this.showTypingSubtitle((String)null);
      }

   }

   @Override
   public void updateAvatar() {
      if(this.chatProperty.isGroupChat()) {
         this.refreshAvatar();
      }

   }

   private void updateTitleBarLater() {
      this.post(new Runnable() {
         @Override
         public void run() {
            ChatBaseFragment.this.updateTitleBar();
         }
      });
   }

   /**
    * Rebuilds the action bar menu from scratch. In select mode only Cancel (id 2) shows. Otherwise
    * the call button (id 0) and info button (id 1) follow the chat type: the team chat gets
    * neither; the news chat, groups and public accounts get info only; other chats get both.
    */
   @Override
   public void updateTitleBar() {
      if(this.chatProperty != null) {
         this.clearMenu();
         int showInfo;
         int showCall;
         if(this.chatControl != null && this.chatControl.isSelectMode()) {
            this.addRightButton(2, new SomaActionbarBaseFragment.MenuItemData(2, R.string.Cancel, -1, 0, new SomaActionbarBaseFragment.RightBtnClickListener() {
               @Override
               public void onClick() {
                  ChatBaseFragment.this.chatControl.setSelectMode(false);
               }
            }));
            this.onMenuItemDataChanged();
         } else {
            if(this.chatProperty.isP2pChat()) {
               if(this.chatProperty.isCocoTeam()) {
                  showInfo = 0;
                  showCall = 0;
               } else if(this.chatProperty.isSomaNews()) {
                  showInfo = 1;
                  showCall = 0;
               } else {
                  showInfo = 1;
                  showCall = 1;
               }
            } else if(this.chatProperty.isGroupChat()) {
               showInfo = 1;
               showCall = 0;
            } else if(this.chatProperty.ispublicAccountChat()) {
               showInfo = 1;
               showCall = 0;
            } else {
               showInfo = 1;
               showCall = 1;
            }

            if(showCall != 0) {
               // A partner outside the app gets a plain call with mode 0. App users get the button
               // chosen by VoipUtil.getSupportType: 0 and 2 use the call icon, 1 and 3 the video
               // icon, each dialing with its own arguments; other values add no call button.
               if(!this.chatProperty.isBabaUser()) {
                  this.addRightButton(0, new SomaActionbarBaseFragment.MenuItemData(0, R.string.chats_call, R.drawable.btn_call, 0, new SomaActionbarBaseFragment.RightBtnClickListener() {
                     @Override
                     public void onClick() {
                        ChatUtil.doDialAction(ChatBaseFragment.this.context, ChatBaseFragment.this.chatProperty.getSessionValue(), 0);
                     }
                  }));
               } else {
                  switch(VoipUtil.getSupportType()) {
                  case 0:
                     this.addRightButton(0, new SomaActionbarBaseFragment.MenuItemData(0, R.string.chats_call, R.drawable.btn_call, 0, new SomaActionbarBaseFragment.RightBtnClickListener() {
                        @Override
                        public void onClick() {
                           ChatUtil.doDialAction(ChatBaseFragment.this.context, ChatBaseFragment.this.chatProperty.getSessionValue(), -1);
                        }
                     }));
                     break;
                  case 1:
                     this.addRightButton(0, new SomaActionbarBaseFragment.MenuItemData(0, R.string.chats_call, R.drawable.btn_videocall, 0, new SomaActionbarBaseFragment.RightBtnClickListener() {
                        @Override
                        public void onClick() {
                           ChatUtil.doDialAction(ChatBaseFragment.this.context, ChatBaseFragment.this.chatProperty.getSessionValue(), -1, "chat");
                        }
                     }));
                     break;
                  case 2:
                     this.addRightButton(0, new SomaActionbarBaseFragment.MenuItemData(0, R.string.chats_call, R.drawable.btn_call, 0, new SomaActionbarBaseFragment.RightBtnClickListener() {
                        @Override
                        public void onClick() {
                           ChatUtil.doDialAction(ChatBaseFragment.this.context, ChatBaseFragment.this.chatProperty.getSessionValue(), 0);
                        }
                     }));
                     break;
                  case 3:
                     this.addRightButton(0, new SomaActionbarBaseFragment.MenuItemData(0, R.string.chats_call, R.drawable.btn_videocall, 0, new SomaActionbarBaseFragment.RightBtnClickListener() {
                        @Override
                        public void onClick() {
                           ChatUtil.doDialAction(ChatBaseFragment.this.context, ChatBaseFragment.this.chatProperty.getSessionValue(), 1);
                        }
                     }));
                  }
               }
            } else {
               this.removeMenuItem(0);
            }

            if(showInfo != 0) {
               boolean isGroupChat = this.chatProperty.isGroupChat();
               // Groups get the group info label and icon, others the contact ones; both open the
               // profile.
               this.addRightButton(1, new SomaActionbarBaseFragment.MenuItemData(1, isGroupChat?R.string.baba_group_groupinfo:R.string.baba_view_contact, isGroupChat?R.drawable.btn_group:R.drawable.btn_person, 0, new SomaActionbarBaseFragment.RightBtnClickListener() {
                  @Override
                  public void onClick() {
                     if(ChatBaseFragment.this.chatProperty != null) {
                        ChatBaseFragment.this.chatProperty.goChatProfileActivity(ChatBaseFragment.this.context);
                     }

                  }
               }));
            } else {
               this.removeMenuItem(1);
            }

            this.onMenuItemDataChanged();
         }
      }

   }

   /**
    * Select mode shows the selection bar and hides input, keyboard and emoji panel; an invalid
    * chat hides both bars. Otherwise the camera shows only with an empty input, and server id
    * chats hide the camera and emoji button and use the bot send layout.
    */
   @Override
   public void updateChatBar() {
      boolean canChat;
      if(this.chatControl.isSelectMode()) {
         this.selectBar.setVisibility(0);
         this.chatActionContainer.setVisibility(8);
         this.hideIME();
         this.hideEmojiPanel();
      } else if(this.chatProperty.isChatInvalid()) {
         this.selectBar.setVisibility(8);
         this.chatActionContainer.setVisibility(8);
      } else {
         this.chatActionContainer.setVisibility(0);
         this.selectBar.setVisibility(8);
         canChat = this.inputEditText.getText().length() == 0;
         int emoji = 0;
         if(this.chatProperty.isServerId()) {
            this.updateSendButtonForBot();
            emoji = 8;
            canChat = false;
         }

         this.cameraButton.setVisibility(canChat?0:8);
         this.emojiToggleButton.setVisibility(emoji);
      }

   }

   /**
    * With nothing selected, delete and forward are disabled and the count is made invisible (4) so
    * it keeps its space.
    */
   @Override
   public void updateSelectedCount(int count) {
      this.selectedCountText.setText(this.getString(R.string.baba_group_selectnum, String.valueOf(count)));
      if(count > 0) {
         this.selectDeleteButton.setEnabled(true);
         this.selectForwardButton.setEnabled(true);
         this.selectedCountText.setVisibility(0);
      } else {
         this.selectDeleteButton.setEnabled(false);
         this.selectForwardButton.setEnabled(false);
         this.selectedCountText.setVisibility(4);
      }

   }

   /**
    * No custom path uses the shared default drawable. A custom path is taken from backgroundCache
    * while its soft reference holds; otherwise the file is decoded on a worker thread with the
    * screen's pixel size as bounds, cached, and set 100 ms later through postDelayed.
    */
   private void updateBackground() {
      final String path = this.getBackgroundPath();
      if(TextUtils.isEmpty(path)) {
         if(cachedBackground == null) {
            cachedBackground = new StretchBitmapDrawable(ImageUtil.decodeResource(this.getResources(), R.drawable.bg1));
         }

         this.chatBackgroundView.setBackgroundDrawable(cachedBackground);
      } else {
         SoftReference<StretchBitmapDrawable> ref = backgroundCache.get(path);
         if(ref != null) {
            StretchBitmapDrawable bg = ref.get();
            if(bg != null) {
               this.chatBackgroundView.setBackgroundDrawable(bg);
               return;
            }

            backgroundCache.remove(path);
         }

         ThreadUtil.runTask(new Runnable() {
            @Override
            public void run() {
               if(!TextUtils.isEmpty(path)) {
                  File file = new File(path);
                  if(file.exists()) {
                     Bitmap bmp = HelperFunc.decodeFile(file, ChatBaseFragment.this.getResources().getDisplayMetrics().widthPixels, ChatBaseFragment.this.getResources().getDisplayMetrics().heightPixels);
                     if(bmp != null) {
                        final StretchBitmapDrawable bg = new StretchBitmapDrawable(bmp);
                        ChatBaseFragment.backgroundCache.put(path, new SoftReference<>(bg));
                        ChatBaseFragment.this.postDelayed(new Runnable() {
                           @Override
                           public void run() {
                              ChatBaseFragment.this.chatBackgroundView.setBackgroundDrawable(bg);
                           }
                        }, 100L);
                     }
                  }
               }

            }
         }, "setChatBackground");
      }

   }

   /**
    * Shows the add/block tip when the model asks for it and labels the button Unblock or Block by
    * the blacklist state.
    */
   private void updateBlockTip() {
      if(this.blockTipView != null) {
         this.blockTipView.setVisibility(this.chatProperty.showAddBlockTip()?0:8);
      }

      if(this.blockTextView != null) {
         this.blockTextView.setText(HelperFunc.getString(this.chatProperty.isInBlackList()?R.string.unblock_user:R.string.Block).toUpperCase());
      }

   }

   private String getBackgroundPath() {
      return SettingHelper.getBackgroundImage();
   }

   /**
    * More than 10 unread shows the count in the tip; 10 or fewer clears and hides it, matching the
    * query choice in initChatControl.
    */
   private void refreshUnreadTip() {
      int count = SessionUtil.getUnreadMessageCountOneChat(this.chatProperty.getSessionId(), this.chatProperty.getChatType());
      if(count > 10) {
         this.unreadTipView.setText(String.format(HelperFunc.getString(R.string.moments_new_messages), String.valueOf(count)));
         this.unreadTipView.setVisibility(0);
      } else {
         this.unreadTipView.setText("");
         this.unreadTipView.setVisibility(8);
      }

   }

   @Override
   public void dealAvatarAtEvent(long userId) {
      if(userId != HelperFunc.getUserId() && this.chatProperty.isGroupChat()) {
         UserModel user = UserHelper.getUserModel(userId);
         if(user != null) {
            String name = user.getNickName();
            String nameText = null;
            if(!TextUtils.isEmpty(name)) {
               nameText = "@" + name + " ";
            } else {
               nameText = "@+" + user.getUserId() + " ";
            }

            SimpleAtData atData = new SimpleAtData();
            atData.uid = user.getUserId();
            atData.name = nameText;
            this.atDatas.add(atData);
            int selection = this.inputEditText.getSelectionStart();
            if(selection >= 0) {
               this.inputEditText.getText().insert(selection, nameText);
            } else {
               this.inputEditText.append(nameText);
            }

            AZusLog.d("ChatBaseActivity", "onLongClick +++++++");
            if(!this.imeShown) {
               this.allowHideIme = false;
               this.showIME();
               this.postDelayed(new Runnable() {
                  @Override
                  public void run() {
                     ChatBaseFragment.this.allowHideIme = true;
                  }
               }, 600L);
            }

         }
      }
   }

   /**
    * For a target more than 10 rows above the first visible one, the list first jumps to 5 rows
    * below it so the smooth scroll is short: first visible 40 and target 20 jump to 25, then glide
    * to 20. The spot, 60 scaled pixels from the top, is set again 300 ms later; before API 11 the
    * list jumps directly, clamped at 0.
    */
   @Override
   public void selectReplyPos(final int pos) {
      int firstVisible = this.messageListView.getFirstVisiblePosition();
      if(Build.VERSION.SDK_INT >= 11) {
         if(firstVisible - pos > 10) {
            this.messageListView.setSelection(pos + 5);
         }

         this.messageListView.smoothScrollToPositionFromTop(pos, HelperFunc.scale(60));
         final int finalPos = pos;
         this.messageListView.postDelayed(new Runnable() {
            @Override
            public void run() {
               ChatBaseFragment.this.messageListView.setSelectionFromTop(finalPos, HelperFunc.scale(60));
            }
         }, 300L);
      } else {
         this.messageListView.setSelection(pos < 0?0:pos);
      }

   }

   /**
    * Runs in a post. Without a reply message the bar hides; otherwise name, text and thumbnail
    * fill it, and the keyboard opens when requested and not already up. Any exception is swallowed
    * and leaves the bar as far as it got.
    */
   @Override
   public void updateReplyMsgBar(final boolean needShowIme) {
      this.post(new Runnable() {
         @Override
         public void run() {
            try {
               if(ChatBaseFragment.this.chatControl != null) {
                  ChatMessageModel replyMsg = ChatBaseFragment.this.chatControl.getReplyMsg();
                  if(replyMsg == null) {
                     ChatBaseFragment.this.replyBar.setVisibility(8);
                  } else {
                     ChatBaseFragment.this.replyName.setText(ChatBaseFragment.this.chatProperty.getReplyName(replyMsg));
                     EmojiFactory.setText(ChatBaseFragment.this.replyDesc, HelperFunc.getTrimmedString(replyMsg.getReplyDesc()));
                     String replyImageUrl = replyMsg.getReplyImage();
                     if(TextUtils.isEmpty(replyImageUrl)) {
                        ChatBaseFragment.this.replyImage.setVisibility(8);
                     } else {
                        // Thumbnail source by type: web clips use the cached file or else the URL;
                        // GIFs use the stored base64 thumbnail until the GIF is cached, then its
                        // thumbnail file; other types use the cached file or else the base64
                        // thumbnail.
                        if(ChatMessageModel.kChatMsgType_Webclip == replyMsg.getMsgtype()) {
                           String cachePath = FileCacheStore.getCacheFilePathByUrl(replyImageUrl);
                           if(TextUtils.isEmpty(cachePath)) {
                              ChatBaseFragment.this.replyImage.setImageURI(replyImageUrl);
                           } else {
                              ChatBaseFragment.this.replyImage.setImageURI(Uri.parse("file://" + cachePath));
                           }
                        } else if(ChatMessageModel.kChatMsgType_Gif == replyMsg.getMsgtype()) {
                           if(TextUtils.isEmpty(CocoLruFileCacheManager.getGifInstance().getCacheFilePathByUrl(replyImageUrl))) {
                              ChatBaseFragment.this.replyImage.setImageBitmap(ImageUtil.createBitmapFromBase64ThumbString(replyMsg.getBase64ThumbData()));
                           } else {
                              String gifPrevImagePath = ChatMessageUtil.getGifThumbPath(((GifChatMessage)replyMsg).getBlobObj());
                              if(!TextUtils.isEmpty(gifPrevImagePath)) {
                                 ChatBaseFragment.this.replyImage.setImageURI("file://" + gifPrevImagePath);
                              }
                           }
                        } else {
                           String cachePath = FileCacheStore.getCacheFilePathByUrl(replyImageUrl);
                           if(TextUtils.isEmpty(cachePath)) {
                              ChatBaseFragment.this.replyImage.setImageBitmap(ImageUtil.createBitmapFromBase64ThumbString(replyMsg.getBase64ThumbData()));
                           } else {
                              ChatBaseFragment.this.replyImage.setImageURI(Uri.parse("file://" + cachePath));
                           }
                        }

                        ChatBaseFragment.this.replyImage.setVisibility(0);
                     }

                     ChatBaseFragment.this.replyBar.setVisibility(0);
                     if(needShowIme && !ChatBaseFragment.this.imeShown) {
                        ChatBaseFragment.this.hideEmojiPanel();
                        ChatBaseFragment.this.showIME();
                     }
                  }
               }
            } catch (Throwable e) {
            }

         }
      });
   }

   /**
    * Shows the loading dialog for 300 ms.
    */
   @Override
   public void onReplyMsgMissed() {
      this.showLoadingDialog();
      this.postDelayed(new Runnable() {
         @Override
         public void run() {
            ChatBaseFragment.this.hideLoadingDialog();
         }
      }, 300L);
   }

   /**
    * Called by the mention container while drawing; paints the backdrop from 2 dp above
    * mentionOffset to the child's bottom, so the empty padding above the first member row stays
    * unpainted.
    */
   public void onDrawMentionContainer(Canvas canvas, View child, Paint paint) {
      if(this.mentionList.getChildCount() > 0) {
         canvas.drawRect(0.0F, (float)(this.mentionOffset - HelperFunc.dp(2.0F)), (float)child.getMeasuredWidth(), (float)child.getMeasuredHeight(), paint);
      }

   }

   /**
    * Top in pixels of the first member row when padding leaves space above it, or the list's top
    * for GIFs; touches above it pass through the member list, and the backdrop starts just above
    * it.
    */
   private int mentionOffset;
   /**
    * Adapter position and top of the last visible member row, or -1 for none;
    * MentionListView.onLayout uses them to keep that row in place when the list height changes.
    */
   private int replyAdapterPos;
   private int replyTop;
   /**
    * True during the corrective layout pass in onLayout, while requestLayout calls are dropped.
    */
   private boolean mentionLayoutLocked;
   private boolean mentionScrolling;

   /**
    * An empty list resets the offset and anchor. Otherwise the last visible row becomes the
    * anchor, and the offset becomes the first row's top only when that row is adapter position 0
    * and sits below the list's top, as when top padding pushes it down. A changed offset redraws
    * list and container.
    */
   private void updateMemberMentionOffset() {
      int newMentionOffset = 0;
      if(this.mentionList.getChildCount() <= 0) {
         this.mentionOffset = 0;
         this.replyAdapterPos = -1;
      } else {
         View lastChild = this.mentionList.getChildAt(this.mentionList.getChildCount() - 1);
         RecyclerView.ViewHolder lastHolder = this.mentionList.findContainingViewHolder(lastChild);
         if(lastHolder != null) {
            this.replyAdapterPos = lastHolder.getAdapterPosition();
            this.replyTop = lastChild.getTop();
         } else {
            this.replyAdapterPos = -1;
         }

         View firstChild = this.mentionList.getChildAt(0);
         RecyclerView.ViewHolder firstHolder = this.mentionList.findContainingViewHolder(firstChild);
         if(firstChild.getTop() > 0 && firstHolder != null && firstHolder.getAdapterPosition() == 0) {
            newMentionOffset = firstChild.getTop();
         }

         if(this.mentionOffset != newMentionOffset) {
            this.mentionOffset = newMentionOffset;
            this.mentionList.invalidate();
            this.mentionContainer.invalidate();
         }
      }

   }

   /**
    * For GIFs the offset is the list's own top.
    */
   private void updateGifMentionOffset() {
      int listTop = this.mentionList.getTop();
      if(this.mentionOffset != listTop) {
         this.mentionOffset = listTop;
         this.mentionList.invalidate();
         this.mentionContainer.invalidate();
      }

   }

   /**
    * Needs API 14; the animation runs on the UI thread.
    */
   @Override
   public void onAnimKeyTriggered(final int keyGroupId) {
      if(Build.VERSION.SDK_INT >= 14) {
         HelperFunc.runOnUIThread(new Runnable() {
            @Override
            public void run() {
               ChatBaseFragment.this.chatAnimController.playAnimation(keyGroupId);
            }
         });
      }
   }

   /**
    * Root view of the chat: inflates the chat layout vertically, sets the mention list's padding
    * while measuring, and treats height changes as the keyboard opening or closing.
    */
   private final class ChatRootLayout extends LinearLayout {
      public ChatRootLayout(Context context) {
         super(context);
         inflate(context, R.layout.chat, this);
         this.setOrientation(1);
      }

      @Override
      protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
         // Takes the full size offered by the parent before measuring the children.
         int width = MeasureSpec.getSize(widthMeasureSpec);
         int height = MeasureSpec.getSize(heightMeasureSpec);
         this.setMeasuredDimension(width, height);
         int childCount = this.getChildCount();

         for(int i = 0; i < childCount; ++i) {
            View child = this.getChildAt(i);
            // Padding is set only while the mention list is not gone, when the loop reaches the
            // background child.
            if(child != null && child.getVisibility() != 8 && child == ChatBaseFragment.this.chatBackgroundView && ChatBaseFragment.this.mentionList.getVisibility() != 8) {
               RecyclerView.Adapter adapter = ChatBaseFragment.this.mentionList.getAdapter();
               if(adapter != null) {
                  if(adapter instanceof MentionMemberAdapter) {
                     // Pad the member list from the top so its items end just above the input bar
                     int memberHeight = ChatBaseFragment.this.mentionMemberAdapter.getItemCount() * 36;
                     // Worked numbers: 2 members give memberHeight 72; with height 1000 px, an
                     // emoji area of 0 and a 100 px bottom bar the minimum height is 900, the
                     // bottom 900 plus 2 dp, and the top padding that minus 72 dp. From 4 members
                     // on, the 122.4 dp cap keeps at most 3.4 rows in view.
                     int mentionMinHeight = height - ChatBaseFragment.this.emojiWidget.getMeasuredHeightForMention() - ChatBaseFragment.this.bottomBar.getMeasuredHeight();
                     int mentionBottom = (memberHeight != 0 ? HelperFunc.dp(2.0F) : 0) + mentionMinHeight;
                     ChatBaseFragment.this.mentionList.setPadding(0, Math.max(0, mentionBottom - HelperFunc.dp(Math.min(memberHeight, 122.399994F))), 0, 0);
                  } else if(adapter instanceof MentionGifAdapter) {
                     // GIF results fill the list without padding.
                     ChatBaseFragment.this.mentionList.setPadding(0, 0, 0, 0);
                  }
               }
            }
         }

         super.onMeasure(widthMeasureSpec, heightMeasureSpec);
      }

      /**
       * Only while active and for changes of at least imeThreshold. A shrink records the keyboard
       * height, e.g. 1800 to 1000 px gives 800, and marks the keyboard shown, closing the emoji
       * panel and scrolling to the bottom; a shrink of exactly imeThreshold records the height but
       * leaves imeShown false. Growing back marks it hidden, and with the emoji panel open the
       * list scrolls to the bottom.
       */
      @Override
      protected void onSizeChanged(int w, int h, int oldw, int oldh) {
         super.onSizeChanged(w, h, oldw, oldh);
         if(ChatBaseFragment.this.isActive() && Math.abs(oldh - h) >= ChatBaseFragment.imeThreshold) {
            if(oldh > 0 && h > 0 && oldh > h) {
               ChatBaseFragment.imeHeight = oldh - h;
            }

            ChatBaseFragment.this.imeShown = oldh - h > ChatBaseFragment.imeThreshold;
            if(ChatBaseFragment.this.imeShown) {
               AZusLog.d("ChatBaseActivity", "ime on ime on");
               ChatBaseFragment.this.hideEmojiPanel();
               ChatBaseFragment.this.postScrollToBottomLater();
            } else {
               AZusLog.d("ChatBaseActivity", "ime off ime off");
               if(ChatBaseFragment.this.emojiWidget.inEmojiMode()) {
                  ChatBaseFragment.this.postScrollToBottom();
               }
            }
         }

      }
   }

   /**
    * Mention list whose padding area lets touches through to the chat below and whose layout keeps
    * the last visible member anchored.
    */
   private final class MentionListView extends RecyclerView {
      private int lastLayoutWidth;
      private int lastLayoutHeight;

      public MentionListView(Context context) {
         super(context);
         // Clip to padding is off so rows can scroll into the top padding; the over-scroll mode
         // set here is replaced later in initViews.
         this.setNestedScrollingEnabled(true);
         this.setClipToPadding(false);
         this.setOverScrollMode(2);
      }

      /**
       * For the member list while not dragging, a touch above mentionOffset is not taken and
       * reaches the views beneath; with an offset of 300, a touch at y 120 passes through.
       */
      @Override
      public boolean onInterceptTouchEvent(MotionEvent e) {
         RecyclerView.Adapter adapter = ChatBaseFragment.this.mentionList.getAdapter();
         return adapter != null && adapter instanceof MentionMemberAdapter && !ChatBaseFragment.this.mentionScrolling && ChatBaseFragment.this.mentionOffset != 0 && e.getY() < ChatBaseFragment.this.mentionOffset?false:super.onInterceptTouchEvent(e);
      }

      @Override
      public boolean onTouchEvent(MotionEvent e) {
         RecyclerView.Adapter adapter = ChatBaseFragment.this.mentionList.getAdapter();
         // Same pass-through rule as onInterceptTouchEvent.
         return adapter != null && adapter instanceof MentionMemberAdapter && !ChatBaseFragment.this.mentionScrolling && ChatBaseFragment.this.mentionOffset != 0 && e.getY() < ChatBaseFragment.this.mentionOffset?false:super.onTouchEvent(e);
      }

      @Override
      public void requestLayout() {
         if(!ChatBaseFragment.this.mentionLayoutLocked) {
            super.requestLayout();
         }

      }

      @Override
      protected void onLayout(boolean changed, int l, int t, int r, int b) {
         int listTop;
         int listTopOffset;
         int w = r - l;
         int h = b - t;
         // Keep the last visible member anchored when only the height changes
         if(ChatBaseFragment.this.mentionList != null && ChatBaseFragment.this.replyAdapterPos >= 0 && w == this.lastLayoutWidth && h - this.lastLayoutHeight != 0) {
            listTop = ChatBaseFragment.this.replyAdapterPos;
            // The row keeps its top plus the height change, less the top padding that the layout
            // manager adds back: top 400, growth 100 and padding 50 give offset 450.
            listTopOffset = ChatBaseFragment.this.replyTop + h - this.lastLayoutHeight - this.getPaddingTop();
         } else {
            listTop = -1;
            listTopOffset = 0;
         }

         // The first pass lays out normally; when an anchor exists, the scroll is applied and a
         // second pass runs with requestLayout locked, so the fix-up does not queue another
         // layout.
         super.onLayout(changed, l, t, r, b);
         if(listTop != -1) {
            ChatBaseFragment.this.mentionLayoutLocked = true;
            RecyclerView.Adapter adapter = ChatBaseFragment.this.mentionList.getAdapter();
            if(adapter != null) {
               if(adapter instanceof MentionMemberAdapter) {
                  ChatBaseFragment.this.mentionLayoutManager.scrollToPositionWithOffset(listTop, listTopOffset);
               } else if(adapter instanceof MentionGifAdapter) {
               }
            }

            super.onLayout(false, l, t, r, b);
            ChatBaseFragment.this.mentionLayoutLocked = false;
         }

         // Sizes and the offset are recorded after every layout for the next comparison.
         this.lastLayoutHeight = h;
         this.lastLayoutWidth = w;
         RecyclerView.Adapter adapter1 = ChatBaseFragment.this.mentionList.getAdapter();
         if(adapter1 != null) {
            if(adapter1 instanceof MentionMemberAdapter) {
               ChatBaseFragment.this.updateMemberMentionOffset();
            } else if(adapter1 instanceof MentionGifAdapter) {
               ChatBaseFragment.this.updateGifMentionOffset();
            }
         }

      }
   }

   private class AtMentionWatcher implements TextWatcher {
      /**
       * Start and length of the last change, for emoji conversion.
       */
      private int atIndexHint = 0;
      private int atCount = 0;
      /**
       * Marks the '@' being completed; its index is -1 after reset, which afterTextChanged checks.
       */
      private SpanMarkAtFlag atSpanFlag = new SpanMarkAtFlag();
      /**
       * Collects each user span made by performAtMember.
       */
      private Set<SpanMarkAtUser> atUserSpans = new HashSet<>();

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
         AZusLog.e("XIANZHEZTEXTWATCHER", " beforeTextChanged start = " + start + ", count = " + count + ", after = " + after);
         if(count > 0 || after > 0) {
            Editable edit = ChatBaseFragment.this.inputEditText.getText();
            if(edit != null) {
               SpanMarkAtUser[] userSpans = edit.getSpans(0, edit.length(), SpanMarkAtUser.class);
               AZusLog.e("XIANZHEZTEXTWATCHER", " beforeTextChanged user[] = " + userSpans.length);

               for(SpanMarkAtUser userSpan : userSpans) {
                  if(edit.getSpanEnd(userSpan) > start && edit.getSpanStart(userSpan) < start + count) {
                     userSpan.setSpanToBeDeleted(true);
                     if(count == 1 && edit.getSpanEnd(userSpan) - 1 == start) {
                        userSpan.setNameToBeDeleted(true);
                     }

                     AZusLog.e("XIANZHEZTEXTWATCHER", " beforeTextChanged  NameToBeDeleted = " + userSpan.isNameToBeDeleted() + ", s = " + edit.getSpanStart(userSpan) + " e = " + edit.getSpanEnd(userSpan));
                  }
               }
            }
         }

      }

      /**
       * A typed '@' records its index unless a bot mention is active. Bots are enabled only when
       * the '@' is the text's first character.
       */
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
         this.atIndexHint = start;
         this.atCount = count;
         if(ChatBaseFragment.this.enableLongClick() && !ChatBaseFragment.this.suppressTextChange) {
            if(this.isAtTrigger(s, start, before, count) && !this.atSpanFlag.isInBot()) {
               this.atSpanFlag.setIndex(start);
               AZusLog.e("XIANZHEZTEXTWATCHER", "onTextChanged 1 ");
               if(this.isAtStart(start, before, count) && this.isBotTrigger(s, start, before, count)) {
                  this.atSpanFlag.setEnableBot(true);
                  AZusLog.e("XIANZHEZTEXTWATCHER", "onTextChanged 2 =======================");
               } else {
                  this.atSpanFlag.setEnableBot(false);
                  AZusLog.e("XIANZHEZTEXTWATCHER", "onTextChanged 2 ***********************");
               }

            }
         }
      }

      /**
       * Runs after every edit in this order: check the flagged '@', attach the flag span and open
       * the list, derive and run the member or GIF query, apply flagged span deletions, set the
       * GIF caption, then the typing notice, emoji conversion, name tip and buttons.
       */
      @Override
      public void afterTextChanged(Editable s) {
         boolean userInput = !ChatBaseFragment.this.suppressTextChange;
         // If the flagged position no longer holds an '@', the mention ends: the flag resets, the
         // search is marked done so late results are dropped, and the list hides.
         boolean atCharOk = this.atSpanFlag.getIndex() >= 0 && s.length() > this.atSpanFlag.getIndex() && s.charAt(this.atSpanFlag.getIndex()) == '@';
         if(!atCharOk) {
            AZusLog.e("XIANZHEZTEXTWATCHER", "afterTextChanged reset at FLAG spanAtFlag.getIndex() = " + this.atSpanFlag.getIndex() + ", edit.length() = " + s.length());
            this.atSpanFlag.reset();
            ChatBaseFragment.this.gifSearching = false;
            ChatBaseFragment.this.hideMention();
         }

         // First edit after a trigger: the flag span is attached over the '@' (33, exclusive at
         // both ends), the list opens, and lastGifQuery is cleared so the next query is always
         // searched.
         if(this.atSpanFlag.getIndex() != -1 && ChatBaseFragment.this.enableLongClick() && s.getSpanStart(this.atSpanFlag) != this.atSpanFlag.getIndex() && atCharOk) {
            AZusLog.e("XIANZHEZTEXTWATCHER", "afterTextChanged 3");
            s.setSpan(this.atSpanFlag, this.atSpanFlag.getIndex(), this.atSpanFlag.getIndex() + 1, 33);
            ChatBaseFragment.this.updateSendButtons(!ChatBaseFragment.this.suppressTextChange);
            ChatBaseFragment.this.startMention(this.atSpanFlag.isEnableBot());
            ChatBaseFragment.this.lastGifQuery = null;
         }

         // The query is the text from after the '@' up to the caret.
         int atSpanStart = s.getSpanStart(this.atSpanFlag);
         if(atSpanStart >= 0 && ChatBaseFragment.this.inputEditText.getSelectionStart() >= atSpanStart + 1) {
            String gifQuery = s.toString().substring(atSpanStart + 1, ChatBaseFragment.this.inputEditText.getSelectionStart());
            AZusLog.e("XIANZHEZTEXTWATCHER", "afterTextChanged sub = " + gifQuery);
            // 'gif ' right after an '@' at position 0 switches to bot mode: for '@gif cats' the
            // query becomes 'cats', the text after the first five characters, and searchGif runs.
            // Other queries search members, e.g. '@an' searches 'an'.
            if(atSpanStart == 0 && gifQuery.toLowerCase().startsWith("gif ")) {
               this.atSpanFlag.setInBot(true);
               // A bare '@gif ' without a -1001 span in its first five characters gets one, so
               // later edits treat it as the GIF bot mention.
               if(s.toString().toLowerCase().equals("@gif ")) {
                  boolean hasGifSpan = false;
                  SpanMarkAtUser[] gifSpans = s.getSpans(0, 5, SpanMarkAtUser.class);
                  if(gifSpans != null && gifSpans.length > 0) {
                     for(SpanMarkAtUser span : gifSpans) {
                        if(span.getUid() == -1001L) {
                           hasGifSpan = true;
                        }
                     }
                  }

                  if(!hasGifSpan) {
                     s.setSpan(new SpanMarkAtUser(-1001L), s.getSpanStart(this.atSpanFlag), s.getSpanStart(this.atSpanFlag) + "@gif ".length(), 33);
                  }
               }

               gifQuery = s.toString().substring("@gif ".length(), s.length());
               if(gifQuery.equals("")) {
               }

               AZusLog.e("XIANZHEZTEXTWATCHER", "====== afterTextChanged search gif query = " + gifQuery);
               ChatBaseFragment.this.searchGif(gifQuery);
            } else {
               this.atSpanFlag.setInBot(false);
               ChatBaseFragment.this.gifSearching = false;
               AZusLog.e("XIANZHEZTEXTWATCHER", "****** afterTextChanged search member search = " + gifQuery);
               ChatBaseFragment.this.showMemberMention(gifQuery, this.atSpanFlag.isEnableBot());
            }
         }

         // A flagged name loses its span first and then its text, so the delete's own re-entry
         // does not see it. Other touched spans become plain text, except bot spans, whose edit
         // only hides the list.
         for(SpanMarkAtUser userSpan : s.getSpans(0, s.length(), SpanMarkAtUser.class)) {
            if(userSpan.isNameToBeDeleted()) {
               int spanStart = s.getSpanStart(userSpan);
               int spanEnd = s.getSpanEnd(userSpan);
               s.removeSpan(userSpan);
               AZusLog.e("XIANZHEZTEXTWATCHER", "afterTextChanged 1 delete name s = " + spanStart + ", e = " + spanEnd);
               this.atSpanFlag.reset();
               if(spanStart >= 0 && spanEnd <= s.length()) {
                  s.delete(spanStart, spanEnd);
               }
            } else if(userSpan.isSpanToBeDeleted()) {
               AZusLog.e("XIANZHEZTEXTWATCHER", "afterTextChanged 2 delete span");
               this.atSpanFlag.reset();
               if(userSpan.getUid() < 0L) {
                  ChatBaseFragment.this.hideMention();
               } else {
                  s.removeSpan(userSpan);
               }
            }
         }

         // A bare '@gif ' in bot mode shows the sticker search caption inside the field.
         if(this.atSpanFlag.isInBot() && s.toString().toLowerCase().equals("@gif ")) {
            ChatBaseFragment.this.inputEditText.setEnableCaption(true);
            ChatBaseFragment.this.inputEditText.setCaptionText(BabaApplication.getAppContext().getResources().getString(R.string.baba_chats_srhsticker));
         } else {
            ChatBaseFragment.this.inputEditText.setEnableCaption(false);
         }

         // The suppress flag ends with the first callback after a restore.
         ChatBaseFragment.this.suppressTextChange = false;
         if(userInput) {
            ChatBaseFragment.this.sendTypingText();
         }

         EmojiFactory.setText2(ChatBaseFragment.this.inputEditText, this.atIndexHint, this.atIndexHint + this.atCount);
         if(!ChatBaseFragment.this.hasTyped) {
            ChatBaseFragment.this.hasTyped = true;
            ChatBaseFragment.this.updateNameTip();
         }

         ChatBaseFragment.this.updateSendButtons(userInput);
         SpanMarkAtUser[] userSpans = s.getSpans(0, s.length(), SpanMarkAtUser.class);
         String spanLog = "";

         for(SpanMarkAtUser span : userSpans) {
            spanLog = spanLog + "userSpan = [" + s.getSpanStart(span) + ", " + s.getSpanEnd(span) + "], ";
         }

         AZusLog.e("XIANZHEZTEXTWATCHER", "afterTextChanged atSpan = " + s.getSpanStart(this.atSpanFlag) + ", atIndex = " + this.atSpanFlag.getIndex() + ", users = " + spanLog);
      }

      private boolean isAtStart(int start, int before, int count) {
         return before == 0 && count > 0;
      }

      /**
       * Same '@' rule as memberTextWatcher's isAtTrigger.
       */
      private boolean isAtTrigger(CharSequence s, int start, int before, int count) {
         boolean result = false;
         boolean condValid = count == 1 && before == 0 && s.length() > 0 && s.length() > start;
         if(condValid && s.charAt(start) == '@') {
            if(start > 0 && s.charAt(start - 1) != ' ') {
               char prev = s.charAt(start - 1);
               if(prev != ' ' && !HelperFunc.isAlpha(prev) && !HelperFunc.isDigital(prev)) {
                  result = true;
               }
            } else {
               result = true;
            }
         }

         return result;
      }

      /**
       * The bot trigger needs start 0 and an '@' as the text's first character.
       */
      private boolean isBotTrigger(CharSequence s, int start, int before, int count) {
         return s != null && start == 0 && s.length() > 0 && s.charAt(0) == '@';
      }

      public void performAtMember(int selectionEnd, String name, long uid) {
         Editable edit = ChatBaseFragment.this.inputEditText.getText();
         if(edit != null && name != null && edit.getSpanStart(this.atSpanFlag) >= 0) {
            SpanMarkAtUser userSpan = new SpanMarkAtUser(uid);
            edit.replace(edit.getSpanStart(this.atSpanFlag) + 1, selectionEnd, name);
            if(uid >= 0L) {
               edit.setSpan(userSpan, edit.getSpanStart(this.atSpanFlag), edit.getSpanStart(this.atSpanFlag) + name.length() + 1, 33);
               edit.removeSpan(this.atSpanFlag);
               this.atSpanFlag.reset();
            }

            this.atUserSpans.add(userSpan);
            AZusLog.e("XIANZHEZTEXTWATCHER", "performAtMember edit add userSpan s = " + edit.getSpanStart(userSpan) + ", end = " + edit.getSpanEnd(userSpan) + ", name = " + (name == null?"null":name));
         }

      }

      public boolean isInBot() {
         return this.atSpanFlag.isInBot();
      }

      /**
       * Runs only when the field holds exactly the draft text. The flag's index, bot state and
       * span come back, then each saved user span within the text; a bot span forces the flag to
       * index 0 in bot mode. afterTextChanged is then run directly to rebuild the list, query,
       * caption and buttons.
       */
      public void restoreAtSpans(DraftModel draft) {
         Editable edit = ChatBaseFragment.this.inputEditText.getText();
         if(edit != null && HelperFunc.compareStringStrict(draft.draft, edit.toString()) == 0) {
            if(draft.atSpanFlag != null) {
               this.atSpanFlag.setIndex(draft.atSpanFlag.getIndex());
               this.atSpanFlag.setEnableBot(draft.atSpanFlag.isEnableBot());
               this.atSpanFlag.setInBot(draft.atSpanFlag.isInBot());
               edit.setSpan(this.atSpanFlag, this.atSpanFlag.getIndex(), this.atSpanFlag.getIndex() + 1, 33);
               AZusLog.e("XIANZHEZTEXTWATCHER", "performResumeSpanUsersFromDraft set at Span from draft ");
            }

            String infoLog = "atSpan = " + edit.getSpanStart(this.atSpanFlag) + ", atIndex = " + this.atSpanFlag.getIndex();
            List<SpanMarkAtUser> spanUsers = draft.atSpanUsers;
            if(spanUsers != null) {
               for(SpanMarkAtUser span : spanUsers) {
                  if(span.getStartForDraft() >= 0 && span.getEndForDraft() <= edit.length()) {
                     edit.setSpan(span, span.getStartForDraft(), span.getEndForDraft(), 33);
                     infoLog = infoLog + "userSpan = [" + span.getStartForDraft() + ", " + span.getEndForDraft() + "], ";
                     if(span.getUid() < 0L) {
                        this.atSpanFlag.setIndex(0);
                        this.atSpanFlag.setEnableBot(true);
                        this.atSpanFlag.setInBot(true);
                        edit.setSpan(this.atSpanFlag, this.atSpanFlag.getIndex(), this.atSpanFlag.getIndex() + 1, 33);
                     }
                  }
               }
            }

            AZusLog.e("XIANZHEZTEXTWATCHER", "performResumeSpanUsersFromDraft " + infoLog);
            this.afterTextChanged(edit);
         }

      }
   }
}
