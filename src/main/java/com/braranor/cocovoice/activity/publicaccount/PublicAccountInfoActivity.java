/*
 * Shows the profile screen of one public account, whose id comes from the "cocoIdIndex" intent
 * extra. onCreate2 loads the model, and id 10001 takes a separate SomaNews path. createView then
 * builds the widgets and listeners in initViews, and updateView fills them from the account field.
 * Subscribe, unsubscribe, receive-message, block and clear-history actions go to services. Results
 * come back as broadcasts registered in addReceiverActions, and handleBroadcast shows errors,
 * resets switches, or swaps in a newer account model and redraws.
 */
package com.braranor.cocovoice.activity.publicaccount;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrilia.android.util.AZusLog;
import com.obrilia.android.util.JSONUtils;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.ActionBarBaseFragment;
import com.braranor.cocovoice.activity.cache.BlockListHelper;
import com.braranor.cocovoice.activity.cache.PublicAccountHelper;
import com.braranor.cocovoice.activity.cache.SilentUserHelper;
import com.braranor.cocovoice.activity.cache.UserDataManager;
import com.braranor.cocovoice.activity.chat.ChatLinkActivity;
import com.braranor.cocovoice.activity.chat.contactcard.model.OfficialCard;
import com.braranor.cocovoice.activity.chat.util.ChatConstants;
import com.braranor.cocovoice.activity.chat.voip.CallUtil;
import com.braranor.cocovoice.activity.forward.ForwardActivity;
import com.braranor.cocovoice.bizlogicservice.impl.FriendShipServiceImpl;
import com.braranor.cocovoice.bizlogicservice.impl.socket.OfficialAccountService;
import com.braranor.cocovoice.dao.model.PublicAccountModel;
import com.braranor.cocovoice.dao.model.SomaNewsModel;
import com.braranor.cocovoice.dao.model.chatmessage.ChatMessageModel;
import com.braranor.cocovoice.dao.model.chatmessage.OfficialCardChatMessage;
import com.braranor.cocovoice.uiwidget.ContactAvatarWidget;
import com.braranor.cocovoice.uiwidget.dialog.AlertDialogBuilder;
import com.braranor.cocovoice.utils.AppUtils;
import com.braranor.cocovoice.utils.emoji.EmojiManager;

import java.util.Set;

public class PublicAccountInfoActivity extends ActionBarBaseFragment
{
    private static final String TAG = "a";
    private ContactAvatarWidget avatar;
    private TextView titleView;
    private TextView descView;
    private TextView introView;
    private SwitchCompat receiveMsgSwitch;
    private TextView historyView;
    private TextView clearHistoryView;
    private RelativeLayout receiveMsgLayout;
    private Button actionButton;
    private Drawable verifiedIcon;

    /**
     * Holds the confirmation dialog in use. The unfollow and clear-history dialogs both check it,
     * so a second one is not opened while one is showing.
     */
    private AlertDialog dialog = null;

    /**
     * Set to -1 when the extra is missing, in which case loadAccount destroys the fragment.
     */
    private long publicAccountId;
    private PublicAccountModel account;
    private ChatMessageModel shareMessage;
    /**
     * True only for id 10001. It routes the receive switch through the block list, hides the
     * button and history link, and shows the clear-history row.
     */
    private boolean somaNews = false;
    private RelativeLayout muteLayout;
    private SwitchCompat muteSwitch;



    /**
     * initViews reads account, somaNews and shareMessage, so loadAccount must have run before the
     * views are built.
     */
    @Override
    public void onCreate2(Bundle savedInstanceState) {
        super.onCreate2(savedInstanceState);
        AZusLog.e(TAG, "oncreate");
        loadAccount();
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        // Returns null instead of building views once the fragment is destroyed.
        if (isDestroyed()) {
            return null;
        }
        View rootView = super.createView(inflater, container, bundle);
        initViews(rootView);
        return rootView;
    }

