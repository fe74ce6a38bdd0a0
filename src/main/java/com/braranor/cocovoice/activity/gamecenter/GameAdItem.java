/*
 * Builds and binds one game center ad row, then keeps its action button in step with downloads.
 * fromAdInfo copies the server record into fields; createView registers the row's views and
 * bindView fills them, with bindButton choosing the button label and registering the row's
 * listener with the shared GameDownloadManager instance. Download callbacks then rewrite the label
 * on the TextView kept in operationView, while GameAdAccessor exposes the same fields to the ad
 * item base class used for clicks and installs. Because list views are recycled, two tags on that
 * view tell the callbacks which item owns it now.
 */
package com.braranor.cocovoice.activity.gamecenter;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.ad.GameCenterAdsManager;
import com.braranor.cocovoice.activity.ad.item.GameCenterAdItem;
import com.braranor.cocovoice.activity.base.CocoBaseActivity;
import com.braranor.cocovoice.activity.contactlist.ContactsFragment;
import com.braranor.cocovoice.uiwidget.ViewCache;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.PackageCache;
import com.selvevik.javaserver.misc.proto.GameCenterAdInfoPB;

import java.util.Random;

public class GameAdItem extends GameListItem {
    /**
     * Also the key used for stored download records and for matching download callbacks.
     */
    protected long adId;
    protected String description;
    protected String title;
    protected String downloadUrl;
    protected String logoUrl;
    protected long players;
    protected String packageName;
    
    /**
     * Number of joint ad rows above this one, subtracted from the list position to give the shown
     * rank; for example with two joint ads the title sits at position 2 and the first plain ad at
     * 3, shown as 1.
     */
    public int index = 0;
    
    protected GameDownloadManager downloadManager = GameDownloadManager.getInstance(BabaApplication.getAppContext());
    
    protected TextView operationView;
    /**
     * Last percentage text from a progress callback, reused by bindButton while the download is
     * still in state 1 so a rebind does not reset the label.
     */
    protected String progressText;
    
    /**
     * Set by the first state 2 callback, so repeated callbacks do not start the install again for
     * this item.
     */
    protected boolean installNotified = false;
    
