/*
 * Runs one conversation screen, a private chat, a group or a public account, as a container
 * fragment. onCreate2 builds a ChatTarget from the intent and a ChatView presenter from
 * ChatControl; createView then builds the views and loads the draft, so those steps need
 * chatProperty and chatPresenter to be set. The presenter loads messages and calls back into
 * showMessages, updateTitleBar, updateChatBar and the reply bar. Broadcasts go through a chain of
 * handle* methods, and whatever no handler consumes goes to the presenter. Input runs through one
 * of two TextWatchers that share mentionedMembers, suppressWatch, gifSearchActive and
 * lastSearchQuery, while voice recording, attachments and activity results send messages through
 * ChatMessageHelper.
 */
package com.braranor.cocovoice.activity.chat;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.util.LruCache;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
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
import com.braranor.baba.SessionManager;
import com.braranor.baba.R;
import com.braranor.baba.activity.group.InviteJoinGroupActivity;
import com.braranor.baba.activity.group.atpicker.ContactPickerActivity;
import com.braranor.baba.activity.groupcall.GroupCallManager;
import com.braranor.baba.activity.setting.EnterYourNameActivity;
import com.braranor.baba.activity.videoeditor.VideoCutActivity;
import com.braranor.baba.activity.videoeditor.VideoEditorActivity;
import com.braranor.cocovoice.activity.ad.BaseAd;
import com.braranor.cocovoice.activity.ad.AdsManager;
import com.braranor.cocovoice.activity.base.ActionBarBaseFragment;
import com.braranor.cocovoice.activity.base.BaseFragment3;
import com.braranor.cocovoice.activity.base.CocoBaseActivity;
import com.braranor.cocovoice.activity.cache.BlockListHelper;
import com.braranor.cocovoice.activity.cache.GroupFacade;
import com.braranor.cocovoice.activity.cache.UserDataManager;
import com.braranor.cocovoice.activity.cache.UserPrefs;
import com.braranor.cocovoice.activity.chat.audio.ChatAudioManager;
import com.braranor.cocovoice.activity.chat.audio.RecordListener;
import com.braranor.cocovoice.activity.chat.audio.MusicFileInfo;
import com.braranor.cocovoice.activity.chat.contactcard.ContactCardUtil;
import com.braranor.cocovoice.activity.chat.contactcard.model.ContactCardModel;
import com.braranor.cocovoice.activity.chat.filepicker.FilePickerFragment;
import com.braranor.cocovoice.activity.chat.item.ChatItemBase;
import com.braranor.cocovoice.activity.chat.item.TimeSplitChatItem;
import com.braranor.cocovoice.activity.chat.item.MusicBubble;
import com.braranor.cocovoice.activity.chat.media.MediaFileManager;
import com.braranor.cocovoice.activity.chat.mention.SpanMarkAtFlag;
import com.braranor.cocovoice.activity.chat.mention.SpanMarkAtUser;
import com.braranor.cocovoice.activity.chat.mention.BotFactory;
import com.braranor.cocovoice.activity.chat.mention.BotItem;
import com.braranor.cocovoice.activity.chat.mention.GameQueryBroadcast;
import com.braranor.cocovoice.activity.chat.mention.MentionGifAdapter;
import com.braranor.cocovoice.activity.chat.mention.GifManager;
import com.braranor.cocovoice.activity.chat.mention.GifQueryBroadcast;
import com.braranor.cocovoice.activity.chat.mention.MemberItem;
import com.braranor.cocovoice.activity.chat.mention.MentionMemberAdapter;
import com.braranor.cocovoice.activity.chat.mention.MentionItem;
import com.braranor.cocovoice.activity.chat.mention.MiniGameAdapter;
import com.braranor.cocovoice.activity.chat.control.ChatTarget;
import com.braranor.cocovoice.activity.chat.control.ChatActivityView;
import com.braranor.cocovoice.activity.chat.control.ChatLoadRequest;
import com.braranor.cocovoice.activity.chat.control.ChatControl;
import com.braranor.cocovoice.activity.chat.control.ChatView;
import com.braranor.cocovoice.activity.chat.sendPicView.GalleryActivity;
import com.braranor.cocovoice.activity.chat.util.ChatConstants;
import com.braranor.cocovoice.activity.chat.util.ChatUtil;
import com.braranor.cocovoice.activity.chat.util.ChatMessageHelper;
import com.braranor.cocovoice.activity.chat.voip.ChatMessageSender;
import com.braranor.cocovoice.bizlogicservice.impl.socket.ChatMessageUtil;
import com.braranor.cocovoice.activity.contacts.SelectContacts2Activity;
import com.braranor.cocovoice.activity.friends.AddFriendActivity;
import com.braranor.cocovoice.activity.listitem.ListItem;
import com.braranor.cocovoice.activity.map.UserLocation;
import com.braranor.cocovoice.activity.map.MapActivity;
import com.braranor.cocovoice.activity.setting.LanguageManager;
import com.braranor.cocovoice.activity.tab.MainTabActivity;
import com.braranor.cocovoice.activity.tab.MainTabFragment;
import com.braranor.cocovoice.activity.tab.SomaFragmentPageUtil;
import com.braranor.cocovoice.adapter.WrapperListAdapter;
import com.braranor.cocovoice.bizlogicservice.CallStateManager;
import com.braranor.cocovoice.bizlogicservice.ServiceLocator;
import com.braranor.cocovoice.bizlogicservice.MiscRPCRequestServiceImpl;
import com.braranor.cocovoice.bizlogicservice.UserSyncManager;
import com.braranor.cocovoice.bizlogicservice.impl.socket.OfficialAccountService;
import com.braranor.cocovoice.bizlogicservice.impl.socket.SessionMessageUtil;
import com.braranor.cocovoice.bizlogicservice.useractive.UserActiveHelper;
import com.braranor.cocovoice.bizlogicservice.useractive.UserActiveModel;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.DaoManager;
import com.braranor.cocovoice.dao.SomaConfigManager;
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
import com.braranor.cocovoice.badge.BadgeManager;
import com.braranor.cocovoice.badge.NotificationHelper;
import com.braranor.cocovoice.permission.PermissionUtils;
import com.braranor.cocovoice.uiwidget.CustomPopupMenu;
import com.braranor.cocovoice.uiwidget.AutoScrollTextView;
import com.braranor.cocovoice.uiwidget.CaptionEditText;
import com.braranor.cocovoice.uiwidget.ChatMentionContainer;
import com.braranor.cocovoice.uiwidget.ContactAvatarWidget;
import com.braranor.cocovoice.uiwidget.animated.AnimatedDrawable;
import com.braranor.cocovoice.uiwidget.cpv.CircularProgressView;
import com.braranor.cocovoice.uiwidget.dialog.ActionSheet;
import com.braranor.cocovoice.uiwidget.dialog.ActionSheetFactory;
import com.braranor.cocovoice.uiwidget.dialog.DialogBuilder;
import com.braranor.cocovoice.uiwidget.image.ImageUtil;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.HelperFunc;
import com.braranor.cocovoice.utils.ContactIntentHelper;
import com.braranor.cocovoice.utils.CocoLruFileCacheManager;
import com.braranor.cocovoice.utils.LastSeenTimeManager;
import com.braranor.cocovoice.utils.CocoLocationManager;
import com.braranor.cocovoice.utils.ChatMediaListener;
import com.braranor.cocovoice.utils.PictureHelper;
import com.braranor.cocovoice.utils.SoundPlayer;
import com.braranor.cocovoice.utils.ThreadUtils;
import com.braranor.cocovoice.utils.VoipManager;
import com.braranor.cocovoice.utils.emoji.EmojiManager;
import com.braranor.cocovoice.utils.emoji.EmojiPanelController;
import com.braranor.cocovoice.utils.emoji.EmojiPanelListener;
import com.nordeno.android.sdk.helpers.BundleHelper;
import com.nordeno.android.sdk.models.Frame;
import com.nordeno.android.sdk.models.SDKResponse;
import com.selvevik.errorcode.proto.ECocoErrorcode;
import com.selvevik.javaserver.imchatserver.proto.MiniGamePB;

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
 * Acts as the view side for the presenter (ChatActivityView), the audio recorder (RecordListener),
 * the emoji panel and the media helper (ChatMediaListener), so most public overrides below are
 * callbacks from those objects rather than entry points of its own.
 */
