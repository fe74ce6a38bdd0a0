/*
 * Shows a set of pictures as a looping animation and turns them into a GIF on request. onCreate
 * starts a background task that copies every URI to a temporary file, redraws each source at a
 * size derived from the screen, and keeps the resulting JPEG files in pictures. Whichever of that
 * task and onCreateCustomView finishes last starts playback. The speed bar sets speedRatio, which
 * scales the frame time for both playback and the GIF. Done encodes all frames off the UI thread
 * and hands the file back to the activity; the frames are deleted after a successful save, when
 * the fragment is gone, or in onDestroy.
 */
package com.nordeno.android.sdk.ui.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.nordeno.android.sdk.R;
import com.nordeno.android.sdk.SDKApplication;
import com.nordeno.android.sdk.helpers.BundleHelper;
import com.nordeno.android.sdk.helpers.ErrorHelper;
import com.nordeno.android.sdk.helpers.FilesHelper;
import com.nordeno.android.sdk.helpers.ImagesHelper;
import com.nordeno.android.sdk.helpers.ResourcesHelper;
import com.nordeno.android.sdk.helpers.TrackingHelper;
import com.nordeno.android.sdk.models.Frame;
import com.nordeno.android.sdk.models.SDKResponse;
import com.waynejo.androidndkgif.GifEncoder;

import java.io.FileNotFoundException;
import java.util.ArrayList;

/**
 * A flip-book: the given pictures (paths, then URIs) play in turn; a bar sets the speed, and Done
 * encodes them into a GIF, returned with RESULT_OK as the result data and an SDKResponse.
 */
public class FlipbookFragment extends BaseFragment {

    /**
     * Temporary frame files, empty until the load task delivers them; this fragment deletes them,
     * so they are never the caller's own files.
     */
    private final ArrayList<String> pictures = new ArrayList<>();
    private ImageView imageView;
    private AnimationDrawable animation;
    /**
     * 1 matches the bar's starting position of 50.
     */
    private float speedRatio = 1f;
    /**
     * Blocks a second Done while encoding, and tells onDestroy to leave the frames to the encoding
     * task, which is still reading them.
     */
    private boolean saving;

    public static FlipbookFragment newInstance(ArrayList<String> paths, ArrayList<Uri> uris) {
        FlipbookFragment fragment = new FlipbookFragment();
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("nordenoImagesPaths", paths);
        bundle.putParcelableArrayList("nordenoImagesUris", uris);
        fragment.setArguments(bundle);
        return fragment;
    }

