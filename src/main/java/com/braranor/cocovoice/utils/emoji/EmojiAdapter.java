/*
 * Backs an emoji picker list: each Emojicon item is shown in the emojicon_item layout, with its
 * emoji text turned into image spans by EmojiManager. Row views are recycled through a ViewHolder
 * kept in the view tag. The constructors store the large-icon flag; getView sizes every icon to
 * 30dp either way.
 */
package com.braranor.cocovoice.utils.emoji;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.rockerhieu.emojicon.emoji.Emojicon;
import com.braranor.baba.R;
import com.braranor.cocovoice.utils.AppUtils;

import java.util.List;

class EmojiAdapter extends ArrayAdapter<Emojicon> {

    private boolean useLargeIcons = false;

    public EmojiAdapter(Context context, List<Emojicon> data, boolean useLargeIcons) {
        super(context, R.layout.emojicon_item, data);
        this.useLargeIcons = useLargeIcons;
    }

    public EmojiAdapter(Context context, Emojicon[] data, boolean useLargeIcons) {
        super(context, R.layout.emojicon_item, data);
        this.useLargeIcons = useLargeIcons;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolder holder;
        // A new row is inflated only when no recycled view is passed in, and its TextView is
        // cached in the tag so recycled rows skip findViewById.
        if (convertView == null) {
            v = View.inflate(getContext(), R.layout.emojicon_item, null);
            holder = new ViewHolder();
            holder.iconView = (TextView) v.findViewById(R.id.emojicon_icon);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }
        Emojicon emoji = getItem(position);
        // The span size is 30dp converted to pixels, so icon size follows screen density rather
        // than the row's font.
        holder.iconView.setText(EmojiManager.toEmojiSpannable(emoji.getEmoji(), (int) AppUtils.dipToPx(30.0f)));
        return v;
    }

    class ViewHolder {
        TextView iconView;
    }

}
