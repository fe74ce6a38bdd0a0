/*
 * Runs a group search screen that keeps the recent search keys as clickable tags. A search can
 * start from an action bar query submit, a tap on a history tag, or a key in the launching intent;
 * each path goes through performSearch. performSearch records the key in the UserPrefs history,
 * redraws the tags and sends an RPC tagged with requestId. The result comes back later through
 * EventDispatcher event 6, and onEvent opens screen 224 with the response and the key as intent
 * extras.
 */
package com.braranor.cocovoice.activity.social.groupnearby

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.SearchView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import co.lujun.androidtagview.TagContainerLayout
import co.lujun.androidtagview.TagView
import com.braranor.baba.R
import com.braranor.cocovoice.activity.base.ActionBarBaseFragment
import com.braranor.cocovoice.activity.base.CocoBaseActivity
import com.braranor.cocovoice.activity.cache.UserPrefs
import com.braranor.cocovoice.activity.tab.MainTabNavigator
import com.braranor.cocovoice.bizlogicservice.impl.GroupRpcRequestService
import com.braranor.cocovoice.service.EventDispatcher
import com.selvevik.javaserver.groupchat.proto.SearchGroupResponse
import android.widget.ImageView

class GroupNearbySearchFragment : ActionBarBaseFragment(), EventDispatcher.Listener {

    /**
     * Set by performSearch and sent on with the matching result in onEvent.
     */
    private lateinit var searchKey: String
    private lateinit var labelLayout: TagContainerLayout
    private lateinit var searchHistoryClear: ImageView

    /**
     * In-memory copy of the non-empty stored history words, in stored order; tag positions index
     * into this list, so it must match what was last passed to setTags.
     */
    private val searchHistory = ArrayList<String>()

    override fun createView(inflater: LayoutInflater?, group: ViewGroup?, bundle: Bundle?): View? {
        if (isDestroyed) {
            return null
        }
        val view = super.createView(inflater, group, bundle)
        // Registering for event 6 lets onEvent receive search results; onRestart removes this
        // registration.
        EventDispatcher.getInstance().addListener(this, 6)
        initViews()
        return view
    }

