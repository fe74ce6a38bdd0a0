package com.nordeno.android.sdk.api.arguments;

import com.nordeno.android.sdk.api.model.StylizedResponse;

import java.lang.reflect.Type;

/**
 * A new style for a picture the stylize service already holds (its source).
 */
public class ReStylizeArguments extends ServiceArguments {

    private final StylizedResponse stylizedResponse;

    public ReStylizeArguments(String source, String style) {
        this.stylizedResponse = new StylizedResponse(source, style);
    }

    public StylizedResponse getStylizedResponse() {
        return stylizedResponse;
    }

    @Override
    public Type getType() {
        return StylizedResponse.class;
    }
}
