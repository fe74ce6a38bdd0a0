/*
 * Lets the user cut a video to a shorter clip and writes it with mp4parser. start and end, in
 * milliseconds, are shared by the two seek bars, the looping preview and the final write: each
 * bar's listener clamps its own value against the other and against the SDK's maximum length,
 * play() loops the preview between them, and trim() checks them and runs the static trim on a
 * background thread. That method aligns the start to a key frame, keeps for each track the samples
 * between the two times and builds the output file.
 */
package com.nordeno.android.sdk.ui.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.CroppedTrack;
import com.nordeno.android.sdk.R;
import com.nordeno.android.sdk.SDKApplication;
import com.nordeno.android.sdk.helpers.BundleHelper;
import com.nordeno.android.sdk.helpers.ErrorHelper;
import com.nordeno.android.sdk.helpers.LogInternal;
import com.nordeno.android.sdk.helpers.TrackingHelper;
import com.nordeno.android.sdk.helpers.VideoHelper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Trims a video: the input plays between a start and an end chosen on two bars (at most the SDK's
 * maximum video length apart), and Done writes that part to the output file (from the key frame at
 * or before the start) and returns RESULT_OK with the output path as the result data.
 */
public class TrimVideoFragment extends BaseFragment {

    private String input;
    private String output;
    /**
     * Length of the input in milliseconds, the unit passed to seekTo and divided by 1000 for
     * seconds; also the maximum of both bars.
     */
    private int duration;
    /**
     * The chosen clip in milliseconds; the bar listeners keep end - start within the maximum video
     * length and, where the video allows, at least 1000.
     */
    private int start;
    private int end;
    private VideoView videoView;
    private TextView times;
    /**
     * True while the background write runs, so Done is ignored until it ends.
     */
    private boolean trimming;

    public static TrimVideoFragment newInstance(String input, String output) {
        TrimVideoFragment fragment = new TrimVideoFragment();
        Bundle bundle = new Bundle();
        bundle.putString("com.nordeno.android.sdk.extraKeys.fileInput", input);
        bundle.putString("com.nordeno.android.sdk.extraKeys.fileOutput", output);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        input = BundleHelper.fromBundle(getArguments(), "com.nordeno.android.sdk.extraKeys.fileInput");
        output = BundleHelper.fromBundle(getArguments(), "com.nordeno.android.sdk.extraKeys.fileOutput");
        duration = VideoHelper.getVideoDuration(input);
        start = 0;
        // The clip starts as the first part of the video, at most the maximum length: a 90000 ms
        // video with a 30000 ms limit gives 0 to 30000.
        end = Math.min(duration, SDKApplication.getVideoMaxSize());
    }

