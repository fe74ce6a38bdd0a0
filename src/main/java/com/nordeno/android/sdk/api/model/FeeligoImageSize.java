/*
 * Gson model for one image's variants, stored as strings keyed in JSON by pixel size inside a
 * nested sizes object.
 */
package com.nordeno.android.sdk.api.model;

import com.google.gson.annotations.SerializedName;

public class FeeligoImageSize {

    private FeeligoSizes sizes;

    /**
     * Null when the JSON had no sizes entry, so callers should check before calling its getters.
     */
    public FeeligoSizes getSizes() {
        return sizes;
    }

    /**
     * Non-static inner class, so code that creates one directly needs a FeeligoImageSize instance.
     */
    public class FeeligoSizes {

        /**
         * Each field reads the JSON key named in its annotation, e.g. "140x140" fills smallSample.
         */
        @SerializedName("140x140")
        private String smallSample;

        @SerializedName("560x560")
        private String mediumSample;

        @SerializedName("1120x1120")
        private String bigSample;

        public String getSmallSample() {
            return smallSample;
        }

        public void setSmallSample(final String smallSample) {
            this.smallSample = smallSample;
        }

        public String getMediumSample() {
            return mediumSample;
        }

        public void setMediumSample(final String mediumSample) {
            this.mediumSample = mediumSample;
        }

        public String getBigSample() {
            return bigSample;
        }

        public void setBigSample(final String bigSample) {
            this.bigSample = bigSample;
        }

    }

}
