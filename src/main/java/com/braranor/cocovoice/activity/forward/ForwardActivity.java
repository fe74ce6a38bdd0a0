/*
 * Collects the messages from the intent and finishes at once when there are none. Otherwise it
 * builds a two-tab screen in code: a tab row, and a frame container whose fragment showTab swaps.
 * Both fragments report a choice through the listener methods, and all of them lead into
 * confirmForward with a target id, a name and a type. On OK, forwardTo sends the messages in list
 * order and closes the screen.
 */
package com.braranor.cocovoice.activity.forward;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.ActionBarBaseActivity;
import com.braranor.cocovoice.activity.chat.voip.ChatMessageSender;
import com.braranor.cocovoice.dao.model.GroupModel;
import com.braranor.cocovoice.dao.model.UserModel;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;
import com.braranor.cocovoice.dao.model.chatmessage.WebclipChatMessage;
import com.braranor.cocovoice.uiwidget.dialog.AlertDialogBuilder;
import com.braranor.cocovoice.utils.TrackingUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks the chat that one message ("forward_msg") or several ("forward_msglist") are forwarded
 * to: a recent chat or a contact / favourite group. After the user confirms the target, each
 * message is sent to it as a new message and the screen finishes with RESULT_OK, which callers
 * started with request code 9010 answer with a "sent" tip. "forward_from" 1 marks a web page
 * shared from the in-app browser or the news reader; its link is tracked as forwarded.
 */
public class ForwardActivity extends ActionBarBaseActivity implements
        ForwardSessionFragment.OnSessionSelectedListener, ForwardContactFragment.OnForwardTargetListener {

    /**
     * readMessages fills it in onCreate: the single message first, then the list entries in their
     * order.
     */
    private final List<ChatMessageModel> messages = new ArrayList<ChatMessageModel>();
    private int forwardFrom;
    private TextView recentTab;
    private TextView contactsTab;
    private int containerId;
    private ForwardSessionFragment sessionFragment;
    private ForwardContactFragment contactFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the empty check. A launch with neither extra, or with only non-message
        // entries, finishes without showing anything.
        readMessages();
        if (messages.isEmpty()) {
            finish();
            return;
        }
        forwardFrom = getIntent().getIntExtra("forward_from", 0);
        setTitle(R.string.chat_forward);
        setSubContentView(createContent());

        // The fragments are created after setSubContentView, whose content sets containerId and
        // the two tabs, and before showTab(0), which needs all of them.
        sessionFragment = new ForwardSessionFragment();
        sessionFragment.setSessionListener(this);
        contactFragment = new ForwardContactFragment();
        contactFragment.setOnForwardTargetListener(this);
        showTab(0);
    }

    @SuppressWarnings("unchecked")
    private void readMessages() {
        Serializable single = getIntent().getSerializableExtra("forward_msg");
        if (single instanceof ChatMessageModel) {
            // Both extras are read, so an intent that carries both forwards the single message
            // first and then the list.
            messages.add((ChatMessageModel) single);
        }
        Serializable list = getIntent().getSerializableExtra("forward_msglist");
        if (list instanceof List) {
            for (Object o : (List<Object>) list) {
                // Entries of other types are dropped; for example, a list of three with one
                // non-ChatMessageModel entry forwards two messages.
                if (o instanceof ChatMessageModel) {
                    messages.add((ChatMessageModel) o);
                }
            }
        }
    }

    private View createContent() {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        LinearLayout tabs = new LinearLayout(this);
        tabs.setOrientation(LinearLayout.HORIZONTAL);
        tabs.setBackgroundColor(getResources().getColor(R.color.color_009bdf));
        recentTab = createTab(R.string.tab_chats, 0);
        contactsTab = createTab(R.string.Contacts, 1);
        tabs.addView(recentTab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        tabs.addView(contactsTab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        root.addView(tabs, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        FrameLayout container = new FrameLayout(this);
        // The container is built in code, so its id is generated at runtime, and the fragment
        // transactions in showTab find the container by this id.
        containerId = View.generateViewId();
        container.setId(containerId);
        // A height of 0 with weight 1 lets the container take all the height left below the tab
        // row.
        root.addView(container, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        return root;
    }

    private TextView createTab(int titleRes, final int index) {
        TextView tab = new TextView(this);
        tab.setText(titleRes);
        tab.setGravity(Gravity.CENTER);
        // 12 dp in pixels; for example, 36 px at density 3.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        tab.setPadding(0, padding, 0, padding);
        tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(index);
            }
        });
        return tab;
    }

    private void showTab(int index) {
        Fragment fragment = index == 0 ? sessionFragment : contactFragment;
        // commitAllowingStateLoss lets the switch go through even after the activity state has
        // been saved, but that switch is then not kept in the saved state.
        getSupportFragmentManager().beginTransaction().replace(containerId, fragment).commitAllowingStateLoss();
        recentTab.setTextColor(getResources().getColor(index == 0 ? R.color.white : R.color.white_alpha66));
        contactsTab.setTextColor(getResources().getColor(index == 1 ? R.color.white : R.color.white_alpha66));
    }

    @Override
    public void onSessionSelected(long id, String name, int type) {
        confirmForward(id, name, type);
    }

    @Override
    public void onUserSelected(UserModel user) {
        // Users are forwarded as type 0 and groups as type 1, the two types confirmForward
        // handles. Session rows pass their own type through unchanged.
        confirmForward(user.getUserId(), user.getDisplayName(), 0);
    }

    @Override
    public void onGroupSelected(GroupModel group) {
        confirmForward(group.getId(), group.getDisplayName(), 1);
    }

    /**
     * Asks "Send to NAME?"; on OK the messages go to the target (type 0 a user, 1 a group).
     */
    private void confirmForward(final long targetId, String name, final int type) {
        // A null name shows as an empty string in the prompt rather than as "null".
        AlertDialogBuilder.create(this)
                .setMessage(getString(R.string.forward_send_confirm, name == null ? "" : name))
                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // forwardTo closes the activity, while Cancel only closes the dialog and
                        // leaves the picker open for another choice.
                        forwardTo(targetId, type);
                    }
                })
                .setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .build().show();
    }

    private void forwardTo(long targetId, int type) {
        for (ChatMessageModel message : messages) {
            ChatMessageSender.sendMessageModel(targetId, message, type);
            // Only web clips are tracked, and only when forward_from is 1, with one call per
            // message. For example, two web clips plus a text message make two tracking calls.
            if (forwardFrom == 1 && message instanceof WebclipChatMessage) {
                TrackingUtil.trackForward(((WebclipChatMessage) message).getUrl());
            }
        }
        // Set before finish so that the caller receives RESULT_OK.
        setResult(RESULT_OK);
        finish();
    }
}
