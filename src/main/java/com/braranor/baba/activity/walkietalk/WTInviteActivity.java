/*
 * Shows an invitation to a walkie-talkie room and lets the user accept or decline it. onCreate
 * prepares the window, resolves the room from the KEY_ROOMID extra and closes the screen if there
 * is none; otherwise it fills in the inviter's name and avatar. Accept opens WalkieTalkieActivity
 * and calls acceptRoom, decline calls rejectRoom, and an ACTION_BIBI_FINISHACTIVITY local
 * broadcast just closes the screen. Every exit goes through finish, which clears the manager's
 * current room unless CallStateManager reports a walkie-talk as active.
 */
package com.braranor.baba.activity.walkietalk;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.CocoBaseActivity;
import com.braranor.cocovoice.activity.cache.UserDataManager;
import com.braranor.cocovoice.activity.chat.voip.CallUtil;
import com.braranor.cocovoice.bizlogicservice.BibiTalkManager;
import com.braranor.cocovoice.bizlogicservice.CallStateManager;
import com.braranor.cocovoice.dao.model.UserModel;
import com.braranor.cocovoice.uiwidget.ContactAvatarWidget;

public class WTInviteActivity extends CocoBaseActivity implements View.OnClickListener {
    private TextView acceptButton;
    private TextView declineButton;
    private TextView inviteText;
    private ContactAvatarWidget inviterAvatar;
    private com.braranor.baba.activity.walkietalk.BibiTalkManager room;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView because supportRequestWindowFeature inside it must be called
        // before any content is set.
        setupLockScreenWindow();
        setContentView(R.layout.activity_wt_invite);
        // Returning right after finish keeps findViews and showInviter from running, so both can
        // rely on room being non-null.
        if (!loadRoom()) {
            finish();
            return;
        }
        CallUtil.refreshChatFragment();
        CallUtil.refreshChatMessages();
        findViews();
        showInviter();
    }

    private void setupLockScreenWindow() {
        getWindow().addFlags(1024);
        getWindow().addFlags(524288);
        getWindow().addFlags(2097152);
        getWindow().addFlags(128);
        getWindow().setType(2010);
        supportRequestWindowFeature(1);
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
    }

    private boolean loadRoom() {
        boolean okToFinish = false;
        // A missing extra yields -1. Any id of 0 or below is rejected without a lookup.
        int roomId = getIntent().getIntExtra("KEY_ROOMID", -1);
        if (roomId <= 0) {
            okToFinish = true;
        } else {
            this.room = BibiTalkManager.getInstance().getRoomById(roomId);
            if (this.room == null) {
                okToFinish = true;
            }
        }
        // True only when a positive id resolves to a room. For example, KEY_ROOMID 7 with no room
        // stored under 7 gives false.
        return !okToFinish;
    }

    private void findViews() {
        this.inviterAvatar = (ContactAvatarWidget) findViewById(R.id.invite_avatar);
        this.acceptButton = (TextView) findViewById(R.id.invite_btn_accept);
        this.declineButton = (TextView) findViewById(R.id.invite_btn_decline);
        this.inviteText = (TextView) findViewById(R.id.invite_text);
        this.acceptButton.setOnClickListener(this);
        this.declineButton.setOnClickListener(this);
    }

    private void showInviter() {
        this.room.getTalkerId();
        UserModel user = UserDataManager.getUser(this.room.getTalkerId());
        // With no cached user, the text and avatar keep their layout defaults.
        if (user != null) {
            String name = user.getDisplayName();
            // Names longer than 10 characters are cut. A 14-character name shows its first 10
            // characters plus "...", while a name of exactly 10 characters is left whole.
            if (!(TextUtils.isEmpty(name) || name.length() <= 10)) {
                name = name.substring(0, 10) + "...";
            }
            this.inviteText.setText(getString(R.string.sem_invited, new Object[]{name}));
            this.inviterAvatar.setUser(user);
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.push_down_behind, R.anim.fade_out);
        // This runs after super.finish, on every exit path: accept, decline and the broadcast.
        if (!CallStateManager.getInstance().isWalkieTalkActive()) {
            BibiTalkManager.getInstance().resetCurrentRoom();
        }
    }

    @Override
    public void finishActivity() {
    }

    @Override
    protected boolean canShowAds() {
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.invite_btn_accept:
                acceptInvite();
                return;
            case R.id.invite_btn_decline:
                declineInvite();
                return;
            default:
                return;
        }
    }

    private void acceptInvite() {
        if (this.room != null) {
            Intent intent = new Intent(this, WalkieTalkieActivity.class);
            // The channel id goes under KEY_ROOMID, which WalkieTalkieActivity's incoming branch
            // passes to getRoomById.
            intent.putExtra("KEY_ROOMID", this.room.getChannelId());
            startActivity(intent);
            // finish, with its reset check, runs before acceptRoom is called.
            finish();
            BibiTalkManager.acceptRoom(this.room);
        }
    }

    private void declineInvite() {
        // There is no null check here: room is always set once onCreate has got past loadRoom.
        BibiTalkManager.rejectRoom(this.room);
        finish();
    }

    @Override
    protected void registerExtraActions(IntentFilter filter) {
        super.registerExtraActions(filter);
        // A null filter is skipped, so the finish broadcast is then not registered.
        if (filter != null) {
            filter.addAction("ACTION_BIBI_FINISHACTIVITY");
        }
    }

    @Override
    protected void onLocalBroadcast(Context context, Intent intent) {
        super.onLocalBroadcast(context, intent);
        if (intent != null) {
            String action = intent.getAction();
            if ("ACTION_BIBI_FINISHACTIVITY".equals(action)) {
                finish();
            }
        }
    }
}
