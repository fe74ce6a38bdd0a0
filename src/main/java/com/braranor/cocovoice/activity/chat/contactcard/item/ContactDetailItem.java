/*
 * Renders one row of a contact card for a single phone number, email address or company: an icon
 * and the value on the first line, and a type label on the second. setLast styles a row as either
 * a middle or the closing piece of the card. When the row is selectable it shows a check image;
 * onAttach flips its checked state and reports the row to the listener. getTypeLabel maps the
 * model's type through ContactCardUtil to an Android contacts label resource.
 */
package com.braranor.cocovoice.activity.chat.contactcard.item;

import android.content.Context;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.chat.contactcard.ContactCardUtil;
import com.braranor.cocovoice.activity.chat.contactcard.model.ContactCompanyModel;
import com.braranor.cocovoice.activity.chat.contactcard.model.ContactEmailModel;
import com.braranor.cocovoice.activity.chat.contactcard.model.ContactItemModel;
import com.braranor.cocovoice.activity.chat.contactcard.model.ContactPhoneModel;
import com.braranor.cocovoice.activity.contacts.model.FormatUserIdStore;
import com.braranor.cocovoice.activity.listitem.BaseListItem;
import com.braranor.cocovoice.dao.LoginedUserManager;
import com.braranor.cocovoice.dao.model.CurrentUser;
import com.braranor.cocovoice.uiwidget.ViewCache;
import com.braranor.cocovoice.utils.PhoneNumberFormatter;

public class ContactDetailItem extends BaseListItem {
    /**
     * Also decides whether the check image is visible and whether the backgrounds use their
     * selector variants.
     */
    boolean selectable;
    private ContactItemModel item;
    private boolean checked;
    /**
     * The constructor overwrites this initial true with false, so only a setLast(true) call marks
     * a row as the final one.
     */
    private boolean last = true;

    public ContactItemModel getItem() {
        return item;
    }

    private OnContactItemChangedListener listener;

    public interface OnContactItemChangedListener {
        void onItemChanged(ContactDetailItem item);
    }

    /**
     * The listener is stored without a null check, and onAttach calls it on every toggle, so a row
     * that can be toggled needs a non-null listener.
     */
    public ContactDetailItem(ContactItemModel item, boolean selectable, boolean checked, OnContactItemChangedListener listener) {
        this.item = item;
        this.selectable = selectable;
        this.checked = checked;
        this.listener = listener;
        this.last = false;
    }

