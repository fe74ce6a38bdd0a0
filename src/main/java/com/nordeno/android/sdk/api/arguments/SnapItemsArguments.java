package com.nordeno.android.sdk.api.arguments;

import com.nordeno.android.sdk.api.model.SnapItemsResponse;

import java.lang.reflect.Type;

/**
 * A page of snaps media assets found by tags: limit items from the first one.
 */
public class SnapItemsArguments extends ServiceArguments {

    /**
     * The SDK's key for the snaps media service, sent as the Authorization header.
     */
    private static final String AUTHORIZATION = "YOUR_SNAPS_MEDIA_KEY";

    private final String tagNames;
    private final int first;
    private final int limit;

    public SnapItemsArguments(String tagNames, int first, int limit) {
        this.tagNames = tagNames;
        this.first = first;
        this.limit = limit;
    }

    public static String getAuthorization() {
        return AUTHORIZATION;
    }

    public String getTagNames() {
        return tagNames;
    }

    public int getFirst() {
        return first;
    }

    public int getLimit() {
        return limit;
    }

    @Override
    public Type getType() {
        return SnapItemsResponse.class;
    }
}
