/*
 * A fixed row in the contacts list that leads to the public accounts list. creatItemView registers
 * the row's child views in the holder, and drawItemView leaves the inflated layout unchanged. A
 * tap requests the subscribed official accounts through PublicAccountServiceImpl, then starts
 * MainTabActivity with an extra naming the public accounts fragment.
 */
package com.braranor.cocovoice.activity.friendandcontact.item;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.tab.MainTabActivity;
import com.braranor.cocovoice.activity.tab.SomaFragmentPageUtil;
import com.braranor.cocovoice.bizlogicservice.impl.socket.PublicAccountServiceImpl;
import com.braranor.cocovoice.uiwidget.ListItemViewHolder;

public class PublicAccountsItemData extends ContatcsItemDataBase {
    /**
     * Kept from construction; onItemClick uses the context passed to it instead.
     */
    private Context context;

    public PublicAccountsItemData(Context context) {
        this.context = context;
    }

    @Override
    public int getItemLayout() {
        return R.layout.list_item_public_accounts;
    }

    @Override
    public void drawItemView(ListItemViewHolder holder, int pos, View convertView, ViewGroup parent) {

    }

    @Override
    public View creatItemView(Context context, ListItemViewHolder holder, int pos, ViewGroup parent) {
        View view = super.creatItemView(context, holder, pos, parent);
        holder.set(view, R.id.contact_index);
        holder.set(view, R.id.contact_name);
        holder.set(view, R.id.contact_bottom_divider);
        holder.set(view, R.id.contact_layout);
        holder.set(view, R.id.note);
        holder.set(view, R.id.invite_tv);
        holder.set(view, R.id.user_avatar);
        return view;
    }

    @Override
    public void onItemClick(Context context) {
        // The request is only started here; nothing waits for its result before the activity
        // opens.
        PublicAccountServiceImpl.getInstance().ListSubOfficial();
        Intent in = new Intent(context, MainTabActivity.class);
        // open the public accounts fragment in the main tab
        in.putExtra("key_fragment", SomaFragmentPageUtil.FRAGMENT_PUBLICACCOUNT_LIST);
        context.startActivity(in);
    }
}
