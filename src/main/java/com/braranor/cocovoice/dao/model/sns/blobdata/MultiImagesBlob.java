/*
 * Serializable image-topic payload whose picture list keeps insertion order; geo and desc stay
 * null when absent.
 */
package com.braranor.cocovoice.dao.model.sns.blobdata;

import java.util.ArrayList;
import java.util.List;

/**
 * Payload of an image topic (datatype 23): its pictures in order, an optional place and the text.
 */
public class MultiImagesBlob extends BaseBlob {

    private static final long serialVersionUID = 1L;

    public List<ImageBlob> blobs = new ArrayList<ImageBlob>();
    public GeoBlob geo;
    public String desc;

    public List<ImageBlob> getBlobs() {
        return blobs;
    }

    public void addImageBlob(ImageBlob blob) {
        // blobs is public and can be set to null, so it is recreated here before adding; getBlobs
        // itself may still return null.
        if (blobs == null) {
            blobs = new ArrayList<ImageBlob>();
        }
        blobs.add(blob);
    }

    public GeoBlob getGeo() {
        return geo;
    }

    public void setGeo(GeoBlob geo) {
        this.geo = geo;
    }

    @Override
    public String toString() {
        return "MultiImagesBlob{" +
                "blobs=" + blobs +
                ", geo=" + geo +
                ", desc='" + desc + '\'' +
                '}';
    }
}
