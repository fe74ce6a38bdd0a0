/*
 * Builds a file list row in code and fills it from a FileItem. The row holds a square image slot
 * and a square extension label of the same size, and bind shows only one of them. A text column
 * takes the remaining width, and a check box only mirrors the item's checked flag. Rows are reused
 * by the list, so bind sets every view's text and visibility each time.
 */
package com.braranor.cocovoice.filepicker.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A file picker row: icon (or the file's extension, or a thumbnail of a picture), name, info line
 * and a check mark shown while the row is selected.
 */
public class CheckableItemView extends LinearLayout {

    private final ImageView iconView;
    private final TextView extensionView;
    private final TextView nameView;
    private final TextView infoView;
    private final CheckBox checkBox;
    private final int iconSize;

    public CheckableItemView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = dp(8);
        setPadding(padding, padding, padding, padding);
        iconSize = dp(40);

        iconView = new ImageView(context);
        iconView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        extensionView = new TextView(context);
        extensionView.setGravity(Gravity.CENTER);
        extensionView.setTextColor(Color.WHITE);
        extensionView.setBackgroundColor(Color.GRAY);
        extensionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        addView(iconView, new LayoutParams(iconSize, iconSize));
        addView(extensionView, new LayoutParams(iconSize, iconSize));

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        texts.setPadding(padding, 0, padding, 0);
        nameView = new TextView(context);
        nameView.setSingleLine(true);
        infoView = new TextView(context);
        infoView.setSingleLine(true);
        infoView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        texts.addView(nameView);
        texts.addView(infoView);
        // Width 0 with weight 1 makes the text column fill whatever the icon and check box leave.
        addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        checkBox = new CheckBox(context);
        // The box cannot take clicks or focus, so a touch on it falls through to the row and
        // reaches the ListView's item listeners.
        checkBox.setClickable(false);
        checkBox.setFocusable(false);
        addView(checkBox, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Converts dp to pixels and truncates the result: at density 2.75, dp(8) gives 22.
     */
    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    public void bind(FileItem item) {
        nameView.setText(item.name);
        infoView.setText(item.info);
        // An icon resource wins over a picture, and a picture wins over the extension label.
        if (item.iconRes != 0) {
            iconView.setImageResource(item.iconRes);
            iconView.setVisibility(View.VISIBLE);
            extensionView.setVisibility(View.GONE);
        } else if (item.imageFile != null) {
            iconView.setImageBitmap(decodeThumbnail(item.imageFile.getPath()));
            iconView.setVisibility(View.VISIBLE);
            extensionView.setVisibility(View.GONE);
        } else {
            extensionView.setText(item.extension);
            extensionView.setVisibility(View.VISIBLE);
            iconView.setVisibility(View.GONE);
        }
        // Only files can be selected.
        checkBox.setVisibility(item.file != null && item.file.isFile() ? View.VISIBLE : View.GONE);
        // Binding does not fade, so a row reused while scrolling does not animate its mark.
        setChecked(item.checked, false);
    }

    private Bitmap decodeThumbnail(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // Doubles the sample size while halving once more still leaves both sides at least
        // iconSize. With iconSize 120 and a 4000x3000 picture, 2000x1500, 1000x750, 500x375 and
        // 250x187 pass, but 125x93 fails, so the sample size is 16. When the bounds cannot be
        // read, the sizes are not positive and the sample size stays 1.
        while (options.outWidth / (sampleSize * 2) >= iconSize && options.outHeight / (sampleSize * 2) >= iconSize) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * @param animate true when the user changed the selection: the mark fades in or out.
     */
    public void setChecked(boolean checked, boolean animate) {
        checkBox.setChecked(checked);
        if (animate) {
            // Whether the box is being checked or unchecked, it is set transparent and then faded
            // back to full over 150 ms.
            checkBox.setAlpha(0f);
            checkBox.animate().alpha(1f).setDuration(150).start();
        }
    }
}
