/*
 * A list row for a news account: a tap logs the event and opens a one-to-one chat using the
 * model's pid as the peer id. Only the bottom divider is registered and drawn, and it is removed
 * with GONE rather than hidden when the foot line is off.
 */
package com.braranor.cocovoice.activity.friendandcontact.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.chat.util.ChatUtil;
import com.braranor.cocovoice.dao.model.SomaNewsModel;
import com.braranor.cocovoice.uiwidget.ListItemViewHolder;

public class SomaNewsItemData extends ContatcsItemDataBase {

    public SomaNewsModel somaNewsModel;

    public SomaNewsItemData(SomaNewsModel somaNewsModel) {
        this.somaNewsModel = somaNewsModel;
    }

    @Override
    public int getItemLayout() {
        return R.layout.list_item_soma_news;
    }

    @Override
    public View creatItemView(Context context, ListItemViewHolder holder, int pos, ViewGroup parent) {
        View view = super.creatItemView(context, holder, pos, parent);
        holder.set(view, R.id.contact_bottom_divider);
        return view;
    }

    @Override
    public void drawItemView(ListItemViewHolder holder, int pos, View convertView, ViewGroup parent) {
        // No null check here, unlike the other rows, so the layout must contain the divider.
        holder.get(R.id.contact_bottom_divider).setVisibility(isShowFootLine() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onItemClick(Context context) {
        AZusLog.e("somaNewsItemData", "receive onItemClick");
        ChatUtil.startP2pChatActivity(context, String.valueOf(somaNewsModel.getPid()));
    }
}
