/*
 * Shows a picture through OpenGL ES 2.0 and returns it as a bitmap, while videos play in a
 * VideoView and GIF frames run as an AnimationDrawable in an ImageView. UI-thread calls hand
 * pictures and filters to the GL thread through queueEvent and then call requestRender, since the
 * surface draws only on request. On each frame, preparePicture uploads any pending picture and
 * sets up any pending filter. renderPicture then draws the optional filter into one framebuffer
 * and the contrast, saturation, brightness and mirror pass into a second, and onDrawFrame copies
 * that result to the screen. getBitmap reuses the same passes and reads the pixels back, and
 * saveGif draws the overlay into the GIF frames before the base class saves them.
 */
package com.nordeno.android.sdk.opengl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import com.nordeno.android.sdk.R;
import com.nordeno.android.sdk.SDKApplication;
import com.nordeno.android.sdk.adapters.FiltersAdapter;
import com.nordeno.android.sdk.helpers.ImagesHelper;
import com.nordeno.android.sdk.helpers.LogInternal;
import com.nordeno.android.sdk.helpers.ResourcesHelper;
import com.nordeno.android.sdk.helpers.SaveBitmapsHelper;
import com.nordeno.android.sdk.helpers.TrackingHelper;
import com.nordeno.android.sdk.models.Frame;
import com.nordeno.android.sdk.models.PackIconImage;
import com.nordeno.android.sdk.opengl.filters.CSBFilter;
import com.nordeno.android.sdk.opengl.filters.Filter;
import com.nordeno.android.sdk.ui.views.EditToolsBaseView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The editing surface drawn with OpenGL: a picture is shown through the chosen filter and the
 * brightness, contrast, saturation and mirror settings, and taken back as a bitmap with the
 * overlay on top. Videos play as they are; GIF frames are shown as an animation and the overlay is
 * drawn into them when saved.
 */
public class GLEditToolsView extends EditToolsBaseView implements GLSurfaceView.Renderer {

    /**
     * The SDK's own filters offered in the filters panel, by class name without "Filter".
     */
    private static final String[] FILTERS = {"GrayScale", "Monochrome", "Seventies", "Manga", "InvertedColor", "NightVision",
            "ThreeColor", "FourChina", "Trio", "Lego", "Mirror", "Mirror4", "Pencil", "ColoredPencil", "BlackPen", "BluePen",
            "Brush", "EdgeDetector", "OldScreen", "CRT", "Malibu", "Midnight", "Winter", "WaterMelon"};

