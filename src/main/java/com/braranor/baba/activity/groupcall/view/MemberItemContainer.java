/*
 * Base for one member's tile in the group-call grid: it inflates the tile, pulls that member's
 * video surface holder out of GroupCallData into the tile, and offers shared helpers for the
 * speaking animation, avatar loading and click handling. Subclasses override refresh,
 * refreshMemberUserInfo and refreshMemberVideo, which do nothing here. Member data is looked up
 * afresh by uid through getMember each time rather than stored.
 */
package com.braranor.baba.activity.groupcall.view;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.PaintDrawable;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.baba.activity.groupcall.GroupCallActivity;
import com.braranor.baba.activity.groupcall.GroupCallData;
import com.braranor.baba.activity.groupcall.GroupCallManager;
import com.braranor.baba.activity.groupcall.model.GroupCallMember;
import com.braranor.cocovoice.uiwidget.RoundedImageView;
import com.braranor.cocovoice.uiwidget.image.ImageViewEx;
import com.braranor.cocovoice.utils.HelperFunc;

public class MemberItemContainer implements View.OnClickListener {
    protected FrameLayout itemFrame;

    protected RoundedImageView avatarImg;
    protected ImageView speakingImg;
    protected ImageView cameraImg;

    protected LinearLayout loading_layout;
    protected ImageView loadingImg;

    protected TextView nameTxt;
    protected SurfaceView surfaceView;

    protected AnimationDrawable animationDrawable;

    protected GroupCallActivity contxt;
    protected boolean isRefreshInit = false;

    protected FrameLayout surfaceFrame;
    /**
     * Posted by startSpeaking to run 1600 ms later, stopping the speaking animation and hiding its
     * icon.
     */
    private Runnable stopSpeakingRunnable = new Runnable() {
        @Override
        public void run() {
            stopSpeaking();
            speakingImg.setVisibility(View.INVISIBLE);
        }
    };
    /**
     * Time in milliseconds of the last accepted startSpeaking call, used to throttle restarts.
     */
    private long lastSpeakingTime;
    /**
     * URL and gray flag last passed to showAvatar, used to skip reloading the same avatar in the
     * same style.
     */
    protected String avatarUrl = null;
    protected boolean isGrayAvatar = false;

    protected long uid;
    protected Drawable default_chat_avatar;
    protected int default_chat_avatarResId;

    public MemberItemContainer(GroupCallActivity context, long uid_) {
        this.contxt = context;
        this.uid = uid_;
        itemFrame = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.layout_groupcall_member_item, null);
        avatarImg = (RoundedImageView) itemFrame.findViewById(R.id.img_groupcall_mem_avatar);
        avatarImg.setOval(false);
        speakingImg = (ImageView) itemFrame.findViewById(R.id.img_groupcall_mem_speaking);
        cameraImg = (ImageView) itemFrame.findViewById(R.id.img_groupcall_mem_switchcamera);
        nameTxt = (TextView) itemFrame.findViewById(R.id.txt_groupcall_mem_name);

        loading_layout = (LinearLayout) itemFrame.findViewById(R.id.frame_groupcall_mem_loading_layout);
        loadingImg = (ImageView) itemFrame.findViewById(R.id.groupcall_connecting_view);

