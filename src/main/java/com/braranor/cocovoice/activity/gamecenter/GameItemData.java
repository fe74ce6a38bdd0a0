/*
 * One list row for a normal game ad, built from a GameCenterAdInfoPB by generateFromPb.
 * drawItemView fills in texts and the image and sets the operation button from install and
 * download state; a tap is passed to GameAdActionHandler. ContentStateListener, registered with
 * the shared ContentManager, shows percent progress on the button and opens the installer once
 * when the download finishes. Because list rows are reused, the button is tagged with this ad's id
 * and this item, and the listener only writes to it while both tags still match.
 */
package com.braranor.cocovoice.activity.gamecenter;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrilia.android.core.ApplicationHelper;
import com.facebook.drawee.view.SimpleDraweeView;
import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.ad.GameCenterAdsManager;
import com.braranor.cocovoice.activity.ad.game.AbstractGameAdActionAble;
import com.braranor.cocovoice.activity.base.CocoBaseActivity;
import com.braranor.cocovoice.activity.friendandcontact.ContactsFragment;
import com.braranor.cocovoice.uiwidget.ListItemViewHolder;
import com.braranor.cocovoice.utils.PackageHelper;
import com.selvevik.javaserver.misc.proto.GameCenterAdInfoPB;

import java.util.Random;

public class GameItemData extends GameCenterBean {
	protected long ad_id;
	protected String app_abstract;
	protected long app_players;
	protected String app_logo_url;
	protected String app_title;
	protected String app_download_url;
	protected String app_open;

