/*
 * Screen for picking a language from the parallel AppConfig code and name arrays, with a tick
 * shown on the current choice. The Done action is enabled only when the selection differs from the
 * starting language. For the create-group action, the starting language comes from an intent
 * extra. Done shows a loading indicator and, after 500 ms, returns the chosen code and name as the
 * activity result.
 */
package com.braranor.cocovoice.activity.setting;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.BaseActivity;
import com.braranor.cocovoice.config.AppConfig;

public class LanguageSettingsActivity extends BaseActivity {
	private static final String TAG = LanguageSettingsActivity.class.getSimpleName();
	private String[] languageNames;
	private String[] languageCodes;
	
	private String action = "";
	
	private ListView listView = null;
	private LanguageAdapter adapter = null;
	private long cocoId;
	
	protected String selectedCode = "";
	protected String selectedName = "";
	private String initialLanguage = "";
	private String groupLanguageExtra;
	
	/**
	 * Renders one row per language code and ticks the row whose code equals selectedValue.
	 */
	private class LanguageAdapter extends BaseAdapter {
		LayoutInflater inflater = null;
		String selectedValue = "";
		
		public LanguageAdapter() {
			inflater = LayoutInflater.from(LanguageSettingsActivity.this);
			// For the create-group action, the preselected code comes from the intent extra read
			// in onCreate, so this constructor must run after onCreate has read it.
			if("action_from_create_group_language".equals(action)){
				selectedValue = groupLanguageExtra;
			}else if("action_from_edit_group_language".equals(action)){
			}
			// Whatever is preselected becomes the baseline that onItemClick compares against to
			// enable Done.
			initialLanguage = selectedValue;
		}
		
		public void setSelected(String str) {
			selectedValue = str;
			notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			return languageCodes.length;
		}

		@Override
		public Object getItem(int position) {
			return languageCodes[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Rows are recycled: a new view and holder are inflated only when convertView is null;
			// otherwise the holder stored in the view's tag is reused.
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.list_item_choose_language, null);
				holder.nameView = (TextView) convertView.findViewById(R.id.language_item_name);
				holder.checkView = (ImageView) convertView.findViewById(R.id.language_item_imageview);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// selectedValue can be null when the group language extra was absent, which is why it
			// is checked before comparing.
			if (selectedValue!=null && languageCodes[position].equals(selectedValue)) {
				holder.checkView.setVisibility(View.VISIBLE);
			} else {
				holder.checkView.setVisibility(View.GONE);
			}
			
			holder.nameView.setText(languageNames[position]);
			return convertView;
		}
		
		private class ViewHolder {
			TextView nameView = null;
			ImageView checkView = null;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		languageNames = AppConfig.LANGUAGE_NAMES;
		languageCodes = AppConfig.LANGUAGE_CODES;
		
		// action, cocoId and the group language extra are read before setupViews, since the
		// adapter constructor reads them.
		action = getIntent().getAction();
		cocoId = getIntent().getLongExtra("cocoIdIndex", -1);
		
		groupLanguageExtra = getIntent().getStringExtra("action_from_create_group_language");
		setupViews();
	}
	
	private boolean isFromCocoVoice(){
		return !TextUtils.isEmpty(action) && action.equals("action_from_cocovoice");
	}
	
	private void setupViews() {
		this.setTitle(R.string.settings_title_language);
		inflateAndAddView(R.layout.language_setting_activity);
		setBackNavigation(true);
		
		// Only the create-group action produces a result; Done does nothing for other actions.
		putMenuItem(1, new ActionItem(1, R.string.Done, -1, 0, new ActionCallback() {
			@Override
			public void onAction() {
				if("action_from_create_group_language".equals(action)){
					showCancelableLoading();
					finishWithResult();
				}else if("action_from_edit_group_language".equals(action)){
				}
				
			}
			}));
		refreshMenu();
		// Done starts disabled because nothing has been changed from the initial language yet.
		findMenuItem(1).setEnabled(false);
		
		listView = (ListView) findViewById(R.id.language_setting_listview);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Selecting the starting language again disables Done, so only a real change can
				// be confirmed.
				selectedCode = languageCodes[position];
				selectedName = languageNames[position];
				adapter.setSelected(selectedCode);
				if (initialLanguage!=null && initialLanguage.equals(selectedCode)) {
					findMenuItem(1).setEnabled(false);
				} else {
					findMenuItem(1).setEnabled(true);
				}
			}
			
		});
		
		// Missing language arrays close the screen instead of building an adapter around null
		// arrays.
		if(languageNames == null || languageCodes == null){
			finish();
		}else{
			adapter = new LanguageAdapter();
			listView.setAdapter(adapter);
		}
		
		
		checkCreateGroupAction();
	}
	
	@Override
	protected void onCleanup() {
		// Dismissing the loading indicator here covers leaving the screen during the 500 ms delay
		// in finishWithResult.
		dismissLoading();
		super.onCleanup();
	}

	private void finishWithResult() {
		// The result is built when the runnable runs, so it carries whatever selectedCode and
		// selectedName hold at that moment.
		postDelayedSafely(new Runnable(){
			@Override
			public void run() {
				dismissLoading();
				Intent intent = new Intent();
				intent.putExtra("NEARBY_LANGUAGE_SHORT", selectedCode);
				intent.putExtra("NEARBY_LANGUAGE_NAME", selectedName);
				setResult(RESULT_OK, intent);
				finish();
			}
		}, 500);
	}

	@Override
	protected void registerExtraActions(IntentFilter intentFilter) {
	}

	@Override
	protected void onLocalBroadcast(Context context, Intent intent) {
		String action = intent.getAction();
		AZusLog.d(TAG, "action==" + action);
	}

	@Override
	public boolean exitOnSignOut2() {
		// Returns false only when opened with the action_from_cocovoice action.
		return !isFromCocoVoice();
	}
	
	private void checkCreateGroupAction(){
		if("action_from_create_group_language".equals(action)){
		}
	}
	
}
