/*
 * A news list row that shows one ad, either a self-served ad described by SomaNewsAdInfo or a
 * Facebook or AdMob native ad fetched through AdsManager when the item is built. The ad kind and
 * its load state decide the layout in getItemLayout, creatItemView registers every ad view id in
 * the holder, and drawItemView binds the matching views and records ids or keys as pending with
 * NewsAdsManager. Because getItemLayout checks the load state on each call, a network ad that is
 * not loaded gets the empty layout and nothing is bound. Clicks on self-served ads open their
 * action link and report the click.
 */
package com.braranor.cocovoice.activity.news.data;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.MediaView;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.ad.AdsManager;
import com.braranor.cocovoice.activity.ad.BaseAd;
import com.braranor.cocovoice.activity.ad.news.NewsAdModel;
import com.braranor.cocovoice.activity.ad.news.NewsAdsManager;
import com.braranor.cocovoice.activity.ad.news.SomaNewsAdInfo;
import com.braranor.cocovoice.activity.base.CocoBaseActivity;
import com.braranor.cocovoice.activity.chat.util.PageUtil;
import com.braranor.cocovoice.bizlogicservice.MiscRPCRequestServiceImpl;
import com.braranor.cocovoice.uiwidget.ListItemViewHolder;
import com.braranor.cocovoice.utils.HelperFunc;
import com.braranor.cocovoice.utils.ImageManager;

import java.util.List;

@SuppressWarnings("deprecation")
public final class NewsAdItem extends BaseNewsItemData
{
    
    /**
     * Network ad for this row; stays null for self-served ads and may be null or unloaded for
     * network ads.
     */
    private BaseAd ad;
    private NewsAdModel adModel;
    /**
     * Picture controllers are built once per item and reused on later draws, so rebinding a
     * recycled view reuses the same controller instead of building a new one.
     */
    private DraweeController firstPicController;
    private DraweeController secondPicController;
    private DraweeController thirdPicController;
    
    /**
     * Only network ads ask AdsManager for an ad by key; the result is checked for null and for
     * isLoaded wherever it is used.
     */
    public NewsAdItem(NewsAdModel adModel)
    {
        this.adModel = adModel;
        if (adModel.isFacebookGoogleAd()) {
        	String adKey = adModel.getAdKey();
        	ad = AdsManager.getInstance().getOrLoadAd(adKey);
        }
    }

    /**
     * Builds a Fresco controller for one image URL; every caller here passes true so animated
     * images play on their own.
     */
    private static DraweeController buildController(String url, boolean autoplayAnimations) 
    {
        return Fresco.newDraweeControllerBuilder()
            .setAutoPlayAnimations(autoplayAnimations)
            .setUri(url)
            .build();
    }
    
    @Override
    public int getItemLayout()
    {
        // Starts from the empty ad layout, which is kept when self-served info is missing or has
        // an unknown imgtype, or when the network ad is absent or not loaded.
        int itemLayout = R.layout.item_somanews_ad_empty;
        boolean bigLyout = false;
        if (adModel.isSomaAd()) {
        	SomaNewsAdInfo adInfo = adModel.getSomanewsAdInfo();
        	if (adInfo != null) {
            	// imgtype picks the self-served layout: 1 normal, 2 big, 3 big with several
            	// pictures; for example imgtype 3 yields item_somanews_ad_soma_big_muti.
            	if (adInfo.imgtype == 1) {
            		itemLayout = R.layout.item_somanews_ad_soma_normal;
            	}
            	else if (adInfo.imgtype == 2) {
            		itemLayout = R.layout.item_somanews_ad_soma_big;
            	}
            	else if (adInfo.imgtype == 3) {
            		itemLayout = R.layout.item_somanews_ad_soma_big_muti;
            	}
        	}
        } 
        else if (adModel.isFacebookGoogleAd()) {
        	
        	if (ad != null && ad.isLoaded()) {
        		
	            // The model decides big versus normal; the loaded ad's network, and for AdMob its
	            // format, picks which pair of layouts applies.
	            bigLyout = adModel.isGoogleFacebookBig();
	        	
	        	if (ad.isFacebookAd()) {
	        		itemLayout = bigLyout ? R.layout.item_somanews_ad_fb_big : R.layout.item_somanews_ad_fb_normal;
	        	}
	        	else if (ad.isAdMobAd())
	        	{
	        		NativeAd mNative = ad.getAdMobNative();
	        		// An AdMob native ad that is neither app-install nor content keeps the empty
	        		// layout.
	        		if (mNative instanceof NativeAppInstallAd) {
	        			itemLayout = bigLyout ? R.layout.item_somanews_ad_google_install_big : R.layout.item_somanews_ad_google_install_normal;
	        		}
	        		else if (mNative instanceof NativeContentAd) {
	        			itemLayout = bigLyout ? R.layout.item_somanews_ad_google_content_big : R.layout.item_somanews_ad_google_content_normal;
	        		}
	        	}
        	}
        }
        
        return itemLayout;
    }
    