    /**
     * The four corners of the whole viewport as x,y pairs: bottom-left, bottom-right, top-left,
     * top-right. The three texture arrays give coordinates for the same corners in the same order.
     */
    private static final float[] CUBE = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    private static final float[] TEXTURE = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};
    /**
     * Swaps s against TEXTURE, so the source's left edge lands on the right and the picture is
     * mirrored horizontally.
     */
    private static final float[] TEXTURE_MIRRORED = {1f, 0f, 0f, 0f, 1f, 1f, 0f, 1f};
    /**
     * Reverses t against TEXTURE, so the screen pass in onDrawFrame shows the framebuffer upside
     * down relative to the offscreen passes.
     */
    private static final float[] TEXTURE_SCREEN = {0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f};

    /**
     * Created in createViews rather than taken from the layout, and placed behind the layout's
     * views.
     */
    private GLSurfaceView surface;
    private ImageView imageView;
    private ImageView styleView;
    private VideoView videoView;
    /**
     * The animation started last; startGif compares against it so that only the latest animation
     * is shown.
     */
    private AnimationDrawable gifAnimation;
    /**
     * Paths of the GIF frames, set by showGif. It stays null while no GIF is shown, which
     * onSpeedChanged and saveGif test.
     */
    private ArrayList<String> gifFrames;

    // GL thread state
    private final CSBFilter csbFilter = new CSBFilter();
    /**
     * Copies the finished framebuffer to the screen. Its settings are never changed in this class,
     * so it keeps the CSBFilter defaults and draws the picture as it is.
     */
    private final CSBFilter screenFilter = new CSBFilter();
    /**
     * The filter the GL thread draws with; null means there is no filter pass.
     */
    private Filter pendingFilter;
    /**
     * Set together with pendingFilter so that preparePicture initializes the new filter once, on
     * the GL thread.
     */
    private boolean filterChanged;
    /**
     * A picture handed over by setImage, or kept from before the surface was recreated, that is
     * waiting for preparePicture to upload it.
     */
    private Bitmap pendingPicture;
    /**
     * The last uploaded picture, kept so that onSurfaceCreated can upload it again into a new GL
     * context.
     */
    private Bitmap picture;
    /**
     * GL texture id of the picture, or -1 when no picture is uploaded in the current context;
     * drawing and reading stop while it is -1.
     */
    private int pictureTexture = -1;
    private int pictureWidth;
    private int pictureHeight;
    private int viewWidth;
    private int viewHeight;
    /**
     * Index 0 receives the filter pass and index 1 the settings pass, whose texture is the final
     * result; both are sized to the picture.
     */
    private final int[] frameBuffers = new int[2];
    private final int[] frameBufferTextures = new int[2];
    /**
     * False while the ids in frameBuffers belong to no live context, so createFrameBuffers deletes
     * only ids it made in this context.
     */
    private boolean frameBuffersReady;

    public GLEditToolsView(Context context) {
        super(context);
    }

    public GLEditToolsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GLEditToolsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.nordeno_view_edit_tools;
    }

    @Override
    protected void createViews() {
        imageView = findViewById(R.id.nordeno_image_view);
        imageView.setVisibility(GONE);
        styleView = findViewById(R.id.nordeno_style_view);
        styleView.setVisibility(GONE);
        videoView = findViewById(R.id.nordeno_video_view);
        videoView.setVisibility(GONE);
        // The video loops and starts as soon as it is prepared, so showVideo needs no further call
        // to play it.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setLooping(true);
                videoView.start();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                return false;
            }
        });

        // The renderer's GLES20 calls need an ES 2 context. With RENDERMODE_WHEN_DIRTY, every
        // change below must call requestRender to be seen. Index 0 puts the surface under the
        // layout's image, style and video views.
        surface = new GLSurfaceView(getContext());
        surface.setEGLContextClientVersion(2);
        surface.setRenderer(this);
        surface.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        surface.setVisibility(GONE);
        addView(surface, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    // ---------------------------------------------------------------------------------------
    // Content

    @Override
    public void showImage() {
        surface.setVisibility(VISIBLE);
    }

    @Override
    public void setImage(String file) {
        Point screen = ResourcesHelper.getScreenSize();
        Bitmap bitmap = BitmapFactory.decodeFile(file);
        if (bitmap == null) {
            LogInternal.error("GLEditToolsView - Cannot read " + file);
            return;
        }
        // Only pictures larger than twice the screen in either direction are scaled, and then to
        // fit within the screen. Example: on a 1080x1920 screen, a 4000x3000 picture gets scale
        // min(0.27, 0.64) = 0.27 and becomes 1080x810, while a 2000x3000 picture is kept as it is.
        if (bitmap.getWidth() > screen.x * 2 || bitmap.getHeight() > screen.y * 2) {
            float scale = Math.min((float) screen.x / bitmap.getWidth(), (float) screen.y / bitmap.getHeight());
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
            // The full-size decode is freed at once, since only the scaled copy is used.
            bitmap.recycle();
            bitmap = scaled;
        }
        setImage(bitmap);
    }

    @Override
    public void setImage(final Bitmap bitmap) {
        surface.setVisibility(VISIBLE);
        // pendingPicture is written on the GL thread, so it changes only between frames;
        // requestRender wakes the surface to draw it.
        surface.queueEvent(new Runnable() {
            @Override
            public void run() {
                pendingPicture = bitmap;
            }
        });
        surface.requestRender();
    }

    @Override
    public void setPreviewImage(String file) {
        imageView.setVisibility(VISIBLE);
        imageView.setImageBitmap(BitmapFactory.decodeFile(file));
    }

    @Override
    public void showVideo(String file) {
        super.showVideo(file);
        // The GL surface is hidden while a video plays.
        surface.setVisibility(GONE);
        videoView.setVisibility(VISIBLE);
        videoView.setVideoPath(file);
    }

    @Override
    public void setVideoFile(String videoFile) {
        super.setVideoFile(videoFile);
        showVideo(videoFile);
    }

    @Override
    public void showGif(ArrayList<String> frames) {
        this.gifFrames = frames;
        imageView.setVisibility(VISIBLE);
        // The first frame is shown at once while startGif decodes the rest in the background, so
        // frames must hold at least one path.
        imageView.setImageBitmap(BitmapFactory.decodeFile(frames.get(0)));
        startGif();
    }

    @Override
    public void onSpeedChanged(float speedRatio) {
        super.onSpeedChanged(speedRatio);
        // A shown GIF is restarted so that the new speed sets every frame's duration.
        if (gifFrames != null) {
            startGif();
        }
    }

    @SuppressLint("StaticFieldLeak")
    private void startGif() {
        // The animation being replaced is stopped before the new one is built.
        if (gifAnimation != null) {
            gifAnimation.stop();
        }
        final AnimationDrawable animation = new AnimationDrawable();
        animation.setOneShot(false);
        gifAnimation = animation;
        // Each frame lasts the base interval times the speed ratio; with an interval of 100 and a
        // ratio of 0.5, each frame stays 50, and AnimationDrawable reads durations as
        // milliseconds.
        final int duration = (int) (SDKApplication.getInterval() * getSpeedRatio());
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                // Frames are decoded on a pool thread into the new animation, which is not shown
                // until onPostExecute.
                for (String frame : gifFrames) {
                    animation.addFrame(BitmapDrawable.createFromPath(frame), duration);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // If startGif ran again while this animation was loading, gifAnimation now refers
                // to a newer one and this animation is dropped.
                if (animation == gifAnimation) {
                    imageView.setImageDrawable(animation);
                    animation.start();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void stopPlayback() {
        videoView.stopPlayback();
    }

    @Override
    public View getStyleView() {
        // Returns null while no style is set, so callers see no style view.
        return hasStyle ? styleView : null;
    }

    @Override
    public void setStyle(Bitmap bitmap) {
        super.setStyle(bitmap);
        styleView.setVisibility(VISIBLE);
        styleView.setImageBitmap(bitmap);
    }

    @Override
    public void removeStyle() {
        styleView.setVisibility(GONE);
        super.removeStyle();
    }

    @Override
    public void onStyleAlphaChanged(float alpha) {
        super.onStyleAlphaChanged(alpha);
        styleView.setAlpha(alpha);
    }

    @Override
    public void updateStyleAlpha(float alpha) {
        // Only the view's alpha changes here, without the base class handling that
        // onStyleAlphaChanged adds.
        styleView.setAlpha(alpha);
    }

    @Override
    public void onPause() {
        super.onPause();
        // A GLSurfaceView must receive pause and resume from its host. A resume may create a new
        // GL context, which onSurfaceCreated handles.
        surface.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        surface.onResume();
    }

    // ---------------------------------------------------------------------------------------
    // Filters and settings

    @Override
    public void setFilter(final Filter filter) {
        // filter keeps the choice on the UI side and is queued again by onSurfaceCreated in a new
        // context; pendingFilter is the GL thread's copy.
        this.filter = filter;
        surface.queueEvent(new Runnable() {
            @Override
            public void run() {
                pendingFilter = filter;
                filterChanged = true;
            }
        });
        surface.requestRender();
        // The listener is told at once, before the GL thread has set the new filter up.
        if (listener != null) {
            listener.onFilterReady();
        }
    }

    /**
     * The SDK's filters for a picture, shown on it; the first item takes the filter off.
     */
    @Override
    public void showFilters() {
        // Videos, GIFs and configurations with filters turned off get the base class's panel
        // instead.
        if (frame == null || frame.getType() != Frame.ClipType.PICTURE || !editToolsConfig.enableFilters()) {
            super.showFilters();
            return;
        }
        final List<PackIconImage> icons = new ArrayList<>();
        // The name "none" matches no filter class, so createFilter returns null for it and
        // selecting this item removes the filter.
        PackIconImage none = new PackIconImage();
        none.setName("none");
        none.setThumbnail(frame.getPath());
        icons.add(none);
        // Every item carries the picture's path as its thumbnail, and its name is the filter's
        // class name without "Filter".
        for (String name : FILTERS) {
            PackIconImage icon = new PackIconImage();
            icon.setName(name);
            icon.setThumbnail(frame.getPath());
            icons.add(icon);
        }
        final FiltersAdapter adapter = new FiltersAdapter(icons);
        adapter.addOnItemClickListener(new FiltersAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, PackIconImage icon) {
                adapter.setSelectedIndex(icons.indexOf(icon));
                adapter.notifyDataSetChanged();
                if (listener != null) {
                    listener.onFilterSelected();
                }
                // A null filter is recorded as null in the response and is not tracked, so only
                // real filters count as added.
                Filter selected = createFilter(icon.getName());
                sdkResponse.setEditFilter(selected != null ? icon.getName() : null);
                if (selected != null) {
                    TrackingHelper.trackEvent(R.string.nordeno_category_tools, R.string.nordeno_event_add_filter, icon.getName());
                }
                setFilter(selected);
            }
        });
        TrackingHelper.trackEvent(R.string.nordeno_category_tools, R.string.nordeno_event_open_filters);
        showPanel(adapter);
    }

    /**
     * Builds the class name inside Filter's package, so "GrayScale" becomes GrayScaleFilter there,
     * and creates the filter with its no-argument constructor. Any failure, such as a missing
     * class or no such constructor, gives null.
     */
    private static Filter createFilter(String name) {
        try {
            return (Filter) Class.forName(Filter.class.getPackage().getName() + "." + name + "Filter").newInstance();
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void onMirrorChanged(boolean mirrored) {
        super.onMirrorChanged(mirrored);
        // renderPicture reads the mirror flag, so a new frame is requested.
        surface.requestRender();
    }

    @Override
    public void onBrightnessChanged(float brightness) {
        super.onBrightnessChanged(brightness);
        // csbFilter is the renderPicture pass that applies brightness, contrast and saturation;
        // each change requests a frame to show it.
        csbFilter.setBrightness(brightness);
        surface.requestRender();
    }

    @Override
    public void onContrastChanged(float contrast) {
        super.onContrastChanged(contrast);
        csbFilter.setContrast(contrast);
        surface.requestRender();
    }

    @Override
    public void onSaturationChanged(float saturation) {
        super.onSaturationChanged(saturation);
        csbFilter.setSaturation(saturation);
        surface.requestRender();
    }

    @Override
    public boolean hasFilter() {
        if (frame != null && frame.getType() == Frame.ClipType.PICTURE) {
            return super.hasFilter();
        }
        // Only pictures are drawn with filters and settings.
        return false;
    }

    // ---------------------------------------------------------------------------------------
    // Saving

    /**
     * Takes the filtered picture, with the overlay drawn over it, as a bitmap for onBitmapReady,
     * or with picker for picking colors. Like pixels read from OpenGL, the bitmap comes upside
     * down.
     */
    @Override
    public void getBitmap(final boolean picker) {
        // The overlay is taken now, on the calling thread. A color-picker read leaves it out, so
        // picked colors come from the picture alone.
        final Bitmap overlayBitmap = picker ? null : overlay;
        surface.queueEvent(new Runnable() {
            @Override
            public void run() {
                // This runs on the GL thread, so the listener and setBitmapForColorPicker are
                // called there too.
                Bitmap result = readPicture();
                if (result == null) {
                    // Without an uploaded picture, a save reports error 88505 to the listener,
                    // while a picker read just returns.
                    if (listener != null && !picker) {
                        listener.onVideoError(88505, "", null);
                    }
                    return;
                }
                if (overlayBitmap != null) {
                    Canvas canvas = new Canvas(result);
                    Matrix matrix = new Matrix();
                    // The overlay is stretched to the picture's size on each axis; a 1080x1080
                    // overlay on a 540x810 picture is scaled 0.5 across and 0.75 down.
                    matrix.postScale((float) result.getWidth() / overlayBitmap.getWidth(), (float) result.getHeight() / overlayBitmap.getHeight());
                    canvas.drawBitmap(overlayBitmap, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
                }
                Bitmap flipped = ImagesHelper.flipImage(result, false, true);
                // Only the flipped copy is passed on, so the rendered bitmap is freed.
                result.recycle();
                if (picker) {
                    setBitmapForColorPicker(flipped);
                } else if (listener != null) {
                    listener.onBitmapReady(flipped);
                }
            }
        });
        // Wakes the GL thread so that the queued read runs.
        surface.requestRender();
    }

    /**
     * Draws the overlay into the GIF frames; the frames then go on to be encoded.
     */
    @SuppressLint("StaticFieldLeak")
    @Override
    public void saveGif() {
        // Captured first, so a later change of overlay does not affect this save.
        final Bitmap overlayBitmap = overlay;
        // With no GIF frames or no overlay there is nothing to draw, so the base class saves at
        // once.
        if (gifFrames == null || gifFrames.isEmpty() || overlayBitmap == null) {
            super.saveGif();
            return;
        }
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                // Every frame is drawn at the first frame's size; the base saveGif then runs on
                // the UI thread in onPostExecute.
                Point size = ImagesHelper.getSize(gifFrames.get(0));
                SaveBitmapsHelper helper = new SaveBitmapsHelper();
                helper.applyOverlay(gifFrames, size.x, size.y, overlayBitmap);
                helper.clean();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                GLEditToolsView.super.saveGif();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (gifAnimation != null) {
            gifAnimation.stop();
        }
        imageView.setImageDrawable(null);
        styleView.setImageDrawable(null);
    }

    // ---------------------------------------------------------------------------------------
    // Renderer (GL thread)

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // A new context makes every earlier texture and framebuffer id invalid, so they are marked
        // absent rather than deleted.
        pictureTexture = -1;
        frameBuffersReady = false;
        // Without a newer pending picture, the last picture is queued to be uploaded again.
        if (pendingPicture == null) {
            pendingPicture = picture;
        }
        csbFilter.init();
        screenFilter.init();
        // The chosen filter must be initialized anew in this context.
        if (filter != null) {
            pendingFilter = filter;
            filterChanged = true;
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // Used as the screen pass's viewport; the offscreen passes use the picture's size instead.
        viewWidth = width;
        viewHeight = height;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        preparePicture();
        // Until a picture is uploaded, the frame stays black.
        if (pictureTexture == -1) {
            return;
        }
        int result = renderPicture();
        // Switches back to the default framebuffer, the screen, for the final copy.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glViewport(0, 0, viewWidth, viewHeight);
        screenFilter.draw(result, buffer(CUBE), buffer(TEXTURE_SCREEN));
    }

    private void preparePicture() {
        // Both onDrawFrame and readPicture call this, so a read straight after setImage or
        // setFilter still sees the new picture and filter.
        if (pendingPicture != null) {
            if (pictureTexture != -1) {
                // The old texture is freed before the new picture replaces it, and the
                // framebuffers are then rebuilt at the new size.
                GLES20.glDeleteTextures(1, new int[]{pictureTexture}, 0);
            }
            pictureWidth = pendingPicture.getWidth();
            pictureHeight = pendingPicture.getHeight();
            pictureTexture = loadTexture(pendingPicture);
            picture = pendingPicture;
            pendingPicture = null;
            createFrameBuffers();
            // The picture step comes before the filter step, so a filter set together with a new
            // picture is sized to that picture.
            if (filter != null) {
                filter.onOutputSizeChanged(pictureWidth, pictureHeight);
            }
        }
        if (filterChanged) {
            filterChanged = false;
            if (pendingFilter != null) {
                pendingFilter.init();
                pendingFilter.onOutputSizeChanged(pictureWidth, pictureHeight);
                pendingFilter.applyCustomValues();
            }
        }
    }

    /**
     * Draws the picture through the filter and the settings into a framebuffer and returns its
     * texture.
     */
    private int renderPicture() {
        // input starts as the picture and becomes the filter's output when a filter is set, so the
        // settings pass always works on the latest stage.
        int input = pictureTexture;
        // Both passes draw at the picture's own size, not the view's.
        GLES20.glViewport(0, 0, pictureWidth, pictureHeight);
        if (pendingFilter != null) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffers[0]);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            pendingFilter.draw(input);
            input = frameBufferTextures[0];
        }
        // frameBuffers[1] stays bound after this method returns, and readPicture reads its pixels
        // from it.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffers[1]);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        csbFilter.draw(input, buffer(CUBE), buffer(mirrored ? TEXTURE_MIRRORED : TEXTURE));
        return frameBufferTextures[1];
    }

    private Bitmap readPicture() {
        preparePicture();
        if (pictureTexture == -1) {
            return null;
        }
        renderPicture();
        // Four bytes per pixel in RGBA order, so a 1080x810 picture needs 3,499,200 bytes.
        ByteBuffer pixels = ByteBuffer.allocateDirect(pictureWidth * pictureHeight * 4).order(ByteOrder.nativeOrder());
        GLES20.glReadPixels(0, 0, pictureWidth, pictureHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        Bitmap bitmap = Bitmap.createBitmap(pictureWidth, pictureHeight, Bitmap.Config.ARGB_8888);
        pixels.position(0);
        // ARGB_8888 keeps its bytes in R,G,B,A order in memory, so the GL_RGBA bytes copy over
        // unchanged.
        bitmap.copyPixelsFromBuffer(pixels);
        return bitmap;
    }

    private void createFrameBuffers() {
        // Old objects are deleted only when they belong to this context; after onSurfaceCreated
        // the flag is false.
        if (frameBuffersReady) {
            GLES20.glDeleteFramebuffers(2, frameBuffers, 0);
            GLES20.glDeleteTextures(2, frameBufferTextures, 0);
        }
        GLES20.glGenFramebuffers(2, frameBuffers, 0);
        GLES20.glGenTextures(2, frameBufferTextures, 0);
        for (int i = 0; i < 2; i++) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, frameBufferTextures[i]);
            // Storage is allocated at the picture's size with no data, and the passes fill it.
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, pictureWidth, pictureHeight, 0, GLES20.GL_RGBA,
                    GLES20.GL_UNSIGNED_BYTE, null);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffers[i]);
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D,
                    frameBufferTextures[i], 0);
        }
        // Unbinding leaves no texture or framebuffer bound for whatever draws next.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        frameBuffersReady = true;
    }

    private static int loadTexture(Bitmap bitmap) {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        // Clamping to the edge stops sampling at the borders from wrapping round to the opposite
        // side.
        android.opengl.GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        return textures[0];
    }

    private static FloatBuffer buffer(float[] values) {
        // Vertex data is handed to GL in direct, native-order memory at 4 bytes per float; a new
        // buffer is made on every call.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }
}