    private fun initViews() {

        val view = addCustomView(R.layout.fragment_social_group_nearby_search)
        setTitleRes2(R.string.baba_Social_group_socialgrp)
        setNavigationBackVisible(true)
        addMenuItem(0, MenuItemInfo(1, R.string.Settings, R.drawable.settings, 0, true, true, queryListener))
        refreshMenu()

        // One id for the whole fragment instance, reused by every search from this screen, so
        // onEvent can drop results that carry another id.
        requestId = System.currentTimeMillis()

        labelLayout = view.findViewById<TagContainerLayout>(R.id.laybel_layout)!!
        searchHistoryClear = view.findViewById<ImageView>(R.id.search_history_clear)!!

        labelLayout.setTheme(-1)
        labelLayout.setBorderColor(Color.parseColor("#f2f2f2"))
        labelLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.ios7_white))
        labelLayout.setTagBackgroundColor(Color.parseColor("#e0e0e0"))
        labelLayout.setTagBorderColor(Color.parseColor("#e0e0e0"))
        // Must run after labelLayout is assigned, since refreshHistoryTags writes to it.
        refreshHistoryTags()
        labelLayout.setOnTagClickListener(object : TagView.OnTagClickListener {
            override fun onTagClick(position: Int, text: String?) {
                // The tapped word then moves to the front, because performSearch saves it to
                // history and the tags are redrawn.
                searchEditText!!.setText(searchHistory[position])
                searchEditText!!.setSelection(searchEditText.getText().length)
                performSearch(searchHistory[position])
            }

            override fun onTagLongClick(position: Int, text: String?) {

            }

            override fun onTagCrossClick(position: Int) {

            }
        })

        searchCloseButton!!.isEnabled = true
        searchCloseButton!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                searchEditText!!.setText("")
                showSoftKeyboard(activity as CocoBaseActivity, searchEditText)
                searchEditText.setFocusable(true)
                searchEditText.setFocusableInTouchMode(true)
                searchEditText.requestFocus()
            }
        })

        searchHistoryClear.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                clearHistory()
            }
        })

        // A key in the launching intent fills the box and starts a search right away.
        if (intent2.getStringExtra(searchKeyKey) != null) {
            val extra = intent2.getStringExtra(searchKeyKey)!!
            searchEditText.setText(extra)
            searchEditText.setSelection(extra.length)
            performSearch(extra)
        }
    }

    private val queryListener = object : SearchView.OnQueryTextListener {
        override fun onQueryTextChange(newText: String): Boolean {
            return true
        }

        // Empty submissions are consumed without searching, so they never reach the history.
        override fun onQueryTextSubmit(query: String): Boolean {
            if (TextUtils.isEmpty(query)) {
                return true
            }
            performSearch(query)
            return true
        }
    }

    private fun clearHistory() {
        // An empty list is stored and the tags redrawn, so the tag view empties at once.
        UserPrefs.saveSearchGroupHistory(emptyList())
        refreshHistoryTags()
    }

    // Moves the key to the front of the stored history, keeping at most 10 entries.
    private fun saveToHistory(key: String) {
        val words = mutableListOf<String>()
        if (UserPrefs.getSearchGroupHistory() != null) {
            words.addAll(UserPrefs.getSearchGroupHistory())
        }
        // exist stays null when nothing matches and then becomes -1; empty entries are skipped and
        // can never match.
        var exist: Int? = null
        for (i in 0..words.size - 1) {
            if (TextUtils.isEmpty(words[i])) {
                continue
            }
            if (key == words[i]) {
                exist = i
                break
            }
        }
        exist = exist ?: -1
        // Example: history [a, b, c] with key b removes index 1 and gives [b, a, c]; key d gives
        // [d, a, b, c].
        if (exist == -1) {
            words.add(0, key)
        } else {
            words.removeAt(exist)
            words.add(0, key)
        }

        // Example: a full list of 10 plus a new key makes 11, so only the first 10 are kept and
        // the oldest entry at the end drops out.
        if (words.size <= 10) {
            UserPrefs.saveSearchGroupHistory(words)
        } else {
            var newWords: MutableList<String> = mutableListOf()
            for (i in 0..9) {
                newWords.add(words[i])
            }
            UserPrefs.saveSearchGroupHistory(newWords)
        }
        refreshHistoryTags()
    }

    private fun refreshHistoryTags() {
        this.searchHistory.clear()
        // Stored empty strings are filtered out, so searchHistory can be shorter than the stored
        // list.
        for (word in UserPrefs.getSearchGroupHistory() ?: emptyList<String>()) {
            if (!TextUtils.isEmpty(word)) {
                this.searchHistory.add(word)
            }
        }
        labelLayout.setTags(this.searchHistory)
    }

    private var pageCursor: Long? = null
    private var requestId: Long? = null

    private fun performSearch(key: String) {

        // History is saved before the request is sent, so a key is kept even if no result comes
        // back.
        saveToHistory(key)

        this.searchKey = key
        GroupRpcRequestService.searchGroup(
                key, pageCursor, requestId!!)
        commitHost()
    }

    private lateinit var searchResponse: SearchGroupResponse

    companion object {
        /**
         * Extra names shared with the results screen: searchDataKey carries the response, and
         * searchKeyKey carries the key both there and in the intent read by initViews.
         */
        var searchDataKey = "searchData"
            private set
        var searchKeyKey = "searchKay"
            private set
    }

    override fun onResume2() {
        searchEditText.setFocusable(true)
        searchEditText.setFocusableInTouchMode(true)
        searchEditText.requestFocus()
        super.onResume2()
    }

    override fun getFragmentKey(): Int {
        return 223
    }

    override fun onRestart() {
        // Removes the event 6 listener added in createView.
        EventDispatcher.getInstance().removeListener(this, 6)
        super.onRestart()
    }

    override fun onEvent(event: Int, vararg args: Any?) {

        if (6 == event) {
            // args[0] is the request id and args[1] the SearchGroupResponse; results for another
            // id return before the loading indicator is dismissed.
            if (requestId != args[0] as Long) {
                return
            }
            dismissLoading()
            searchResponse = args[1] as SearchGroupResponse
            val intent = Intent()
            intent.putExtra(searchDataKey, searchResponse)
            intent.putExtra(searchKeyKey, searchKey)
            MainTabNavigator.open(context, 224, intent)
            // Focus is dropped after opening the results screen; onResume2 makes the box focusable
            // again when this screen resumes.
            searchEditText.setFocusable(false)
            searchEditText.setFocusableInTouchMode(false)
            searchEditText.clearFocus()
        }
    }
}