public class ChatBaseActivity extends ActionBarBaseFragment implements RecordListener, ChatActivityView, EmojiPanelListener,
        ChatMediaListener {
    /**
     * Shared by every chat screen because it is static: it is decoded from the bg1 resource the
     * first time refreshChatBackground runs with no custom path, and each later chat reuses the
     * same drawable.
     */
    private static StretchBitmapDrawable defaultBackgroundDrawable;
    /**
     * Static, so the measured keyboard height carries over to later chat screens.
     * ChatContainerLayout.onSizeChanged sets it when the window shrinks by at least the threshold,
     * and toggleEmojiPanel passes it to the panel so the panel can match the keyboard. It stays 0
     * until a keyboard has been seen.
     */
    private static int keyboardHeight = 0;
    /**
     * Height changes smaller than 50 dp are ignored in onSizeChanged, so small layout shifts are
     * not taken as the keyboard opening or closing.
     */
    private static final int keyboardHeightThreshold = AppUtils.dp(50);
    /**
     * An LruCache of size 1 whose entries count as 1 each, so it keeps the decoded custom
     * background for at most one path. The SoftReference lets the garbage collector reclaim the
     * bitmap, and refreshChatBackground removes a cleared entry and decodes the file again.
     */
    private static LruCache<String, SoftReference<StretchBitmapDrawable>> backgroundCache = new LruCache<>(1);

    private View chatActionContainer;
    private View selectBar;
    private View selectForwardButton;
    private View selectDeleteButton;
    private TextView selectCountText;
    private View replyBar;
    private SimpleDraweeView replyImage;
    private TextView replyNameText;
    private TextView replyDescText;
    private CaptionEditText inputEditText;
    /**
     * Created in initChatControlState. Many view callbacks dereference it directly, so they rely
     * on initChatControlState having succeeded before the views exist.
     */
    private ChatView chatPresenter;
    private ImageView sendButton;
    private ImageView voiceButton;
    private CircularProgressView searchingProgress;
    private ImageView clearSearchButton;
    private ContactAvatarWidget avatarWidget;
    private View chatBackgroundView;
    /**
     * Set by loadDraft before setText so the watchers treat the restored text as programmatic:
     * there is no '@' trigger, no typing notice and no button animation. Both watchers set it back
     * to false in afterTextChanged.
     */
    private boolean suppressWatch;
    /**
     * The file path the video capture intent was given. onActivityResult2 falls back to it when
     * the camera returns no usable uri, then clears it to null.
     */
    private String cameraOutputPath;
    private MainTabFragment.OnViewCreatedListener viewCreatedListener;
    private View blockTipView;
    /**
     * The conversation target built from the intent. Nearly every method reads type, id and block
     * state from it, and loadTarget is called again whenever a broadcast reports that the
     * underlying user, group or contact changed.
     */
    private ChatTarget chatProperty;
    private View cameraButton;
    private Animation slideOutRightAnim;
    private Animation slideInRightAnim;
    private Animation growAnim;
    private Animation slideInTopAnim;
    private Animation slideOutTopAnim;
    private View notNameTip;
    /**
     * Set by the first afterTextChanged of either watcher. refreshNameTip shows the "enter your
     * name" tip only once this is true, so the tip appears after the user starts typing, not on
     * open.
     */
    private boolean hasSetDraftFlag;
    private TextView timeTipText;
    private TextView unreadTipView;
    /** The chat's unread messages when it was opened. */
    private int unreadOnOpen;
    private View callItemView;
    private TextView callTimeText;
    private LinearLayout adLayout;
    private PopupWindow recordTooShortPopup;
    private TextView blockButton;
    private FrameLayout animContainer;
    private ChatAnimController chatAnimController;
    private ChatMentionContainer mentionContainer;
    private TextView poweredByText;
    private MentionRecyclerView mentionList;
    private MentionMemberAdapter memberAdapter;
    private LinearLayoutManager linearLayoutManager;
    private MentionGifAdapter gifAdapter;
    private GridLayoutManager gridLayoutManager;
    private GifManager gifSearcher;
    private MiniGameAdapter gameAdapter;
    private View nordenoTipView;
    /**
     * Derived in ChatContainerLayout.onSizeChanged from the container height change and cleared by
     * hideIme. It decides whether list touches hide the keyboard and whether setInputFocus(false)
     * may clear focus.
     */
    private boolean imeShown;
    private PictureHelper mediaHelper;
    private EmojiPanelController emojiPanel;
    /**
     * True when the chat was opened with a search row id, so the first load is centred on that
     * message instead of on the newest page.
     */
    private boolean initChatControl;
    private AlertDialog publicAccountDialog;
    /**
     * Adapter position of the last visible mention row, recorded by updateMentionScroll.
     * MentionRecyclerView.onLayout restores it when the list height changes, and -1 means there is
     * nothing to restore.
     */
    private int savedPosition;
    /**
     * Raised while onLayout re-scrolls the mention list, so the requestLayout calls caused by
     * scrollToPositionWithOffset are swallowed instead of starting another layout pass.
     */
    private boolean layoutLocked;
    /**
     * Screen y of the first mention row when the list is padded down above the input bar.
     * drawMentionBackground starts painting there, and touches above it fall through the member
     * and game lists; 0 means no such gap.
     */
    private int mentionTop;
    private int savedTop;
    /**
     * True while the user drags the mention list. During a drag, touches above mentionTop are
     * still handled by the list, so a drag that started on a row keeps working.
     */
    private boolean mentionRecyclerScrolling;
    private VoicePressListener chatInputHandler;
    private ListView msgListView;
    private ImageView emojiButton;
    private WrapperListAdapter msgAdapter;
    private View bottomBar;
    private TextView titleText = null;
    private AutoScrollTextView subtitleText = null;
    private AlertDialog blockDialog = null;
    private AlertDialog addContactDialog = null;
    private AlertDialog gpsDialog = null;

    /**
     * One shared instance, so scrollToBottomPost and scrollToBottomDelayed post the same runnable
     * object.
     */
    private final Runnable scrollBottomRunnable = new Runnable() {
        @Override
        public void run() {
            scrollToUIBottom();
        }
    };

    /**
     * Replaced as a whole by showMessages with the presenter's list. scrollToUIBottom locks on the
     * list object that is current at that moment to read its size.
     */
    private List<ListItem> chatMessages = new LinkedList<>();

    /**
     * Device models for which startVideoCapture leaves out EXTRA_OUTPUT. onCreate2 copies the
     * array into modelBlacklistList so it can be searched with contains.
     */
    private String[] modelBlacklist = { "SM-N900" };
    private List<String> modelBlacklistList = new ArrayList<>();

    private AlertDialog linkVoidDialog = null;

    /**
     * True from the start of a gif or game search until its broadcast result arrives. In bot mode
     * it shows the spinner instead of the clear button, and a result that arrives while it is
     * false is not shown. Gif and game searches share it.
     */
    private boolean gifSearchActive = false;
    /**
     * The last trimmed query sent to the gif or game search. An equal query is not sent again, gif
     * results for any other query are dropped, and it is reset to null when a new '@' span is
     * placed so the next search goes out.
     */
    private String lastSearchQuery = null;
    private boolean gifPickerOpened = false;

    private TextWatcher plainAtWatcher = new TextWatcher() {
        private int changeStart = 0;
        private int changeCount = 0;
        private boolean deleteAtPending = false;

        private int deleteStart = 0;
        private int deleteLength = 0;

        private boolean pendingDelete = false;

        // Matches an '@', any text and a trailing space at the very end of the examined string.
        // Group 1 is the whole "@name " including the space, so "@bob " yields "@bob ".
        private String atPattern = "(@(.*) )$";
        private Pattern atPatternCompiled = Pattern.compile(atPattern);

        private boolean unusedFlag = false;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Cleared before every change. Despite its name, onTextChanged sets it when the change
            // is a typed '@' trigger, and afterTextChanged then opens the picker instead of doing
            // normal handling.
            deleteAtPending = false;

            // The deletion check has to run here because only beforeTextChanged still sees the
            // character that is about to be removed; the actual removal of the name waits until
            // afterTextChanged.
            if (isDeleteAt(s, start, count, after)) {
                pendingDelete = true;
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            changeStart = start;
            changeCount = count;
            // Triggers are detected only once the chat target exists and while a draft is not
            // being restored.
            if (isChatReady()) {
                if (!suppressWatch) {
                    if (isAtTrigger(s, start, before, count)) {
                        deleteAtPending = true;
                    }
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Captured before suppressWatch is reset below, so a draft restore does not count as a
            // user edit in this pass.
            boolean realEdit = !suppressWatch;

            // When '@' was typed, the picker opens and the method returns early: no typing notice,
            // no emoji conversion, and suppressWatch is left as it was.
            if (deleteAtPending && isChatReady()) {
                updateSendButtons(!suppressWatch);
                onAtTyped();

                AZusLog.d("ChatBaseActivity", " delete at " + s.toString());
                return;
            }

            suppressWatch = false;

            if (realEdit) {
                sendTypingNotice();
            }

            updateSendButtons(realEdit);

            // Converts emoji only over the changed range. For example, pasting 3 characters at
            // offset 10 processes offsets 10 to 13.
            EmojiManager.addEmojiSpansInRange(inputEditText, changeStart, changeStart + changeCount);
            if (!hasSetDraftFlag) {
                hasSetDraftFlag = true;
                refreshNameTip();
            }

            // The flag is cleared before deleting because deleteAtName edits the Editable, which
            // runs this watcher again, and the nested pass must not delete a second time.
            if (pendingDelete) {
                pendingDelete = false;

                deleteAtName(s);
            }
        }

        private boolean isAtTrigger(CharSequence s, int start, int before, int count) {
            // A trigger needs exactly one character inserted with nothing replaced, at an index
            // that exists in the new text.
            boolean matchAt = count == 1 && s.length() > 0 && s.length() > start && before == 0;
            if (!matchAt) {
                return false;
            }
            if (s.charAt(start) != '@') {
                return false;
            }

            // An '@' at the start of the text, or right after a space, counts as a mention
            // trigger.
            boolean atStart = start > 0 ? (s.charAt(start - 1) == ' ') : true;

            if (atStart) {
                return true;
            }

            char lastCh = s.charAt(start - 1);

            // An '@' after any character that is not a letter or digit also triggers, so "hi,@"
            // opens the picker while "bob@" does not.
            if (lastCh == ' ' || !Character.isLetter(lastCh) && !Character.isDigit(lastCh)) {
                return true;
            }

            return false;
        }

        // Detects a backspace at the end of a complete "@name " mention so the whole name can be removed.
        private boolean isDeleteAt(CharSequence s, int start, int count, int after) {
            // Skips the check when no mentions are recorded, since only recorded names are deleted
            // as a whole.
            if (mentionedMembers.size() == 0) return false;

            // A single-character deletion (count 1, after 0) counts only when it removes the last
            // character, since start must be at least length minus 1.
            if (count == 1 && after == 0 && start >= 0 && start >= s.length() - 1) {
                try {
                    // The left part includes the character being deleted. For "hi @bob " with the
                    // final space deleted (start 7), it is "hi @bob ", the last '@' is at 3, and
                    // the substring "@bob " matches.
                    String leftString = s.subSequence(0, start + 1).toString();
                    int atIdx = leftString.lastIndexOf('@');

                    while (atIdx >= 0) {

                        String substring = leftString.substring(atIdx);
                        Matcher match = atPatternCompiled.matcher(substring);
                        AZusLog.d("ChatBaseActivity", "isDeleteAt str = " + substring);
                        if (match.find()) {
                            AZusLog.d("ChatBaseActivity", "isDeleteAt found");

                            String group = substring.subSequence(match.start(1), match.end(1)).toString();

                            AZusLog.d("ChatBaseActivity", "isDeleteAt group = " + group);

                            boolean isValidName = false;
                            // The matching entry is removed from mentionedMembers, so the message
                            // no longer carries that user's mention once the name is deleted.
                            for (Iterator<TimedText> iterator = mentionedMembers.iterator(); iterator.hasNext(); ) {
                                TimedText atData = iterator.next();
                                if ((atData.text != null && atData.text.equals(group))) {
                                    iterator.remove();
                                    isValidName = true;
                                    break;
                                }
                            }

                            AZusLog.d("ChatBaseActivity", "isDeleteAt isValidName = " + isValidName + ", mAtDatas.size() = " + mentionedMembers.size());

                            if (isValidName) {
                                // match.start(1) is relative to the substring that begins at the
                                // '@', so adding atIdx gives the index in the full text.
                                deleteStart = atIdx + match.start(1);

                                // One less than the group length because the backspace itself
                                // already removes the trailing space. For "hi @bob " that deletes
                                // 4 characters from index 3 and leaves "hi ".
                                deleteLength = group.length() - 1;
                                AZusLog.d("ChatBaseActivity", "isDeleteAt deleteStart = " + deleteStart + ", deleteEnd = " + (deleteStart + deleteLength));
                                return true;
                            }
                        }

                        // Tries the previous '@' when this one is not a recorded mention.
                        // Searching from atIdx - 1 returns -1 once none is left, which ends the
                        // loop.
                        atIdx = leftString.lastIndexOf('@', atIdx - 1);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return false;
        }

        private void deleteAtName(Editable s) {
            s.delete(deleteStart, deleteStart + deleteLength);

            AZusLog.d("ChatBaseActivity", "onDeleteAtName deleteStart = " + deleteStart + ", deleteEnd = " + (deleteStart + deleteLength));

            deleteStart = 0;
            deleteLength = 0;
        }
    };

    /**
     * Span-based watcher installed in initActionBar instead of plainAtWatcher when
     * isNewMentionEnabled is true at view creation.
     */
    private AtMemberWatcher mentionWatcher = new AtMemberWatcher();

    private boolean scrollToBottomFlag = true;
    private boolean hideImeOnTouch = true;

    /**
     * Sends the typed text with its mentions once canSendMessage passes, which may instead show a
     * blocking dialog. The input and the mention list are cleared only after sendText has received
     * them.
     */
    private View.OnClickListener sendClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if (!canSendMessage()) return;

            if (inputEditText.getText().length() > 0) {
                chatPresenter.sendText(inputEditText.getText().toString(), mentionedMembers);
                // Clearing the text runs the active watcher, which updates the buttons back to the
                // empty-input state.
                inputEditText.setText("");
                mentionedMembers.clear();
            }

        }
    };

    /**
     * The last text saved or loaded as a draft, kept in step with saveChatDraft and loadDraft.
     */
    private String draftText = "";

    /**
     * One shared instance so postRefreshListView can repost the same runnable.
     */
    private Runnable refreshListRunnable = new Runnable() {

        @Override
        public void run() {
            refreshListRunnableBody();
        }
    };

    private View.OnClickListener startChatCameraClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            showAttachMenu(cameraButton);
        }
    };

    /**
     * Time of the last voice "inputting" notice sent to the peer. onRecordProgress re-sends only
     * after 3 seconds have passed.
     */
    private long lastRecordTime = 0L;
    /**
     * Time of the last text "inputting" notice. sendTypingNotice compares against it to send at
     * most one notice every 3 seconds.
     */
    private long lastTypingTime = 0L;
    /**
     * Set by the first touch on the message list. onScroll hides the unread tip only after the
     * user has touched the list, so automatic scrolling on open does not hide it.
     */
    private boolean userTouchedList = false;

    private List<TimedText> mentionedMembers = new ArrayList<>();

    private Runnable refreshSubtitleRunnable = new Runnable() {
        @Override
        public void run() {
            refreshSubtitle();
        }
    };

    /**
     * Hides the floating date tip with a slide-out. The scroll listener posts it 1 second after
     * scrolling stops and removes it when a new touch scroll starts.
     */
    private Runnable hideTimeTipRunnable = new Runnable() {
        @Override
        public void run() {
            if (timeTipText != null) {
                timeTipText.setVisibility(View.GONE);
                if (slideOutTopAnim != null) {
                    timeTipText.startAnimation(slideOutTopAnim);
                }
            }
        }
    };

    /**
     * Kept as a field so the permission prompt can continue the music flow later. It proceeds only
     * if storage permission was really granted.
     */
    private PermissionUtils.PermissionCallback musicPermissionCallback = new PermissionUtils.PermissionCallback() {
        @Override
        public void onComplete() {
            if (PermissionUtils.checkStoragePermission(getActivity())) {
                startMusicPickerFlow();
            }
        }
    };

    /**
     * Same pattern for the file picker: it continues only if storage permission is present after
     * the prompt.
     */
    private PermissionUtils.PermissionCallback filePermissionCallback = new PermissionUtils.PermissionCallback() {
        @Override
        public void onComplete() {
            if (PermissionUtils.checkStoragePermission(getActivity())) {
                startFilePickerFlow();
            }
        }
    };

    private final Runnable dismissPopupRunnable = new Runnable() {
        @Override
        public void run() {
            if (recordTooShortPopup != null) {
                recordTooShortPopup.dismiss();
            }
        }
    };

    /**
     * Press-and-hold recording on the voice button. Down starts a recording after several checks,
     * up or cancel finishes it, and a move the handler rejects cancels it.
     */
    private View.OnTouchListener voiceTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:

                    AZusLog.d("ChatAudioManager", "action down action down");

                    // Recording is refused during a walkie-talkie session or any call, with a
                    // toast for each, and the gesture is not started.
                    if (CallStateManager.getInstance().isWalkieTalkActive()) {
                        ChatUtil.toastInBibiCall();
                        return false;
                    }

                    if (CallStateManager.getInstance().isInAnyCall()) {
                        ChatUtil.toastInVoip();
                        return false;
                    }

                    if (!canStartVoice()) return false;

                    // A true result means a permission prompt is on screen, so this press records
                    // nothing; the user has to press again after granting.
                    if (PermissionUtils.promptMicrophoneFilePermissions(getActivity())) {
                        return false;
                    }

                    if (!FileStore.isSDCardAvailable()) {
                        showShortToast(R.string.NoSDCard);
                        return false;
                    }

                    // Order matters: the peer gets the "speaking" notice, the slide handler
                    // records the finger position, and only then does the recorder start with this
                    // fragment as its listener.
                    sendRecordStart();
                    getChatInputHandler().onTouchDown(event);
                    ChatAudioManager.getInstance().startRecord(ChatBaseActivity.this);

                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:

                    // The recording is cancelled when the handler reports that the release should
                    // cancel it, or when the system cancelled the gesture. finishRecord runs in
                    // both cases to close the session.
                    if (getChatInputHandler().onTouchUp(event) || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        ChatAudioManager.getInstance().cancelRecord(ChatAudioManager.recordToken);
                    }

                    ChatAudioManager.getInstance().finishRecord();
                    break;

                case MotionEvent.ACTION_MOVE:
                    // A move counts only while recording. If the handler returns false for it, the
                    // recording is cancelled and finished at once instead of waiting for the
                    // finger to lift.
                    if (ChatAudioManager.getInstance().isRecording() && !getChatInputHandler().onTouchMove(event)) {
                        ChatAudioManager.getInstance().cancelRecord(ChatAudioManager.recordToken);
                        ChatAudioManager.getInstance().finishRecord();
                    }
                    break;
                default:
                    break;
            }

            return false;
        }
    };

    /**
     * Reused by onCountdown so each remaining second updates one toast instead of stacking new
     * ones.
     */
    private Toast countdownToast = null;

    /**
     * Builds the attachment popup from the menu resource, removes entries that do not apply to
     * this chat and device, and sends each choice to its opener. Nothing opens when canSendMessage
     * fails.
     */
    private void showAttachMenu(View anchor) {
        if (!canSendMessage()) return;

        CustomPopupMenu attachMenu = new CustomPopupMenu(getContext(), anchor);
        attachMenu.getMenuInflater().inflate(R.menu.menu_chat_attachments, attachMenu.getMenu());

        // The GIF entry exists only with the new mention feature; Nordeno replaces the camera and
        // video entries.
        if (!isNewMentionEnabled()) {
            attachMenu.getMenu().removeItem(R.id.chat_attach_gif);
        }

        if (PictureHelper.isNordenoAvailable()) {
            attachMenu.getMenu().removeItem(R.id.chat_attach_camera);
            attachMenu.getMenu().removeItem(R.id.chat_attach_video);
        } else {
            attachMenu.getMenu().removeItem(R.id.chat_attach_nordeno_camera);
        }

        // While the game tip is pending, the game entry gets the highlighted icon; addGameTrigger
        // clears the tip.
        if (UserPrefs.isGameTipChat()) {
            MenuItem item = attachMenu.getMenu().findItem(R.id.chat_attach_game);
            item.setIcon(R.drawable.ic_game_black_24px_tip);
        }

        // The transfer entry is kept only for private chats with someone other than the user.
        if (!chatProperty.isPrivateNotSelf()) {
            attachMenu.getMenu().removeItem(R.id.chat_attach_transfer);
        }

        attachMenu.setOnMenuItemClickListener(new CustomPopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.chat_attach_camera:
                        openCameraPicker(false);
                        break;
                    case R.id.chat_attach_contact:
                        openContactPicker();
                        break;
                    case R.id.chat_attach_file:
                        openFilePicker();
                        break;
                    case R.id.chat_attach_gallery:
                        openGallery();
                        break;
                    case R.id.chat_attach_game:
                        addGameTrigger(true);
                        break;
                    case R.id.chat_attach_gif:
                        addGifTrigger(true);
                        // Cleared so that a later close of the emoji gif tab does not wipe the
                        // "@gif " text the user asked for here.
                        gifPickerOpened = false;
                        break;
                    case R.id.chat_attach_nordeno_camera:
                        openNordenoCamera(false);
                        break;
                    case R.id.chat_attach_location:
                        openLocation();
                        break;
                    case R.id.chat_attach_music:
                        openMusicPicker();
                        break;
                    case R.id.chat_attach_transfer:
                        openTransfer();
                        break;
                    case R.id.chat_attach_video:
                        openVideoCapture();
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
        attachMenu.show();
    }

    @Override
    public void onCreate2(Bundle savedInstanceState) {
        // If the intent does not give a usable target, the container is collapsed and setup stops;
        // createView checks isDestroyed before building views.
        super.onCreate2(savedInstanceState);

        if (!initChatControlState()) {
            AZusLog.e("ChatBaseActivity", "chat activity onResume initChatControl fail");
            collapseContainer();
            return;
        }

        modelBlacklistList = Arrays.asList(modelBlacklist);

        mediaHelper = new PictureHelper(activity, this, this);
        // The media helper gets this fragment both as listener and as reply source through
        // getChatMessage.
        mediaHelper.markCameraReset();

        slideOutRightAnim = AnimationUtils.loadAnimation(activity, R.anim.record_slide_out_right);
        slideInRightAnim = AnimationUtils.loadAnimation(activity, R.anim.record_slide_in_right);
        growAnim = AnimationUtils.loadAnimation(activity, R.anim.record_grow_from_center);

        slideInTopAnim = AnimationUtils.loadAnimation(getContext(), R.anim.chattime_slide_in_top);
        slideOutTopAnim = AnimationUtils.loadAnimation(getContext(), R.anim.chattime_slide_out_top);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (isDestroyed()) {
            return null;
        }

        // The base class creates the root; initActionBar then adds the full chat layout and action
        // bar to it.
        View view = super.createView(inflater, container, savedInstanceState);

        initActionBar();

        // Runs after initActionBar because loading the draft, the bars and the unread tip all use
        // views that initActionBar looks up.
        initViewState();

        return view;
    }

    /**
     * Registers every broadcast action this screen reacts to. An intent matches a filter only when
     * each of its categories is listed, so the DAO categories are added for the table broadcasts
     * that carry them.
     */
    @Override
    protected void addReceiverActions(IntentFilter intentFilter) {
        super.addReceiverActions(intentFilter);

        if (intentFilter != null) {
            intentFilter.addAction("ACTION_CHAT_CHECKINVALID");
            intentFilter.addAction("ACTION_CHAT_INPUTING");
            intentFilter.addAction("ACTION_CHAT_SENT");
            intentFilter.addAction("ACTION_CHAT_PROCESS");
            intentFilter.addAction("ACTION_CHAT_UPDATEREPLYBAR");

            intentFilter.addAction("kDAOAction_SessionTable");
            intentFilter.addAction("kDAOAction_BlockModel");
            intentFilter.addAction("action_blockContact_end");
            intentFilter.addAction("kDAOAction_ChatMessageTable");
            intentFilter.addAction("kDAOAction_GroupTable");

            intentFilter.addAction("ACTION_GETLASTSEEN_AND_SUBSRIBE");

            intentFilter.addAction("kDAOAction_SilentModel");
            intentFilter.addAction("action_marksilent_end");
            intentFilter.addAction("action_updatefriendsilent_end");

            intentFilter.addAction("kDAOAction_UserTable");

            intentFilter.addAction("action_dealgroup_to_fav");
            intentFilter.addAction("ACTION_CHAT_GIF_DELETED");
            intentFilter.addAction("ACTION_CHAT_GIF_ADDED");
            intentFilter.addAction("ACTION_CHAT_STICKER_CHANGED");

            intentFilter.addCategory("kDAOCategory_RowReplace");
            intentFilter.addCategory("kDAOCategory_RowRemove");
            intentFilter.addCategory("kDAOCategory_RowProgress");

            intentFilter.addCategory("kDAOCategory_CleaerSession");

            intentFilter.addAction("action_querygroup_sharelink");

            intentFilter.addAction("ACTION_FINISH_INVITEGROUPACTIVITY");

            intentFilter.addAction("kDAOAction_ContactsTable");

            intentFilter.addAction("kDAOAction_FriendModel");

            intentFilter.addAction("ACTION_ALERTRECEIVE_OFFICALMSG");
            intentFilter.addAction("ACTION_UNSUBSCRIBE");

            intentFilter.addAction("ACTION_ACQUIRE_OFFICALPROFILE");

            intentFilter.addAction("ads.talk.p2p.input");
            intentFilter.addAction("ads.talk.group.input");
            intentFilter.addAction("ads.talk.other.input");

            intentFilter.addAction(GifQueryBroadcast.gifQueryAction);
            intentFilter.addAction("ACTION_CHAT_REFRESH");

            intentFilter.addAction("action_did_started");
            intentFilter.addAction("action_state_changed");
            intentFilter.addAction("action_progress_changed");
            intentFilter.addAction("action_did_reset");

            intentFilter.addAction("ACTION_banGroupMember");

            intentFilter.addAction("ACTION_ACQUIRE_OFFICALPROFILE");
            intentFilter.addAction("action_get_uid_by_qr_code_end");

            intentFilter.addAction(GameQueryBroadcast.gameQueryAction);
            intentFilter.addAction("ACTION_QUERY_MINIGAME");
        }
    }

    /**
     * Handlers run in a fixed order and each returns true once it consumed the intent, which stops
     * dispatch. handleAcquireProfile returns false for profile results whose "from" is not 1, so
     * handleQrCodeResult can still see them.
     */
    @Override
    protected void handleBroadcast(Context context, Intent intent) {
        super.handleBroadcast(context, intent);

        if (intent == null) return;
        if (chatProperty == null) return;

        if (handleCheckInvalid(intent)) return;
        if (handleChatInputting(intent)) return;
        if (handleSessionTable(intent)) return;
        if (handleBlockContact(intent)) return;
        if (handleFriendModel(intent)) return;
        if (handleChatSent(intent)) return;
        if (handleLastSeen(intent)) return;
        if (handleSilentModel(intent)) return;
        if (handleUserTable(intent)) return;
        if (handleDealGroupToFav(intent)) return;
        if (handleShareLink(intent)) return;
        if (handleAlertOfficialMsg(intent)) return;
        if (handleUnsubscribe(intent)) return;
        if (handleAcquireProfile(intent)) return;
        if (handleUpdateReplyBar(intent)) return;
        if (handleGifQuery(intent)) return;
        if (handleChatGifAdded(intent)) return;
        if (handleGifDeleted(intent)) return;
        if (handleStickerChanged(intent)) return;
        if (handleVoiceState(intent)) return;
        if (handleChatRefresh(intent)) return;
        if (handleBanGroupMember(intent)) return;
        if (handleQrCodeResult(intent)) return;
        if (handleGameQuery(intent)) return;
        if (handleMiniGameQuery(intent)) return;

        // A broadcast for this chat's ad slot reloads the ad on the UI thread and is not passed to
        // the presenter.
        if (chatProperty != null && chatProperty.getAdsInputSlot().equals(intent.getAction())) {
            post(new Runnable() {
                @Override
                public void run() {
                    loadAdView();
                }
            });
            return;
        }

        // Intents no handler consumed, such as message table changes, are left for the presenter.
        if (chatPresenter != null) {
            chatPresenter.handleIntent(context, intent);
        }
    }

    /**
     * Return code 165 for this chat's account reloads the target and the bars. The extra defaults
     * to 166 when it is missing, so an absent code follows the 166 path.
     */
    private boolean handleAcquireProfile(Intent intent) {
        if ("ACTION_ACQUIRE_OFFICALPROFILE".equals(intent.getAction())) {
            int ret = intent.getIntExtra("extra_errcode", 166);
            long id = intent.getLongExtra("cocoIdIndex", -1L);
            if (ret == 165 && id > 0L && chatProperty.matchesId(id)) {
                chatProperty.loadTarget();
                updateChatBar();
            }

            // Results not started from this screen (from other than 1) are passed on, which lets
            // handleQrCodeResult handle the QR-code variant.
            if (intent.getIntExtra("from", 0) != 1) {
                return false;
            }

            dismissLoading();
            int errorCode = intent.getIntExtra("code", 0);
            switch (ret) {
                case 165: {
                    // The info screen opens only when the follow state is exactly 1; the first
                    // test adds nothing to the second.
                    int relation_state = OfficialAccountService.getFollowState(id);
                    if (relation_state == 0 || relation_state != 1) {
                        break;
                    }
                    ChatUtil.startPublicAccountInfoActivity(activity, id, null);
                    break;
                }
                case 166:
                    // This region error produces no toast here, unlike other failures for code
                    // 166.
                    if (errorCode == ECocoErrorcode.ECocoErrorcode_OFFICIAL_ACCOUNT_SUB_NOT_SUPPORT_USER_REGION.getValue()) {
                        break;
                    }
                    showErrorToast(R.string.network_error, errorCode);
                    break;
                default:
                    break;
            }
            return true;
        }
        return false;
    }

    /**
     * Consumed only in public account chats; in other chats the broadcast continues down the chain
     * and reaches the presenter.
     */
    private boolean handleUnsubscribe(Intent intent) {
        if ("ACTION_UNSUBSCRIBE".equals(intent.getAction()) && chatProperty.isPublicAccount()) {
            dismissLoading();

            // Code 165 closes the chat once the unsubscribe succeeds; anything else just ends the
            // loading state.
            if (intent.getIntExtra("extra_errcode", 166) == 165) {
                collapseContainer();
            }

            return true;
        }
        return false;
    }

    /**
     * Handles the group share-link lookup. Code 193 opens the invite screen with the gid and link,
     * 194 (also the default when the extra is missing) shows a network error, and other codes are
     * compared against the server error enum.
     */
    private boolean handleShareLink(Intent intent) {
        if ("action_querygroup_sharelink".equals(intent.getAction())) {
            dismissLoading();
            int error_code = intent.getIntExtra("ERRCODE", 194);
            int errorCode = intent.getIntExtra("code", 0);
            long gid = intent.getLongExtra("cocoIdIndex", -1L);
            switch (error_code) {
                case 193: {
                    Intent infoIntent = new Intent();
                    infoIntent.setClass(getContext(), InviteJoinGroupActivity.class);
                    infoIntent.putExtra("key_gid", gid);
                    infoIntent.putExtra("key_link", intent.getStringExtra("key_link"));
                    startActivity2(infoIntent);
                    break;
                }
                case 194:
                    showErrorToast(R.string.network_error, errorCode);
                    break;
                default:

                    if (error_code == ECocoErrorcode.ECocoErrorcode_GROUPCHAT_USER_ALREADY_IN_GROUP.getValue()) {
                        ChatUtil.startGroupChatActivity(getContext(), "" + gid);
                    } else if (error_code == ECocoErrorcode.ECocoErrorcode_GROUPCHAT_SHARE_LINK_EXPIRE.getValue()) {
                        showLinkVoidDialog();
                    } else {
                        showErrorToast(R.string.network_error, errorCode);
                    }
                    break;
            }
            return true;
        }

        return false;
    }

    private boolean handleUpdateReplyBar(Intent intent) {
        if ("ACTION_CHAT_UPDATEREPLYBAR".equals(intent.getAction())) {
            updateReplyMsgBar(false);
            return true;
        }
        return false;
    }

    /**
     * Reads the query and the load-more flag from the broadcast; a missing return code becomes -1.
     */
    private boolean handleGifQuery(Intent intent) {
        if (GifQueryBroadcast.gifQueryAction.equals(intent.getAction())) {
            String query = intent.getStringExtra(GifQueryBroadcast.extraQuery);
            boolean more = intent.getBooleanExtra(GifQueryBroadcast.extraIsLoadMore, false);
            onGifQueryResult(intent.getIntExtra(GifQueryBroadcast.extraReturnCode, -1), query, more);
            return true;
        }
        return false;
    }

    private boolean handleGameQuery(Intent intent) {
        if (GameQueryBroadcast.gameQueryAction.equals(intent.getAction())) {
            String query = intent.getStringExtra(GameQueryBroadcast.extraQuery);
            boolean more = intent.getBooleanExtra(GameQueryBroadcast.extraIsLoadMore, false);
            onGameQueryResult(intent.getIntExtra(GameQueryBroadcast.extraReturnCode, -1), query, more);
            return true;
        }
        return false;
    }

    /**
     * Results started elsewhere (from other than 1) are consumed without any action.
     */
    private boolean handleMiniGameQuery(Intent intent) {
        if ("ACTION_QUERY_MINIGAME".equals(intent.getAction())) {
            int from = intent.getIntExtra("from", 0);
            if (from != 1) {
                return true;
            }

            dismissLoading();

            int retCode = intent.getIntExtra("retCode", -1);
            int errorCode = intent.getIntExtra("code", 0);
            if (retCode == 0) {
                // The game is opened for this chat's target and type only when the result carries
                // the game info.
                MiniGamePB info = (MiniGamePB) intent.getSerializableExtra("KEY_MINIGAME_INFO");

                if (info != null) {
                    ServiceLocator.getMiniGameService().openGameWithResult(activity, info, chatProperty.getTargetId(), chatProperty.getType());
                }
            } else {
                showErrorToast(R.string.network_error, errorCode);
            }

            return true;
        }
        return false;
    }

    /**
     * Does nothing when the screen is inactive or the dialog is already showing; otherwise a new
     * dialog is built each time.
     */
    private void showLinkVoidDialog() {
        if (!isActive()) return;

        if (linkVoidDialog != null && linkVoidDialog.isShowing()) {
            return;
        }
        linkVoidDialog = DialogBuilder.with(activity).setTitle(R.string.confirm_tag)
                .setMessage(R.string.baba_grpinvite_linkvoid)
                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        linkVoidDialog.show();
    }

    /**
     * Also handles contact table changes. A user table change refreshes only the avatar, and only
     * in a private chat whose target is that user, while any contact change reloads the title and
     * the block tip.
     */
    private boolean handleUserTable(Intent intent) {
        if ("kDAOAction_UserTable".equals(intent.getAction())) {
            if (chatProperty.isPrivate()) {
                UserModel user = (UserModel) intent.getSerializableExtra("user");
                if (user != null && user.getUserId() == chatProperty.getTargetId()) {
                    chatProperty.loadTarget();
                    refreshAvatar();
                }
            }
            return true;
        } else if ("kDAOAction_ContactsTable".equals(intent.getAction())) {
            chatProperty.loadTarget();
            refreshChatTitle();
            refreshBlockTip();
            return true;
        }
        return false;
    }

    /**
     * A group invalidation for this gid reloads the target and rebuilds both bars, so the input
     * can be hidden if the chat is no longer usable.
     */
    private boolean handleCheckInvalid(Intent intent) {
        if ("ACTION_CHAT_CHECKINVALID".equals(intent.getAction())) {
            if (chatProperty.isGroup()) {
                long gid = intent.getLongExtra("KEY_SESSIONID", -1L);
                if (chatProperty.matchesId(gid)) {
                    chatProperty.loadTarget();

                    updateChatBar();

                    updateTitleBar();
                }
            }

            return true;
        }
        return false;
    }

    private boolean handleDealGroupToFav(Intent intent) {
        if ("action_dealgroup_to_fav".equals(intent.getAction())) {
            if (chatProperty.isGroup() && intent.getIntExtra("extra_errcode", 166) == 165) {
                updateTitleBar();
            }
            return true;
        }
        return false;
    }

    /**
     * Silence changes matter only when a row was replaced or removed for this exact chat, since
     * the mute state shows in the title bar menu.
     */
    private boolean handleSilentModel(Intent intent) {
        if ("kDAOAction_SilentModel".equals(intent.getAction())) {
            Set<String> category = intent.getCategories();
            if (category == null) {
                return true;
            }
            if (category.contains("kDAOCategory_RowReplace") || category.contains("kDAOCategory_RowRemove")) {
                SilentModel silent = (SilentModel) intent.getSerializableExtra("silent");
                if (silent != null) {
                    if (chatProperty.matchesTypeAndId(silent.getType(), silent.getUid())) {
                        updateTitleBar();
                    }
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Typing notices apply only to private and public account chats with the matching id. Input
     * type 2 shows "speaking" and every other value shows "typing".
     */
    private boolean handleChatInputting(Intent intent) {
        if ("ACTION_CHAT_INPUTING".equals(intent.getAction())) {
            long lastChatID = intent.getLongExtra("KEY_SESSIONID", -1L);
            boolean alive = chatProperty.isPrivate() || chatProperty.isPublicAccount();
            if (alive && chatProperty.matchesId(lastChatID)) {
                int nInputType = intent.getIntExtra("KEY_INPUTTYPE", -1);
                String typingDisplayStr;

                if (1 == nInputType) {
                    typingDisplayStr = AppUtils.getString(R.string.typing);
                } else if (2 == nInputType) {
                    typingDisplayStr = AppUtils.getString(R.string.speaking);
                } else {
                    typingDisplayStr = AppUtils.getString(R.string.typing);
                }

                refreshTypingSubtitle(typingDisplayStr);
                // After 5 seconds without another notice, refreshSubtitle restores the normal
                // subtitle. Notices arriving about every 3 seconds keep the typing text up.
                repostDelayed(refreshSubtitleRunnable, 5000L);
            }
            return true;
        }
        return false;
    }

    private boolean handleAlertOfficialMsg(Intent intent) {
        if ("ACTION_ALERTRECEIVE_OFFICALMSG".equals(intent.getAction())) {
            if (chatProperty == null) {
                return true;
            }
            long lastChatID = intent.getLongExtra("KEY_SESSIONID", -1L);
            // Unlike most handlers this compares the raw target id directly, so results for other
            // sessions are consumed silently.
            if (lastChatID != chatProperty.getTargetId()) return true;
            dismissLoading();

            int ret = intent.getIntExtra("extra_errcode", 166);
            int errorCode = intent.getIntExtra("code", 0);
            if (ret != 165) {
                showErrorToast(R.string.network_error, errorCode);
            }
            return true;
        }
        return false;
    }

    private boolean handleChatGifAdded(Intent intent) {
        if ("ACTION_CHAT_GIF_ADDED".equals(intent.getAction())) {
            dismissLoading();

            // A code of 0 means the gif was saved; the emoji panel stops gif playback before the
            // toast. A missing code reads as -1, a failure.
            int code = intent.getIntExtra("code", -1);
            if (code == 0) {
                if (emojiPanel != null) {
                    emojiPanel.stopGifPlayback();
                }

                postLongToast(R.string.baba_chats_gifsaved_toast);
            } else {
                postLongToast(R.string.baba_common_savefailed);
            }
            return true;
        }
        return false;
    }

    private boolean handleGifDeleted(Intent intent) {
        if ("ACTION_CHAT_GIF_DELETED".equals(intent.getAction())) {
            dismissLoading();

            // Same shape as the add handler: code 0 stops playback and confirms, anything else
            // reports a failed delete.
            int code = intent.getIntExtra("code", -1);
            if (code == 0) {
                if (emojiPanel != null) {
                    emojiPanel.stopGifPlayback();
                }

                postLongToast(R.string.baba_chats_gifdeleted_toast);
            } else {
                postLongToast(R.string.baba_common_deletefailed);
            }
            return true;
        }
        return false;
    }

    private boolean handleStickerChanged(Intent intent) {
        if ("ACTION_CHAT_STICKER_CHANGED".equals(intent.getAction())) {
            if (emojiPanel != null) {
                emojiPanel.refresh();
            }
            return true;
        }
        return false;
    }

    private boolean handleChatRefresh(Intent intent) {
        if ("ACTION_CHAT_REFRESH".equals(intent.getAction())) {
            // Uses the delayed path of postRefreshListView, not the immediate one.
            postRefreshListView(false);
            return true;
        }
        return false;
    }

    private boolean handleBanGroupMember(Intent intent) {
        if ("ACTION_banGroupMember".equals(intent.getAction())) {
            dismissLoading();
            // Code 193 is treated as success; a missing code defaults to 194, which shows the
            // network error.
            int error_code = intent.getIntExtra("ERRCODE", 194);
            int errorCode = intent.getIntExtra("code", 0);
            if (error_code == 193) {
                showShortToast(R.string.baba_tips_blocked);
            } else {
                showErrorToast(R.string.network_error, errorCode);
            }

            return true;
        }

        return false;
    }

    /**
     * Handles both the QR-driven profile lookup and the QR user lookup. Profile results from other
     * sources (from other than 13) are consumed without action.
     */
    private boolean handleQrCodeResult(Intent intent) {
        String action = intent.getAction();
        AZusLog.d("ChatBaseActivity", "action == " + action);
        if ("ACTION_ACQUIRE_OFFICALPROFILE".equals(intent.getAction())) {
            int from = intent.getIntExtra("from", 0);
            if (from != 13) {
                return true;
            }

            dismissLoading();
            int ret = intent.getIntExtra("extra_errcode", 166);
            int errorCode = intent.getIntExtra("code", 0);
            long id = intent.getLongExtra("cocoIdIndex", -1L);

            switch (ret) {
                case 165: {
                    int relation_state = OfficialAccountService.getFollowState(id); // 判断当前的关注状态
                    if (relation_state == 0 || relation_state != 1) {
                        break;
                    }
                    ChatUtil.startPublicAccountInfoActivity(getContext(), id, null);
                    break;
                }
                case 166:

                    // The region error shows its own toast and stops; other failures report an
                    // unrecognized object.
                    if (errorCode == ECocoErrorcode.ECocoErrorcode_OFFICIAL_ACCOUNT_SUB_NOT_SUPPORT_USER_REGION.getValue()) {
                        showShortToast(R.string.baba_pubacc_regioninvalid);
                        return true;
                    }
                    showShortToast(R.string.baba_unrecognized_object);
                    break;
                default:
                    break;
            }
            return true;
        }

        if ("action_get_uid_by_qr_code_end".equals(action)) {
            dismissLoading();
            int error_code = intent.getIntExtra("code", -1);
            if (error_code == 0) {
                // On success the container stack is cleared before the friend info page is opened
                // through the main tab activity.
                container.clearStack();

                long cocoIdIndex = intent.getLongExtra("cocoIdIndex", -1L);
                Intent intent_ = new Intent(activity, MainTabActivity.class);
                intent_.putExtra("key_fragment", SomaFragmentPageUtil.FRAGMENT_FRIENDINFO);
                intent_.putExtra("cocoIdIndex", cocoIdIndex);
                getContext().startActivity(intent_);

            } else if (error_code == ECocoErrorcode.ECocoErrorcode_ACCOUNT_APP_USER_QR_CODE_EXPIRED.getValue()) {
                showShortToast(R.string.baba_common_qrexpired);
            } else {
                showShortToast(getFormatString(R.string.baba_errorcode, new Object[] { error_code }));
            }
            return true;
        }
        return false;
    }

    /**
     * Playback state changes redraw only the music bubbles that are visible. It stops early when
     * there is no adapter or the visible range runs past the adapter count.
     */
    private boolean handleVoiceState(Intent intent) {
        if ("action_did_started".equals(intent.getAction())
                || "action_state_changed".equals(intent.getAction())
                || "action_did_reset".equals(intent.getAction())) {
            int first = msgListView.getFirstVisiblePosition();
            int last = msgListView.getLastVisiblePosition();

            if (msgAdapter == null || last >= msgAdapter.getCount()) return true;

            for (int i = first; i <= last; i++) {
                Object vi = msgListView.getItemAtPosition(i);
                if (vi instanceof MusicBubble) {
                    ((MusicBubble) vi).updatePlayIcon();
                }
            }
            return true;
        }

        // Progress updates give every visible music bubble the message id, seconds and progress;
        // each bubble decides whether the update is its own.
        if ("action_progress_changed".equals(intent.getAction())) {
            long messageId = intent.getLongExtra("KEY_ID", 0L);
            int second = intent.getIntExtra("KEY_SECOND", 0);
            float progress = intent.getFloatExtra("KEY_PROGRESS", 0.0F);

            int first = msgListView.getFirstVisiblePosition();
            int last = msgListView.getLastVisiblePosition();

            if (msgAdapter == null || last >= msgAdapter.getCount()) return true;

            for (int i = first; i <= last; i++) {
                Object vi = msgListView.getItemAtPosition(i);
                if (vi instanceof MusicBubble) {
                    ((MusicBubble) vi).updateProgress(messageId, second, progress);
                }
            }
            return true;
        }

        return false;
    }

    private boolean handleFriendModel(Intent intent) {
        if ("kDAOAction_FriendModel".equals(intent.getAction())) {
            refreshBlockTip();
            return true;
        }
        return false;
    }

    /**
     * For groups, shows the member count text or hides the subtitle when it is empty. Other chat
     * types are left to refreshSubtitle.
     */
    private void updateSubtitleText() {
        if (chatProperty == null) return;

        if (chatProperty.isGroup()) {
            String subtitle = chatProperty.getMemberCountText();
            if (!TextUtils.isEmpty(subtitle)) {
                subtitleText.setVisibility(View.VISIBLE);
                EmojiManager.setEmojiText(subtitleText, subtitle);
            } else {
                subtitleText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Picks the subtitle in priority order: a blocked target gets no last-seen text; then the self
     * chat label, then the cached last-seen text, else the member count for groups or nothing.
     */
    private synchronized void refreshSubtitle() {
        if (chatProperty == null) return;

        if (BlockListHelper.isBlocked(chatProperty.getTargetId())) {
            refreshTypingSubtitle(null);
            return;
        }

        if (chatProperty.isCocoUser()) {
            long uid = chatProperty.getTargetId();

            if (chatProperty.isSelf()) {
                setSubtitle(AppUtils.getString(R.string.baba_common_chatwithself), true);
            } else if (LastSeenTimeManager.getLastSeenArray().containsKey(uid)) {
                UserActiveModel lastActive = (UserActiveModel) LastSeenTimeManager.getLastSeenArray().get(uid);
                String fulltips = lastActive.getLastSeenDisplayText();
                // Returns early when the same text is already visible, so the scrolling subtitle
                // is not restarted on every refresh.
                if (subtitleText.getText().toString().equals(fulltips) && subtitleText.getVisibility() == View.VISIBLE) {
                    return;
                }
                setSubtitle(lastActive.getLastSeenText(), lastActive.isUpdated());
            } else {
                refreshTypingSubtitle(null);
            }
        } else {
            refreshTypingSubtitle(null);
        }
    }

    /**
     * Consumes every session table broadcast without changing the UI, so these broadcasts never
     * reach the presenter whichever branch runs.
     */
    private boolean handleSessionTable(Intent intent) {
        if ("kDAOAction_SessionTable".equals(intent.getAction())) {
            SessionModel session = (SessionModel) intent.getExtras().get("session");
            if (session == null) return true;
            if (chatProperty.matchesType(session.getSessionType(), session.getSessionId())) {
                return true;
            }

            return true;
        }
        return false;
    }

    private boolean handleBlockContact(Intent intent) {
        if ("action_blockContact_end".equals(intent.getAction())) {

            // An extra_errcode of 2 for this private chat shows a network error toast and ends the
            // loading state 1 second later.
            if (2 == intent.getIntExtra("extra_errcode", -1) && chatProperty.isPrivate()) {
                long contactId = intent.getLongExtra("cocoIdIndex", -1L);
                if (contactId > 0L && chatProperty.matchesId(contactId)) {
                    activity.showLongToast(R.string.network_error);
                    postDelayed2(new Runnable() {
                        @Override
                        public void run() {
                            dismissLoading();
                        }
                    }, 1000L);
                    return true;
                }
            }

            return true;
        }

        if ("kDAOAction_BlockModel".equals(intent.getAction())) {
            Set<String> category = intent.getCategories();
            if (category == null) {
                return true;
            }
            // A block row change for this private chat's user refreshes the menu, the subtitle and
            // the block tip; the loading state ends for any private chat.
            if ((category.contains("kDAOCategory_RowReplace") || category.contains("kDAOCategory_RowRemove"))
                    && chatProperty.isPrivate()) {
                dismissLoading();
                BlockModel model = (BlockModel) intent.getSerializableExtra("KEY_MODEL");
                if (model != null && chatProperty.matchesId(model.getUserId())) {
                    updateTitleBar();
                    refreshSubtitle();
                    refreshBlockTip();
                }
            }

            return true;
        }

        return false;
    }

    private boolean handleChatSent(Intent intent) {
        if ("ACTION_CHAT_SENT".equals(intent.getAction())) {
            long chatID = intent.getLongExtra("KEY_SESSIONID", -1L);
            int chatType = intent.getIntExtra("KEY_SESSIONTYPE", -1);
            // The sent sound plays only for this session and only when the chat is not muted.
            if (chatProperty.matchesTypeAndId(chatType, chatID) && !chatProperty.isMuted()) {
                ChatUtil.playSentSound();
            }
            return true;
        }
        return false;
    }

    private boolean handleLastSeen(Intent intent) {
        if ("ACTION_GETLASTSEEN_AND_SUBSRIBE".equals(intent.getAction())) {
            long cocoID = intent.getLongExtra("cocoIdIndex", -1L);
            // The type passed is the chat's own, so this compares ids. Last-seen replies for any
            // other user are unsubscribed, since that subscription does not belong to this screen.
            if (chatProperty.matchesTypeAndId(chatProperty.getType(), cocoID)) {
                refreshSubtitle();
            } else {
                UserActiveHelper.unsubscribeUserActive(cocoID);
            }
            return true;
        }
        return false;
    }

    /**
     * Subscribes to last-seen updates only while at least one activity is active and the target
     * passes isGroupOrUser.
     */
    public void refreshLastSeen() {
        if (chatProperty == null) return;

        if (isGroupOrUser() && CocoBaseActivity.activeActivityCount > 0) {
            UserActiveHelper.getLastSeenAndSubscribe(chatProperty.getTargetId(), true);
        }
    }

    @Override
    public void onResume2() {
        super.onResume2();

        if (isDestroyed()) return;

        refreshOnResume();

        if (chatPresenter != null) {
            chatPresenter.onActivityResume();
        }

        // When opened from a notification, the screens below are cleared once, and the flag is
        // reset so later resumes keep the stack.
        if (getIntent2().getBooleanExtra("key_fromnotification", false)) {
            container.clearStackBelow(this);
            getIntent2().putExtra("key_fromnotification", false);
        }
    }

    /**
     * Builds the target and the presenter and starts the first message load; returns false when
     * the screen should close. A private chat with someone who is not a Coco user is passed to
     * openChat when their country fails either service check.
     */
    private boolean initChatControlState() {
        chatProperty = new ChatTarget(getChatIntent());
        if (!chatProperty.isValid()) {
            AZusLog.w("ChatBaseActivity", "ChatProperty init fail");
            return false;
        }

        if (chatProperty.isPrivate() && !chatProperty.isCocoUser()) {
            long uid = chatProperty.getTargetId();
            if (!SomaConfigManager.getInstance().isServiceOpenCountry(uid) || !SomaConfigManager.getInstance().isSmsFreeCountry(uid)) {
                chatProperty.openChat(activity);

                return false;
            }
        }

        // A presenter left from an earlier init is destroyed before the new one replaces it.
        if (chatPresenter != null) {
            chatPresenter.destroy();
        }

        // The unread count is read before clearUnreadCountAsync runs, and unreadOnOpen keeps it
        // for refreshUnreadTip.
        int count = SessionMessageUtil.getSessionUnreadCount(chatProperty.getSessionId(), chatProperty.getType());
        unreadOnOpen = count;
        if (chatProperty.isPrivate()) {
            chatPresenter = ChatControl.create(chatProperty, this);
        } else if (chatProperty.isGroup()) {
            chatPresenter = ChatControl.createGroup(chatProperty, this);

            // A group with no local record, or with an update time of 0, is passed to
            // GroupFacade.quitGroup while the chat still opens.
            GroupModel group = GroupFacade.getGroup(chatProperty.getTargetId());
            if (group == null || group.getGroupUpdateTime() == 0L) {

                GroupFacade.quitGroup(chatProperty.getTargetId());
            }
        } else if (chatProperty.isPublicAccount()) {
            chatPresenter = ChatControl.create(chatProperty, this);
        }

        chatPresenter.init();

        if (count > 0) {

            chatPresenter.clearUnreadCountAsync();
        }

        // Both extras are removed after reading so a later init from the same intent loads
        // normally instead of jumping back to the search hit.
        long searchRowId = getChatIntent().getLongExtra("CHAT_SEARCHKEY_ROWID", 0L);
        boolean fromMusic = getChatIntent().getBooleanExtra("CHAT_FROM_MUSIC", false);

        getChatIntent().removeExtra("CHAT_SEARCHKEY_ROWID");
        getChatIntent().removeExtra("CHAT_FROM_MUSIC");

        initChatControl = searchRowId > 0L;

        // A search hit turns off auto-scroll to the bottom and loads the messages before that row;
        // coming from music also preselects the row.
        if (initChatControl) {
            scrollToBottomFlag = false;
            if (fromMusic) {
                chatPresenter.setSelectRow(searchRowId);
            }
            chatPresenter.loadMessages(ChatLoadRequest.ofCursorBefore(searchRowId));
        } else {
            boolean hasUnread = false;
            if (count > 0) {

                hasUnread = true;
            }

            // More than 10 unread loads a reversed page of that size, so 25 unread gives
            // ofPageReversed(25, true) and 3 gives ofPage(3, true). With none, ofPage(0, false) is
            // used. The threshold matches refreshUnreadTip.
            if (count > 10) {
                chatPresenter.loadMessages(ChatLoadRequest.ofPageReversed(count, hasUnread));
            } else {
                chatPresenter.loadMessages(ChatLoadRequest.ofPage(count, hasUnread));
            }
        }

        if (isGroupOrUser()) {
            UserActiveHelper.getLastSeenAndSubscribe(chatProperty.getTargetId(), true);
        }

        if (isSingleChat()) {
            UserSyncManager.addUid(Long.valueOf(chatProperty.getTargetId()));
        }

        if (chatProperty != null && chatProperty.isSystemUser()) {
            MiscRPCRequestServiceImpl.trackSomaTeamClick();
        }

        return true;
    }

    /**
     * Runs after the views exist: draft first, so the bar and button states reflect restored text,
     * then the bars, the deferred menu, the unread tip and the one-time welcome animation.
     */
    private void initViewState() {
        loadDraft();

        updateChatBar();

        postBuildActionMenu();

        refreshUnreadTip();

        showMissedTip();
    }

    private void refreshOnResume() {
        if (activity != null) {
            // Resize mode makes the keyboard shrink the container, which is how
            // ChatContainerLayout.onSizeChanged detects it.
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        chatProperty.loadTarget();

        // Notifications and badges for this session are cleared only while the main tab screen is
        // not showing.
        if (!MainTabActivity.isShowing) {
            NotificationHelper.getInstance().clearSessionNotification(chatProperty.getTargetId(), chatProperty.getType());
            BadgeManager.refreshBadgeFromAllSources();
        }

        setInputFocus(true);

        refreshChatTitle();
        refreshAvatar();

        updateSubtitleText();

        refreshNameTip();

        refreshChatBackground();

        refreshBlockTip();

        // The self chat gets its fixed subtitle here with disappear false, so the tap-for-info
        // hint is not shown.
        if (chatProperty.isSelf()) {
            setSubtitle(AppUtils.getString(R.string.baba_common_chatwithself), false);
        }

        postRefreshListView(false);
    }

    /**
     * The keyword animation plays once for the system user, after which the welcome flag is
     * cleared.
     */
    private void showMissedTip() {
        if (chatProperty.isSystemUser()
                && UserPrefs.hasSomaWelcome()) {
            onKeywordMatched(R.array.miss_u);

            UserPrefs.setHasSomaWelcome(false);
        }
    }

    /**
     * A recording in progress is finished when the screen pauses, unless a call is active, and the
     * slide handler is reset. The draft and the last read row are saved through the presenter.
     */
    @Override
    public void markPaused() {
        super.markPaused();
        if (!CallStateManager.getInstance().isInAnyCall() && ChatAudioManager.getInstance().isRecording()) {
            ChatAudioManager.getInstance().finishRecord();
            if (chatInputHandler != null) {
                chatInputHandler.onTouchUp(null);
            }
        }

        if (chatPresenter != null) {
            chatPresenter.onActivityPause();

            saveChatDraft();

            chatPresenter.saveLastReadRow();
        }
        setInputFocus(false);
    }

    /**
     * Takes copies on the UI thread, the mention list and a SpannableStringBuilder holding the
     * text with its spans, then saves them on a worker thread so later edits do not change what is
     * written.
     */
    private void saveChatDraft() {

        final String draft = draftText = inputEditText.getText().toString();
        final String chatId = chatProperty.getSessionId();
        final int sessionType = chatProperty.getType();
        final List<TimedText> members = new ArrayList<>(mentionedMembers);
        final Editable editable = new SpannableStringBuilder(inputEditText.getEditableText());
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                SessionMessageUtil.saveDraft(chatId, sessionType, draft, true, members, editable);
            }
        }, "SaveChatDraft");
    }

    /**
     * Builds the chat UI: adds ChatContainerLayout, which inflates the chat layout, sets up the
     * custom action bar, looks up every view and attaches all listeners, then the mention list and
     * the animation container.
     */
    private void initActionBar() {
        ChatContainerLayout chatContainer = new ChatContainerLayout(getContext());
        addView2(chatContainer);
        setNavigationBackVisible(false);

        chatBackgroundView = chatContainer.findViewById(R.id.chat_bg);
        bottomBar = chatContainer.findViewById(R.id.bottomBar);

        View actionBarView = addActionBarView(R.layout.custom_action_bar);

        LinearLayout titleLayout = (LinearLayout) actionBarView.findViewById(R.id.title_layout);
        LinearLayout backLayout = (LinearLayout) actionBarView.findViewById(R.id.back);

        avatarWidget = (ContactAvatarWidget) actionBarView.findViewById(R.id.profile_avatar);

        titleText = (TextView) actionBarView.findViewById(com.norlanex.mdt.R.id.action_bar_title);
        subtitleText = (AutoScrollTextView) actionBarView.findViewById(com.norlanex.mdt.R.id.action_bar_subtitle);

        titleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Title taps do nothing in select mode and for the system user; otherwise they
                // open the chat target's info.
                if (chatPresenter != null && chatPresenter.isSelectMode()) {
                    return;
                }

                if (chatProperty != null && !chatProperty.isSystemUser()) {
                    chatProperty.openChat(activity);
                }
            }
        });
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collapseContainer();
            }
        });

        subtitleText.setTextColor(0xA9FFFFFF);
        chatActionContainer = chatContainer.findViewById(R.id.chatActionContainer);
        chatActionContainer.setFocusable(true);
        chatActionContainer.setFocusableInTouchMode(true);

        selectBar = chatContainer.findViewById(R.id.chat_select_bar);
        selectDeleteButton = selectBar.findViewById(R.id.chatbar_select_delete);
        selectForwardButton = selectBar.findViewById(R.id.chatbar_select_forward);
        selectCountText = (TextView) selectBar.findViewById(R.id.chatbar_select_text);

        updateSelectedCount(0);
        selectDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chatPresenter != null)
                    chatPresenter.doDeleteSelected(getContext());
            }
        });
        selectForwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chatPresenter != null)
                    chatPresenter.doForwardSelected(getContext());
            }
        });

        replyBar = chatContainer.findViewById(R.id.chat_reply_bar);
        replyImage = (SimpleDraweeView) replyBar.findViewById(R.id.reply_bar_img);
        replyNameText = (TextView) replyBar.findViewById(R.id.reply_bar_name);
        replyDescText = (TextView) replyBar.findViewById(R.id.reply_bar_desc);
        replyBar.findViewById(R.id.reply_bar_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chatPresenter != null)
                    chatPresenter.removeReplyMsg();
            }
        });

        updateReplyMsgBar(false);

        msgListView = (ListView) chatContainer.findViewById(R.id.msgListView);
        // Any touch on the list hides the emoji panel, clears the reply row and hides the keyboard
        // unless hideImeOnTouch was turned off briefly. It returns false so the list still
        // scrolls.
        msgListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event == null || v == null) return false;

                userTouchedList = true;
                hideEmojiPanel();
                if (imeShown && hideImeOnTouch) {
                    AZusLog.d("ChatBaseActivity", "hide ime onToucn");
                    hideIme();
                }
                if (chatPresenter != null) {
                    chatPresenter.clearReplyRow();
                }
                return false;
            }
        });
        msgListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    // Auto-scroll stays on only when at most 2 rows remain below the last visible
                    // one. With 50 rows and last visible 48 it stays true; with last visible 46 it
                    // becomes false.
                    scrollToBottomFlag = (view.getCount() - view.getLastVisiblePosition() <= 2);

                    if (timeTipText != null && timeTipText.getVisibility() == View.VISIBLE) {
                        postDelayed2(hideTimeTipRunnable, 1000L);
                    }
                } else if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    // No date tip is shown while the list is at its first row.
                    int firstTop = msgListView.getFirstVisiblePosition();

                    if (firstTop == 0) {
                        return;
                    }

                    if (timeTipText != null) {
                        removeCallbacks(hideTimeTipRunnable);
                        boolean show = timeTipText.getVisibility() != View.VISIBLE;
                        Object info = view.getItemAtPosition(msgListView.getFirstVisiblePosition());
                        if (info != null) {
                            if (info instanceof ChatItemBase) {
                                ChatItemBase msg = (ChatItemBase) info;
                                timeTipText.setText(msg.getExtraText());
                                // Reaching a message at or before the last read row means the
                                // unread messages were scrolled past, so the tip goes away.
                                if (msg.getMessageRowId() <= chatPresenter.getLastReadRow()) {
                                    unreadTipView.setVisibility(View.GONE);
                                }
                            } else if (info instanceof TimeSplitChatItem) {
                                TimeSplitChatItem item = (TimeSplitChatItem) info;
                                timeTipText.setText(item.getText());
                            }
                        }
                        timeTipText.setVisibility(View.VISIBLE);

                        if (show && slideInTopAnim != null) {
                            timeTipText.startAnimation(slideInTopAnim);
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                if (totalItemCount == 0) return;

                if (unreadTipView != null && unreadTipView.getVisibility() == View.VISIBLE) {
                    // When every row fits on screen, there is nothing to scroll to and the unread
                    // tip is hidden.
                    if (visibleItemCount == totalItemCount) {
                        unreadTipView.setVisibility(View.GONE);
                    }
                }

                if (userTouchedList) {
                    if (unreadTipView != null && unreadTipView.getVisibility() != View.GONE) {
                        Object info = view.getItemAtPosition(firstVisibleItem);

                        if (info != null && info instanceof ChatItemBase) {
                            // After a user touch, the tip is hidden once the first visible message
                            // is at or before the presenter's first message id.
                            if (((ChatItemBase) info).getMessageRowId() <= chatPresenter.getFirstMessageId()) {
                                unreadTipView.setVisibility(View.GONE);
                            }
                        }
                    }
                }

                if (timeTipText != null && timeTipText.getVisibility() == View.VISIBLE) {
                    Object info = view.getItemAtPosition(firstVisibleItem);
                    if (info != null) {
                        if (info instanceof ChatItemBase) {
                            ChatItemBase msg = (ChatItemBase) info;
                            timeTipText.setText(msg.getExtraText());
                            if (msg.getMessageRowId() <= chatPresenter.getLastReadRow()) {
                                unreadTipView.setVisibility(View.GONE);
                            }
                        } else if (info instanceof TimeSplitChatItem) {
                            TimeSplitChatItem item = (TimeSplitChatItem) info;
                            timeTipText.setText(item.getText());
                        }
                    }
                }
            }
        });

        // Rows leaving the screen drop their picture bitmap to free memory. Animated drawables are
        // kept, presumably to keep their animation state.
        msgListView.setRecyclerListener(new AbsListView.RecyclerListener() {
            @Override
            public void onMovedToScrapHeap(View view) {
                if (view != null) {
                    View bubbleContent = view.findViewById(R.id.chatPicContent);

                    if (null != bubbleContent && bubbleContent instanceof ImageView) {
                        ImageView imageView = (ImageView) bubbleContent;
                        if (!(imageView.getDrawable() instanceof AnimatedDrawable)) {
                            imageView.setImageBitmap(null);
                        }
                    }
                }
            }
        });

        cameraButton = chatContainer.findViewById(R.id.chat_camera_btn);
        cameraButton.setOnClickListener(startChatCameraClick);

        nordenoTipView = chatContainer.findViewById(R.id.nordeno_tip);

        // The game tip shows while the preference is set; addGameTrigger clears both the
        // preference and this view.
        nordenoTipView.setVisibility(UserPrefs.isGameTipChat() ? View.VISIBLE : View.GONE);

        sendButton = (ImageView) chatContainer.findViewById(R.id.sendTextBtn);
        sendButton.setOnClickListener(sendClickListener);

        voiceButton = (ImageView) chatContainer.findViewById(R.id.chat_voice_btn);

        searchingProgress = (CircularProgressView) chatContainer.findViewById(R.id.bot_searching);
        clearSearchButton = (ImageView) chatContainer.findViewById(R.id.bot_clear);

        inputEditText = (CaptionEditText) chatContainer.findViewById(R.id.textMsgEditText);

        // In "@gif query" text, clearing removes only the query and keeps the "@gif " prefix so
        // search stays open; any other text is cleared entirely.
        clearSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Editable edit = inputEditText.getText();
                if (edit != null) {
                    String current = edit.toString();
                    if (current.startsWith("@gif ")
                            && current.length() > "@gif ".length()) {
                        edit.delete("@gif ".length(), current.length());
                    } else {
                        inputEditText.setText("");
                    }
                }
            }
        });

        if (LanguageManager.isRtl()) {
            inputEditText.setGravity(Gravity.RIGHT);
        }

        // The watcher is chosen once, at view creation, from the config flag; a later change to
        // the flag does not swap it.
        if (isNewMentionEnabled()) {
            inputEditText.addTextChangedListener(mentionWatcher);
        } else {
            inputEditText.addTextChangedListener(plainAtWatcher);
        }

        inputEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideEmojiPanel();
            }
        });

        chatContainer.findViewById(R.id.chat_voice_btn).setOnTouchListener(voiceTouchListener);
        emojiPanel = new EmojiPanelController(activity, chatContainer, this, false);
        emojiPanel.setCallback(new EmojiPanelController.EmojiPanelCallback() {
            @Override
            public void onPageSelected(int page) {
                // Sliding the container away is allowed only on the panel's first page, so swiping
                // between later pages does not close the chat.
                if (page == 0) {
                    container.setCanLeftSlide(true);
                } else {
                    container.setCanLeftSlide(false);
                }
            }

            @Override
            public void onVisibilityChanged(boolean show) {
                container.setEmojiVisible(show);
            }

            // Opening the gif tab with an empty input inserts the "@gif" trigger. Closing it
            // removes the text only if it is still a bare "@gif " put there through this path.
            @Override
            public void onGifTabChanged(boolean show) {
                Editable edit = inputEditText.getText();
                if (show) {
                    gifPickerOpened = true;
                    if (edit != null) {
                        if (edit.length() == 0) {
                            addGifTrigger(false);
                        }
                    }
                } else {
                    if (gifPickerOpened) {
                        if (edit != null) {
                            String current = edit.toString().toLowerCase();
                            if (current.equals("@gif ")) {
                                inputEditText.setText("");
                            }
                        }
                    }
                }
            }
        });

        emojiButton = (ImageView) chatContainer.findViewById(R.id.showEmojiBtn);
        emojiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleEmojiPanel();
            }
        });

        notNameTip = chatContainer.findViewById(R.id.chat_notname);
        notNameTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                CurrentUser user = LoginedUserManager.getCurrentUser();
                if (user == null) return;

                if (TextUtils.isEmpty(user.getName())) {
                    Intent intent = new Intent(activity, EnterYourNameActivity.class);
                    startActivity2(intent);
                } else {
                    notNameTip.setVisibility(View.GONE);
                }
            }
        });

        timeTipText = (TextView) chatContainer.findViewById(R.id.chat_timetip);
        unreadTipView = (TextView) chatContainer.findViewById(R.id.chat_unreadtip);
        unreadTipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Jumps to the oldest loaded message: auto-scroll is turned off, the presenter
                // marks the unread line, and a smooth scroll to 0 starts. One second later the
                // list is forced to 0 if the tip was not already hidden.
                scrollToBottomFlag = false;
                chatPresenter.setAddUnreadLine();

                // INVISIBLE instead of GONE, so the delayed check can tell whether the scroll
                // listeners hid it on arrival.
                unreadTipView.setVisibility(View.INVISIBLE);
                unreadTipView.setOnClickListener(null);

                userTouchedList = true;
                msgListView.smoothScrollToPosition(0);

                msgListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (unreadTipView.getVisibility() != View.GONE) {
                            msgListView.setSelection(0);
                            unreadTipView.setVisibility(View.GONE);
                        }
                    }
                }, 1000L);

            }
        });

        callItemView = chatContainer.findViewById(R.id.chattip_callitem);
        callTimeText = (TextView) chatContainer.findViewById(R.id.chattip_call_time);
        callItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rejoins an active group call; otherwise reopens the pending call screen, and
                // hides the call bar when there is nothing to return to.
                if (CallStateManager.getInstance().isGroupCallActive()) {
                    GroupCallManager.rejoinCurrentCall();
                } else {
                    boolean isDialing = VoipManager.getInstance().startPendingActivity(getContext());
                    if (!isDialing) {
                        onVoipEnd();
                    }
                }
            }
        });

        blockTipView = chatContainer.findViewById(R.id.chat_addblocktip);
        blockButton = (TextView) blockTipView.findViewById(R.id.chat_block);
        blockButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // In a blocked chat the button unblocks at once, showing a loading state;
                // otherwise it asks for confirmation before blocking.
                if (chatProperty.isBlocked()) {
                    activity.showCancelableLoading();
                    BlockListHelper.unblockUser(chatProperty.getTargetId());
                } else {
                    blockUserDialog(chatProperty.getTargetId());
                }
            }
        });

        TextView addButton = (TextView) blockTipView.findViewById(R.id.chat_add);

        // The label and the click action follow the same config flag: add friend when it is
        // visible, otherwise the create-or-add-contact dialog.
        if (SomaConfigManager.getInstance().isAddFriendVisible()) {
            addButton.setText(AppUtils.getString(R.string.add_friends).toUpperCase());
        } else {
            addButton.setText(AppUtils.getString(R.string.Add).toUpperCase());
        }

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SomaConfigManager.getInstance().isAddFriendVisible()) {
                    if (chatProperty.isBlocked()) {
                        DialogBuilder.with(activity)
                                .setMessage(R.string.baba_unblock_commonmsg_tip)
                                .setPositiveButton(R.string.unblock_user, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        activity.showCancelableLoading();
                                        BlockListHelper.unblockUser(chatProperty.getTargetId());
                                    }
                                })
                                .setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .create().show();
                    } else {
                        Intent intent = new Intent(getContext(), AddFriendActivity.class);
                        intent.putExtra("cocoIdIndex", chatProperty.getUserModel().getUserId());
                        startActivity2(intent);
                    }
                } else {

                    showAddOrCreateDialog();
                }
            }
        });
        // Sets the initial state of the call bar: shown for an active group call or a one-to-one
        // call already running for more than 0 seconds, with its time text filled in.
        if (CallStateManager.getInstance().isGroupCallActive()) {
            onVoipRunning();
        } else if (com.braranor.cocovoice.activity.chat.voip.VoipManager.isInCall() && VoipManager.getInstance().getCallDurationSeconds() > 0) {
            onVoipRunning();
            callTimeText.setText(VoipManager.getInstance().getCallTimeText());
        } else {
            onVoipEnd();
        }

        adLayout = (LinearLayout) chatContainer.findViewById(R.id.adLayout);

        loadAdView();

        mentionContainer = (ChatMentionContainer) chatContainer.findViewById(R.id.mention_view_wrapper);
        mentionContainer.setDelegate(this);

        // The mention list is created in code, pinned to the bottom of its container, and the
        // attribution text is placed just above it.
        mentionList = new MentionRecyclerView(getContext());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mentionList.setId(R.id.chat_mention_list);
        mentionContainer.addView(mentionList, params);
        mentionList.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Only a drag counts as scrolling; flings and idle states clear the flag.
                mentionRecyclerScrolling = newState == RecyclerView.SCROLL_STATE_DRAGGING;
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Member and game lists recompute the padded top from their rows, while the gif
                // grid uses the list's own top.
                RecyclerView.Adapter adapter = mentionList.getAdapter();
                if (adapter != null) {
                    if (adapter instanceof MentionMemberAdapter) {
                        updateMentionScroll();
                    } else if (adapter instanceof MiniGameAdapter) {
                        updateMentionScroll();
                    } else if (adapter instanceof MentionGifAdapter) {
                        updateMentionTop();
                    }
                }
            }
        });
        mentionList.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);

        poweredByText = new TextView(getContext());
        poweredByText.setGravity(Gravity.CENTER);
        poweredByText.setText("Powered by GIPHY");
        poweredByText.setTextColor(getResources2().getColor(R.color.color_8c8c8c));
        poweredByText.setBackgroundResource(R.color.white);
        poweredByText.setTextSize(9.0F);
        poweredByText.setVisibility(View.GONE);
        RelativeLayout.LayoutParams poweredParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(16.0F));
        poweredParams.addRule(RelativeLayout.ABOVE, R.id.chat_mention_list);
        mentionContainer.addView(poweredByText, poweredParams);

        setupMentionAdapters();

        animContainer = (FrameLayout) chatContainer.findViewById(R.id.chat_anim_container);
        chatAnimController = new ChatAnimController(animContainer);
    }

    /**
     * Creates the three adapters that take turns in the one mention list: a vertical member list,
     * a one-row horizontal gif grid and a vertical game list.
     */
    private void setupMentionAdapters() {
        mentionList.setEnabled(true);

        linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);

        memberAdapter = new MentionMemberAdapter();
        memberAdapter.setOnMentionItemClickListener(new MentionMemberAdapter.MentionMemberDelegate() {
            @Override
            public void onMentionItemClicked(MentionItem obj, int position) {
                // Type 513 items are MemberItem and insert that user; type 257 items are BotItem
                // and switch into bot search.
                if (obj.getMentionType() == 513) {
                    UserModel user = ((MemberItem) obj).getUserModel();
                    setMentionVisible(false);
                    mentionMember(user.getUserId(), user.getNickName());
                } else if (obj.getMentionType() == 257) {
                    onSpecialEntryClicked((BotItem) obj);
                }
            }

            @Override
            public void onSearchMemberFinished(List<MentionItem> results) {
                if (results != null) {
                    results.size();
                }
            }
        });

        gifAdapter = new MentionGifAdapter();

        gridLayoutManager = new GridLayoutManager(getContext(), 1, RecyclerView.HORIZONTAL, false);
        gifAdapter.setOnGifClickListener(new MentionGifAdapter.MentionGifDelegate() {
            @Override
            public void onGifClicked(int position, GifModel result) {
                if (!canSendMessage()) return;

                // A gif tapped in the inline results is sent with the pending reply attached; then
                // the panel closes and the input, which held the "@gif" query, is cleared.
                ChatMessageHelper.sendGif(chatProperty.getTargetId(), result, chatProperty.getType(),
                        ChatMessageUtil.buildRelateMsg(chatPresenter.removeReplyMsg()));
                setMentionVisible(false);
                inputEditText.setText("");
            }

            @Override
            public void onLoadMore() {
                onGifSearchLoadMore();
            }

        });

        gameAdapter = new MiniGameAdapter();
        gameAdapter.setClickListener(new MiniGameAdapter.MiniGameClickListener() {
            @Override
            public void onGameClick(int position, MiniGamePB miniGame) {
                // Sends the chosen mini game with the pending reply, then closes the panel and
                // clears the "@game" query.
                ChatMessageSender.sendMiniGame(chatProperty.getTargetId(), miniGame, chatProperty.getType(),
                        ChatMessageUtil.buildRelateMsg(chatPresenter.removeReplyMsg()));

                AZusLog.e("ChatBaseActivity", "onGameClicked position = " + position);
                setMentionVisible(false);
                inputEditText.setText("");
            }
        });
    }

    /**
     * Puts this chat's ad slot view into the ad layout. The layout stays hidden when there is no
     * ad or no view yet.
     */
    private void loadAdView() {
        if (chatProperty == null || adLayout == null) return;

        BaseAd ad = AdsManager.getInstance().getOrLoadAd(chatProperty.getAdsInputSlot());
        if (ad == null) return;

        View adView = ad.getView();
        if (adView == null) return;

        adLayout.setVisibility(View.VISIBLE);
        adLayout.removeAllViews();
        // A view can have only one parent, so the cached ad view is detached from any previous
        // chat screen before it is added here.
        ViewParent parent = adView.getParent();
        if (parent != null) {
            ((ViewGroup) parent).removeView(adView);
        }

        adLayout.addView(adView);
    }

    private void refreshAvatar() {
        if (avatarWidget == null || chatProperty == null) return;

        avatarWidget.setUseRoundedAvatar(true);

        // Public accounts use their account avatar, the alternate system user a fixed drawable,
        // and other chats the user or group model.
        if (chatProperty.isPublicAccount()) {
            avatarWidget.setPublicAccount(chatProperty.getPublicAccount());
        } else if (chatProperty.isSystemUserAlt()) {
            avatarWidget.loadImage(null, getResources2().getDrawable(R.drawable.soma_news_chatting));
        } else {
            avatarWidget.setUserOrGroup(chatProperty.getUserModel(), chatProperty.getGroupModel());
        }
    }

    private void refreshChatTitle() {
        if (titleText != null && chatProperty != null) {
            EmojiManager.setEmojiText(titleText, chatProperty.getDisplayTitle());
        }
    }

    /**
     * Handles private chats only. Empty text hides the subtitle. The first call with disappear set
     * before the header was shown shows the tap-for-info hint, fades it over 3 seconds, then
     * scrolls the real text; any other text scrolls at once unless a scroll is running.
     */
    private void setSubtitle(final String fulltipsOrigin, final boolean disappear) {
        if (subtitleText == null) return;

        // Locks on the view, as refreshTypingSubtitle does, so the two do not interleave text
        // changes.
        synchronized (subtitleText) {
            subtitleText.setText("");
            subtitleText.clearAnimation();

            if (chatProperty.isPrivate()) {
                String tap_chat_info = getString2(R.string.baba_tap_chatinfo);

                if (TextUtils.isEmpty(fulltipsOrigin)) {
                    subtitleText.setVisibility(View.GONE);
                    return;
                }

                String fulltipsResult = fulltipsOrigin;

                if (disappear && !chatProperty.isHeaderShown()) {
                    chatProperty.setHeaderShown(true);
                    fulltipsResult = tap_chat_info;
                }

                subtitleText.setVisibility(View.VISIBLE);

                // Every text other than the hint starts scrolling and returns here; the fade path
                // below runs only for the hint.
                if (!fulltipsResult.equals(tap_chat_info)) {

                    if (!subtitleText.isScrolling()) {
                        subtitleText.setText("");
                        subtitleText.setScrollText(activity.getWindowManager(), fulltipsResult);
                        subtitleText.startScroll();
                    }

                    return;
                }

                EmojiManager.setEmojiText(subtitleText, fulltipsResult);
                if (!disappear) {
                    return;
                }

                if (fulltipsResult.equals(tap_chat_info)) {
                    AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
                    anim.setDuration(3000L);
                    subtitleText.startAnimation(anim);
                    anim.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {

                            if (!subtitleText.isScrolling()) {
                                subtitleText.setText("");
                                subtitleText.setScrollText(activity.getWindowManager(), fulltipsOrigin);
                                subtitleText.startScroll();
                                subtitleText.clearAnimation();
                            }

                        }
                    });
                } else {

                    if (!subtitleText.isScrolling()) {
                        subtitleText.setText("");
                        subtitleText.setScrollText(activity.getWindowManager(), fulltipsOrigin);
                        subtitleText.startScroll();
                    }
                }
            }
        }
    }

    /**
     * Runs on the UI thread and does nothing while the subtitle is scrolling. Groups show their
     * member count whatever the argument; other chats show the given text or hide the subtitle
     * when it is null or empty.
     */
    private void refreshTypingSubtitle(final String oldSubtitle) {
        post(new Runnable() {
            @Override
            public void run() {
                if (subtitleText == null) return;

                synchronized (subtitleText) {
                    if (subtitleText.isScrolling()) {
                        AZusLog.d("ChatBaseActivity", "scrolling 正在滑动，不进行设置typing");
                        return;
                    }

                    subtitleText.setText("");
                    subtitleText.clearAnimation();
                    if (chatProperty.isGroup()) {
                        String tips = chatProperty.getMemberCountText();
                        if (!TextUtils.isEmpty(tips)) {
                            subtitleText.setVisibility(View.VISIBLE);
                            EmojiManager.setEmojiText(subtitleText, tips);
                        } else {
                            subtitleText.setVisibility(View.GONE);
                        }
                    } else {
                        if (!TextUtils.isEmpty(oldSubtitle)) {
                            subtitleText.setVisibility(View.VISIBLE);
                            EmojiManager.setEmojiText(subtitleText, oldSubtitle);
                        } else {
                            subtitleText.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });
    }

    /**
     * Back first leaves select mode, then closes the emoji panel; only when neither applies does
     * the container handle back itself.
     */
    @Override
    public boolean handlesBackPress() {
        if (chatPresenter != null && chatPresenter.isSelectMode()) {
            chatPresenter.setSelectMode(false);
            return true;
        }
        if (emojiPanel != null && emojiPanel.isPanelShowing()) {
            hideEmojiPanel();
            return true;
        }
        return false;
    }

    /**
     * True for a Coco user target that is neither a trust session, a public account nor the user
     * themselves. It decides last-seen subscription on init and resume and the unsubscribe in
     * onStop.
     */
    private boolean isGroupOrUser() {
        return chatProperty != null
                && chatProperty.isCocoUser()
                && !chatProperty.isTrustSession()
                && !chatProperty.isPublicAccount()
                && !chatProperty.isSelf();
    }

    /**
     * Like isGroupOrUser but allows the self chat; it decides whether the target is added to
     * UserSyncManager.
     */
    private boolean isSingleChat() {
        return chatProperty != null
                && !chatProperty.isTrustSession()
                && !chatProperty.isPublicAccount()
                && chatProperty.isCocoUser();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (chatPresenter != null) {
            chatPresenter.destroy();
        }

        if (emojiPanel != null) {
            emojiPanel.destroy();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Dropping the background when stopped releases the bitmap reference; refreshOnResume sets
        // it again.
        if (chatBackgroundView != null) {
            chatBackgroundView.setBackgroundDrawable(null);
        }
        if (recordTooShortPopup != null && recordTooShortPopup.isShowing()) {
            recordTooShortPopup.dismiss();
        }
        // Last-seen updates stop while the chat is not visible; onCreate and refreshLastSeen
        // subscribe again.
        if (isGroupOrUser()) {
            UserActiveHelper.unsubscribeUserActive(chatProperty.getTargetId());
        }

        if (adLayout != null) {
            adLayout.removeAllViews();
        }
    }

    @Override
    public void onActivityResult2(int requestCode, int resultCode, Intent data) {
        super.onActivityResult2(requestCode, resultCode, data);
        // A result code of 0 (RESULT_CANCELED) is ignored for every request.
        if (resultCode == 0) {
            return;
        }

        if (requestCode == ChatConstants.REQUEST_RESULT.REQUEST_CODE_LOCATION) {
            UserLocation loc = (UserLocation) data.getSerializableExtra("KEY_EXTEND_TEXT_RESULT");
            if (loc != null && chatProperty != null) {
                ChatMessageHelper.sendLocation(chatProperty.getTargetId(), loc, chatProperty.getType(),
                        ChatMessageUtil.buildRelateMsg(chatPresenter.removeReplyMsg()));
            }
        } else if (requestCode == ChatConstants.REQUEST_RESULT.REQUEST_CODE_FORWARD) {
            // A forward that returned RESULT_OK (-1) leaves select mode, since the selected
            // messages were sent.
            if (-1 == resultCode && chatPresenter != null && chatPresenter.isSelectMode()) {
                chatPresenter.setSelectMode(false);
            }
        } else if (requestCode == ChatConstants.REQUEST_RESULT.REQUEST_CODE_USER_PICKER) {
            if (data != null && data.getExtras() != null) {
                mentionMember(data.getExtras().getLong("uid"), data.getExtras().getString("username"));
            }
        } else if (requestCode == ChatConstants.REQUEST_RESULT.REQUEST_CODE_TAKEVIDEO && -1 == resultCode) {
            // Finds the recorded video path. A file-scheme uri, or no uri at all, means the camera
            // wrote a file; another uri is resolved through PictureHelper. With no data at all,
            // the path stays null until the fallback below.
            boolean fromGallery = false;
            String videoPath;
            if (data != null) {
                Uri uri = data.getData();

                if (uri != null && uri.getScheme() != null) {
                    fromGallery = uri.getScheme().contains("file");
                } else if (uri == null) {
                    fromGallery = true;
                }

                if (fromGallery) {
                    if (uri != null) {
                        videoPath = uri.getPath();
                    } else {
                        videoPath = cameraOutputPath;
                    }

                    // The camera output file is added to the gallery even when the uri supplied
                    // the path; the field is then cleared.
                    FileUtil.addMediaToGallery(cameraOutputPath);
                    cameraOutputPath = null;
                } else {

                    try {
                        videoPath = PictureHelper.getPathFromUri(uri);
                    } catch (Exception e) {

                        AZusLog.e("ChatBaseActivity", "get video path exception");
                        videoPath = null;
                    }
                }
            } else {
                videoPath = null;
            }
            // Falls back to the EXTRA_OUTPUT file when no path came back, for example when the
            // data had no usable uri, provided the camera really wrote it.
            if (videoPath == null && cameraOutputPath != null) {
                File file = new File(cameraOutputPath);
                if (file.exists()) {
                    videoPath = cameraOutputPath;
                    FileUtil.addMediaToGallery(cameraOutputPath);
                }
                cameraOutputPath = null;
            }
            // The editor is opened even when the path is still null.
            openVideoEditor(videoPath);
        } else if (requestCode == ChatConstants.REQUEST_RESULT.REQUEST_CODE_TAKEVIDEO || requestCode == ChatConstants.REQUEST_RESULT.REQUEST_CODE_PICK_CONTACT) {
            // a video request that did not return RESULT_OK is handled here as well
            if (data != null) {
                // A returned contact uri is read into a contact card and passed on to be sent in
                // this chat.
                Uri uri = data.getData();

                if (null != uri) {
                    ContactCardModel contactData = ContactCardUtil.readContactFromUri(uri);
                    ContactCardUtil.launchSendContact(activity, chatProperty.getTargetId(), contactData, chatProperty.getType());
                }
            }
        } else {
            if (mediaHelper != null) {

                // A Nordeno video result gets the session extras added before the media helper
                // handles it. If chatProperty is not set, the target is rebuilt from the intent,
                // and a failed rebuild drops the result.
                if (data != null
                        && (SDKResponse) BundleHelper.fromBundle(data.getExtras(), "com.nordeno.android.sdk.extraKeys.sdkResponse") != null
                        && (Frame.ClipType) BundleHelper.fromBundle(data.getExtras(), "com.nordeno.android.sdk.extraKeys.dataExtra", Frame.ClipType.NONE) == Frame.ClipType.VIDEO) {
                    ChatTarget property_gif = chatProperty;
                    if (chatProperty == null) {
                        property_gif = new ChatTarget(getChatIntent());
                        if (!property_gif.isValid()) return;
                    }

                    data.putExtra("CHAT_SESSIONVALUE", property_gif.getTargetId());
                    data.putExtra("CHAT_TYPE", property_gif.getType());
                    data.putExtra("chat_name", property_gif.getDisplayTitle().toString());
                }
                // Every other request code, including gallery and Nordeno camera results, goes to
                // the media helper, which calls back onFileReady or onUrlReady to send.
                mediaHelper.handleActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Runs on the UI thread. For cache loads it remembers which message sat near the top and how
     * far down it was, swaps in the new list, and then scrolls by load type: cursor loads near the
     * top, cache loads back to the saved row, refreshes to the bottom.
     */
    @Override
    public void showMessages(final List<ListItem> list, final ChatLoadRequest type) {
        post(new Runnable() {
            @Override
            public void run() {
                if (msgListView == null) return;

                // Transcript mode is turned off so the ListView does not scroll on its own when
                // data changes; every scroll here is explicit.
                msgListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
                int pos = 0;
                int top = 0;

                if (type != null && type.isFromCache()) {
                    int first = msgListView.getFirstVisiblePosition();
                    // Starts two rows below the first visible one and walks down to the first chat
                    // message, so non-message rows such as time splits are skipped.
                    int lastMessageIdx = first + 2;
                    Object dataObj = null;
                    int count = msgListView.getCount();
                    while (lastMessageIdx < count) {
                        dataObj = msgListView.getItemAtPosition(lastMessageIdx);
                        if (dataObj == null || dataObj instanceof ChatItemBase) {
                            break;
                        }
                        ++lastMessageIdx;
                    }

                    if (dataObj != null && dataObj instanceof ChatItemBase) {
                        long sessionRowId = ((ChatItemBase) dataObj).getMessageRowId();
                        // Finds the same message by row id in the new list. If the visible message
                        // was at index 40 before and is at 12 now, pos becomes 12.
                        for (int i = 0; i < list.size(); ++i) {
                            Object data = list.get(i);
                            if (data instanceof ChatItemBase && ((ChatItemBase) data).getMessageRowId() == sessionRowId) {
                                pos = i;
                                break;
                            }
                        }
                    }

                    // The child index is relative to the first visible position, so this is the
                    // on-screen top of the anchor row, or 0 when it is not laid out.
                    View view = msgListView.getChildAt(lastMessageIdx - first);
                    top = (view == null) ? 0 : view.getTop();
                }

                chatMessages = list;
                refreshAdapter();

                if (type != null) {

                    // After loading messages before a cursor it jumps to row 5, then
                    // smooth-scrolls to row 2 with a 60 dp offset; the call 300 ms later fixes the
                    // final position if the smooth scroll stopped short.
                    if (ChatLoadRequest.LOAD_TYPE_CURSOR_BEFORE == type.getType()) {
                        msgListView.setSelection(5);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            msgListView.smoothScrollToPositionFromTop(2, AppUtils.dipToPx(60));

                            msgListView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    msgListView.setSelectionFromTop(2, AppUtils.dipToPx(60));
                                }
                            }, 300L);

                        } else {
                            msgListView.smoothScrollToPosition(2);
                        }
                    } else if (type.getCursorId() > 0L) {
                        msgListView.setSelection(1);
                    }

                    // Restores the anchor row found above at its old pixel offset, so a cache
                    // reload does not move the content the user sees.
                    if (type.isFromCache()) {
                        msgListView.setSelectionFromTop(pos, top);
                    }

                    // A valid refresh does not pull the list down when the user scrolled away from
                    // the bottom.
                    if (type.isRefresh()) {
                        if (type.isValid() && !scrollToBottomFlag) {
                            return;
                        }
                        scrollToUIBottom();
                    }
                }
            }
        });
    }

    /**
     * The adapter is created once and given new item lists afterwards.
     */
    private void refreshAdapter() {
        if (msgAdapter == null) {
            msgAdapter = new WrapperListAdapter(msgListView, chatMessages);
        } else {
            msgAdapter.setItems(chatMessages);
        }
    }

    /**
     * A refresh that is already running is posted at once; other calls are delayed 120 ms through
     * repostDelayed.
     */
    @Override
    public void postRefreshListView(boolean refreshing) {
        if (refreshing) {
            post(refreshListRunnable);
            return;
        }
        repostDelayed(refreshListRunnable, 120L);
    }

    private void refreshListRunnableBody() {
        if (msgListView != null) {
            msgListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
            if (msgAdapter != null) {
                msgAdapter.notifyDataSetChanged();
            }
            // Data changes auto-scroll only while the user is near the bottom, as recorded by the
            // scroll listener.
            if (scrollToBottomFlag) {
                scrollToUIBottom();
            }
        }
    }

    /**
     * Swaps the icon to the opposite state before toggling: an open panel gives way to the
     * keyboard, while a closed panel first schedules a scroll to the bottom because the panel will
     * cover the last rows.
     */
    private void toggleEmojiPanel() {
        gifPickerOpened = false;
        if (emojiButton != null) {
            emojiButton.setImageResource(emojiPanel != null && emojiPanel.isPanelShowing()
                    ? R.drawable.chatting_btn_emoticon : R.drawable.chatting_btn_keypad);
        }
        if (emojiPanel != null) {
            if (emojiPanel.isPanelShowing()) {
                showIme();
            } else {
                scrollToBottomDelayed();
            }

            emojiPanel.toggle(inputEditText, keyboardHeight);
        }
    }

    private void hideEmojiPanel() {
        if (emojiButton != null)
            emojiButton
                    .setImageResource(R.drawable.chatting_btn_emoticon);

        if (emojiPanel != null) {
            emojiPanel.hidePanel();
        }
    }

    protected void showIme() {
        CocoBaseActivity.showIME(inputEditText);
    }

    protected void showKeyboard() {
        inputEditText.requestFocus();
        // Forces the soft keyboard only when no hardware keyboard is exposed.
        if (BabaApplication.getAppContext().getResources().getConfiguration().hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES) {
            InputMethodManager imm = (InputMethodManager) BabaApplication.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(inputEditText, InputMethodManager.SHOW_FORCED);
        }
    }

    protected void hideIme() {
        hideKeyboard(inputEditText, false);
        imeShown = false;
    }

    /**
     * Focus is requested 600 ms later, after any transition. Focus is cleared only when the
     * keyboard is not shown, so pausing with the keyboard open keeps focus.
     */
    public void setInputFocus(boolean focus) {
        if (inputEditText == null) return;
        if (focus) {

            if (!inputEditText.isFocused()) {

                inputEditText.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (inputEditText != null) {
                            try {

                                inputEditText.requestFocus();
                            } catch (Exception e) {
                                AZusLog.e("ChatBaseActivity", e);
                            }
                        }
                    }
                }, 600L);

            }
        } else {
            if (inputEditText.isFocused() && !imeShown) {
                inputEditText.clearFocus();
            }
        }
    }

    /**
     * Opens the video trimmer with the chat's target, type and name. API levels below 16 get
     * VideoCutActivity. If the target is not set, it is rebuilt from the intent, and a failed
     * rebuild cancels the editor.
     */
    private void openVideoEditor(String videoPath) {
        ChatTarget property = chatProperty;
        if (chatProperty == null) {
            property = new ChatTarget(getChatIntent());
            if (!property.isValid()) return;
        }

        Intent videoCutIntent;
        if (Build.VERSION.SDK_INT < 16) {
            videoCutIntent = new Intent(activity, VideoCutActivity.class);
        } else {
            videoCutIntent = new Intent(activity, VideoEditorActivity.class);
        }

        videoCutIntent.putExtra("video_path", videoPath);

        videoCutIntent.putExtra("CHAT_SESSIONVALUE", property.getTargetId());
        videoCutIntent.putExtra("CHAT_TYPE", property.getType());
        videoCutIntent.putExtra("chat_name", property.getDisplayTitle().toString());

        this.startActivity2(videoCutIntent);
    }

    private void openVideoCapture() {
        if (CallStateManager.getInstance().isGroupCallActive()) {
            ChatUtil.toastInVoip();
            return;
        }

        if (CallStateManager.getInstance().isWalkieTalkActive()) {
            ChatUtil.toastInBibiCall();
            return;
        }

        // A true return means a permission prompt is showing; the callback starts capture later
        // only if camera permission was granted.
        if (PermissionUtils.requestCameraAndFilePermissions(getActivity(), new PermissionUtils.PermissionCallback() {
            @Override
            public void onComplete() {
                if (PermissionUtils.checkCameraPermission(getActivity())) {
                    startVideoCapture();
                }
            }
        })) {
            return;
        }

        startVideoCapture();
    }

    private void startVideoCapture() {
        CocoBaseActivity.updateChecked.set(true);
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        String path = MediaFileManager.newVideoPath();

        if (path != null) {
            // The output file is passed only from API 18 up and for models not on the blacklist;
            // the path is kept either way for the fallback in onActivityResult2.
            if (Build.VERSION.SDK_INT >= 18 && !modelBlacklistList.contains(Build.MODEL)) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path)));
            }
            cameraOutputPath = path;
        }

        startActivityForResult(intent, ChatConstants.REQUEST_RESULT.REQUEST_CODE_TAKEVIDEO);
    }

    /**
     * Like openCameraPicker but with the Nordeno capture variant; both are blocked during group
     * and walkie-talkie calls.
     */
    private void openNordenoCamera(boolean needToBack) {
        if (!FileStore.isSDCardAvailable()) {
            return;
        }

        if (CallStateManager.getInstance().isGroupCallActive()) {
            ChatUtil.toastInVoip();
            return;
        }

        if (CallStateManager.getInstance().isWalkieTalkActive()) {
            ChatUtil.toastInBibiCall();
            return;
        }

        mediaHelper.capturePhoto(needToBack, false);
    }

    private void openCameraPicker(boolean needToBack) {
        CocoBaseActivity.updateChecked.set(true);

        if (!FileStore.isSDCardAvailable()) {
            return;
        }

        if (CallStateManager.getInstance().isGroupCallActive()) {
            ChatUtil.toastInVoip();
            return;
        }

        if (CallStateManager.getInstance().isWalkieTalkActive()) {
            ChatUtil.toastInBibiCall();
            return;
        }

        mediaHelper.capturePhoto(needToBack, true);
    }

    private void openGallery() {
        if (PermissionUtils.requestFileSendPermission(getActivity(), new PermissionUtils.PermissionCallback() {
            @Override
            public void onComplete() {
                if (PermissionUtils.checkStoragePermission(getActivity())) {
                    startGalleryActivity();
                }
            }
        })) {
            return;
        }

        startGalleryActivity();

    }

    /**
     * Opens the in-app gallery with the chat's target, type and name so the picker can send
     * directly.
     */
    private void startGalleryActivity() {
        if (!FileStore.isSDCardAvailable()) {
            return;
        }

        Intent intent = new Intent(activity, GalleryActivity.class);
        intent.putExtra("chat_name", chatProperty.getDisplayTitle().toString());
        intent.putExtra("CHAT_SESSIONVALUE", chatProperty.getTargetId());
        intent.putExtra("CHAT_TYPE", chatProperty.getType());
        startActivityForResult(intent, 8029);
    }

    private void openLocation() {
        if (PermissionUtils.requestLocationPermission(getActivity(), new PermissionUtils.PermissionCallback() {

            @Override
            public void onComplete() {
                if (PermissionUtils.checkLocationPermission(getActivity())) {
                    startLocationPicker();
                }
            }
        })) {
            return;
        }

        startLocationPicker();
    }

    /**
     * With GPS off, a dialog asks the user to enable it instead of opening the map.
     */
    private void startLocationPicker() {
        if (!CocoLocationManager.isGPsAvalible()) {
            showGpsDialog();
            return;
        }

        startActivityForResult(new Intent(activity, MapActivity.class), ChatConstants.REQUEST_RESULT.REQUEST_CODE_LOCATION);
    }

    /**
     * Opens the transfer page in the main tab for the private chat's user; groups and chats
     * without a user model are ignored.
     */
    private void openTransfer() {
        if (chatProperty.isGroup() || chatProperty.getUserModel() == null) return;

        Intent intent = new Intent();
        intent.setClass(activity, MainTabActivity.class);
        intent.putExtra("key_fragment", 72);
        intent.putExtra("cocoIdIndex", chatProperty.getUserModel().getUserId());
        MainTabActivity.start(activity, intent);
    }

    /**
     * Appending "@" lets the watcher register the trigger and place its span. Choosing the gif bot
     * entry then fills in its hint text and starts an empty search; the keyboard opens unless the
     * emoji panel is showing.
     */
    private void addGifTrigger(boolean toggleKeyboard) {
        inputEditText.append("@");

        onSpecialEntryClicked(BotFactory.getBotItem(-1001L));

        if (toggleKeyboard && !emojiPanel.isPanelShowing()) {
            showKeyboard();
        }
    }

    /**
     * Same as the gif trigger for the game bot, and it also clears the one-time game tip.
     */
    private void addGameTrigger(boolean toggleKeyboard) {
        UserPrefs.setGameTipChat(false);
        if (nordenoTipView != null) {
            nordenoTipView.setVisibility(View.GONE);
        }

        inputEditText.append("@");

        onSpecialEntryClicked(BotFactory.getBotItem(-1002L));

        if (toggleKeyboard && !emojiPanel.isPanelShowing()) {
            showKeyboard();
        }
    }

    private void openMusicPicker() {
        if (PermissionUtils.requestFileSendPermission(getActivity(), musicPermissionCallback)) {
            return;
        }

        startMusicPickerFlow();
    }

    /**
     * Opens the music chooser in the container; each chosen blob is sent as its own music message,
     * taking the pending reply through removeReplyMsg.
     */
    private void startMusicPickerFlow() {
        AudioSelectFragment musicPicker = new AudioSelectFragment();
        musicPicker.setMusicListener(new AudioSelectFragment.OnMusicSelectedListener() {
            @Override
            public void onMusicSelected(List<MusicBlob> blobs) {
                if (blobs != null && blobs.size() > 0) {
                    for (MusicBlob blob : blobs) {
                        ChatMessageHelper.sendMusic(chatProperty.getTargetId(), blob,
                                chatProperty.getType(),
                                ChatMessageUtil.buildRelateMsg(chatPresenter.removeReplyMsg()));
                    }
                }
            }
        });
        startInContainer(musicPicker, null, true, true);
    }

    private void openFilePicker() {
        if (PermissionUtils.requestFileSendPermission(getActivity(), filePermissionCallback)) {
            return;
        }

        startFilePickerFlow();
    }

    private void startFilePickerFlow() {
        FilePickerFragment filePicker = new FilePickerFragment();
        filePicker.setListener(new FilePickerFragment.OnFilesSelectedListener() {

            @Override
            public void onFilesSelected(List<String> files) {
                // All chosen file paths go in one call together with the pending reply.
                ChatMessageSender.sendFiles(chatProperty.getTargetId(), files, chatProperty.getType(),
                        ChatMessageUtil.buildRelateMsg(chatPresenter.removeReplyMsg()));
            }
        });

        startInContainer(filePicker, null, true, true);
    }

    private void openContactPicker() {
        if (PermissionUtils.requestContactsPermission(getActivity(), new PermissionUtils.PermissionCallback() {
            @Override
            public void onComplete() {
                if (PermissionUtils.checkContactsPermission(getActivity())) {
                    startContactPicker();
                }
            }
        })) {
            return;
        }

        startContactPicker();
    }

    private void startContactPicker() {
        // suppressLogout is set before leaving for the system contact picker.
        CocoBaseActivity.updateChecked.set(true);
        this.activity.suppressLogout = true;
        Intent intent_contact_pick = new Intent(Intent.ACTION_PICK,
                ContactsContract.Contacts.CONTENT_URI);
        startActivityForResult(intent_contact_pick, ChatConstants.REQUEST_RESULT.REQUEST_CODE_PICK_CONTACT);
    }

    /**
     * The dialog is built once and reused. OK opens location source settings, falls back to
     * general settings when no activity handles that, and ignores a failure of the fallback.
     */
    private void showGpsDialog() {
        if (gpsDialog != null && gpsDialog.isShowing()) {
            return;
        }

        if (gpsDialog == null) {

            gpsDialog = DialogBuilder.with(getContext())
                    .setTitle(R.string.open_gps_title)
                    .setMessage(R.string.open_gps)
                    .setPositiveButton(R.string.OK,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    gpsDialog.dismiss();
                                    Intent i = new Intent();
                                    i.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    try {
                                        getContext().startActivity(i);
                                    } catch (ActivityNotFoundException ex) {
                                        i.setAction(Settings.ACTION_SETTINGS);
                                        try {
                                            getContext().startActivity(i);
                                        } catch (Exception e) {
                                        }
                                    }
                                }
                            })
                    .create();
        }
        gpsDialog.show();
    }

    protected boolean isChatReady() {
        return chatProperty != null;
    }

    /**
     * Three modes: a trust session has a fixed send button; bot search shows a spinner while a
     * search is pending and a clear button otherwise, hiding send, voice and camera; normal chats
     * switch buttons by whether text is present.
     */
    private void updateSendButtons(boolean playAnim) {
        if (chatProperty == null) return;

        if (chatProperty.isTrustSession()) {
            updateSendIconState();
        } else if (isNewMentionEnabled() && mentionWatcher.isBotMode()) {
            if (gifSearchActive) {
                searchingProgress.setVisibility(View.VISIBLE);
                clearSearchButton.setVisibility(View.GONE);

                sendButton.setVisibility(View.GONE);
                voiceButton.setVisibility(View.GONE);
                cameraButton.setVisibility(View.GONE);
            } else {
                searchingProgress.setVisibility(View.GONE);
                clearSearchButton.setVisibility(View.VISIBLE);

                sendButton.setVisibility(View.GONE);
                voiceButton.setVisibility(View.GONE);
                cameraButton.setVisibility(View.GONE);
            }

        } else {
            searchingProgress.setVisibility(View.GONE);
            clearSearchButton.setVisibility(View.GONE);

            sendButton.setImageResource(R.drawable.chatting_btn_send);
            updateSendButtonsByText(playAnim);
        }
    }

    /**
     * With text, send replaces voice and camera; without, voice and camera return. Animations play
     * only for real edits, and only when a button actually changes visibility.
     */
    private void updateSendButtonsByText(boolean playAnim) {
        boolean show = inputEditText.getText().length() > 0;
        if (show) {
            if (sendButton.getVisibility() == View.GONE) {
                if (playAnim) sendButton.startAnimation(growAnim);
                sendButton.setVisibility(View.VISIBLE);
            }

            voiceButton.setVisibility(View.GONE);

            if (cameraButton.getVisibility() != View.GONE) {
                if (playAnim) cameraButton.startAnimation(slideOutRightAnim);
                cameraButton.setVisibility(View.GONE);
            }
        } else {
            sendButton.setVisibility(View.GONE);

            if (voiceButton.getVisibility() == View.GONE) {
                if (playAnim) voiceButton.startAnimation(growAnim);
                voiceButton.setVisibility(View.VISIBLE);
            }

            if (cameraButton.getVisibility() != View.VISIBLE) {
                cameraButton.setVisibility(View.VISIBLE);
                if (playAnim) cameraButton.startAnimation(slideInRightAnim);
            }
        }
    }

    /**
     * Trust sessions keep send visible and disable it with a dimmed icon while the input is empty.
     */
    private void updateSendIconState() {
        sendButton.setVisibility(View.VISIBLE);
        voiceButton.setVisibility(View.GONE);
        boolean enabled = inputEditText.getText().length() > 0;
        sendButton.setEnabled(enabled);
        sendButton.setImageResource(enabled ? R.drawable.chatting_btn_send
                : R.drawable.chatting_btn_send_d);
    }

    private void onAtTyped() {
        showMentionList(false);
    }

    /**
     * Does nothing for invalid chats. With the old feature it opens the member picker, for groups
     * only; with the new feature it shows the inline member list, and atHead enables bot entries.
     */
    private void showMentionList(boolean atHead) {
        if (chatProperty.isChatInvalid()) {
            return;
        }

        if (!isNewMentionEnabled()) {
            if (chatProperty.isGroup()) {

                Intent intent = new Intent(activity, ContactPickerActivity.class);
                intent.putExtra("cocoIdIndex", chatProperty.getTargetId());
                intent.putExtra("CHAT_TYPE", ChatConstants.CHAT_TYPE_GROUP);
                startActivityForResult(intent, ChatConstants.REQUEST_RESULT.REQUEST_CODE_USER_PICKER);
            }

        } else {
            showMemberMentions(null, atHead);
        }
    }

    private void hideMentionPanel() {
        setMentionVisible(false);
    }

    /**
     * Shows the member list with no attribution. For groups it loads the other members each time,
     * then filters by query; a null query shows all.
     */
    private void showMemberMentions(String query, boolean atHead) {
        setMentionVisible(true);
        mentionList.setLayoutManager(linearLayoutManager);
        mentionList.setAdapter(memberAdapter);
        poweredByText.setVisibility(View.GONE);

        if (chatProperty.isGroup()) {
            GroupModel model = GroupFacade.getGroup(chatProperty.getTargetId());
            if (model != null) {
                memberAdapter.setUserData(model.getOtherUserModels());
            }
        }

        memberAdapter.setEnableBot(atHead);
        memberAdapter.showSearchResult(query);
    }

    /**
     * Load-more results apply only while the gif grid is still open. A first page switches the
     * list to the grid and reads results from the local gif store; an empty first page closes the
     * panel.
     */
    private void showGifResults(String query, boolean more) {
        if (more) {

            if (mentionContainer.getVisibility() != View.VISIBLE) return;
            if (mentionList.getAdapter() != gifAdapter) return;
        } else {

            setMentionVisible(true);
            mentionList.setLayoutManager(gridLayoutManager);
            mentionList.setAdapter(gifAdapter);
            poweredByText.setVisibility(View.VISIBLE);
        }
        List<GifModel> result = DaoManager.getInstance().getGifDao().getGifs(query);
        if ((result == null || result.size() == 0) && !more) {

            setMentionVisible(false);
        }

        gifAdapter.setData(result);
        gifAdapter.notifyDataSetChanged();
    }

    /**
     * While the mention panel is open, container left-slide is disabled and the emoji-visible flag
     * is set so gestures do not close the chat; hiding restores both.
     */
    private void setMentionVisible(boolean visible) {
        if (visible && isNewMentionEnabled()) {
            mentionContainer.setVisibility(View.VISIBLE);
            container.setCanLeftSlide(false);
            container.setEmojiVisible(true);
        } else {
            mentionContainer.setVisibility(View.GONE);
            container.setCanLeftSlide(true);
            container.setEmojiVisible(false);
        }
    }

    private boolean isNewMentionEnabled() {
        return SomaConfigManager.getInstance().isGifVisible();
    }

    /**
     * Same flow as showGifResults for games, using the vertical layout and the game service's key
     * search.
     */
    private void showGameResults(String query, boolean more) {
        if (more) {

            if (mentionContainer.getVisibility() != View.VISIBLE) return;
            if (mentionList.getAdapter() != gameAdapter) return;
        } else {
            setMentionVisible(true);

            mentionList.setLayoutManager(linearLayoutManager);
            mentionList.setAdapter(gameAdapter);
        }
        List<MiniGamePB> result = ServiceLocator.getMiniGameService().getGamesByKey(query);
        if ((result == null || result.size() == 0) && !more) {

            setMentionVisible(false);
        }

        gameAdapter.setItems(result);
        gameAdapter.notifyDataSetChanged();
    }

    /**
     * Records the mention and then inserts the name. With the new feature the watcher replaces the
     * typed query after the '@' and adds a span; with the old one the name goes in at the cursor.
     */
    private void mentionMemberAt(long uid, String name) {

        TimedText atData = new TimedText();
        atData.time = uid;
        atData.text = "@" + name;
        mentionedMembers.add(atData);

        int atStart = inputEditText.getSelectionStart();
        if (isNewMentionEnabled()) {

            mentionWatcher.performAtMember(atStart, name, uid);
        } else {
            // A cursor at 0 or no selection appends instead; after a typed '@' the cursor is at
            // least 1.
            if (atStart >= 1) {
                inputEditText.getText().insert(atStart, name);
            } else {
                inputEditText.append(name);
            }
        }

        inputEditText.requestFocus();
    }

    /**
     * An empty name falls back to the uid, so uid 42 without a name inserts "42 ". A trailing
     * space is added so the old watcher's pattern can recognise the mention.
     */
    private void mentionMember(long uid, String name) {
        mentionMemberAt(uid, TextUtils.isEmpty(name) ? uid + " " : (name + " "));
        if (isNewMentionEnabled()) {
            setMentionVisible(false);
        } else {
            showIme();
        }
    }

    /**
     * Uses the bot's hint plus a space as the inserted name and its bot type as the uid. Because
     * the id is negative, performAtMember keeps the '@' span, which keeps bot mode on, and an
     * empty search then shows default results.
     */
    private void onSpecialEntryClicked(BotItem entry) {
        String text = entry.getHint();
        if (text == null) {
            return;
        }

        text += " ";
        mentionMemberAt(entry.getBotType(), text);

        setMentionVisible(false);
        if (entry.getBotType() == -1001L) {

            searchGif("");
        } else if (entry.getBotType() == -1002L) {
            searchGame("");
        }
    }

    /**
     * Starts a gif search unless the trimmed query equals the last one. Typing "cat" and then a
     * space trims to "cat" again, so no new request is sent.
     */
    private void searchGif(String query) {
        AZusLog.e("ChatBaseActivity", "onStartSearchGif query = " + query);
        if (query == null) {
            query = "";
        }

        query = query.trim();

        if (gifSearcher == null) {
            gifSearcher = new GifManager();
        }

        if (lastSearchQuery == null || !(query.equals(lastSearchQuery))) {
            gifSearcher.scheduleSearch(query);
            gifSearchActive = true;
            lastSearchQuery = query;

            // The panel hides until the result broadcast arrives and shows the results.
            hideMentionPanel();
        }
    }

    /**
     * The flag is dropped around updateSendButtons so the clear button shows during load-more
     * instead of the spinner, then raised again so the result is accepted.
     */
    private void onGifSearchLoadMore() {
        if (gifSearcher == null) return;
        gifSearcher.loadMore();

        gifSearchActive = false;
        updateSendButtons(true);
        gifSearchActive = true;

    }

    private void onGifQueryResult(int errorcode, String query, boolean more) {
        // Results for an earlier query are ignored.
        if (query != null && !query.equals(lastSearchQuery)) {
            return;
        }

        // Results arriving after the search was abandoned are not shown; the flag is cleared and
        // the buttons updated either way.
        if (gifSearchActive) {
            showGifResults(query, more);
        }

        gifSearchActive = false;
        updateSendButtons(true);
    }

    /**
     * Starts a game search with the same dedupe and flag rules as searchGif, but through the game
     * service.
     */
    private void searchGame(String query) {
        AZusLog.e("ChatBaseActivity", "onStartSearchGame query = " + query);
        if (query == null) {
            query = "";
        }

        query = query.trim();

        if (lastSearchQuery == null || !(query.equals(lastSearchQuery))) {
            ServiceLocator.getMiniGameService().queryGames(query);
            gifSearchActive = true;
            lastSearchQuery = query;

            hideMentionPanel();
        }
    }

    /**
     * Unlike the gif path, game results are not filtered by query, so any result arriving while a
     * search is active is shown.
     */
    private void onGameQueryResult(int errorcode, String query, boolean more) {
        AZusLog.e("ChatBaseActivity", "onSearchGameReturned query = " + query);

        if (gifSearchActive) {
            showGameResults(query, more);
        }

        gifSearchActive = false;
        updateSendButtons(true);
    }

    /**
     * suppressWatch keeps the restored text from counting as an edit. The draft's mentions replace
     * mentionedMembers, and the new watcher puts its spans back.
     */
    private void loadDraft() {
        DraftModel draft = SessionMessageUtil.loadDraft(chatProperty.getSessionId(), chatProperty.getType());

        suppressWatch = true;
        if (draft != null && !TextUtils.isEmpty(draft.draft)) {
            inputEditText.setText(draft.draft);
            inputEditText.setSelection(draft.draft.length());
            draftText = draft.draft;

            if (draft.atDatas != null) {
                mentionedMembers = draft.atDatas;
            }

            if (mentionWatcher != null) {
                mentionWatcher.restoreFromDraft(draft);
            }

        } else {
            draftText = "";
            inputEditText.setText("");
        }
    }

    @Override
    public void postScrollTo(final int position) {
        // Posted to the list so the jump happens after pending layout.
        msgListView.post(new Runnable() {
            @Override
            public void run() {
                scrollToPositionNow(position);
            }
        });
    }

    /**
     * If the target is more than 10 rows above the first visible one, the list first jumps to
     * position + 5 so the smooth scroll stays short. First 40 and target 20 jump to 25 first; 300
     * ms later the position is set exactly.
     */
    @Override
    public void selectReplyPos(final int position) {
        int first = msgListView.getFirstVisiblePosition();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (first - position > 10) {
                msgListView.setSelection(position + 5);
            }
            msgListView.smoothScrollToPositionFromTop(position, AppUtils.dipToPx(60));

            msgListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    msgListView.setSelectionFromTop(position, AppUtils.dipToPx(60));
                }
            }, 300L);
        } else {

            msgListView.setSelection(position < 0 ? 0 : position);
        }
    }

    protected void scrollToPositionNow(int pos) {
        msgListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);

        msgListView.setSelection(pos);
        msgListView.clearFocus();
    }

    protected void scrollToBottomPost() {
        msgListView.post(scrollBottomRunnable);
    }

    protected void scrollToBottomDelayed() {
        msgListView.postDelayed(scrollBottomRunnable, 100L);
    }

    /**
     * Turns auto-scroll back on and selects the position equal to the item count, past the last
     * loaded message; an empty list selects 1.
     */
    private void scrollToUIBottom() {
        AZusLog.d("ChatBaseActivity", "scrollToUIBottom," + "size=" + chatMessages.size());
        scrollToBottomFlag = true;

        int pos;
        synchronized (chatMessages) {
            pos = chatMessages.size();
        }

        if (pos > 0) {
            msgListView.setSelection(pos);
        } else {

            msgListView.setSelection(1);
        }
    }

    /**
     * Sends the ready picture with the reply the media helper took earlier, not with the current
     * reply.
     */
    @Override
    public void onFileReady(File file, ChatMessageModel msg) {
        if (file == null || !file.exists()) return;
        if (chatProperty == null) return;

        ChatMessageHelper.sendPic(
                chatProperty.getTargetId(), file.getAbsolutePath(),
                chatProperty.getType(),
                ChatMessageUtil.buildRelateMsg(msg));
    }

    @Override
    public void onUrlReady(String url, ChatMessageModel msg) {
        if (TextUtils.isEmpty(url)) return;
        if (chatProperty == null) return;

        ChatMessageHelper.sendOriginalPic(chatProperty.getTargetId(), url,
                chatProperty.getType(),
                ChatMessageUtil.buildRelateMsg(msg));
    }

    /**
     * Hands the pending reply to the media helper and removes it from the bar, so the picture sent
     * later carries it.
     */
    @Override
    public ChatMessageModel getChatMessage() {
        return chatPresenter.removeReplyMsg();
    }

    /**
     * Voice recording can start only with an empty input and a chat that allows sending.
     */
    private boolean canStartVoice() {
        return inputEditText.getText().length() == 0 && canSendMessage();
    }

    /**
     * Created lazily with the current target; it is kept for the fragment's lifetime.
     */
    private synchronized VoicePressListener getChatInputHandler() {
        if (chatInputHandler == null) {
            chatInputHandler = new VoiceSlideController(activity, chatProperty);
        }
        return chatInputHandler;
    }

    private void sendTypingNotice() {
        // At most one typing notice every 3 seconds. Keystrokes at 0, 1, 2 and 3.5 s send notices
        // at 0 and 3.5 s.
        if (System.currentTimeMillis() - lastTypingTime > 3000L && chatProperty != null) {
            ChatMessageHelper.sendP2pInputingText(chatProperty.getTargetId(), chatProperty.getType());
            lastTypingTime = System.currentTimeMillis();
        }
    }

    private void sendRecordStart() {
        if (chatProperty != null) {
            ChatMessageHelper.sendP2pInputingVoice(chatProperty.getTargetId(), chatProperty.getType());
            lastRecordTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onRecordProgress(final long time) {
        // Recorder callbacks may arrive on another thread, so the duration update is posted; the
        // peer's "speaking" notice is refreshed every 3 seconds.
        post(new Runnable() {
            @Override
            public void run() {
                getChatInputHandler().onDurationChanged(time);
            }
        });

        if (System.currentTimeMillis() - lastRecordTime > 3000L && chatProperty != null) {
            ChatMessageHelper.sendP2pInputingVoice(chatProperty.getTargetId(), chatProperty.getType());
            lastRecordTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onRecordDone(MusicFileInfo data) {
        // A finished recording plays the send sound unless the chat is muted and is sent as voice
        // with the pending reply.
        if (data == null) return;
        if (chatProperty != null) {
            if (!chatProperty.isMuted()) {
                SoundPlayer.getInstance().playSendSound();
            }
            ChatMessageHelper.sendVoice(chatProperty.getTargetId(), data.getFile(), data.getPosition(), chatProperty.getType(),
                    ChatMessageUtil.buildRelateMsg(chatPresenter.removeReplyMsg()));
        }
    }

    @Override
    public void updateTitle(String title) {
        // Presenter title updates apply to groups only and also refresh the member count subtitle.
        if (chatProperty.isGroup()) {

            EmojiManager.setEmojiText(titleText, title);
            refreshTypingSubtitle(null);
        }
    }

    @Override
    public void updateAvatar() {
        if (chatProperty.isGroup()) {
            refreshAvatar();
        }
    }

    private void postBuildActionMenu() {
        post(new Runnable() {
            @Override
            public void run() {
                updateTitleBar();
            }
        });
    }

    /**
     * Rebuilds the action bar menu. Select mode shows only Cancel. Otherwise the call item depends
     * on the chat type and RTC mode, and the info item opens the contact or the group info.
     */
    @Override
    public void updateTitleBar() {
        if (chatProperty == null) return;

        clearMenuItems();

        if (chatPresenter != null && chatPresenter.isSelectMode()) {
            addMenuItem(2, new MenuItemInfo(2, R.string.Cancel, -1, 0,
                    new ActionBarBaseFragment.MenuItemListener() {
                        @Override
                        public void onActionSelected() {
                            chatPresenter.setSelectMode(false);
                        }
                    }));
            refreshMenu();
            return;
        }

        boolean showCall;
        boolean showInfo;
        if (chatProperty.isPrivate()) {
            // The system user and the self chat get no menu items; the alternate system user gets
            // info but no call.
            if (chatProperty.isSystemUser() || chatProperty.isSelf()) {
                showCall = false;
                showInfo = false;
            } else {
                showCall = !chatProperty.isSystemUserAlt();
                showInfo = true;
            }
        } else {
            showCall = !chatProperty.isGroup() && !chatProperty.isPublicAccount();
            showInfo = true;
        }

        if (showCall) {
            if (!chatProperty.isCocoUser()) {
                addMenuItem(0, new MenuItemInfo(0, R.string.chats_call,
                        R.drawable.btn_call, 0, new ActionBarBaseFragment.MenuItemListener() {
                            @Override
                            public void onActionSelected() {
                                ChatUtil.doDialAction(activity, chatProperty.getTargetId(), 0);
                            }
                        }));
            } else {
                // RTC modes 0 and 2 show the voice call icon, 1 and 3 the video icon, each passing
                // its own argument to doDialAction; other modes add no call item.
                switch (com.braranor.cocovoice.activity.chat.voip.VoipManager.getRtcMode()) {
                    case 0:
                        addMenuItem(0, new MenuItemInfo(0, R.string.chats_call,
                                R.drawable.btn_call, 0, new ActionBarBaseFragment.MenuItemListener() {
                                    @Override
                                    public void onActionSelected() {
                                        ChatUtil.doDialAction(activity, chatProperty.getTargetId(), -1);
                                    }
                                }));
                        break;
                    case 1:
                        addMenuItem(0, new MenuItemInfo(0, R.string.chats_call,
                                R.drawable.btn_videocall, 0, new ActionBarBaseFragment.MenuItemListener() {
                                    @Override
                                    public void onActionSelected() {
                                        ChatUtil.doDialAction(activity, chatProperty.getTargetId(), -1, "chat");
                                    }
                                }));
                        break;
                    case 2:
                        addMenuItem(0, new MenuItemInfo(0, R.string.chats_call,
                                R.drawable.btn_call, 0, new ActionBarBaseFragment.MenuItemListener() {
                                    @Override
                                    public void onActionSelected() {
                                        ChatUtil.doDialAction(activity, chatProperty.getTargetId(), 0);
                                    }
                                }));
                        break;
                    case 3:
                        addMenuItem(0, new MenuItemInfo(0, R.string.chats_call,
                                R.drawable.btn_videocall, 0, new ActionBarBaseFragment.MenuItemListener() {
                                    @Override
                                    public void onActionSelected() {
                                        ChatUtil.doDialAction(activity, chatProperty.getTargetId(), 1);
                                    }
                                }));
                        break;
                    default:
                        break;
                }
            }
        } else {
            removeMenuItem(0);
        }

        if (showInfo) {
            boolean group = chatProperty.isGroup();
            addMenuItem(1, new MenuItemInfo(1,
                    group ? R.string.baba_group_groupinfo : R.string.baba_view_contact,
                    group ? R.drawable.btn_group : R.drawable.btn_person, 0,
                    new ActionBarBaseFragment.MenuItemListener() {
                        @Override
                        public void onActionSelected() {
                            if (chatProperty != null) {
                                chatProperty.openChat(activity);
                            }
                        }
                    }));
        } else {
            removeMenuItem(1);
        }

        refreshMenu();
    }

    /**
     * Select mode replaces the input with the select bar and closes the keyboard and emoji panel.
     * An invalid chat hides both bars. Otherwise the camera shows only when the input is empty,
     * and trust sessions hide both camera and emoji.
     */
    @Override
    public void updateChatBar() {
        if (chatPresenter.isSelectMode()) {
            selectBar.setVisibility(View.VISIBLE);
            chatActionContainer.setVisibility(View.GONE);
            hideIme();
            hideEmojiPanel();
            return;
        }

        if (chatProperty.isChatInvalid()) {
            selectBar.setVisibility(View.GONE);
            chatActionContainer.setVisibility(View.GONE);
            return;
        }

        chatActionContainer.setVisibility(View.VISIBLE);
        selectBar.setVisibility(View.GONE);

        boolean emptyInput = inputEditText.getText().length() == 0;
        int emojiVisibility;
        if (chatProperty.isTrustSession()) {
            updateSendIconState();
            emptyInput = false;
            emojiVisibility = View.GONE;
        } else {
            emojiVisibility = View.VISIBLE;
        }
        cameraButton.setVisibility(emptyInput ? View.VISIBLE : View.GONE);
        emojiButton.setVisibility(emojiVisibility);
    }

    @Override
    public void updateSelectedCount(int count) {
        // The count text is always set, but with 0 selected it is hidden and both actions are
        // disabled.
        selectCountText.setText(getFormatString(R.string.baba_group_selectnum, new Object[] { String.valueOf(count) }));
        if (count > 0) {
            selectDeleteButton.setEnabled(true);
            selectForwardButton.setEnabled(true);
            selectCountText.setVisibility(View.VISIBLE);
        } else {
            selectDeleteButton.setEnabled(false);
            selectForwardButton.setEnabled(false);
            selectCountText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * No custom path uses the shared default drawable. A cached path is applied at once. Otherwise
     * the file is decoded on a worker thread at most at screen size, cached, and applied 100 ms
     * later on the UI thread.
     */
    private void refreshChatBackground() {
        final String path = getChatBackgroundPath();
        if (TextUtils.isEmpty(path)) {
            if (defaultBackgroundDrawable == null) {
                defaultBackgroundDrawable = new StretchBitmapDrawable(ImageUtil.decodeResource(getResources2(), R.drawable.bg1));
            }
            chatBackgroundView.setBackgroundDrawable(defaultBackgroundDrawable);
            return;
        }

        SoftReference<StretchBitmapDrawable> reference = backgroundCache.get(path);
        if (reference != null) {
            StretchBitmapDrawable cached = reference.get();
            if (cached != null) {
                chatBackgroundView.setBackgroundDrawable(cached);
                return;
            }
            backgroundCache.remove(path);
        }

        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(path)) {
                    File file = new File(path);
                    if (file.exists()) {
                        Bitmap bitmap = AppUtils.decodeBitmap(file,
                                getResources2().getDisplayMetrics().widthPixels,
                                getResources2().getDisplayMetrics().heightPixels);
                        if (bitmap != null) {
                            final StretchBitmapDrawable drawable = new StretchBitmapDrawable(bitmap);
                            backgroundCache.put(path, new SoftReference<>(drawable));
                            postDelayed2(new Runnable() {
                                @Override
                                public void run() {
                                    chatBackgroundView.setBackgroundDrawable(drawable);
                                }
                            }, 100L);
                        }
                    }
                }
            }
        }, "setChatBackground");
    }

    private void refreshBlockTip() {
        if (blockTipView != null) {
            // The add/block strip shows only for strangers; its button reads Unblock or Block from
            // the current block state.
            blockTipView.setVisibility(chatProperty.isStranger() ? View.VISIBLE : View.GONE);
        }
        if (blockButton != null) {
            blockButton.setText(AppUtils.getString(chatProperty.isBlocked() ? R.string.unblock_user
                    : R.string.Block).toUpperCase());
        }
    }

    private String getChatBackgroundPath() {
        return UserPrefs.getBackgroundImage();
    }

    private void refreshUnreadTip() {
        // The count read on opening: clearUnreadCountAsync clears the session's own count meanwhile.
        int count = unreadOnOpen;
        // The tip shows only above 10 unread, so 11 unread reads as 11 new messages and 10 or
        // fewer hides it. This matches the reversed-page load in initChatControlState.
        if (count > 10) {
            unreadTipView.setText(String.format(AppUtils.getString(R.string.moments_new_messages),
                    String.valueOf(count)));
            unreadTipView.setVisibility(View.VISIBLE);
        } else {
            unreadTipView.setText("");
            unreadTipView.setVisibility(View.GONE);
        }
    }

    /**
     * In groups, clicking another member's avatar offers an action sheet to someone allowed to
     * manage them, with mention or ban; everyone else mentions directly. Clicks on one's own
     * avatar and outside groups are ignored.
     */
    @Override
    public void dealAvatarAtEvent(final long userId) {
        if (userId == AppUtils.getMyUid() || !chatProperty.isGroup()) return;

        if (chatProperty.canManageMember(userId)) {
            UserModel userModel = UserDataManager.getUser(userId);
            if (userModel == null) return;

            ActionSheet actionItems = ActionSheetFactory.create(activity);
            actionItems.addItem(0, "@" + userModel.getDisplayName());
            actionItems.addItemRes(1, R.string.baba_social_group_blockfgr);

            actionItems.setOnItemClickListener(new ActionSheet.OnItemClickListener() {
                @Override
                public void onItemClick(Context context, int index) {
                    switch (index) {
                        case 0:
                            mentionMemberByClick(userId);
                            break;
                        case 1:
                            GroupFacade.updateGroupSettings(chatProperty.getGroupModel().getId(), userId, false, false,
                                    1094004736L + SessionManager.getInstance().getServerTime());
                            commitHost();
                            break;
                        default:
                            break;
                    }
                }
            });
            actionItems.show();
        } else {
            mentionMemberByClick(userId);
        }
    }

    private void mentionMemberByClick(long userId) {
        if (userId == AppUtils.getMyUid() || !chatProperty.isGroup()) return;

        UserModel userModel = UserDataManager.getUser(userId);
        if (userModel == null) return;

        String nickName = userModel.getNickName();
        if (TextUtils.isEmpty(nickName)) {
            nickName = "@+" + userModel.getUserId() + " ";
        } else {
            nickName = "@" + nickName + " ";
        }

        TimedText atData = new TimedText();
        atData.time = userModel.getUserId();

        atData.text = nickName;

        mentionedMembers.add(atData);

        int start = inputEditText.getSelectionStart();
        if (start >= 0) {
            inputEditText.getText().insert(start, nickName);
        } else {
            inputEditText.append(nickName);
        }

        AZusLog.d("ChatBaseActivity", "onLongClick " + "+++++++");

        if (!imeShown) {
            hideImeOnTouch = false;
            showIme();

            postDelayed2(new Runnable() {
                @Override
                public void run() {
                    hideImeOnTouch = true;
                }
            }, 600L);
        }
    }

    protected EditText getInputEditText() {
        return inputEditText;
    }

    @Override
    public void onEmojiClicked(com.rockerhieu.emojicon.emoji.Emojicon emojiIcon) {
        EmojiPanelController.insertEmoji(getInputEditText(), emojiIcon);
    }

    @Override
    public void onEmojiconBackspaceClicked(View v) {
        EmojiPanelController.sendBackspace(getInputEditText());
    }

    @Override
    public void onGifClicked(GifModel sticker) {
        if (!canSendMessage()) return;

        if (sticker != null && chatProperty != null && chatPresenter != null) {
            ChatMessageHelper.sendGif(chatProperty.getTargetId(), sticker,
                    chatProperty.getType(), ChatMessageUtil.buildRelateMsg(chatPresenter.removeReplyMsg()));
        }
    }

    @Override
    public void onStickerSelected(long packageId, long stickerId) {
        if (!canSendMessage()) return;

        ChatMessageHelper.sendSticker(chatProperty.getTargetId(),
                packageId, stickerId, chatProperty.getType(),
                ChatMessageUtil.buildRelateMsg(chatPresenter.removeReplyMsg())
        );
    }

    @Override
    public void onGifLongClicked(GifModel sticker) {
        if (sticker == null) return;

        commitHost();
        GifManager.deleteGif(sticker.getGifid());
    }

    /**
     * Checks in order: a target, a logged-in user, a public account with messages off (which shows
     * its own dialog), then for private chats a block, a missing own name and two country checks.
     * Each failure shows its prompt and returns false.
     */
    private boolean canSendMessage() {
        if (chatProperty == null) return false;

        CurrentUser user = LoginedUserManager.getCurrentUser();
        if (user == null) return false;

        if (isPlainRecipientBlocked()) return false;

        if (chatProperty.isPrivate()) {

            if (chatProperty.isBlocked()) {
                DialogBuilder.with(activity).setMessage(R.string.baba_unblock_msg)
                        .setPositiveButton(R.string.unblock_user, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                activity.showCancelableLoading();
                                BlockListHelper.unblockUser(chatProperty.getTargetId());
                            }
                        })
                        .setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create().show();

                return false;
            }

            if (!chatProperty.isCocoUser()) {

                if (TextUtils.isEmpty(user.getName())) {
                    startActivity2(new Intent(activity, EnterYourNameActivity.class));
                    return false;
                }

                long uid = chatProperty.getTargetId();
                if (!SomaConfigManager.getInstance().isServiceOpenCountry(uid)) {

                    DialogBuilder.with(activity)
                            .setMessage(R.string.baba_freesmsoff_countrynosup)
                            .setNeutralButton(R.string.OK, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                }
                            })
                            .create().show();
                    return false;
                }

                if (!SomaConfigManager.getInstance().isSmsFreeCountry(chatProperty.getTargetId())) {

                    DialogBuilder.with(activity)
                            .setMessage(String.format(
                                    AppUtils.getString(R.string.baba_freesms_offpaynot), chatProperty.getDisplayTitle()))
                            .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();

                                    ChatUtil.goInviteSms(activity, "+" + chatProperty.getSessionId(), R.string.baba_invite_sms);
                                }
                            })
                            .setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                }
                            })
                            .create().show();

                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Shows the "enter your name" tip only in chats with someone who is not a Coco user, after the
     * first edit, while the user has no name. Groups skip the method entirely.
     */
    private void refreshNameTip() {
        if (chatProperty == null) return;

        if (chatProperty.isGroup()) return;

        if (!chatProperty.isCocoUser()) {
            CurrentUser user = LoginedUserManager.getCurrentUser();
            if (user == null) return;

            if (TextUtils.isEmpty(user.getName()) && hasSetDraftFlag) {
                notNameTip.setVisibility(View.VISIBLE);
                notNameTip.startAnimation(slideInTopAnim);
                return;
            }
        }
        notNameTip.setVisibility(View.GONE);
    }

    /**
     * A too-short recording resets the press state, but only when the failure belongs to the
     * current token. A small popup is built once and shown above the voice button for 1 second; a
     * repeat while it shows just restarts the timer.
     */
    @Override
    public void onRecordFail(final long recordId) {
        post(new Runnable() {
            @Override
            public void run() {
                if (recordId != ChatAudioManager.recordToken)
                    return;
                getChatInputHandler().onPressStart();
            }
        });

        if (recordTooShortPopup == null) {
            View popupView = LayoutInflater.from(getContext()).inflate(R.layout.record_tooshort_popup, null);
            recordTooShortPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            recordTooShortPopup.setFocusable(false);
            recordTooShortPopup.setTouchable(false);
            recordTooShortPopup.setOutsideTouchable(false);
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (recordTooShortPopup.isShowing()) {
                    removeCallbacks(dismissPopupRunnable);
                    postDelayed2(dismissPopupRunnable, 1000L);
                    return;
                }
                int[] location = new int[2];
                voiceButton.getLocationOnScreen(location);

                // Anchored at the top right, 4 dp from the edge and 31 dp above the button's top.
                recordTooShortPopup.showAtLocation(voiceButton, Gravity.TOP | Gravity.RIGHT, (int) AppUtils.dpToPxFloat(4.0F), location[1] - (int) AppUtils.dpToPxFloat(31.0F));
                postDelayed2(dismissPopupRunnable, 1000L);
            }
        });
    }

    private void blockUserDialog(final long userId) {
        if (blockDialog != null && blockDialog.isShowing()) return;

        // Built once and reused; the user id is captured when it is first built.
        if (blockDialog == null) {
            blockDialog = DialogBuilder.with(activity)
                    .setTitle(R.string.confirm_tag)
                    .setMessage(R.string.user_block_description)
                    .setPositiveButton(R.string.confirm_tag, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            blockDialog.dismiss();

                            activity.showCancelableLoading();
                            BlockListHelper.blockUser(userId);
                        }
                    })
                    .setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            blockDialog.dismiss();
                        }
                    }).create();
        }
        blockDialog.show();
    }

    private void showAddOrCreateDialog() {
        if (addContactDialog != null && addContactDialog.isShowing()) return;

        // Offers a new contact or adding the number to an existing one, using the session id with
        // a leading "+".
        if (addContactDialog == null) {
            addContactDialog =
                    DialogBuilder.with(activity)
                            .setMessage(R.string.baba_chats_createoradd_dialog)
                            .setPositiveButton(R.string.opinion_new, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    addContactDialog.dismiss();
                                    ContactIntentHelper.addContact(activity, "+" + chatProperty.getSessionId(), null);
                                }
                            })
                            .setNegativeButton(R.string.baba_common_existing, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    addContactDialog.dismiss();

                                    Intent intent = new Intent();
                                    intent.setClass(getContext(), SelectContacts2Activity.class);
                                    intent.setAction(SelectContacts2Activity.ADD_TO_EXISTING_CONTACT_ACTION);
                                    intent.putExtra(SelectContacts2Activity.EXTRA_PHONE_NUMBER, "+" + chatProperty.getSessionId());
                                    startActivity2(intent);
                                }
                            }).create();
        }
        addContactDialog.show();
    }

    @Override
    protected void onConnected() {
        super.onConnected();

        if (chatPresenter != null) {
            chatPresenter.onConnected();
        }
    }

    @Override
    protected void onVoipEnd() {
        if (callItemView != null)
            callItemView.setVisibility(View.GONE);
    }

    @Override
    protected void onVoipIntent(Intent intent) {
        String runningTime = intent.getStringExtra("voip_running_time_key");
        if (callTimeText != null) {
            callTimeText.setText(runningTime);
        }
    }

    @Override
    protected void onVoipRunning() {
        if (callItemView != null) {
            callItemView.setVisibility(View.VISIBLE);
        }
    }

    private Intent getChatIntent() {
        return getIntent2();
    }

    @Override
    public void attachActivity(CocoBaseActivity activity) {
        super.attachActivity(activity);
        viewCreatedListener = (MainTabFragment.OnViewCreatedListener) activity;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (viewCreatedListener != null) {
            viewCreatedListener.onViewCreated();
        } else {
            AZusLog.d("ChatBaseActivity", "mViewOnCreatedListener == null");
        }
    }

    @Override
    public void onCountdown(final int seconds) {
        // Counts down the recording limit in one reused toast. At 0 or less, with a toast present,
        // it cancels the toast and ends the press as if the finger lifted.
        post(new Runnable() {
            @Override
            public void run() {
                if (seconds <= 0 && countdownToast != null) {
                    countdownToast.cancel();
                    getChatInputHandler().onTouchUp(null);
                    return;
                }
                String showText = seconds + "s";
                if (countdownToast == null) {
                    countdownToast = AppUtils.makeToast(activity, showText, Toast.LENGTH_SHORT);
                } else {
                    countdownToast.setText(showText);
                }
                countdownToast.show();
            }
        });
    }

    /**
     * Blocks sending in a followed public account whose messages are off and offers to turn them
     * back on. Returns true while blocking, and the dialog is built once.
     */
    private boolean isPlainRecipientBlocked() {
        if (chatProperty != null
                && chatProperty.isPublicAccount()
                && chatProperty.getPublicAccount() != null
                && chatProperty.getPublicAccount().isFollow()
                && !chatProperty.getPublicAccount().isReceiveMsg()) {
            if (publicAccountDialog == null) {
                publicAccountDialog = DialogBuilder.with(activity)
                        .setTitle(R.string.confirm_tag)
                        .setMessage(R.string.baba_publicaccount_turnoncfm)
                        .setPositiveButton(R.string.confirm_tag, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                commitHost();
                                OfficialAccountService.getInstance().alterReceiveOfficialMessage(chatProperty.getTargetId(), true);
                            }
                        })
                        .setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).create();
            }
            if (!publicAccountDialog.isShowing()) {
                publicAccountDialog.show();
            }
            return true;
        }
        return false;
    }

    /**
     * Runs on the UI thread and hides the bar when there is no reply. The thumbnail comes from the
     * cached file when there is one, otherwise from the web URL for web clips or the base64
     * thumbnail for other types. Exceptions are swallowed so a bad reply cannot crash the screen.
     */
    @Override
    public void updateReplyMsgBar(final boolean showIme) {
        post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (chatPresenter != null) {
                        ChatMessageModel model = chatPresenter.getReplyMsg();
                        if (model == null) {
                            replyBar.setVisibility(View.GONE);
                        } else {
                            replyNameText.setText(chatProperty.getSenderDisplayName(model));
                            EmojiManager.setEmojiText(replyDescText, AppUtils.sanitize(model.getReplyDesc()));
                            String replyImageUrl = model.getReplyImage();
                            if (TextUtils.isEmpty(replyImageUrl)) {
                                replyImage.setVisibility(View.GONE);
                            } else {
                                if (ChatMessageModel.kChatMsgType_Webclip == model.getMsgtype()) {
                                    String cacheFilePathByUrl = FileCacheStore.getCacheFilePathByUrl(replyImageUrl);
                                    if (TextUtils.isEmpty(cacheFilePathByUrl)) {
                                        replyImage.setImageURI(replyImageUrl);
                                    } else {
                                        replyImage.setImageURI(Uri.parse("file://" + cacheFilePathByUrl));
                                    }
                                } else if (ChatMessageModel.kChatMsgType_Gif == model.getMsgtype()) {
                                    if (TextUtils.isEmpty(CocoLruFileCacheManager.getGifInstance().getCacheFilePathByUrl(replyImageUrl))) {
                                        replyImage.setImageBitmap(ImageUtil.createBitmapFromBase64ThumbString(model.getBase64ThumbData()));
                                    } else {
                                        String gifPath = ChatMessageUtil.getGifThumbPath(((GifChatMessage) model).getBlobObj());
                                        if (!TextUtils.isEmpty(gifPath)) {
                                            replyImage.setImageURI("file://" + gifPath);
                                        }
                                    }
                                } else {
                                    String cacheFilePathByUrl = FileCacheStore.getCacheFilePathByUrl(replyImageUrl);
                                    if (TextUtils.isEmpty(cacheFilePathByUrl)) {
                                        replyImage.setImageBitmap(ImageUtil.createBitmapFromBase64ThumbString(model.getBase64ThumbData()));
                                    } else {
                                        replyImage.setImageURI(Uri.parse("file://" + cacheFilePathByUrl));
                                    }
                                }
                                replyImage.setVisibility(View.VISIBLE);
                            }
                            replyBar.setVisibility(View.VISIBLE);
                            if (showIme && !imeShown) {
                                hideEmojiPanel();
                                showIme();
                            }
                        }
                    }
                } catch (Throwable e) {
                }
            }
        });
    }

    @Override
    public void onReplyMsgMissed() {
        commitHost();
        postDelayed2(new Runnable() {
            @Override
            public void run() {
                dismissLoading();
            }
        }, 300L);
    }

    /**
     * Records the last visible row's position and top for onLayout, and sets mentionTop to the
     * first row's top when that row is item 0 and sits below the padded top. Any change redraws
     * the list and the container.
     */
    private void updateMentionScroll() {
        if (mentionList.getChildCount() <= 0) {
            mentionTop = 0;
            savedPosition = -1;
            return;
        }

        View view = mentionList.getChildAt(mentionList.getChildCount() - 1);
        RecyclerView.ViewHolder holder = mentionList.findContainingViewHolder(view);
        if (holder != null) {
            savedPosition = holder.getAdapterPosition();
            savedTop = view.getTop();
        } else {
            savedPosition = -1;
        }

        int top = 0;
        View topView = mentionList.getChildAt(0);
        RecyclerView.ViewHolder topHolder = mentionList.findContainingViewHolder(topView);
        if (topView.getTop() > 0 && topHolder != null && topHolder.getAdapterPosition() == 0) {
            top = topView.getTop();
        }
        if (mentionTop != top) {
            mentionTop = top;
            mentionList.invalidate();
            mentionContainer.invalidate();
        }
    }

    /**
     * For the gif grid the background starts at the list's own top.
     */
    private void updateMentionTop() {
        int top = mentionList.getTop();
        if (mentionTop != top) {
            mentionTop = top;
            mentionList.invalidate();
            mentionContainer.invalidate();
        }
    }

    /**
     * Draws the panel background from 2 dp above mentionTop to the child's bottom, so the padded
     * space above the first row stays transparent over the chat.
     */
    public void drawMentionBackground(Canvas canvas, View child, Paint paint) {
        if (mentionList.getChildCount() <= 0) {
            return;
        }
        canvas.drawRect(0.0F, mentionTop - AppUtils.dpToPx(2.0F), child.getMeasuredWidth(), child.getMeasuredHeight(), paint);
    }

    @Override
    public void onKeywordMatched(final int typeArrayId) {
        // Keyword animations need API 14 or later and run on the UI thread.
        if (Build.VERSION.SDK_INT < 14) {
            return;
        }

        AppUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                chatAnimController.playAnimation(typeArrayId);
            }
        });
    }

    @Override
    public AdapterView getListView() {
        return msgListView;
    }

    @Override
    public void hideLoading() {
        dismissLoading();
    }

    @Override
    public Integer[] getVideoSize(File file) {
        return null;
    }

    @Override
    public int getFragmentKey() {
        return 1;
    }

    /**
     * The mention list. For member and game lists, touches above the first row pass through to the
     * chat unless a drag is in progress, and height changes keep the bottom rows anchored.
     */
    private final class MentionRecyclerView extends RecyclerView {
        private int lastWidth;
        private int lastHeight;

        public MentionRecyclerView(Context context) {
            super(context);
            setNestedScrollingEnabled(true);
            setClipToPadding(false);
            setOverScrollMode(OVER_SCROLL_NEVER);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            RecyclerView.Adapter adapter = mentionList.getAdapter();
            if (adapter != null && adapter instanceof MentionMemberAdapter && !mentionRecyclerScrolling
                    && mentionTop != 0 && ev.getY() < mentionTop) {
                return false;
            }
            if (adapter != null && adapter instanceof MiniGameAdapter && !mentionRecyclerScrolling
                    && mentionTop != 0 && ev.getY() < mentionTop) {
                return false;
            }
            return super.onInterceptTouchEvent(ev);
        }

        @Override
        public boolean onTouchEvent(MotionEvent e) {
            RecyclerView.Adapter adapter = mentionList.getAdapter();
            if (adapter != null && adapter instanceof MentionMemberAdapter && !mentionRecyclerScrolling
                    && mentionTop != 0 && e.getY() < mentionTop) {
                return false;
            }
            if (adapter != null && adapter instanceof MiniGameAdapter && !mentionRecyclerScrolling
                    && mentionTop != 0 && e.getY() < mentionTop) {
                return false;
            }
            return super.onTouchEvent(e);
        }

        @Override
        public void requestLayout() {
            if (layoutLocked) {
                return;
            }
            super.requestLayout();
        }

        // Keeps the last visible row anchored when the list height changes.
        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            int width = right - left;
            int height = bottom - top;
            int newSelectionPosition;
            int newSelectionTop;
            if (mentionList != null && savedPosition >= 0 && width == lastWidth && height - lastHeight != 0) {
                newSelectionPosition = savedPosition;
                // Shifts the saved row by the height change minus the top padding. A saved top of
                // 300 with the height going from 400 to 500 and padding 20 gives 380.
                newSelectionTop = savedTop + height - lastHeight - getPaddingTop();
            } else {
                newSelectionPosition = -1;
                newSelectionTop = 0;
            }
            super.onLayout(changed, left, top, right, bottom);
            if (newSelectionPosition != -1) {
                // The second layout pass runs with requestLayout blocked, so the re-scroll does
                // not start a loop.
                layoutLocked = true;
                RecyclerView.Adapter adapter = mentionList.getAdapter();
                if (adapter != null) {
                    if (adapter instanceof MentionMemberAdapter) {
                        linearLayoutManager.scrollToPositionWithOffset(newSelectionPosition, newSelectionTop);
                    } else if (adapter instanceof MiniGameAdapter) {
                        linearLayoutManager.scrollToPositionWithOffset(newSelectionPosition, newSelectionTop);
                    }
                }
                super.onLayout(false, left, top, right, bottom);
                layoutLocked = false;
            }
            lastHeight = height;
            lastWidth = width;

            RecyclerView.Adapter adapter = mentionList.getAdapter();
            if (adapter != null) {
                if (adapter instanceof MentionMemberAdapter) {
                    updateMentionScroll();
                } else if (adapter instanceof MiniGameAdapter) {
                    updateMentionScroll();
                } else if (adapter instanceof MentionGifAdapter) {
                    updateMentionTop();
                }
            }
        }
    }

    /**
     * The chat root. onMeasure sizes the mention list padding before measuring, and onSizeChanged
     * detects the keyboard from height changes.
     */
    private final class ChatContainerLayout extends LinearLayout {

        public ChatContainerLayout(Context context) {
            super(context);

            inflate(context, R.layout.chat, this);
            setOrientation(VERTICAL);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int widthSize = MeasureSpec.getSize(widthMeasureSpec);
            int heightSize = MeasureSpec.getSize(heightMeasureSpec);
            setMeasuredDimension(widthSize, heightSize);

            int count = getChildCount();
            for (int i = 0; i < count; ++i) {
                View child = getChildAt(i);
                if (child != null && child.getVisibility() != View.GONE && child == chatBackgroundView
                        && mentionList.getVisibility() != View.GONE) {
                    RecyclerView.Adapter adapter = mentionList.getAdapter();
                    if (adapter != null) {
                        if (adapter instanceof MentionMemberAdapter) {
                            // Member rows count as 36 dp each, capped at 122.4 dp, and game rows
                            // as 94 dp, capped at 160. The top padding pushes the rows down to sit
                            // just above the input bar and emoji panel: 2 members take 72 dp, so
                            // padding is the available height minus dp(72).
                            int height = memberAdapter.getItemCount() * 36;
                            int available = heightSize - emojiPanel.getPanelHeight() - bottomBar.getMeasuredHeight()
                                    + (height != 0 ? AppUtils.dpToPx(2.0F) : 0);
                            mentionList.setPadding(0,
                                    Math.max(0, available - AppUtils.dpToPx(Math.min(height, 122.399994F))), 0, 0);
                        } else if (adapter instanceof MiniGameAdapter) {
                            int height = gameAdapter.getItemCount() * 94;
                            int available = heightSize - emojiPanel.getPanelHeight() - bottomBar.getMeasuredHeight()
                                    + (height != 0 ? AppUtils.dpToPx(2.0F) : 0);
                            mentionList.setPadding(0,
                                    Math.max(0, available - AppUtils.dpToPx((float) Math.min(height, 160))), 0, 0);
                        } else if (adapter instanceof MentionGifAdapter) {
                            mentionList.setPadding(0, 0, 0, 0);
                        }
                    }
                }
            }

            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            if (!isActive()) return;
            // A shrink larger than the threshold is the keyboard opening: 1800 to 1000 px stores
            // 800 as keyboardHeight and sets imeShown. Growing back gives a negative difference,
            // so imeShown becomes false.
            int dh = oldh - h;
            if (Math.abs(dh) < keyboardHeightThreshold) return;

            if (oldh > 0 && h > 0 && oldh > h) {
                keyboardHeight = dh;
            }
            imeShown = dh > keyboardHeightThreshold;

            // When the keyboard opens, the emoji panel closes and the list scrolls down after 100
            // ms; when it closes while the panel is open, the list scrolls at once.
            if (imeShown) {
                AZusLog.d("ChatBaseActivity", "ime on ime on");
                hideEmojiPanel();
                scrollToBottomDelayed();
            } else {
                AZusLog.d("ChatBaseActivity", "ime off ime off");
                if (emojiPanel.isPanelShowing()) {
                    scrollToBottomPost();
                }
            }
        }
    }

    /**
     * Span-based mentions: atSpan marks the active '@' and SpanMarkAtUser spans cover completed
     * names, with the user id, or bot prefixes, with a negative id. Each edit updates these spans,
     * searches, deletions and the caption hint.
     */
    private class AtMemberWatcher implements TextWatcher {
        private int changeStart = 0;
        private int changeCount = 0;

        private SpanMarkAtFlag atSpan = new SpanMarkAtFlag();

        private Set<SpanMarkAtUser> atUserSpans = new HashSet<>();

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            AZusLog.e("ChatBaseActivity", " beforeTextChanged start = " + start + ", count = " + count + ", after = " + after);
            // Before text changes, any user span overlapping the changed range is marked for
            // removal. A single-character deletion of its last character marks the whole name, so
            // backspacing "@bob " at index 4 removes all 5 characters.
            if (count > 0 || after > 0) {
                Editable edit = inputEditText.getText();
                if (edit != null) {
                    SpanMarkAtUser[] userSpans = edit.getSpans(0, edit.length(), SpanMarkAtUser.class);
                    AZusLog.e("ChatBaseActivity", " beforeTextChanged user[] = " + userSpans.length);
                    for (SpanMarkAtUser span : userSpans) {
                        if (edit.getSpanEnd(span) > start && edit.getSpanStart(span) < start + count) {
                            span.setSpanToBeDeleted(true);
                            if (count == 1 && edit.getSpanEnd(span) - 1 == start) {
                                span.setNameToBeDeleted(true);
                            }
                            AZusLog.e("ChatBaseActivity", " beforeTextChanged " + " NameToBeDeleted = " + span.isNameToBeDeleted() + ", s = " + edit.getSpanStart(span) + " e = " + edit.getSpanEnd(span));
                        }
                    }
                }
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            changeStart = start;
            changeCount = count;
            // Records the typed '@' position unless already in bot mode. Bot entries are enabled
            // only for an '@' inserted at index 0.
            if (isChatReady() && !suppressWatch && isAtTrigger(s, start, before, count) && !atSpan.isInBot()) {

                atSpan.setIndex(start);

                AZusLog.e("ChatBaseActivity", "onTextChanged 1 ");

                if (isInsertion(start, before, count) && isAtAtStart(s, start, before, count)) {
                    atSpan.setEnableBot(true);
                    AZusLog.e("ChatBaseActivity", "onTextChanged 2 " + "=======================");
                } else {
                    atSpan.setEnableBot(false);
                    AZusLog.e("ChatBaseActivity", "onTextChanged 2 " + "***********************");
                }
            }
        }

        @Override
        public void afterTextChanged(Editable edit) {
            boolean realEdit = !suppressWatch;
            // The marker still counts only if its index exists and still holds '@'; otherwise it
            // is reset, the search stops and the panel closes.
            boolean atSpanStillExist = atSpan.getIndex() >= 0
                    && edit.length() > atSpan.getIndex()
                    && edit.charAt(atSpan.getIndex()) == '@';

            if (!atSpanStillExist) {
                AZusLog.e("ChatBaseActivity", "afterTextChanged reset at FLAG " + "spanAtFlag.getIndex() = " + atSpan.getIndex() + ", edit.length() = " + edit.length());
                atSpan.reset();

                gifSearchActive = false;
                hideMentionPanel();
            }

            // The first pass after a new '@' attaches the span, shows the member list and clears
            // lastSearchQuery so the next query is sent.
            if (atSpan.getIndex() != -1 && isChatReady() && edit.getSpanStart(atSpan) != atSpan.getIndex() && atSpanStillExist) {
                AZusLog.e("ChatBaseActivity", "afterTextChanged 3");

                edit.setSpan(atSpan, atSpan.getIndex(), atSpan.getIndex() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                updateSendButtons(!suppressWatch);

                showMentionList(atSpan.isEnableBot());
                lastSearchQuery = null;
            }

            int atStart = edit.getSpanStart(atSpan);

            // The query is the text between the '@' and the cursor. "@gif cats" with the cursor at
            // 9 gives "gif cats".
            if (atStart >= 0 && inputEditText.getSelectionStart() >= atStart + 1) {

                String s = edit.toString().substring(atStart + 1, inputEditText.getSelectionStart());

                AZusLog.e("ChatBaseActivity", "afterTextChanged sub = " + s);

                // Bot mode needs the '@' at index 0 followed by "gif " or "game " in any case.
                if (atStart == 0 && (s.toLowerCase().startsWith("gif ") || s.toLowerCase().startsWith("game "))) {
                    atSpan.setInBot(true);

                    boolean botSet = false;

                    SpanMarkAtUser[] userSpans = edit.getSpans(0, edit.length(), SpanMarkAtUser.class);
                    if (userSpans != null && userSpans.length > 0) {
                        for (SpanMarkAtUser userSpan : userSpans) {
                            if (userSpan.getUid() == -1001L || userSpan.getUid() == -1002L) {
                                botSet = true;
                            }
                        }
                    }

                    // The bot prefix span is added once, covering "@gif " (5 characters) or "@game
                    // " (6), so later edits keep its identity.
                    if (!botSet) {
                        if (s.toLowerCase().startsWith("gif ")) {
                            edit.setSpan(new SpanMarkAtUser(-1001L), edit.getSpanStart(atSpan), edit.getSpanStart(atSpan) + "@gif ".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        } else if (s.toLowerCase().startsWith("game ")) {
                            edit.setSpan(new SpanMarkAtUser(-1002L), edit.getSpanStart(atSpan), edit.getSpanStart(atSpan) + "@game ".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }

                    // Everything after the prefix is the query; searchGif and searchGame trim it
                    // and skip repeats.
                    if (edit.toString().toLowerCase().startsWith("@gif ")) {
                        String query = edit.toString().substring("@gif ".length(), edit.length());
                        query.equals("");
                        AZusLog.e("ChatBaseActivity", "====== afterTextChanged search bot gif query = " + query);
                        searchGif(query);
                    } else if (edit.toString().toLowerCase().startsWith("@game ")) {
                        String query = edit.toString().substring("@game ".length(), edit.length());
                        AZusLog.e("ChatBaseActivity", "====== afterTextChanged search bot game query = " + query);
                        searchGame(query);
                    }
                } else {
                    atSpan.setInBot(false);
                    gifSearchActive = false;

                    AZusLog.e("ChatBaseActivity", "****** afterTextChanged search member search = " + s);
                    showMemberMentions(s, atSpan.isEnableBot());
                }
            }

            // Marked spans are processed after the change. A whole-name deletion removes both span
            // and text. Any other overlap resets the '@' marker and removes user spans, while bot
            // spans stay and only the panel closes.
            for (SpanMarkAtUser span : edit.getSpans(0, edit.length(), SpanMarkAtUser.class)) {
                if (span.isNameToBeDeleted()) {
                    int spanStart = edit.getSpanStart(span);
                    int spanEnd = edit.getSpanEnd(span);
                    edit.removeSpan(span);

                    AZusLog.e("ChatBaseActivity", "afterTextChanged 1 delete name s = " + spanStart + ", e = " + spanEnd);

                    atSpan.reset();

                    if (spanStart >= 0 && spanEnd <= edit.length()) {
                        edit.delete(spanStart, spanEnd);
                    }
                } else if (span.isSpanToBeDeleted()) {
                    AZusLog.e("ChatBaseActivity", "afterTextChanged 2 delete span");

                    atSpan.reset();

                    if (span.getUid() < 0L) {
                        hideMentionPanel();
                    } else {
                        edit.removeSpan(span);
                    }
                }
            }

            // A bare bot prefix shows a caption hint in the input; any other text removes it.
            if (atSpan.isInBot() && edit.toString().toLowerCase().equals("@gif ")) {
                inputEditText.setEnableCaption(true);
                inputEditText.setCaptionText(BabaApplication.getAppContext().getResources().getString(R.string.baba_chats_srhsticker));
            } else if (atSpan.isInBot() && edit.toString().toLowerCase().equals("@game ")) {
                inputEditText.setEnableCaption(true);
                inputEditText.setCaptionText(BabaApplication.getAppContext().getResources().getString(R.string.baba_game_pick));
            } else {
                inputEditText.setEnableCaption(false);
            }

            suppressWatch = false;
            if (realEdit) {
                sendTypingNotice();
            }

            // Emoji conversion covers only the range changed in this edit.
            EmojiManager.addEmojiSpansInRange(inputEditText, changeStart, changeStart + changeCount);

            if (!hasSetDraftFlag) {
                hasSetDraftFlag = true;
                refreshNameTip();
            }

            updateSendButtons(realEdit);

            String userSpansString = "";

            SpanMarkAtUser[] userSpans = edit.getSpans(0, edit.length(), SpanMarkAtUser.class);
            for (SpanMarkAtUser userSpan : userSpans) {
                userSpansString += "userSpan = [" + edit.getSpanStart(userSpan) + ", " + edit.getSpanEnd(userSpan) + "], ";
            }
            AZusLog.e("ChatBaseActivity", "afterTextChanged " + "atSpan = " + edit.getSpanStart(atSpan) + ", atIndex = " + atSpan.getIndex() +
                    ", users = " + userSpansString);
        }

        private boolean isAtTrigger(CharSequence s, int start, int before, int count) {
            boolean matchAt = count == 1 && before == 0 && s.length() > 0 && s.length() > start;
            if (!matchAt) {
                return false;
            }
            if (s.charAt(start) != '@') {
                return false;
            }

            boolean atStart = start > 0 ? (s.charAt(start - 1) == ' ') : true;

            if (atStart) {
                return true;
            }

            char lastCh = s.charAt(start - 1);

            if (lastCh == ' ' || !Character.isLetter(lastCh) && !Character.isDigit(lastCh)) {
                return true;
            }

            return false;
        }

        private boolean isAtAtStart(CharSequence s, int start, int before, int count) {
            if (s == null) return false;
            return start == 0 && s.length() > 0 && s.charAt(0) == '@';
        }

        public void performAtMember(int at, String name, long uid) {
            Editable edit = inputEditText.getText();

            if (edit == null || name == null) return;

            if (edit.getSpanStart(atSpan) < 0) {
                return;
            }

            SpanMarkAtUser span = new SpanMarkAtUser(uid);

            edit.replace(edit.getSpanStart(atSpan) + 1, at, name);

            if (uid >= 0L) {
                edit.setSpan(span, edit.getSpanStart(atSpan), edit.getSpanStart(atSpan) + name.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                edit.removeSpan(atSpan);
                atSpan.reset();
            }

            atUserSpans.add(span);
            AZusLog.e("ChatBaseActivity", "performAtMember edit add userSpan s = " + edit.getSpanStart(span) + ", end = " + edit.getSpanEnd(span) + ", name = " + (name == null ? "null" : name));
        }

        public boolean isBotMode() {
            return atSpan.isInBot();
        }

        /**
         * Only applies when the editor holds exactly the draft text. It puts back the '@' marker
         * and user spans whose saved range fits; a bot span forces bot mode at index 0, and
         * afterTextChanged then reapplies search and caption state.
         */
        public void restoreFromDraft(DraftModel draft) {

            Editable edit = inputEditText.getText();
            if (edit == null) return;

            if (HelperFunc.compareStringStrict(draft.draft, edit.toString()) != 0) {
                return;
            }

            if (draft.atSpanFlag != null) {

                atSpan.setIndex(draft.atSpanFlag.getIndex());
                atSpan.setEnableBot(draft.atSpanFlag.isEnableBot());
                atSpan.setInBot(draft.atSpanFlag.isInBot());

                edit.setSpan(atSpan, atSpan.getIndex(), atSpan.getIndex() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                AZusLog.e("ChatBaseActivity", "performResumeSpanUsersFromDraft set at Span from draft ");
            }

            String userSpansString = "atSpan = " + edit.getSpanStart(atSpan) + ", atIndex = " + atSpan.getIndex();

            List<SpanMarkAtUser> userSpans = draft.atSpanUsers;
            if (userSpans != null) {
                for (SpanMarkAtUser s : userSpans) {
                    if (s.getStartForDraft() >= 0 && s.getEndForDraft() <= edit.length()) {
                        edit.setSpan(s, s.getStartForDraft(), s.getEndForDraft(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        userSpansString += "userSpan = [" + s.getStartForDraft() + ", " + s.getEndForDraft() + "], ";

                        if (s.getUid() < 0L) {
                            atSpan.setIndex(0);
                            atSpan.setEnableBot(true);
                            atSpan.setInBot(true);
                            edit.setSpan(atSpan, atSpan.getIndex(), atSpan.getIndex() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }
                }
            }
            AZusLog.e("ChatBaseActivity", "performResumeSpanUsersFromDraft " + userSpansString);

            afterTextChanged(edit);
        }

        /**
         * An insertion adds characters without replacing any.
         */
        private boolean isInsertion(int start, int before, int count) {
            return before == 0 && count > 0;
        }
    }
}
