/*
 * Runs one image-stylize request at a time through shared static state. style() records the source
 * path, crop rectangles, listener and style name, then queues a network job tagged
 * "requestIdStylize". stylizeImage reads that state on a worker thread: it reuses an existing
 * style file, or builds a cropped and resized JPEG and calls the API, or re-stylizes from the
 * previous response's source when one is cached. processResponse then either decodes the file at
 * once or hands the result to SaveStyle, which writes it in the background. The listener is
 * cleared after each delivery or failure, and a change of source purges cached files and the
 * cached response.
 */
package com.nordeno.android.sdk.helpers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.support.annotation.WorkerThread;

import com.nordeno.android.sdk.SDKApplication;
import com.nordeno.android.sdk.api.arguments.ReStylizeArguments;
import com.nordeno.android.sdk.api.arguments.StylizeArguments;
import com.nordeno.android.sdk.api.model.APIResponse;
import com.nordeno.android.sdk.api.model.StylizedResponse;
import com.nordeno.android.sdk.network.NetworkUtilities;

import java.io.File;

public class StylesHelper {

    /**
     * The value is 1000 in both debug and release builds, and it is passed as the size argument to
     * every resizeImage call here.
     */
    private static final int STYLE_RESOLUTION = SDKApplication.DEBUG ? 1000 : 1000;
    private static StyleListener listener;
    private static StylizedResponse stylizedResponse;
    private static Rect croppedImageSize;
    private static Rect originalImageSize;
    private static String fileSource;
    private static String styleProcessing;

    /**
     * Clearing the cached response and style name makes the next stylizeImage build a fresh upload
     * instead of a re-stylize.
     */
    public static void purge()
    {
        FilesHelper.purgeCache("_style");
        stylizedResponse = null;
        styleProcessing = null;
    }

    public static void style(String src, String path, Rect imageSize, Rect imageOriginalSize, StyleListener l) {
        // The comparison ignores case, and src must be non-null. On the first call fileSource is
        // null, so equalsIgnoreCase returns false and the cache is purged.
        if(!src.equalsIgnoreCase(fileSource)) {
            purge();
        }

        originalImageSize = imageOriginalSize;
        croppedImageSize = imageSize;
        listener = l;
        fileSource = src;
        styleProcessing = path;

        // The network status is refreshed before isOnline is read, so the check reflects the
        // current connection.
        NetworkUtilities.setNetworkStatus();
        if(NetworkUtilities.isOnline()) {
            StylizeArguments job = new StylizeArguments(FilesHelper.getStyleImageFile(styleProcessing), styleProcessing);
            SDKApplication.makeNetworkCall(job, "requestIdStylize");
        } else {
            // When offline the request fails at once: styleFailed notifies the listener, clears it
            // and purges.
            styleFailed(88502, ErrorHelper.getError(88502));
        }
    }

