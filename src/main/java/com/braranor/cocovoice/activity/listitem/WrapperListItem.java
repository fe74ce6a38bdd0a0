/*
 * Wraps each row's content in a fixed LinearLayout and holds the inflated content view only
 * through a SoftReference, so the content can move between wrappers and the garbage collector may
 * drop it. getView reuses that content while the reference is alive, moving it into the current
 * wrapper if needed; otherwise it inflates new content from getContentLayoutId. getCurrentHolder
 * and findChildView read the ViewCache tag of the same cached view. They return null until getView
 * has run, or after the reference is cleared.
 */
package com.braranor.cocovoice.activity.listitem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.braranor.baba.R;
import com.braranor.cocovoice.uiwidget.ViewCache;

import java.lang.ref.SoftReference;

public abstract class WrapperListItem extends BaseListItem
{
    private SoftReference<View> cachedView = null;

    public WrapperListItem()
    {
    }

    public abstract int getContentLayoutId();

    public View createView(Context context, ViewCache viewcache, int position, ViewGroup parent)
    {
        return LayoutInflater.from(context).inflate(getContentLayoutId(), parent, false);
    }

    /**
     * Final, so getLayoutId always reports the wrapper layout that getView inflates; subclasses
     * choose their content through getContentLayoutId instead.
     */
    public final int getLayoutId()
    {
        return R.layout.list_item_wrapper;
    }

    protected ViewCache getCurrentHolder()
    {
        ViewCache viewcache = null;
        View view;
        if (cachedView != null)
        {
            view = cachedView.get();
        } else
        {
            view = null;
        }
        if (view != null)
        {
            viewcache = (ViewCache)view.getTag();
        }
        return viewcache;
    }

    public View findChildView(int i)
    {
        View view = null;
        if (cachedView != null)
        {
            view = cachedView.get();
        }
        if (view == null) {
            return null;
        }
        ViewCache viewcache = (ViewCache)view.getTag();
        if (viewcache == null) {
            return null;
        }
        view = viewcache.getView2(i);
        return view;
    }

    public View getView(Context context, int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_wrapper, null);
        }
        LinearLayout view = (LinearLayout)convertView;
        View view_hold = null;
        if (cachedView != null) {
            view_hold = cachedView.get();
        }

        ViewCache viewcache = null;
        if (view_hold != null) {
            viewcache = (ViewCache)view_hold.getTag();
        }
        // Reuse the softly cached content view, moving it into this wrapper when needed
        if (view_hold == null || view.getChildAt(0) != view_hold) {
            // New content is inflated only when the soft reference is empty or was cleared;
            // otherwise the live content and its ViewCache are reused.
            if (view_hold == null) {
                if (viewcache != null) {
                    viewcache.clear();
                }
                viewcache = new ViewCache();

                view_hold = createView(context, viewcache, position, parent);
                view_hold.setTag(viewcache);
            }
            // A view can have only one parent, so the content is first detached from the wrapper
            // that held it before, which leaves that old wrapper empty.
            LinearLayout linearlayout = (LinearLayout)view_hold.getParent();
            if (linearlayout != null) {
                linearlayout.removeAllViews();
            }
             view.removeAllViews();
             // -1 and -1 are MATCH_PARENT for width and height, so the content fills the wrapper.
             view.addView(view_hold, new LinearLayout.LayoutParams(-1, -1));
             // The cache receives the content layout id as its position, not the list position.
             viewcache.setPosition(getContentLayoutId());

            cachedView = new SoftReference<>(view_hold);
        }
        if (viewcache != null) {
            // bindView gets the wrapper convertView, not the content view, and it runs on every
            // call whether the content was reused, moved or new.
            bindView(viewcache, position, convertView, parent);
        }
        return convertView;
    }
}
