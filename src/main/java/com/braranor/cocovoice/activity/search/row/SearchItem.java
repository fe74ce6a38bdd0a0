/*
 * Wraps one SearchModel as a search result row and serves as the base for contact rows. The model
 * supplies the text, avatar and type. This class picks a layout from the type, lets the model bind
 * the name and message, and on a tap routes by type to a chat, a message list or a public account
 * page. Sorting reads sortKey through the Timestamped interface, so callers set it with setSortKey
 * before sorting.
 */
package com.braranor.cocovoice.activity.search.row;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.burying.UserActionTracker;
import com.braranor.cocovoice.activity.chat.voip.CallUtil;
import com.braranor.cocovoice.activity.listitem.BaseListItem;
import com.braranor.cocovoice.activity.search.comparator.TimestampComparator;
import com.braranor.cocovoice.activity.search.result.MessageSearchModel;
import com.braranor.cocovoice.activity.search.result.SearchModel;
import com.braranor.cocovoice.activity.search.result.SessionSearchModel;
import com.braranor.cocovoice.activity.tab.MainTabNavigator;
import com.braranor.cocovoice.uiwidget.ContactAvatarWidget;
import com.braranor.cocovoice.uiwidget.ViewCache;
import com.braranor.cocovoice.utils.AppUtils;

public class SearchItem extends BaseListItem implements TimestampComparator.Timestamped {
    @SuppressWarnings("unused")
    private static final String TAG = "c";

    /**
     * Shared with subclasses; only onAttach checks it for null, and every other method
     * dereferences it directly.
     */
    protected SearchModel model;

    protected String keyword;

    protected Context context;

    /**
     * Zero until setSortKey is called; getTimestamp returns it for TimestampComparator.
     */
    private long sortKey;

    public SearchItem(SearchModel model, String keyword, Context context) {
        super();
        this.model = model;
        this.keyword = keyword;
        this.context = context;
    }

    @Override
    public int getLayoutId() {
        // Type 6 gets its own layout; every other type uses the common search row.
        if (model.getType() == 6
                ) {
            return R.layout.list_item_search_publicaccount_from_server;
        }
        return R.layout.list_item_search;
    }

    @Override
    public void bindView(
            final ViewCache viewCache, int position, View convertView, ViewGroup parent) {
        TextView textViewName = viewCache.getView2(R.id.search_name);
        TextView textViewDesc = viewCache.getView2(R.id.search_msg);
        ImageView stateImg = viewCache.getView2(R.id.item_ic_group);
        // Clears the name first, so on a recycled row the model writes into an empty view.
        AppUtils.resetText(textViewName);
        model.bindView(keyword, textViewName, textViewDesc, context);

        ContactAvatarWidget buddyImage = viewCache.getView2(R.id.search_avatar);
        // A public account avatar takes priority; otherwise the model's user and group go to the
        // widget.
        if (model.getPublicAccount() != null) {
            buddyImage.setPublicAccount(model.getPublicAccount());
        } else {
            buddyImage.setUserOrGroup(model.getUser(), model.getGroup());
        }
        stateImg.setVisibility(isOnlineFlagged() ? View.VISIBLE : View.GONE);
        stateImg.setImageResource(R.drawable.ic_group);
        View divider = viewCache.getView2(R.id.contact_bottom_divider);
        if (divider != null) {
            divider.setVisibility(getVisible() ? View.VISIBLE : View.INVISIBLE);
        }
    }

    protected boolean isOnlineFlagged() {
        // True only for a session or message model in mode 1; for example, a message model in mode
        // 0 gives false, and any other model class gives false whatever its mode.
        if ((model instanceof SessionSearchModel || model instanceof MessageSearchModel)
                && model.getMode() == 1) {
            return true;
        }
        return false;
    }

    @Override
    public View createView(
            Context context, ViewCache viewCache, int position, ViewGroup parent) {
        View view = super.createView(context, viewCache, position, parent);
        viewCache.setViewFor(view, R.id.search_name);
        viewCache.setViewFor(view, R.id.search_msg);
        viewCache.setViewFor(view, R.id.search_avatar);
        viewCache.setViewFor(view, R.id.item_ic_group);
        viewCache.setViewFor(view, R.id.contact_bottom_divider);
        TextView searchmsg = viewCache.getView2(R.id.search_msg);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        // A null model makes the tap do nothing.
        if (this.model == null) {
            return;
        }

        // Records a tracking action for this one id, then routing continues as for any other id.
        if (this.model.getId().equals("10000")) {
            UserActionTracker.recordAction(UserActionTracker.ACTION_2001);
        }

        // Types not listed here fall to the default case and do nothing.
        switch (this.model.getType()) {
            case 0:
                CallUtil.openChatSession(getContext(), this.model.getId());
                break;
            case 4:
                // Type 4 also passes the model mode along to the chat session opener.
                CallUtil.openChatSessionOfType(getContext(), this.model.getId(), this.model.getMode());
                break;
            case 2:
                CallUtil.openChatSessionType1(getContext(), this.model.getId());
                break;
            case 3:
                // Type 3 must carry a MessageSearchModel, or this cast throws ClassCastException.
                MessageSearchModel search = (MessageSearchModel) this.model;
                // A single match opens the chat directly; otherwise show the matching messages
                if (search.hasSingleMessage()) {
                    Intent intent = CallUtil.buildChatIntent(getContext(), search.getId(), search.getMode());
                    intent.putExtra("CHAT_SEARCHKEY_ROWID", search.getTime());
                    CallUtil.startChatIntent(getContext(), intent);
                } else {
                    // For several matches, the keyword and the whole model go to the screen opened
                    // for code 102; putExtra accepts the model only because it is Serializable or
                    // Parcelable.
                    Intent intent = new Intent();
                    intent.putExtra("search_key", this.keyword);
                    intent.putExtra("search_msg", search);
                    MainTabNavigator.open(context, 102, intent);
                }
                break;
            case 6:
            case 5:
                // Types 5 and 6 act only when a public account is present. A followed account
                // opens its chat, an unfollowed one opens the page for code 14 with its pid, and
                // with no account nothing happens.
                if (this.model.getPublicAccount() != null) {
                    if (this.model.getPublicAccount().isFollow()) {
                        CallUtil.openChatSessionType2(getContext(), this.model.getId());
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("cocoIdIndex", this.model.getPublicAccount().getPid());
                        intent.putExtra("intent_switchfragment_key", false);
                        MainTabNavigator.open(context, 14, intent);
                    }
                }
                break;
            default:
                break;
        }
    }

    private Context getContext() {
        return context;
    }

    @Override
    public String getKey() {
        // If normalizeKey yields null, the key falls back to an empty string, so callers never
        // receive null from getKey.
        String key = AppUtils.normalizeKey(model.getDisplayName2());
        return key == null ? "" : key;
    }

    @Override
    public String getId() {
        // The id is the model's spelling, not the model id that onAttach routes on.
        return model.getSpelling();
    }

    @Override
    public long getTimestamp() {
        return sortKey;
    }

    public void setSortKey(long sortKey) {
        this.sortKey = sortKey;
    }
}
