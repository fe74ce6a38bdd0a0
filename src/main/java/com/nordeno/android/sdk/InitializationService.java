/*
 * Loads the SDK's content on a worker thread: configuration first, then packs, filters and styles.
 * Each step reads the database cache, refetches when the entry is missing or stale and the device
 * is online, and falls back to a bundled JSON asset when no successful result remains. The
 * configuration step stores the pack, filter and style addresses in fields that the later steps
 * read, so the call order in run matters. A static flag and a stored last-update time stop runs
 * from overlapping or repeating within a day. Unless internal, run finally posts onContentReady to
 * the main thread.
 */
package com.nordeno.android.sdk;

import android.os.Handler;

import com.nordeno.android.sdk.api.arguments.FiltersArguments;
import com.nordeno.android.sdk.api.arguments.PacksArguments;
import com.nordeno.android.sdk.api.arguments.SDKConfigurationArguments;
import com.nordeno.android.sdk.api.arguments.StampsItemsArguments;
import com.nordeno.android.sdk.api.arguments.StylesArguments;
import com.nordeno.android.sdk.api.model.FiltersResponse;
import com.nordeno.android.sdk.api.model.PackItem;
import com.nordeno.android.sdk.api.model.PackProvider;
import com.nordeno.android.sdk.api.model.PacksResponse;
import com.nordeno.android.sdk.api.model.SDKConfigurationResponse;
import com.nordeno.android.sdk.api.model.StampsItemsResponse;
import com.nordeno.android.sdk.api.model.StylesResponse;
import com.nordeno.android.sdk.helpers.DateHelper;
import com.nordeno.android.sdk.helpers.FilesHelper;
import com.nordeno.android.sdk.helpers.LogInternal;
import com.nordeno.android.sdk.helpers.PreferencesHelper;
import com.nordeno.android.sdk.network.NetworkUtilities;

import java.util.Locale;

class InitializationService implements Runnable {

    /**
     * Shared by all instances; volatile so the unlocked early check sees writes from other
     * threads.
     */
    private static volatile boolean isRunning;
    /**
     * These three addresses are set only when getConfiguration ends with a successful
     * configuration. Otherwise they stay null, and the later steps then skip the network.
     */
    private String packsUrl;
    private String filtersUrl;
    private String stylesUrl;
    /**
     * When true, run finishes without posting onContentReady.
     */
    private boolean internal;

    InitializationService() {
    }

    InitializationService(boolean isInternal) {
        this();
        internal = isInternal;
    }

    @Override
    public void run() {

        if (SDKApplication.getContext() == null) {
            // SDK is still not initialized
            return;
        }

        // Cheap check without the lock; the locked block below checks again before claiming the
        // flag.
        if (isRunning) {
            // Configuration is in the middle of being load
            return;
        }

        long elapsedSeconds = DateHelper.diffSeconds(PreferencesHelper.getLastTimeUpdateConfiguration());
        // 86400 is the number of seconds in a day. For example, an update 3600 seconds ago with a
        // successful configuration logs "next in 82800" and returns. An unsuccessful configuration
        // reloads whatever its age.
        if ((elapsedSeconds < 86400L) && SDKApplication.getSDKConfiguration().isSuccess()) {
            // Don't update the Configuration if it was already updated in the last DAY
            LogInternal.log("Configuration Updated " + elapsedSeconds + " seconds ago, next in " + (86400L - elapsedSeconds));
            return;
        }

        // Check and set happen under the class lock, so only one of two racing threads gets past
        // this block.
        synchronized (InitializationService.class) {
            if (isRunning) {
                return;
            }
            isRunning = true;
        }

        // Must run first because it fills packsUrl, filtersUrl and stylesUrl.
        getConfiguration();
        processPacks(packsUrl);
        processFilters(filtersUrl);
        processStyles(stylesUrl);

        if (!internal) {
            Handler mainHandler = new Handler(SDKApplication.getContext().getMainLooper());

            Runnable myRunnable = new Runnable() {
                @Override
                public void run() {
                    SDKApplication.onContentReady();
                }
            };
            mainHandler.post(myRunnable);
        }

        // The time is saved after the main-thread post, so the one-day window counts from the end
        // of the load; isRunning is cleared last.
        PreferencesHelper.setLastTimeUpdateConfiguration(System.currentTimeMillis());
        isRunning = false;
    }

