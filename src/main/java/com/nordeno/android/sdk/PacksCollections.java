/*
 * Holds the in-memory content catalogue built from three kinds of server response: packs
 * (stickers, overlays, borders and additional stamps, plus fonts read from a bundled manifest),
 * filters and styles. Each initialize overload records that response's version numbers in a shared
 * ContentData and rebuilds the matching collections. The pack builders look up providers in
 * ContentData, so the providers must be stored before those collections are generated. Getters
 * return read-only results; stickers, overlays and borders are merged with their custom
 * counterparts and sorted by order on every call. Rebuilding filters also evicts cached shader
 * entries and texture files for filters whose version changed.
 */
package com.nordeno.android.sdk;

import com.nordeno.android.sdk.api.model.FilterItem;
import com.nordeno.android.sdk.api.model.FiltersResponse;
import com.nordeno.android.sdk.api.model.PackItem;
import com.nordeno.android.sdk.api.model.PackProvider;
import com.nordeno.android.sdk.api.model.PacksResponse;
import com.nordeno.android.sdk.api.model.StyleItem;
import com.nordeno.android.sdk.api.model.StylesResponse;
import com.nordeno.android.sdk.helpers.FilesHelper;
import com.nordeno.android.sdk.helpers.LogInternal;
import com.nordeno.android.sdk.helpers.Utilities;
import com.nordeno.android.sdk.models.ContentData;
import com.nordeno.android.sdk.models.FontName;
import com.nordeno.android.sdk.models.Manifest;
import com.nordeno.android.sdk.models.PackFile;
import com.nordeno.android.sdk.models.PackIconImage;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

public class PacksCollections {

	/**
	 * Relative font asset paths, replaced on each packs initialization by loadFonts.
	 */
	private ArrayList<String> fonts = new ArrayList<>();

	/**
	 * Prefix for style thumbnails, set by initialize(StylesResponse) before
	 * generateCollectionsStyles reads it through getStylePath.
	 */
	private String stylesBaseUrl;

	/**
	 * Additional stamps grouped by provider name, in first-seen provider order; this map is not
	 * cleared before grouping, so stamps from repeated packs initializations are appended to the
	 * existing lists.
	 */
	private LinkedHashMap<String, List<PackIconImage>> additionalStamps = new LinkedHashMap<>();

	/**
	 * Keyed by keyword, so a later item with the same keyword replaces the earlier one but keeps
	 * the earlier insertion position.
	 */
	private LinkedHashMap<String, PackFile> stickers = new LinkedHashMap<>();

	private LinkedHashMap<String, PackFile> overlays = new LinkedHashMap<>();

	private LinkedHashSet<PackFile> borders = new LinkedHashSet<>();

	/**
	 * Filter items from the latest filters response, keyed by filter key, already carrying their
	 * content URL and full thumbnail path.
	 */
	private LinkedHashMap<String, FilterItem> filters = new LinkedHashMap<>();

	private LinkedHashMap<String, PackFile> styles = new LinkedHashMap<>();

	/**
	 * The custom collections are appended after the server entries by the matching getters before
	 * sorting.
	 */
	private LinkedHashMap<String, PackFile> customStickers = new LinkedHashMap<>();

	private LinkedHashMap<String, PackFile> customOverlays = new LinkedHashMap<>();

	private LinkedHashSet<PackFile> customBorders = new LinkedHashSet<>();

	private LinkedHashSet<String> customFonts = new LinkedHashSet<>();

	private String filtersBaseUrl;