    @WorkerThread
    public static StylizedResponse stylizeImage(StylizeArguments args) {
        
        // The style file path depends only on the current style name, so a file that already
        // exists is reused and no API call is made.
        String dst = FilesHelper.getStyleImageFile(styleProcessing);
        File f = new File(dst);
        if(f.exists()) {
            stylizedResponse.setStylized(true);
        } else {
            NetworkUtilities.setNetworkStatus();
            if(!NetworkUtilities.isOnline()) {
                // When offline the method still returns a response, creating one if needed, with
                // the status code set so the caller sees the failure.
                if(stylizedResponse == null) {
                    stylizedResponse = new StylizedResponse();
                }
                stylizedResponse.setStatusCode(88502);
                return stylizedResponse;
            }

            // With no cached response an image is prepared and uploaded. Otherwise the server-side
            // source from the previous response is re-stylized, and nothing is uploaded.
            if(stylizedResponse == null) {

                // A rectangle whose left equals its right counts as no crop, and croppedImageSize
                // is tried before originalImageSize. Example: cropped (0,0,0,0) and original
                // (10,20,510,520) crop the source to the original rectangle, then resize.
                if(originalImageSize == null) { // not cropped
                    ImagesHelper.resizeImage(fileSource, dst, Bitmap.CompressFormat.JPEG, STYLE_RESOLUTION);
                } else {
                    if (croppedImageSize.left != croppedImageSize.right) {
                        // The crop is written at quality 100 and then resized in place, because
                        // source and destination are the same path.
                        ImagesHelper.cropImage(fileSource, dst, croppedImageSize, Bitmap.CompressFormat.JPEG, 100);
                        ImagesHelper.resizeImage(dst, dst, Bitmap.CompressFormat.JPEG, STYLE_RESOLUTION);
                    } else if (originalImageSize.left != originalImageSize.right) {
                        ImagesHelper.cropImage(fileSource, dst, originalImageSize, Bitmap.CompressFormat.JPEG, 100);
                        ImagesHelper.resizeImage(dst, dst, Bitmap.CompressFormat.JPEG, STYLE_RESOLUTION);
                    } else {
                        ImagesHelper.resizeImage(fileSource, dst, Bitmap.CompressFormat.JPEG, STYLE_RESOLUTION);
                    }
                }

                stylizedResponse = SDKApplication.getApi().stylizeImage(args);
            } else {
                ReStylizeArguments reStylizeArguments = new ReStylizeArguments(stylizedResponse.getSource(), styleProcessing);
                stylizedResponse = SDKApplication.getApi().reStylizeImage(reStylizeArguments);
            }

            // false marks that the returned image has not been saved yet, so processResponse
            // routes it through SaveStyle.
            stylizedResponse.setStylized(false);
        }

        return stylizedResponse;
    }

    /**
     * Only responses tagged "requestIdStylize" are handled and others are ignored. A successful
     * response is cast to StylizedResponse.
     */
    public static void processResponse(APIResponse response) {
        if(response.getRequestId().equalsIgnoreCase("requestIdStylize")) {
            if(response.isSuccess()) {
                stylizedResponse = (StylizedResponse) response;
                // The image is already on disk, so it is decoded synchronously on the calling
                // thread.
                if (stylizedResponse.isStylized()) {
                    String dst = FilesHelper.getStyleImageFile(styleProcessing);

                    listener.onStyleReady(styleProcessing, BitmapFactory.decodeFile(dst));
                    listener = null;
                } else {
                    new SaveStyle().execute(stylizedResponse);
                }
            } else {
                styleFailed(response.getStatusCode(), response.getStatusMessage());
            }
        }
    }

    /**
     * The background step writes response.getStylized() to the style file, calls centerDraw with
     * the same rectangle preference as stylizeImage, and decodes the result. onPostExecute then
     * delivers the bitmap and clears the listener.
     */
    private static class SaveStyle extends AsyncTask<StylizedResponse, Void, Bitmap> {

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            listener.onStyleReady(styleProcessing, result);
            listener = null;
        }

        @Override
        protected Bitmap doInBackground(StylizedResponse... params) {
            //save stylized
            StylizedResponse response = params[0];

            String dst = FilesHelper.getStyleImageFile(styleProcessing);
            FilesHelper.saveFile(response.getStylized(), new File(dst));

            // Each rectangle is null-checked here before the equal left/right rule is applied.
            if(croppedImageSize != null && croppedImageSize.left != croppedImageSize.right) {
                ImagesHelper.centerDraw(dst, croppedImageSize);
            } else if(originalImageSize != null && originalImageSize.left != originalImageSize.right){
                ImagesHelper.centerDraw(dst, originalImageSize);
            }
            return BitmapFactory.decodeFile(dst);
        }
    }

    /**
     * The listener receives the code, ErrorHelper's message for that code, and the response's own
     * message. The purge makes the next call start from a fresh upload.
     */
    private static void styleFailed(int errorCode, String message) {
        listener.onStyleFailed(errorCode, ErrorHelper.getError(errorCode), message, null);
        listener = null;
        purge();
    }

    /**
     * The filter argument of onStyleReady receives the style name that was passed to style().
     */
    public interface StyleListener {
        void onStyleReady(String filter, Bitmap bitmap);
        void onStyleFailed(int errorCode, String errorMsg, String message, Exception e);
    }

}
