/*
 * Renders one feed topic as a list row: sender avatar and name, expandable text, time, address, an
 * image grid or web clip, likes, reply comments, a like/comment popup and a resend row for failed
 * drafts. The constructor splits the topic's comments into likes (type 0) and replies (type 1)
 * once. createView registers the child views in the ViewCache, and bindView reads them back and
 * hands off to bindImages, bindWebClip, bindLikes and bindComments before setting separators and
 * margins from the resulting visibilities. Listeners report back to the ShareCallback picked by
 * getHost. Which row's popup is open lives in the static FriendCircleFragment.selectedItemIds, so
 * all items share it. Listeners read popupView, moreFootline, resendLayout and the image views
 * stored by bindView, so they need bindView to have run first.
 */
package com.braranor.cocovoice.activity.social.friendcircle.item;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.obrilia.android.http.ResourceAsyncHttpRequestBase;
import com.obrilia.android.util.AZusLog;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.CocoBaseActivity;
import com.braranor.cocovoice.activity.cache.SnsHelper;
import com.braranor.cocovoice.activity.cache.UserDataManager;
import com.braranor.cocovoice.activity.chat.voip.AdClickHandler;
import com.braranor.cocovoice.activity.listitem.BaseListItem;
import com.braranor.cocovoice.activity.map.MapActivity;
import com.braranor.cocovoice.activity.map.UserLocation;
import com.braranor.cocovoice.activity.social.friendcircle.FriendCircleFragment;
import com.braranor.cocovoice.activity.social.friendcircle.SnsUploadActivity;
import com.braranor.cocovoice.activity.social.friendcircle.SnsUploadBrowseActivity;
import com.braranor.cocovoice.adapter.MultiTypeListAdapter;
import com.braranor.cocovoice.bizlogicservice.ServiceLocator;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.dao.model.UserModel;
import com.braranor.cocovoice.dao.model.chatmessage.GeoChatMessage;
import com.braranor.cocovoice.dao.model.sns.SnsCommentModel;
import com.braranor.cocovoice.dao.model.sns.SnsDraftModel;
import com.braranor.cocovoice.dao.model.sns.SnsModel;
import com.braranor.cocovoice.dao.model.sns.SnsTopicModel;
import com.braranor.cocovoice.dao.model.sns.blobdata.GeoBlob;
import com.braranor.cocovoice.dao.model.sns.blobdata.ImageBlob;
import com.braranor.cocovoice.dao.model.sns.blobdata.MultiWebclipBlob;
import com.braranor.cocovoice.dao.model.sns.blobdata.WebclipBlob;
import com.braranor.cocovoice.uiwidget.ContactAvatarWidget;
import com.braranor.cocovoice.uiwidget.ExpandPopupView;
import com.braranor.cocovoice.uiwidget.ExpandableTextView;
import com.braranor.cocovoice.uiwidget.LinkTouchMethod;
import com.braranor.cocovoice.uiwidget.ShareCallback;
import com.braranor.cocovoice.uiwidget.TextViewFixTouchConsume;
import com.braranor.cocovoice.uiwidget.ViewCache;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.ImageHelper;
import com.braranor.cocovoice.utils.TimeFormatter;
import com.braranor.cocovoice.utils.emoji.EmojiManager;

import java.util.ArrayList;
import java.util.List;

public class FriendCircleTopicItem extends BaseListItem {

    /**
     * Tag passed to the AZusLog.e calls in hasOwnLike and buildLikeText.
     */
    private static final String logTag = "b";

    /**
     * These separators are joined into the comment and like strings, and their lengths set the
     * span offsets in setNameText and buildLikeText, so changing one moves every span after it.
     */
    private static String replySeparator = " @ ";
    private static String nameContentSeparator = ": ";
    private static String listSeparator = ", ";

    /**
     * Static, and every constructor overwrites both values, so the most recently built item sets
     * the grid cell size that bindImages uses for all items.
     */
    public  static int imageSize = 76;
    public static int imageSizePx = (int) AppUtils.dpToPxFloat(imageSize);
    public int defaultVisibility = View.INVISIBLE;

    /**
     * Pixel bounds for a single-image preview; computeImageSize clamps image sizes into this box,
     * which is 100 to 238 dp wide and 100 to 180 dp tall.
     */
    private static final int minImageWidth = AppUtils.dpToPx(100);
    private static final int maxImageWidth = AppUtils.dpToPx(238);
    private static final int minImageHeight = AppUtils.dpToPx(100);
    private static final int maxImageHeight = AppUtils.dpToPx(180);

    /**
     * topicModel is read from snsModel once in the constructor and then used for sender, content,
     * time, datatype and blob.
     */
    private SnsModel snsModel;
    private SnsTopicModel topicModel;

    private View moreFootline;

    private LinearLayout resendLayout;

    /**
     * Chooses between VISIBLE and INVISIBLE for moreFootline, so even a hidden footline still
     * takes its space.
     */
    private boolean showFootline = true;

    private ShareCallback host = null;

    /**
     * Both lists are built in the constructor and stay null when the topic has no comments, so
     * every reader checks for null before using them.
     */
    private List<SnsCommentModel> likeComments = null;
    private List<SnsCommentModel> replyComments = null;

    /**
     * Read once at construction; the like, delete and comment handlers compare its id with sender
     * ids.
     */
    private CurrentUser currentUser = null;
    /**
     * Chooses between cancelLike and likeTopic in onLikeClick; hasOwnLike sets it from
     * likeComments when the popup opens.
     */
    private boolean liked = false;

    /**
     * Mode 1 sends callbacks to FriendCircleFragment.currentFragment instead of the host field,
     * and mode 2 keeps a failed draft's resend row hidden.
     */
    private int displayMode = 1;

    /**
     * Per-item expand/collapse state given to ExpandableTextView.setTextWithState on each bind.
     */
    private final SparseBooleanArray expandStates;

    private RelativeLayout multiImageLayout;
    private SimpleDraweeView singleImageView;
    /**
     * Grid slot i shows image i for every image count except four, where fourImageIds gives the
     * order.
     */
    private int[] multiImageIds = {R.id.imageView0, R.id.imageView1, R.id.imageView2, R.id.imageView3,
            R.id.imageView4, R.id.imageView5, R.id.imageView6, R.id.imageView7, R.id.imageView8};

