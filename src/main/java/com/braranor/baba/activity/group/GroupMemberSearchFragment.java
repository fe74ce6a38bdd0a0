/*
 * Searches the members of one group by keyword and offers per-member actions. onCreate2 finds the
 * current user and the group from the "cocoIdIndex" extra, and closes the fragment if either is
 * missing. createView then builds the action-bar search, loads the admin ids and membership, and
 * binds the list listeners. Each query stamps a search time and runs a SearchTask on a one-thread
 * executor. The task returns its results in a map keyed by that stamp, posted as message 0, and
 * handleMessage2 shows them only when the key matches the latest stamp, so results from superseded
 * queries are ignored. Tapping a result opens an action sheet, and broadcasts about group changes
 * close the search or show an error.
 */
package com.braranor.baba.activity.group;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.SearchView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.R;
import com.braranor.baba.activity.group.member.SearchMemberItem;
import com.braranor.cocovoice.activity.base.ActionBarBaseFragment;
import com.braranor.cocovoice.activity.base.CocoBaseActivity;
import com.braranor.cocovoice.activity.cache.GroupFacade;
import com.braranor.cocovoice.activity.cache.UserPrefs;
import com.braranor.cocovoice.activity.chat.util.ChatConstants;
import com.braranor.cocovoice.activity.chat.voip.CallUtil;
import com.braranor.cocovoice.activity.chat.voip.VoipManager;
import com.braranor.cocovoice.activity.listitem.ListItem;
import com.braranor.cocovoice.activity.search.SearchResultAdapter;
import com.braranor.cocovoice.activity.search.SearchUtils;
import com.braranor.cocovoice.activity.search.result.UserSearchModel;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.model.GroupModel;
import com.braranor.cocovoice.dao.model.UserModel;
import com.braranor.cocovoice.uiwidget.dialog.ActionSheet;
import com.braranor.cocovoice.uiwidget.dialog.ActionSheetFactory;
import com.braranor.cocovoice.uiwidget.dialog.AlertDialogBuilder;
import com.braranor.cocovoice.utils.emoji.EmojiManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GroupMemberSearchFragment extends ActionBarBaseFragment {
	private static final String LOG_TAG = "b";
	private ListView resultList;
	private SearchResultAdapter searchAdapter;
	private List<ListItem> results = new ArrayList();
	private SearchTask searchTask;
	private ExecutorService searchExecutor;
	private LinearLayout backLayout;
	private RelativeLayout resultsLayout;
	private TextView emptyText;
	/**
	 * Stamp of the newest search, matched against the key of each returned result map.
	 */
	private long lastSearchTime;
	private String keyword;
	
	private UserModel currentUser;
	private ActionSheet actionDialog;
	/**
	 * Set by showUserActions and read later by the action listener and the confirm dialog.
	 */
	private long targetUserId;
	private GroupModel group;
	
	/**
	 * Null until loadGroupState runs; isAdmin treats null as no admins.
	 */
	private List<Long> adminIds = null;
	private boolean meInGroup = true;
	
	public GroupMemberSearchFragment() {
		// The pool has a single thread, so searches run one at a time in the order they are
		// submitted. It is shut down in onDestroy.
		this.searchExecutor = Executors.newFixedThreadPool(1);
	}

	@Override
	public void onCreate2(Bundle savedInstanceState) {
    	super.onCreate2(savedInstanceState);
		currentUser = LoginedUserManager.getCurrentUser();
    	if (currentUser == null) {
    		destroyFragment();
    		return;
    	}
    	long groupId = Long.valueOf(getIntent2().getLongExtra("cocoIdIndex", -1));
    	group = GroupFacade.getGroup(groupId);
    	if (group == null) {
    		destroyFragment();
    		return;
    	}
	}
	
	/**
	 * onTextChanged records the edited range, and afterTextChanged adds emoji spans only in that
	 * range. Text over 200 chars is instead fully respanned once. The setText inside that step
	 * fires the watcher again, and the isTruncated flag makes that nested call only reset the
	 * flag, which stops the loop.
	 */
	private TextWatcher searchWatcher =  new TextWatcher() {
		private int changeStart = 0;
		private int changeCount = 0;
		private boolean isTruncated  = false;
		
		@Override
		public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
			changeStart = start;
			changeCount = count;
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
	        final String text = searchEditText.getText().toString();
	        boolean noEmpty = !TextUtils.isEmpty(text);
	        // The close button is enabled only while the box has text.
	        searchCloseButton.setEnabled(noEmpty);

	        if (text.length()> 0) {
	        	if (text.length() > 200) {
	        		if (!isTruncated) {
	        			isTruncated = true;
	        			final int ediStart = searchEditText.getSelectionStart();
	        			searchEditText.setText(EmojiManager.toEmojiSpannable(text, searchEditText));
	        			// Restores the cursor when it was inside the old text; otherwise it moves
	        			// the cursor to the end.
	        			if (ediStart>=0 && ediStart < text.length())
	        				searchEditText.setSelection(ediStart);
	        			else
	        				searchEditText.setSelection(text.length());
	        		}
	        		else {
	        			isTruncated = false;
	        		}
	        	}
	        	else  {
	        		isTruncated = false;
	        		// Example: inserting one character at offset 5 spans only 5 to 6.
	        		EmojiManager.addEmojiSpansInRange(searchEditText, changeStart, changeStart + changeCount);
	        	}
	        }	
		}
	};
	
	@Override
	public View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The fragment may already be destroyed by onCreate2, in which case no view is built.
		if (isDestroyed()) {
			return null;
		}
		View rootView = super.createView(inflater, container, savedInstanceState);
		initViews3(rootView);
		// Runs after onCreate2 has set group, which it reads for the admin list and membership.
		loadGroupState();
		bindListeners();
		return rootView;
	}

	private void loadGroupState() {
		adminIds = group.getAdminStringToList();
		meInGroup = isCurrentUserInGroup();
	}
	
	private boolean isAdmin(long userId) {
		if (adminIds == null) {
			return false;
		}
		
		if (adminIds.size() == 0) {
			return false;
		}
		
		if (adminIds.contains(userId)) {
			return true;
		}
		return false;
	}
	
	private boolean isCurrentUserInGroup() {
		return group.isMeInGroup();
	}
	
	@Override
	public void onResume2() {
		resetSearchFocus();
		super.onResume2();
	}
	
	private void initViews3(View rootView) {
		this.addCustomView(R.layout.search_main);
		setNavigationBackVisible(true);
		resultList = (ListView) rootView.findViewById(R.id.search_date);
		backLayout = (LinearLayout) rootView.findViewById(R.id.search_back);
		resultsLayout = (RelativeLayout) rootView.findViewById(R.id.listView_bg);
		emptyText = (TextView) rootView.findViewById(R.id.text_em);
		
		// Both callbacks store the keyword and, when the query is empty, hide and clear the
		// results. Only a submit also hides the keyboard before searching.
		this.addMenuItem(0, new ActionBarBaseFragment.MenuItemInfo(1,
				R.string.Settings, R.drawable.settings,
    			0,
    			true, true,
    			new SearchView.OnQueryTextListener() {
					@Override
					public boolean onQueryTextSubmit(String newText) {
		    			keyword = newText;
			    		String keyString = getKeyword().toString();
			    		if (TextUtils.isEmpty(keyString)) {
			    			resultsLayout.setVisibility(View.GONE);
			    			results.clear();
			    			if (searchAdapter != null) {
			    				searchAdapter.updateItems(activity, results);
			    			}
							return true;
			    		}
			    		resultsLayout.setVisibility(View.VISIBLE);

			    		hideKeyboard();
			    		doSearch(newText);
	                  	return true;
					}
					@Override
					public boolean onQueryTextChange(String query) {
		    			keyword = query;
			    		String keyString = getKeyword().toString();
			    		if (TextUtils.isEmpty(keyString)) {
			    			resultsLayout.setVisibility(View.GONE);
			    			results.clear();
			    			if (searchAdapter != null) {
			    				searchAdapter.updateItems(activity, results);
			    			}
							return true;
			    		}
			    		resultsLayout.setVisibility(View.VISIBLE);
			    		doSearch(query);
	                  	return true;
					}
				}
		));
		
		refreshMenu();
		setTitleRes2(R.string.Search);
		searchEditText.addTextChangedListener(searchWatcher);
		showKeyboard();
		searchEditText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// hideKeyboard turns focusability off, so a tap has to go through showKeyboard to
				// make the box editable again.
				if (searchEditText.isFocusable() == false) {
					showKeyboard();
				}
			}
		});
	}

	private void bindListeners() {
		resultList.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideKeyboard();
				return false;
			}
		});
		resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Turns the list position into an index into results by subtracting any header
				// views.
				final int index = position - getHeaderCount();
				if (index < 0) {
					return;
				}
				
				// Members of the group get actions; others can only browse the results.
				if (!meInGroup) {
					return;
				}
				
				ListItem itemModel = results.get(index);
				if (itemModel == null) {
					return;
				}
				
				if (!(itemModel instanceof SearchMemberItem)) {
					return;
				}

				final SearchMemberItem contactModel = (SearchMemberItem)itemModel;
				
				UserModel searchUser = contactModel.getUser();
				if (searchUser == null) {
					return;
				}
				
				showUserActions(searchUser.getUserId());
			}
			
			private int getHeaderCount() {
	            int headerCount = 0;
	            if (resultList instanceof ListView) {
	                headerCount = resultList.getHeaderViewsCount();
	            }
	            return headerCount;
			}
		});
		
		backLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				closeSearch();
			}
		});
	}
	
    @Override
	public void handleMessage2(Message msg) {
		super.handleMessage2(msg);
		switch (msg.what) {
		case 0:
			// Example: searches stamped T1 then T2. If T1's map arrives after lastSearchTime is
			// T2, get(T2) is null and the stale results are ignored.
			Map<Long, List<ListItem>> ret = (Map<Long, List<ListItem>>) msg.obj;
			AZusLog.d(LOG_TAG, "SEARCH_OK lastTime = " + lastSearchTime + ", keyword = " + keyword);
			if (ret.get(lastSearchTime) == null ) {
				return;
			}
			results.clear();
			results.addAll((Collection) ((Map) msg.obj).get(Long.valueOf(lastSearchTime)));
			if (this.searchAdapter == null) {
				// The adapter is created on the first result set and updated in place after that.
				this.searchAdapter = new SearchResultAdapter(new int[]{R.layout.list_item_group_info_member}, activity, results);
				this.resultList.setAdapter(searchAdapter);
			} else {
				this.searchAdapter.updateItems(activity, results);
			}
			
            // Shows the empty-state text when the search matched no one.
            if (results.size() == 0) {
            	this.emptyText.setVisibility(View.VISIBLE);
            } else {
            	this.emptyText.setVisibility(View.GONE);
            }
			break;
		default:
			break;
		}
	}

	private void closeSearch() {
		hideKeyboard();
		destroyFragment();
		activity.overridePendingTransition(R.anim.push_down_behind,
				R.anim.search_out);
	}

	private void doSearch(String keyword) {
		// The stamp both tags this search and selects its results later. Type 5 is the only type
		// doInBackground handles.
		lastSearchTime = (int)System.currentTimeMillis();
		AZusLog.d(LOG_TAG, "doSearch key word = " + keyword + ", lastTime = " + lastSearchTime);
		startSearch(lastSearchTime, 5);
	}

	private void startSearch(long time, int searchType) {
		// Cancels the previous task with interruption before starting the new one.
		if (searchTask != null) {
			searchTask.cancel(true);
			searchTask = null;
		}
		searchTask = new SearchTask(time, searchType);
		searchTask.start();
	}

	class SearchTask extends AsyncTask {
		long searchTime ;	
		int searchType;
		
		public SearchTask(long time, int searchType) {
			this.searchType = searchType;
			this.searchTime = time;
		}		

		/**
		 * On API 11 and up, the task runs on the single-thread executor; on older versions, it
		 * runs through plain execute.
		 */
		public void start() {
            if (Build.VERSION.SDK_INT >= 11) {
                super.executeOnExecutor(searchExecutor);
            } else {
                super.execute();
            }
		}

		@Override
		protected Object doInBackground(Object... params) {
			Object results = null;
			// only the group member search type produces results
			switch (searchType) {
			case 5:
				results = this.buildResults();
				break;
			default:
				break;
			}
			return results;
		}

		@Override
		protected void onPostExecute(Object result) {
			sendMessage2(0, result);
		}
		
		/**
		 * Reads the keyword when the task runs rather than when it was submitted, and trims it.
		 * Users that are null are skipped. Each item carries whether that user is an admin and
		 * whether the current user is a member.
		 */
		private Map<Long, List<ListItem>> buildResults() {
			List<UserSearchModel> searchResults = SearchUtils.searchGroupMembers(getKeyword().toString().trim(), group.getId());
			List<ListItem> tResults = new ArrayList<ListItem>();
			if (searchResults != null) {
				Iterator<UserSearchModel> iter = searchResults.iterator();
				while (iter.hasNext()) {
					UserSearchModel model = iter.next();
					
					UserModel user = model.getUser();
					if (user == null) {
						continue;
					}
					
					Long userId = user.getUserId();
					
					tResults.add(new SearchMemberItem(getContext(), model, getKeyword().toString().trim(), isAdmin(userId), meInGroup));
				}
			}
			Map res = new HashMap();
			res.put(Long.valueOf(this.searchTime), tResults);
			return res;
		}	
	}
	
	@Override
	public int getFragmentKey() {
		return 21;
	}

    /**
     * Lazily replaces a null keyword with an empty string, so callers can call toString safely.
     */
    public String getKeyword() {
    	if (keyword == null) {
    		keyword = "";
    	}
		return keyword;
	}
    
    @Override
    protected void addReceiverActions(IntentFilter intentFilter) {
    	intentFilter.addAction("action_removeuser_end");
    	intentFilter.addAction("action_make_admin_end");
    }
    
    @Override
    protected void handleBroadcast(Context context, Intent intent) {
    	String action = intent.getAction();
    	AZusLog.d(LOG_TAG, "action == " + action);
    	if ("action_removeuser_end".equals(action)) {
    		dismissLoading();
    		activity.dismissWaitingDialog();
    		// A missing ERRCODE counts as 194. In this branch only 193 does anything beyond
    		// dismissing the dialogs: it closes the search.
    		int errorCode=intent.getIntExtra("ERRCODE", 194);
			final long groupId = intent.getLongExtra("cocoIdIndex", -1);
			int requestCode=intent.getIntExtra("code", 0);
			switch (errorCode) {
			case 193:
				closeSearch();
				break;
			case 194:
				break;
			default:
				break;
			}
			
    	} else if ("action_make_admin_end".equals(action)) {
			dismissLoading();
			// Here 193 closes the search, and every other code, including the default 194, shows a
			// network error toast with the request code.
			int errorCode=intent.getIntExtra("ERRCODE", 194);
			int requestCode=intent.getIntExtra("code", 0);
			switch(errorCode)
			{
            case 193:
            	closeSearch();
            	break;
            case 194:
            	showErrorToast(R.string.network_error, requestCode);
            	break;
			default:
				showErrorToast(R.string.network_error, requestCode);
				break;
			}
		}
	}
    
    
    /**
	 * Shows the action sheet for a group member.
	 */
	public void showUserActions(final long userId) {
		// targetUserId is stored before the early return. No sheet appears for the user's own row,
		// or when the user is not a member. Removal and make-admin items appear only for admins,
		// and make-admin only when the target is not an admin.
		this.targetUserId = userId;
		if (userId == currentUser.getUserId() || !meInGroup) {
			return;
		}
		actionDialog = ActionSheetFactory.create(activity);
		actionDialog.setListener(actionListener);
		actionDialog.addItem(R.string.baba_view_contact, R.string.baba_view_contact);
		
		actionDialog.addItem(R.string.message, R.string.message);	
		if (UserPrefs.isVoiceCallEnabled()) {
			actionDialog.addItem(R.string.send_voicecall_title,
					R.string.send_voicecall_title);

		}
		if (UserPrefs.isVideoCallEnabled() && VoipManager.isAndroidAbove14()) {
			actionDialog.addItem(R.string.send_videocall_title,
					R.string.send_videocall_title);
		}
		if (isAdmin(currentUser.getUserId())) {
			actionDialog.addItem(R.string.baba_group_removefromgroup, R.string.baba_group_removefromgroup);
			if (!isAdmin(userId)) {
				actionDialog.addItem(R.string.baba_group_makeadmin, R.string.baba_group_makeadmin);
			}
		}

		
		actionDialog.show();
	}
	
	/**
	 * Action ids are the string resource ids that showUserActions added, so each case matches one
	 * sheet item.
	 */
	protected ActionSheet.ActionSheetListener actionListener = new ActionSheet.ActionSheetListener() {
		
		@Override
		public void onActionSelected(Context context, int actionId) {
			switch (actionId) {
			case R.string.message:
				CallUtil.openChatSessionOfType(activity, targetUserId + "", ChatConstants.CHAT_TYPE_P2P);
				break;
			case R.string.send_videocall_title:
				CallUtil.makeCall(activity, targetUserId, 1);
				break;
			case R.string.send_voicecall_title:
				CallUtil.makeCall(activity, targetUserId, 0);
				break;
			case R.string.baba_group_removefromgroup:
				showRemoveConfirm();
				break;
			case R.string.baba_group_makeadmin:
				commitHost();
				GroupFacade.removeGroupMember(group.getId(), targetUserId);
				break;
			case R.string.baba_view_contact:
				CallUtil.openChatByCocoId(context, targetUserId);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Cancel does nothing. Yes shows a loading message, then after one second runs the group
	 * request on group.getId() and targetUserId.
	 */
	private void showRemoveConfirm() {
		AlertDialogBuilder dlgBuilder=AlertDialogBuilder.newBuilder(activity);
		dlgBuilder.setTitle(R.string.confirm_tag)
				  .setMessage(R.string.baba_group_remove_notify)
				  .setNegativeButton(R.string.Cancel,
                          new DialogInterface.OnClickListener() {
			                 @Override
						     public void onClick(DialogInterface dialogInterface, int i) {
			                 }
		                 })
		          .setPositiveButton(
		        		  R.string.Yes,
		        		  new DialogInterface.OnClickListener() {
		        			  @Override
		        			  public void onClick(
		        					  final DialogInterface dialogInterface, final int i) {
		        				  activity.showLoadingWithMessage(getString2(R.string.baba_wait_remove));
		        				  postDelayed2(new Runnable() {
										@Override
										public void run() {
											GroupFacade.transferGroupOwner(group.getId(), targetUserId);
										}
									}, 1000L);
		        			  }
		        		  }).build().show();
	}

	/**
	 * Turning focusability off keeps the box from taking focus again until showKeyboard restores
	 * it.
	 */
	private void hideKeyboard() {
		CocoBaseActivity.clearFocusAndHideIME(searchEditText);
		searchEditText.setFocusable(false);
		searchEditText.setFocusableInTouchMode(false);
		searchEditText.clearFocus();
	}

	private void showKeyboard() {
		CocoBaseActivity.showIME(searchEditText);
		searchEditText.setFocusable(true);
		searchEditText.setFocusableInTouchMode(true);
		searchEditText.requestFocus();
	}

	
	@Override
	public void onStop() {
		super.onStop();
		// Dismisses any open action sheet so it does not outlive the visible fragment.
		if (actionDialog != null) {
			actionDialog.dismiss();
		}
	}
	
	@Override
	public void onDestroy() {
		if (searchExecutor != null) {
			// shutdown lets an already submitted search finish but accepts no new ones.
			searchExecutor.shutdown();
		}
		super.onDestroy();
	}
}
