/*
 * Flattens the text, overlay, sticker, filter and border choices into one list of ItemCreation
 * rows, each holding a label and a type string, in a fixed order: all texts first, then overlays,
 * stickers, filters and borders.
 */
package com.nordeno.android.sdk.db;

import com.nordeno.android.sdk.models.SDKResponse.Items;
import com.nordeno.android.sdk.models.SDKResponse.Overlay;
import com.nordeno.android.sdk.models.SDKResponse.Sticker;
import com.nordeno.android.sdk.models.SDKResponse.Text;

import java.util.ArrayList;
import java.util.List;

public class ItemCreationParser {

    /**
     * Each argument is iterated, so none may be null; empty inputs add nothing, e.g. one text and
     * two filters give three items with the text first.
     */
    public static List<ItemCreation> parseItemCreation(Items<Text> textItems, Items<Overlay>
            overlayItems, Items<Sticker>
            stickerItems, List<String> filterItems, List<String> borderItems) {
        List<ItemCreation> result = new ArrayList<>();

        for (Text text : textItems) {
            // Texts use their text content as the label, while overlays and stickers use getName
            // and filters and borders use the string itself.
            ItemCreation itemCreation = new ItemCreation(text.getText(), "text");
            result.add(itemCreation);
        }
        for (Overlay overlay : overlayItems) {
            ItemCreation itemCreation = new ItemCreation(overlay.getName(), "overlay");
            result.add(itemCreation);
        }
        for (Sticker sticker : stickerItems) {
            ItemCreation itemCreation = new ItemCreation(sticker.getName(), "sticker");
            result.add(itemCreation);
        }
        for (String filter : filterItems) {
            ItemCreation itemCreation = new ItemCreation(filter, "filter");
            result.add(itemCreation);
        }
        for (String border : borderItems) {
            ItemCreation itemCreation = new ItemCreation(border, "border");
            result.add(itemCreation);
        }
        return result;
    }
}
