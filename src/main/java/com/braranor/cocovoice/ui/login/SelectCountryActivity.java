/*
 * Lists every country from CountryData in an indexed, searchable list and returns the tapped
 * country to the caller. onCreate turns each group of four array entries into a CountryEntry keyed
 * by the first letter of its English name. The list view filters entries through matchesQuery,
 * builds rows with createView and fills them with bindView. Tapping a row sets a RESULT_OK result
 * holding the localized name and dial code, then finishes.
 */
package com.braranor.cocovoice.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.listitem.BaseListItem;
import com.braranor.cocovoice.activity.listitem.ListItem;
import com.braranor.cocovoice.ui.login.activate.CountryData;
import com.braranor.cocovoice.uiwidget.ListViewWithIndex;
import com.braranor.cocovoice.uiwidget.ViewCache;
import com.braranor.cocovoice.utils.TrackingUtil;

import java.util.LinkedList;
import java.util.List;

public class SelectCountryActivity extends BaseLoginActivity {

	private static final String logTag = SelectCountryActivity.class
			.getSimpleName();

	/**
	 * Read from the "from_signup" extra; false when the extra is absent.
	 */
	boolean fromSignup = false;

	private ListViewWithIndex countryList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle(R.string.select_country);
		setBackNavigation(true);
		inflateAndAddView(R.layout.select_country);
		fromSignup = getIntent().getBooleanExtra("from_signup", false);

		countryList = (ListViewWithIndex) findViewById(R.id.country);
		List<ListItem> countries = new LinkedList<ListItem>();
		// each country takes four entries: localized name, dial code, (unused), english name
		final int len = CountryData.countries.length;
		// The array length must be a multiple of four, otherwise the i + 3 read runs past the end;
		// entries 0 to 3 form the first country and 4 to 7 the next.
		for (int i = 0; i < len; i = i + 4) {
			String country_name_i8n = CountryData.countries[i];
			String country_code = CountryData.countries[i + 1];
			String country_name = CountryData.countries[i + 3];
			// The upper-cased first letter of the English name serves as both index and section
			// key; an empty English name would make substring throw.
			String indexKey = country_name.substring(0, 1).toUpperCase();

			countries.add(new CountryEntry(indexKey, indexKey, country_name_i8n,
					country_name, country_code));
		}

		countryList.setData(countries, new int[] {
				R.layout.listview_item_country });

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Asks the list to hide its keyboard before the screen leaves the foreground.
		countryList.hideKeyboard();
	}

	@Override
	protected void onCleanup() {
		super.onCleanup();
		// Releases the list as part of the base class cleanup.
		countryList.release();
	}

	@Override
	public boolean exitOnSignOut2() {
		return false;
	}

	@Override
	protected boolean shouldCountActive() {
		return false;
	}

	private class CountryEntry extends BaseListItem {

		private String indexLetter, sectionKey;
		private String localizedName, englishName;
		private String dialCode;

		public CountryEntry(String indexLetter, String sectionKey,
				String localizedName, String englishName, String dialCode) {
			super();
			this.indexLetter = indexLetter;
			this.sectionKey = sectionKey;
			this.localizedName = localizedName;
			this.englishName = englishName;
			this.dialCode = dialCode;
		}

		@Override
		public String getKey() {
			return indexLetter;
		}

		@Override
		public String getName() {
			return this.sectionKey;
		}

		@Override
		public boolean matchesQuery(String query) {
			// Lower-casing with the default locale makes matching case-insensitive.
			query = query.toLowerCase();
			// A leading plus means a dial-code search by prefix: "+44" matches "44" and "440" but
			// not "144".
			if (query.startsWith("+")) {
				query = query.substring(1);
				return this.dialCode.toLowerCase().startsWith(query);
			} else {
				// Without a plus, the query matches as a substring of any field, so "44" also
				// matches "144".
				return this.indexLetter.toLowerCase().indexOf(query) >= 0
						|| this.sectionKey.toLowerCase().indexOf(query) >= 0
						|| this.englishName.toLowerCase().indexOf(query) >= 0
						|| this.localizedName.toLowerCase().indexOf(query) >= 0
						|| this.dialCode.toLowerCase().indexOf(query) >= 0;
			}
		}

		@Override
		public void bindView(ViewCache viewCache, int index, View view,
				ViewGroup parent) {
			TextView country_name = (TextView) viewCache.getView2(
					R.id.listview_item_country_name);
			TextView country_code = (TextView) viewCache.getView2(
					R.id.listview_item_country_number);

			TextView country_name_i18n = (TextView) viewCache.getView2(
					R.id.listview_item_country_name_i18n);

			View line = viewCache.getView2(R.id.listview_item_country_line);
			// The separator line is hidden on the selected row.
			line.setVisibility(getSelected() ? View.GONE : View.VISIBLE);

			country_name_i18n.setText(localizedName);
			country_name.setText(englishName);
			// The plus is added only for display; matchesQuery likewise strips it before comparing
			// dial codes.
			country_code.setText("+" + dialCode);

		}

		@Override
		public View createView(Context context, ViewCache viewCache,
				int groupId, ViewGroup parent) {
			// Registers the four child views in the cache so bindView can fetch them with getView2
			// on each rebind.
			View view = super.createView(context, viewCache, groupId, parent);

			viewCache.setViewFor(view, R.id.listview_item_country_name);
			viewCache.setViewFor(view, R.id.listview_item_country_name_i18n);
			viewCache.setViewFor(view, R.id.listview_item_country_number);
			viewCache.setViewFor(view, R.id.listview_item_country_line);

			return view;
		}

		@Override
		public void onAttach(Context context) {

			AZusLog.d(logTag, "select country=" + localizedName);
			TrackingUtil.trackPage("kPhoneSignupSelectCountry");

			Intent is = new Intent();
			is.putExtra("country_name", this.localizedName);
			is.putExtra("country_code", this.dialCode);
			// Callers read "country_name" (the localized name) and "country_code" (the dial code
			// as shown, without the plus).
			setResult(RESULT_OK, is);

			finish();

		}

		@Override
		public boolean isSelectable() {
			return true;
		}

		@Override
		public int getLayoutId() {
			return R.layout.listview_item_country;
		}

	}

}
