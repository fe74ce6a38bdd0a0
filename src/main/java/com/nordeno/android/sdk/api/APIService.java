/*
 * Declares the Retrofit endpoint contract that NordenoApi turns into a live client. Methods with a
 * full address in their annotation ignore the base URL, "analytics" resolves against it, and the
 * bare @GET methods take their address from the @Url argument at call time. Each method only
 * builds an unexecuted Call; NordenoApi runs it synchronously and reads the outcome.
 */
package com.nordeno.android.sdk.api;

import okhttp3.RequestBody;

import com.nordeno.android.sdk.api.model.FiltersResponse;
import com.nordeno.android.sdk.api.model.NordenoAnalytics;
import com.nordeno.android.sdk.api.model.PacksResponse;
import com.nordeno.android.sdk.api.model.SDKConfigurationResponse;
import com.nordeno.android.sdk.api.model.SnapAnalytics;
import com.nordeno.android.sdk.api.model.SnapItem;
import com.nordeno.android.sdk.api.model.StylesResponse;
import com.nordeno.android.sdk.api.model.StylizedResponse;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface APIService {

    /**
     * skip and limit page through the tagged results; NordenoApi passes the argument's first index
     * as skip, so skip 20 with limit 10 asks for items 20 to 29.
     */
    @GET("https://snapsmedia.io/api/assets/findByTags")
    Call<ArrayList<SnapItem>> getSnapItems(@Header("Authorization") String authorization,
                                           @Query("tagNames") String tagNames,
                                           @Query("skip") int skip, @Query("limit") int limit);

    @POST("https://snapsmedia.io/api/events/keywordsAssetCopy")
    Call<Void> postSnapAnalytics(@Header("Authorization") String authorization,
                               @Body SnapAnalytics analytics);

    /**
     * Despite its name, key is used as the whole request URL.
     */
    @GET
    Call<SDKConfigurationResponse> getConfiguration(@Url String key);

    /**
     * Sends a batch of stored analytics, with the device's language.
     */
    @POST("analytics")
    Call<Void> saveNordenoAnalytics(@Query("lang") String language, @Body NordenoAnalytics analytics);


    @GET
    Call<PacksResponse> getPacks(@Url String endpoint);

    @GET
    Call<StylesResponse> getStyles(@Url String endpoint);

    @GET
    Call<String> getText(@Url String endpoint);

    @GET
    Call<FiltersResponse> getFilters(@Url String endpoint);

    /**
     * The part name carries an extra filename clause, so the Content-Disposition header of this
     * part reads filename="filename.jpg" and the server sees a file upload.
     */
    @Multipart
    @POST("https://api4.stylize-service.example/sdk/v1/style_file")
    Call<StylizedResponse> stylizeImage(@Part("file\"; filename=\"filename.jpg\" ") RequestBody file,
                                        @Part("stylename") RequestBody stylename,
                                        @Part("client_id") RequestBody clientId);

    /**
     * This overload sends an earlier StylizedResponse back as the JSON body; reStylizeImage is its
     * caller.
     */
    @POST("https://api4.stylize-service.example/sdk/v1/style_url")
    Call<StylizedResponse> stylizeImage(@Body StylizedResponse stylizedResponse);

}
