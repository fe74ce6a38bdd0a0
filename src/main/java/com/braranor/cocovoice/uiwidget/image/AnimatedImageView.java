package com.braranor.cocovoice.uiwidget.image;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.obrilia.android.storage.FileCachePolicyDelegate;
import com.braranor.cocovoice.utils.FileCacheManager;

/**
 * An image view that downloads a GIF (or picture) into the file cache and plays it.
 */
public class AnimatedImageView extends FileCacheImageView {

    public AnimatedImageView(Context context) {
        super(context);
    }

    public AnimatedImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimatedImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Downloads url into the file cache, so that a view showing it later finds it there. */
    public static void preload(String url) {
        loadImage(url, null, FileCacheManager.getGifCache());
    }

    /**
     * Shows the controller's URL; the controller's listener is told when the image is set or the
     * load failed.
     */
    public void setSomaDraweeController(SomaDraweeController controller) {
        final SomaControllerListener listener = controller.getControllerListener();
        setSomaDraweeController(new ImageRequest2.ImageRequestBuilder2().setUrl(controller.getUrl())
                .setCallback(listener == null ? null : new LoadCallback() {
                    @Override
                    public void onLoadSuccess() {
                        listener.onFinalImageSet();
                    }

                    @Override
                    public void onLoadFailure() {
                        listener.onFailure();
                    }
                }).build());
    }

    @Override
    protected FileCachePolicyDelegate getFileCachePolicyDelegate() {
        // the GIF cache, where the chat looks for a GIF it has downloaded (GifChatMessage.isDownloaded)
        return FileCacheManager.getGifCache();
    }
}
