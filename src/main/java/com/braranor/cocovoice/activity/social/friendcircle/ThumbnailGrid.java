/*
 * Fills a FrameLayout with one of four thumbnail layouts for a list of image blobs, chosen by how
 * many blobs there are, and loads each cell through Fresco. Each remote http URL is rewritten to
 * ask for an image sized to its cell in pixels. The constructor does all of this at once. A
 * listener on each image clears the container's background when that image's final version is set.
 */
package com.braranor.cocovoice.activity.social.friendcircle;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.obrilia.android.util.AZusLog;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.braranor.baba.R;
import com.braranor.cocovoice.dao.model.sns.blobdata.ImageBlob;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.ImageHelper;

import java.util.List;

public class ThumbnailGrid {
    private static final String LOG_TAG = "h";

    /**
     * Set only when imageBlobs is non-null; otherwise the constructor returns and leaves all three
     * fields null.
     */
    private Context context;
    private List<ImageBlob> imageBlobs;

    private FrameLayout container;

    public ThumbnailGrid(Context context, List<ImageBlob> imageBlobs, FrameLayout container) {
        // A null list leaves the container untouched, with no views removed or added.
        if (imageBlobs == null) {
            return;
        }
        this.imageBlobs = imageBlobs;
        this.context = context;
        this.container = container;
        showThumbnails(container);

    }

    private void showThumbnails(FrameLayout container) {
        // Old thumbnails are removed first, so an empty or over-long list leaves the container
        // empty.
        if (container != null) {
            container.removeAllViews();
        }
        View iv = null;
        int size = imageBlobs.size();
        // Counts 1 to 3 get their own layouts; 4 to 9 share the four-cell layout, which shows only
        // the first four images; 0 or more than 9 show nothing.
        switch (size) {
        case 0:
            return;
        case 1:
            iv = buildOneImageView();
            break;
        case 2:
            iv = buildTwoImageView();
            break;
        case 3:
            iv = buildThreeImageView();
            break;
        case 4:
        case 5:
        case 6:
        case 7:
        case 8:
        case 9:
            iv = buildFourImageView();
            break;
        default:
            return;
        }

        // iv is set here, because each case that leaves it null has already returned.
        if (container != null) {
            container.addView(iv);
        }
    }

    private View buildOneImageView() {
        View iv = LayoutInflater.from(context).inflate(R.layout.self_moment_thumb_one, null);
        SimpleDraweeView ivp = (SimpleDraweeView) iv.findViewById(R.id.self_moment_item_thumb_1);
        if (imageBlobs != null && imageBlobs.size() >= 1) {
            // Sizes are in dp and are turned into pixels in buildThumbUrl; a single image fills a
            // 76 by 76 cell.
            loadThumb(imageBlobs.get(0).imgUrl, 76, 76, ivp);
        }
        return iv;

    }

    private View buildTwoImageView() {
        View iv = LayoutInflater.from(context).inflate(R.layout.self_moment_thumb_two, null);
        SimpleDraweeView ivp1 = (SimpleDraweeView) iv.findViewById(R.id.self_moment_item_thumb_1);
        SimpleDraweeView ivp2 = (SimpleDraweeView) iv.findViewById(R.id.self_moment_item_thumb_2);
        if (imageBlobs != null && imageBlobs.size() >= 2) {
            // Two images each take a 38 by 76 half.
            loadThumb(imageBlobs.get(0).imgUrl, 38, 76, ivp1);
            loadThumb(imageBlobs.get(1).imgUrl, 38, 76, ivp2);
        }
        return iv;

    }

    private View buildThreeImageView() {
        View iv = LayoutInflater.from(context).inflate(R.layout.self_moment_thumb_three, null);
        SimpleDraweeView ivp1 = (SimpleDraweeView) iv.findViewById(R.id.self_moment_item_thumb_1);
        SimpleDraweeView ivp2 = (SimpleDraweeView) iv.findViewById(R.id.self_moment_item_thumb_2);
        SimpleDraweeView ivp3 = (SimpleDraweeView) iv.findViewById(R.id.self_moment_item_thumb_3);
        if (imageBlobs != null && imageBlobs.size() >= 3) {
            // The first image takes a 38 by 76 half and the other two take 38 by 38 quarters.
            loadThumb(imageBlobs.get(0).imgUrl, 38, 76, ivp1);
            loadThumb(imageBlobs.get(1).imgUrl, 38, 38, ivp2);
            loadThumb(imageBlobs.get(2).imgUrl, 38, 38, ivp3);
        }
        return iv;

    }