    /**
     * For id 10001 it returns right after creating the SomaNewsModel, so shareMessage stays null
     * and no profile request is sent. For other ids the model comes from PublicAccountHelper. A
     * profile request goes out when KEY_REQUEST_INFO is true or absent, or when no model was
     * found.
     */
    private void loadAccount(){

        publicAccountId = getIntent2().getLongExtra("cocoIdIndex",-1);
        if(publicAccountId==-1){
            destroyFragment();
            return;
        }

        if(publicAccountId==10001){
            somaNews = true;
            account = new SomaNewsModel();
            return;
        }else {
            account = PublicAccountHelper.getPublicAccount(publicAccountId);
            if (account == null)
                commitHost();
        }
        // A message passed in this extra is forwarded as is by Share; without it, Share builds an
        // official card on first use.
        shareMessage = (ChatMessageModel) getIntent2().getSerializableExtra("INTENT_PUBLICACCOUNT_MSG");

        if( getIntent2().getBooleanExtra("KEY_REQUEST_INFO",true)|| account == null){
            OfficialAccountService.getInstance().acquireOfficialProfile(publicAccountId,0);
        }
    }


    /**
     * Adds the info layout, looks up the widgets, wires every listener, and picks the SomaNews or
     * regular layout before the first updateView.
     */
    private void initViews(View contentView){
        addCustomView(R.layout.publicaccount_info);
        setNavigationBackVisible(true);

        avatar = (ContactAvatarWidget)contentView.findViewById(R.id.public_account_logo);
        titleView = (TextView)contentView.findViewById(R.id.public_account_title);
        descView = (TextView)contentView.findViewById(R.id.public_account_des);
        introView = (TextView)contentView.findViewById(R.id.public_account_intro);
        receiveMsgSwitch = (SwitchCompat)contentView.findViewById(R.id.public_account_rece_msg);
        historyView = (TextView)contentView.findViewById(R.id.public_account_history);
        actionButton = (Button)contentView.findViewById(R.id.public_account_btn);
        receiveMsgLayout = (RelativeLayout)contentView.findViewById(R.id.receMsg_layout);
        clearHistoryView = (TextView)contentView.findViewById(R.id.soma_news_clear_history);
        muteLayout = (RelativeLayout) contentView.findViewById(R.id.pbainfo_mute_layout);
        muteSwitch = (SwitchCompat) contentView.findViewById(R.id.checkbox_mute);

        // Both rows start hidden. updateView shows them for a followed account, and shows the
        // receive row for a SomaNews model too.
        receiveMsgLayout.setVisibility(View.GONE);
        muteLayout.setVisibility(View.GONE);
        historyView.setVisibility(View.VISIBLE);


        historyView.setText(R.string.baba_pubacc_viewhistory);

        // The Share, clear-history and unsubscribe items are added only for an account that is
        // loaded, followed and not SomaNews at this point. Later model updates do not add them.
        if(account!=null && account.isFollow() && !somaNews){
            addMenuItem(0, new MenuItemInfo(0, R.string.Share, R.drawable.settings, MenuItem.SHOW_AS_ACTION_IF_ROOM,
                    new MenuItemListener() {
                        @Override
                        public void onActionSelected() {
                            // The card message is built once and kept in shareMessage, so later
                            // shares reuse the same message.
                            if(shareMessage == null){
                                OfficialCardChatMessage contact = new OfficialCardChatMessage();
                                contact.setContactJson(buildContactJson());
                                shareMessage = contact;
                                AZusLog.d(TAG, "send = " + contact.toString());
                            }
                            Intent intent = new Intent();
                            intent.putExtra("forward_msg", shareMessage);
                            intent.setClass(activity, ForwardActivity.class);
                            startActivityForResult(intent,9010);
                        }
                    }) );

            addMenuItem(1, new MenuItemInfo(1, R.string.chats_settings_clear_history, R.drawable.settings, MenuItem.SHOW_AS_ACTION_IF_ROOM,
                    new MenuItemListener() {
                        @Override
                        public void onActionSelected() {
                            showClearHistoryDialog();
                        }
                    }) );
            addMenuItem(2, new MenuItemInfo(2, R.string.opinion_unsubscribe, R.drawable.settings, MenuItem.SHOW_AS_ACTION_IF_ROOM,
                    new MenuItemListener() {
                        @Override
                        public void onActionSelected() {

                            // The unsubscribe dialog reads the account name, so it opens only for
                            // a loaded, followed account.
                            if(account==null)
                                return;
                            if(account.isFollow()){
                                showUnfollowDialog();
                            }
                        }
                    }));
            refreshMenu();
        }

        AppUtils.setOnCheckedChangeListener(muteSwitch, new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AZusLog.d(TAG, "dianj  isChecked == " + isChecked);
                 // Writes the new mute state for the account's pid. When action_update_user_silent
                 // arrives with any errcode but 505, handleBroadcast resyncs the switch from
                 // SilentUserHelper.
                 UserDataManager.setUserFlag(account.getPid(), isChecked);
            }
        });
        AppUtils.setOnCheckedChangeListener(receiveMsgSwitch, new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A regular account changes its receive setting through OfficialAccountService.
                // For SomaNews the switch means blocking: checked unblocks the contact and
                // unchecked blocks it, and the outcome arrives as action_blockContact_end.
                if(!somaNews)
                    OfficialAccountService.getInstance().alterReceiveOfficialMessage(publicAccountId,isChecked);
                else{
                    if(isChecked)
                        FriendShipServiceImpl.getInstance().unblockContact(publicAccountId);
                    else
                        FriendShipServiceImpl.getInstance().blockContact(publicAccountId);
                }

            }
        });
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (account != null) {
                    // A followed account opens its chat and removes this screen. Otherwise a
                    // subscribe request is sent, and ACTION_SUBSCRIBE in handleBroadcast decides
                    // what follows.
                    if(account.isFollow()){
                        CallUtil.openChatSession(activity,String.valueOf(account.getPid()));
                        removeSelfFromContainer();

                    }else{
                        commitHost();
                        OfficialAccountService.getInstance().subscribe(publicAccountId);
                    }

                }
            }
        });

        historyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (account != null) {
                    // The account's history URL opens inside ChatLinkActivity instead of an
                    // outside handler.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(account
                            .getHistory_url()));
                    intent.setClass(getContext(), ChatLinkActivity.class);
                    startActivity2(intent);
                }
            }
        });
        clearHistoryView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showClearHistoryDialog();
            }
        });
        if(somaNews){
            actionButton.setVisibility(View.GONE);
            historyView.setVisibility(View.GONE);
            clearHistoryView.setVisibility(View.VISIBLE);
        }else{
            actionButton.setVisibility(View.VISIBLE);
            clearHistoryView.setVisibility(View.GONE);
        }

        // Loaded before updateView, which sets its bounds and places it beside the title.
        verifiedIcon = getResources2().getDrawable(R.drawable.ic_verified_account);
        updateView();
        // The fixed SomaNews texts overwrite the description that updateView just set from the
        // model.
        if(somaNews)
            bindSomaIntro();

        refreshMuteState();
    }

    /**
     * Sets the mute switch from SilentUserHelper's state for the account pid, and does nothing
     * while account is null.
     */
    private void refreshMuteState(){

        if (account == null)
            return;
        if (SilentUserHelper.isSilentUser(account.getPid(), 0)) {
            muteSwitch.setChecked(true);
        } else {
            muteSwitch.setChecked(false);
        }

    }

    private void bindSomaIntro(){

        descView.setText(getResources2().getString(R.string.baba_somanews_introduction));
        introView.setText(getResources2().getString(R.string.baba_common_introduction));
    }

    /**
     * Clears the chat history for the account pid, passing 0 for SomaNews and 2 otherwise, then
     * collapses the container.
     */
    private void sendClearHistory(){

        if(account==null)
            return;
        CallUtil.clearChatHistoryForContext(activity,account.getPid(), somaNews ?0:2);
        collapseContainer();

    }
    /**
     * The positive button calls commitHost and then sends the unsubscribe request, whose result
     * arrives as ACTION_UNSUBSCRIBE. Returns early while another dialog is showing.
     */
    private void showUnfollowDialog(){
        if (dialog != null && dialog.isShowing())
            return;
        dialog = AlertDialogBuilder.from(activity)
                .setTitle(R.string.confirm_tag)
                .setMessage(AppUtils.getFormatString(R.string.baba_pubacc_unfollow_alert, new Object[]{account
                        .getName()}))
                .setPositiveButton(R.string.confirm_tag, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialog.dismiss();
                        commitHost();

                        OfficialAccountService.getInstance().unsubscribe(publicAccountId);
                    }
                })
                .setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialog.dismiss();
                    }
                })
                .create();
        dialog.show();
    }

    /**
     * Uses the same single-dialog guard as showUnfollowDialog. Confirming runs sendClearHistory,
     * and cancelling only dismisses the dialog.
     */
    private void showClearHistoryDialog(){

        if (dialog != null && dialog.isShowing())
            return;
        dialog = AlertDialogBuilder.from(activity)
                .setTitle(R.string.confirm_tag)
                .setMessage(AppUtils.getFormatString(R.string.baba_pubacc_clrmsghistory, new Object[]{account
                        .getName()}))
                .setPositiveButton(R.string.confirm_tag, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialog.dismiss();
                        sendClearHistory();
                    }
                })
                .setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialog.dismiss();
                    }
                })
                .create();
        dialog.show();
    }




    /**
     * Copies pid, avatar, description and name into an OfficialCard and serializes it with
     * JSONUtils. Returns an empty string when account is null.
     */
    private String buildContactJson(){

        if(account!=null) {
            OfficialCard contact = new OfficialCard();
            contact.officialUid = account.getPid();
            contact.officialAvatar = account.getPreAvatar();
            contact.officialDescr = account.getDescribe();
            contact.officialName = account.getName();

            return JSONUtils.toJson(contact);
        }

        return "";
    }

    /**
     * Redraws from the current account, and runs again whenever a newer model for this pid
     * replaces it. Following decides the button text and whether the receive and mute rows show. A
     * SomaNews model always shows the receive row, even when not followed.
     */
    private void updateView(){
        if(account==null)
            return;
        setTitle2(account.getName());
        avatar.setPublicAccount(account);
        if( !TextUtils.isEmpty(account.getName())){
            EmojiManager.setEmojiText(titleView, account.getName());

            // setCompoundDrawables draws at the drawable's current bounds, so they are set to its
            // minimum size first. The icon is added only when the name is not empty.
            verifiedIcon.setBounds(0, 0, verifiedIcon.getMinimumWidth(), verifiedIcon.getMinimumHeight());
            titleView.setCompoundDrawables(null, null, verifiedIcon, null);
            titleView.setCompoundDrawablePadding((int) AppUtils.dpToPx(4.0F));
        }

        EmojiManager.setEmojiText(descView, account.getDescribe());
        refreshReceiveMsg();
        if(account.isFollow()){
            actionButton.setText(R.string.baba_publicaccount_enter);
            receiveMsgLayout.setVisibility(View.VISIBLE);
            muteLayout.setVisibility(View.VISIBLE);
        }else{
            actionButton.setText(R.string.opinion_subscribe);
            receiveMsgLayout.setVisibility(View.GONE);
            muteLayout.setVisibility(View.GONE);
        }

        if(account.isSomaNews()){
            receiveMsgLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * For SomaNews the switch is on while the pid is not on the block list; otherwise it mirrors
     * the model's receive flag. After a failure it puts the switch back, undoing the user's
     * toggle.
     */
    private void refreshReceiveMsg(){

        if(somaNews)
            receiveMsgSwitch.setChecked(!BlockListHelper.isBlocked(account.getPid()));
        else
            receiveMsgSwitch.setChecked(account.isReceiveMsg());
    }



    /**
     * An IntentFilter only requires an intent's categories to be among its own. So the plain
     * result actions, sent without categories, still match after the two table categories are
     * added.
     */
    @Override
    protected void addReceiverActions(IntentFilter intentfilter)
    {
        super.addReceiverActions(intentfilter);
        intentfilter.addAction("ACTION_SUBSCRIBE");
        intentfilter.addAction("ACTION_UNSUBSCRIBE");
        intentfilter.addAction("ACTION_ALERTRECEIVE_OFFICALMSG");
        intentfilter.addAction("ACTION_ACQUIRE_OFFICALPROFILE");
        intentfilter.addAction("kDAOAction_CocoPublicTable");
        intentfilter.addCategory("kDAOCategory_RowReplace");
        intentfilter.addCategory("kDAOCategory_RowRemove");
        intentfilter.addAction("action_blockContact_end");
        intentfilter.addAction("action_update_user_silent");
    }

    @Override
    protected void handleBroadcast(Context context, Intent intent)
    {
        super.handleBroadcast(context, intent);
        String action = intent.getAction();
        AZusLog.d(TAG,"action == "+action);

        // errcode defaults to 166 when absent. Only 165 opens the public-account chat and closes
        // this screen; any other value shows a network error toast with the code extra.
        if ("ACTION_SUBSCRIBE".equals(action)) {
            dismissLoading();
            int errcode = intent.getIntExtra("extra_errcode", 166);
            int code = intent.getIntExtra("code",0);
            if(errcode == 165){
                CallUtil.openChatSessionOfType(activity,""+account.getPid(),ChatConstants.CHAT_TYPE_PUBLICACCOUNT);
                removeSelfFromContainer();

            }else {
                showErrorToast(R.string.network_error , code);
            }
        } else if ("ACTION_UNSUBSCRIBE".equals(action)) {
            // A 165 result changes nothing here; any other value shows the error toast.
            dismissLoading();
            int errcode = intent.getIntExtra("extra_errcode", 166);
            int code = intent.getIntExtra("code",0);
            if(errcode != 165)
                showErrorToast(R.string.network_error , code);

        }else if ("ACTION_ACQUIRE_OFFICALPROFILE".equals(action)) {
            // The screen collapses only when the request did not return 165 and no model is cached
            // for this id. A failed refresh of a cached account keeps the page.
            dismissLoading();
            int errcode = intent.getIntExtra("extra_errcode", 166);
            int code = intent.getIntExtra("code",0);
            if(errcode != 165 && PublicAccountHelper.getPublicAccount(publicAccountId)==null) {
                collapseContainer();
                showErrorToast(R.string.network_error, code);
            }
        }else if ("ACTION_ALERTRECEIVE_OFFICALMSG".equals(action)) {
            dismissLoading();
            int errcode = intent.getIntExtra("extra_errcode", 166);
            int code = intent.getIntExtra("code",0);
            if(errcode != 165){
                // On failure the switch is reset from the model, which still holds the old receive
                // flag.
                refreshReceiveMsg();
                showErrorToast(R.string.network_error , code);
            }
        }else if ("kDAOAction_CocoPublicTable".equals(action)) {
            Set<String> category = intent.getCategories();
            // Table broadcasts without categories are ignored, and the loading indicator is not
            // dismissed for them.
            if(category==null){

                return ;
            }
            dismissLoading();
            if(category.contains("kDAOCategory_RowReplace")){
                PublicAccountModel publicModel = (PublicAccountModel)intent.getExtras().get("COCOPUBLICMODEL");
                // Only a replaced row with this pid becomes the new account; rows for other
                // accounts are ignored.
                if(publicModel!=null&&publicModel.getPid() == publicAccountId ){
                    account = publicModel;
                    updateView();
                    refreshMuteState();
                    AZusLog.d(TAG,"public model chagne，刷新页面");
                }
            }else if(category.contains("kDAOCategory_RowRemove")){
            	 PublicAccountModel publicModel = (PublicAccountModel)intent.getExtras().get("COCOPUBLICMODEL");
            	 // When this account's row is removed, its chat history is cleared with type 2 and
            	 // the screen collapses.
            	 if(publicModel!=null&&publicModel.getPid() == publicAccountId ){
            		 CallUtil.clearChatHistory(activity, account.getPid(), 2, false);
                     collapseContainer();
                     AZusLog.d(TAG,"public model remove，刷新页面");
            	 }
            }
        }else if ("action_blockContact_end".equals(action)) {
            dismissLoading();
            // errorcode defaults to 2, which takes the network-error branch. A value of 1 sets the
            // model's receive flag from the block list's new state and shows a blocked or
            // unblocked toast.
            int errorcode = intent.getIntExtra("extra_errcode", 2);
            int code = intent.getIntExtra("code",0);
            switch (errorcode) {
                case 1:
                    if(BlockListHelper.isBlocked(publicAccountId)){
                        showShortToast(getString2(R.string.baba_tips_blocked));
                        account.setReceiveMsg(false);
                    }else{
                        showShortToast(getString2(R.string.unblock_user));
                        account.setReceiveMsg(true);
                    }
                    break;
                case 2:
                    refreshReceiveMsg();
                    showErrorToast(R.string.network_error , code);
                    break;
                default:
                    refreshReceiveMsg();
                    showErrorToast(R.string.network_error , code);
                    break;
            }
        }else if("action_update_user_silent".equals(intent.getAction())){

            // Defaults to 506. 505 leaves the switch as is, and every other value resyncs it from
            // SilentUserHelper.
            int errcode = intent.getIntExtra("action_updatefriendsilent_errcode", 506);
            switch (errcode) {
                case 505:
                    break;
                case 506:
                    refreshMuteState();
                    break;
                default:
                    refreshMuteState();
                    break;
            }
        }
    }

    @Override
    public int getFragmentKey() {
        return 14;
    }

}
