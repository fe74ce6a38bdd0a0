/*
 * Base tile for one call member, identified by uid. It inflates the item layout, embeds the
 * session's video renderer for that uid, and supplies shared helpers for visibility, the speaking
 * indicator and avatar drawing. Subclasses override refresh, refreshVideo and refreshName, which
 * do nothing here. The avatarUrl and avatarGray fields remember what showAvatar last drew, so
 * repeated refreshes skip reloading. Clicks on the whole tile go to GroupCallManager.onClickMember
 * with the uid and the current session.
 */
package com.braranor.baba.activity.groupcall.member;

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
import com.braranor.baba.activity.groupcall.GroupCallManager;
import com.braranor.baba.activity.groupcall.GroupCallSession;
import com.braranor.baba.activity.groupcall.model.GroupCallState;
import com.braranor.cocovoice.uiwidget.RoundedImageView;
import com.braranor.cocovoice.uiwidget.image.ImageViewEx;
import com.braranor.cocovoice.utils.AppUtils;

public class MemberItemView implements View.OnClickListener {
    protected FrameLayout itemView;
    protected RoundedImageView avatarView;
    protected ImageView speakingView;
    protected ImageView switchCameraView;
    protected TextView nameView;
    protected LinearLayout loadingLayout;
    protected SurfaceView videoView;
    protected boolean attached = false;

    protected long uid;
    protected Drawable defaultAvatar;
    protected int defaultAvatarRes;
    
    /**
     * Shared by the speaking and loading animations; whichever started last leaves its drawable
     * here.
     */
    protected AnimationDrawable animation;

    protected GroupCallActivity activity;
    protected ImageView connectingView;

