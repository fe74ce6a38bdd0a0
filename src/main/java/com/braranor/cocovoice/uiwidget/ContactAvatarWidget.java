/*
 * Shows one avatar for a user, group, public account, card or group call log, either as a loaded
 * image or as the entity's short name drawn as text. Each setter picks a URL, a name or a fallback
 * drawable and hands it to loadImage or showNameText. Those two switch visibility so that exactly
 * one of the name text and the two image views is shown. useRoundedAvatar decides which image view
 * and which text background are used, and it is read inside those calls, so it must be set before
 * the setter to take effect. Both display paths hide the VIP badge; only setUserAvatar and
 * loadImageWithVip can show it again.
 */
package com.braranor.cocovoice.uiwidget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.chat.contactcard.model.ContactCardModel;
import com.braranor.cocovoice.activity.chat.contactcard.model.OfficialCard;
import com.braranor.cocovoice.dao.model.GroupModel;
import com.braranor.cocovoice.dao.model.PublicAccountModel;
import com.braranor.cocovoice.dao.model.UserModel;
import com.braranor.cocovoice.dao.model.blobs.GroupCallLogBlob;
import com.braranor.cocovoice.utils.AppUtils;

public class ContactAvatarWidget extends FrameLayout {
	private TextView nameText;
	/**
	 * Used for images only while useRoundedAvatar is false.
	 */
	private RoundedImageView avatarImage;
	/**
	 * Image view from the makeramen rounded library, used while useRoundedAvatar is true, which is
	 * the default.
	 */
	private com.makeramen.rounded.RoundedImageView roundedAvatar;
	private ImageView vipIcon;
	private boolean useRoundedAvatar = true;

