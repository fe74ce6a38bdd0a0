/*
 * Helpers shared by the sticker tests. They find a set's title in the store on screen and build
 * the zip that the server serves as a set's "android.zip".
 */
package com.braranor.cocovoice.activity.sticker;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import com.braranor.baba.FriendChat;
import com.braranor.baba.R;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Steps of the sticker tests. */
class StickerSteps {

    /** The title of the set in the store's list on screen, or null. */
    static TextView storeTitle(View screen, String title) {
        List<TextView> titles = new ArrayList<TextView>();
        // Every TextView under the screen is gathered. The first one with the title id and exactly
        // this text is returned, so with duplicate titles the earliest collected wins.
        FriendChat.collect(screen, TextView.class, titles);
        for (TextView t : titles) {
            if (t.getId() == R.id.sticker_title && title.equals(t.getText().toString())) {
                return t;
            }
        }
        return null;
    }

    /** A zip of small PNG pictures under the names. */
    static byte[] zip(String... names) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        for (String name : names) {
            // Each entry holds the same blank 8 by 8 picture encoded as PNG; the entries differ
            // only by name.
            Bitmap picture = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            picture.compress(Bitmap.CompressFormat.PNG, 100, png);
            zip.putNextEntry(new ZipEntry(name));
            zip.write(png.toByteArray());
            zip.closeEntry();
        }
        // Closing writes the end of the zip; the bytes taken before this would not be a complete
        // zip.
        zip.close();
        return bytes.toByteArray();
    }
}
