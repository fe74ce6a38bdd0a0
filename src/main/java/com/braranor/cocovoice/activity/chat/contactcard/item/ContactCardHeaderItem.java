/*
 * Renders the header row of a contact card list. It shows the contact's avatar and display name
 * from the ContactCardModel, picks the background by whether the card is selectable, and always
 * hides the company line. createView registers the four child ids in the ViewCache, and bindView
 * reads them back through getView2.
 */
package com.braranor.cocovoice.activity.chat.contactcard.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.chat.contactcard.model.ContactCardModel;
import com.braranor.cocovoice.activity.listitem.BaseListItem;
import com.braranor.cocovoice.uiwidget.ContactAvatarWidget;
import com.braranor.cocovoice.uiwidget.ViewCache;

public class ContactCardHeaderItem extends BaseListItem {
    private ContactCardModel model;
    private boolean selectable;

    /**
     * selectable only changes the header background here; the model supplies both the avatar and
     * the name.
     */
    public ContactCardHeaderItem(ContactCardModel model, boolean selectable) {
        this.model = model;
        this.selectable = selectable;
    }

    @Override
    public void bindView(ViewCache viewCache, int position, View view, ViewGroup parent) {
        // Selectable cards use the selector variant of the upper-card background, and other cards
        // use the static one.
        viewCache.getView2(R.id.contact_item_header_layout)
                .setBackgroundResource(selectable ? R.drawable.selector_bg_card_upper : R.drawable.bg_card_upper);
        ((ContactAvatarWidget) viewCache.getView2(R.id.contactcard_avatar)).setContactCard(model);
        ((TextView) viewCache.getView2(R.id.contactcard_name)).setText(model
                .getDisplayName());
        ((TextView) viewCache.getView2(R.id.contactcard_company)).setVisibility(View.GONE);
    }

    @Override
    public View createView(Context context, ViewCache viewCache, int position, ViewGroup parent) {
        final View view = super.createView(context, viewCache, position, parent);
        // Each id registered here is one that bindView fetches later, so any id added to bindView
        // must also be registered here.
        viewCache.setViewFor(view, R.id.contact_item_header_layout);
        viewCache.setViewFor(view, R.id.contactcard_avatar);
        viewCache.setViewFor(view, R.id.contactcard_name);
        viewCache.setViewFor(view, R.id.contactcard_company);
        return view;
    }

    @Override
    public int getLayoutId() {
        return R.layout.list_item_contactcard_item_head;
    }

}