    private void getConfiguration() {

        SDKConfigurationArguments arguments = new SDKConfigurationArguments(SDKApplication.getClientId());
        SDKConfigurationResponse configurationResponse = (SDKConfigurationResponse) SDKApplication.getDBHelper().getData(arguments);
        // Refreshes the cached network state that isOnline reads below.
        NetworkUtilities.setNetworkStatus();

        if ((configurationResponse == null || configurationResponse.needsUpdate()) && NetworkUtilities.isOnline()) {

            // The client-specific configuration is tried first; a null or unsuccessful reply falls
            // back to the shared file below.
            String url = String.format(Locale.US, "https://cdn.example/SDK-Assets/Android/%1$s/configuration.json", SDKApplication.getClientId());

            configurationResponse = SDKApplication.getApi().getConfiguration(url);
            if (configurationResponse == null || !configurationResponse.isSuccess()) {

                configurationResponse = SDKApplication.getApi().getConfiguration("https://cdn.example/SDK-Assets/Android/configuration.json");
            }

            if (configurationResponse != null && configurationResponse.isSuccess()) {

                // Only successful replies are cached, so a failed fetch leaves any older entry in
                // place.
                SDKApplication.getDBHelper().insert(arguments.getCacheKey(), configurationResponse);
            }
        }

        if (configurationResponse == null || !configurationResponse.isSuccess()) {

            // Last resort is the bundled asset, parsed with the argument's type and initialized
            // before it is checked.
            configurationResponse = SDKApplication.getGson().fromJson(FilesHelper.readFile("configuration.json"), arguments.getType());
            configurationResponse.initialize();
        }

        // If even the asset is not successful, the global configuration and the three address
        // fields keep their previous values.
        if (configurationResponse.isSuccess()) {

            SDKApplication.setSDKConfiguration(configurationResponse);

            packsUrl = configurationResponse.getPacksUrl();
            filtersUrl = configurationResponse.getFiltersUrl();
            stylesUrl = configurationResponse.getStylesUrl();
        }
    }

    private void processPacks(String url) {

        PacksArguments arguments = new PacksArguments(false);
        PacksResponse packs = (PacksResponse) SDKApplication.getDBHelper().getData(arguments);
        NetworkUtilities.setNetworkStatus();

        // A null address skips the network and goes to the cache or the asset.
        if ((packs == null || packs.needsUpdate()) && NetworkUtilities.isOnline() && url != null) {

            packs = SDKApplication.getApi().getPacks(url);
            if (packs.isSuccess()) {

                SDKApplication.getDBHelper().insert(arguments.getCacheKey(), packs);
            }
        }

        if (packs == null || !packs.isSuccess()) {

            packs = SDKApplication.getGson().fromJson(FilesHelper.readFile("packs.json"), arguments.getType());
            packs.initialize();
        }

        // Extra and custom packs are appended only to a successful response, but the result is
        // handed to the shared packs object in every case.
        if (packs.isSuccess()) {

            appendAdditionalPacks(packs);
            appendCustomPacks(packs);
        }

        SDKApplication.getPacks().initialize(packs);
    }

    /**
     * Providers named "nordeno" (any case) are skipped; only other providers have their stamp items
     * fetched and added. The online check reuses the status set in processPacks.
     */
    private void appendAdditionalPacks(PacksResponse packs) {

        for (PackProvider provider : packs.getProviders()) {

            if (!provider.getName().equalsIgnoreCase("nordeno")) {

                StampsItemsArguments arguments = new StampsItemsArguments(true, provider);

                StampsItemsResponse response = (StampsItemsResponse) SDKApplication.getDBHelper().getData(arguments);
                if ((response == null || response.needsUpdate()) && NetworkUtilities.isOnline()) {

                    // This request is built from the arguments object, not a URL, and only a
                    // successful reply is cached.
                    response = SDKApplication.getApi().getStampsItems(arguments);
                    if (response.isSuccess()) {

                        SDKApplication.getDBHelper().insert(arguments.getCacheKey(), response);
                    }
                }

                if (response != null && response.isSuccess()) {

                    // Items from every provider that is not skipped collect in the same
                    // additionalStamps list.
                    packs.getAdditionalStamps().addAll(response.getStampsItems());
                }
            }
        }
    }

