/*
 * Panel for choosing stickers or overlays, with a row of pack tabs above a grid of the selected
 * pack's items. show() hides the mode selectors that the EditToolsConfig disables, then opens
 * stickers or overlays. Opening a mode rebuilds the tabs and selects the first pack, which clears
 * the grid and asks the StickersListener for that pack's items; these come back through
 * setStampsRequested. setConfiguration and setListener must therefore run before show(). Scrolling
 * the grid logs newly visible items to NordenoAnalyticService under the current mode, and item
 * taps go to onStickerSelected.
 */
package com.nordeno.android.sdk.ui.views;

import android.content.Context;
import android.content.res.Configuration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.nordeno.android.sdk.NordenoAnalyticService;
import com.nordeno.android.sdk.R;
import com.nordeno.android.sdk.SDKApplication;
import com.nordeno.android.sdk.adapters.ComposerStickersAdapter;
import com.nordeno.android.sdk.helpers.ResourcesHelper;
import com.nordeno.android.sdk.helpers.TrackingHelper;
import com.nordeno.android.sdk.helpers.Utilities;
import com.nordeno.android.sdk.models.EditToolsConfig;
import com.nordeno.android.sdk.models.PackFile;
import com.nordeno.android.sdk.models.PackIconImage;

import java.util.ArrayList;
import java.util.Collection;

public class StampsView extends LinearLayout implements View.OnClickListener, ComposerStickersAdapter.OnItemClickListener {
  public enum Modes {STICKER, OVERLAY}

  /**
   * Current tab kind; onClick compares against it so a repeat tap on the active selector does
   * nothing, and its lowercased name is the analytics content type.
   */
  private Modes mode = Modes.STICKER;
  private GridLayoutManager layoutManager;
  private LinearLayout stickersPacks;
  private LinearLayout largeStickersPacks;
  private View largeStickersPacksLayout;
  private PackIconTab selectedTab;
  private RecyclerView gridItems;
  private View stickersSelector;
  private View overlaysSelector;
  private StickersListener listener;
  private View stickersSelected;
  private View overlaysSelected;
  private EditToolsConfig editToolsConfig;
  private ComposerStickersAdapter adapter;

  /**
   * Given to the adapter; cleared when a pack opens and appended to by setStampsRequested, each
   * time followed by notifyDataSetChanged.
   */
  private ArrayList<PackIconImage> items = new ArrayList<>();
  /**
   * Upper bound for the next scroll-down log; 0 after a reset.
   */
  private int nextLastVisibleItemOfGrid = 0;
  /**
   * Lower bound for the next scroll-up log; 0 after a reset.
   */
  private int nextFirstVisibleItemOfGrid = 0;

  public StampsView(final Context context) {
    super(context);
    initialize();
  }

  public StampsView(final Context context, final AttributeSet attrs) {
    super(context, attrs);
    initialize();
  }

  public StampsView(final Context context, final AttributeSet attrs, final int defStyle) {
    super(context, attrs, defStyle);
    initialize();
  }

  private void initialize() {
    inflate(getContext(), R.layout.nordeno_view_stamps, this);
    setOrientation(LinearLayout.VERTICAL);

    setClickable(true);

    // In the layout editor preview the grid, layout manager and adapter are not set up and stay
    // null.
    if (!isInEditMode()) {
      // The layout manager and adapter get the same column count, chosen once here from density
      // and orientation.
      layoutManager = new GridLayoutManager(getContext(), getStampColumns());
      adapter = new ComposerStickersAdapter(items, getStampColumns());

      gridItems = (RecyclerView) findViewById(R.id.nordeno_stickers_grid);
      gridItems.setHasFixedSize(true);
      gridItems.setLayoutManager(layoutManager);
      gridItems.setAdapter(adapter);
      gridItems.setClipToPadding(true);

      int padding = getResources().getDimensionPixelOffset(R.dimen.nordeno_medium_spacing);
      // Top padding equals the action bar height plus the status bar height; with clipping to
      // padding, items are cut off at the padded edge.
      gridItems.setPadding(padding, Utilities.actionBarHeight + Utilities.statusBarHeight, padding, 0);
    }

    stickersPacks = (LinearLayout) findViewById(R.id.nordeno_stickers_packs);
    largeStickersPacks = (LinearLayout) findViewById(R.id.nordeno_large_stickers_packs);
    largeStickersPacksLayout = findViewById(R.id.nordeno_large_stickers_packs_layout);

    stickersSelector = findViewById(R.id.nordeno_stickers_selector);
    stickersSelector.setOnClickListener(this);

    overlaysSelector = findViewById(R.id.nordeno_overlays_selector);
    overlaysSelector.setOnClickListener(this);

    stickersSelected = findViewById(R.id.nordeno_stickers_selected);
    overlaysSelected = findViewById(R.id.nordeno_overlays_selected);
  }

