/*
 * Reads video metadata with MediaMetadataRetriever. Each method creates its own retriever and
 * releases it in finally, even when reading fails. Failures become null, 0, or a point whose
 * unassigned fields stay 0. getSize swaps width and height for 90 or 270 degree rotation, which
 * isLandscapeVideo relies on. setProperties stores camera rotation, orientation and flip in static
 * fields.
 */
package com.nordeno.android.sdk.helpers;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;

import com.nordeno.android.sdk.DoNotObfuscate;
import com.nordeno.android.sdk.SDKApplication;
import java.io.IOException;

@DoNotObfuscate
public class VideoHelper {

    public static Bitmap getThumb(Uri uri) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        // Any failure while opening the source or reading a frame is printed, and null is
        // returned.
        try {
            retriever.setDataSource(SDKApplication.getContext(), uri);
            Bitmap thumb = retriever.getFrameAtTime();
            return thumb;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                // An IOException from release is ignored, so cleanup never replaces the method's
                // result.
                retriever.release();
            } catch (IOException ignored) {
            }
        }
    }

    public static int getVideoDuration(String filename) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(filename);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // A missing duration key passes null to parseInt, which throws NumberFormatException,
            // a RuntimeException, so the method returns 0.
            return Integer.parseInt(duration);
        } catch (RuntimeException ignored) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (IOException ignored) {
            }
        }
    }

    public static Point getSize(String filename) {
        Point point = new Point();
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(filename);
            String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            // The rotation key is queried only from API 17 on; earlier devices return the raw
            // size.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                int rotationInt = 0;
                if (rotation != null) {
                    rotationInt = Integer.parseInt(rotation);
                }

                // Example: a 1920x1080 stream with rotation 90 gives (1080, 1920).
                if (rotationInt == 90 || rotationInt == 270) {
                    point.x = Integer.parseInt(height);
                    point.y = Integer.parseInt(width);
                } else {
                    point.x = Integer.parseInt(width);
                    point.y = Integer.parseInt(height);
                }
            } else {
                point.x = Integer.parseInt(width);
                point.y = Integer.parseInt(height);
            }
        } catch (Exception ignored) {
        } finally {
            try {
                retriever.release();
            } catch (IOException ignored) {
            }
        }
        return point;
    }

    private static int cameraRotation;
    private static int deviceRotation;
    private static boolean needsFlip;

    public static void setProperties(int camraRotation, int orientation, boolean flip) {
        cameraRotation = camraRotation;
        deviceRotation = orientation;
        needsFlip = flip;
    }

    /**
     * Uses strict greater-than, so square videos and unreadable files, which give (0,0), are not
     * landscape.
     */
    public static boolean isLandscapeVideo(String path) {
        Point s = getSize(path);
        return s.x > s.y;
    }

}
