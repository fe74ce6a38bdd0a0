package com.nordeno.android.sdk.stamps;

import com.nordeno.android.sdk.helpers.Utilities;

/**
 * Stamp paths that differ from the generic layout only for border packs.
 */
public class NordenoStamps extends CustomStamps {

    /**
     * Returns the path to the given border png.
     *
     * @param packUrl The pack url.
     * @param keyword The keyword.
     * @param index   The stamp index.
     */
    private String getPathBorder(final String packUrl, final String keyword, final int index) {
        // Border images carry an "a" before the index in the same folder.
        return String.format("%1$s%2$s/a%3$s.png", packUrl, keyword, Utilities.twoDigits(index));
    }

    @Override
    protected String getPath(final String packUrl, final String keyword, final int index) {
        // Only keywords starting with "borders" switch layout. Thumbnails keep the base naming
        // either way.
        return keyword.startsWith("borders") ? getPathBorder(packUrl, keyword, index) : super.getPath(packUrl, keyword, index);
    }
}