    @Override
    public int getItemType() 
    {
        return BaseNewsItemData.TYPE_AD;
    }
    
    @Override
    public View creatItemView(Context context, ListItemViewHolder holderParent, int position, ViewGroup parent)
    {
        // All ad ids are registered whatever the layout; most draw steps null-check their lookup
        // since a given layout may hold only some of them.
        View view = super.creatItemView(context, holderParent, position, parent);
        holderParent.set(view, R.id.ads_mediaView);
        holderParent.set(view, R.id.ads_mediaView1);
        holderParent.set(view, R.id.ads_mediaView2);
        holderParent.set(view, R.id.ads_title);
        holderParent.set(view, R.id.ads_action);
        holderParent.set(view, R.id.ads_desc);
        holderParent.set(view, R.id.ads_google_adview);
        holderParent.set(view, R.id.ad_choices_container);
        holderParent.set(view, R.id.ads_logo);
        holderParent.set(view, R.id.bottom_gap);

        // For a loaded Facebook ad, an AdChoicesView is added once per row view here rather than
        // on every draw; the container is cast to LinearLayout and used directly, so the Facebook
        // layouts need a LinearLayout with that id.
        if (ad != null) {
            if ( ad.isFacebookAd() && ad.isLoaded()) {
                com.facebook.ads.NativeAd nativeAd = ad.getFacebookNative();
                LinearLayout adChoicesContainer = (LinearLayout)holderParent.get(R.id.ad_choices_container);
                AdChoicesView adChoicesView = new com.facebook.ads.AdChoicesView(context, nativeAd, true);
                adChoicesContainer.addView(adChoicesView);
            }
        }
        return view;
    }
    
    @Override
    public void drawItemView(ListItemViewHolder holderParent, int position, View convertView, ViewGroup parent)
    {
    	super.drawItemView(holderParent, position, convertView, parent);
    	
    	// Self-served and network ads are drawn by separate paths; a model that is neither gets
    	// only the base drawing.
    	if (adModel.isSomaAd()) {
    		drawSomaAd(holderParent, position, convertView, parent);
    	}
    	else if (adModel.isFacebookGoogleAd()) {
    		drawFacebookGoogleAd(holderParent, position, convertView, parent);
    	}
    }
    