        GroupCallData callData = contxt.getGroupCallData();
        // The surface holder belongs to GroupCallData, so it is detached from any previous tile
        // before being added here, since a view can have only one parent.
        ViewGroup surfaceHolder = callData.getSurfaceHolderByUid(this.uid);
        surfaceView = (SurfaceView) surfaceHolder.getChildAt(0);
        ViewParent parent = surfaceHolder.getParent();
        if (null != parent) {
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(surfaceHolder);
            }
        }
        // Index 1 puts the video above the frame's first child and below any later ones in drawing
        // order.
        itemFrame.addView(surfaceHolder, 1, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        ViewParent parent1 = surfaceHolder.getParent();

        this.default_chat_avatar = BabaApplication.getAppContext().getResources().getDrawable(R.drawable.default_avatar);
        default_chat_avatarResId = R.drawable.default_avatar;
        itemFrame.setOnClickListener(this);
    }

    /**
     * Returns null, after logging, when either the call data or the member for this uid is
     * missing; callers must check.
     */
    protected GroupCallMember getMember() {
        GroupCallData groundCallData = contxt.getGroupCallData();
        if (groundCallData == null) {
            AZusLog.d("groupcall", "uid " + uid + "getMember GroupCallData is null !!!");
            return null;
        }
        GroupCallMember member = groundCallData.getMemberByUid(uid);
        if (member == null) {
            AZusLog.d("groupcall", "uid " + uid + "getMember member is null !!!");
        }
        return member;
    }


    protected void refresh() {

    }

    protected void refreshMemberUserInfo() {

    }

    protected void refreshMemberVideo() {

    }


    public View getItemView() {
        return itemFrame;
    }

    protected void setVisiable(View v, boolean visiable) {
        v.setVisibility(visiable ? View.VISIBLE : View.GONE);
    }

    /**
     * Throttled to one start per 1600 ms: a call 1000 ms after the last accepted one does nothing,
     * while one at 1700 ms restarts the animation, shows the icon and schedules the stop runnable
     * 1600 ms later.
     */
    public void startSpeaking() {
        animationDrawable = (AnimationDrawable) speakingImg.getDrawable();
        if (animationDrawable != null) {
            if (System.currentTimeMillis()- lastSpeakingTime > 1600) {
                animationDrawable.start();
                speakingImg.setVisibility(View.VISIBLE);
                lastSpeakingTime = System.currentTimeMillis();
                speakingImg.removeCallbacks(stopSpeakingRunnable);
                contxt.postDelayed(stopSpeakingRunnable, 1600);
            }
        }


    }

    public void stopSpeaking() {
        AnimationDrawable drawable = (AnimationDrawable) speakingImg.getDrawable();
        if (drawable != null) {
            drawable.stop();
        }
    }

    public void setUid(long mUid) {
        uid = mUid;
    }

    public long getUid() {
        return uid;
    }

    /**
     * Hands this tile's uid and the current call data to GroupCallManager; the call data may be
     * null.
     */
    @Override
    public void onClick(View v) {
        GroupCallData groundCallData = contxt.getGroupCallData();
        GroupCallManager.onMemberItemClick(uid, groundCallData);
    }


    /**
     * Skips all work when the URL and gray flag equal those last applied; a null URL never
     * matches, so it reloads each time. Normal mode loads the URL with the default drawable as
     * placeholder. Gray mode shows a grayed default with a PaintDrawable layered over it at once,
     * then grays the loaded bitmap and layers it the same way.
     */
    protected void showAvatar(ImageViewEx imageview, String url, int DefultDrawable, boolean showGray) {
        boolean needRefresh = true;
        if ((avatarUrl != null) && avatarUrl.equals(url) && (isGrayAvatar == showGray)) {
            needRefresh = false;
        }

        if (!needRefresh) {
            AZusLog.d("groupcall", "showAvatar no need refresh");
            return;
        }
        AZusLog.d("groupcall", "showAvatar  need refresh");
        // Stored before loading starts, so a repeated call with the same values returns early even
        // if the load has not finished.
        avatarUrl = url;
        isGrayAvatar = showGray;

        Resources res = BabaApplication.getAppContext().getResources();
        if (!showGray) {
            Drawable defaultDrawable = res.getDrawable(DefultDrawable);
            imageview.loadImage(url, defaultDrawable);
        } else {
            Bitmap defaultBitmap = BitmapFactory.decodeResource(res, DefultDrawable);
            defaultBitmap = HelperFunc.getGrayBitmap(defaultBitmap);

            Drawable[] layers = new Drawable[2];
            layers[0] = new BitmapDrawable(res, defaultBitmap);
            layers[1] = new PaintDrawable(0x7A000000);
            Drawable defaultDrawable = new LayerDrawable(layers);

            imageview.setImageDrawable(defaultDrawable);

            imageview.loadCustLayoutImage(url, new ImageViewEx.CustLayoutHandler() {

                @Override
                public void layout(Bitmap bm) {
                    Bitmap bitmap = HelperFunc.getGrayBitmap(bm);
                    Drawable[] layers = new Drawable[2];
                    Resources res = BabaApplication.getAppContext().getResources();
                    layers[0] = new BitmapDrawable(res, bitmap);
                    layers[1] = new PaintDrawable(0x7A000000);
                    Drawable defaultDrawable = new LayerDrawable(layers);

                    imageview.setImageDrawable(defaultDrawable);
                }
            });
        }
    }

}
