package com.nordeno.android.sdk.models;

import java.util.ArrayList;

/**
 * The bundled fonts manifest (assets/fonts/manifest.json): a JSON array of fonts, in display
 * order.
 */
public class Manifest extends ArrayList<FontName> {
}
