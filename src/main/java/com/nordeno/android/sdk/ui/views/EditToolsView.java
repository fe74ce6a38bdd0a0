/*
 * Displays edited media in three stacked child views: an image view for still pictures, preview
 * frames and GIF frame animations, a style overlay image whose alpha follows a slider, and a
 * looping video view. When the video is prepared, the preview image is shown on top, and a polling
 * runnable waits until playback has actually begun before fading that image out so the video shows
 * through. GIF playback builds an AnimationDrawable off the main thread from frame file paths,
 * scaling each frame's duration by the current speed ratio, and a speed change rebuilds it. The
 * gifAnimation field marks the newest build, so an older background build that finishes late is
 * dropped instead of replacing it.
 */
package com.nordeno.android.sdk.ui.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.nordeno.android.sdk.R;
import com.nordeno.android.sdk.SDKApplication;
import com.nordeno.android.sdk.helpers.AnimationsHelper;
import com.nordeno.android.sdk.helpers.GlideApp;
import com.nordeno.android.sdk.opengl.filters.Filter;

import java.io.File;
import java.util.ArrayList;

public class EditToolsView extends EditToolsBaseView {

    private ImageView imageView;
    private ImageView styleView;
    private VideoView videoView;

    private String videoFile;
    private ArrayList<String> filesFrames;
    /**
     * Most recently requested GIF animation; onPostExecute compares against it so only the latest
     * build is ever attached and started.
     */
    private AnimationDrawable gifAnimation;
    /**
     * Multiplier on the app-wide frame interval: 1 keeps it, 2 doubles every frame's duration.
     */
    private float gifSpeedRatio = 1;

    public EditToolsView(Context context) {
        super(context);
    }

