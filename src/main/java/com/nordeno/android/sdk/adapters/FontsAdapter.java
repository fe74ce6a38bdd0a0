/*
 * Lists font names as FontView rows, each showing the same sample text in its font. The sample
 * text is set through setText and read at every bind.
 */
package com.nordeno.android.sdk.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.nordeno.android.sdk.ui.views.FontView;

import java.util.List;

public class FontsAdapter extends FastListAdapter<String> {
    private String text;

    public FontsAdapter(Context context, List<String> fonts) {
        super(context, fonts);
    }

    @Override
    public View getNewView(Context context, ViewGroup parent, int position) {
        return new FontView(context);
    }

    @Override
    protected void setData(View view, String fontName, int position) {
        ((FontView) view).setData(fontName, text);
    }

    @Override
    protected void updateData(View view, String data) {
    }

    public void setText(String text) {
        // Removes the two-character sequences made of a backslash followed by n or r, not actual
        // line breaks; a null argument throws here.
        this.text = text.replace("\\n", "").replace("\\r", "");
    }
}
