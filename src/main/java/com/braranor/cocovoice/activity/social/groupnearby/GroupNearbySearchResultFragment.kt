/*
 * Shows the results of a group search as a paged list, starting from a first response passed in
 * through the intent and adding later pages that arrive as event 6 from the EventDispatcher.
 * setupPage reads the key and the first response, sets up the scroll-loading list and builds the
 * first rows. Scrolling calls requestSearch, and onEvent takes the reply, keeps its paging cursor
 * and rebuilds the rows. groupModels and groupIds last across pages, so each group is shown only
 * once.
 */
package com.braranor.cocovoice.activity.social.groupnearby

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ListView

import com.braranor.baba.R
import com.braranor.cocovoice.activity.base.ActionBarBaseFragment
import com.braranor.cocovoice.activity.cache.GroupFacade
import com.braranor.cocovoice.activity.listitem.ListItem
import com.braranor.cocovoice.activity.social.groupnearby.adapter.EmptyListItem
import com.braranor.cocovoice.activity.social.groupnearby.adapter.LoadMoreItem
import com.braranor.cocovoice.activity.social.groupnearby.adapter.NearbyGroupItem
import com.braranor.cocovoice.activity.social.groupnearby.adapter.NoNearbyGroupItem
import com.braranor.cocovoice.adapter.MultiTypeListAdapter
import com.braranor.cocovoice.bizlogicservice.impl.GroupRpcRequestService
import com.braranor.cocovoice.dao.model.GroupModel
import com.braranor.cocovoice.service.EventDispatcher
import com.braranor.cocovoice.uiwidget.pulltorefresh.PullToRefreshBase
import com.braranor.cocovoice.uiwidget.pulltorefresh.PullToRefreshListView
import com.braranor.cocovoice.uiwidget.pulltorefresh.PullToRefreshWrapper
import com.selvevik.javaserver.groupchat.proto.SearchGroupResponse

class GroupNearbySearchResultFragment : ActionBarBaseFragment(), EventDispatcher.Listener {
    private lateinit var searchKey: String
    private lateinit var searchGroupResponse: SearchGroupResponse
    /**
     * Paging cursor sent with the next search, copied from each response's next_extra_info.
     */
    private var nextExtraInfo: Long? = null
    /**
     * Set once in setupPage and sent with every search; onEvent drops any event 6 whose first
     * argument is a different time.
     */
    private var requestTime: Long? = null
    private var isLoadingMore: Boolean = false
    /**
     * Grows across pages and is never cleared, so each rebuild lists every group received so far.
     */
    private var groupModels: MutableList<GroupModel> = ArrayList()
    /**
     * Holds the gid of each entry in groupModels, in the same order, for the duplicate check in
     * updateList.
     */
    private var groupIds: MutableList<Long> = ArrayList()
    /**
     * Only the first updateList call can add the load-more row.
     */
    private var isFirstLoad: Boolean = true

    private lateinit var resultWrapper: PullToRefreshWrapper
    private lateinit var groupRefreshListView: PullToRefreshListView
    private lateinit var adapter: MultiTypeListAdapter

    override fun getFragmentKey(): Int {
        return 224
    }

    override fun createView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (isDestroyed){
            return null
        }