    public EditToolsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditToolsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.nordeno_view_edit_tools;
    }

    @Override
    protected void createViews() {
        // All three views start hidden and are made visible only by the show and set methods
        // below.
        imageView = findViewById(R.id.nordeno_image_view);
        imageView.setVisibility(GONE);

        styleView = findViewById(R.id.nordeno_style_view);
        styleView.setVisibility(GONE);

        videoView = findViewById(R.id.nordeno_video_view);
        videoView.setVisibility(GONE);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The preview image is shown over the video so it covers the player until frames
                // are actually rendering.
                imageView.setVisibility(VISIBLE);
                mp.setLooping(true);

                videoView.start();
                // Playback may not have begun right after start(), so a poll begins 10 ms later.
                videoView.postDelayed(getRunnableStartVideo(), 10);

            }
        });
        // Playback errors are swallowed
        videoView.setOnErrorListener(
                new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        return true;
                    }
                });
    }

    // Polls until the video plays, then fades out the preview image
    private Runnable getRunnableStartVideo() {
        return new Runnable() {
            @Override
            public void run() {
                // Each poll that finds the video not yet playing posts a fresh runnable for
                // another 10 ms, repeating until playback is seen.
                if (!videoView.isPlaying()) {
                    videoView.postDelayed(getRunnableStartVideo(), 10);
                } else {
                    // A further 200 ms passes after playback is detected before the preview image
                    // starts fading.
                    videoView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            AnimationsHelper.toggleAlphaView(imageView, 1, 0, 500);
                        }
                    }, 200);
                }
            }
        };
    }


    @Override
    public void showImage() {
        imageView.setVisibility(VISIBLE);
    }

    @Override
    public void setImage(String file) {
        imageView.setVisibility(VISIBLE);

        // Both disk and memory caching are skipped, so a file rewritten under the same path is
        // read fresh on every call.
        GlideApp.with(getContext())
                .load(new File(file))
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .dontAnimate()
                .dontTransform()
                .skipMemoryCache(true)
                .into(imageView);
    }

    @Override
    public void setPreviewImage(String file) {
        // A preview is loaded exactly like a full image, into the same view.
        setImage(file);
    }

    @Override
    public void showVideo(String file) {
        super.showVideo(file);
        this.videoFile = file;

        videoView.setVisibility(VISIBLE);
        // Preparation is asynchronous; playback and the fade-out begin in the prepared listener
        // set up in createViews.
        videoView.setVideoPath(videoFile);

    }

    @Override
    public void setVideoFile(String videoFile) {
        super.setVideoFile(videoFile);

        this.videoFile = videoFile;

        // Routing through showVideo stores the path again and also calls the base showVideo.
        showVideo(videoFile);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the drawables drops the image views' references to the loaded bitmaps and any
        // running GIF animation.
        imageView.setImageDrawable(null);
        styleView.setImageDrawable(null);
    }

    @Override
    public void setFilter(Filter filter) {
    }

    @Override
    public void setImage(Bitmap bitmap) {
        imageView.setVisibility(VISIBLE);
        imageView.setImageBitmap(bitmap);
    }

    @Override
    public void onSpeedChanged(float speedRatio) {
        super.onSpeedChanged(speedRatio);
        // The new ratio is stored before startGif so the rebuilt animation uses it.
        this.gifSpeedRatio = speedRatio;
        startGif();
    }


    @Override
    public void showGif(ArrayList<String> frames) {
        this.filesFrames = frames;

        // The first frame is shown statically while the animation is built; frames must hold at
        // least one path or get(0) throws.
        setImage(filesFrames.get(0));

        startGif();
    }

    @SuppressLint("StaticFieldLeak")
    private void startGif() {
        // Stopping the previous animation keeps two GIF builds from running at once on screen.
        if (gifAnimation != null)
            gifAnimation.stop();

        final AnimationDrawable animation = new AnimationDrawable();
        animation.setOneShot(false);
        gifAnimation = animation;
        // Field values are captured now so the background task uses the frames and speed of this
        // call, even if the fields change meanwhile.
        final ArrayList<String> frames = filesFrames;
        final float speedRatio = gifSpeedRatio;

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                // A newer startGif call has replaced gifAnimation, so this stale build is
                // discarded.
                if (animation != gifAnimation)
                    return;
                imageView.setImageDrawable(animation);
                animation.start();
            }

            @Override
            protected Void doInBackground(Void... voids) {
                for (String gifFrame : frames) {
                    // Each frame lasts interval times ratio, truncated to int; for example an
                    // interval of 100 ms at ratio 1.5 gives 150 ms per frame.
                    animation.addFrame(BitmapDrawable.createFromPath(gifFrame),
                            (int) (SDKApplication.getInterval() * speedRatio));
                }
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void stopPlayback() {
        videoView.stopPlayback();
    }

    @Override
    public View getStyleView() {
        // hasStyle comes from the base view; with no style applied, callers get null rather than
        // the hidden overlay.
        if (hasStyle)
            return styleView;
        else
            return null;
    }

    @Override
    public void setStyle(Bitmap bitmap) {
        // The base class is updated first, then the overlay shows the bitmap.
        super.setStyle(bitmap);

        styleView.setVisibility(VISIBLE);
        styleView.setImageBitmap(bitmap);
    }

    @Override
    public void removeStyle() {
        // The overlay is hidden before the base class clears its style state.
        styleView.setVisibility(GONE);
        super.removeStyle();
    }

    @Override
    public void onStyleAlphaChanged(float progress) {
        super.onStyleAlphaChanged(progress);
        // Unlike updateStyleAlpha, this also passes the value to the base class rather than only
        // changing the view.
        styleView.setAlpha(progress);
    }

    @Override
    public void updateStyleAlpha(float progress) {
        styleView.setAlpha(progress);
    }

    @Override
    public void getBitmap(boolean picker) {
        // Requires the image view to hold a BitmapDrawable; a mutable copy is handed to the color
        // picker, so changes to it leave the displayed bitmap untouched.
        Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
        setBitmapForColorPicker(bitmap.copy(bitmap.getConfig(), true));
    }
}
