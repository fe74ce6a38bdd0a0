/*
 * Provides default behaviour for list rows. Subclasses supply getLayoutId and override the hooks,
 * whose defaults return null or false or do nothing. getName and getId both fall back to getKey,
 * and the item keeps its own selection and visibility flags. getView inflates the row once per new
 * view, keeps a ViewCache in the view's tag, and on every call binds through bindView and
 * registers the item as the cache's listener.
 */
package com.braranor.cocovoice.activity.listitem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;
import com.braranor.cocovoice.dao.model.sns.SnsModel;
import com.braranor.cocovoice.uiwidget.ViewCache;

public abstract class BaseListItem implements ListItem {
    public BaseListItem() {
    }

    private boolean selected = false;
    private boolean visible = true;
    private boolean dirty = false;

    public boolean getVisible() {
        return this.visible;
    }

    public void setVisible(boolean flag) {
        this.visible = flag;
    }

    /**
     * Inflates with attachToRoot false, so the row is not added to parent here and the parent only
     * supplies layout parameters. The ViewCache argument is not used by this default, but
     * subclasses receive it while building the row.
     */
    public View createView(Context context, ViewCache viewcache, int position, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(getLayoutId(), parent, false);
    }

    public ChatMessageModel getMessage() {
        return null;
    }

    /**
     * Both name and id come from getKey, so with the default getKey they are null.
     */
    public String getName() { return getKey(); }

    public String getId() { return getKey(); }

    public void setItemSelected(boolean flag) { selected = flag; }

    public boolean getSelected() { return selected; }

    /**
     * A null view means a new row: a fresh ViewCache is made, the row is built through createView
     * and the cache is stored as its tag. A recycled view reuses the cache from its tag. If that
     * tag holds no ViewCache, binding and listener registration are skipped and the view comes
     * back unbound.
     */
    public View getView(Context context, int position, View view, ViewGroup parent) {
        ViewCache viewcache;
        if (view == null) {
            viewcache = new ViewCache();
            view = createView(context, viewcache, position, parent);
            view.setTag(viewcache);
        } else {
            viewcache = (ViewCache) view.getTag();
        }
        if (viewcache != null) {
            bindView(viewcache, position, view, parent);
            viewcache.setListener(this);
        }
        return view;
    }

    public void onRecycle() { }

    public boolean isSelectable() {
        return false;
    }

    public SnsModel getSnsModel() {
        return null;
    }

    public void onAttach(Context context) { }

    public void bindView(ViewCache viewcache, int position, View view, ViewGroup parent) { }

    public boolean matchesQuery(String s) {
        return false;
    }

    public String getKey() {
        return null;
    }

    public boolean canShow(Context context)
    {
        return false;
    }
}