    private void drawSomaAd(ListItemViewHolder holderParent, int position, View convertView, ViewGroup parent)
    {
    	SomaNewsAdInfo adInfo = adModel.getSomanewsAdInfo();
    	if (adInfo != null) {
    		// The ad id is recorded as pending on every draw, including redraws of the same row.
    		NewsAdsManager.addPendingAdId(adInfo.adId);
    		
    		TextView ads_desc = (TextView)holderParent.get(R.id.ads_desc);
            if (ads_desc != null) {
                ads_desc.setText(adInfo.desc);
            }
            
            TextView ads_action = (TextView)holderParent.get(R.id.ads_action);
            View bottomGap = holderParent.get(R.id.bottom_gap);
            if (ads_action != null) {
            	// An empty action hides the button and shows the bottom gap in its place; a
            	// non-empty one does the reverse, so a recycled view gets the right pair.
            	if(TextUtils.isEmpty(adInfo.action)) {
            		ads_action.setVisibility(View.GONE);
            		if (bottomGap != null) {
            			bottomGap.setVisibility(View.VISIBLE);
            		}
            	}
            	else {
            		ads_action.setText(adInfo.action);
            		ads_action.setVisibility(View.VISIBLE);
            		if (bottomGap != null) {
            			bottomGap.setVisibility(View.GONE);
            		}
            	}
            }
            
            List<String> pics = adInfo.pics;
            if (pics != null && pics.size() > 0) {
            	SimpleDraweeView ads_mediaView = (SimpleDraweeView)holderParent.get(R.id.ads_mediaView);
            	if (ads_mediaView != null) {
            		if (firstPicController == null) {
            			String url = pics.get(0);
            			// Only the big layout (imgtype 2) loads the first picture from its raw
            			// URL; the others, and the second and third pictures, go through
            			// getSomanewsAvatarPreUrl.
            			if (adInfo.imgtype != 2) {
        					url = ImageManager.getSomanewsAvatarPreUrl(url);
            			}
            			firstPicController = buildController(url, true);
            		}
            		if (firstPicController != null) {
            			ads_mediaView.setController(firstPicController);
            		}
            	}
                
                // The second and third pictures are bound only when the list holds that many and
                // the layout has the matching views.
                if (pics.size() > 1) {
                	SimpleDraweeView ads_mediaView1 = (SimpleDraweeView)holderParent.get(R.id.ads_mediaView1);
                	if (ads_mediaView1 != null) {
                		if (secondPicController == null) {
                			secondPicController = buildController(ImageManager.getSomanewsAvatarPreUrl(pics.get(1)), true);
                		}
                		ads_mediaView1.setController(secondPicController);
                	}
                }
                
                if (pics.size() > 2) {
                	SimpleDraweeView ads_mediaView2 = (SimpleDraweeView)holderParent.get(R.id.ads_mediaView2);
    				if (ads_mediaView2 != null) {
    					if (thirdPicController == null) {
    						thirdPicController = buildController(ImageManager.getSomanewsAvatarPreUrl(pics.get(2)), true);
                		}
    	 				ads_mediaView2.setController(thirdPicController);
    				}
                }
            }
    	}
    }
    
