package com.braranor.cocovoice.uiwidget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * An AlertDialogBuilder that can also list items: each addItem(id, text) adds a row, and a click on
 * a row hands the row's id (not its position) to the item click listener.
 */
public class DialogBuilder extends AlertDialogBuilder {

    private final List<Integer> itemIds = new ArrayList<Integer>();
    private final List<CharSequence> itemTexts = new ArrayList<CharSequence>();
    private DialogInterface.OnClickListener itemClickListener;

    public DialogBuilder(Context context) {
        super(context);
    }

    public DialogBuilder addItem(int id, int textId) {
        return addItem(id, getContext().getString(textId));
    }

    public DialogBuilder addItem(int id, CharSequence text) {
        itemIds.add(id);
        itemTexts.add(text);
        return this;
    }

    public DialogBuilder setOnItemClickListener(DialogInterface.OnClickListener listener) {
        itemClickListener = listener;
        return this;
    }

    @Override
    public AlertDialog create() {
        if (!itemTexts.isEmpty()) {
            setItems(itemTexts.toArray(new CharSequence[itemTexts.size()]), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (itemClickListener != null) {
                        itemClickListener.onClick(dialog, itemIds.get(which));
                    }
                }
            });
        }
        return super.create();
    }
}