        val rootView = super.createView(inflater, container, savedInstanceState)
        setupPage()
        // Registers after setupPage, so the lateinit fields onEvent reads are already set.
        EventDispatcher.getInstance().addListener(this, 6)
        return rootView
    }

    private fun setupPage() {
        val rootView = addCustomView(R.layout.fragment_social_group_nearby_search_result)
        setNavigationBackVisible(true)
        refreshMenu()


        requestTime = System.currentTimeMillis()

        activity.window.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)

        // Both extras must be present: searchKey and searchGroupResponse are lateinit and are read
        // on the following lines.
        if(intent2.getSerializableExtra(GroupNearbySearchFragment.searchDataKey) != null) {
            searchGroupResponse = intent2.getSerializableExtra(GroupNearbySearchFragment.searchDataKey) as SearchGroupResponse
        }
        if( intent2.getStringExtra(GroupNearbySearchFragment.searchKeyKey) != null) {
            searchKey = intent2.getStringExtra(GroupNearbySearchFragment.searchKeyKey)!!
        }
        setTitle2(searchKey)
        nextExtraInfo = searchGroupResponse.next_extra_info

        resultWrapper = rootView.findViewById<PullToRefreshWrapper>(R.id.group_nearby_result)!!
        groupRefreshListView = resultWrapper.pullToRefreshListView as PullToRefreshListView
        initPullRefresh()

        val actualListView = groupRefreshListView.refreshableView
        val itemLayouts = intArrayOf(R.layout.list_item_addmore,
                R.layout.list_item_social_groupnearby,
                R.layout.listview_item_head,
                R.layout.list_item_nearbygroup,
                R.layout.list_item_groupnearby_empty,
                R.layout.list_item_nonearbygroup)
        adapter = MultiTypeListAdapter(actualListView, itemLayouts, null)
        updateList()
    }

    private fun initPullRefresh() {
        // Pull gestures are off and loading on scroll is on.
        groupRefreshListView.setPullLoadEnabled(false)
        groupRefreshListView.setScrollLoadEnabled(true)
        groupRefreshListView.setPullRefreshEnabled(false)
        groupRefreshListView.setOnRefreshListener(object : PullToRefreshBase.OnRefreshListener<ListView> {
            override fun onPullDownToRefresh(refreshView: PullToRefreshBase<ListView>) {
                // Clears the cursor and repeats the search with the same request time; groups
                // already held stay, and the gid check keeps them from repeating.
                nextExtraInfo = null
                GroupRpcRequestService.searchGroup(searchKey, nextExtraInfo, requestTime!!)
            }

            override fun onPullUpToRefresh(refreshView: PullToRefreshBase<ListView>) {
                requestSearch()
            }
        })
    }

    private fun requestSearch() {
        // Cleared again by finishLoad when the matching reply arrives.
        isLoadingMore = true
        GroupRpcRequestService.searchGroup(searchKey, nextExtraInfo, requestTime!!)
    }

    override fun onEvent(eventID: Int, vararg obj: Any?) {
        when (eventID) {
            // obj[0] is the request time and obj[1] the SearchGroupResponse; a mismatched time
            // leaves all state untouched.
            6 -> if (requestTime == obj[0] as Long) {
                dismissLoading()
                searchGroupResponse = obj[1] as SearchGroupResponse
                nextExtraInfo = searchGroupResponse.next_extra_info
                updateList()
                finishLoad()
            }
        }
    }

    private fun updateList() {
        val items = ArrayList<ListItem>()
        // Adds only groups whose gid is not already in groupIds.
        if (searchGroupResponse.groupFullInfo != null) {
            for (gfi in searchGroupResponse.groupFullInfo) {
                if (!groupIds.contains(gfi.group.gid)) {
                    groupModels.add(GroupFacade.toGroupModel(gfi.group))
                    groupIds.add(gfi.group.gid)
                }
            }
        }
        // Each row pairs two groups. For 5 groups the rows are (0,1), (2,3) and (4,null), with a
        // spacer row above and below, giving 5 items.
        if (groupModels.size > 0) {
            items.add(EmptyListItem())
            val groupCount = groupModels.size

            // each row shows two groups side by side
            var i = 0
            while (i < groupCount) {
                val i2 = i + 1
                val listItem = NearbyGroupItem(groupModels[i],
                        if (i2 < groupCount) groupModels[i2] else null)
                listItem.setListener(itemClickListener)
                items.add(listItem)
                i += 2
            }
            items.add(EmptyListItem())
        } else if (!searchGroupResponse.has_more) {
            items.add(NoNearbyGroupItem())
        }
        // The load-more row is added only on the first build, using isLoadingMore as it was then.
        // Later rebuilds leave it out.
        if (isFirstLoad) {
            if (searchGroupResponse.has_more) {
                items.add(LoadMoreItem(isLoadingMore))
            }
            isFirstLoad = false
        }
        // The adapter update is posted for later and skipped if the fragment is no longer active
        // by then.
        post(object : Runnable {
            override fun run() {
                if (isActive) {
                    adapter.setItems(items)
                }
            }
        })
    }

    private fun finishLoad() {
        isLoadingMore = false
        // Ends both refresh states after 100 ms.
        postDelayed2(object : Runnable {
            override fun run() {
                groupRefreshListView.onPullDownRefreshComplete()
                groupRefreshListView.onPullUpRefreshComplete()
            }
        }, 100)
    }

    /**
     * Opens GroupDetailFragment for the tapped group.
     */
    private val itemClickListener = object : NearbyGroupItem.OnGroupClickListener {
        override fun onGroupClick(group: GroupModel) {
            val groupInfo = GroupDetailFragment()
            groupInfo.setGroup(group)
            startInContainer(groupInfo, null,true, true)
        }
    }

    override fun onRestart() {
        super.onRestart()
        // Stops receiving search replies.
        EventDispatcher.getInstance().removeListener(this, 6)
    }

    override fun onFinish() {
        super.onFinish()
        // Reapplies the first visible position and the top offset of the first child, or 0 when
        // there is no child.
        val actualListView = groupRefreshListView.refreshableView
        if (actualListView != null) {
            val cur = actualListView.firstVisiblePosition
            val view = actualListView.getChildAt(0)
            val top = view?.top ?: 0
            actualListView.setSelectionFromTop(cur, top)
        }
    }
}