  //STAMPS ANALYTICS
  RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
    @Override
    public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
      super.onScrolled(recyclerView, dx, dy);

      registerVisibleItems();
    }
  };

  /**
   * Compares the fully visible range with the stored bounds. If the last position passes the
   * stored upper bound, it logs from that bound up; otherwise, if the first position falls below
   * the stored lower bound, it logs from there up to that bound. Example after a reset: showing
   * 0..8 logs 0..8 and stores 9 and -1; scrolling to 3..11 logs 9..11 and stores 12 and 2; going
   * back to 1..9 logs 1..2 and stores 10 and 0.
   */
  private void registerVisibleItems() {
    if (!items.isEmpty()) {
      final int nextFirstVisibleItemOfGrid = layoutManager.findFirstCompletelyVisibleItemPosition();
      final int nextLastVisibleItemOfGrid = layoutManager.findLastCompletelyVisibleItemPosition();

      if (nextLastVisibleItemOfGrid > this.nextLastVisibleItemOfGrid) { //if new last item is greater than old one
        logNewVisibleItems(this.nextLastVisibleItemOfGrid, nextLastVisibleItemOfGrid);
      } else if (nextFirstVisibleItemOfGrid < this.nextFirstVisibleItemOfGrid) { //if new first item is less than old one
        logNewVisibleItems(nextFirstVisibleItemOfGrid, this.nextFirstVisibleItemOfGrid);
      }

      this.nextLastVisibleItemOfGrid = nextLastVisibleItemOfGrid + 1;
      this.nextFirstVisibleItemOfGrid = nextFirstVisibleItemOfGrid - 1;
    }
  }

  /**
   * Logs all visible elements between startIndex and endIndex params.
   *
   * @param startIndex first index of the actual visible list.
   * @param endIndex   last index of the actual last visible list.
   */
  private void logNewVisibleItems(final int startIndex, final int endIndex) {
    for (int i = startIndex; i <= endIndex; i++) {
      // Skips indexes outside the list, such as -1 from a stored lower bound or positions past the
      // end.
      if (i >= 0 && i < items.size()) {
        NordenoAnalyticService.getInstance().addContentView(
            items.get(i).getName(), mode.toString().toLowerCase());
      }
    }
  }

  @Override
  public void onClick(final View v) {
    if (v.getId() == R.id.nordeno_stickers_selector) {
      if (mode != Modes.STICKER) {
        mode = Modes.STICKER;
        showStickers();
      }
    } else if (v.getId() == R.id.nordeno_overlays_selector) {
      if (mode != Modes.OVERLAY) {
        mode = Modes.OVERLAY;
        showOverlays();
      }
    }
  }

  public void show() {
    // Requires setConfiguration first; nothing here makes a hidden selector visible again.
    if (!editToolsConfig.enableStickers()) {
      stickersSelector.setVisibility(GONE);
    }

    if (!editToolsConfig.enableOverlays()) {
      overlaysSelector.setVisibility(GONE);
    }

    chooseLauncher();
  }

  private void chooseLauncher() {
    // Stickers win when both selectors are visible; with both hidden, neither list is shown.
    if (stickersSelector.getVisibility() == VISIBLE) {
      //Stickers are the default
      mode = Modes.STICKER;
      showStickers();
    } else if (overlaysSelector.getVisibility() == VISIBLE) {
      mode = Modes.OVERLAY;
      showOverlays();
    }
  }

  private LinearLayout getLayoutForPacks(final int count) {
    // Picks the large pack row when the tabs at their fixed width would not fit, e.g. 6 tabs of
    // 60px need 360px, which is too wide for a 320px view. Before measurement the width is 0, so
    // any non-empty list picks the large row.
    if ((ResourcesHelper.getDimensionPixelSize(R.dimen.nordeno_tab_item_width) * count) > getMeasuredWidth()) {
      stickersPacks.setVisibility(GONE);
      largeStickersPacksLayout.setVisibility(VISIBLE);
      largeStickersPacks.setVisibility(VISIBLE);
      return largeStickersPacks;
    } else {
      stickersPacks.setVisibility(VISIBLE);
      largeStickersPacksLayout.setVisibility(GONE);
      largeStickersPacks.setVisibility(GONE);
      return stickersPacks;
    }
  }

  private void showStickers() {
    //ANALYTICS
    TrackingHelper.trackEvent(R.string.nordeno_category_tools, R.string.nordeno_event_open_stickers);
    NordenoAnalyticService.getInstance().addEvent(
        R.string.nordeno_category_tools, R.string.nordeno_event_open_stickers);

    stickersSelected.setVisibility(VISIBLE);
    overlaysSelected.setVisibility(INVISIBLE);

    final Collection<PackFile> stickers = SDKApplication.getPacks().getStickers();
    showItems(stickers);
  }

  private void showOverlays() {
    //ANALYTICS
    TrackingHelper.trackEvent(R.string.nordeno_category_tools, R.string.nordeno_event_open_overlays);
    NordenoAnalyticService.getInstance().addEvent(
        R.string.nordeno_category_tools, R.string.nordeno_event_open_overlays);

    stickersSelected.setVisibility(INVISIBLE);
    overlaysSelected.setVisibility(VISIBLE);

    final Collection<PackFile> overlayPacks = SDKApplication.getPacks().getOverlays();
    showItems(overlayPacks);
  }

  private void showItems(final Collection<PackFile> stickers) {
    final LinearLayout packs = getLayoutForPacks(stickers.size());
    // Only the chosen container is emptied; getLayoutForPacks hides the other one.
    packs.removeAllViews();

    int index = 0;
    PackIconTab firstTab = null;

    for (final PackFile sticker : stickers) {
      final PackIconTab tab = new PackIconTab(getContext());
      if (packs == stickersPacks) {
        tab.setFullSize();
        // Width 0 with weight 1 splits the row equally among all tabs.
        tab.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT));
        ((LayoutParams) tab.getLayoutParams()).weight = 1f;
      } else {
        tab.setFixedSize();
      }

      tab.setPosition(index);
      tab.setData(sticker);
      tab.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
          // Every tab tap resets the logging bounds, even a tap on the pack already shown.
          resetIndexOfVisibleItems();

          // Packs match by id ignoring case, so tapping the open pack does not reload it.
          if (selectedTab != null && !isSamePack((PackIconTab) v, selectedTab)) {
            showStampItems((PackIconTab) v);
          }
        }
      });
      packs.addView(tab);

      // Resetting here makes the grid for the new mode log its visible items from scratch.
      resetIndexOfVisibleItems();

      if (firstTab == null) {
        firstTab = tab;
      }
      index++;
    }

    // Returns the large row's scroll to its start.
    largeStickersPacksLayout.scrollTo(0, 0);

    // With no packs, no tab is selected and the grid keeps its previous items.
    if (firstTab != null) {
      showStampItems(firstTab);
    }
  }

  private boolean isSamePack(final PackIconTab packIconTab, final PackIconTab packIconTab1) {
    return packIconTab.getFile().getId().equalsIgnoreCase(packIconTab1.getFile().getId());
  }

  private void resetIndexOfVisibleItems() {
    nextFirstVisibleItemOfGrid = 0;
    nextLastVisibleItemOfGrid = 0;
  }

  public void showStampItems(final PackIconTab packIconTab) {
    TrackingHelper.trackEvent(R.string.nordeno_category_tools, R.string.nordeno_event_open_pack, packIconTab.getFile().getName());
    NordenoAnalyticService.getInstance().addEvent(
        R.string.nordeno_category_tools, R.string.nordeno_event_open_pack, packIconTab.getFile().getName());

    // Unchecks the previous tab before the new one becomes selectedTab.
    unSelect();

    selectedTab = packIconTab;
    selectedTab.setChecked(true);

    // Scrolling to the top and emptying the grid before the request means the items from
    // setStampsRequested, which only appends, start from an empty grid.
    layoutManager.scrollToPosition(0);
    items.clear();
    adapter.notifyDataSetChanged();
    // Requires setListener first; passes true as fromCache.
    listener.onStampsRequested(true, packIconTab.getFile());
  }

  private void unSelect() {
    if (selectedTab != null) {
      selectedTab.setChecked(false);
    }
  }

  private int getStampColumns() {
    // Example: a landscape screen above 360 dpi gets 5 columns, any portrait screen gets 3, and
    // other landscape screens get 4.
    if (getResources().getDisplayMetrics().densityDpi > 360 && isLandscape()) {
      return 5;
    } else if (!isLandscape()) {
      return 3;
    } else {
      return 4;
    }
  }

  private boolean isLandscape() {
    return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
  }


  /**
   * Also registers this view for item clicks and adds the scroll listener that drives analytics;
   * removeListener undoes all three.
   */
  public void setListener(final StickersListener listener) {
    this.listener = listener;
    adapter.addOnItemClickListener(this);
    gridItems.addOnScrollListener(scrollListener);
  }

  public void removeListener() {
    adapter.removeOnItemClickListener(this);
    listener = null;
    gridItems.removeOnScrollListener(scrollListener);
  }

  @Override
  public void onItemClick(final View view, final PackIconImage item, final int position) {
    // Forwards the tapped item to the listener set by setListener, which also registered this
    // callback.
    listener.onStickerSelected(item);
  }

  public void setStampsRequested(final ArrayList<PackIconImage> result) {
    // Appends without clearing; showStampItems empties the list before each request.
    items.addAll(result);
    adapter.notifyDataSetChanged();
  }

  public void setConfiguration(final EditToolsConfig toolsConfig) {
    this.editToolsConfig = toolsConfig;
  }

  public interface StickersListener {
    void onStampsRequested(boolean fromCache, PackFile name);

    void onStickerSelected(PackIconImage path);
  }

}
