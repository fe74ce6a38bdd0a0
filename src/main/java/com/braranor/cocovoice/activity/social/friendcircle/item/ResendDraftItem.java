/*
 * A list row for an unsent moment draft that offers a resend button. createView registers the
 * button in the ViewCache, bindView looks it up by the same id and attaches a listener, and a tap
 * passes this item's draft to the draft service.
 */
package com.braranor.cocovoice.activity.social.friendcircle.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.listitem.BaseListItem;
import com.braranor.cocovoice.bizlogicservice.ServiceLocator;
import com.braranor.cocovoice.dao.model.sns.SnsDraftModel;
import com.braranor.cocovoice.uiwidget.ViewCache;

public class ResendDraftItem extends BaseListItem {

    SnsDraftModel draft;

    public ResendDraftItem(SnsDraftModel draft) {
        this.draft = draft;
    }

    @Override
    public View createView(Context context, ViewCache viewCache, int position, ViewGroup parent) {
        View view = super.createView(context, viewCache, position, parent);
        // bindView fetches the button through getView2 with this same id.
        viewCache.setViewFor(view, R.id.friend_circle_resend_btn);
        return view;
    }

    @Override
    public void bindView(ViewCache viewCache, int position, View view, ViewGroup parent) {
        View resendBtn = viewCache.getView2(R.id.friend_circle_resend_btn);
        resendBtn.setOnClickListener(resendClickListener);
    }

    /**
     * Reads the draft field at click time, so it resends the draft this item was built with.
     */
    private View.OnClickListener resendClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ServiceLocator.getSnsDraftService().resendDraft(draft);
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.friend_circle_resend_item;
    }
}