    protected View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Casts the view's context, so the row must live in a CocoBaseActivity; 25 is the same
			// key GameCenterFragment.getFragmentKey returns.
			accessor.onClick2((CocoBaseActivity)v.getContext(), 25);
		}
	};
	private DownloadProgressListener downloadListener = new DownloadProgressListener();
    private int friendCount;
    
    private GameAdAccessor accessor = new GameAdAccessor();

    private class DownloadProgressListener implements GameDownloadManager.DownloadListener2 {

		@Override
		public void onStatusChanged(long downloadId, int status) {
			// Drops callbacks when the recycled button was last bound by a different item, since
			// listeners of older items stay registered.
			if (operationView != null && operationView.getTag(R.id.tv_operation) != GameAdItem.this) return;
			if (downloadId != adId) return;
			
			// The plain tag holds the adId set at the end of bindView; a null view or another ad's
			// id means there is nothing to update.
			if (operationView == null ||
					(Long)operationView.getTag() != adId) {
				return;
			}
			
			// States follow GameDownloadManager: 2 (downloaded) starts the install once, 5
			// (failed) puts back the GET label.
			if (status == 2) {
				if (installNotified) return;
				installNotified = true;
				operationView.setText(R.string.baba_common_install);
				
				accessor.install();
			}
			else if (status == 5) {
				operationView.setText(AppUtils.getString(R.string.baba_common_get).toUpperCase());
			}
		}

		@Override
		public void onProgressChanged(long downloadId, long progress, long totalSize) {
			if (operationView != null && operationView.getTag(R.id.tv_operation) != GameAdItem.this) return;
			if (downloadId != adId) return;
			
			if (operationView == null ||
					(Long)operationView.getTag() != adId) {
				return;
			}
			
			// A zero total is skipped to avoid dividing by zero; for example 512 of 2048 bytes
			// gives "25 %".
			if (totalSize != 0) {
				progressText = progress * 100 / totalSize + " %";
				operationView.setText(progressText);
			}
		}
    }
    
    /**
     * packageName holds app_open, the package name for GameCenterAdItem.
     */
    private class GameAdAccessor extends GameCenterAdItem {
		@Override
		public long getAdUnitId() {
			return GameAdItem.this.adId;
		}

		@Override
		public String getAdName() {
			return GameAdItem.this.title;
		}

		@Override
		public String getAdUrl() {
			return GameAdItem.this.downloadUrl;
		}

		@Override
		public String getPackageName() {
			return GameAdItem.this.packageName;
		}
    }

    /**
     * Order matters. A valid package in packageName shows Play. Otherwise accessor.isInstalled() shows
     * Install. Otherwise the download state decides, and only that branch registers for progress.
     */
    protected void bindButton(TextView operationBtn) {
    	Resources resource = operationBtn.getContext().getResources();
    	// Marks this item as the button's owner before any callback can arrive for it.
    	operationBtn.setTag(R.id.tv_operation, this);
    	if (!TextUtils.isEmpty(packageName) && PackageCache.isValid(packageName)) {
			operationBtn.setText(R.string.baba_common_play);
    	}
    	else if (accessor.isInstalled()) {
			operationBtn.setText(resource.getText(R.string.baba_common_install));
    	}
    	else {
    		int state = downloadManager.getState(adId);
    		// Reuses the last percentage only while the record is still downloading and a progress
    		// callback has already run.
    		if (state == 1 &&
    				!TextUtils.isEmpty(progressText)) {
    			operationBtn.setText(progressText);
    		}
    		else {
        		if (GameCenterAdsManager.isInstallLink(downloadUrl)) {
        			operationBtn.setText(resource.getText(R.string.baba_common_get).toString().toUpperCase());
        		}
        		else {
        			operationBtn.setText(resource.getText(R.string.baba_common_play).toString().toUpperCase());
        		}
    		}
    		
    		// addListener ignores a listener already present, so rebinding the same row does not
    		// add it twice.
    		downloadManager.addListener(downloadListener);
    	}
    }
    
    protected int getFriendCount() {
    	// Computed once and cached, so both calls in bindView and later rebinds show the same
    	// number; with fewer than two contacts 0 is returned and nothing is cached.
    	if (friendCount <= 0) {
    		int contactSize = ContactsFragment.getBabaCount();
    		if (contactSize < 2) return 0;
    		
        	// For example 10 contacts gives 6, nextInt(6) yields 0 to 5, and 0 becomes 1, so the
        	// shown count lies in 1 to 5.
        	contactSize = contactSize * 2 / 3;
        	friendCount = (new Random()).nextInt(contactSize);
        	if (friendCount == 0) friendCount = 1;
    	}
    	
    	return friendCount;
    }

    @Override
    public void bindView(ViewCache viewCache, int position, View view, ViewGroup parent) {
    	Resources resource = view.getContext().getResources();

    	operationView = (TextView)viewCache.getView2(R.id.tv_operation);
    	bindButton(operationView);
    	viewCache.getView2(R.id.fl_operation).setOnClickListener(clickListener);
        ((TextView) viewCache.getView2(R.id.tv_game_name)).setText(title);
        ((TextView) viewCache.getView2(R.id.tv_game_des)).setText(description);
        ((SimpleDraweeView) viewCache.getView2(R.id.iv_game_head)).setImageURI(logoUrl);
        ((TextView) viewCache.getView2(R.id.tv_index)).setText("" + (position - index));
        ((TextView) viewCache.getView2(R.id.tv_player_number))
        	.setText(getFriendCount() > 0 ? 
        			resource.getString(R.string.baba_gamecenter_frienddesc, "" + getFriendCount()) + "\n" +
        			resource.getString(R.string.baba_gamecenter_peopledesc, "" + players)
        			: resource.getString(R.string.baba_gamecenter_peopledesc, "" + players));
        
        // Read by the download callbacks to confirm the button still shows this ad.
        operationView.setTag(adId);
    }
    
    @Override
    public int getLayoutId() {
        return R.layout.list_item_game;
    }

    @Override
    public View createView(Context context, ViewCache viewCache, int position, ViewGroup parent) {
        View item = super.createView(context, viewCache, position, parent);
        // Each id registered here is one that bindView later reads through getView2.
        viewCache.setViewFor(item, R.id.iv_game_head);
        viewCache.setViewFor(item, R.id.tv_operation);
        viewCache.setViewFor(item, R.id.tv_game_name);
        viewCache.setViewFor(item, R.id.tv_game_des);
        viewCache.setViewFor(item, R.id.tv_player_number);
        viewCache.setViewFor(item, R.id.tv_index);
        viewCache.setViewFor(item, R.id.fl_operation);
        return item;
    }

    public static GameAdItem fromAdInfo(GameCenterAdInfoPB adInfo, int index) {
        // A null record gives null, which the fragment adds to its list as it is.
        if (adInfo == null) return null;
        
        GameAdItem item = new GameAdItem();
        item.adId = adInfo.ad_id;
        item.description = adInfo.app_abstract;
        item.downloadUrl = adInfo.app_download_url;
        item.logoUrl = adInfo.app_logo_url;
        item.packageName = adInfo.app_open;
        // app_players is boxed; when it is absent players stays 0.
        if (adInfo.app_players != null)
            item.players = adInfo.app_players;
        item.title = adInfo.app_title;
        item.index = index;
        // 1 marks a plain ad row; the title uses 2 and the joint ad 3.
        item.viewType = 1;
        
        return item;
    }
}
