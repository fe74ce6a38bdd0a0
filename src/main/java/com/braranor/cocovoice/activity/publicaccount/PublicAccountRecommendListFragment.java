/*
 * Shows the recommended public accounts for subscription, with every account preselected.
 * RecommendLoadThread reads the saved recommendations, builds a header plus one row per account,
 * and posts the adapter update. It also posts the preselection of all pids into the static
 * m_SelectedList, which the rows read for their checkboxes. Tapping a row toggles its pid in that
 * set. The OK button's icon changes whenever the set moves between empty and non-empty. OK
 * subscribes to the whole set in one batch and closes the screen. onDestroy clears the set and the
 * static flags.
 */
package com.braranor.cocovoice.activity.publicaccount;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.AbstractRefreshUIThread;
import com.braranor.cocovoice.activity.base.SomaActionbarBaseFragment;
import com.braranor.cocovoice.activity.helper.SettingHelper;
import com.braranor.cocovoice.activity.itemdata.ListItemData;
import com.braranor.cocovoice.activity.search.itemdata.HeaderItemData;
import com.braranor.cocovoice.activity.tab.SomaFragmentPageUtil;
import com.braranor.cocovoice.adapter.CustomListViewAdapter;
import com.braranor.cocovoice.dao.model.PublicAccountModel;
import com.braranor.cocovoice.utils.RegisterLoginLogTrackUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class PublicAccountRecommendListFragment extends
		SomaActionbarBaseFragment implements PublicAccountRecommendItemData.ItemClickListener {

	/**
	 * Static, so these flags can be read without an instance; onResume, onPause, onDestroy and
	 * resetData set them.
	 */
	public static boolean isFront = false;
	public static boolean isActive = false;
	private ListView listView;
	private CustomListViewAdapter adapter;
	private List<PublicAccountModel> recommendList = new ArrayList<PublicAccountModel>();

	/**
	 * Static so the item rows can read it. It outlives each instance until onDestroy clears it.
	 */
	public static Set<Long> m_SelectedList = new HashSet<Long>();

	/**
	 * Destroyed and nulled in onDestroy, after which loadData does nothing.
	 */
	private RecommendLoadThread loader = new RecommendLoadThread();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// No view is returned for a fragment that is already destroyed.
		if (isDestroy()) {
			return null;
		}

		View view = super.onCreateView(inflater, container, savedInstanceState);
		// setupPage must run before loadData, because the loader's posted runnable builds the
		// adapter on listView.
		setupPage();
		loadData();
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		isFront = true;
		isActive = true;
	}

	private void setupPage() {
		View view = setSubContentView(R.layout.activity_publicaccount_recommend_list);
		setLeftButtonBack(true);
		setTitle(R.string.opinion_subscribe);
		setLeftButtonIcon(R.drawable.ic_clear_white_enable);
		// The button starts with the disabled icon until the load preselects some accounts.
		updateRightButton(true);

		listView = (ListView) view.findViewById(R.id.recommend_list);
	}

	/**
	 * Each call re-adds menu item 1 with a fresh icon. The flag only picks the icon; the click
	 * handler checks the set itself, so pressing OK with nothing selected does nothing.
	 */
	private void updateRightButton(boolean disable) {
		addRightButton(1,
		        new MenuItemData(1, R.string.OK, disable ? R.drawable.ic_check_disable
		                : R.drawable.ic_check_enable, 0,
		                new RightBtnClickListener() {

			                @Override
			                public void onClick() {
				                if (!m_SelectedList.isEmpty()) {
					                SettingHelper.saveSetting(
					                        "SUBSRIBEBATCH", 0);
					                // The set is copied into a list so the batch job keeps its own
					                // snapshot, because onDestroy later clears the static set.
					                new SubscribeBatchResendable(new ArrayList<Long>(
					                        m_SelectedList)).doResendWork();
					                finishByCloseLastFragment();
					                context.showShortToast(R.string.baba_pubacc_following);
							
					                RegisterLoginLogTrackUtil.trackPublicAccountRecommend(true);
						        }
			                }
		                }));

		onMenuItemDataChanged();
	}

	private void loadData() {
		if (loader != null) {
			loader.startQuery();
		}
	}

	@Override
	public int getFragmentIndex() {
		return SomaFragmentPageUtil.FRAGMENT_PUBACCOUNT_RECOMMEND_LIST;
	}

	@Override
	protected void onClickTitlebarIconBackClose() {
		super.onClickTitlebarIconBackClose();
		
		RegisterLoginLogTrackUtil.trackPublicAccountRecommend(false);
	}

	private class RecommendLoadThread extends AbstractRefreshUIThread {

		@Override
		protected void loadUIData() {

			// A LinkedList makes the header insert at index 0 cheap.
			final List<ListItemData> list = new LinkedList<ListItemData>();
			final List<Long> pids = new ArrayList<Long>();

			HashMap<Long, PublicAccountModel> tmplist = PublicAccountManager
					.getSavedRecommendList();
			// A null or empty saved map leaves the current list and adapter untouched, and nothing
			// is posted.
			if (tmplist != null && !tmplist.isEmpty()) {
				// Rows follow the HashMap's value order, which is not sorted.
				recommendList = new ArrayList<PublicAccountModel>(
						tmplist.values());

				for (PublicAccountModel accountModel : recommendList) {
					if (accountModel != null) {
						pids.add(accountModel.getPid());
						list.add(new PublicAccountRecommendItemData(
								accountModel,
								PublicAccountRecommendListFragment.this,
								PublicAccountRecommendListFragment.this));
					}
				}
				
				// The header is added only when at least one non-null account produced a row.
				if(!list.isEmpty()) {
					String item = getContext().getResources()
							.getString(R.string.baba_pubacc_whotofollow);
					HeaderItemData ht = new HeaderItemData(item);

					list.add(0, ht);
				}
				
				// The selection and the adapter are changed inside the posted runnable. Adding
				// every pid preselects all rows; for example, three recommendations give the set
				// {p1, p2, p3} and an enabled OK icon.
				post(new Runnable() {

					@Override
					public void run() {
						m_SelectedList.addAll(pids);
						if (adapter == null) {
							// The adapter is given both row layouts it may show: the recommend row
							// and the search header.
							adapter = new CustomListViewAdapter(listView,
									new int[] {
											R.layout.list_item_pubaccount_recommend,
											R.layout.listview_item_search_head },
									list);
						} else {
							adapter.setData(list);
						}
						
						updateRightButton(m_SelectedList.isEmpty());
					}
				});
			}
		}

	}

	/**
	 * Toggles the pid, and rebuilds the OK button only when the set crosses between empty and
	 * non-empty. Example: {5} and a tap on 5 gives {}, which refreshes to disabled. {} and a tap
	 * on 7 gives {7}, size 1, which refreshes to enabled. {5,7} and a tap on 9 gives no refresh.
	 */
	@Override
	public void onItemClick(long pid) {
		boolean shouldRefresh = false;
		if(m_SelectedList.contains(pid)) {
			m_SelectedList.remove(pid);
			
			if(m_SelectedList.size() > 0) {
				shouldRefresh = false;
			} else {
				shouldRefresh = true;
			}
		} else {
			m_SelectedList.add(pid);
			
			if(m_SelectedList.size() == 1) {
				shouldRefresh = true;
			} else {
				shouldRefresh = false;
			}
		}
		
		if(shouldRefresh) {
			updateRightButton(m_SelectedList.isEmpty());
		}
		
		if(adapter != null) {
			// Redraws the rows so each checkbox matches the updated set.
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		if(loader != null) {
			loader.destroy();
			loader = null;
		}
		
		// The set is static, so it is cleared here to stop the next instance from inheriting the
		// selections.
		m_SelectedList.clear();
		isFront = false;
		isActive = false;
	}
	
	@Override
	public boolean onPhoneKeyBack() {
		RegisterLoginLogTrackUtil.trackPublicAccountRecommend(false);
		
		return super.onPhoneKeyBack();
	}
	
    @Override
    public void onPause() {
	    super.onPause();
	    isFront = false;
    }
    
	/**
	 * Resets only the flags and leaves m_SelectedList as it is.
	 */
	public static void resetData() {
	    isFront = false;
	    isActive = false;
    }
}
