/*
 * Binds a joint ad row: the same game fields and download button as a plain ad, plus up to three
 * cover images from the joint record's cover list. fromJointInfo copies the nested base ad record
 * and the cover URLs; bindView fills the shared fields as its parent does but shows no rank, then
 * sizes the cover strip to the screen width and loads each image. Tapping a cover opens the
 * picture viewer at that cover's position in the full list.
 */
package com.braranor.cocovoice.activity.gamecenter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.util.CustomPictureViewerActivity;
import com.braranor.cocovoice.uiwidget.ViewCache;
import com.braranor.cocovoice.uiwidget.image.ImageViewEx;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.device.ScreenUtil;
import com.selvevik.javaserver.misc.proto.GameCenterAdInfoPB;
import com.selvevik.javaserver.misc.proto.GameCenterJointAdInfoPB;

import java.util.List;

public class GameJointAdItem extends GameAdItem {
    /**
     * Taken as it is from the joint record's cover list; may be null or empty.
     */
    private List<String> coverUrls;
    
    private View.OnClickListener coverClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each cover passes its own position, 0, 1 or 2, with the whole list so the viewer can
            // page through it.
            switch (v.getId()) {
            case R.id.iv_cover1:
                CustomPictureViewerActivity.start(v.getContext(), coverUrls, 0);
                break;
            case R.id.iv_cover2:
                CustomPictureViewerActivity.start(v.getContext(), coverUrls, 1);
                break;
            case R.id.iv_cover3:
                CustomPictureViewerActivity.start(v.getContext(), coverUrls, 2);
                break;
            }
        }
    };
    
    @Override
    public void bindView(ViewCache viewCache, int position, View view, ViewGroup parent) {
    	Resources resource = view.getContext().getResources();

    	operationView = (TextView)viewCache.getView2(R.id.tv_operation);
    	// Ties the button to this item and may register its download listener, as for a plain ad.
    	bindButton(operationView);
    	viewCache.getView2(R.id.fl_operation).setOnClickListener(clickListener);
        ((TextView) viewCache.getView2(R.id.tv_game_name)).setText(title);
        ((TextView) viewCache.getView2(R.id.tv_game_des)).setText(description);
        ((SimpleDraweeView) viewCache.getView2(R.id.iv_game_head)).setImageURI(logoUrl);
        ((TextView) viewCache.getView2(R.id.tv_player_number))
        	.setText(getFriendCount() > 0 ? 
        			resource.getString(R.string.baba_gamecenter_frienddesc, "" + getFriendCount()) + "\n" +
        			resource.getString(R.string.baba_gamecenter_peopledesc, "" + players)
        			: resource.getString(R.string.baba_gamecenter_peopledesc, "" + players));
        
        // Read by the download callbacks to confirm the button still shows this ad.
        operationView.setTag(adId);
        
        // Covers
        
        if (coverUrls == null || coverUrls.size() == 0) {
            // Hidden when there are no covers, or when the only cover URL is empty.
            viewCache.getView2(R.id.ll_images).setVisibility(View.GONE);
        }
        else if (coverUrls.size() == 1 && TextUtils.isEmpty(coverUrls.get(0))) {
            viewCache.getView2(R.id.ll_images).setVisibility(View.GONE);
        }
        else {
            viewCache.getView2(R.id.ll_images).setVisibility(View.VISIBLE);

            // The width is used only when the strip has no layout params; otherwise only its
            // height changes. For example a 1080 px screen at 3 px per dp gives width 1080 - 96 =
            // 984 and height (1080 - 162) * 16 / 27 = 544.
            int imageWidth = ScreenUtil.getScreenWidth() - AppUtils.dpToPx(32);
            int imageHeight = (ScreenUtil.getScreenWidth() - AppUtils.dpToPx(54)) * 16 / 27;
            
            ViewGroup.LayoutParams params = viewCache.getView2(R.id.ll_images).getLayoutParams();
            if (params == null) {
                params = new ViewGroup.LayoutParams(imageWidth, imageHeight);
            }
            else {
                params.height = imageHeight;
            }
            viewCache.getView2(R.id.ll_images).setLayoutParams(params);

            // One placeholder color is shared by up to three image loads.
            ColorDrawable holder = new ColorDrawable(resource.getColor(R.color.color_f0f0f0));
            
            ((ImageViewEx)viewCache.getView2(R.id.iv_cover1)).loadImage(coverUrls.get(0), holder);
            // The first cover always loads once the strip shows; later slots depend on the list
            // size, and URLs past the third are not shown.
            viewCache.getView2(R.id.iv_cover1).setOnClickListener(coverClickListener);
            if (coverUrls.size() >= 2) {
                viewCache.getView2(R.id.iv_cover2).setVisibility(View.VISIBLE);
                ((ImageViewEx)viewCache.getView2(R.id.iv_cover2)).loadImage(coverUrls.get(1), holder);
                viewCache.getView2(R.id.iv_cover2).setOnClickListener(coverClickListener);
            } else {
                // INVISIBLE keeps the slot's space, and clearing the listener stops a recycled
                // view opening a cover this row lacks.
                viewCache.getView2(R.id.iv_cover2).setVisibility(View.INVISIBLE);
                viewCache.getView2(R.id.iv_cover2).setOnClickListener(null);
            }
            if (coverUrls.size() >= 3) {
                viewCache.getView2(R.id.iv_cover3).setVisibility(View.VISIBLE);
                ((ImageViewEx)viewCache.getView2(R.id.iv_cover3)).loadImage(coverUrls.get(2), holder);
                viewCache.getView2(R.id.iv_cover3).setOnClickListener(coverClickListener);
            } else {
                viewCache.getView2(R.id.iv_cover3).setVisibility(View.INVISIBLE);
                viewCache.getView2(R.id.iv_cover3).setOnClickListener(null);
            }
        }
    }
    
    @Override
    public int getLayoutId() {
        return R.layout.list_item_game_join;
    }

    @Override
    public View createView(Context context, ViewCache viewCache, int position, ViewGroup parent) {
        // super is GameAdItem.createView, which already registers most of these ids plus tv_index;
        // they are registered again here.
        View item = super.createView(context, viewCache, position, parent);
        viewCache.setViewFor(item, R.id.iv_game_head);
        viewCache.setViewFor(item, R.id.tv_operation);
        viewCache.setViewFor(item, R.id.tv_game_name);
        viewCache.setViewFor(item, R.id.tv_game_des);
        viewCache.setViewFor(item, R.id.tv_player_number);
        viewCache.setViewFor(item, R.id.fl_operation);
        viewCache.setViewFor(item, R.id.ll_images);
        viewCache.setViewFor(item, R.id.iv_cover1);
        viewCache.setViewFor(item, R.id.iv_cover2);
        viewCache.setViewFor(item, R.id.iv_cover3);
        return item;
    }

    public static GameJointAdItem fromJointInfo(GameCenterJointAdInfoPB jointInfo) {
        // A null record gives null; a null base throws, since every field but the covers comes
        // from it.
        if (jointInfo == null) return null;
        
        GameCenterAdInfoPB adInfo = jointInfo.base;
        if (adInfo == null)
            throw new IllegalArgumentException("base GameAdInfo is null");
        
        GameJointAdItem item = new GameJointAdItem();
        item.adId = adInfo.ad_id;
        item.description = adInfo.app_abstract;
        item.downloadUrl = adInfo.app_download_url;
        item.logoUrl = adInfo.app_logo_url;
        item.packageName = adInfo.app_open;
        if (adInfo.app_players != null)
            item.players = adInfo.app_players;
        item.title = adInfo.app_title;
        // index stays 0, since this row shows no rank.
        item.coverUrls = jointInfo.cover_url;
        // 3 marks a joint ad row.
        item.viewType = 3;
        
        return item;
    }
}
