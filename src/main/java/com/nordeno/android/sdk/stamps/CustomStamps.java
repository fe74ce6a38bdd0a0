package com.nordeno.android.sdk.stamps;

import com.nordeno.android.sdk.helpers.Utilities;
import com.nordeno.android.sdk.models.PackFile;
import com.nordeno.android.sdk.models.PackIconImage;

import java.util.ArrayList;

/**
 * Builds stamp entries for a pack from its stamp count alone, deriving each name and URL from the
 * pack's provider, keyword and URL.
 */
public class CustomStamps {

    /**
     * Returns a list of generic stamp items.
     *
     * @param packFile The pack.
     *
     * @return A list with items.
     */
    public ArrayList<PackIconImage> getItems(final PackFile packFile) {
        final ArrayList<PackIconImage> stamps = new ArrayList<>();

        // Stamps are numbered from 1, so the first entry gets number 1; a count of zero or less
        // gives an empty list.
        for (int i = 0; i < packFile.getStampsCount(); i++) {
            final PackIconImage iconImage = new PackIconImage();
            // For provider "p", keyword "k" and i = 0 the name is "p/k/1", using the plain number
            // rather than the padded file index.
            iconImage.setName(String.format("%1$s/%2$s/%3$s", packFile.getProvider(), packFile.getKeyword(), i + 1));
            iconImage.setFilename(getPath(packFile.getPackUrl(), packFile.getKeyword(), i + 1));
            iconImage.setThumbnail(getThumbnailPath(packFile.getPackUrl(), packFile.getKeyword(), i + 1));

            stamps.add(iconImage);
        }

        return stamps;
    }

    /**
     * Returns the path to the given stamp png.
     *
     * @param packUrl The pack url.
     * @param keyword The keyword.
     * @param index   The stamp index.
     */
    protected String getPath(final String packUrl, final String keyword, final int index) {
        // The pack URL is joined to the keyword with no separator, so it must already end with "/"
        // for the path to be valid.
        return String.format("%1$s%2$s/%3$s.png", packUrl, keyword, Utilities.twoDigits(index));
    }

    /**
     * Returns the path to the given thumbnail.
     *
     * @param packUrl The pack url.
     * @param keyword The keyword.
     * @param index   The stamp index.
     */
    private String getThumbnailPath(final String packUrl, final String keyword, final int index) {
        // Same layout as the stamp image, with "thumb" before the index. Being private, subclasses
        // cannot change thumbnail paths.
        return String.format("%1$s%2$s/thumb%3$s.png", packUrl, keyword, Utilities.twoDigits(index));
    }
}
