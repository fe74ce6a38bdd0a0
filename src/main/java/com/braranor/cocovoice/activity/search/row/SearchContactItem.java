/*
 * Renders a contact search result row on top of SearchItem, reusing its layout choice,
 * model-driven text binding and tap routing, and adding a time line that the model fills.
 * createView registers each view id in the ViewCache, and bindView later reads the views back by
 * the same ids, so msg_time has to be registered here before bindView can fetch it.
 */
package com.braranor.cocovoice.activity.search.row;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.search.result.SearchModel;
import com.braranor.cocovoice.uiwidget.ContactAvatarWidget;
import com.braranor.cocovoice.uiwidget.ViewCache;

public class SearchContactItem extends SearchItem {

    public SearchContactItem(SearchModel model, String keyword, Context context) {
        super(model, keyword, context);
    }

    @Override
    public int getLayoutId() {
        // Keeps the parent's choice, so a model of type 6 still gets the public-account layout and
        // every other type gets the common search row.
        return super.getLayoutId();
    }

    @Override
    public  void bindView(
            final ViewCache viewCache, int position, View convertView, ViewGroup parent) {
        TextView textViewName = viewCache.getView2(R.id.search_name);
        TextView textViewDesc = viewCache.getView2(R.id.search_msg);
        ImageView stateImg = viewCache.getView2(R.id.item_ic_group);
        // Unlike SearchItem.bindView, the name view is not reset first, so the model writes
        // straight into whatever the recycled view holds.
        model.bindView(keyword, textViewName, textViewDesc, context);

        TextView timeView = viewCache.getView2(R.id.msg_time);
        model.bindTimeView(timeView);

        ContactAvatarWidget buddyImage = viewCache.getView2(R.id.search_avatar);

        // A public account avatar takes priority; only when the model has none are its user and
        // group handed to the widget.
        if (model.getPublicAccount() != null) {
            buddyImage.setPublicAccount(model.getPublicAccount());
        } else {
            buddyImage.setUserOrGroup(model.getUser(), model.getGroup());
        }

        // The group badge is shown only when isOnlineFlagged holds, which is a session or message
        // model in mode 1; in every other case it is GONE.
        stateImg.setVisibility(isOnlineFlagged() ? View.VISIBLE : View.GONE);
        stateImg.setImageResource(R.drawable.ic_group);
        View divider = viewCache.getView2(R.id.contact_bottom_divider);
        if (divider != null) {
            divider.setVisibility(getVisible() ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public View createView(
            Context context, ViewCache viewCache, int position, ViewGroup parent) {
        View view = super.createView(context, viewCache, position, parent);
        viewCache.setViewFor(view, R.id.search_name);
        viewCache.setViewFor(view, R.id.search_msg);
        viewCache.setViewFor(view, R.id.search_avatar);
        viewCache.setViewFor(view, R.id.msg_time);
        viewCache.setViewFor(view, R.id.item_ic_group);
        viewCache.setViewFor(view, R.id.contact_bottom_divider);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        // Taps go through SearchItem.onAttach, which routes on the model type.
        super.onAttach(context);
    }
}
