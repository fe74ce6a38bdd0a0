package com.nordeno.android.sdk.api.arguments;

import com.nordeno.android.sdk.api.model.Albums;

import java.lang.reflect.Type;

/**
 * The device's picture albums. They are read from the device each time, never cached.
 */
public class LocalAlbumsArguments extends ServiceArguments {

    @Override
    public Type getType() {
        return Albums.class;
    }
}