    @Override
    public View onCreateCustomView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(getContext());
        root.setBackgroundColor(Color.BLACK);
        videoView = new VideoView(getContext());
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Looping is off so reaching the end of the file fires the completion listener,
                // which restarts from start.
                mp.setLooping(false);
                play();
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                play();
            }
        });
        root.addView(videoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));

        LinearLayout controls = new LinearLayout(getContext());
        controls.setOrientation(LinearLayout.VERTICAL);
        controls.setBackgroundColor(0x99000000);
        times = new TextView(getContext());
        times.setTextColor(Color.WHITE);
        controls.addView(times);
        controls.addView(bar(start, new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // start stays at least one second before end (never below 0), and end is
                    // pulled back if the clip grew past the maximum; with end at 30000, dragging
                    // start to 29500 gives start 29000.
                    start = Math.min(progress, Math.max(end - 1000, 0));
                    end = Math.min(end, start + SDKApplication.getVideoMaxSize());
                    showTimes();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The bar snaps to the clamped value once the drag ends, and the preview restarts
                // from start.
                seekBar.setProgress(start);
                play();
            }
        }));
        controls.addView(bar(end, new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // end stays at least one second after start but never past the duration, and
                    // start is pulled forward to keep the maximum length; with start 0 and a 30000
                    // ms limit, dragging end to 45000 moves start to 15000.
                    end = Math.max(progress, Math.min(start + 1000, duration));
                    start = Math.max(start, end - SDKApplication.getVideoMaxSize());
                    showTimes();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                seekBar.setProgress(end);
                play();
            }
        }));
        LinearLayout buttons = new LinearLayout(getContext());
        Button cancel = new Button(getContext());
        cancel.setText(R.string.nordeno_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().setResult(Activity.RESULT_CANCELED);
                getActivity().finish();
            }
        });
        buttons.addView(cancel);
        Button done = new Button(getContext());
        done.setText(R.string.nordeno_ok);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trim();
            }
        });
        buttons.addView(done);
        controls.addView(buttons);
        root.addView(controls, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        showTimes();
        videoView.setVideoPath(input);
        return root;
    }

    private SeekBar bar(int value, SeekBar.OnSeekBarChangeListener listener) {
        SeekBar bar = new SeekBar(getContext());
        // A zero duration would give a bar with no range, so the maximum is at least 1.
        bar.setMax(Math.max(duration, 1));
        bar.setProgress(value);
        bar.setOnSeekBarChangeListener(listener);
        return bar;
    }

    private void showTimes() {
        // Both times in seconds with one decimal, such as "2.5s - 12.0s"; Locale.US keeps the
        // decimal point.
        times.setText(String.format(Locale.US, "%1$.1fs - %2$.1fs", start / 1000f, end / 1000f));
    }

    private void play() {
        // Each call restarts the preview at start and checks every 100 ms whether the position has
        // reached end.
        videoView.seekTo(start);
        videoView.start();
        videoView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Past end the player pauses and play() restarts from start, so the clip loops;
                // once playback stops the checks stop too.
                if (videoView.isPlaying() && videoView.getCurrentPosition() >= end) {
                    videoView.pause();
                    play();
                } else if (videoView.isPlaying()) {
                    videoView.postDelayed(this, 100);
                }
            }
        }, 100);
    }

    @SuppressLint("StaticFieldLeak")
    private void trim() {
        if (trimming) {
            return;
        }
        // Clips shorter than one second are refused with an error instead of written.
        if (end - start < 1000) {
            onError(88509, ErrorHelper.getError(88509), null);
            return;
        }
        trimming = true;
        // Playback is stopped before writing; on failure the path is set again so the preview
        // comes back.
        videoView.stopPlayback();
        showPleaseWaitDialog(0);
        TrackingHelper.trackEvent(R.string.nordeno_category_trim, R.string.nordeno_event_video_trim);
        new AsyncTask<Void, Void, Exception>() {
            @Override
            protected Exception doInBackground(Void... voids) {
                try {
                    // Times are passed in seconds, the unit the static trim works in; IO and
                    // runtime errors are returned and reported on the main thread instead of
                    // thrown.
                    trim(input, output, start / 1000.0, end / 1000.0);
                    return null;
                } catch (IOException | RuntimeException e) {
                    return e;
                }
            }

            @Override
            protected void onPostExecute(Exception error) {
                trimming = false;
                hidePleaseWaitDialog();
                if (getActivity() == null) {
                    return;
                }
                if (error != null) {
                    LogInternal.error("TrimVideoFragment - " + error);
                    videoView.setVideoPath(input);
                    onError(88508, ErrorHelper.getError(88508), error);
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("com.nordeno.android.sdk.extraKeys.data", output);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Writes the part of the video between the times (seconds) to output; the start moves back to
     * the key frame at or before it so the result plays from its first frame.
     */
    static void trim(String input, String output, double startTime, double endTime) throws IOException {
        // Reads the whole movie, then empties its track list so only the cropped tracks added
        // below are written.
        Movie movie = MovieCreator.build(input);
        List<Track> tracks = movie.getTracks();
        movie.setTracks(new ArrayList<Track>());
        for (Track track : tracks) {
            // The first track with key frames sets the aligned start for every track, so all
            // tracks begin at the same time.
            if (track.getSyncSamples() != null && track.getSyncSamples().length > 0) {
                startTime = syncTime(track, startTime);
                break;
            }
        }
        for (Track track : tracks) {
            // Sample times are summed in seconds, each sample's duration divided by the track's
            // timescale.
            long timescale = track.getTrackMetaData().getTimescale();
            long[] durations = track.getSampleDurations();
            double time = 0;
            long startSample = -1;
            long endSample = durations.length;
            for (int i = 0; i < durations.length; i++) {
                // startSample is the first sample starting at or after startTime; endSample is the
                // first starting at or after endTime, or the sample count when none does. At 30
                // samples per second, startTime 2.0 and endTime 5.0 give roughly samples 60 up to
                // 150.
                if (startSample == -1 && time >= startTime) {
                    startSample = i;
                }
                if (time >= endTime) {
                    endSample = i;
                    break;
                }
                time += (double) durations[i] / timescale;
            }
            // A track with no sample at or after startTime is left out of the output.
            if (startSample == -1) {
                continue;
            }
            movie.addTrack(new CroppedTrack(track, startSample, endSample));
        }
        Container container = new DefaultMp4Builder().build(movie);
        // The stream is closed even when writing fails; the IOException then reaches the caller.
        FileOutputStream out = new FileOutputStream(output);
        try {
            container.writeContainer(out.getChannel());
        } finally {
            out.close();
        }
    }

    /**
     * The time of the last key frame at or before the given time.
     */
    private static double syncTime(Track track, double time) {
        // Walks the samples in order while stepping through the sync sample list, which must be
        // ascending; each sync sample starting at or before time becomes the result, and the first
        // one after time ends the walk. With key frames at samples 1, 31 and 61 at 30 samples per
        // second and time 1.5, the result is 1.0.
        long timescale = track.getTrackMetaData().getTimescale();
        long[] durations = track.getSampleDurations();
        long[] syncSamples = track.getSyncSamples();
        double sampleTime = 0;
        double result = 0;
        int sync = 0;
        for (int i = 0; i < durations.length && sync < syncSamples.length; i++) {
            // Sync sample numbers start at 1.
            if (syncSamples[sync] == i + 1) {
                if (sampleTime > time) {
                    break;
                }
                result = sampleTime;
                sync++;
            }
            sampleTime += (double) durations[i] / timescale;
        }
        // Stays 0 when no key frame starts at or before time.
        return result;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing stops playback, which also ends play()'s 100 ms checks.
        videoView.pause();
    }

    @Override
    public String getFragmentName() {
        return getString(R.string.nordeno_category_trim);
    }
}
