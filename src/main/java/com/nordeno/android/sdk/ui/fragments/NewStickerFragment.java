/*
 * Turns one picture into a round sticker file. onCreate finds the source picture, copying a
 * non-file URI to a temp file in the background; the view shows source once both it and the
 * picture are ready, the crop button can replace source with a cropped copy, and Done draws the
 * middle of source into a circle on a background thread. The fields source, cropped and saving are
 * shared by these steps: source is used only when non-null, and saving keeps a second save from
 * starting.
 */
package com.nordeno.android.sdk.ui.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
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

import com.nordeno.android.sdk.R;
import com.nordeno.android.sdk.helpers.BundleHelper;
import com.nordeno.android.sdk.helpers.ErrorHelper;
import com.nordeno.android.sdk.helpers.FilesHelper;
import com.nordeno.android.sdk.helpers.ImagesHelper;

import java.io.File;

/**
 * Makes a custom sticker from a picture (the fileURI or filePath argument): the picture can be
 * cropped first, and Done cuts its middle to a circle, saves it with the user's stickers and
 * returns RESULT_OK with the sticker's path as the result data.
 */
public class NewStickerFragment extends BaseFragment {

    /**
     * Width and height in pixels of the saved sticker, which is also the circle's diameter.
     */
    private static final int STICKER_SIZE = 512;

    /**
     * Path of the picture shown and saved; null until a path argument, a file URI or a finished
     * copy supplies it.
     */
    private String source;
    /**
     * Temp path of a crop in progress; non-null only between the crop tap and its result.
     */
    private String cropped;
    private ImageView preview;
    /**
     * True while the sticker is written, so repeated taps on Done do nothing.
     */
    private boolean saving;

    public static NewStickerFragment newInstance(Bundle arguments) {
        NewStickerFragment fragment = new NewStickerFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @SuppressLint("StaticFieldLeak")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        source = BundleHelper.fromBundle(getArguments(), "com.nordeno.android.sdk.extraKeys.filePath");
        final Uri uri = BundleHelper.fromBundle(getArguments(), "com.nordeno.android.sdk.extraKeys.fileURI");
        // A filePath argument wins over fileURI.
        if (source == null && uri != null) {
            // A file URI is read in place; other schemes are copied to a temp picture first, off
            // the main thread.
            if ("file".equalsIgnoreCase(uri.getScheme())) {
                source = uri.getPath();
            } else {
                final String copy = FilesHelper.getNewTempPictureName();
                new AsyncTask<Void, Void, Boolean>() {
                    @Override
                    protected Boolean doInBackground(Void... voids) {
                        return FilesHelper.saveFile(uri, copy);
                    }

                    @Override
                    protected void onPostExecute(Boolean saved) {
                        // The copy may finish before or after the view exists, so showPicture
                        // checks for both.
                        if (saved) {
                            source = copy;
                            showPicture();
                        } else if (getActivity() != null) {
                            onError(88505, ErrorHelper.getError(88505), null);
                        }
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    @Override
    public View onCreateCustomView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(getContext());
        root.setBackgroundColor(Color.BLACK);
        preview = new ImageView(getContext());
        preview.setScaleType(ImageView.ScaleType.CENTER_CROP);
        root.addView(preview, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout buttons = new LinearLayout(getContext());
        buttons.setGravity(Gravity.CENTER);
        buttons.setBackgroundColor(0x99000000);
        addButton(buttons, getString(R.string.nordeno_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().setResult(Activity.RESULT_CANCELED);
                getActivity().finish();
            }
        });
        addButton(buttons, getString(R.string.nordeno_event_crop), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cropping needs a picture; a tap before the copy finishes does nothing.
                if (source != null) {
                    cropped = FilesHelper.getNewTempPictureName();
                    cropPicture(source, cropped, 1, 1, R.string.nordeno_category_tools);
                }
            }
        });
        addButton(buttons, getString(R.string.nordeno_ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        root.addView(buttons, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        showPicture();
        return root;
    }

    private void addButton(LinearLayout parent, String text, View.OnClickListener onClick) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setOnClickListener(onClick);
        parent.addView(button);
    }

    private void showPicture() {
        // Called from both onCreateCustomView and the finished copy; whichever comes second shows
        // the picture.
        if (preview != null && source != null) {
            preview.setImageBitmap(BitmapFactory.decodeFile(source));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result arriving while a crop is pending is used.
        if (requestCode == 32008 && cropped != null) {
            // The crop replaces source only when it succeeded and wrote a non-empty file;
            // otherwise the previous picture stays.
            if (resultCode == Activity.RESULT_OK && new File(cropped).length() > 0) {
                source = cropped;
                showPicture();
            }
            // Cleared on every outcome so a later result is not taken for this crop.
            cropped = null;
        }
    }

    @SuppressLint("StaticFieldLeak")
    private void save() {
        // Nothing happens before a picture is known or while a save runs.
        if (saving || source == null) {
            return;
        }
        saving = true;
        showPleaseWaitDialog(0);
        // The path is captured now so a crop result arriving mid-save does not change which
        // picture is drawn.
        final String picture = source;
        // The sticker file is named after the current time in milliseconds, with a .png extension.
        final String sticker = FilesHelper.getNewStickerPathFile(System.currentTimeMillis() + ".png");
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                Bitmap bitmap = BitmapFactory.decodeFile(picture);
                // An unreadable picture ends the task with false, which is reported as an error.
                if (bitmap == null) {
                    return false;
                }
                // The picture is rotated using its file path before scaling.
                Bitmap upright = ImagesHelper.rotateBitmap(bitmap, picture);
                Bitmap result = Bitmap.createBitmap(STICKER_SIZE, STICKER_SIZE, Bitmap.Config.ARGB_8888);
                // The larger of the two ratios makes the picture cover the whole square; for a
                // 1024x768 picture, scale = max(0.5, 0.667) = 0.667, giving about 683x512.
                float scale = Math.max((float) STICKER_SIZE / upright.getWidth(), (float) STICKER_SIZE / upright.getHeight());
                Matrix matrix = new Matrix();
                matrix.postScale(scale, scale);
                // Centers the scaled picture: for 683x512 the shift is (512 - 683) / 2, about -85,
                // on x and 0 on y, so equal strips are cut from left and right.
                matrix.postTranslate((STICKER_SIZE - upright.getWidth() * scale) / 2f, (STICKER_SIZE - upright.getHeight() * scale) / 2f);
                BitmapShader shader = new BitmapShader(upright, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                shader.setLocalMatrix(matrix);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setShader(shader);
                // Only the circle of radius 256 around the center is painted; the corners of the
                // new ARGB_8888 bitmap stay transparent, and PNG keeps that transparency.
                new Canvas(result).drawCircle(STICKER_SIZE / 2f, STICKER_SIZE / 2f, STICKER_SIZE / 2f, paint);
                boolean saved = ImagesHelper.saveBitmap(result, new File(sticker), Bitmap.CompressFormat.PNG, 100);
                result.recycle();
                upright.recycle();
                return saved;
            }

            @Override
            protected void onPostExecute(Boolean saved) {
                // Cleared on every outcome, so Done works again after a failed save.
                saving = false;
                hidePleaseWaitDialog();
                if (getActivity() == null) {
                    return;
                }
                if (!saved) {
                    onError(88505, ErrorHelper.getError(88505), null);
                    return;
                }
                Intent intent = new Intent();
                // The caller gets the sticker file path as a String extra.
                intent.putExtra("com.nordeno.android.sdk.extraKeys.data", sticker);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public String getFragmentName() {
        return getString(R.string.nordeno_label_stickers);
    }
}
