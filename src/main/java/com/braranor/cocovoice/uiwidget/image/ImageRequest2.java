/*
 * Immutable request holding a URL, a cache key and a load callback, created only through
 * ImageRequestBuilder2.
 */
package com.braranor.cocovoice.uiwidget.image;

public class ImageRequest2 {

    private ImageRequest2() {

    }

    public String getUrl() {
        return url;
    }

    public LoadCallback getCallback() {
        return callback;
    }

    private String url;
    private String cacheKey;
    private LoadCallback callback;

    public static class ImageRequestBuilder2 {
        private String url;
        private String cacheKey;
        private LoadCallback callback;

        public ImageRequestBuilder2 setUrl(String url) {
            this.url = url;
            return this;
        }

        public ImageRequestBuilder2 setCacheKey(String cacheKey) {
            this.cacheKey = cacheKey;
            return this;
        }

        public ImageRequestBuilder2 setCallback(final LoadCallback callback) {
            this.callback = callback;
            return this;
        }

        /**
         * Each build copies the builder's current fields into a new request, so one builder can
         * produce several requests.
         */
        public ImageRequest2 build() {
            ImageRequest2 result = new ImageRequest2();
            result.url = this.url;
            result.cacheKey = this.cacheKey;
            result.callback = this.callback;
            return result;
        }
    }
}
