/*
 * Search screen shown over a translucent background: a SearchView in the action bar passes each
 * query change to doSearch, which stamps the request with a time value and starts a SearchTask on
 * a new thread. The task builds result rows and posts them back as message 0 in a map keyed by
 * that stamp. onHandlerMessage shows only the list whose key equals lastSearchTime, so results
 * from superseded searches are dropped. The intent action sets the search type in onCreate and, on
 * item click, decides whether the tapped contact is added to an existing system contact or
 * returned to the caller.
 */
package com.braranor.cocovoice.activity.setting;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.ActionBarBaseActivity;
import com.braranor.cocovoice.activity.base.CocoBaseActivity;
import com.braranor.cocovoice.activity.contacts.SelectContacts2Activity;
import com.braranor.cocovoice.activity.friendandcontact.item.SelectContactsItemData;
import com.braranor.cocovoice.activity.itemdata.ListItemData;
import com.braranor.cocovoice.activity.search.SearchAdapter;
import com.braranor.cocovoice.activity.search.SearchHelper;
import com.braranor.cocovoice.activity.search.itemdata.HeaderItemData;
import com.braranor.cocovoice.activity.search.itemdata.SearchItemData;
import com.braranor.cocovoice.activity.search.model.SearchModel;
import com.braranor.cocovoice.dao.model.UserModel;
import com.braranor.cocovoice.utils.SystemContactUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SettingSearchActivity extends ActionBarBaseActivity {
    
    private static final String TAG = SettingSearchActivity.class.getSimpleName();

    public final static String SEARCH_KEY = "search_key";
    public final static String SEARCH_MSG = "search_msg";
    /**
     * Parsed by Color.parseColor in onResume as ARGB, with alpha 0x80 over black, which gives a
     * half-transparent black.
     */
    public final static String BACKGROUND_COLOR = "#80000000";
    private ListView resultList;
    private LinearLayout backView;
    private TextView emptyText;
    private RelativeLayout resultBackground;
    private String query;
    /**
     * Backing list handed to the adapter, cleared and refilled on each new result; SearchTask
     * fills its own local list of the same name, not this one.
     */
    private List<ListItemData> items = new ArrayList<ListItemData>();
    private SearchAdapter adapter;
    /**
     * Stamp of the newest search, compared with the map key in onHandlerMessage to discard results
     * that arrive late.
     */
    private long lastSearchTime;
    /**
     * 1 for the add-to-existing-contact action, 2 for the block-contacts action, otherwise left at
     * 0; SearchTask switches on it.
     */
    private int searchType;
    /**
     * Kept from the launching intent so item clicks take the same branch that chose the search
     * type.
     */
    private String intentAction;

  
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSubContentView(R.layout.search_main);
        setLeftButtonBack(true);
        
        initViews();
        initListeners();
        
        //check type
        intentAction = this.getIntent().getAction();
    
	    // Any other action leaves searchType at 0, which matches no case in SearchTask's switch.
	    if(SelectContacts2Activity.ADD_TO_EXISTING_CONTACT_ACTION.equals(intentAction))
			{
	    	searchType = 1;
			}
        else if (SelectContacts2Activity.BLOCK_CONTACTS_ACTION.equals(intentAction)) {
            searchType = 2; //search msg
        }

    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Drops any background drawable so the root view shows only BACKGROUND_COLOR.
        getRootV().setBackgroundDrawable(null);
        getRootV().setBackgroundColor(Color.parseColor(BACKGROUND_COLOR));
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean ret = super.onPrepareOptionsMenu(menu);
        // Menu.FIRST is the id that initViews gives the search item, and its action view is the
        // SearchView.
        final SearchView sv = (SearchView)MenuItemCompat.getActionView(menu.findItem(Menu.FIRST));
        View closeButton = sv.findViewById(com.elvirio.R.id.search_close_btn);
        // With text present, the close button only clears and refocuses the field; with the field
        // already empty, it closes the whole screen.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText et = (EditText) findViewById(com.elvirio.R.id.search_src_text);
                if(TextUtils.isEmpty(et.getText())){
                    closeSearch();
                }else{
                    et.setText("");
                    et.requestFocus();
                }	
            }
        });
        
        return ret;
    }

    
	private void initViews() {

		resultList = (ListView) findViewById(R.id.search_date);
		backView = (LinearLayout) findViewById(R.id.search_back);
		resultBackground =(RelativeLayout)findViewById(R.id.listView_bg);
		emptyText = (TextView) findViewById(R.id.text_em);
		
		// Registers the search item with id Menu.FIRST and the query listener; both callbacks run
		// the same logic, so typing and submitting behave alike.
		addRightButton(0, new ActionBarBaseActivity.MenuItemData(Menu.FIRST, R.string.Settings, R.drawable.settings, 0, true, true, new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Stored before the check because getKeyWord and SearchTask read this field, not
                // the callback argument.
                SettingSearchActivity.this.query = query;
                if(TextUtils.isEmpty(getKeyWord().toString())){//没有关键字的时候，不出现搜索布局
                    resultBackground.setVisibility(View.GONE);
                    // Clearing items and re-setting the adapter wipes rows from an earlier search;
                    // the adapter stays null until the first results arrive.
                    items.clear();
                    if(adapter != null)
                        adapter.setData(getApplicationContext(), items);
                }else{
                    resultBackground.setVisibility(View.VISIBLE);
                    doSearch(query);
                }
                
    
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                SettingSearchActivity.this.query = newText;
                if(TextUtils.isEmpty(getKeyWord().toString())){//没有关键字的时候，不出现搜索布局
                    resultBackground.setVisibility(View.GONE);
                    items.clear();
                    if(adapter != null)
                        adapter.setData(getApplicationContext(), items);
                }else{
                    resultBackground.setVisibility(View.VISIBLE);
                    doSearch(newText);
                }

                
                return true;
            }
        }));

        onMenuItemDataChanged();
        setTitle(R.string.Search);
        setAdjustResize();
	
	}

	private void initListeners() {

		// Returning false hides the keyboard on any touch but still lets the list scroll and
		// receive clicks.
		resultList.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				CocoBaseActivity.hideIME(v);
				return false;
			}
		});

		backView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        closeSearch();
                    }
                });

		resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                
                // Header views take the first list positions, so the click position is shifted;
                // with one header, position 0 is ignored and position 1 maps to items.get(0).
                int selectionPosition = position - getHeaderCount();
                if(selectionPosition < 0){
                    return;
                }

                ListItemData data = items.get(selectionPosition);
                // Rows of any other type do nothing when clicked.
                if(data != null && data instanceof SelectContactsItemData){
                    final UserModel model = ((SelectContactsItemData) data).getItemUserModel();                                    
                    String mobile=((SelectContactsItemData) data).getPhone();
                    
                    if(SelectContacts2Activity.ADD_TO_EXISTING_CONTACT_ACTION.equals(intentAction)) {
                        // Passes the contact id and the row's phone number to the system contact
                        // helper, then closes the search.
                        SystemContactUtils.addToExistContact(SettingSearchActivity.this, model.getContactId(),mobile);
                        finish();
                    }
                    else if (SelectContacts2Activity.BLOCK_CONTACTS_ACTION.equals(intentAction)) {
                        Intent intent = new Intent();
                        // The caller reads the user id back under the extra name cocoIdIndex from
                        // the RESULT_OK intent.
                        intent.putExtra("cocoIdIndex", model.getUserId());
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            }
            
            /**
             * @Return: int
             * @Description:获取加载的header个数，只有创建了header才会有这
             */
            private int getHeaderCount(){
                return resultList instanceof ListView ? resultList.getHeaderViewsCount() : 0;
            }
		});
	}



    @Override 
    public boolean onKeyDown(int keyCode, KeyEvent event)  
    { 
        // Back closes the screen with the custom exit animation, and the event still goes on to
        // the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) 
        { 
            closeSearch();
        } 

        return super.onKeyDown(keyCode, event); 
    }
	
    @Override 
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        boolean ret = false;
        
        // The menu key is reported as handled and never reaches the superclass, so the options
        // menu cannot be opened with it.
        if(event.getKeyCode() == KeyEvent.KEYCODE_MENU) 
        {
            ret=true;
        }
        else
        {
            ret = super.dispatchKeyEvent(event);
        }
        
        return ret;
    }
    

    

    @Override
    public void onHandlerMessage(Message msg) {
        super.onHandlerMessage(msg);
        switch (msg.what) {
            case 0:
                // The map built by SearchTask holds one entry, keyed by the stamp the task was
                // started with.
                Map<Long, List<ListItemData>> map = (Map<Long, List<ListItemData>>) msg.obj;
                AZusLog.d(TAG, "SEARCH_OK lastTime = " + lastSearchTime + ", keyword = " + query);
                List<ListItemData> abc = map.get(lastSearchTime);
                // Null means the entry carries an older stamp. For example, if searches start at
                // stamps 100 and then 105, and the task for 100 finishes afterwards, map.get(105)
                // is null and the screen stays unchanged.
                if (null != abc) {
                    items.clear();
                    items.addAll(((Map<Long, List<ListItemData>>) msg.obj).get(lastSearchTime));
                    // The adapter is created lazily with the row and header layouts on the first
                    // results; later results only replace its data.
                    if (adapter == null) {
                        adapter = new SearchAdapter(new int[] { R.layout.list_item_search,
                            R.layout.listview_item_search_head }, getApplicationContext(), items);

                        resultList.setAdapter(adapter);
                    } else
                        adapter.setData(getApplicationContext(), items);
                    // Shows the empty-result text when the current search matched nothing.
                    if (items.size() == 0)
                        emptyText.setVisibility(View.VISIBLE);
                    else
                        emptyText.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

    private void closeSearch() {
        SettingSearchActivity.this.finish();
        // Called right after finish so the screen leaves with the search's own exit animation
        // instead of the default transition.
        this.overridePendingTransition(R.anim.push_down_behind, R.anim.search_out);
    }

    
	private void doSearch(String keyword) {
	        // Each call's new stamp supersedes every task still running; those threads are not
	        // stopped, and their results are discarded when they arrive.
	        lastSearchTime = (int)System.currentTimeMillis();
	        AZusLog.d(TAG, "doSearch key word = "+keyword + ", lastTime = " + lastSearchTime);
	        new Thread(new SearchTask(lastSearchTime, searchType)).start();

	}
	
    /**
     * Turns a null query into an empty string so callers can call toString and trim without a null
     * check.
     */
    public String getKeyWord() {
        if (query == null)
            query = "";

        return query;
    }
    
    /**
     * Runs off the UI thread. It hands back its list with sendDelayedMessage(0, map, 0), keyed by the
     * searchTime it was created with. The keyword is read from the activity's current query when
     * the task runs, not from doSearch's argument.
     */
    class SearchTask implements Runnable{  
        
        int type;
        long searchTime;
        
        public SearchTask(long searchTime, int type) {
            this.type = type;
            this.searchTime = searchTime;
        }
                    
           @Override
           public void run(){
               // Only type 2 builds and posts results.
               switch (type){
                       case 1:
                           emptySearch();
                           break;
                       case 2:
                           searchMessages();
                           break;
                       default:
                           break;
               }                  
           }
           
           public void emptySearch() {

           }
           
           private void searchMessages() {
               List<SearchModel> res = SearchHelper
                       .searchAllMsgHistory(getKeyWord().toString().trim());
               List<ListItemData> items = new ArrayList<ListItemData>();
               // The single Chats header is added only when there is at least one match, so a
               // search with no hits yields an empty list and the empty text.
               if(res.size() != 0){
                   items.add(new HeaderItemData(getString(R.string.tab_chats)));
               }
               for (SearchModel temp : res) {
                   items.add(new SearchItemData(temp,getKeyWord().toString().trim(),getApplicationContext()));
               }
               // Keying the list by searchTime lets the UI side tell fresh results from stale
               // ones.
               Map<Long, List<ListItemData>> map = new HashMap<Long, List<ListItemData>>();
               map.put(searchTime, items);
               // What value 0 matches the case in onHandlerMessage that displays the list.
               sendDelayedMessage(0, map, 0);
           }
           
    }
}
