package com.nordeno.android.sdk.api.arguments;

import com.nordeno.android.sdk.api.model.StylizedResponse;

import java.lang.reflect.Type;

/**
 * Upload of a prepared picture file to be styled with a style.
 */
public class StylizeArguments extends ServiceArguments {

    private final String path;
    private final String style;

    public StylizeArguments(String path, String style) {
        this.path = path;
        this.style = style;
    }

    public String getPath() {
        return path;
    }

    public String getStyle() {
        return style;
    }

    @Override
    public Type getType() {
        return StylizedResponse.class;
    }
}
