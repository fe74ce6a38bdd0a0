/*
 * Gson-mapped DSP banner response holding image URL, display type, beacon URLs, click URL, and the
 * creative and campaign ids as ints.
 */
package nativesdk.ad.adsdk.common.network.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FetchMdspNativeResult {
    /** image url */
    @SerializedName(value="imgurl")
    public String imageUrl;
    /** display type */
    @SerializedName(value="displaytype")
    public String displayType;
    /**
     * Null when the beaconurl key is absent, not an empty list.
     */
    @SerializedName(value="beaconurl")
    public List<String> beaconUrl;
    /** Landing Page URL */
    @SerializedName(value="clickurl")
    public String clickurl;
    /** creative id */
    @SerializedName(value="crid")
    public int creativeId;
    /** campaign id */
    @SerializedName(value="cid")
    public int campainId;

    /**
     * Only a null result counts as failed, so a response missing imgurl or clickurl still passes
     * this check.
     */
    public static boolean isFailed(FetchMdspNativeResult result) {
        return result == null;
    }
}