    private void drawFacebookGoogleAd(ListItemViewHolder holderParent, int position, View convertView, ViewGroup parent) 
	{
    	// Nothing is bound until the network ad has loaded, matching the empty layout
    	// getItemLayout picks for that case.
    	if (ad == null || !ad.isLoaded()) {
    		return;
    	}
    	
    	if (ad.isFacebookAd()) {
    		com.facebook.ads.NativeAd nativeAd = ad.getFacebookNative();	
    		// The media view is bound when the row is registered below.
    		MediaView ads_mediaView = (MediaView)holderParent.get(R.id.ads_mediaView);
            
            TextView ads_title = (TextView)holderParent.get(R.id.ads_title);
            if (ads_title != null) {
                ads_title.setText(nativeAd.getAdHeadline());
            }
            
            TextView ads_desc = (TextView)holderParent.get(R.id.ads_desc);
            if (ads_desc != null) {
                ads_desc.setText(nativeAd.getAdBodyText());
            }
            
            TextView ads_action = (TextView)holderParent.get(R.id.ads_action);
            if (ads_action != null) {
                ads_action.setText(nativeAd.getAdCallToAction());
            }
            
            // Registers the whole row for interaction with the Facebook ad, passing the media view
            // alongside, and then records the ad key as a pending impression.
            nativeAd.registerViewForInteraction(convertView, ads_mediaView);
            
            NewsAdsManager.addPendingImpressionKey(ad.getKey());
			
    	} else if (ad.isAdMobAd()){
    		NativeAd nativeAd = ad.getAdMobNative();
    		// The views are looked up once; each binding below checks that both the ad format and
    		// the ad view class match, so a mismatch binds nothing.
    		View adView = holderParent.get(R.id.ads_google_adview);
    		ImageView ads_logo = (ImageView)holderParent.get(R.id.ads_logo);
    		ImageView ads_mediaView = (ImageView)holderParent.get(R.id.ads_mediaView);
    		TextView ads_title = (TextView)holderParent.get(R.id.ads_title);
    		TextView ads_desc = (TextView)holderParent.get(R.id.ads_desc);
    		TextView ads_action = (TextView)holderParent.get(R.id.ads_action);
    		if (nativeAd instanceof NativeAppInstallAd && adView instanceof NativeAppInstallAdView) {
    			NativeAppInstallAd androidAd = (NativeAppInstallAd)nativeAd;
    			NativeAppInstallAdView adInstallView = (NativeAppInstallAdView)adView;
    			if (ads_logo != null) {
    				adInstallView.setIconView(ads_logo);
    				NativeAd.Image adIcon = androidAd.getIcon();
    				if (adIcon != null && adIcon != null) {
    					ads_logo.setImageDrawable(adIcon.getDrawable());
    				}
    			}
    			if (ads_mediaView != null) {
    				adInstallView.setImageView(ads_mediaView);
    				List<NativeAd.Image> adImages = androidAd.getImages();
    				// Only the first image is shown; an empty list leaves the image view as it
    				// was.
    				if (adImages.size() > 0) {
    					ads_mediaView.setImageDrawable(adImages.get(0).getDrawable());
    				}
    			}
    			if (ads_title != null) {
    				adInstallView.setHeadlineView(ads_title);
    				ads_title.setText(androidAd.getHeadline());
    			}
    			if (ads_desc != null) {
    				adInstallView.setBodyView(ads_desc);
    				ads_desc.setText(androidAd.getBody());
    			}
    			if (ads_action != null) {
    				ads_action.setText(androidAd.getCallToAction());
    			}
    			// The whole ad view is set as the call-to-action view, so a tap anywhere on it
    			// counts; setNativeAd is called after the asset views are assigned.
    			adInstallView.setCallToActionView(adInstallView);
    			adInstallView.setNativeAd(nativeAd);
			}
    		
    		if (nativeAd instanceof NativeContentAd && adView instanceof NativeContentAdView) {
    			NativeContentAd contentAd = (NativeContentAd)nativeAd;
    			NativeContentAdView adContentView = (NativeContentAdView)adView;
    			if (ads_logo != null) {
    				adContentView.setLogoView(ads_logo);
    				NativeAd.Image adLogo = contentAd.getLogo();
    				if (adLogo != null && adLogo != null) {
    					ads_logo.setImageDrawable(adLogo.getDrawable());
    				}
    			}
    			if (ads_mediaView != null) {
    				adContentView.setImageView(ads_mediaView);
    				List<NativeAd.Image> adImages = contentAd.getImages();
    				if (adImages.size() > 0) {
    					ads_mediaView.setImageDrawable(adImages.get(0).getDrawable());
    				}
    			}
    			if (ads_title != null) {
    				adContentView.setHeadlineView(ads_title);
    				ads_title.setText(contentAd.getHeadline());
    			}
    			if (ads_desc != null) {
    				adContentView.setBodyView(ads_desc);
    				ads_desc.setText(contentAd.getBody());
    			}
    			if (ads_action != null) {
    				ads_action.setText(contentAd.getCallToAction());
    			}
    			adContentView.setCallToActionView(adContentView);
    			adContentView.setNativeAd(nativeAd);
			}
    		
    		// The impression key is recorded for any loaded AdMob ad, even when neither format
    		// branch bound anything.
    		NewsAdsManager.addPendingImpressionKey(ad.getKey());
    	}
    }
    
    @Override
    public void onItemClick(Context context)
    {
        super.onItemClick(context);
        
        // Clicks act only for self-served ads with a non-empty action URL; network ads take their
        // clicks through the views registered while drawing.
        if (adModel != null && adModel.isSomaAd()) {
        	SomaNewsAdInfo adInfo = adModel.getSomanewsAdInfo();
        	if (adInfo != null && !TextUtils.isEmpty(adInfo.actionUrl)) {
        		// openGooglePlayLink returns a URL to open in the app, if any; when it is empty
        		// only the click is tracked. The context is cast to CocoBaseActivity, so this row
        		// must be clicked from such an activity.
        		String realUrl = HelperFunc.openGooglePlayLink(context, adInfo.actionUrl);
        		if (!TextUtils.isEmpty(realUrl)) {
        			PageUtil.dealSomaUri((CocoBaseActivity)context, Uri.parse(realUrl), true, null, -1);
        		}
        		MiscRPCRequestServiceImpl.trackSomaAdClick(adInfo.adId, "ads.news.soma");
        	}
        }
    }

	/**
	 * Ads keep no read state, so the read hook does nothing.
	 */
	@Override
	protected void onNewsRead(Context context) {

	}
}
