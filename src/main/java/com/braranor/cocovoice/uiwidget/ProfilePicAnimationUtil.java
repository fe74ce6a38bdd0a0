/*
 * Shows a picture over a container view, growing and fading it in from a source view, then
 * shrinking it back when the picture is tapped. showPic inflates the picture layout into the
 * container and fills the photo view from cached files or a default drawable. It starts a download
 * when the large image is not cached yet. The container field doubles as the showing flag: it is
 * cleared only after the exit animation ends and the view is removed. Download callbacks write
 * into the photoView and progressBar fields, so they update whichever view the latest showPic call
 * inflated.
 */
package com.braranor.cocovoice.uiwidget;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ProgressBar;

import com.obrilia.android.http.AsyncHttpRequestBase;
import com.obrilia.android.http.ResourceAsyncHttpRequestBase;
import com.obrilia.android.util.FileCacheStore;
import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.cocovoice.uiwidget.photoview.PhotoView;
import com.braranor.cocovoice.uiwidget.photoview.PhotoViewAttacher;
import com.braranor.cocovoice.utils.device.ScreenTool;

public class ProfilePicAnimationUtil implements PhotoViewAttacher.OnViewTapListener{

    private PhotoView photoView;
    private ProgressBar progressBar;

    private View sourceView;
    private ViewGroup container;
    private View picView;

    /**
     * Length in milliseconds of both the enter and the exit animation.
     */
    final int animDuration = 150;

    /**
     * Each call inflates and adds a new picture view and replaces the stored view references, so
     * only the most recently shown picture can be dismissed through this object.
     */
    public void showPic(ViewGroup container, View sourceView,String smallUrl, String largeUrl) {
        this.sourceView = sourceView;
        this.container = container;

        // Passing false lets each child keep its own interpolator instead of sharing the set's.
        AnimationSet animationSet = new AnimationSet(false);
        int[] locationOfitem = new int[2];
        sourceView.getLocationOnScreen(locationOfitem);

        int[] locationOfContainer = new int[2];
        container.getLocationOnScreen(locationOfContainer);
        // The scale pivot is measured in picView's coordinates, which start at the container's
        // top-left, so x and y are made relative to the container.
        locationOfitem[0] = locationOfitem[0] - locationOfContainer[0];
        locationOfitem[1] = locationOfitem[1] - locationOfContainer[1];

        int parentWidth = container.getWidth();
        int parentHeight = container.getHeight();

        // A container that has not been laid out yet reports 0, so the screen size is used to keep
        // the scale ratio finite.
        if(parentWidth == 0) parentWidth = ScreenTool.getScreenWidth();
        if(parentHeight == 0) parentHeight = ScreenTool.getScreenHeight();

        float scaleX = sourceView.getWidth() / (float)parentWidth;
        float scaleY = sourceView.getHeight() / (float)parentHeight;
        // The picture starts at half the source-to-container size ratio and grows to full size,
        // pivoting on the source's top-left corner in container pixels; a 200px-wide source in a
        // 1080px container gives scaleX 0.185, so the start scale is about 0.093.
        ScaleAnimation scale = new ScaleAnimation(scaleX/2,1,scaleY/2,1,locationOfitem[0],locationOfitem[1]);
        scale.setDuration(animDuration);
        scale.setInterpolator(new AccelerateDecelerateInterpolator());

        AlphaAnimation alpha = new AlphaAnimation(0, 1);

        alpha.setDuration(animDuration);

        animationSet.addAnimation(alpha);
        animationSet.addAnimation(scale);

        LayoutInflater layoutInflater = LayoutInflater.from(BabaApplication.getAppContext());
        // With attachToRoot false the container only supplies layout params, and the view is added
        // explicitly below.
        picView = layoutInflater.inflate(R.layout.profile_pic, container, false);
        photoView = (PhotoView) picView.findViewById(R.id.photo_view);
        progressBar = (ProgressBar) picView.findViewById(R.id.progressbar);
        progressBar.setMax(100);
        // Stays hidden unless a download of the large image starts.
        progressBar.setVisibility(View.GONE);

        photoView.setOnViewTapListener(this);
        container.addView(picView);

        loadImage(smallUrl, largeUrl, photoView);

        picView.startAnimation(animationSet);
    }

    public boolean isShowing() {
        return container!=null && picView.getParent()==container;
    }