    /**
     * Image view ids in the order used when a topic has exactly four images.
     */
    private int[] fourImageIds = {R.id.imageView0, R.id.imageView1, R.id.imageView3, R.id.imageView4,
            R.id.imageView2, R.id.imageView5, R.id.imageView6, R.id.imageView7, R.id.imageView8};

    /**
     * Set in bindView from the row's cached popup; toggleLike, hideLikes and popupListener act on
     * whichever row was bound last into this item.
     */
    private ExpandPopupView popupView;
    private PopupActionListener popupListener = new PopupActionListener() {
        @Override
        public void onLikeClick() {
            // The popup closes before the publishable check, so a tap always collapses it, even
            // when the action is refused.
            hideLikes(popupView);
            if (!SnsHelper.isPublishable(topicModel)) {
                return;
            }
            // To cancel, the current user's own like comment is looked up for its comment id and
            // row id; if none is found, cancelLike gets id 0 and rowid -1.
            if (liked) {
                // The flag flips at once, so a second tap before the list is rebuilt takes the
                // opposite branch.
                liked = false;
                long id = 0;
                long rowid = -1;
                if (likeComments != null && likeComments.size() > 0)
                    for (SnsCommentModel likeComment : likeComments) {
                        if (likeComment == null) {
                            continue;
                        }

                        if (likeComment.senderuid == currentUser.getUserId()) {
                            id = likeComment.getCommentid();
                            rowid = likeComment.getRowid();
                            break;
                        }
                    }
                ServiceLocator.getSnsDraftService().cancelLike(snsModel.getTopicId(), id, rowid);
            } else {
                liked = true;
                ServiceLocator.getSnsDraftService().likeTopic(snsModel.getTopicId());
            }
        }

        @Override
        public void onCommentClick() {
            hideLikes(popupView);
            if (!SnsHelper.isPublishable(topicModel)) {
                return;
            }
            // The footline's on-screen y is passed to the host with code 4 and the topic's ids.
            int[] location = new int[2];
            moreFootline.getLocationOnScreen(location);
            getHost().onProgress(-1, topicModel.getTopicid(), 4,
                    location[1], topicModel.getRowid());
        }
    };

