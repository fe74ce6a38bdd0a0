/*
 * Plays an animated GIF through android.graphics.Movie, shrunk to fit the measure spec and centred
 * in the view. init reads the resource id and the paused flag from styled attributes and decodes
 * the movie. onMeasure derives the scale and size, and onLayout derives the centring offsets.
 * While not paused, onDraw advances movieTime from the uptime clock and asks for another frame as
 * long as the view is visible. Pausing stops that frame loop. Resuming rebases startTime so
 * playback continues from the frame where it stopped.
 */
package com.braranor.cocovoice.uiwidget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

import com.braranor.baba.R;

public class GifMovieView extends View {

    private Movie movie;
    private int movieResId;

    /**
     * Uptime in ms that corresponds to movie time 0. A value of 0 means playback has not started,
     * and the first unpaused draw sets it.
     */
    private long startTime = 0;

    /**
     * Current position in ms inside the movie; drawFrame shows the frame at this time.
     */
    private int movieTime = 0;

    private volatile boolean paused = false;
    /**
     * Gates the self-invalidating frame loop. Each layout, visibility or screen-state callback
     * overwrites it.
     */
    private boolean visible = true;

    private int movieWidth;
    private int movieHeight;
    /**
     * Shrink factor from onMeasure, always at most 1; it is used by both drawing and the offset
     * math.
     */
    private float scale;

    private float offsetX;
    private float offsetY;

    public GifMovieView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    public GifMovieView(Context context) {
        this(context, null);
    }

    public GifMovieView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressLint("NewApi")
    private void init(Context context, AttributeSet attrs, int defStyle) {
        if (Build.VERSION.SDK_INT >= 11) {
            // Movie frames are drawn on a software layer here; setLayerType only exists from API
            // 11.
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.GifMoviewView, defStyle, R.style.Widget_GifMoviewView);
        // Indices 0 and 1 are the first two attributes of the styleable. A value of -1 means no
        // movie was given, and no decoding happens.
        movieResId = typedArray.getResourceId(0, -1);
        paused = typedArray.getBoolean(1, false);
        typedArray.recycle();
        if (movieResId != -1) {
            movie = decodeMovie(movieResId);
        }
    }

    public void setMovieResource(int movieResId) {
        this.movieResId = movieResId;
        movie = decodeMovie(this.movieResId);
        // The new movie can have a different size, so measuring must run again.
        requestLayout();
    }

    /**
     * The stream is closed in finally, even if decoding throws, and any IOException from close is
     * swallowed. When decodeStream yields null, onDraw draws nothing.
     */
    private Movie decodeMovie(int resId) {
        InputStream is = getResources().openRawResource(resId);
        try {
            return Movie.decodeStream(is);
        } finally {
            try {
                is.close();
            } catch (IOException ignored) {
            }
        }
    }

    public void setMovie(Movie movie) {
        this.movie = movie;
        requestLayout();
    }

    public Movie getMovie() {
        return movie;
    }

    /**
     * This has a lasting effect only while paused, because a playing view overwrites movieTime on
     * every frame.
     */
    public void setMovieTime(int time) {
        movieTime = time;
        invalidate();
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
        if (!paused) {
            // Rebases the clock so playback resumes at the paused frame. For example, with
            // movieTime 1200 and uptime 50000, startTime becomes 48800.
            startTime = SystemClock.uptimeMillis() - movieTime;
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Movie localMovie = movie;
        if (localMovie != null) {
            int movieWidth = localMovie.width();
            int movieHeight = localMovie.height();
            float scaleH = 1f;
            // An UNSPECIFIED spec sets no limit. EXACTLY and AT_MOST both act only as upper
            // bounds, so the movie is never scaled up.
            if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
                int maximumWidth = MeasureSpec.getSize(widthMeasureSpec);
                if (movieWidth > maximumWidth) {
                    scaleH = (float) movieWidth / (float) maximumWidth;
                }
            }

            float scaleW = 1f;
            if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
                int maximumHeight = MeasureSpec.getSize(heightMeasureSpec);
                if (movieHeight > maximumHeight) {
                    scaleW = (float) movieHeight / (float) maximumHeight;
                }
            }

            // The tighter axis decides the scale. For a 400x200 movie with limits 200 and 300,
            // scaleH is 2 and scaleW is 1, so scale is 0.5 and the measured size is 200x100.
            scale = 1f / Math.max(scaleH, scaleW);
            this.movieWidth = (int) (movieWidth * scale);
            this.movieHeight = (int) (movieHeight * scale);
            setMeasuredDimension(this.movieWidth, this.movieHeight);
        } else {
            // Without a movie, the view falls back to its suggested minimum size.
            setMeasuredDimension(getSuggestedMinimumWidth(), getSuggestedMinimumHeight());
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Centres the scaled movie in whatever size the parent assigned. For example, a width of
        // 300 with movieWidth 200 gives offsetX 50.
        offsetX = (getWidth() - movieWidth) / 2f;
        offsetY = (getHeight() - movieHeight) / 2f;
        visible = getVisibility() == VISIBLE;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Movie localMovie = movie;
        if (localMovie != null) {
            // A paused view draws the stored frame once and does not schedule another, which ends
            // the animation loop.
            if (!paused) {
                updateFrameTime();
                drawFrame(canvas);
                invalidateIfVisible();
            } else {
                drawFrame(canvas);
            }
        }
    }

    @SuppressLint("NewApi")
    private void invalidateIfVisible() {
        if (visible) {
            if (Build.VERSION.SDK_INT >= 16) {
                // From API 16, the redraw is posted for the next animation frame instead of being
                // invalidated at once.
                postInvalidateOnAnimation();
            } else {
                invalidate();
            }
        }
    }

    private void updateFrameTime() {
        long time = SystemClock.uptimeMillis();
        if (startTime == 0) {
            startTime = time;
        }
        final int duration = movie.duration();
        // Wraps the elapsed time into the movie length, using 1000 ms when the duration is 0,
        // which avoids taking a modulus by zero. For example, a duration of 800 and 2500 ms
        // elapsed gives 100.
        final int relTime = (int) ((time - startTime) % (duration == 0 ? 1000 : duration));
        movieTime = relTime;
    }

    private void drawFrame(Canvas canvas) {
        movie.setTime(movieTime);
        // Saves the matrix so the scale applies only to this frame. The offsets are divided by
        // scale because the scaled canvas multiplies them back. For example, offsetX 50 at scale
        // 0.5 is drawn at 100, which lands at 50 px.
        canvas.save(Canvas.MATRIX_SAVE_FLAG);
        canvas.scale(scale, scale);
        movie.draw(canvas, offsetX / scale, offsetY / scale);
        canvas.restore();
    }

    @SuppressLint("NewApi")
    @Override
    public void onScreenStateChanged(int screenState) {
        super.onScreenStateChanged(screenState);
        // Turning the screen off stops the frame loop, and turning it back on restarts the loop.
        visible = screenState == SCREEN_STATE_ON;
        invalidateIfVisible();
    }

    @SuppressLint("NewApi")
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        visible = visibility == VISIBLE;
        invalidateIfVisible();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        visible = visibility == VISIBLE;
        invalidateIfVisible();
    }
}
