/*
 * Implements a picker with two snapping carousels: a modes strip built from the options enabled in
 * EditToolsConfig, and an items strip listing filters or borders for the chosen mode. When the
 * modes strip settles on an item, the mode switches and the shared items list is refilled; tapping
 * an item toggles its selection and reports it to the FiltersListener. Border mode also shows a
 * color picker whose events are forwarded to the listener, and starting an eye-dropper pick hides
 * both strips until onPickerColorFinished. setConfiguration must run before setListener and show,
 * since both use modesAdapter. Selected indices and border color are kept across instance state
 * saves.
 */
package com.nordeno.android.sdk.ui.views;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.LinearSnapHelper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.nordeno.android.sdk.R;
import com.nordeno.android.sdk.SDKApplication;
import com.nordeno.android.sdk.adapters.FiltersAdapter;
import com.nordeno.android.sdk.adapters.FiltersModesAdapter;
import com.nordeno.android.sdk.api.model.FilterItem;
import com.nordeno.android.sdk.helpers.ResourcesHelper;
import com.nordeno.android.sdk.helpers.TrackingHelper;
import com.nordeno.android.sdk.models.EditToolsConfig;
import com.nordeno.android.sdk.models.PackFile;
import com.nordeno.android.sdk.models.PackIconImage;
import com.nordeno.android.sdk.stamps.NordenoStamps;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class FiltersPickerView extends FrameLayout implements FiltersAdapter.OnItemClickListener,
        FiltersModesAdapter.OnItemClickListener, ColorPickerView.ColorGradientListener {

    // UI
    private CustomRecyclerView gridItems;
    private CustomRecyclerView gridModes;
    private ColorPickerView borderColorPicker;

    // Data
    private FiltersAdapter adapter;
    private FiltersModesAdapter modesAdapter;
    private LinearLayoutManager layoutManager;
    private LinearLayoutManager modesLayoutManager;

    /**
     * One list shared with the items adapter; each mode switch clears and refills it, and item
     * positions index into it.
     */
    private ArrayList<PackIconImage> items = new ArrayList<>();

    /**
     * Border and filter selections are positions in the items list of their own mode, with -1
     * meaning none.
     */
    private int selectedBorderIndex = -1;
    private int selectedFilterIndex = -1;
    /**
     * Border filename to preselect, matched case-insensitively the next time borders are listed.
     */
    private String selectedBorder = null;
    /**
     * Makes only the first show call pick mode 0 and reset scrolling; later calls keep the user's
     * place.
     */
    private boolean initialized;
    private boolean video;

    private int borderDefaultColor;

    private FiltersListener listener;

    private int trackingCategory;

    /**
     * MASKS and STICKERS change the mode value but list no items and have no selection handling
     * here.
     */
    private enum Modes {MASKS, STICKERS, FILTERS, BORDERS}

    private Modes mode = Modes.FILTERS;

    private EditToolsConfig editToolsConfig;

    private LinearSnapHelper modesSnapHelper;
    private View modesLayout;

    public FiltersPickerView(Context context) {
        super(context);
        init();
    }

    public FiltersPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FiltersPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        borderDefaultColor = ResourcesHelper.getColor(R.color.nordeno_background_border_default);

        inflate(getContext(), R.layout.nordeno_view_filters_picker, this);

        // In landscape both strips run vertically and reversed; in portrait they run horizontally
        // left to right.
        final boolean isLandscape = getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        if (isLandscape) {
            layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, true);
            modesLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, true);
        } else {
            layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            modesLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        }

        // In a layout editor preview the adapters and strips are left unset.
        if (!isInEditMode()) {
            adapter = new FiltersAdapter(items);

            gridItems = findViewById(R.id.nordeno_filters_grid);

            // Padding lets the first and last items reach the center of the screen
            if (isLandscape) {
                // Padding of half the screen minus half an item lets the first and last items snap
                // to the center; for a 1080 px screen and 200 px item, 540 - 100 = 440 px on each
                // side.
                final int space = ResourcesHelper.getScreenSize().y / 2 - ResourcesHelper.getDimensionPixelSize(R.dimen.nordeno_effects_grid) / 2;
                gridItems.setPadding(0, space, 0, space);
            } else {
                final int space = ResourcesHelper.getScreenSize().x / 2 - ResourcesHelper.getDimensionPixelSize(R.dimen.nordeno_effects_grid) / 2;
                gridItems.setPadding(space, 0, space, 0);
            }
            gridItems.setHasFixedSize(true);
            gridItems.setLayoutManager(layoutManager);
            gridItems.setAdapter(adapter);
            new LinearSnapHelper().attachToRecyclerView(gridItems);

            gridModes = findViewById(R.id.nordeno_modes_grid);
            if (isLandscape) {
                // The modes strip uses the filter text size dimension as its item extent for the
                // same centering.
                final int space = ResourcesHelper.getScreenSize().y / 2 - ResourcesHelper.getDimensionPixelSize(R.dimen.nordeno_filters_text_size) / 2;
                gridModes.setPadding(0, space, 0, space);
            } else {
                final int space = ResourcesHelper.getScreenSize().x / 2 - ResourcesHelper.getDimensionPixelSize(R.dimen.nordeno_filters_text_size) / 2;
                gridModes.setPadding(space, 0, space, 0);
            }

            gridModes.setHasFixedSize(true);
            gridModes.setLayoutManager(modesLayoutManager);
            modesSnapHelper = new LinearSnapHelper();
            modesSnapHelper.attachToRecyclerView(gridModes);

            modesLayout = findViewById(R.id.nordeno_modes_layout);
        }

        setBackgroundResource(android.R.color.transparent);

        borderColorPicker = findViewById(R.id.nordeno_border_color_picker);
        borderColorPicker.setSelectedColor(borderDefaultColor);
        // The color picker stays hidden until border mode is entered.
        borderColorPicker.setVisibility(GONE);

        setListeners();
    }

    private void setListeners() {
        borderColorPicker.setColorGradientListener(this);
    }

    /**
     * Called once the eye-dropper pick ends, to bring back the strips hidden in
     * onPickerColorSelected.
     */
    public void onPickerColorFinished() {
        borderColorPicker.onPickerColorFinished();

        gridItems.setVisibility(VISIBLE);
        modesLayout.setVisibility(VISIBLE);
    }

    public void setIconsRotation(int rotation) {
        adapter.setRotation(rotation);
        adapter.notifyDataSetChanged();
    }

    /**
     * Modes appear in a fixed order of masks, stickers, filters, borders, skipping disabled ones;
     * with only filters and borders enabled, position 0 is filters.
     */
    private List<Integer> createModes() {
        final List<Integer> list = new ArrayList<>();

        if (editToolsConfig.enableMasks())
            list.add(R.string.nordeno_label_masks);

        if (editToolsConfig.enableStickers2())
            list.add(R.string.nordeno_label_stickers);

        if (editToolsConfig.enableFilters())
            list.add(R.string.nordeno_label_filters);

        if (editToolsConfig.enableBorders())
            list.add(R.string.nordeno_label_borders);

        return list;
    }

    public void show(boolean fromCamera) {
        // The tracking category is chosen per call, so events reflect where the picker was opened
        // from.
        trackingCategory = fromCamera ? R.string.nordeno_category_camera : R.string.nordeno_category_tools;

        // The eye dropper is turned off when opened from the camera.
        borderColorPicker.toggleEyeDropper(!fromCamera);

        if (!initialized) {
            setMode(0);
            layoutManager.scrollToPosition(0);
            modesLayoutManager.scrollToPosition(0);
            initialized = true;
        }
    }

    /**
     * Shows only filters that are visible, enabled and support the current media type; positions
     * count kept items only, so they stay contiguous from 0.
     */
    private void showFilters() {
        borderColorPicker.setVisibility(GONE);

        TrackingHelper.trackEvent(trackingCategory, R.string.nordeno_event_open_filters);

        int counter = 0;

        items.clear();

        for (final FilterItem filterItem : SDKApplication.getPacks().getFilters().values()) {

            if (!filterItem.isVisible() || !filterItem.isEnabled())
                continue;

            if ((video && !filterItem.isVideo()) || (!video && !filterItem.isPicture()))
                continue;

            final PackIconImage packIconImage = new PackIconImage();
            packIconImage.setThumbnail(filterItem.getThumbnail());
            packIconImage.setFilename(filterItem.getKey());
            packIconImage.setName(filterItem.getKey());
            packIconImage.setPosition(counter);

            items.add(packIconImage);
            counter++;
        }

        // The adapter's selection is refreshed after the list is rebuilt so the highlight matches
        // the new positions.
        selectFilter();

        // The strip scrolls to the selected filter, or to the first item when none is selected.
        final int value = selectedFilterIndex != -1 ? selectedFilterIndex : 0;

        gridItems.smoothScrollToPosition(value);
    }

    private void showBorders() {
        // Border mode reveals the color picker that filter mode hides.
        borderColorPicker.setVisibility(VISIBLE);

        TrackingHelper.trackEvent(trackingCategory, R.string.nordeno_event_open_borders);

        final Collection<PackFile> borders = SDKApplication.getPacks().getBorders();

        int counter = 0;

        items.clear();

        // Items from every border pack are flattened into one list with running positions across
        // packs.
        for (PackFile packFile : borders) {
            final NordenoStamps packStamps = new NordenoStamps();
            List<PackIconImage> list = packStamps.getItems(packFile);
            for (PackIconImage packIconImage : list) {
                packIconImage.setPosition(counter);

                items.add(packIconImage);

                // A stored border name is resolved to a position only while no index is set; the
                // first match wins.
                if (selectedBorderIndex == -1 && selectedBorder != null
                        && selectedBorder.equalsIgnoreCase(packIconImage.getFilename()))
                    selectedBorderIndex = counter;

                counter++;
            }
        }

        selectBorder();

        final int value = selectedBorderIndex != -1 ? selectedBorderIndex : 0;

        gridItems.smoothScrollToPosition(value);
    }

    /**
     * Registers this view on both adapters and the modes strip; setConfiguration must already have
     * created modesAdapter.
     */
    public void setListener(FiltersListener listener) {
        this.listener = listener;
        adapter.addOnItemClickListener(this);
        modesAdapter.addOnItemClickListener(this);

        // Replacing the snap helper's fling listener with one that returns false leaves flings to
        // RecyclerView's default handling, while the helper still snaps once scrolling settles.
        gridModes.setOnFlingListener(flingListener);
        gridModes.addOnScrollListener(modesScrollListener);

    }

    /**
     * Undoes every registration made by setListener.
     */
    public void removeListener() {
        this.listener = null;
        adapter.removeOnItemClickListener(this);
        modesAdapter.removeOnItemClickListener(this);

        gridModes.setOnFlingListener(null);
        gridModes.removeOnScrollListener(modesScrollListener);
    }

    /**
     * Tapping the already selected item clears the selection and reports null; other modes fall
     * through the switch and do nothing.
     */
    private void setSelection(PackIconImage packIconImage) {
        String name = packIconImage.getName();
        String filename = packIconImage.getFilename();
        int position = packIconImage.getPosition();

        switch (mode) {
            case FILTERS:
                if (selectedFilterIndex == position) {
                    selectedFilterIndex = -1;
                    name = null;
                } else {
                    selectedFilterIndex = position;
                    TrackingHelper.trackEvent(trackingCategory, R.string.nordeno_event_add_filter, name);
                }

                selectFilter();

                // listener must be set here, since it is called without a null check.
                listener.onFilterSelected(name);
                break;

            case BORDERS:
                if (selectedBorderIndex == position) {
                    selectedBorderIndex = -1;
                    name = null;

                    // Clearing a border also resets the picker to the default color.
                    borderColorPicker.setSelectedColor(borderDefaultColor);
                } else {
                    selectedBorderIndex = position;
                    TrackingHelper.trackEvent(trackingCategory, R.string.nordeno_event_add_border, name);
                }

                selectBorder();

                listener.onBorderSelected(name, filename);
                break;
        }
    }

    public void setConfiguration(EditToolsConfig config) {
        this.editToolsConfig = config;

        // The modes adapter is rebuilt from the new config each time, so modes follow the config's
        // current flags.
        modesAdapter = new FiltersModesAdapter(createModes());

        gridModes.setAdapter(modesAdapter);
    }

    @Override
    public void onColorSelected(int color) {
        if (listener != null)
            listener.onColorSelected(color);
    }

    @Override
    public void onPickerColorSelected() {
        // The strips are hidden only when a listener exists to handle the eye-dropper pick.
        if (listener != null) {
            gridItems.setVisibility(GONE);
            modesLayout.setVisibility(GONE);

            listener.onPickerColorSelected();
        }
    }

    public int getSelectedColor() {
        return borderColorPicker.getSelectedColor();
    }

    public void setVideo(boolean video) {
        this.video = video;
    }

    public void onLoadingFilter() {
    }

    public void onLoadedFilter() {
    }

    public void setBorderColor(int color) {
        borderColorPicker.setSelectedColor(color);
    }

    /**
     * Filters and borders share one adapter and one selected index, so each mode writes its own
     * index back when shown.
     */
    public void selectFilter() {
        adapter.setSelectedIndex(selectedFilterIndex);
        adapter.notifyDataSetChanged();
    }

    public void selectBorder() {
        this.adapter.setSelectedIndex(this.selectedBorderIndex);
        this.adapter.notifyDataSetChanged();
    }

    public interface FiltersListener {
        void onFilterSelected(String key);

        void onBorderSelected(String name, String filename);

        void onColorSelected(int color);

        void onPickerColorSelected();
    }

    @Override
    public void onItemClick(View view, PackIconImage item) {
        // The tapped item is scrolled to the center and then its selection is toggled.
        gridItems.smoothScrollToPosition(item.getPosition());
        setSelection(item);
    }

    public void unSelectFilter() {
        selectedFilterIndex = -1;
        selectFilter();
    }

    /**
     * Only stores the name; it takes effect when borders are next listed, and only if no border
     * index is already set.
     */
    public void selectBorder(String selectedBorder) {
        this.selectedBorder = selectedBorder;
    }

    @Override
    public void onItemClick(View view, int position) {

        // A tap just scrolls the modes strip; the mode itself changes in modesScrollListener once
        // scrolling stops.
        if (position != currentModePosition) {
            gridModes.smoothScrollToPosition(position);
        }

    }

    // Switches to the mode snapped into place once scrolling stops
    RecyclerView.OnScrollListener modesScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            // Only the settled state matters; intermediate scroll states are ignored.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                final View view = modesSnapHelper.findSnapView(modesLayoutManager);

                if (view != null) {
                    final int centerPosition = modesLayoutManager.getPosition(view);
                    // The snapped view's position is range-checked against the adapter before use.
                    if (centerPosition >= 0 && centerPosition < modesAdapter.getItemCount()) {
                        // Settling on the already selected mode does nothing, so its items are not
                        // rebuilt.
                        if (centerPosition != modesAdapter.getSelectedIndex()) {

                            modesAdapter.setSelectedIndex(centerPosition);
                            modesAdapter.notifyDataSetChanged();

                            setMode(centerPosition);
                        }
                    }
                }
            }
        }
    };

    RecyclerView.OnFlingListener flingListener = new RecyclerView.OnFlingListener() {
        @Override
        public boolean onFling(int velocityX, int velocityY) {
            return false;
        }
    };

    /**
     * Position of the active mode, compared in onItemClick to skip scrolling to the current one.
     */
    private int currentModePosition;

    private void setMode(int position) {

        currentModePosition = position;

        // Modes are stored as string resource ids, so the label id decides which mode is entered.
        int modeText = modesAdapter.getItem(position);
        if (modeText == R.string.nordeno_label_masks) {
            mode = FiltersPickerView.Modes.MASKS;
        } else if (modeText == R.string.nordeno_label_stickers) {
            mode = FiltersPickerView.Modes.STICKERS;

        } else if (modeText == R.string.nordeno_label_filters) {
            mode = FiltersPickerView.Modes.FILTERS;

            showFilters();
        } else if (modeText == R.string.nordeno_label_borders) {
            mode = FiltersPickerView.Modes.BORDERS;
            showBorders();
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        final Bundle bundle = new Bundle();

        // The base state is wrapped in the bundle, and onRestoreInstanceState unwraps it under the
        // same key.
        bundle.putParcelable("superState", super.onSaveInstanceState());
        bundle.putInt("border", selectedBorderIndex);
        bundle.putInt("filter", selectedFilterIndex);
        bundle.putInt("borderColor", borderColorPicker.getSelectedColor());

        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            final Bundle bundle = (Bundle) state;

            // Restored values replace the fields directly, including -1 for no selection.
            selectedBorderIndex = bundle.getInt("border");
            selectedFilterIndex = bundle.getInt("filter");
            setBorderColor(bundle.getInt("borderColor"));

            state = bundle.getParcelable("superState");
        }

        super.onRestoreInstanceState(state);
    }
}
