/*
 * Wraps APIService in blocking methods that build a call, execute it on the calling thread, and
 * fold the outcome into a response model instead of throwing. The constructor assembles one OkHttp
 * client with a User-Agent interceptor and a logger, and Retrofit converters for plain strings and
 * JSON. Successful bodies get initialize() called, HTTP errors pass through setErrorContent, and
 * IO failures become a network error message on the returned object. Because every call uses
 * execute(), these methods belong on a background thread, since Android rejects network calls on
 * the main thread.
 */
package com.nordeno.android.sdk.api;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;

import com.nordeno.android.sdk.SDKApplication;
import com.nordeno.android.sdk.api.arguments.ReStylizeArguments;
import com.nordeno.android.sdk.api.arguments.SnapAnalyticsArguments;
import com.nordeno.android.sdk.api.arguments.SnapItemsArguments;
import com.nordeno.android.sdk.api.arguments.StampsItemsArguments;
import com.nordeno.android.sdk.api.arguments.StylizeArguments;
import com.nordeno.android.sdk.api.model.APIResponse;
import com.nordeno.android.sdk.api.model.FiltersResponse;
import com.nordeno.android.sdk.api.model.PacksResponse;
import com.nordeno.android.sdk.api.model.SDKConfigurationResponse;
import com.nordeno.android.sdk.api.model.SnapItem;
import com.nordeno.android.sdk.api.model.SnapItemsResponse;
import com.nordeno.android.sdk.api.model.StampsItemsResponse;
import com.nordeno.android.sdk.api.model.StylesResponse;
import com.nordeno.android.sdk.api.model.StylizedResponse;