	/**
	 * Sorts ascending by getOrder(); equal orders compare as 0, and Collections.sort is stable, so
	 * server entries stay ahead of custom entries with the same order. If reading an order throws,
	 * the exception is printed and the pair is treated as equal.
	 */
	private static Comparator<PackFile> comparatorPackFile = new Comparator<PackFile>() {
		@Override
		public int compare(PackFile o1, PackFile o2) {
			try {
				if (o1.getOrder() > o2.getOrder()) {
					return 1;
				} else if (o1.getOrder() == o2.getOrder()) {
					return 0;
				} else {
					return -1;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return 0;
		}
	};


	/**
	 * Shared version numbers and providers, written by the initialize overloads and read by the
	 * version getters and pack builders.
	 */
	private ContentData mContentData;

	public PacksCollections() {
		mContentData = new ContentData();
	}

	/**
	 * Sorts a fresh copy, so a later rebuild does not change a collection already returned; e.g.
	 * server orders 3 and 1 plus a custom order 2 come back as 1, 2, 3.
	 */
	public Collection<PackFile> getStickers() {
		List<PackFile> temp = new ArrayList<>(stickers.values());
		if (customStickers.size() > 0) {
			temp.addAll(customStickers.values());
		}

		Collections.sort(temp, comparatorPackFile);
		return Collections.unmodifiableCollection(temp);
	}

	public Collection<PackFile> getOverlays() {
		List<PackFile> temp = new ArrayList<>(overlays.values());

		if (customOverlays.size() > 0) {
			temp.addAll(customOverlays.values());
		}
		Collections.sort(temp, comparatorPackFile);
		return Collections.unmodifiableCollection(temp);
	}

	public Collection<PackFile> getBorders() {
		List<PackFile> temp = new ArrayList<>(borders);
		if (customBorders.size() > 0) {
			temp.addAll(customBorders);
		}

		Collections.sort(temp, comparatorPackFile);
		return Collections.unmodifiableCollection(temp);
	}

	/**
	 * Unlike the pack getters, this view is backed by the live map, so a later filters
	 * initialization shows through it.
	 */
	public Map<String, FilterItem> getFilters() {
		return Collections.unmodifiableMap(filters);
	}

	/**
	 * Backed by the live map, unsorted, in the style response's order.
	 */
	public Collection<PackFile> getStyles() {
		return Collections.unmodifiableCollection(styles.values());
	}

	/**
	 * Fonts are not sorted: bundled fonts in manifest order come first, then custom fonts.
	 */
	public Collection<String> getFonts() {
		List<String> temp = new ArrayList<>(fonts);
		if (customFonts.size() > 0) {
			temp.addAll(customFonts);
		}

		return Collections.unmodifiableCollection(temp);
	}

	private String getStylePath(String key) {
		// No separator is inserted, so the base URL must end with one; e.g. base "s/" and key
		// "warm" give "s/warm.png".
		return String.format("%1$s%2$s.png", stylesBaseUrl, key);
	}

	private String getFontPath(String fontName) {
		return String.format("fonts/%1$s", fontName);
	}

	private void deleteKey(String key) {
		// Database entries live under hashed keys, so the raw key is hashed first; a null hash
		// skips the delete.
		String hashedKey = Utilities.hash(key);
		if (hashedKey != null) {
			SDKApplication.getDBHelper().delete(hashedKey);
		}
	}

	private void deleteFile(String baseUrl, String contentLocation) {
		if (contentLocation != null) {
			// Cached files are named by the hash of the full URL, so the same base-plus-location
			// concatenation is rebuilt here to find the file; the delete result is ignored.
			String hashedKey = Utilities.hash(baseUrl + contentLocation);
			if (hashedKey != null) {
				File file = new File(FilesHelper.getPathCacheFiles(), hashedKey);
				file.delete();
			}
		}
	}

	private void generateCollections(ArrayList<PackIconImage> stamps) {
		// E.g. stamps from providers A, B, A give A with the first and third stamps and B with the
		// second, each list created the first time its provider is seen.
		for (PackIconImage packIconImage : stamps) {
			List<PackIconImage> temp = additionalStamps.get(packIconImage.getProvider());
			if (temp == null) {
				temp = new ArrayList<>();
				additionalStamps.put(packIconImage.getProvider(), temp);
			}

			temp.add(packIconImage);
		}
	}

	private void generateCollectionsFilters(HashMap<String, FilterItem> target, FiltersResponse oldFiltersResponse, FiltersResponse filtersResponse) {
		// With a null new response the map is simply left empty.
		target.clear();

		if (filtersResponse != null) {
			HashMap<String, FilterItem> oldFilters = new HashMap<>();

			if (oldFiltersResponse != null) {
				for (FilterItem oldFilterItem : oldFiltersResponse.getFilters()) {
					oldFilters.put(oldFilterItem.getKey(), oldFilterItem);
				}
			}

			for (FilterItem filterItem : filtersResponse.getFilters()) {
				// Each item is changed in place: it gets the response's content URL, and its
				// thumbnail is prefixed with the base URL, e.g. "b/" and "t.png" give "b/t.png".
				filterItem.setContentUrl(filtersResponse.getContentUrl());
				filterItem.setThumbnail(filtersResponse.getBaseUrl() + filterItem.getThumbnail());
				target.put(filterItem.getKey(), filterItem);

				FilterItem oldFilter = oldFilters.get(filterItem.getKey());
				// A filter that is new or whose version differs, e.g. old 2 and new 3, has its
				// vertex and fragment entries and texture file evicted, along with those of its
				// nested filters, so stale cached content is not reused; equal versions keep the
				// cache.
				if (oldFilter == null || oldFilter.getVersion() != filterItem.getVersion()) {
					deleteKey(filterItem.getVertex());
					deleteKey(filterItem.getFragment());
					
					if (filterItem.getTexture() != null) {
						deleteFile(filterItem.getContentUrl(), filterItem.getTexture());
					}

					if (filterItem.getFilters() != null) {
						for (FilterItem filter : filterItem.getFilters()) {
							deleteKey(filter.getVertex());
							deleteKey(filter.getFragment());

							if (filter.getTexture() != null) {
								// Nested textures are resolved against the response's content URL,
								// the same value the parent item was given above.
								deleteFile(filtersResponse.getContentUrl(), filter.getTexture());
							}
						}
					}
				}
			}
		}
	}

	private void generateCollectionsStyles(LinkedHashMap<String, PackFile> target, ArrayList<StyleItem> styles) {
		// Keyed by style name; the keyword is also the style name and the thumbnail is built from
		// stylesBaseUrl.
		target.clear();

		PackFile temp;
		for (StyleItem item : styles) {
			temp = new PackFile();
			temp.setName(item.getName());
			temp.setKeyword(item.getStyleName());
			temp.setThumbnail(getStylePath(item.getThumbnail()));
			target.put(item.getStyleName(), temp);
		}
	}

	private void generateCollections(LinkedHashMap<String, PackFile> target, ArrayList<PackItem> items) {
		target.clear();

		for (PackItem item : items) {
			// Every item's provider must already be registered in mContentData, since its base URL
			// is read without a null check.
			PackProvider packProvider = mContentData.getProvider(item.getProvider());
			// Items without a keyword are skipped and never reach the map.
			if (item.getKeyword() != null) {
				PackFile temp = new PackFile(item);
				temp.setPackUrl(packProvider.getBaseUrl());
				// For this one provider name the thumbnail is rebuilt as base URL, keyword, "/"
				// and thumbnail, e.g. "b/", "cats" and "t.png" give "b/cats/t.png"; other
				// providers keep the thumbnail PackFile took from the item.
				if (item.getProvider().equals("nordeno")) {
					temp.setThumbnail(String.format("%1$s%2$s/%3$s", packProvider.getBaseUrl(), item.getKeyword(), item.getThumbnailUrl()));
				}
				target.put(item.getKeyword(), temp);
			}
		}
	}

	/**
	 * Borders always take the "nordeno" provider's base URL, whatever provider an item names.
	 */
	private void generateCollections(LinkedHashSet<PackFile> target, ArrayList<PackItem> items) {
		target.clear();

		for (PackItem item : items) {
			PackProvider packProvider = mContentData.getProvider("nordeno");
			if (item.getKeyword() != null) {
				PackFile temp = new PackFile(item);
				temp.setPackUrl(packProvider.getBaseUrl());
				target.add(temp);
			}
		}
	}

	/**
	 * Each version getter returns the number last recorded from the matching server response.
	 */
	public int getStickersLastVersion() {
		return mContentData.getStickersVersion();
	}

	public int getOverlaysLastVersion() {
		return mContentData.getOverlaysVersion();
	}

	public int getBordersLastVersion() {
		return mContentData.getBordersVersion();
	}

	public int getFiltersLastVersion() {
		return mContentData.getFiltersVersion();
	}

	public int getStylesLastVersion() {
		return mContentData.getStylesVersion();
	}

	void initialize(PacksResponse packsResponse) {
		LogInternal.debug("Initialize Packs " + packsResponse);

		// Providers are stored first because the sticker and overlay builders look up each item's
		// provider, and the border builder looks up a fixed one.
		mContentData.setProviders(packsResponse.getProviders());
		mContentData.setStickersVersion(packsResponse.getStickersVersion());
		mContentData.setOverlaysVersion(packsResponse.getOverlaysVersion());
		mContentData.setBordersVersion(packsResponse.getBordersVersion());

		generateCollections(stickers, packsResponse.getStickers());
		generateCollections(borders, packsResponse.getBorders());
		generateCollections(overlays, packsResponse.getOverlays());
		generateCollections(packsResponse.getAdditionalStamps());
		loadFonts();

		LogInternal.debug("All Done Creation PacksResponse");
	}

	void initialize(FiltersResponse oldFiltersResponse, FiltersResponse filtersResponse) {
		LogInternal.debug("Initialize Filters " + oldFiltersResponse + " - " + filtersResponse);

		// The new response is read directly here, so it must be non-null even though
		// generateCollectionsFilters tolerates null; the old response is only used to detect
		// version changes.
		filtersBaseUrl = filtersResponse.getBaseUrl();

		mContentData.setFiltersVersion(filtersResponse.getFiltersVersion());

		generateCollectionsFilters(filters, oldFiltersResponse, filtersResponse);

		LogInternal.debug("All Done Creation PacksResponse");
	}

	void initialize(StylesResponse stylesResponse) {
		LogInternal.debug("Initialize Styles " + stylesResponse);

		// The base URL must be set before the styles are generated, because each thumbnail path is
		// built from it.
		stylesBaseUrl = stylesResponse.getBaseUrl();

		mContentData.setStylesVersion(stylesResponse.getStylesVersion());

		generateCollectionsStyles(styles, stylesResponse.getStyles());

		LogInternal.debug("All Done Creation PacksResponse");
	}

	private void loadFonts() {
		// The bundled manifest is parsed with the shared Gson and iterated directly as font
		// entries, so the parse must yield a non-null manifest before fonts is replaced.
		String json = FilesHelper.readFile("fonts/manifest.json");
		Manifest manifest = SDKApplication.getGson().fromJson(json, Manifest.class);

		fonts.clear();
		for (FontName font : manifest) {
			fonts.add(getFontPath(font.getFilename()));
		}
	}
}