    private View buildFourImageView() {
        View iv = LayoutInflater.from(context).inflate(R.layout.self_moment_thumb_four, null);

        SimpleDraweeView ivp1 = (SimpleDraweeView) iv.findViewById(R.id.self_moment_item_thumb_1);
        SimpleDraweeView ivp2 = (SimpleDraweeView) iv.findViewById(R.id.self_moment_item_thumb_2);
        SimpleDraweeView ivp3 = (SimpleDraweeView) iv.findViewById(R.id.self_moment_item_thumb_3);
        SimpleDraweeView ivp4 = (SimpleDraweeView) iv.findViewById(R.id.self_moment_item_thumb_4);

        // Four 38 by 38 quarters; any images past the fourth are not shown.
        if (imageBlobs != null && imageBlobs.size() >= 4) {
            loadThumb(imageBlobs.get(0).imgUrl, 38, 38, ivp1);
            loadThumb(imageBlobs.get(1).imgUrl, 38, 38, ivp2);
            loadThumb(imageBlobs.get(2).imgUrl, 38, 38, ivp3);
            loadThumb(imageBlobs.get(3).imgUrl, 38, 38, ivp4);
        }
        return iv;
    }

    // Remote images get a size suffix ("_WxH.jpg") in place of their extension
    private String buildThumbUrl(String imgUrl, int width, int height) {
        // Null yields null, and paths that do not start with http, such as local files, are
        // returned unchanged.
        if (imgUrl == null) {
            return null;
        }
        if (!imgUrl.startsWith("http")) {
            return imgUrl;
        }
        int neww = AppUtils.dpToPx(context, width);
        int newh = AppUtils.dpToPx(context, height);

        // Only the part before any '?' is searched, and the dot must come after the last slash so
        // that a dot in the host is not taken for an extension. For example, if 38 dp gives 76 px,
        // a URL ending in /p/a.png?x=1 ends in /p/a_76x76.jpg afterwards, with the query dropped,
        // while one ending in /abc with no dot stays unchanged.
        int queryIndex = imgUrl.indexOf('?');
        int pathEnd = queryIndex != -1 ? queryIndex : imgUrl.length();
        int slashIndex = imgUrl.lastIndexOf('/', pathEnd - 1);
        int dotIndex = imgUrl.lastIndexOf('.', pathEnd - 1);
        if (dotIndex != -1 && dotIndex > slashIndex) {
            imgUrl = imgUrl.substring(0, dotIndex) + "_" + neww + "x" + newh + ".jpg";
        }
        AZusLog.d(LOG_TAG, "newimgUrl1 = " + imgUrl);
        return imgUrl;
    }

    private void loadThumb(String imageUrl, int width, int height, SimpleDraweeView view) {
        // The resized URL goes through ImageHelper.toFileUri before Fresco loads it; each view
        // gets a new controller with its own listener.
        String url = buildThumbUrl(imageUrl, width, height);
        DraweeController controller = Fresco.newDraweeControllerBuilder().setUri(ImageHelper.toFileUri(url))
                .setControllerListener(new LoadedListener()).build();
        view.setController(controller);
    }

    /**
     * Only the final image event has an effect; intermediate images, failures and releases are
     * ignored.
     */
    class LoadedListener implements ControllerListener {

        @Override
        public void onSubmit(String id, Object callerContext) {

        }

        @Override
        public void onFinalImageSet(String id, Object imageInfo, Animatable anim) {
            hideContainerBackground(id, (ImageInfo)imageInfo, anim);
        }

        @Override
        public void onIntermediateImageSet(String id, Object imageInfo) {
            onIntermediateNoop(id, (ImageInfo)imageInfo);

        }

        public void onIntermediateNoop(String id, ImageInfo imageInfo) {
        }

        /**
         * Runs for each cell that finishes, so the background is already gone after the first one.
         */
        public void hideContainerBackground(String id, ImageInfo imageInfo, Animatable anim) {
            if (container != null) {
                container.setBackgroundDrawable(null);
            }
        }

        @Override
        public void onFailure(String id, Throwable throwable) {

        }

        @Override
        public void onRelease(String id) {

        }

        @Override
        public void onIntermediateImageFailed(String id, Throwable throwable) {

        }
    }

}