    /**
     * If the large image is cached it is decoded at screen width and nothing is downloaded. If it
     * is not cached, the cached preview or the default avatar is shown and the large image is
     * downloaded. Without a large URL only the preview or the avatar is shown.
     */
    private void loadImage(String previewUrl, String imageUrl, PhotoView targetView) {
        if(!TextUtils.isEmpty(imageUrl)) {
            String cachedPath = getCachedPath(imageUrl);
            if(!TextUtils.isEmpty(cachedPath)) {
                Bitmap b = ImageLoader.getBigBitmapByWidth(cachedPath, ScreenTool.getScreenWidth(), 0);
                targetView.setImageBitmap(b);
            } else {
                if(!TextUtils.isEmpty(previewUrl)) {
                    if(TextUtils.isEmpty(getCachedPath(previewUrl))) {
                        targetView.setImageResource(R.drawable.default_avatar);
                    } else {
                        Bitmap b = ImageLoader.getBigBitmapByWidth(FileCacheStore.getCacheFilePathByUrl(previewUrl), ScreenTool.getScreenWidth(), 0);
                        targetView.setImageBitmap(b);
                    }
                } else {
                    targetView.setImageResource(R.drawable.default_avatar);
                }
                downloadImage(imageUrl);
            }
        } else {
            if(!TextUtils.isEmpty(previewUrl)) {
                if(TextUtils.isEmpty(getCachedPath(previewUrl))) {
                    targetView.setImageResource(R.drawable.default_avatar);
                } else {
                    Bitmap b = ImageLoader.getBigBitmapByWidth(FileCacheStore.getCacheFilePathByUrl(previewUrl), ScreenTool.getScreenWidth(), 0);
                    targetView.setImageBitmap(b);
                }
            } else {
                targetView.setImageResource(R.drawable.default_avatar);
            }
        }
    }

    /**
     * Any tap on the photo closes it.
     */
    @Override
    public void onViewTap(View view, float x, float y) {
        dismissPic();
    }

    @Override
    public void onViewScrollDown() {
    }

    /**
     * Does nothing when no picture is showing; otherwise it reverses the enter animation toward
     * the source view's current position, recomputing the target scale in the same way as showPic.
     */
    public void dismissPic() {
        if(container == null) return;

        AnimationSet animationSet = new AnimationSet(false);
        int[] locationOfitem = new int[2];
        sourceView.getLocationOnScreen(locationOfitem);

        int[] locationOfContainer = new int[2];
        container.getLocationOnScreen(locationOfContainer);
        locationOfitem[0] = locationOfitem[0] - locationOfContainer[0];
        locationOfitem[1] = locationOfitem[1] - locationOfContainer[1];

        int parentWidth = container.getWidth();
        int parentHeight = container.getHeight();

        if(parentWidth == 0) parentWidth = ScreenTool.getScreenWidth();
        if(parentHeight == 0) parentHeight = ScreenTool.getScreenHeight();

        float scaleX = sourceView.getWidth() / (float)parentWidth;
        float scaleY = sourceView.getHeight() / (float)parentHeight;
        ScaleAnimation scale = new ScaleAnimation(1,scaleX/2,1,scaleY/2,locationOfitem[0],locationOfitem[1]);
        scale.setDuration(animDuration);
        scale.setInterpolator(new AccelerateDecelerateInterpolator());

        AlphaAnimation alpha = new AlphaAnimation(1, 0);
        alpha.setDuration(animDuration);

        animationSet.addAnimation(alpha);
        animationSet.addAnimation(scale);

        animationSet.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Removal waits for the animation to finish so the picture stays visible while it
                // shrinks, and clearing the container then makes isShowing false.
                container.removeView(picView);
                container = null;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        picView.startAnimation(animationSet);
    }

    /**
     * Returns null for an empty URL; callers treat an empty result as not cached.
     */
    String getCachedPath(String url) {
        return TextUtils.isEmpty(url)?null: FileCacheStore.getCacheFilePathByUrl(url);
    }

    /**
     * The result string is not used: on success the image is read back from the cache path for the
     * URL and replaces the preview only if it decodes.
     */
    void downloadImage(final String url) {
        new ResourceAsyncHttpRequestBase(BabaApplication.getAppContext()) {
            int retryCount = 0;

            @Override
            public void launchProgress() {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void processResult(String result) {
                progressBar.setVisibility(View.GONE);

                String cachedPath = getCachedPath(url);
                if(!TextUtils.isEmpty(cachedPath)) {
                    Bitmap bitmap = ImageLoader.getBigBitmapByWidth(cachedPath, ScreenTool.getScreenWidth(), 0);
                    if(bitmap != null) {
                        photoView.setImageBitmap(bitmap);
                    }
                }
            }

            @Override
            public void processFailed(AsyncHttpRequestBase.EFailType failtype, int resultCode, String errMsg) {
                //retry on failure;
                if(retryCount < 3) {
                    retryCount++;
                    aGet(null);
                } else {
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public String getUrl() {
                return url;
            }

            @Override
            public void processCanceled() {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void publishProgress(long downedSize, long fileSize) {
                // The product is taken in long before dividing, so 512000 of 1024000 bytes gives
                // 50 without overflowing int.
                int amzProgress = (int) (downedSize * 100 / fileSize);
                progressBar.setProgress(amzProgress);
            }
        }.aGet(null);
    }
}
