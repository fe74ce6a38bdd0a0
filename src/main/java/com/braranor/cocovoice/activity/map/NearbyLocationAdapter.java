/*
 * Backs a list of nearby places in which the first row is special: setOptions and the static
 * MapActivity.autoCenter flag decide whether it shows a current-location state, a hidden-location
 * notice or a normal entry, and it may read as a send-this-location prompt instead of a name. One
 * row is marked selected through selectedIndex. setOptions, setSelectedIndex and updateLocations
 * only change state, so the caller must call notifyDataSetChanged afterwards. Rows are recycled,
 * so getView sets every icon, visibility and text on each call rather than relying on the inflated
 * defaults.
 */
package com.braranor.cocovoice.activity.map;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braranor.baba.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NearbyLocationAdapter extends BaseAdapter {
    private static final String TAG = "b";
    private int selectedIndex = 0;
    /**
     * A synchronized wrapper; updateLocations replaces its contents by copying and never keeps the
     * caller's list.
     */
    private List<UserLocation> locations = Collections.synchronizedList(new ArrayList<>());
    private LayoutInflater inflater;
    private boolean useCurrent = false;
    private boolean hideSelector = false;
    private boolean hideLocation = false;

    public NearbyLocationAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    public void updateLocations(List<UserLocation> newLocations) {
        if (newLocations != null) {
            this.locations.clear();
            this.locations.addAll(newLocations);
        }

    }

    /**
     * Only indexes below the current row count are stored, and a larger one leaves the previous
     * selection, so set the locations before selecting.
     */
    public void setSelectedIndex(int index) {
        if (index < this.getCount()) {
            this.selectedIndex = index;
        }

    }

    public int getSelectedIndex() {
        return this.selectedIndex;
    }

    /**
     * useCurrent and hideLocation shape row 0, and hideSelector hides the check mark on every row.
     */
    public void setOptions(boolean useCurrent, boolean hideLocation, boolean hideSelector) {
        this.useCurrent = useCurrent;
        this.hideLocation = hideLocation;
        this.hideSelector = hideSelector;
    }

    public int getCount() {
        return this.locations.size();
    }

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
            // A null entry is not drawn, and the recycled view is handed back as it is.
            if (this.locations.get(position) == null) {
                return convertView;
            } else {
                View newView;
                NearbyLocationAdapter.NearbyViewHolder vh;
                if (convertView == null) {
                    vh = new NearbyLocationAdapter.NearbyViewHolder();
                    newView = this.inflater.inflate(R.layout.list_item_map_nearby, (ViewGroup) null, false);
                    vh.nameText = (TextView) newView.findViewById(R.id.map_name);
                    vh.desText = (TextView) newView.findViewById(R.id.map_des);
                    vh.iconView = (ImageView) newView.findViewById(R.id.address_icon);
                    vh.currentText = (TextView) newView.findViewById(R.id.map_current_tv);
                    vh.nearbyLayout = (LinearLayout) newView.findViewById(R.id.nearby_map_layout);
                    vh.selectIcon = (ImageView) newView.findViewById(R.id.select_address);
                    newView.setTag(vh);
                } else {
                    newView = convertView;
                    vh = (NearbyLocationAdapter.NearbyViewHolder) convertView.getTag();
                }

                // Every branch sets the icon and both visibilities, because a recycled view may
                // still hold another row's state. With useCurrent and hideLocation on, row 0
                // becomes a single line with the hide-location text. Without useCurrent, the
                // autoCenter flag decides whether the current-text line or the name block shows.
                if (position == 0) {
                    if (this.useCurrent) {
                        if (this.hideLocation) {
                            vh.iconView.setBackgroundResource(R.drawable.icon_current_location);
                            vh.nearbyLayout.setVisibility(View.GONE);
                            vh.currentText.setVisibility(View.VISIBLE);
                            vh.currentText.setText(R.string.moments_hide_location);
                        } else {
                            vh.iconView.setBackgroundResource(R.drawable.icon_location);
                            vh.nearbyLayout.setVisibility(View.VISIBLE);
                            vh.currentText.setVisibility(View.GONE);
                        }
                    } else {
                        vh.iconView.setBackgroundResource(R.drawable.icon_current_location);
                        if (MapActivity.autoCenter) {
                            vh.nearbyLayout.setVisibility(View.GONE);
                            vh.currentText.setVisibility(View.VISIBLE);
                        } else {
                            vh.nearbyLayout.setVisibility(View.VISIBLE);
                            vh.currentText.setVisibility(View.GONE);
                        }
                    }
                } else {
                    vh.iconView.setBackgroundResource(R.drawable.icon_location);
                    vh.nearbyLayout.setVisibility(View.VISIBLE);
                    vh.currentText.setVisibility(View.GONE);
                }

                // INVISIBLE keeps the icon's space, so the row text does not shift when the
                // selection moves; hideSelector wins over the selected index.
                vh.selectIcon.setVisibility(position == this.selectedIndex ? View.VISIBLE : View.INVISIBLE);
                if (this.hideSelector) {
                    vh.selectIcon.setVisibility(View.INVISIBLE);
                }

                String sendThis = newView.getContext().getString(R.string.baba_location_sendthisloc);
                // Row 0 shows the place name only when the entry is the center point or useCurrent
                // is on; otherwise it shows the localized send-this-location prompt. Other rows
                // always show the name.
                vh.nameText.setText(position != 0 || ((UserLocation) this.locations.get(position)).center || this.useCurrent ? (this.locations.get(position)).getName() : sendThis);
                // On a searched row 0 the description line combines name and description; for
                // example, name Park and description Main St give Park, Main St.
                vh.desText.setText(position == 0 && ((UserLocation) this.locations.get(position)).fromSearch ? this.formatAddress((UserLocation) this.locations.get(position)) : (this.locations.get(position)).getDescription());
                // Center entries show only the name line.
                if (((UserLocation) this.locations.get(position)).center) {
                    vh.desText.setVisibility(View.GONE);
                } else {
                    vh.desText.setVisibility(View.VISIBLE);
                }

                return newView;
            }
        } else {
            return convertView;
        }
    }

    /**
     * Joins the non-empty parts with a comma. Both parts give name, description; one gives just
     * that part; neither, or a null location, gives an empty string.
     */
    private String formatAddress(UserLocation userLocation) {
        if (userLocation == null) {
            return "";
        } else {
            StringBuffer buffer = new StringBuffer();
            if (!TextUtils.isEmpty(userLocation.getName())) {
                buffer.append(userLocation.getName());
                if (!TextUtils.isEmpty(userLocation.getDescription())) {
                    buffer.append(", ").append(userLocation.getDescription());
                }
            } else if (!TextUtils.isEmpty(userLocation.getDescription())) {
                buffer.append(userLocation.getDescription());
            }

            return buffer.toString();
        }
    }

    class NearbyViewHolder {
        TextView nameText;
        TextView desText;
        TextView currentText;
        ImageView iconView;
        LinearLayout nearbyLayout;
        ImageView selectIcon;

        NearbyViewHolder() {
        }
    }
}