	public ContactAvatarWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(attrs);
	}

	@SuppressLint("NewApi")
	public ContactAvatarWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(attrs);
	}

	@SuppressLint("NewApi")
	public ContactAvatarWidget(Context context, AttributeSet attrs,
			int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initViews(attrs);
	}

	/**
	 * Inflates avatar_with_text straight into this frame, so its views become children here and
	 * can be found by id. The text size is the first entry of the ContactAvatarWidgetSize
	 * styleable, default 20, and setTextSize(float) reads it as sp.
	 */
	private void initViews(AttributeSet attrs) {
		inflate(getContext(), R.layout.avatar_with_text, this);
		nameText = (TextView) findViewById(R.id.contactwiget_tv);
		avatarImage = (RoundedImageView) findViewById(R.id.contactwiget_iv);
		vipIcon = (ImageView) findViewById(R.id.vip_icon);
		roundedAvatar = (com.makeramen.rounded.RoundedImageView) findViewById(R.id.roundedImageview);

		TypedArray a = getContext().obtainStyledAttributes(attrs,
				R.styleable.ContactAvatarWidgetSize);
		int size = a.getInteger(0, 20);
		a.recycle();
		nameText.setTextSize(size);
	}

	/** The shape (avatar_with_text's frame) fills a box its layout sizes both ways, square; else it keeps its 36dp. */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		View shape = getChildAt(0);
		// Example: an exact 100x80 box with 10px padding on every side gives side = min(80, 60) =
		// 60. The child's params change before super.onMeasure, so the frame measures the child at
		// that size in the same pass.
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY && MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
			int side = Math.min(MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight(),
					MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom());
			shape.getLayoutParams().width = side;
			shape.getLayoutParams().height = side;
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void setUseRoundedAvatar(boolean useRoundedAvatar) {
		this.useRoundedAvatar = useRoundedAvatar;
	}

	/**
	 * The user wins when both are given; with both null the widget is left unchanged.
	 */
	public void setUserOrGroup(UserModel user, GroupModel group) {
		if (user != null) {
			AZusLog.i("localcontact", "------name---->>>" + user.getDisplayName());
			AZusLog.i("localcontact", "------AvatarUrl---->>>" + user.getAvatarUrl());
			AZusLog.i("localcontact", "------AvatarPrevUrl---->>>" + user.getAvatarPrevUrl());
			setUser(user);
		} else if (group != null) {
			setGroup(group);
		}
	}

	public void setUser(UserModel user) {
		setUserAvatar(user, false);
	}

	/**
	 * The personal_avatar fallback is used only for a circle request about the current user;
	 * setUser passes false, so it always gets default_avatar. The two special accounts get fixed
	 * app drawables and return early with the badge hidden. Otherwise the preview URL is tried
	 * first, then the avatar name as text, then the plain fallback. A null user changes nothing.
	 */
	public void setUserAvatar(UserModel user, boolean isCircle) {
		Drawable defaultAvatar;
		if ((isCircle) && user != null && user.getUserId() == AppUtils.getCurrentUserId())
			defaultAvatar = BabaApplication.getAppContext().getResources()
					.getDrawable(R.drawable.personal_avatar);
		else
			defaultAvatar = BabaApplication.getAppContext().getResources()
					.getDrawable(R.drawable.default_avatar);

		if (user != null) {
			if (user.isBabaTeam()) {
				loadImage("", BabaApplication.getAppContext().getResources()
						.getDrawable(R.drawable.icon));
				return;
			} else if (user.isSomaNews()) {
				loadImage("", BabaApplication.getAppContext().getResources()
						.getDrawable(R.drawable.soma_news));
				return;
			} else {
				if (!TextUtils.isEmpty(user.getAvatarPrevUrl())) {
					loadImage(user.getAvatarPrevUrl(), defaultAvatar);
				} else {
					String name = user.getNameForAvatar();
					if (name == null || TextUtils.isEmpty(name))
						loadImage("", defaultAvatar);
					else
						showNameText(name);
				}
			}
			// Runs after loadImage or showNameText, both of which hide the badge, so this sets its
			// final state.
			if (user.isVip()) {
				vipIcon.setVisibility(VISIBLE);
			} else {
				vipIcon.setVisibility(INVISIBLE);
			}
		}
	}

	/**
	 * The news account is matched before anything else, so its preview image or name is never
	 * used. A null account shows default_avatar.
	 */
	public void setPublicAccount(PublicAccountModel account) {
		if (account != null && account.isSomaNews()) {
			loadImage("", BabaApplication.getAppContext().getResources()
					.getDrawable(R.drawable.soma_news));
			return;
		}
		
		Drawable defaultAvatar;
		defaultAvatar = BabaApplication.getAppContext().getResources()
				.getDrawable(R.drawable.default_avatar);

		if (account != null) {
			if (!TextUtils.isEmpty(account.getPreAvatar())) {
				loadImage(account.getPreAvatar(), defaultAvatar);
			} else {
				String name = account.getShortName();
				if (name == null || TextUtils.isEmpty(name))
					loadImage("", defaultAvatar);
				else
					showNameText(name);
			}
		} else {
			loadImage("", defaultAvatar);
		}
	}

	/**
	 * Same order as setPublicAccount: the card's avatar URL, then its name as text, then
	 * default_avatar. A null card also gets default_avatar.
	 */
	public void setOfficialCard(OfficialCard cardInfo) {
		Drawable defaultAvatar;
		defaultAvatar = BabaApplication.getAppContext().getResources()
				.getDrawable(R.drawable.default_avatar);
		if (cardInfo != null) {
			if (!TextUtils.isEmpty(cardInfo.officialAvatar)) {
				loadImage(cardInfo.officialAvatar, defaultAvatar);
			} else {
				String name = cardInfo.officialName;
				if (name == null || TextUtils.isEmpty(name))
					loadImage("", defaultAvatar);
				else
					showNameText(name);
			}
		} else {
			loadImage("", defaultAvatar);
		}
	}

	/**
	 * A group for which isVoipGroup is true swaps in the video group fallback. Either fallback
	 * appears only when there is neither an avatar URL nor a short name. A null group changes
	 * nothing.
	 */
	public void setGroup(GroupModel group) {
		if (group != null) {
			Drawable defaultAvatar;
			defaultAvatar = BabaApplication.getAppContext().getResources()
					.getDrawable(R.drawable.groups_default_add_pic);
			if(group.isVoipGroup()) {
				defaultAvatar = BabaApplication.getAppContext().getResources()
						.getDrawable(R.drawable.default_group_video_avatar);
			}
			if (group != null && !TextUtils.isEmpty(group.getGroupAvatar())) {
				loadImage(group.getGroupAvatar(), defaultAvatar);
			} else {
				String name = group.getShortName();
				if (name == null || TextUtils.isEmpty(name))
					loadImage("", defaultAvatar);
				else
					showNameText(name);
			}
		}
	}

	/**
	 * Never loads a URL. It shows the log's short name, or the video group drawable when the name
	 * is empty; a null log changes nothing.
	 */
	public void setGroupCallLog(GroupCallLogBlob log) {
		if (log != null) {
			String name = log.getShortName();
			if (name == null || TextUtils.isEmpty(name))
				loadImage("", BabaApplication.getAppContext().getResources()
						.getDrawable(R.drawable.default_group_video_avatar));
			else
				showNameText(name);
		}
	}

	/**
	 * Also hides the VIP badge, so a caller that wants it must set it afterwards, as setUserAvatar
	 * does, or use loadImageWithVip.
	 */
	public void loadImage(String url, Drawable defaultAvatar) {
		if (useRoundedAvatar) {
			nameText.setVisibility(GONE);
			roundedAvatar.setVisibility(View.VISIBLE);
			avatarImage.setVisibility(GONE);
			roundedAvatar.loadImage(url, defaultAvatar);
		} else {
			nameText.setVisibility(GONE);
			roundedAvatar.setVisibility(View.GONE);
			avatarImage.setVisibility(VISIBLE);
			avatarImage.loadImage(url, defaultAvatar);
		}
		vipIcon.setVisibility(INVISIBLE);
	}

	/**
	 * Same view switching as loadImage, but sets the badge from isVip in the same call.
	 */
	public void loadImageWithVip(String url, Drawable defaultAvatar,  boolean isVip) {
		if (useRoundedAvatar) {
			nameText.setVisibility(GONE);
			roundedAvatar.setVisibility(View.VISIBLE);
			avatarImage.setVisibility(GONE);
			roundedAvatar.loadImage(url, defaultAvatar);
		} else {
			nameText.setVisibility(GONE);
			roundedAvatar.setVisibility(View.GONE);
			avatarImage.setVisibility(VISIBLE);
			avatarImage.loadImage(url, defaultAvatar);
		}
		vipIcon.setVisibility(isVip ? VISIBLE : INVISIBLE);
	}
	
	/**
	 * Shows only the card's short name, or default_avatar when it has none. No URL is ever loaded,
	 * and a null card changes nothing.
	 */
	public void setContactCard(ContactCardModel cardInfo) {
		Drawable defaultAvatar;
		defaultAvatar = BabaApplication.getAppContext().getResources()
				.getDrawable(R.drawable.default_avatar);
		if (cardInfo != null) {
			String name = cardInfo.getShortName();
			if (name == null || TextUtils.isEmpty(name))
				loadImage("", defaultAvatar);
			else
				showNameText(name);
		}
	}

	/**
	 * The name text takes the place of both image views, so they are hidden along with the badge.
	 * The background follows useRoundedAvatar: a shaped drawable when rounded, a flat colour
	 * resource otherwise.
	 */
	private void showNameText(String name) {
		if (useRoundedAvatar) {
			nameText.setBackgroundResource(R.drawable.shape_textview_bg);
		} else {
			nameText.setBackgroundColor(getResources().getColor(
					R.color.color_cdcdcd));
		}
		nameText.setVisibility(VISIBLE);
		nameText.setText(name);
		avatarImage.setVisibility(GONE);
		roundedAvatar.setVisibility(GONE);
		vipIcon.setVisibility(INVISIBLE);
	}
	
	/**
	 * Only swaps the badge image and leaves visibility untouched, so the crown appears only once a
	 * later call makes the badge visible.
	 */
	public void showVipCrown() {
		vipIcon.setImageResource(R.drawable.ic_crown_banner);
	}
}