    public MemberItemView(GroupCallActivity act, long uid) {
        this.activity = act;
        this.uid = uid;

        itemView = (FrameLayout) LayoutInflater.from(act).inflate(R.layout.layout_groupcall_member_item, null);
        avatarView = (RoundedImageView) itemView.findViewById(R.id.img_groupcall_mem_avatar);
		avatarView.setOval(false);
        speakingView = (ImageView) itemView.findViewById(R.id.img_groupcall_mem_speaking);
        switchCameraView = (ImageView) itemView.findViewById(R.id.img_groupcall_mem_switchcamera);
        nameView = (TextView) itemView.findViewById(R.id.txt_groupcall_mem_name);
        loadingLayout = (LinearLayout) itemView.findViewById(R.id.frame_groupcall_mem_loading_layout);
        connectingView = (ImageView) itemView.findViewById(R.id.groupcall_connecting_view);
        
        // Requires a non-null session and a renderer for this uid at construction time.
        ViewGroup container = activity.getCallSession().getRendererView(uid);
        
        // The renderer's first child is taken as the video surface; the cast assumes it is a
        // SurfaceView.
        videoView = (SurfaceView)container.getChildAt(0);
		
        // A renderer can sit in only one parent, so it is detached from any previous tile first.
        // Inserting it at index 1 stacks it above the layout's first child and below the later
        // ones.
        ViewParent parent = container.getParent();
        if(parent != null && parent instanceof ViewGroup)
        {
            ViewGroup pParent = (ViewGroup)parent;
            pParent.removeView(container);
        }
             
        itemView.addView(container,1,
                    new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
        container.getParent();
        
        defaultAvatar = BabaApplication.getAppContext().getResources().getDrawable(R.drawable.default_avatar);
        defaultAvatarRes = R.drawable.default_avatar;

        itemView.setOnClickListener(this);
    }

    protected GroupCallState getMember() {
        GroupCallSession data = this.activity.getCallSession();
        if (data == null) {
        	AZusLog.d("groupcall", "uid "+uid+"getMember GroupCallData is null !!!");
            return null;
        }

        GroupCallState member = data.getMember(uid);
        if (member == null) {
        	AZusLog.d("groupcall", "uid "+uid+"getMember member is null !!!");
            return null;
        }
        return member;
    }

	public View getItemView() {
		return itemView;
	}

	protected void setViewVisible(View v, boolean isVisible) {
        if (isVisible) {
            v.setVisibility(View.VISIBLE);
        }
        else {
            v.setVisibility(View.GONE);
        }
    }

    private long lastAnimTime;
    public void startSpeakingAnimation() {
        animation = (AnimationDrawable) speakingView.getDrawable();
        // Throttled to one start per 1600 ms. If it starts at t=0, a call at t=1000 does nothing
        // and a call at t=1700 restarts it. Each start schedules hideSpeakingTask 1600 ms later,
        // which stops the animation and makes the indicator invisible.
        if (animation != null && System.currentTimeMillis() - lastAnimTime > 1600) {
            animation.start();
            speakingView.setVisibility(View.VISIBLE);
            lastAnimTime = System.currentTimeMillis();
            speakingView.removeCallbacks(hideSpeakingTask);
            activity.postDelayedSafely(hideSpeakingTask, 1600);
        }
    }

    public void stopSpeakingAnimation() {
        AnimationDrawable animation = (AnimationDrawable) speakingView.getDrawable();
        if (animation != null) {
            animation.stop();
        }
    }

    protected void refresh(){
    		
    }
    
    protected void refreshVideo() {
		
	}
    
    protected void refreshName() {
        
    }
    
    @Override
    public void onClick(View v) {
        GroupCallManager.onClickMember(uid, activity.getCallSession());

    }

    protected String avatarUrl = null;
    protected boolean avatarGray = false;
    private Runnable hideSpeakingTask = new Runnable() {

        @Override
        public void run() {
            stopSpeakingAnimation();
            speakingView.setVisibility(View.INVISIBLE);
        }
    };
    
    /**
     * The avatarView and avatarUrl used in this method are the parameters, which shadow the fields
     * of the same name.
     */
    protected void showAvatar(final ImageViewEx avatarView, String avatarUrl, int defaultAvatarRes, boolean showAvatarGray) {
        boolean update = false;
        // Redraws when no URL is remembered, when the URL differs, or when the gray flag has
        // flipped. A null URL leaves nothing remembered, so it redraws on every call.
        if (this.avatarUrl == null || !this.avatarUrl.equals(avatarUrl) || this.avatarGray != showAvatarGray) update = true;
        if (update) {
        	AZusLog.d("groupcall", "showAvatar  need refresh");
            this.avatarUrl = avatarUrl;
            this.avatarGray = showAvatarGray;
            Resources res = BabaApplication.getAppContext().getResources();
            if (!showAvatarGray) {
                avatarView.loadImage(avatarUrl, res.getDrawable(defaultAvatarRes));
            }
            else {
                // Gray mode first shows the default avatar in gray, then replaces it with the
                // grayed real avatar once that loads. 0x7A000000 is black at alpha 0x7A (122 of
                // 255), a semi-transparent dark layer over the gray bitmap.
                Bitmap gray = BitmapFactory.decodeResource(res, defaultAvatarRes);
                gray = AppUtils.toGrayBitmap(gray);
                Drawable[] drawables = new Drawable[] { new BitmapDrawable(res, gray), new PaintDrawable(0x7A000000) };
                LayerDrawable layerDrawable = new LayerDrawable(drawables);
                avatarView.setImageDrawable(layerDrawable);
                avatarView.loadImage(avatarUrl, new ImageViewEx.BitmapCallback() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap) {
                        bitmap = AppUtils.toGrayBitmap(bitmap);
                        Drawable[] drawables = new Drawable[] { new BitmapDrawable(BabaApplication.getAppContext().getResources(), bitmap), new PaintDrawable(0x7A000000) };
                        LayerDrawable layerDrawable = new LayerDrawable(drawables);
                        avatarView.setImageDrawable(layerDrawable);
                    }
                });
            }
        }
        else {
        	AZusLog.d("groupcall", "showAvatar no need refresh");
        }
    }
}