	/**
	 * Subtracted from the row index to give the number shown, so games count from 1 after the
	 * joint rows.
	 */
	public int baseIndex = 0;
	/**
	 * Cached once positive; zero means not yet computed or too few friends.
	 */
	private int friendPlayCount = 0;
	protected ContentManager manager;
	protected TextView operation;
	/**
	 * Last percent text. It is shown again when the row is redrawn mid-download, so the button
	 * doesn't fall back to GET or PLAY.
	 */
	protected String progress;
	/**
	 * Makes sure the installer page opens at most once for this item.
	 */
	protected boolean enterInstallPageOnce = false;
	private ContentStateListener contentListener = new ContentStateListener();
	private GameAdActionHandler actionHandler = new GameAdActionHandler();
	protected View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The row must sit inside a CocoBaseActivity, otherwise the cast fails.
			actionHandler.dealGameAdBeanAction((CocoBaseActivity) v
					.getContext());

		}
	};

	@Override
	public int getItemLayout() {
		return R.layout.list_item_game;
	}

	public GameItemData() {
		manager = ContentManager.getInstance(BabaApplication.getAppContext());
	}

	@Override
	public void drawItemView(ListItemViewHolder holder, int index, View rootView, ViewGroup parent) {
		Resources resources = rootView.getContext().getResources();
		operation = (TextView) holder.get(R.id.tv_operation);
		initOperation(operation);
		holder.get(R.id.fl_operation).setOnClickListener(clickListener);
		((TextView) holder.get(R.id.tv_game_name)).setText(app_title);
		((TextView) holder.get(R.id.tv_game_des)).setText(app_abstract);
		((SimpleDraweeView) holder.get(R.id.iv_game_head)).setImageURI(app_logo_url);
		((TextView) holder.get(R.id.tv_index))
				.setText((index - baseIndex) + "");

		// Adds a friend-count line above the player count only when getFriendPlayCount is
		// positive.
		String playDetail = getFriendPlayCount() > 0 ? resources.getString(
				R.string.baba_gamecenter_frienddesc, getFriendPlayCount() + "")
				+ "\n"
				+ resources.getString(R.string.baba_gamecenter_peopledesc,
						app_players + "") : resources.getString(
				R.string.baba_gamecenter_peopledesc, app_players + "");

		((TextView) holder.get(R.id.tv_player_number)).setText(playDetail);

		// Together with the keyed tag set in initOperation, this lets the listener check that the
		// reused view still shows this ad.
		operation.setTag(ad_id);

	}

	protected void initOperation(TextView operation) {

		Resources resources = operation.getContext().getResources();
		operation.setTag(R.id.tv_operation, this);
		// If the app isn't installed (or has no package name), the button shows INSTALL when
		// downloaded, the saved percent while downloading, and otherwise GET for install links or
		// PLAY. Only in this branch is the listener registered, and repeats are ignored.
		if (TextUtils.isEmpty(app_open)
				|| !PackageHelper.isAppInstalledInPhone(app_open)) {

			if (actionHandler.isAllreadyDownload()) {
				operation.setText(resources
						.getText(R.string.baba_common_install));
			} else {
				if (ContentManager.STATE_DOWNLOADING == manager
						.getDownloadState(ad_id) && !TextUtils.isEmpty(progress)) {

					operation.setText(progress);

				} else {
					String buttonText;

					if (GameCenterAdsManager.isInstallLink(app_download_url)) {
						buttonText = resources.getText(R.string.baba_common_get)
								.toString().toUpperCase();
					} else {
						buttonText = resources
								.getText(R.string.baba_common_play).toString()
								.toUpperCase();
					}

					operation.setText(buttonText);
				}

				manager.addListener(contentListener);

			}

		} else {
			operation.setText(R.string.baba_common_play);
		}
	}

	/**
	 * With fewer than 2 friends it returns 0 without caching. Otherwise it picks a random number
	 * below two thirds of the friend count, and a 0 becomes 1. For example, 3 friends gives 2,
	 * nextInt(2) returns 0 or 1, and the result is 1.
	 */
	protected int getFriendPlayCount() {
		if (this.friendPlayCount <= 0) {

			int friendCount = ContactsFragment.getFriendCount();
			if (friendCount < 2)
				return 0;
			else {
				friendCount = friendCount * 2 / 3;
			}
			Random random = new Random();
			this.friendPlayCount = random.nextInt(friendCount);
			if (this.friendPlayCount == 0) {
				this.friendPlayCount = 1;
			}

		}

		return this.friendPlayCount;
	}

	@Override
	public View creatItemView(Context context, ListItemViewHolder holder,
			int index, ViewGroup parent) {
		View rootView = super.creatItemView(context, holder, index, parent);
		// Registers each child view so drawItemView can fetch it from the holder without searching
		// again.
		holder.set(rootView, R.id.iv_game_head);
		holder.set(rootView, R.id.tv_operation);
		holder.set(rootView, R.id.tv_game_name);
		holder.set(rootView, R.id.tv_game_des);
		holder.set(rootView, R.id.tv_player_number);
		holder.set(rootView, R.id.tv_index);
		holder.set(rootView, R.id.fl_operation);

		return rootView;
	}

	/**
	 * Returns null for a null item; app_players stays 0 when the field is null.
	 */
	public static GameItemData generateFromPb(GameCenterAdInfoPB item,
			int baseIndex) {
		if (null == item) {
			return null;
		}
		GameItemData gameData = new GameItemData();
		gameData.ad_id = item.ad_id;
		gameData.app_abstract = item.app_abstract;
		gameData.app_download_url = item.app_download_url;
		gameData.app_logo_url = item.app_logo_url;
		gameData.app_open = item.app_open;
		if (null != item.app_players) {
			gameData.app_players = item.app_players;
		}
		gameData.app_title = item.app_title;
		gameData.baseIndex = baseIndex;
		gameData.type = TYPE_GAME_DATA;
		return gameData;
	}

	private class ContentStateListener implements ContentManager.ContentListener {

		@Override
		public void onDownloadProgress(long adId, long cur, long total) {
			// Only acts when the event is for this ad and the button still carries this ad's id
			// and this item.
			if (adId == ad_id && null != operation
					&& (Long) operation.getTag() == ad_id
					&& operation.getTag(R.id.tv_operation) == GameItemData.this) {
				// The zero check prevents dividing by zero. For example, 512 of 2048 bytes gives
				// "25 %".
				if (total != 0) {
					long perent = (cur * 100 / total);
					progress = perent + " %";
					operation.setText(progress);
				}

			}

		}

		@Override
		public void onContentStateChange(long adId, int status) {

			if (adId == ad_id && null != operation
					&& (Long) operation.getTag() == ad_id
					&& operation.getTag(R.id.tv_operation) == GameItemData.this) {

				// On completion the button switches to INSTALL and the system installer opens,
				// once per item.
				if (status == ContentManager.STATE_DOWNLOADED) {
					if (!enterInstallPageOnce) {
						enterInstallPageOnce = true;
						CharSequence buttonText = ApplicationHelper.getContext()
								.getResources()
								.getText(R.string.baba_common_install);
						operation.setText(buttonText);
						actionHandler.openSystemInstallApkPage();
					}

				} else if (status == ContentManager.STATE_ERROR) {
					String buttonText = ApplicationHelper
							.getContext()
							.getResources()
							.getText(R.string.baba_common_get)
							.toString()
							.toUpperCase();
					operation.setText(buttonText);
				}
			}
		}

	}

	private class GameAdActionHandler extends AbstractGameAdActionAble {

		@Override
		public long getAd_id() {
			return ad_id;
		}

		@Override
		public String getTitle() {
			return app_title;
		}

		@Override
		public String getActionUrl() {
			return app_download_url;
		}

		@Override
		public String getAppId() {
			return app_open;
		}

	}

}
