/*
 * Builds the sticker items for one chosen pack from a packs response. Every sticker of each pack
 * whose id equals the selected id becomes a PackIconImage with a provider/pack/sticker name and a
 * medium sample image file.
 */
package com.nordeno.android.sdk.stamps;

import com.nordeno.android.sdk.api.model.FeeligoPacksResponse;
import com.nordeno.android.sdk.api.model.FeeligoSticker;
import com.nordeno.android.sdk.api.model.FeeligoStickerPack;
import com.nordeno.android.sdk.models.PackIconImage;

import java.util.ArrayList;

public class FeeligoStamps {

    public ArrayList<PackIconImage> getItems(String packSelected,FeeligoPacksResponse pack){

        ArrayList<PackIconImage> items = new ArrayList<>();

        for (FeeligoStickerPack feeligoStickerPack : pack.getStickerPacks()) {
            // The loop keeps going after a match, so packs sharing the selected id all add items,
            // and no match returns an empty list.
            if(feeligoStickerPack.getId().equals(packSelected)){

                for (FeeligoSticker sticker : feeligoStickerPack.getStickers()) {

                    PackIconImage item = new PackIconImage();

                    // For example, provider "p", pack "abc" and sticker "7" give "p/abc/7".
                    item.setName(String.format("%1$s/%2$s/%3$s", sticker.getProvider(), packSelected, sticker.getId()));
                    item.setFilename(sticker.getImage().getSizes().getMediumSample());

                    items.add(item);
                }
            }
        }

        return items;
    }
}