    private void appendCustomPacks(PacksResponse packs) {

        // Runs only when a custom content address is set. PacksArguments(true) gives it a cache
        // entry separate from the main packs.
        if (SDKApplication.getCustomContentUrl() != null) {

            PacksArguments arguments = new PacksArguments(true);
            PacksResponse response = (PacksResponse) SDKApplication.getDBHelper().getData(arguments);
            if ((response == null || response.needsUpdate()) && NetworkUtilities.isOnline()) {

                response = SDKApplication.getApi().getPacks(SDKApplication.getCustomContentUrl());
                if (response.isSuccess()) {

                    SDKApplication.getDBHelper().insert(arguments.getCacheKey(), response);
                }
            }

            if (response != null && response.isSuccess()) {

                // Each custom list is null-checked on its own, so a response with only overlays
                // still adds them.
                if (response.getStickers() != null) {

                    for (PackItem item : response.getStickers()) {

                        packs.getStickers().add(reorderPackItem(item));
                    }
                }

                if (response.getOverlays() != null) {

                    for (PackItem item : response.getOverlays()) {

                        packs.getOverlays().add(reorderPackItem(item));
                    }
                }

                if (response.getBorders() != null) {

                    for (PackItem item : response.getBorders()) {

                        packs.getBorders().add(reorderPackItem(item));
                    }
                }
            }
        }
    }

    private PackItem reorderPackItem(PackItem item) {

        // Items with order 10 or less move to the end. For example, order 3 becomes
        // Integer.MAX_VALUE and order 11 stays 11. The item is changed in place and also returned.
        if (item.getOrder() <= 10) {
            item.setOrder(Integer.MAX_VALUE);
        }

        return item;
    }

    private void processFilters(String url) {

        FiltersArguments arguments = new FiltersArguments();
        FiltersResponse cachedFilters = (FiltersResponse) SDKApplication.getDBHelper().getData(arguments);
        NetworkUtilities.setNetworkStatus();

        // cachedFilters keeps the database value even when a fetch replaces filters. Both are
        // passed on below.
        FiltersResponse filters = cachedFilters;
        if ((cachedFilters == null || cachedFilters.needsUpdate()) && NetworkUtilities.isOnline() && url != null) {

            filters = SDKApplication.getApi().getFilters(url);

            if (filters.isSuccess()) {

                SDKApplication.getDBHelper().insert(arguments.getCacheKey(), filters);
            }
        }

        // The asset is used when nothing was cached and no fetch happened, or when the chosen
        // result is unsuccessful.
        if (filters == null || !filters.isSuccess()) {

            filters = SDKApplication.getGson().fromJson(FilesHelper.readFile("filters.json"), arguments.getType());
            filters.initialize();
        }

        // Receives the cached filters, which may be null, along with the filters finally chosen.
        SDKApplication.getPacks().initialize(cachedFilters, filters);
    }

    private void processStyles(String url) {

        StylesArguments arguments = new StylesArguments();
        StylesResponse styles = (StylesResponse) SDKApplication.getDBHelper().getData(arguments);
        NetworkUtilities.setNetworkStatus();

        // Same pattern as filters: refetch only when the cache entry is missing or stale, the
        // device is online and an address is known.
        if ((styles == null || styles.needsUpdate()) && NetworkUtilities.isOnline() && url != null) {

            styles = SDKApplication.getApi().getStyles(url);

            if (styles.isSuccess()) {

                SDKApplication.getDBHelper().insert(arguments.getCacheKey(), styles);
            }
        }

        if (styles == null || !styles.isSuccess()) {

            styles = SDKApplication.getGson().fromJson(FilesHelper.readFile("styles.json"), arguments.getType());
            styles.initialize();
        }

        // Styles reach the shared packs object whether they came from the cache, the network or
        // the asset.
        SDKApplication.getPacks().initialize(styles);
    }
}