import java.io.File;
import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class NordenoApi {
    /**
     * Provider name matched in getStampsItems.
     */
    public static final String SWIFT = "swift";
    public static final String NORDENO = "nordeno";
    /**
     * Positional format: app name/version, then phone info and OS version in parentheses, then
     * package name/client id, e.g. "Demo/1.2 (Phone; Android 13) com.demo/abc".
     */
    private static final String USER_AGENT = "%1$s/%2$s (%3$s; Android %4$s) %5$s/%6$s";

    /**
     * Set once in the constructor and shared by all calls.
     */
    private APIService apiService;

    public NordenoApi(final String baseUrl,
                     final String appName,
                     final String appVersion,
                     final String packageName,
                     final String phoneInfo,
                     final String osVersion,
                     final HttpLoggingInterceptor.Level logLevel) {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(logLevel);
        CookieManager cookieManager = new CookieManager();
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);

        // Application interceptors run in the order added, so the logger sees each request after
        // its User-Agent has been replaced.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public okhttp3.Response intercept(Chain chain) throws IOException {
                        Request original = chain.request();
                        // The client id is read on each request, not captured here, so a value set
                        // on SDKApplication after construction still reaches the header.
                        Request.Builder request = original.newBuilder()
                                .header("User-Agent",
                                        String.format(Locale.US, USER_AGENT,
                                                appName, appVersion, phoneInfo, osVersion, packageName,
                                                SDKApplication.getClientId()));
                        request.method(original.method(), original.body());
                        original = request.build();
                        return chain.proceed(original);
                    }
                })
                .addInterceptor(logging)
                .build();

        // Scalars comes first so Call<String> from getText gets the raw body text; it only handles
        // strings and primitives, so model types fall through to Gson.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(okHttpClient)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        apiService = retrofit.create(APIService.class);
    }

    /**
     * Uses the static authorization from SnapItemsArguments rather than anything on args, and maps
     * the args' first index to the skip query.
     */
    public SnapItemsResponse getSnapItems(SnapItemsArguments args) {
        SnapItemsResponse response = new SnapItemsResponse();
        Call<ArrayList<SnapItem>> snapItems = apiService.getSnapItems(SnapItemsArguments.getAuthorization(),
                args.getTagNames(), args.getFirst(), args.getLimit());
        try {
            Response<ArrayList<SnapItem>> r = snapItems.execute();
            if (r.isSuccessful()) {
                // The raw list is wrapped into the prebuilt response before initialize(), unlike
                // the other getters, which replace the response with the parsed body.
                response.setItems(r.body());
                response.initialize();
            } else {
                // Reading the error body can throw IOException; the catch below then records it as
                // a network error.
                setErrorContent(r, response);
            }
        } catch (IOException e) {
            e.printStackTrace();
            response.setNetworkError(e.getMessage());
        }
        return response;
    }

    /**
     * The result of execute is not read, so callers get a fresh APIResponse whether the server
     * accepted the analytics or not; only IO failures are logged.
     */
    public APIResponse postSnapAnalytics(SnapAnalyticsArguments args) {
        Call<Void> sendAnalytics = apiService.postSnapAnalytics(SnapItemsArguments.getAuthorization(),
                args.getAnalytics());
        try {
            sendAnalytics.execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new APIResponse();
    }

    public SDKConfigurationResponse getConfiguration(String endpoint) {
        SDKConfigurationResponse response = new SDKConfigurationResponse();
        Call<SDKConfigurationResponse> call = apiService.getConfiguration(endpoint);
        try {
            Response<SDKConfigurationResponse> r = call.execute();
            if (r.isSuccessful()) {
                // On success the placeholder is replaced by the parsed body, so error fields only
                // ever appear on the placeholder built above.
                response = r.body();
                response.initialize();
            } else {
                setErrorContent(r, response);
            }
        } catch (IOException e) {
            e.printStackTrace();
            response.setNetworkError(e.getMessage());
        }
        return response;
    }

    /**
     * Same flow as getConfiguration, for packs.
     */
    public PacksResponse getPacks(String endpoint) {
        PacksResponse response = new PacksResponse();
        Call<PacksResponse> call = apiService.getPacks(endpoint);
        try {
            Response<PacksResponse> r = call.execute();
            if (r.isSuccessful()) {
                response = r.body();
                response.initialize();
            } else {
                setErrorContent(r, response);
            }
        } catch (IOException e) {
            e.printStackTrace();
            response.setNetworkError(e.getMessage());
        }
        return response;
    }

    /**
     * Same flow as getConfiguration, for filters.
     */
    public FiltersResponse getFilters(String endpoint) {
        FiltersResponse response = new FiltersResponse();
        Call<FiltersResponse> call = apiService.getFilters(endpoint);
        try {
            Response<FiltersResponse> r = call.execute();
            if (r.isSuccessful()) {
                response = r.body();
                response.initialize();
            } else {
                setErrorContent(r, response);
            }
        } catch (IOException e) {
            e.printStackTrace();
            response.setNetworkError(e.getMessage());
        }
        return response;
    }

    /**
     * Same flow as getConfiguration, for styles.
     */
    public StylesResponse getStyles(String endpoint) {
        StylesResponse response = new StylesResponse();
        Call<StylesResponse> call = apiService.getStyles(endpoint);
        try {
            Response<StylesResponse> r = call.execute();
            if (r.isSuccessful()) {
                response = r.body();
                response.initialize();
            } else {
                setErrorContent(r, response);
            }
        } catch (IOException e) {
            e.printStackTrace();
            response.setNetworkError(e.getMessage());
        }
        return response;
    }

    /**
     * Builds three multipart parts: the JPEG at args' path, the style name, and the same client id
     * sent in the User-Agent.
     */
    public StylizedResponse stylizeImage(StylizeArguments args) {
        StylizedResponse response = new StylizedResponse();

        File file = new File(args.getPath());
        // The file is read when the request body is written during execute, so a missing or
        // unreadable path surfaces as an IOException there.
        RequestBody fileRequestBody = RequestBody.create(MediaType.parse("image/jpeg"), file);
        RequestBody styleBody = RequestBody.create(MediaType.parse("text/plain"), args.getStyle());
        RequestBody clientBody = RequestBody.create(MediaType.parse("text/plain"), SDKApplication.getClientId());

        Call<StylizedResponse> call = apiService.stylizeImage(fileRequestBody, styleBody, clientBody);
        try {
            Response<StylizedResponse> r = call.execute();
            if (r.isSuccessful()) {
                response = r.body();
                // initialize() runs only when the body itself reports success; a 2xx whose body
                // says otherwise is returned uninitialized for the caller to inspect.
                if (response.isSuccess()) {
                    response.initialize();
                }
            } else {
                setErrorContent(r, response);
            }
        } catch (IOException e) {
            e.printStackTrace();
            response.setNetworkError(e.getMessage());
        }
        return response;
    }

    /**
     * Posts a previous stylize result back as JSON to the URL-based stylize endpoint, with the
     * same success handling as stylizeImage.
     */
    public StylizedResponse reStylizeImage(ReStylizeArguments args) {
        StylizedResponse response = new StylizedResponse();

        Call<StylizedResponse> call = apiService.stylizeImage(args.getStylizedResponse());
        try {
            Response<StylizedResponse> r = call.execute();
            if (r.isSuccessful()) {
                response = r.body();
                if (response.isSuccess()) {
                    response.initialize();
                }
            } else {
                setErrorContent(r, response);
            }
        } catch (IOException e) {
            e.printStackTrace();
            response.setNetworkError(e.getMessage());
        }
        return response;
    }

    public StampsItemsResponse getStampsItems(StampsItemsArguments args) {
        StampsItemsResponse response = new StampsItemsResponse();
        switch (args.getProvider().getName()) {
            case SWIFT:
                break;
        }
        return response;
    }

    /**
     * Returns null both on a non-2xx status and on an IO failure, with no error detail, so callers
     * can only check for null.
     */
    public String getText(String endpoint){
        String result = null;
        Call<String> call = apiService.getText(endpoint);
        try {
            Response<String> r = call.execute();
            if (r.isSuccessful()) {
                result = r.body();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Uses code 88501 with the error body text as the message when an error body exists, and 88500
     * with the HTTP reason phrase otherwise. string() consumes the error body, so it can be read
     * only once.
     */
    private void setErrorContent(Response r, APIResponse response) throws IOException {
        if (r.errorBody() != null) {
            response.setStatusCode(88501);
            response.setStatusMessage(r.errorBody().string());
        } else {
            response.setStatusCode(88500);
            response.setStatusMessage(r.message());
        }
    }

    /**
     * Gives direct access to the Retrofit service for calls this class does not wrap, without the
     * error folding above.
     */
    public APIService getApiService() {
        return apiService;
    }
}
