/*
 * Wraps an AppCompat Toolbar. The constructor applies a light popup theme, white title and
 * subtitle text and a fixed background color, and forwards navigation taps to an optional
 * listener. Callers register MenuItemData entries with putMenuItem and then call refreshMenu,
 * which clears the toolbar's menu and rebuilds it from the map. Registering alone does not touch
 * the toolbar, so refreshMenu must follow. Each entry becomes either a search action view wired to
 * its query listener or a plain item whose tap calls its OnMenuItemActionListener.
 */
package com.braranor.cocovoice.activity.base;

import android.support.v4.view.ActionProvider;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.norlanex.mdt.R;
import com.braranor.cocovoice.utils.device.ScreenUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ToolbarHelper
{
	/**
	 * Keyed by item id, so putting a second entry with the same id replaces the first. HashMap
	 * iteration order is arbitrary, but bindMenuItem passes itemId as the menu order too, so items
	 * display sorted by id.
	 */
	HashMap<Integer, MenuItemData> menuItems = null;

	public Toolbar toolbar = null;
	public LinearLayout container = null;
	LinearLayout actionContainer = null;

	/**
	 * Holds only the SearchView built by the latest rebuild of a searchable entry; each rebuild
	 * creates a new one.
	 */
	SearchView searchView = null;

	public interface OnMenuItemActionListener
	{
		public void onMenuItemAction();
	}

	public interface OnNavigationClickListener
	{
		public void onNavigationClick();
	}

	/**
	 * Only itemId, titleRes, iconRes, showAsAction and clickListener are set by the constructor.
	 * The other fields keep their defaults (null or false) until assigned directly, and
	 * queryListener can only be assigned from this package.
	 */
	public static class MenuItemData
	{
		public int itemId;
		public int titleRes;
		public int iconRes;
		public int showAsAction;
		OnMenuItemActionListener clickListener;
		public ActionProvider actionProvider;
		SearchView.OnQueryTextListener queryListener;
		public boolean searchable;
		public boolean iconified;

		public MenuItemData(int itemId, int titleRes, int iconRes,
				int showAsAction, OnMenuItemActionListener clickListener)
		{
			super();
			this.itemId = itemId;
			this.titleRes = titleRes;
			this.iconRes = iconRes;
			this.clickListener = clickListener;
			this.showAsAction = showAsAction;
		}

	}

	private OnNavigationClickListener navigationListener;

	public void setNavigationListener(OnNavigationClickListener navigationListener)
	{
		this.navigationListener = navigationListener;
	}

	public ToolbarHelper( Toolbar toolbar)
	{
		this.toolbar = toolbar;

		menuItems = new HashMap<Integer, MenuItemData>();

		toolbar.setPopupTheme(R.style.Base_ThemeOverlay_AppCompat_Light);

		toolbar.setTitleTextColor(toolbar.getResources().getColor(com.braranor.baba.R.color.white));
		toolbar.setSubtitleTextColor(toolbar.getResources().getColor(com.braranor.baba.R.color.white));
		toolbar.setBackgroundColor(toolbar.getResources().getColor(com.braranor.baba.R.color.color_009bdf));

		// navigationListener is read at tap time, so setNavigationListener may be called before or
		// after construction. With no listener set, taps do nothing.
		toolbar.setNavigationOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (navigationListener != null)
				{
					navigationListener.onNavigationClick();
				}

			}
		});
	}

	public void hide()
	{
		if (toolbar != null)
		{
			toolbar.setVisibility(View.GONE);
		}
	}

	public void show()
	{
		if (toolbar != null)
		{
			toolbar.setVisibility(View.VISIBLE);
		}
	}

	public void setBackgroundResource(int resId)
	{
		toolbar.setBackgroundDrawable(toolbar.getResources().getDrawable(resId));
	}

	public void setNavigationIconEnabled( boolean visible)
	{
		if (toolbar != null)
		{
			if (visible)
			{
				toolbar.setNavigationIcon(com.braranor.baba.R.drawable.icon_back);
			}
			else
			{
				toolbar.setNavigationIcon(null);
			}
		}
	}

	public void putMenuItem(int itemId, MenuItemData menuItemData)
	{
		if (menuItems == null)
		{
			menuItems = new HashMap<Integer, MenuItemData>();
		}

		menuItems.put(itemId, menuItemData);
	}

	public void clearMenuItems()
	{
		if (menuItems != null)
		{
			menuItems.clear();

			refreshMenu();
		}
	}

	public void setTitleText(CharSequence text)
	{
		if (toolbar != null)
		{
			toolbar.setTitle(text);
		}
	}

	/**
	 * refreshMenu always passes allowSearch as true, so every entry is added. With false, entries
	 * whose showAsAction is 0 would be skipped entirely, and searchable entries would get a plain
	 * click listener instead.
	 */
	private void bindMenuItem( Menu menu, final MenuItemData itemData, boolean allowSearch)
	{
		if (!allowSearch)
		{
			if (itemData.showAsAction == 0)
			{
				return;
			}
		}

		final MenuItem item = menu.add(0, itemData.itemId, itemData.itemId, itemData.titleRes);

		// An iconRes of 0 or below means the item has no icon.
		if (itemData.iconRes > 0)
		{
			item.setIcon(itemData.iconRes);
		}

		if (itemData.actionProvider != null)
		{
			MenuItemCompat.setActionProvider(item, itemData.actionProvider);
		}

		// A showAsAction of 0 is turned into 2, MenuItem's SHOW_AS_ACTION_ALWAYS, so these items
		// sit on the bar rather than in the overflow.
		if (itemData.showAsAction == 0)
		{
			MenuItemCompat.setShowAsAction(item, 2);
		}

		// Searchable entries get a new SearchView as their action view and never get a click
		// listener, so their clickListener is ignored. setIconified receives the negation of
		// iconified, and onActionViewExpanded opens the view at once. The max width is the screen
		// width, so the field can span the bar.
		if (itemData.searchable && allowSearch)
		{
			searchView = new SearchView(toolbar.getContext());

			MenuItemCompat.setActionView(item, searchView);
			searchView.setOnQueryTextListener(itemData.queryListener);
			searchView.setIconified(!itemData.iconified);

			searchView.setMaxWidth(ScreenUtil.getScreenWidth());

			searchView.onActionViewExpanded();

			// expand and collapse are always allowed
			MenuItemCompat.setOnActionExpandListener(item, new MenuItemCompat.OnActionExpandListener()
			{

				@Override
				public boolean onMenuItemActionExpand(MenuItem item)
				{
					return true;
				}

				@Override
				public boolean onMenuItemActionCollapse(MenuItem item)
				{
					return true;
				}
			});

		}
		else
		{
			item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
			{
				public boolean onMenuItemClick( MenuItem mi)
				{
					if (itemData.clickListener != null)
					{
						itemData.clickListener.onMenuItemAction();
					}

					// We handled the event.
					return true;
				}
			});
		}


	}

	public void refreshMenu()
	{
		populateMenu(toolbar.getMenu(), true);
	}

	private void populateMenu(Menu menu, boolean allowSearch)
	{
		// Clearing first keeps a rebuild from adding a second copy of each item.
		menu.clear();

		{
			if (menuItems != null && !menuItems.isEmpty())
			{
				Iterator<Map.Entry<Integer, MenuItemData>> iterator = menuItems.entrySet().iterator();
				while (iterator.hasNext())
				{
					Map.Entry<Integer, MenuItemData> entry = iterator
							.next();

					bindMenuItem(menu, entry.getValue(), allowSearch);

				}
			}

		}
	}

	public Toolbar getToolbar()
	{
		return toolbar;
	}

}