    @SuppressLint("StaticFieldLeak")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ArrayList<String> paths = BundleHelper.fromBundle(getArguments(), "nordenoImagesPaths", new ArrayList<String>());
        final ArrayList<Uri> uris = BundleHelper.fromBundle(getArguments(), "nordenoImagesUris", new ArrayList<Uri>());
        // Run on the thread pool so it does not wait behind other AsyncTasks on the default serial
        // executor.
        new AsyncTask<Void, Void, ArrayList<String>>() {
            @Override
            protected ArrayList<String> doInBackground(Void... voids) {
                // Every picture becomes a working copy fitted to the screen, so frames share a size.
                ArrayList<String> sources = new ArrayList<>(paths);
                ArrayList<String> copies = new ArrayList<>();
                ArrayList<String> frames = new ArrayList<>();
                // A URI whose copy fails is skipped with no error; frames follow the order of the
                // paths first, then the URIs.
                for (Uri uri : uris) {
                    String copy = FilesHelper.getNewTempPictureName();
                    if (FilesHelper.saveFile(uri, copy)) {
                        sources.add(copy);
                        copies.add(copy);
                    }
                }
                for (String source : sources) {
                    String frame = FilesHelper.getNewTempPictureName();
                    // The target is the screen size times the resolution factor, truncated: a 1080
                    // x 1920 screen with a factor of 0.5 gives 540 x 960.
                    ImagesHelper.centerDraw(source, frame, null, (int) (ResourcesHelper.getScreenSize().x * SDKApplication.getDestinationGifResolutionFactor()),
                            (int) (ResourcesHelper.getScreenSize().y * SDKApplication.getDestinationGifResolutionFactor()),
                            Bitmap.CompressFormat.JPEG, 100, Color.BLACK);
                    frames.add(frame);
                }
                // Only the URI copies are removed; the caller's own paths are read but never
                // deleted.
                FilesHelper.delete(copies);
                return frames;
            }

            @Override
            protected void onPostExecute(ArrayList<String> frames) {
                // If the fragment is already gone, onDestroy ran while pictures was still empty,
                // so these files are deleted here or never.
                if (getActivity() == null) {
                    FilesHelper.delete(frames);
                    return;
                }
                pictures.addAll(frames);
                // Playback starts here or in onCreateCustomView, whichever sees both the frames
                // and the view.
                if (imageView != null) {
                    play();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public View onCreateCustomView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(getContext());
        root.setBackgroundColor(Color.BLACK);
        imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        root.addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout controls = new LinearLayout(getContext());
        controls.setOrientation(LinearLayout.VERTICAL);
        controls.setBackgroundColor(0x99000000);
        SeekBar speed = new SeekBar(getContext());
        speed.setMax(100);
        speed.setProgress(50);
        speed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // 0 to 100 on the bar gives frames from a quarter to twice the standard interval.
                speedRatio = Math.max(0.25f, seekBar.getProgress() / 50f);
                // Restarts playback so the new frame time applies; play rebuilds the whole
                // animation.
                play();
            }
        });
        controls.addView(speed);
        LinearLayout buttons = new LinearLayout(getContext());
        Button cancel = new Button(getContext());
        cancel.setText(R.string.nordeno_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The frames are left for onDestroy to delete, since no save is running.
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
                save();
            }
        });
        buttons.addView(done);
        controls.addView(buttons);
        root.addView(controls, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        // Covers the case where the frames arrived before the view existed.
        if (!pictures.isEmpty()) {
            play();
        }
        return root;
    }

    /**
     * Example: an interval of 100 with the bar at 25 gives a ratio of 0.5 and 50 per frame.
     */
    private int frameTime() {
        return (int) (SDKApplication.getInterval() * speedRatio);
    }

    private void play() {
        // The old animation is stopped before it is replaced; every frame file is decoded again on
        // each call, and all frames get the same duration.
        if (animation != null) {
            animation.stop();
        }
        animation = new AnimationDrawable();
        animation.setOneShot(false);
        for (String picture : pictures) {
            animation.addFrame(BitmapDrawable.createFromPath(picture), frameTime());
        }
        imageView.setImageDrawable(animation);
        animation.start();
    }

    @SuppressLint("StaticFieldLeak")
    private void save() {
        // Does nothing while a save is running or before any frame has loaded.
        if (saving || pictures.isEmpty()) {
            return;
        }
        saving = true;
        showPleaseWaitDialog(0);
        // Read on the UI thread when Done is tapped, so moving the bar during encoding does not
        // change this GIF.
        final int delay = frameTime();
        final String output = FilesHelper.getGIFImageFile();
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                // Decoded only for its size, which sets the GIF's dimensions; the loop decodes it
                // again as the first frame.
                Bitmap first = android.graphics.BitmapFactory.decodeFile(pictures.get(0));
                if (first == null) {
                    return false;
                }
                GifEncoder encoder = new GifEncoder();
                try {
                    encoder.init(first.getWidth(), first.getHeight(), output, SDKApplication.getGifQuality());
                    first.recycle();
                    for (String picture : pictures) {
                        Bitmap bitmap = android.graphics.BitmapFactory.decodeFile(picture);
                        // One unreadable frame ends the whole save as a failure.
                        if (bitmap == null) {
                            encoder.close();
                            return false;
                        }
                        encoder.encodeFrame(bitmap, delay);
                        bitmap.recycle();
                    }
                    encoder.close();
                    return true;
                } catch (FileNotFoundException e) {
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean saved) {
                saving = false;
                hidePleaseWaitDialog();
                // onDestroy skipped the frames while saving was set, so they are deleted here when
                // no one is left to take the result.
                if (getActivity() == null) {
                    FilesHelper.delete(pictures);
                    return;
                }
                // The frames are kept on failure, so Done can be pressed again.
                if (!saved) {
                    onError(88511, ErrorHelper.getError(88511), null);
                    return;
                }
                TrackingHelper.trackEvent(R.string.nordeno_category_flipbook, R.string.nordeno_event_send, R.string.nordeno_label_gif);
                FilesHelper.delete(pictures);
                SDKResponse response = new SDKResponse();
                response.setPath(output);
                response.setType(Frame.ClipType.GIF);
                // The size is read from the written file after the encoder is closed.
                response.setSize(new java.io.File(output).length());
                Intent intent = new Intent();
                intent.putExtra("com.nordeno.android.sdk.extraKeys.data", output);
                intent.putExtra("com.nordeno.android.sdk.extraKeys.dataExtra", Frame.ClipType.GIF);
                intent.putExtra("com.nordeno.android.sdk.extraKeys.sdkResponse", response);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (animation != null) {
            animation.stop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // While a save is running, the encoding task owns the frames and deletes them itself when
        // it ends.
        if (!saving) {
            FilesHelper.delete(pictures);
        }
    }

    @Override
    public String getFragmentName() {
        return getString(R.string.nordeno_category_flipbook);
    }
}
