/*
 * Shows a full-screen launch ad, either a self-served soma image ad (launch type 1) or a Facebook
 * or AdMob native ad (type 2), and closes it after a timeout, a skip tap or a click. onCreate
 * fetches the ad from LaunchAdsManager or AdsManager and finishes at once if it is missing or not
 * loaded; otherwise it binds the views, resets the manager's ready flag and records the show time.
 * A delayed dismissRunnable (4 s for soma, 5 s for native), the skip view and ad clicks all lead
 * to dismiss, which runs finishLaunch 500 ms later and may reopen MainTabActivity. For a native
 * ad, finishLaunch can hand the ad to LaunchAdsManager and play two shrink animations toward a tab
 * icon before finishing. Static fields keep the skip flag and the show counters across instances.
 */
package com.braranor.cocovoice.activity.ad.launch;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;

import com.obrilia.android.http.HttpRequest;
import com.obrilia.android.util.FileCacheStore;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.ad.AdsManager;
import com.braranor.cocovoice.activity.ad.BaseAd;
import com.braranor.cocovoice.activity.ad.GameCenterAdsManager;
import com.braranor.cocovoice.activity.base.CocoBaseActivity;
import com.braranor.cocovoice.activity.cache.UserPrefs;
import com.braranor.cocovoice.activity.chat.BaseCallActivity;
import com.braranor.cocovoice.activity.chat.voip.AdClickHandler;
import com.braranor.cocovoice.activity.chat.voip.VoipManager;
import com.braranor.cocovoice.activity.setting.LanguageManager;
import com.braranor.cocovoice.activity.tab.MainTabActivity;
import com.braranor.cocovoice.bizlogicservice.MiscRpcRequests;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.uiwidget.FacebookAdLayout;
import com.braranor.cocovoice.uiwidget.GoogleAdLayout;
import com.braranor.cocovoice.uiwidget.VerticalHideLayout;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.TrackingUtil;
import com.braranor.cocovoice.utils.device.ScreenUtil;
import com.makeramen.rounded.RoundedImageView;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class LaunchAdsActivity extends CocoBaseActivity implements VerticalHideLayout.HideListener {
    private LinearLayout adsLayout;
    private View contentLayout;
    private SimpleDraweeView contentImage;
    private View skipView;

    /**
     * This is one shared instance, so the click and skip handlers can cancel the same pending
     * auto-dismiss with removeCallbacks.
     */
    private Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };
    /**
     * Read by animateToTabIcon as part of the target Y for the second shrink animation.
     */
    public static int titleBarHeight;
    // Set by CallsFragment: the height of the highlight rows above the featured ad in the calls list.
    public static int extraHeight;

    private BaseAd nativeAdModel;

    private BaseSomaAdsModel adModel;

    /**
     * The image load and the 1 s intro delay can finish in either order. Each side sets its own
     * flag, and whichever comes second shows the content and starts this animation.
     */
    private Animatable mediaAnimation;
    private boolean introDelayPassed;
    private boolean imageLoaded;

    private int launchType; // 1 == soma, 2 == fb/google

    /**
     * Compared in dismiss with BaseCallActivity.startNanos to tell whether this screen was created
     * after the call screen.
     */
    private long startNanos; // onCreate时间

    private static boolean skipNextLaunch; // 为true时下次onCreate直接finish()
    private static long lastShowTime = -1; // 上次触发展示kAdShow的时间
    /**
     * These static counters live as long as the process and together throttle the kAdShow event in
     * showSomaAd.
     */
    private static int showCount; // 展示过的次数

    /**
     * Set whenever onCreate finishes early; finishLaunch then clears the manager's launch ad
     * instead of storing one.
     */
    private boolean skipAds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BabaApplication.logStartTime("LaunchAdsActivity onCreate");
        // Full-screen flags are applied before setContentView, so the splash never lays out under
        // the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        startNanos = System.nanoTime();

        setContentView(R.layout.activity_launch_new);

        // The skip request is one-shot: it is cleared here, so only this launch is skipped.
        if (skipNextLaunch) {
            skipNextLaunch = false;
            skipAds = true;
            finish();
            return;
        }

        adsLayout = (LinearLayout) findViewById(R.id.facebook_google_ads_layout);
        contentLayout = findViewById(R.id.content);
        contentImage = (SimpleDraweeView) findViewById(R.id.content_iv);
        skipView = findViewById(R.id.skip_click);

        // A missing extra gives -1, which falls into the final else and finishes at once.
        launchType = getIntent().getIntExtra("key_launchad_type", -1);

        if (launchType == 1) {
            adModel = LaunchAdsManager.getInstance().getAdsModel();
            // For a LinkAdsModel, isLoaded means the media image is already in the file cache, so
            // loadAdImage can read it from disk.
            if (adModel == null || !adModel.isValid() || !adModel.isLoaded() ) {
                skipAds = true;
                finish();
                return;
            }

            showSomaAd();
            LaunchAdsManager.getInstance().initAdType(); // 初始化展示类型
            LaunchAdsManager.getInstance().setAdReady(false); //广告展示之后需要重置
            UserPrefs.setAdsShowTime("ads.app.start");
        } else if (launchType == 2) {
            nativeAdModel = AdsManager.getInstance().findAd("ads.app.start");
            if (nativeAdModel == null || !nativeAdModel.isLoaded()) {
                skipAds = true;
                finish();
                return;
            }

            // The source's native object must exist, because showNativeAd binds it into a layout.
            if (nativeAdModel.isFacebookAd() && nativeAdModel.getFacebookNative() == null) {
                skipAds = true;
                finish();
                return;
            }

            if (nativeAdModel.isAdMobAd() && nativeAdModel.getAdMobNative() == null) {
                skipAds = true;
                finish();
                return;
            }

            showNativeAd();
            LaunchAdsManager.getInstance().initAdType(); // 初始化展示类型
            LaunchAdsManager.getInstance().setAdReady(false); // 广告展示之后需要重置
            UserPrefs.setAdsShowTime("ads.app.start");
        } else {
            skipAds = true;
            finish();
        }
    }

    /**
     * Binds the soma image and its click and skip handlers, schedules the 1 s intro and the 4 s
     * auto-dismiss, and reports the show.
     */
    private void showSomaAd() {
        // When not opened from cocovoice, the content is shown at once instead of waiting for both
        // the image and the intro delay.
        if(!getIntent().getBooleanExtra("key_fromcocovoice", false)) {
            showContent();
        }

        adsLayout.setVisibility(View.GONE); // link model
        if (adModel.getType() == 0 && AdClickHandler.isGameCenterUrl(adModel.getDownloadUrl())) {
            GameCenterAdsManager.getInstance().getGameCenterAds(true);
        }

        contentImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String downloadUrl = adModel.getDownloadUrl();

                // A fresh UUID per click tags both the target URL and the kAdClick event, so the
                // two can be matched.
                String trackId = UUID.randomUUID().toString();
                // A URL that already has a query gets "&somatrackid=" plus the UUID appended; a
                // URL without one gets "?somatrackid=" plus the UUID.
                if (downloadUrl.contains("?")) {
                    downloadUrl += "&somatrackid=" + trackId;
                } else {
                    downloadUrl += "?somatrackid=" + trackId;
                }

                if(adModel.getType() == 1) {//浏览器
                    dismiss();
                    // dismiss posts its own finishLaunch runnable, so removing dismissRunnable
                    // only stops a second, timer-driven dismiss.
                    getHandler().removeCallbacks(dismissRunnable);
                    AppUtils.openUrl(LaunchAdsActivity.this, downloadUrl);
                }else if(adModel.getType() == 0) {//连接
                    getHandler().removeCallbacks(dismissRunnable);
                    Uri uri = Uri.parse(downloadUrl);

                    // 非信任域名时主动关闭闪屏
                    if (!HttpRequest.isTrustedDomain(Uri.parse(downloadUrl).getHost())) {
                        dismiss();
                    }

                    // This one-element array serves as an out parameter: it starts at 0 and
                    // handleUriWithResult may overwrite it.
                    int[] launchType = new int[] { 0 };
                    AdClickHandler.handleUriWithResult(LaunchAdsActivity.this, uri, false, launchType);
                    if (launchType[0] == 1) {
                        // App started, kill ourselves
                        dismiss();
                    }

                    // Type 0 always finishes here, whether or not dismiss ran above. Any type
                    // other than 0 or 1 only records tracking below, and the splash stays until
                    // the timer fires.
                    finish();
                }

                // Click tracking runs after either branch, with the same trackId that was appended
                // to the URL.
                Map<String, String> map = new HashMap<String, String>();
                map.put("adkey", "app.start");
                if (adModel != null) {
                    map.put("adunit", adModel.getAd_id() + "");
                }
                map.put("adsource", "soma");
                map.put("adtrackid", trackId);
                TrackingUtil.trackAdInstall("kAdClick", map);
                MiscRpcRequests.trackAdImpressionWithId(adModel.getAd_id(), "ads.app.start");
            }
        });
        loadAdImage(adModel, contentImage);
        skipView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                getHandler().removeCallbacks(dismissRunnable);
            }
        });

        /*
         * 可跳过显示时间 目前是1秒
         */
        postDelayedSafely(new Runnable() {
            @Override
            public void run() {
                // The delayed post can run after the activity has been destroyed; in that case it
                // touches no views.
                if (isDestroyedState()) {
                    return;
                }

                introDelayPassed = true;
                if (mediaAnimation != null) {
                    mediaAnimation.start();
                }
                if (imageLoaded) {
                    showContent();
                }
            }
        }, 1000);

        /*
         * 闪屏显示时间 目前是4s,时间到自动消失，如果有动画也会消失，同样点击屏幕会取消这次倒计时，并销毁
         */
        postDelayedSafely(dismissRunnable, 4000);

        // kAdShow is sent on the first show, on every tenth show, or when more than 3,600,000 ms
        // have passed since the last one. For example, showCount 0 sends, counts 1 to 9 send only
        // if an hour has passed or lastShowTime is not yet set, and count 10 sends again.
        long currentTime = System.currentTimeMillis();

        // 每10次统计一下进入量
        if (showCount % 10 == 0 || lastShowTime <= 0 || (currentTime
                - lastShowTime > 60 * 60 * 1000)) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("adkey", "app.start");
            if (adModel != null) {
                map.put("adunit", adModel.getAd_id() + "");
            }
            map.put("adsource", "soma");
            TrackingUtil.trackAdInstall("kAdShow", map);
            lastShowTime = currentTime;
        }
        // The counter increases on every show, reported or not, which keeps the every-tenth rule.
        showCount++;

        // Unlike kAdShow, this server report is sent on every show.
        MiscRpcRequests.trackAdWithId(adModel.getAd_id(), "ads.app.start");
    }

    /**
     * Hides the soma image, shows the native container, and inflates the Facebook or AdMob layout
     * for the ad.
     */
    private void showNativeAd() {
        contentImage.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
        adsLayout.setVisibility(View.VISIBLE);

        // Facebook is checked first, so an ad that reports both sources gets the Facebook layout.
        if (nativeAdModel.isFacebookAd() && nativeAdModel.getFacebookNative() != null) {
            FacebookAdLayout fbal = new FacebookAdLayout(this, true,this);
            adsLayout.addView(fbal);
            fbal.bindAd(nativeAdModel.getFacebookNative());
        }else if (nativeAdModel.isAdMobAd() && nativeAdModel.getAdMobNative() != null) {
            GoogleAdLayout gal = new GoogleAdLayout(this, true,this);
            adsLayout.addView(gal);
            gal.bindAd(nativeAdModel.getAdMobNative());
        }

        skipView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting adReady to true makes finishLaunch take its plain finish branch, with no
                // hand-off to LaunchAdsManager and no animation.
                LaunchAdsManager.getInstance().setAdReady(true);
                dismiss();
                getHandler().removeCallbacks(dismissRunnable);
            }
        });

        final RoundedImageView iconView = (RoundedImageView) findViewById(R.id.ads_icon_temp);
        // This is the default drawable for the temporary icon. It is replaced by the app icon for
        // an AdMob install ad, or by the logo of a content ad when one exists.
        Drawable bitmap = getResources().getDrawable(R.drawable.ic_appoftheday);

        // The AdMob icon is read only when there is no Facebook native object.
        if (!nativeAdModel.isLoaded() || nativeAdModel.getFacebookNative() == null) {
            if (nativeAdModel.isLoaded() && nativeAdModel.getAdMobNative() != null) {
                NativeAd googleNativeAd = nativeAdModel.getAdMobNative();
                if (googleNativeAd instanceof NativeAppInstallAd) {
                    bitmap = ((NativeAppInstallAd) googleNativeAd).getIcon().getDrawable();
                }else if(googleNativeAd instanceof NativeContentAd){
                    NativeAd.Image  image = ((NativeContentAd)googleNativeAd).getLogo();
                    if(image != null) {
                        bitmap = image.getDrawable();
                    }
                }
            }
        }

        iconView.loadImage(null, bitmap);

        /*
         * 闪屏显示时间 目前是5s,时间到自动消失，点击屏幕会取消这次倒计时，并销毁
         */
        postDelayedSafely(dismissRunnable, 5000);

        // Reported once per displayed native ad, split by source.
        if (nativeAdModel.isFacebookAd()) {
            MiscRpcRequests.trackAdClick("ads.app.start");
        } else if (nativeAdModel.isAdMobAd()) {
            MiscRpcRequests.trackAdSecondSourceClick("ads.app.start");
        }
    }

    /**
     * Loads the ad media from the local cache file for its media URL through Fresco, with
     * animations set to autoplay. For LinkAdsModel and APPAdsModel, a listener resizes the view
     * and then joins the intro-delay handshake. Other model types get no listener, so imageLoaded
     * never turns true and the content is shown only if showSomaAd showed it at once.
     */
    public void loadAdImage(BaseSomaAdsModel adsModel, SimpleDraweeView simpleDraweeView) {
        String cachePath = FileCacheStore.getCacheFilePathByUrl(adsModel.getMediaUrl());
        // Only the cached file is read here; nothing is fetched from the network, so the media
        // must already be downloaded.
        String url = "file://" + cachePath;
        Uri uri = Uri.parse(url);
        BaseControllerListener listener = null;
        if (adsModel instanceof LinkAdsModel) {
            final SimpleDraweeView imageView = simpleDraweeView;
            listener = new BaseControllerListener() {
                @Override
                public void onFinalImageSet(String id, @Nullable Object imageInfo,
                                            @Nullable Animatable anim) {
                    applyImageInfo(id, (ImageInfo) imageInfo, anim);
                }

                public void applyImageInfo(String id, @Nullable final ImageInfo info,
                                           @Nullable Animatable anim) {
                    if (info != null) {
                        ViewGroup.LayoutParams params = imageView.getLayoutParams();
                        params.width = ScreenUtil.getScreenWidth();

                        // The height keeps the image's aspect ratio at full screen width,
                        // multiplying before dividing in integer math. For example, width 1080
                        // with a 600×900 image gives 1080*900/600 = 1620. A zero width leaves the
                        // height unchanged, which avoids dividing by zero.
                        if (info.getWidth() != 0) {
                            params.height = ScreenUtil.getScreenWidth() * info.getHeight() / info.getWidth();
                        }

                        imageView.setLayoutParams(params);
                    }

                    // The animation is stored so the intro runnable can start it if the image
                    // arrives first.
                    mediaAnimation = anim;
                    imageLoaded = true;
                    if (introDelayPassed && anim != null) {
                        anim.start();
                    }

                    // Content appears only once the 1 s intro has also passed; otherwise the intro
                    // runnable shows it.
                    if (introDelayPassed) {
                        showContent();
                    }
                }
            };
        }
        else if (adsModel instanceof APPAdsModel) {
            final SimpleDraweeView imageView = simpleDraweeView;
            listener = new BaseControllerListener() {
                @Override
                public void onFinalImageSet(String id, @Nullable Object imageInfo,
                                            @Nullable Animatable anim) {
                    applyImageInfo(id, (ImageInfo) imageInfo, anim);
                }

                public void applyImageInfo(String id, @Nullable final ImageInfo info,
                                           @Nullable Animatable anim) {
                    if (info != null) {
                        ViewGroup.LayoutParams params = imageView.getLayoutParams();
                        params.width = ScreenUtil.getScreenWidth();

                        // Same sizing as the link-ad listener: for example, 1080 wide with a
                        // 400×200 image gives 1080*200/400 = 540.
                        if (info.getWidth() != 0) {
                            params.height = ScreenUtil.getScreenWidth() * info.getHeight() / info.getWidth();
                        }

                        imageView.setLayoutParams(params);
                    }
                    mediaAnimation = anim;
                    imageLoaded = true;
                    if (introDelayPassed && anim != null) {
                        anim.start();
                    }

                    if (introDelayPassed) {
                        showContent();
                    }
                }
            };
        }

        // Autoplay is on, but starting mediaAnimation explicitly covers the case where the image
        // is set before the intro delay ends.
        DraweeController draweeController = Fresco.newDraweeControllerBuilder().setUri(uri)
                .setControllerListener(listener).setAutoPlayAnimations(true)
                .build();

        simpleDraweeView.setController(draweeController);
    }

    private void showContent() {
        contentLayout.setVisibility(View.VISIBLE);
    }


    /**
     * Each call posts its own finishLaunch 500 ms later and does not cancel dismissRunnable, which
     * is why the click and skip handlers remove it themselves.
     */
    private void dismiss() {
        postDelayedSafely(new Runnable() {
            @Override
            public void run() {
                finishLaunch();
            }
        }, 500);

        // activity处于正常起来状态
        if (getIntent().getBooleanExtra("key_fromcocovoice", false) && LoginedUserManager.getCurrentUser() != null && isTaskRoot() && (startNanos > BaseCallActivity.startNanos || !VoipManager.isInCall())) {
            // Reached only when opened from cocovoice, a user is logged in, this is the task root,
            // and either it started after the last call screen or no call is active. The last tab
            // index restores the previous tab, and CLEAR_TOP reuses an existing MainTabActivity.
            int index = UserPrefs.getLastTabIndex();
            Intent intent = new Intent();
            intent.putExtra("tabActiveIndex",
                    index);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setClass(this, MainTabActivity.class);
            startActivity(intent);
        }

        // Clears any pending skip request, so after a dismiss the next launch shows its ad unless
        // setSkipNextLaunch(true) is called again.
        skipNextLaunch = false;
    }

    public static void setSkipNextLaunch(boolean skip) {
        skipNextLaunch = skip;
    }

    /**
     * launchType must be 1 (soma) or 2 (native); any other value makes onCreate finish at once.
     */
    public static void start(Activity from,boolean fromcocovoice, int launchType) {
        Intent intent = new Intent(from, LaunchAdsActivity.class);
        intent.putExtra("key_fromcocovoice", fromcocovoice);
        intent.putExtra("key_launchad_type", launchType);
        from.startActivity(intent);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Once finish() has been called, touches are swallowed and reach no view.
        if (!isFinishing()) {
            return super.dispatchTouchEvent(ev);
        }
        return true;
    }

    /**
     * The hide callback finishes at once, without dismiss's 500 ms delay, the main tab relaunch or
     * the shrink animations.
     */
    @Override
    public void closeAd() {
        finish();
    }

    @Override
    public void finish() {
        super.finish();

        // Empty enter and exit animations stop the system transition from playing over the
        // splash's own animations.
        overridePendingTransition(R.anim.empty_anim,
                R.anim.empty_anim);

        // The loaded native ad's view is detached from its parent so it is not left attached to
        // this closing activity's views.
        if (nativeAdModel != null && nativeAdModel.isLoaded()) {
            nativeAdModel.removeViewFromParent();
        }
    }

    /**
     * Decides how the splash ends: a plain finish, a finish that stores the native ad, or two
     * shrink animations toward the tab icon.
     */
    private void finishLaunch() {
        // Soma ads and a missing native ad always finish directly.
        if (launchType == 1 || nativeAdModel == null) {
            finish();
            return;
        }

        // An early-finished launch or a skip tap (which sets adReady) clears the stored launch ad.
        if (skipAds || LaunchAdsManager.getInstance().isAdReady()) {
            LaunchAdsManager.getInstance().setLaunchAd(null);

            finish();
            return;
        }

        // Otherwise the native ad is stored in LaunchAdsManager before the splash closes.
        LaunchAdsManager.getInstance().setLaunchAd(nativeAdModel);

        final MainTabActivity mainTab = MainTabActivity.instance;
        // With no main tab instance, or when handleBackInTabFragment returns false, the ad
        // position is set to 0 and a refresh is notified, and the splash finishes without
        // animating.
        if (mainTab == null || !mainTab.handleBackInTabFragment()) {
            LaunchAdsManager.getInstance().setAdPosition(0);
            LaunchAdsManager.getInstance().notifyLaunchAdRefresh();
            finish();
            return;
        }

        // 第一层动画
        float animatePivotY = 0;

        // The pivot Y is the icon's window Y plus half its layout height; for example, an icon at
        // y=800 with height 120 gives 860. If ads_icon is absent, the pivot stays 0, the top edge.
        View adIcon = findViewById(R.id.ads_icon);
        if (adIcon != null) {
            int[] location = new int[2];
            adIcon.getLocationInWindow(location);
            int iconY = location[1];
            animatePivotY = (iconY + adIcon.getLayoutParams().height / 2);
        }

        AnimationSet set = new AnimationSet(true);
        set.setDuration(300);
        set.setInterpolator(new DecelerateInterpolator());
        // The content shrinks to nothing around the parent's horizontal centre and the absolute
        // pivot Y, fading out over 300 ms with deceleration.
        ScaleAnimation scale = new ScaleAnimation(1.0f, 0f, 1.0f, 0f,
                Animation.RELATIVE_TO_PARENT, 0.5f,
                Animation.ABSOLUTE, animatePivotY);
        AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);
        set.addAnimation(scale);
        set.addAnimation(alpha);

        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The second stage is posted instead of run inside the animation callback, so the
                // content is hidden and the new animation starts on a later message.
                postSafely(new Runnable() {
                    @Override
                    public void run() {
                        contentLayout.setVisibility(View.GONE);
                        animateToTabIcon();
                    }
                });

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // The temporary icon layer is made visible before the first stage, so it remains on screen
        // after the content is hidden.
        findViewById(R.id.ads_icon_layout_temp).setVisibility(View.VISIBLE);

        contentLayout.startAnimation(set);
    }

    /**
     * Second stage: fades the temporary icon and shrinks it toward the tab icon's position, then
     * finishes the activity.
     */
    private void animateToTabIcon() {
        // 第二层动画
        final View iconTemp = findViewById(R.id.ads_icon_layout_temp);
        int[] location = new int[2];
        iconTemp.getLocationInWindow(location);

        AnimationSet set = new AnimationSet(true);
        set.setDuration(300);
        set.setInterpolator(new DecelerateInterpolator());

        AlphaAnimation alphaAni = new AlphaAnimation(1.0f, 0.0f);

        // ABSOLUTE pivots are measured from the view's own origin, so the screen target is
        // converted by subtracting its window position. For example, 40 dp as 120 px with the view
        // at x=300 gives a pivot of -180. In RTL the target is measured from the right edge
        // instead.
        float animatePivotX = AppUtils.dp2px(40) - location[0];
        if (LanguageManager.isRtl()) {
            animatePivotX = ScreenUtil.getScreenWidth() - AppUtils.dp2px(40) - location[0] ;
        }

        // The target Y is 110 dp plus the title bar and status bar heights, minus the view's
        // window Y.
        float animatePivotY = AppUtils.dp2px(110) + titleBarHeight + AppUtils.getStatusBarHeight() - location[1];

        ScaleAnimation scale = new ScaleAnimation(1.0f, 0f, 1.0f, 0f,
                Animation.ABSOLUTE, animatePivotX,
                Animation.ABSOLUTE, animatePivotY);
        set.addAnimation(alphaAni);
        set.addAnimation(scale);

        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The activity closes only after the second stage ends.
                finish();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        iconTemp.startAnimation(set);
    }
}