    /**
     * Set on the sender's name text by setSenderText.
     */
    private View.OnClickListener avatarClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Sender id 10000 opens no contact page; the comment, profile and name-span handlers
            // apply the same rule.
            if (10000 == topicModel.getSenderuid()) {
                return;
            }
            SnsHelper.openContactDetail(getHost().getContext2(), topicModel.getSenderuid());
        }
    };
    /**
     * One listener is shared by the menu, resend text, avatar, address, delete button and single
     * image, and it acts on the id of the clicked view.
     */
    private View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.friend_circle_menu:
                    // The popup state is keyed by the topic's server time rather than its id.
                    toggleLike(topicModel.getSrvtime());
                    break;

                case R.id.friend_circle_topic_resend_text:
                    // The cast depends on bindView attaching this listener to the resend text only
                    // when topicModel is a SnsDraftModel.
                    ServiceLocator.getSnsDraftService().resendDraft((SnsDraftModel) topicModel);
                    // Checks the row's visibility again right after resendDraft returns, using the
                    // layout stored in the field.
                    updateResendLayout(resendLayout);
                    break;

                // bindView gives the avatar widget this listener, so avatar taps arrive here.
                case R.id.friend_circle_topic_headview:
                    openUserProfile(topicModel.getSenderuid());
                    break;

                case R.id.friend_circle_topic_address:
                    // openMap returns without action when the topic has no geo blob.
                    openMap(snsModel.getGeoBlob());
                    break;

                case R.id.friend_circle_topic_delete:
                    // Asks the host to delete with code 6, a zero y position and the topic's ids.
                    getHost().onProgress(topicModel.getSenderuid(), topicModel.getTopicid(),
                            6, 0, topicModel.getRowid());
                    break;

                 // A single image always opens the browser at index 0; the cast needs getImages to
                 // return an ArrayList.
                 case R.id.friend_circle_topic_singleImageView:
                    ShareCallback host = getHost();
                    if (host != null) {
                        Intent intent = new Intent(host.getContext2(), SnsUploadBrowseActivity.class);
                        ArrayList<ImageBlob> list = (ArrayList<ImageBlob>)(snsModel.getImages());
                        intent.putExtra(SnsUploadActivity.extraBrowseIndex, 0);
                        intent.putExtra(SnsUploadActivity.extraBrowseFrom, 2);
                        intent.putParcelableArrayListExtra(SnsUploadActivity.extraBrowsePaths, (list));
                        host.getContext2().startActivity(intent);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Attached to each visible grid tile by bindImages.
     */
    private View.OnClickListener imageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ShareCallback host = getHost();
            if (host != null) {
                Intent intent = new Intent(host.getContext2(), SnsUploadBrowseActivity.class);
                ArrayList<ImageBlob> list = (ArrayList<ImageBlob>)(snsModel.getImages());
                // Maps the tapped tile id back to its image position. With four images, tapping
                // imageView3 yields index 2, because fourImageIds lists it third.
                intent.putExtra(SnsUploadActivity.extraBrowseIndex, indexOfImage(view.getId(), snsModel.getImages().size()));
                intent.putExtra(SnsUploadActivity.extraBrowseFrom, 2);
                intent.putParcelableArrayListExtra(SnsUploadActivity.extraBrowsePaths, (list));
                host.getContext2().startActivity(intent);

                // After the browser starts, the full-size imgUrl of every image is prefetched; the
                // grid itself loads prevUrl.
                if(snsModel.getImages() != null) {
                    for (ImageBlob blob : snsModel.getImages()) {
                        prefetchUrl(blob.imgUrl);
                    }
                }
            }

        }
    };

    /**
     * Opens the clip's url through AdClickHandler; the host's context is cast to CocoBaseActivity,
     * so the host must supply one.
     */
    private View.OnClickListener webClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ShareCallback host = getHost();
            if (host != null) {
                if (topicModel.getBlob() != null && topicModel.getBlob() instanceof MultiWebclipBlob) {
                    WebclipBlob webBlob = ((MultiWebclipBlob) topicModel.getBlob()).getWeb();
                    if (webBlob != null) {
                        CocoBaseActivity activity = (CocoBaseActivity) host.getContext2();
                        AdClickHandler.handleUri(activity, Uri.parse(webBlob.url));
                    }
                }
            }
        }
    };

    /**
     * The comment is read from the tag that bindComments sets on each row.
     */
    private View.OnClickListener commentClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            SnsCommentModel comment = (SnsCommentModel) view.getTag();
            if (comment == null) {
                return;
            }
            if (10000 == comment.getSenderuid()) {
                return;
            }
            int[] location = new int[2];
            view.getLocationOnScreen(location);

            // Tapping your own comment goes to onReport with code 2; any other comment goes to
            // onProgress with the y just below the row, so the host can place its reply input
            // there.
            if (comment.getSenderuid() == currentUser.getUserId()) {
                getHost().onReport(2, comment.getContent(),
                        comment.getTopicid(), comment.getCommentid(), comment.getSenderuid(), comment.getRowid());
            } else {
                getHost().onProgress(comment.getSenderuid(), comment.getTopicid(),
                        2, location[1] + view.getHeight(), comment.getRowid());
            }
        }
    };

    /**
     * Sends every long-pressed comment to onReport, whoever sent it, including sender 10000.
     */
    private OnLongClickListener commentLongClickListener = new OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            SnsCommentModel comment = (SnsCommentModel) v.getTag();
            getHost().onReport(2, comment.getContent(),
                    comment.getTopicid(), comment.getCommentid(), comment.getSenderuid(), comment.getRowid());
            // Returning true consumes the long press, so Android does not also deliver the
            // click when the finger lifts.
            return true;
        }
    };

    /**
     * Callbacks from the expanding popup; bindView attaches popupListener as its implementation.
     */
    public interface PopupActionListener {
        void onLikeClick();

        void onCommentClick();
    }

    /**
     * Sorts the comment list by type: type 1 goes to replyComments, type 0 to likeComments, and
     * nulls and other types are dropped. For example, [reply, like, null, type 2] yields one reply
     * and one like. It also resets the shared static image size.
     */
    public FriendCircleTopicItem(SnsModel snsModel, int size, boolean showFootline, int mode, ShareCallback host) {
        super();
        this.snsModel = snsModel;
        this.host = host;
        this.expandStates = new SparseBooleanArray();
        FriendCircleTopicItem.imageSize = size;
        FriendCircleTopicItem.imageSizePx = (int) (AppUtils.dpToPxFloat(imageSize));
        this.topicModel = snsModel.getTopicModel();
        this.showFootline = showFootline;
        this.displayMode = mode;

        List<SnsCommentModel> list = snsModel.getCommentList();
        if (list != null && list.size() > 0) {
            likeComments = new ArrayList<SnsCommentModel>();
            replyComments = new ArrayList<SnsCommentModel>();
            for (SnsCommentModel snsCommentModel : list) {
                if (snsCommentModel == null) {
                    continue;
                }
                if (snsCommentModel.getCommenttype() == 1) {
                    replyComments.add(snsCommentModel);
                } else if (snsCommentModel.getCommenttype() == 0) {
                    likeComments.add(snsCommentModel);
                }
            }
        }

        currentUser = LoginedUserManager.getCurrentUser();

    }

    /**
     * Uses mode 1 with a null host, so getHost always returns
     * FriendCircleFragment.currentFragment.
     */
    public FriendCircleTopicItem(SnsModel snsModel, int size) {
        this(snsModel, size, true, 1, null);
    }

    @Override
    public View createView(Context context, ViewCache viewCache, int accountId, ViewGroup parent) {
        // bindView and its helpers fetch every view below through viewCache.getView2, so each view
        // they read is registered here.
        View view = super.createView(context, viewCache, accountId, parent);
        viewCache.setViewFor(view, R.id.friend_circle_topic_headview);
        viewCache.setViewFor(view, R.id.friend_circle_topic_name);
        viewCache.setViewFor(view, R.id.friend_circle_topic_address);
        viewCache.setViewFor(view, R.id.friend_circle_topic_time);
        viewCache.setViewFor(view, R.id.expand_text_view);
        viewCache.setViewFor(view, R.id.friend_circle_topic_content_text_layout);
        viewCache.setViewFor(view, R.id.friend_circle_topic_pic_layout);
        viewCache.setViewFor(view, R.id.friend_circle_topic_likeList_layout);

        viewCache.setViewFor(view, R.id.friend_circle_menu);
        viewCache.setViewFor(view, R.id.friend_circle_topic_comment_line);
        viewCache.setViewFor(view, R.id.friend_circle_topic_like_nameText);
        viewCache.setViewFor(view, R.id.friend_circle_topic_commentList_layout);
        viewCache.setViewFor(view, R.id.friend_circle_topic_delete);
        viewCache.setViewFor(view, R.id.friend_circle_topic_more_footline);

        viewCache.setViewFor(view, R.id.friend_circle_topic_resend_layout);
        viewCache.setViewFor(view, R.id.friend_circle_topic_resend_text);
        viewCache.setViewFor(view, R.id.friend_circle_topic_resendtip_text);

        viewCache.setViewFor(view, R.id.friend_circle_topic_singleImageView);
        viewCache.setViewFor(view, R.id.friend_circle_topic_multiImageViewLayout);

        viewCache.setViewFor(view, R.id.friend_circle_topic_daymatic_layout);

        viewCache.setViewFor(view, R.id.sns_coment_menu_popup);
        viewCache.setViewFor(view, R.id.friend_circle_topic_like_layout);
        viewCache.setViewFor(view, R.id.friend_circle_topic_comment_layout);
        viewCache.setViewFor(view, R.id.friend_circle_topic_like_text);

        // All nine grid slots are registered because bindImages walks every slot on each bind,
        // including hidden ones.
        viewCache.setViewFor(view, R.id.imageView0);
        viewCache.setViewFor(view, R.id.imageView1);
        viewCache.setViewFor(view, R.id.imageView2);
        viewCache.setViewFor(view, R.id.imageView3);
        viewCache.setViewFor(view, R.id.imageView4);
        viewCache.setViewFor(view, R.id.imageView5);
        viewCache.setViewFor(view, R.id.imageView6);
        viewCache.setViewFor(view, R.id.imageView7);
        viewCache.setViewFor(view, R.id.imageView8);

        viewCache.setViewFor(view, R.id.menu_parent);
        viewCache.setViewFor(view, R.id.extra_gap);

        viewCache.setViewFor(view, R.id.web_frame);
        viewCache.setViewFor(view, R.id.web_icon);
        viewCache.setViewFor(view, R.id.web_desc);
        return view;
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void bindView(ViewCache viewCache, int accountId, View view, ViewGroup parent) {


        ContactAvatarWidget avatar = (ContactAvatarWidget) viewCache.getView2(R.id.friend_circle_topic_headview);
        TextView textName = (TextView) viewCache.getView2(R.id.friend_circle_topic_name);
        TextView addressTextView = (TextView) viewCache.getView2(R.id.friend_circle_topic_address);
        TextView textSendTime = (TextView) viewCache.getView2(R.id.friend_circle_topic_time);
        ExpandableTextView contentText = (ExpandableTextView) viewCache.getView2(R.id.expand_text_view);
        LinearLayout contentTextLayout = (LinearLayout) viewCache.getView2(R.id.friend_circle_topic_content_text_layout);
        RelativeLayout picLayout = (RelativeLayout) viewCache.getView2(R.id.friend_circle_topic_pic_layout);
        LinearLayout likeListLayout = (LinearLayout) viewCache.getView2(R.id.friend_circle_topic_likeList_layout);
        ImageView menu = (ImageView) viewCache.getView2(R.id.friend_circle_menu);
        View footline_like = viewCache.getView2(R.id.friend_circle_topic_comment_line);
        LinearLayout commentListLayout = (LinearLayout) viewCache.getView2(R.id.friend_circle_topic_commentList_layout);
        TextView deleteTextView = (TextView) viewCache.getView2(R.id.friend_circle_topic_delete);

        resendLayout = (LinearLayout) viewCache.getView2(R.id.friend_circle_topic_resend_layout);
        TextView resendTextView = (TextView) viewCache.getView2(R.id.friend_circle_topic_resend_text);
        TextView tipTextView = (TextView) viewCache.getView2(R.id.friend_circle_topic_resendtip_text);

        singleImageView = (SimpleDraweeView) viewCache.getView2(R.id.friend_circle_topic_singleImageView);
        multiImageLayout = (RelativeLayout) viewCache.getView2(R.id.friend_circle_topic_multiImageViewLayout);

        TextView friend_circle_topic_like_nameTextView = (TextView) viewCache.getView2(R.id.friend_circle_topic_like_nameText);
        LinearLayout fl = (LinearLayout) viewCache.getView2(R.id.friend_circle_topic_daymatic_layout);
        popupView = (ExpandPopupView) viewCache.getView2(R.id.sns_coment_menu_popup);
        LinearLayout like_layout = (LinearLayout) viewCache.getView2(R.id.friend_circle_topic_like_layout);
        LinearLayout comment_layout = (LinearLayout) viewCache.getView2(R.id.friend_circle_topic_comment_layout);
        TextView friend_circle_topic_like_textView = (TextView) viewCache.getView2(R.id.friend_circle_topic_like_text);

        moreFootline = viewCache.getView2(R.id.friend_circle_topic_more_footline);


        long senderId = topicModel.getSenderuid();
        // When UserDataManager has no entry for the sender, this bind leaves the avatar and name
        // text as they were.
        UserModel user = UserDataManager.getUser(senderId);
        if (user != null) {
            avatar.setUser(user);
            setSenderText(textName, user.getDisplayName(), senderId);
        }


        if (!TextUtils.isEmpty(topicModel.getContent())) {
            contentTextLayout.setVisibility(View.VISIBLE);
            contentText.setTextWithState(topicModel.getContent(), expandStates, accountId);
        } else {
            contentTextLayout.setVisibility(View.GONE);
        }


        // Time is shown relative to the topic's server time.
        textSendTime.setText(TimeFormatter.formatTimeAgo(topicModel.getSrvtime(), getContext()));

        String address = snsModel.getAddress();
        if (!TextUtils.isEmpty(address)) {
            addressTextView.setVisibility(View.VISIBLE);
            addressTextView.setText(address);
        } else {
            addressTextView.setVisibility(View.GONE);
        }
        // The delete button appears only on the current user's own topics; if no user is logged
        // in, it stays hidden.
        if (currentUser != null && currentUser.getUserId() == senderId)
            deleteTextView.setVisibility(View.VISIBLE);
        else
            deleteTextView.setVisibility(View.GONE);

        addressTextView.setOnClickListener(menuClickListener);

        updateResendLayout(resendLayout);

        // The resend listener is attached only for drafts, which the cast in menuClickListener
        // depends on.
        if (topicModel instanceof SnsDraftModel) {
            resendTextView.setOnClickListener(menuClickListener);
        }

        // Popup state comes back from the shared selected set on every bind, so a scrolled-away
        // row that is rebound still shows it open.
        if (isLikedBy(topicModel.getSrvtime())) {
            popupView.setVisibility(View.VISIBLE);
        } else {
            popupView.setVisibility(View.INVISIBLE);
        }


        // Order matters: bindLikes and bindComments set the visibilities of the like and comment
        // lists, which the checks below read.
        bindImages(picLayout, viewCache);
        bindWebClip(viewCache);
        bindLikes(friend_circle_topic_like_nameTextView, likeListLayout);
        bindComments(commentListLayout);

        // The like/comment block shows when either list is visible; the divider between them shows
        // only when both are.
        if (likeListLayout.getVisibility() == View.VISIBLE || commentListLayout.getVisibility() == View.VISIBLE) {
            fl.setVisibility(View.VISIBLE);
        } else {
            fl.setVisibility(View.GONE);
        }

        if (likeListLayout.getVisibility() == View.VISIBLE && commentListLayout.getVisibility() == View.VISIBLE) {
            footline_like.setVisibility(View.VISIBLE);
        } else {
            footline_like.setVisibility(View.GONE);
        }

        avatar.setOnClickListener(menuClickListener);

        // A long press on the content text sends the raw content to the host with code 0.
        contentText.setOnLongClickCallBack(new ContentLongClickListener() {
            @Override
            public void onContentLongClick() {
                getHost().onResult(0, topicModel.getContent());
            }
        });

        menu.setOnClickListener(menuClickListener);

        // For sender 10000 the menu is replaced by an extra gap.
        if (10000 == senderId) {
            viewCache.getView2(R.id.menu_parent).setVisibility(View.GONE);
            viewCache.getView2(R.id.extra_gap).setVisibility(View.VISIBLE);
        } else {
            viewCache.getView2(R.id.menu_parent).setVisibility(View.VISIBLE);
            viewCache.getView2(R.id.extra_gap).setVisibility(View.GONE);
        }

        popupView.setOnPopupViewClickCallBack(popupListener);
        deleteTextView.setOnClickListener(menuClickListener);
        // The footline sits 18 dp below a visible like/comment block and 9 dp below otherwise;
        // setLayoutParams applies the changed margin.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) moreFootline.getLayoutParams();
        if (fl.getVisibility() == View.VISIBLE) {
            lp.topMargin = (int) AppUtils.dpToPxFloat(18);
        } else {
            lp.topMargin = (int) AppUtils.dpToPxFloat(9);
        }
        moreFootline.setLayoutParams(lp);
        moreFootline.setVisibility(showFootline ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * selectedItemIds is shared by every item and is keyed by srvtime, not by topic id, so two
     * topics with the same srvtime share the open state. Every access here locks the set itself.
     */
    private boolean isLikedBy(long scrvtime) {
        synchronized (FriendCircleFragment.selectedItemIds) {
            // Returns true only when this srvtime is in the shared set; the empty check just ends
            // early.
            if (FriendCircleFragment.selectedItemIds.isEmpty()) {
                return false;
            }

            if (FriendCircleFragment.selectedItemIds.contains(scrvtime)) {
                return true;
            }
            return false;
        }
    }

    /**
     * There are three cases. With an empty set, the popup opens. With this srvtime already in the
     * set, it is removed and the popup collapses. With another row's srvtime in the set, the set
     * is cleared, this srvtime is added, and the adapter refreshes so that row rebinds closed
     * while this one opens. For example, with {A} in the set, tapping B leaves {B}. The set never
     * holds more than one entry.
     */
    private void toggleLike(long srvtime) {
        if (10000 == topicModel.getSenderuid()) {
            return;
        }
        synchronized (FriendCircleFragment.selectedItemIds) {
            boolean show = false;
            if (FriendCircleFragment.selectedItemIds.isEmpty()) {
                FriendCircleFragment.selectedItemIds.add(srvtime);
                show = true;
                // The like/cancel label is chosen from whether the current user already likes the
                // topic, before the popup expands.
                popupView.setLikeText(hasOwnLike());
            } else {
                if (FriendCircleFragment.selectedItemIds.contains(srvtime)) {
                    FriendCircleFragment.selectedItemIds.remove(srvtime);
                } else {
                    FriendCircleFragment.selectedItemIds.clear();
                    FriendCircleFragment.selectedItemIds.add(srvtime);
                    refreshAdapter();
                    show = true;
                    popupView.setLikeText(hasOwnLike());
                }
            }
            // Runs in all three cases; show is false only when an open popup was tapped again.
            popupView.animateExpand(show, popupView);
        }
    }

    /**
     * Clears the whole set rather than one entry, which is enough because toggleLike keeps at most
     * one; the parameter is the popup to hide.
     */
    private void hideLikes(LinearLayout popupView) {
        synchronized (FriendCircleFragment.selectedItemIds) {
            FriendCircleFragment.selectedItemIds.clear();
            popupView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Does nothing when there is no host or adapter.
     */
    private void refreshAdapter() {
        ShareCallback host = getHost();
        if (host != null) {
            MultiTypeListAdapter session = host.getAdapter();
            if (session != null) {
                session.notifyDataSetChanged();
            }
        }
    }

    /**
     * Sets liked to true when a like comes from the current user and to false when there are no
     * likes; otherwise liked keeps its earlier value, which is returned.
     */
    private boolean hasOwnLike() {
        if (likeComments != null && likeComments.size() > 0) {
            for (SnsCommentModel likeComment : likeComments) {
                if (likeComment.senderuid == currentUser.getUserId()) {
                    AZusLog.e(logTag, "check == true" + likeComment.toString());
                    liked = true;
                    break;
                }
            }
        } else {
            liked = false;
        }
        return liked;
    }

    /**
     * The resend row shows only for a draft whose send failed, and never in display mode 2; every
     * other case hides it.
     */
    protected void updateResendLayout(LinearLayout resendLayout) {
        if (topicModel instanceof SnsDraftModel) {
            SnsDraftModel draft = (SnsDraftModel) topicModel;
            if (draft.isFailStatus()) {
                if (displayMode != 2) {
                    showResend(resendLayout);
                } else {
                    hideResend(resendLayout, false);
                }
            } else {
                hideResend(resendLayout, true);
            }
        } else {
            hideResend(resendLayout, true);
        }
    }

    private void showResend(LinearLayout resendLayout) {
        resendLayout.setVisibility(View.VISIBLE);
    }

    private void hideResend(LinearLayout resendLayout, boolean top) {
        resendLayout.setVisibility(View.GONE);
    }

    /**
     * tips : this method can set two color, pay attention to the use of
     * EmojiManager.setEmojiText(textview, spanstr, bufferType)
     */
    private void setNameText(TextView topicText, long senderId, long replyId, String replyText) {
        StringBuffer senderNameBuffer = new StringBuffer();
        int firstLength = -1;
        int secondLength = -1;
        UserModel senderUser = UserDataManager.getUser(senderId);
        if (senderUser != null) {
            senderNameBuffer.append(senderUser.getDisplayName());
            // firstLength stays -1 when the sender is not cached, and the receiver's name is added
            // only when replyId is positive and that user is cached.
            firstLength = senderUser.getDisplayName().length();
        }
        if (replyId > 0) {
            UserModel receiverUser = UserDataManager.getUser(replyId);
            if (receiverUser != null) {
                senderNameBuffer.append(replySeparator);
                senderNameBuffer.append(receiverUser.getDisplayName());
                secondLength = receiverUser.getDisplayName().length();
            }
        }
        String sourceStr = String.format("%s%s%s", senderNameBuffer.toString(), nameContentSeparator, replyText);
        SpannableString spanStr = new SpannableString(sourceStr);

        int userNameColor = getContext().getResources().getColor(R.color.black_333333);
        // An empty display name gives a length of 0, so it takes the same path as an uncached
        // sender.
        if (firstLength > 0) {
            UserNameSpan userNameSpan = new UserNameSpan(senderId, false);
            spanStr.setSpan(userNameSpan, 0, firstLength, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            spanStr.setSpan(new StyleSpan(Typeface.BOLD), 0, firstLength, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            if (secondLength <= 0) {
                spanStr.setSpan(new ForegroundColorSpan(userNameColor), firstLength, (firstLength + nameContentSeparator.length()), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                spanStr.setSpan(new StyleSpan(Typeface.BOLD), firstLength, (firstLength + nameContentSeparator.length()), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                int nameTextBeginIndex = (firstLength + nameContentSeparator.length());
                if (nameTextBeginIndex <= spanStr.length()) {
                    spanStr.setSpan(new ForegroundColorSpan(userNameColor), (nameTextBeginIndex), spanStr.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }
            } else {
                spanStr.setSpan(new ForegroundColorSpan(userNameColor), firstLength, (firstLength + replySeparator.length()), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                spanStr.setSpan(new StyleSpan(Typeface.BOLD), firstLength + replySeparator.length(), (firstLength + replySeparator.length() + secondLength), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                int replyBeginIndex = firstLength + replySeparator.length();
                UserNameSpan replyNameSpan = new UserNameSpan(replyId, false);
                spanStr.setSpan(replyNameSpan, replyBeginIndex, (replyBeginIndex + secondLength), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                int nameTextBeginIndex = (replyBeginIndex + secondLength);
                spanStr.setSpan(new ForegroundColorSpan(userNameColor), nameTextBeginIndex, (nameTextBeginIndex + nameContentSeparator.length()), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                int replyTextBeiginIndex = (nameTextBeginIndex + nameContentSeparator.length());
                if (replyTextBeiginIndex <= spanStr.length()) {
                    spanStr.setSpan(new ForegroundColorSpan(userNameColor), (replyTextBeiginIndex), spanStr.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }
            }
        } else {
            // When the sender is not cached, or has an empty name, the text is set without name
            // spans, so the view never keeps an earlier comment.
            EmojiManager.setEmojiText(topicText, spanStr, BufferType.SPANNABLE);
            return;
        }

        // The link movement method lets taps reach the UserNameSpan click handlers.
        EmojiManager.setEmojiText(topicText, spanStr, BufferType.SPANNABLE);
        topicText.setMovementMethod(TextViewFixTouchConsume.LinkTouchMovementMethod.getInstance());
        topicText.setLinkTextColor(getContext().getResources().getColor(R.color.blue_296890));
    }

    private void setSenderText(TextView senderText, String userName, long senderId) {
        EmojiManager.setEmojiText(senderText, userName);
        senderText.setOnClickListener(avatarClickListener);
    }

    /**
     * Only datatype 23 shows pictures. One image gets a single view sized by computeImageSize. Any
     * other count uses the nine-slot grid at a fixed size of imageSize dp square. Slots past the
     * count are cleared and hidden, so zero images shows an empty grid.
     */
    private void bindImages(RelativeLayout picLayout, ViewCache viewCache) {
        if (23 == topicModel.getDatatype()) {
            picLayout.setVisibility(View.VISIBLE);
            List<ImageBlob> list = snsModel.getImages();
            int size = list.size();
            if (size == 1) {
                singleImageView.setVisibility(View.VISIBLE);
                multiImageLayout.setVisibility(View.GONE);
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) singleImageView.getLayoutParams();
                ImageBlob entry = list.get(0);
                int[] scaleImageSize = computeImageSize(entry.preWidth, entry.preHeight);
                lp.width = scaleImageSize[0];
                lp.height = scaleImageSize[1];
                singleImageView.requestLayout();
                loadImage(singleImageView, entry.prevUrl);
                singleImageView.setOnClickListener(menuClickListener);
                // All nine grid slots lose their bitmaps, so a recycled row does not keep old grid
                // images behind the single view.
                for (int i = 0; i < 9; i++) {
                    ((SimpleDraweeView) viewCache.getView2(multiImageIds[i])).setImageBitmap(null);
                }
            } else {
                singleImageView.setImageBitmap(null);
                singleImageView.setVisibility(View.GONE);
                multiImageLayout.setVisibility(View.VISIBLE);

                for (int i = 0; i < 9; i++) {
                    SimpleDraweeView imageView = null;
                    // With four images, fourImageIds places them in slots 0, 1, 3 and 4; loop step
                    // 2 binds imageView3, and step 4 hides imageView2.
                    if (size == 4) {
                        imageView = (SimpleDraweeView) viewCache.getView2(fourImageIds[i]);
                    } else {
                        imageView = (SimpleDraweeView) viewCache.getView2(multiImageIds[i]);
                    }
                    if (i < size) {
                        ImageBlob entry = list.get(i);
                        imageView.setVisibility(View.VISIBLE);

                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
                        lp.width = (int) (AppUtils.dpToPxFloat(imageSize));
                        lp.height = (int) (AppUtils.dpToPxFloat(imageSize));

                        loadImage(imageView, entry.prevUrl);
                        imageView.setOnClickListener(imageClickListener);
                    } else {
                        imageView.setImageBitmap(null);
                        imageView.setVisibility(View.GONE);
                    }
                }
            }

        } else {
            picLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Only datatype 17 shows the clip frame. Its label is the title, or the description if the
     * title is empty, or the url if both are empty. If the blob is not a MultiWebclipBlob, the
     * frame still shows but the icon and text are not set.
     */
    private void bindWebClip(ViewCache viewCache) {
        View frame = viewCache.getView2(R.id.web_frame);
        if (17 == topicModel.getDatatype()) {
            frame.setVisibility(View.VISIBLE);
            frame.setOnClickListener(webClickListener);
            if (topicModel.getBlob() != null && topicModel.getBlob() instanceof MultiWebclipBlob) {
                WebclipBlob webBlob = ((MultiWebclipBlob) topicModel.getBlob()).getWeb();
                if (webBlob != null) {
                    SimpleDraweeView icon = (SimpleDraweeView) viewCache.getView2(R.id.web_icon);
                    TextView desc = (TextView) viewCache.getView2(R.id.web_desc);
                    loadImage(icon, webBlob.imgurl);
                    if (TextUtils.isEmpty(webBlob.title)) {
                        if (TextUtils.isEmpty(webBlob.desc)) {
                            desc.setText(webBlob.url);
                        } else {
                            desc.setText(webBlob.desc);
                        }
                    } else {
                        desc.setText(webBlob.title);
                    }
                }
            }
        } else {
            frame.setVisibility(View.GONE);
        }
    }

    /**
     * Skips empty urls and any url not starting with "http", a prefix that "https" also matches.
     * Every callback below is empty, so nothing comes back to this item.
     */
    private void prefetchUrl(String url) {
        if (TextUtils.isEmpty(url)) { return; }
        if (!url.startsWith("http")) { return; }

        ResourceAsyncHttpRequestBase r = new ResourceAsyncHttpRequestBase(BabaApplication.getAppContext()) {

            @Override
            public void processResult(String filePath) {
            }

            @Override
            public void launchProgress() {

            }

            @Override
            public String getUrl() {
                return url;
            }

            @Override
            public void processCanceled() {

            }

            @Override
            public void publishProgress(long prog, long total) {

            }
        };

        r.aGet(null);
    }

    /**
     * The parameter hides the static field of the same name and holds the image count. An id found
     * in neither array yields 0; otherwise the result is its position, for example imageView4
     * yields 3 when there are four images.
     */
    private int indexOfImage(int imageViewId, int imageSize) {
        if (imageSize == 4) {
            for (int i = 0; i < fourImageIds.length; i++) {
                if (imageViewId == fourImageIds[i]) {
                    return i;
                }
            }
        } else {
            for (int i = 0; i < multiImageIds.length; i++) {
                if (imageViewId == multiImageIds[i]) {
                    return i;
                }
            }
        }

        return 0;
    }

    /**
     * Keeps one child row per reply, taking rows from CommentViewPool or returning them to it.
     * Extra rows are removed from the front: with five rows and three replies, children 0 and 1
     * are collected first, then removed, because removing by index inside the loop would shift the
     * later rows. All remaining rows are then bound again from index 0.
     */
    private void bindComments(LinearLayout commentListLayout) {
        if (replyComments == null || replyComments.size() == 0) {
            commentListLayout.setVisibility(View.GONE);
            return;
        }

        commentListLayout.setVisibility(View.VISIBLE);

        int cvc = commentListLayout.getChildCount();
        int cmc = replyComments.size();
        if (cvc != cmc) {
            if (cvc < cmc) {
                int inflates = cmc - cvc;
                for (int i = 0; i < inflates; i++) {
                    commentListLayout.addView(CommentViewPool.obtain());
                }
            } else {
                int invalids = cvc - cmc;
                List<View> tmplist = new ArrayList<View>();
                for (int i = 0; i < invalids; i++) {
                    View view = commentListLayout.getChildAt(i);
                    if (view == null) {
                        continue;
                    }
                    tmplist.add(view);
                }
                for (View view : tmplist) {
                    commentListLayout.removeView(view);
                    CommentViewPool.recycle(view);
                }
            }
        }

        // Each row gets its text, its comment as the tag, and both listeners again, so no recycled
        // row keeps an earlier comment's handlers.
        for (int i = 0; i < cmc; i++) {
            View topicView = commentListLayout.getChildAt(i);
            TextViewFixTouchConsume commentText = (TextViewFixTouchConsume) topicView
                    .findViewById(R.id.friend_circle_comment_item_name);

            SnsCommentModel comment = replyComments.get(i);
            setNameText(commentText, comment.getSenderuid(), comment.replyto, comment.getContent());

            topicView.setTag(comment);
            topicView.setOnClickListener(commentClickListener);
            topicView.setOnLongClickListener(commentLongClickListener);

        }
    }

    /**
     * Hides the like list when there are no likes; otherwise it shows the names built by
     * buildLikeText as clickable spans.
     */
    private void bindLikes(TextView textView, LinearLayout llLike) {
        if (likeComments == null || likeComments.size() == 0) {
            llLike.setVisibility(View.GONE);
            return;
        }

        llLike.setVisibility(View.VISIBLE);
        SpannableString spanStr = buildLikeText(getContext());

        EmojiManager.setEmojiText(textView, spanStr, BufferType.SPANNABLE);
        textView.setMovementMethod(new LinkTouchMethod());
        textView.setLinkTextColor(getContext().getResources().getColor(R.color.blue_296890));
    }

    /**
     * Joins the likers' names with ", " and records in nameIndex[ii] where the ii-th name ends.
     * For "Ann" and "Bo", the buffer is "Ann, Bo" and nameIndex is {3, 7}. Ann gets a clickable
     * span at 0–3, Bo one at 4–7, and the comma at 3–4 is colored. Entries skipped for being null
     * or uncached keep nameIndex 0, and the guards then skip any span whose start would pass its
     * end.
     */
    public SpannableString buildLikeText(Context context) {
        StringBuffer buffer = new StringBuffer();
        UserModel user = null;
        if (likeComments != null && likeComments.size() > 0) {
            int len = likeComments.size();
            int[] nameIndex = new int[len];
            for (int ii = 0; ii < len; ii++) {
                SnsCommentModel comment = likeComments.get(ii);
                if (comment == null) {
                    continue;
                }
                long senderId = comment.getSenderuid();
                user = UserDataManager.getUser(senderId);
                if (user == null) {
                    continue;
                }
                buffer.append(user.getDisplayName());
                nameIndex[ii] = buffer.length();
                if (ii != len - 1) {
                    buffer.append(listSeparator);
                }
            }
            AZusLog.e(logTag, "like的名字 == " + buffer.toString());

            // Builds the spans in a second pass, since the text must be complete before the
            // SpannableString exists.
            SpannableString ssb = new SpannableString(buffer.toString());
            for (int ii = 0; ii < len; ii++) {
                SnsCommentModel comment = likeComments.get(ii);
                if (comment == null) {
                    continue;
                }
                long senderId = comment.getSenderuid();

                if (ii == 0) {
                    ssb.setSpan(new UserNameSpan(senderId, false), 0, nameIndex[ii],
                            Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                } else if (nameIndex[ii - 1] + 1 <= nameIndex[ii]) {
                    ssb.setSpan(new UserNameSpan(senderId, false), nameIndex[ii - 1] + 1, nameIndex[ii],
                            Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }

                if (nameIndex[ii] + 1 <= ssb.length()) {
                    ssb.setSpan(
                            new ForegroundColorSpan(context.getResources().getColor(R.color.blue_125688)),
                            nameIndex[ii], nameIndex[ii] + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }
            }
            return ssb;

        } else {
            return new SpannableString("");
        }
    }

    /**
     * A clickable name span that opens the contact page. Underline comes from the constructor
     * flag, and the background is light grey while highlighted and transparent otherwise.
     */
    public class UserNameSpan extends ClickableSpan {

        long userId;
        boolean underlined = false;
        boolean highlighted = false;

        public UserNameSpan(long userId, boolean underlined) {
            this.userId = userId;
            this.underlined = underlined;
        }

        public void setHighlighted(boolean highlighted) {
            this.highlighted = highlighted;
        }

        @Override
        public void onClick(View widget) {
            if (10000 == userId) {
                return;
            }
            SnsHelper.openContactDetail(getHost().getContext2(), userId);
        }

        @Override
        public void updateDrawState(TextPaint tp) {
            super.updateDrawState(tp);
            tp.setUnderlineText(underlined);
            tp.bgColor = highlighted ? getContext().getResources().getColor(R.color.light_grey) : getContext()
                    .getResources().getColor(R.color.transparent);
        }
    }

    /**
     * Ignores sender 10000 and otherwise opens the contact detail page through the host's context.
     */
    private void openUserProfile(long userId) {
        if (10000 == userId) {
            return;
        }
        SnsHelper.openContactDetail(getHost().getContext2(), userId);
    }

    @Override
    public SnsModel getSnsModel() {
        return snsModel;
    }

    /**
     * Sends the location two ways, as a UserLocation and as an encoded GeoChatMessage. A null
     * poiname becomes "" only in the message; the UserLocation keeps it as null.
     */
    private void openMap(GeoBlob geo) {
        if (geo == null) {
            return;
        }
        Intent intentMap = new Intent();
        UserLocation loc = new UserLocation();
        loc.latitude = geo.lat;
        loc.longitude = geo.lngt;
        loc.description = geo.poiname;

        intentMap.putExtra("intent_location", loc);
        GeoChatMessage msg = new GeoChatMessage();
        msg.setLat(geo.lat);
        msg.setLngt(geo.lngt);
        msg.setAddrName(geo.poiname == null ? "" : geo.poiname);
        msg.encodeBlob();
        intentMap.putExtra("intent_location_msg", msg);
        intentMap.setClass(getHost().getContext2(), MapActivity.class);
        getHost().getContext2().startActivity(intentMap);
    }

    /**
     * Returns the application context, used here for resources and time formatting; activities are
     * always started from the host's context.
     */
    private Context getContext() {
        return BabaApplication.getAppContext();
    }

    /**
     * Mode 1 ignores the host field and returns the fragment's static currentFragment. The image,
     * web and refresh paths check the result for null; the other callers use it directly.
     */
    private ShareCallback getHost() {
        if (1 == displayMode) {
            return FriendCircleFragment.currentFragment;
        } else {
            return this.host;
        }
    }

    /**
     * Returns the preview size unchanged when both sides are in range. Otherwise it scales to the
     * violated bound, then clamps the height. With 1 dp equal to 1 px, 50×40 scales to 100×80 and
     * the height clamps to 100, giving 100×100. 476×300 becomes 238×150. 200×360 has only its
     * height out of range, so it becomes 100×180.
     */
    private static int[] computeImageSize(int width, int height) {
        int[] size = new int[2];
        boolean needProc = !isHeightInRange(height) || !isWidthInRange(width);
        if (!needProc) {
            size[0] = width;
            size[1] = height;
            return size;
        }
        if (width < minImageWidth) {
            size[0] = minImageWidth;
            size[1] = height * minImageWidth / width;
            needProc = true;
        } else if (width <= maxImageWidth) {
            if (height < minImageHeight) {
                size[1] = minImageHeight;
                size[0] = width * minImageHeight / height;
            } else if (height > maxImageHeight) {
                size[1] = maxImageHeight;
                size[0] = width * maxImageHeight / height;
            }
        } else {
            size[0] = maxImageWidth;
            size[1] = height * maxImageWidth / width;
            needProc = true;
        }
        // needProc is always true by this point, since in-range sizes returned early, so the
        // height clamp always runs.
        if (needProc) {
            if (size[1] > maxImageHeight) {
                size[1] = maxImageHeight;
            } else if (size[1] < minImageHeight) {
                size[1] = minImageHeight;
            }
        }
        return size;
    }

    /**
     * Both ends are inclusive, so a width of exactly 100 or 238 dp counts as in range.
     */
    private static boolean isWidthInRange(int width) {
        return width <= maxImageWidth && width >= minImageWidth;
    }

    private static boolean isHeightInRange(int height) {
        return height <= maxImageHeight && height >= minImageHeight;
    }

    /**
     * Passing the old controller lets Fresco reuse it on a recycled view. Animated images start
     * playing on their own, and the url goes through ImageHelper.toFileUri first. A null view is
     * ignored.
     */
    private static void loadImage(SimpleDraweeView draweeView, String url) {
        if (draweeView == null) {
            return;
        }
        DraweeController controller = Fresco.newDraweeControllerBuilder().setAutoPlayAnimations(true)
                .setOldController(draweeView.getController())
                .setUri(ImageHelper.toFileUri(url))
                .build();
        draweeView.setController(controller);
    }

    @Override
    public int getLayoutId() {
        return R.layout.friend_circle_topic_item;
    }

    /**
     * Implemented inline in bindView and given to the ExpandableTextView, which calls it when the
     * content text is long-pressed.
     */
    public interface ContentLongClickListener {
        void onContentLongClick();
    }
}
