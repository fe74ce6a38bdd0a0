/*
 * Feeds a ListView with rows that show a name and a description for each UserLocation.
 * updateLocations copies the caller's list into an internal one, so later changes to the caller's
 * list do not appear until it is called again, and the caller must then call notifyDataSetChanged.
 * getView reuses recycled rows through a holder kept in the row's tag.
 */
package com.braranor.cocovoice.activity.map;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braranor.baba.R;

import java.util.ArrayList;
import java.util.List;

public class LocationAdapter extends BaseAdapter {
    private List<UserLocation> locations = new ArrayList<>();
    private LayoutInflater inflater;

    public LocationAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * A null list is ignored and the current rows stay; an empty list clears them.
     */
    public void updateLocations(List<UserLocation> newLocations) {
        if (newLocations != null) {
            this.locations.clear();
            this.locations.addAll(newLocations);
        }

    }

    public int getCount() {
        return this.locations.size();
    }

    /**
     * Returns the position itself, not the UserLocation; callers read the item from their own
     * list.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return (long) position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (this.locations == null) {
            return convertView;
        } else if (position < this.locations.size() && position >= 0) {
            View newView;
            LocationAdapter.LocationViewHolder vh;
            if (convertView == null) {
                vh = new LocationAdapter.LocationViewHolder();
                newView = this.inflater.inflate(R.layout.list_item_map, (ViewGroup) null, false);
                vh.nameView = (TextView) newView.findViewById(R.id.map_text);
                vh.descView = (TextView) newView.findViewById(R.id.map_text1);
                newView.setTag(vh);
            } else {
                newView = convertView;
                // A recycled row already carries its holder, so no findViewById calls are
                // repeated.
                vh = (LocationAdapter.LocationViewHolder) convertView.getTag();
            }

            vh.nameView.setText((this.locations.get(position)).getName());
            vh.descView.setText((this.locations.get(position)).getDescription());
            return newView;
        } else {
            return convertView;
        }
    }

    class LocationViewHolder {
        TextView nameView;
        TextView descView;

        LocationViewHolder() {
        }
    }
}
