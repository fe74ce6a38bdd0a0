/*
 * A contact row in a pick-a-contact screen whose tap result depends on the action string given at
 * construction. With the add-to-existing action, the phone number is added to the chosen system
 * contact and the activity closes. With the block action, the user id is returned to the caller as
 * a RESULT_OK extra under "cocoIdIndex". Sorting, sectioning and drawing follow the main-tab
 * contact row but without search, block or button handling.
 */
package com.braranor.cocovoice.activity.friendandcontact.item;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.contacts.SelectContacts2Activity;
import com.braranor.cocovoice.dao.model.UserModel;
import com.braranor.cocovoice.uiwidget.ContactAvatarWidget;
import com.braranor.cocovoice.uiwidget.ListItemViewHolder;
import com.braranor.cocovoice.utils.HelperFunc;
import com.braranor.cocovoice.utils.PhoneFormatUtils;
import com.braranor.cocovoice.utils.SystemContactUtils;
import com.braranor.cocovoice.utils.emoji.EmojiFactory;

public class SelectContactsItemData extends ContatcsItemDataBase {


    private UserModel userModel;
    /**
     * Number to add to the chosen system contact; also exposed through getPhone.
     */
    private String phone;
    private String action;
    private String formattedPhone;


    /**
     * userModel must be non-null, since its id is read to build the formatted phone eagerly here.
     */
    public SelectContactsItemData(UserModel userModel, String phone, String action) {
        this.phone = phone;
        this.action = action;
        this.formattedPhone = PhoneFormatUtils.getFormatPhone(null, "+" + userModel.getUserId());
        this.userModel = userModel;
    }

    @Override
    public int getItemLayout() {
        return R.layout.list_item_add_to_exist_account;
    }

    @Override
    public String getIndex() {
        // Section key from the sort name, or an empty string when HelperFunc.getAlpha yields null.
        String alpha = HelperFunc.getAlpha(userModel.getNameForSort());
        if (alpha == null) return "";
        return alpha;
    }

    @Override
    public String getSortKey() {
        return userModel.getSortAlpha();
    }

    @Override
    public String getIndexDisplay() {

        String dName = userModel.getNameForSort();

        // A null or blank sort name falls into the "#" section; otherwise the first non-space
        // character is the heading.
        if (dName == null) {
            return "#";
        }

        if (dName.trim().length() == 0) {
            return "#";
        }
        return dName.trim().charAt(0) + "";
    }


    @Override
    public void drawItemView(ListItemViewHolder holder, int pos, View convertView, ViewGroup parent) {

        EmojiFactory.setText((TextView) holder.get(R.id.contact_name), userModel.getDisplayName());
        View divider = holder.get(R.id.contact_bottom_divider);
        if (divider != null) {
            divider.setVisibility(this.isShowFootLine() ? View.VISIBLE : View.INVISIBLE);
        }
        ((ContactAvatarWidget) holder.get(R.id.user_avatar)).setUserOrGroup(userModel, null);
        TextView note = (TextView) holder.get(R.id.note);
        // Baba users show their note; other contacts show the formatted phone.
        if (userModel != null && userModel.isBaba()) {
            EmojiFactory.setText(note, userModel.getDisPlayNote());
        } else {
            note.setText(formattedPhone);
        }

        View contactLayout = holder.get(R.id.contact_layout);
        // Set on each draw so a reused view does not keep another row's background.
        contactLayout.setBackgroundResource(R.drawable.list_item_background);

    }

    @Override
    public View creatItemView(Context context, ListItemViewHolder holder, int pos, ViewGroup parent) {
        // Registers each id that drawItemView reads; the two lists must stay in step.
        View view = super.creatItemView(context, holder, pos, parent);
        //设置Item布局

        holder.set(view, R.id.contact_name);
        holder.set(view, R.id.contact_bottom_divider);
        holder.set(view, R.id.contact_layout);
        holder.set(view, R.id.user_avatar);
        holder.set(view, R.id.note);
        return view;
    }

    @Override
    public void onItemClick(Context context) {
        // Any other action value makes the tap do nothing. The context must be an Activity, since
        // both branches cast it to finish.
        if (SelectContacts2Activity.ADD_TO_EXISTING_CONTACT_ACTION.equals(action)) {
            SystemContactUtils.addToExistContact(context, userModel.getContactId(), phone);
            ((Activity) context).finish();
        } else if (SelectContacts2Activity.BLOCK_CONTACTS_ACTION.equals(action)) {
            Intent in = new Intent();
            in.putExtra("cocoIdIndex", userModel.getUserId());
            ((Activity) context).setResult(Activity.RESULT_OK, in);
            ((Activity) context).finish();
        }
    }

    public UserModel getItemUserModel() {
        return userModel;
    }

    public String getPhone() {
        return phone;
    }
}
