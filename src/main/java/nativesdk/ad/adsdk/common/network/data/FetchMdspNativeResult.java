package nativesdk.ad.adsdk.common.network.data;

import com.google.a.a.c;

import java.util.List;

public class FetchMdspNativeResult {
    /** image url */
    @c(a="imgurl")
    public String imageUrl;
    /** display type */
    @c(a="displaytype")
    public String displayType;
    @c(a="beaconurl")
    public List<String> beaconUrl;
    /** Landing Page URL */
    @c(a="clickurl")
    public String clickurl;
    /** creative id */
    @c(a="crid")
    public int creativeId;
    /** campaign id */
    @c(a="cid")
    public int campainId;

    public static boolean isFailed(FetchMdspNativeResult result) {
        return result == null;
    }
}