    @Override
    public void bindView(ViewCache viewCache, int position, View view, ViewGroup parent) {
        // With no item or no logged-in user the row's views are left untouched.
        if (item == null) {
            return;
        }
        // The user's country is needed below to resolve phone numbers for formatting.
        CurrentUser currentUser = LoginedUserManager.getCurrentUser();
        if (null == currentUser) {
            return;
        }

        View layout = viewCache.getView2(R.id.contactcard_item_layout);
        // The last row closes the card with the lower background and hides its bottom divider;
        // every other row uses the middle background.
        if (last) {
            layout.setBackgroundResource(selectable ? R.drawable.selector_bg_card_lower : R.drawable.bg_card_lower);
        } else {
            layout.setBackgroundResource(selectable ? R.drawable.selector_bg_card_middle : R.drawable.bg_card_middle);
        }
        ImageView itemIconIV = (ImageView) viewCache.getView2(R.id.contactcard_item_icon);
        TextView item1TV = (TextView) viewCache.getView2(R.id.contactcard_item_line1);
        TextView item2TV = (TextView) viewCache.getView2(R.id.contactcard_item_line2);
        ImageView check = (ImageView) viewCache.getView2(R.id.contactcard_item_check);
        View bottom_divider = viewCache.getView2(R.id.contact_bottom_divider);

        // Any ContactItemModel subtype other than these three leaves the icon and the first line
        // unchanged.
        if (item instanceof ContactPhoneModel) {
            ContactPhoneModel phone = (ContactPhoneModel) item;
            itemIconIV.setImageResource(R.drawable.call_icon);
            String allValue = phone.getNumber();
            // The raw number is resolved against the user's country, and only a positive id is
            // passed to the formatter. If the id is 0 or the formatter returns empty, the raw
            // number is shown as stored, or "" when it is null or empty, so setText never gets
            // null.
            long formatUserId = FormatUserIdStore.resolveFormatUserId(currentUser.getCountryInt(), allValue);
            String formatNumber = "";
            if (formatUserId > 0) {
                formatNumber = PhoneNumberFormatter.formatNumber(formatUserId + "");
            }
            if (TextUtils.isEmpty(formatNumber)) {
                if (TextUtils.isEmpty(allValue)) {
                    formatNumber = "";
                } else {
                    formatNumber = allValue;
                }
            }
            item1TV.setText(formatNumber);
        } else if (item instanceof ContactEmailModel) {
            ContactEmailModel email = (ContactEmailModel) item;
            itemIconIV.setImageResource(R.drawable.email_icon);
            String email_str = email.getAddress();
            // A null address becomes "" before it is shown.
            if (TextUtils.isEmpty(email_str)) {
                email_str = "";
            }
            item1TV.setText(email_str);
        } else if (item instanceof ContactCompanyModel) {
            ContactCompanyModel company = (ContactCompanyModel) item;
            itemIconIV.setImageResource(R.drawable.company_icon);
            String company_str = company.getCompany();
            if (TextUtils.isEmpty(company_str)) {
                company_str = "";
            }
            item1TV.setText(company_str);
        }

        item2TV.setText(getTypeLabel());
        // The checked state is shown through the check image's enabled state rather than through a
        // checkable widget.
        check.setEnabled(checked);
        check.setFocusable(false);

        // INVISIBLE rather than GONE keeps the check image's space in the layout, so the text does
        // not shift between selectable and plain cards.
        check.setVisibility(selectable ? View.VISIBLE : View.INVISIBLE);
        bottom_divider.setVisibility(last ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Email types are mapped to ContactsContract email types and turned into the platform's label
     * strings, and company rows use a fixed app string. Every other item, phones included, goes
     * through the phone-type mapping.
     */
    private String getTypeLabel() {
        String type = "";
        if (item instanceof ContactEmailModel) {
            type = BabaApplication.getAppContext().getString(ContactsContract.CommonDataKinds.Email.getTypeLabelResource(ContactCardUtil.ContactTypeMapper.toAndroidEmailType(item.getType())));
        } else if (item instanceof ContactCompanyModel) {
            type = BabaApplication.getAppContext().getString(R.string.baba_contactbook_complabel);
            // A lowercase "company" from the string resource is shown capitalized as "Company".
            if ("company".equals(type)) {
                type = "Company";
            }
        } else {
            type = BabaApplication.getAppContext().getString(ContactsContract.CommonDataKinds.Phone.getTypeLabelResource(ContactCardUtil.ContactTypeMapper.toAndroidPhoneType(item.getType())));
        }
        return type;
    }

    @Override
    public View createView(Context context, ViewCache viewCache, int position, ViewGroup parent) {
        final View view = super.createView(context, viewCache, position, parent);
        viewCache.setViewFor(view, R.id.contactcard_item_layout);
        viewCache.setViewFor(view, R.id.contactcard_item_icon);
        viewCache.setViewFor(view, R.id.contactcard_item_line1);
        viewCache.setViewFor(view, R.id.contactcard_item_line2);
        viewCache.setViewFor(view, R.id.contactcard_item_check);
        viewCache.setViewFor(view, R.id.contact_bottom_divider);
        return view;
    }

    @Override
    public int getLayoutId() {
        return R.layout.list_item_contactcard_item;
    }

    /**
     * Each call flips checked and tells the listener, which can read the new state through
     * isChecked; two calls restore the original state.
     */
    @Override
    public void onAttach(Context context) {
        checked = !checked;
        listener.onItemChanged(this);
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * Setting true gives the row the lower background and hides its divider the next time it is
     * bound.
     */
    public void setLast(boolean last) {
        this.last = last;
    }
}
