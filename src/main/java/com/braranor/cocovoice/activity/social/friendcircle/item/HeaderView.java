package com.braranor.cocovoice.activity.social.friendcircle.item;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrilia.android.util.AZusLog;
import com.facebook.drawee.view.SimpleDraweeView;
import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.cache.SnsHelper;
import com.braranor.cocovoice.activity.cache.UserDataManager;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.dao.model.UserModel;
import com.braranor.cocovoice.dao.model.sns.SnsDraftModel;
import com.braranor.cocovoice.uiwidget.ContactAvatarWidget;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.ImageHelper;
import com.braranor.cocovoice.utils.device.ScreenUtil;
import com.braranor.cocovoice.utils.emoji.EmojiManager;

import java.util.List;

/**
 * Top of the moments list: cover image, avatar, name and a column of draft notifications. All user
 * fields come from the logged-in user at call time.
 */
public class HeaderView extends LinearLayout {
    private static final String TAG = "HeaderView";
    private SimpleDraweeView coverImage;
    private ContactAvatarWidget avatarWidget;
    private TextView nameView;
    private LinearLayout notificationLayout;
    private CurrentUser currentUser;
    public View headerLayout;
    boolean loaded = false;

    public HeaderView(Context context) {
        super(context);
        initViews();
    }

    @SuppressLint("NewApi")
    public HeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }


    public void initViews() {
        setOrientation(LinearLayout.VERTICAL);
        headerLayout = LayoutInflater.from(getContext()).inflate(R.layout.header_layout, null);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(headerLayout, lp);
        coverImage = (SimpleDraweeView) headerLayout.findViewById(R.id.moments_cover);
        avatarWidget = (ContactAvatarWidget) headerLayout.findViewById(R.id.moments_head);
        nameView = (TextView) headerLayout.findViewById(R.id.moments_name);
        notificationLayout = (LinearLayout) headerLayout.findViewById(R.id.header_notification_layout);
        // With no logged-in user, the avatar, name and cover stay unset. The click listener below
        // also does nothing in that case.
        currentUser = LoginedUserManager.getCurrentUser();
        if (currentUser != null) {
            avatarWidget.setUser(currentUser);
            EmojiManager.setEmojiText(nameView, currentUser.getDisplayName());
            loadCover();
        }
        avatarWidget.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reads the field at click time, so a later refreshUser() or loadCover() changes
                // which profile opens.
                if (currentUser != null) {
                    openProfile(currentUser.getUserId());
                }
            }
        });
    }

    private void openProfile(long userid) {
        SnsHelper.openContactDetail(getContext(), userid);
    }

    public void loadCover() {
        if (coverImage == null) return;
        // Re-reads the current user on every call, so a changed cover URL is picked up without
        // rebuilding the view.
        currentUser = LoginedUserManager.getCurrentUser();
        if (currentUser == null) return;
        String snsCoverUrl = currentUser.getSnsCoverUrl();
        //新封面url，buildResizedUrl
        ScreenUtil.Size size = ScreenUtil.getScreenSize(BabaApplication.getAppContext());
        // Asks for a square image as wide as the screen. For example, a 1080 px wide screen
        // requests 1080x1080. If the screen size is unknown, the stored URL is used as is.
        if (size != null) {
            snsCoverUrl = ImageHelper.buildResizedUrl(currentUser.getSnsCoverUrl(), size.width,
                    size.width);
        }
        AZusLog.d(TAG, "self moment load cover new url = " + snsCoverUrl);
        ImageHelper.loadImage(coverImage, snsCoverUrl);
    }

    /**
     * draftList must not be null. The layout is cleared and rebuilt on every call, so earlier rows
     * never stay behind.
     */
    public void setNotification(List<SnsDraftModel> draftList) {
        if (draftList.size() == 0) {
            notificationLayout.removeAllViews();
            notificationLayout.setVisibility(View.GONE);
            return;
        }
        notificationLayout.setVisibility(View.VISIBLE);
        notificationLayout.removeAllViews();
        for (int i = 0; i < draftList.size(); i++) {
            final SnsDraftModel draft = draftList.get(i);
            if (draft != null) {
                LinearLayout.LayoutParams itemParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // The first row gets 21dp of space above it and later rows get 14dp. Only the last
                // index gets the 18dp bottom margin.
                if (i == 0) {
                    itemParam.topMargin = (int) AppUtils.dpToPxFloat(21);
                } else {
                    itemParam.topMargin = (int) AppUtils.dpToPxFloat(14);
                }
                if (i == draftList.size() - 1) {
                    itemParam.bottomMargin = (int) AppUtils.dpToPxFloat(18);
                } else {
                    itemParam.bottomMargin = 0;
                }
                // Drafts with status 3 get the send-failed row. Tapping it opens the reply editor
                // for that draft's rowid and topic.
                if (draft.getDrafstatus() == 3) {
                    //发送失败消息
                    View sendFailed = LayoutInflater.from(getContext()).inflate(R.layout.friend_circle_sendfail_item, notificationLayout, false);
                    notificationLayout.addView(sendFailed, itemParam);
                    sendFailed.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SnsHelper.openReplyEditor(getContext(), draft.rowid, -1, draft.getTopicid());
                        }
                    });
                } else {
                    int unreadAmount = 0;
                    try {
                        // For other drafts, the content holds the unread count as text. A count of
                        // zero or less skips the row.
                        unreadAmount = Integer.parseInt(draft.getContent());
                        if (unreadAmount <= 0) continue;
                    } catch (Exception e) {
                        //ignore
                    }
                    //未读消息
                    View unreadView = LayoutInflater.from(getContext()).inflate(R.layout.friend_circle_unread_msg_item, notificationLayout, false);
                    View msgLayout = unreadView.findViewById(R.id.friend_circle_notification);
                    TextView unreadMsg = (TextView) unreadView.findViewById(R.id.friend_circle_notification_msg);
                    ContactAvatarWidget userImage = (ContactAvatarWidget) unreadView.findViewById(R.id.friend_circle_notification_imageview);
                    notificationLayout.addView(unreadView, itemParam);
                    msgLayout.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SnsHelper.openFriendCircle(getContext());
                        }
                    });
                    try {
                        // A count above 1 uses the plural string. For example, 1 gives
                        // moments_new_message and 5 gives moments_new_messages.
                        unreadMsg.setText(getContext().getString(unreadAmount > 1 ? R.string.moments_new_messages : R.string.moments_new_message, String.valueOf(unreadAmount)));
                    } catch (Exception e) {
                    }

                    // The avatar is set only when the sender is found in the local user cache.
                    UserModel user = UserDataManager.getUser(draft.getSenderuid());
                    if (user != null) {
                        userImage.setUser(user);
                    }
                }
            }
        }
        // A 1 px light-grey divider is added after all the rows.
        View line = new View(getContext());
        line.setBackgroundColor(getResources().getColor(R.color.light_grey));
        LinearLayout.LayoutParams lineParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
        notificationLayout.addView(line, lineParam);
    }

    /**
     * Finds the cover again if the field is null. This relies on headerLayout having been inflated
     * in initViews().
     */
    public View getCoverView() {
        if (coverImage != null) return coverImage;
        coverImage = (SimpleDraweeView) headerLayout.findViewById(R.id.moments_cover);
        return coverImage;
    }


    public void clearCover() {
        if (coverImage != null) coverImage.setImageBitmap(null);
    }

    /**
     * Same steps as the user part of initViews(). Call it after the logged-in user's profile
     * changes.
     */
    public void refreshUser() {
        currentUser = LoginedUserManager.getCurrentUser();
        if (currentUser != null) {
            avatarWidget.setUser(currentUser);
            EmojiManager.setEmojiText(nameView, currentUser.getDisplayName());
            loadCover();
        }
    }
}
