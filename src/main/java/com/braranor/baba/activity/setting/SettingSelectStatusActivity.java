/*
 * Lets the user pick a status from a fixed list of samples or open the editor for a custom one.
 * loadData builds one StatusSample for each non-empty entry of the stausSamples array, shows the
 * current note and seeds selectedStatuses with it, so bindView can highlight the matching row.
 * StatusSample.onAttach marks its own text as selected, shows a loading indicator and sends the
 * sample's raw array index through UserDataManager.requestUserPage. When action_updatestatus_end
 * arrives, the note is reloaded, the selection is reset to it and the list is redrawn.
 */
package com.braranor.baba.activity.setting;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.BaseActivity;
import com.braranor.cocovoice.activity.cache.UserDataManager;
import com.braranor.cocovoice.activity.listitem.BaseListItem;
import com.braranor.cocovoice.activity.listitem.ListItem;
import com.braranor.cocovoice.adapter.MultiTypeListAdapter;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.uiwidget.ViewCache;
import com.braranor.cocovoice.utils.emoji.EmojiManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 修改状态的界面
 *
 */
public class SettingSelectStatusActivity extends BaseActivity {

	protected MultiTypeListAdapter adapter = null;
	private List<ListItem> statusItems = new ArrayList<ListItem>();
	private ListView statusList;
	private LinearLayout editStatusRow;
	private ImageView editIcon;
	/**
	 * Holds at most one text, because every writer that adds a different value clears the set
	 * first; bindView reads it to choose each row's color.
	 */
	private Set<String> selectedStatuses = new HashSet<String>();
	private TextView statusText;
	private CurrentUser currentUser = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflateAndAddView(R.layout.activity_baba_selectstatus);
		// initViews must run before loadData, which writes to statusText and builds the adapter
		// over statusList.
		initViews();
		loadData();
		bindListeners();
	}

	private void initViews() {
		setTitle(R.string.friend_status);
		setBackNavigation(true);
		editStatusRow = (LinearLayout) findViewById(R.id.edit_status);
		editIcon = (ImageView) findViewById(R.id.edit_view);
		statusText = (TextView) findViewById(R.id.status_tv);
		statusList = (ListView) findViewById(R.id.status_listview);
	}

	private void loadData() {
		currentUser = LoginedUserManager.getCurrentUser();
		// Without a logged-in user the screen closes and no adapter is created, which is why
		// refreshList checks for null.
		if (currentUser == null) {
			finish();
			return;
		}

		String[] statusSamples = getResources().getStringArray(
				R.array.stausSamples);
		for (String statusSample : statusSamples) {
			// Empty array entries are skipped, so list positions can differ from array indexes;
			// see findSampleIndex.
			if (TextUtils.isEmpty(statusSample)) {
				continue;
			}
			statusItems.add(new StatusSample(statusSample));
		}
		EmojiManager.setEmojiText(statusText, currentUser.getDisPlayNote());
		adapter = new MultiTypeListAdapter(statusList,
				new int[] {R.layout.list_item_status}, statusItems);

		updateSelectedStatus();
	}
	
	private void updateSelectedStatus() {
		// The set is replaced rather than merged, so only the current note stays selected.
		synchronized (selectedStatuses) {
			selectedStatuses.clear();
			selectedStatuses.add(currentUser.getDisPlayNote());
		}
	}

	private void bindListeners() {
		editStatusRow.setOnClickListener(editClickListener);
	}
	View.OnClickListener editClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			if (view.getId() == R.id.edit_status) {
				Intent intent = new Intent(SettingSelectStatusActivity.this,
						SettingEditStausActivity.class);
				SettingSelectStatusActivity.this.startActivity(intent);
			}
		}
	};

	private void refreshList() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void registerExtraActions(IntentFilter filter) {
		filter.addAction("action_updatestatus_end");
	}

	@Override
	protected void onLocalBroadcast(Context context, Intent intent) {
		String aciton = intent.getAction();
		// Selection and colors follow the note as reloaded here, not the sample that was tapped.
		if ("action_updatestatus_end".equals(aciton)) {
			dismissLoading();
			currentUser = LoginedUserManager.getCurrentUser();
			EmojiManager.setEmojiText(statusText, currentUser.getDisPlayNote());
			updateSelectedStatus();
			refreshList();
		}
	}

	class StatusSample extends BaseListItem 
	{
		String text;

		public StatusSample(String text) {
			this.text = text;
		}

		@Override
		public int getLayoutId() {
			return R.layout.list_item_status;
		}

		@Override
		public View createView(Context context, ViewCache viewCache,
				int position, ViewGroup parent) {
			View view = super.createView(context, viewCache, position, parent);
			// Registers status_tv with the view cache so that bindView can fetch it through
			// getView2.
			viewCache.setViewFor(view, R.id.status_tv);
			return view;
		}

		@Override
		public void bindView(ViewCache viewCache, int position, View view,
				ViewGroup parent) {
			TextView textView = (TextView) viewCache.getView2(R.id.status_tv);
			
			EmojiManager.setEmojiText(textView, text);
			// An exact string match with the selected text decides the highlight color.
			if (selectedStatuses.contains(text)) {
				textView.setTextColor(getResources()
						.getColor(R.color.color_009bdf));
			} else {
				textView.setTextColor(getResources().getColor(
						R.color.black_333333));
			}
		}

		@Override
		public void onAttach(Context context) {
			// Afterwards the set holds only this text: it is added when the set is empty, replaces
			// the old entry when that differs, and an equal entry is left as it is.
			if (selectedStatuses.isEmpty()) {
				selectedStatuses.add(text);
			} else {
				if (!selectedStatuses.contains(text)) {
					selectedStatuses.clear();
					selectedStatuses.add(text);
				}
			}
			showCancelableLoading();
			// Sends the raw array index, not the list position. With entries A, empty, B, choosing
			// B sends 2 even though it is the second row.
			UserDataManager.requestUserPage(0, "", findSampleIndex(text));
		}
	}
	
	/**
	 * Returns the index in the raw array, empty entries included, of the first sample equal to
	 * content. Returns 0 when the array is empty or nothing matches.
	 */
	private int findSampleIndex(final String content) {
		String[] statusSamples = getResources().getStringArray(
				R.array.stausSamples);
		if (statusSamples == null || statusSamples.length == 0) {
			return 0;
		}
		for (int i = 0; i < statusSamples.length; i++) {
			if (statusSamples[i].equals(content)) {
				return i;
			}
		}
		return 0;
	}
}
