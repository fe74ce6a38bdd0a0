/*
 * A row for one `SomaNewsModel` item. `bindView` only shows or removes the bottom divider that
 * `createView` registers. A tap logs an error-level message and opens a chat session keyed by the
 * news item's pid as a string.
 */
package com.braranor.cocovoice.activity.contactitem;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.chat.voip.CallUtil;
import com.braranor.cocovoice.dao.model.SomaNewsModel;
import com.braranor.cocovoice.uiwidget.ViewCache;

public class SomaNewsItem extends BaseContactItem {

    public SomaNewsModel news;

    public SomaNewsItem(SomaNewsModel news){
        this.news = news;
    }

    @Override
    public int getLayoutId() {
        return R.layout.list_item_soma_news;
    }

    @Override
    public void bindView(ViewCache vc, int num, View convertView,
                         ViewGroup parent) {
        View divider = vc.getView2(R.id.contact_bottom_divider);
        // Uses GONE rather than INVISIBLE, so a hidden divider takes no space. There is no null
        // check, so the layout must contain the divider.
        divider.setVisibility(this.getVisible()? View.VISIBLE: View.GONE);
    }


    /**
     * 优化ViewCache
     */
    @Override
    public View createView(Context context,ViewCache vc, int num, ViewGroup parent) {
        View convertView = super.createView(context, vc, num, parent);
        //在此处标注vc中需要保存的变量
        vc.setViewFor(convertView, R.id.contact_bottom_divider);
        return convertView;
    }

    @Override
    public void onAttach(Context context) {
        AZusLog.e("somaNewsItemData","receive onItemClick");
        // The pid is converted with `String.valueOf`, so a pid of 1001 opens session "1001".
        CallUtil.openChatSession(context,String.valueOf(news.getPid()));

    }
}
