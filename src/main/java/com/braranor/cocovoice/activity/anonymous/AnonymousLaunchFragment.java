/*
 * Screen where the user writes anonymous investigation text, publishes it, then shares the
 * returned link. Typing updates a "n/300" counter, enables the share button from 10 characters on,
 * and saves the text as a draft in preferences, which initViews restores on the next open. The
 * share button opens ShareMediaDialog, whose onShare callback stores the chosen target and type,
 * calls commitHost and sends the publish RPC. The result comes back as a broadcast: on code 600
 * handleBroadcast clears the draft and sends the text plus link to the chosen app, the clipboard
 * or the system chooser; any other code shows a network error toast.
 */
package com.braranor.cocovoice.activity.anonymous;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obrilia.android.util.AZusLog;
import com.braranor.baba.BabaApplication;
import com.braranor.baba.R;
import com.braranor.cocovoice.activity.base.ActionBarBaseFragment;
import com.braranor.cocovoice.bizlogicservice.MiscRpcRequests;
import com.braranor.cocovoice.uiwidget.ShareMediaDialog;
import com.braranor.cocovoice.utils.AppUtils;

public class AnonymousLaunchFragment extends ActionBarBaseFragment
        implements ShareMediaDialog.ShareListener{

    private TextView countText;
    private EditText inputEdit;
    private Button shareButton;
    private ShareMediaDialog shareDialog;
    /**
     * Set in onShare and read when the publish result arrives; when it is null, shareType decides
     * how the text is shared.
     */
    private ResolveInfo selectedTarget;


    /**
     * targetID from the dialog, used only when selectedTarget is null: "1" copies to the clipboard
     * and "2" opens the system chooser.
     */
    private String shareType;
    /**
     * Link returned by a successful publish, which getChatId also exposes; it stays null until
     * then.
     */
    private String shareLink;

    @Override
    public int getFragmentKey() {
        return 251;
    }

    @Override
    protected void addReceiverActions(IntentFilter intentFilter) {
        // Registers for the broadcast that handleBroadcast treats as the publish result.
        intentFilter.addAction("action_publishanonymousinvestigation_end");
    }

    @Override
    protected void handleBroadcast(Context context, Intent intent) {
        super.handleBroadcast(context, intent);

        String action = intent.getAction();
        AZusLog.d("AnonymousLaunchFragment", "action == " + action);
        if ("action_publishanonymousinvestigation_end".equals(action)) {
            dismissLoading();
            // An intent without extra_code defaults to 601 and is handled as an error.
            int httpErrorCode = intent.getIntExtra("extra_code", 601);
            int transactionId = intent.getIntExtra("code",0);
            switch (httpErrorCode) {
                case 600:
                    // Clearing the draft on success means the next createView opens with an empty
                    // editor.
                    BabaApplication.getPreferences().putString("prefrence_anonymousinvestigation_draft","");
                    String link = intent.getStringExtra("share_link");

                    shareLink = link;

                    // The share text is the typed body followed by sharetext2 formatted with the
                    // link, read from the editor when the result arrives.
                    String shareText = inputEdit.getText().toString()+AppUtils.formatString(R.string.baba_chats_anonymous_sharetext2, link);


                    if(!TextUtils.isEmpty(shareText)) {
                        // A concrete app picked in the dialog gets an explicit ACTION_SEND intent,
                        // addressed by its package and activity name.
                        if(selectedTarget!=null ) {
                            Intent i = new Intent(android.content.Intent.ACTION_SEND);
                            i.setPackage(selectedTarget.activityInfo.packageName);
                            i.setClassName(selectedTarget.activityInfo.packageName, selectedTarget.activityInfo.name);
                            i.putExtra(Intent.EXTRA_TEXT, shareText);

                            Uri imageUri = getResourceUri(this.getContext(),
                                    R.drawable.icon);
                            i.putExtra(android.content.Intent.EXTRA_STREAM, imageUri);
                            i.setType("text/plain");
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            this.getContext().startActivity(i);
                        }
                        else if ("1".equals(shareType)) {
                            ClipboardManager clipboard = (ClipboardManager) getContext()
                                    .getSystemService(Context.CLIPBOARD_SERVICE);
                            clipboard.setText(shareText);
                            showShortToast(R.string.baba_grpinvite_linkclip);
                        }
                        else if ("2".equals(shareType)) {
                            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                            shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                            shareIntent.setType("text/plain");
                            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity2(Intent.createChooser(shareIntent,"Share SOMA Media"));
                        }
                    }
                    // Runs after every success path, including when no share branch matched.
                    collapseContainer();
                    break;
                case 601:
                    // Both 601 and any unrecognised code show the same network error toast along
                    // with the transaction id.
                    showErrorToast(R.string.network_error,transactionId);
                    break;
                default:
                    showErrorToast(R.string.network_error,transactionId);
            }
        }
    }


    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.createView(inflater, container, savedInstanceState);
        // initViews adds the custom layout on top of the base view built by super.createView, so
        // it must run after that call.
        initViews();
        setupExtras();
        return view;
    }

    private void setupExtras() {

    }


    private void initViews(){


        final View view = this.addCustomView(R.layout.anonymous_launch_main);
        setTitleRes2(R.string.baba_chats_anonymous_title);
        setNavigationBackVisible(true);
        inputEdit = (EditText) view.findViewById(R.id.anonymous_edit);
        countText = (TextView) view.findViewById(R.id.anonymous_text_num);
        shareButton = (Button)view.findViewById(R.id.share_btn);


        inputEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }



            @Override
            public void afterTextChanged(Editable s) {
                // Guards against the watcher firing before the views are bound.
                if(inputEdit == null || countText == null)
                    return;

                // Empty text shows "0/300" and disables the button; otherwise the length is shown,
                // so 12 characters gives "12/300".
                if(TextUtils.isEmpty(inputEdit.getText().toString())){
                    countText.setText("0/300");
                    shareButton.setEnabled(false);
                }else {
                    countText.setText(inputEdit.getText().toString().length()+"/300");
                }

                // The 10-character threshold overrides the empty case above: 9 characters disable
                // the button and 10 enable it.
                if(inputEdit.getText().toString().length()>=10){
                    shareButton.setEnabled(true);
                }else {
                    shareButton.setEnabled(false);
                }

                // Every edit saves the whole text as the draft, so leaving the screen keeps it.
                BabaApplication.getPreferences().putString("prefrence_anonymousinvestigation_draft",inputEdit.getText().toString());
            }
        });

        // Starts disabled; the draft restore below may enable it again.
        shareButton.setEnabled(false);

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // shareDialog is created further down in initViews, before any click can reach
                // this listener.
                shareDialog.show();
            }
        });





        shareDialog = new ShareMediaDialog(getContext(), R.style.ShareMediaDialog);
        shareDialog.setListener(this);
        shareDialog.setMimeType("text/plain");
        shareDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });


        //设置上次编辑的草稿

        String draft = BabaApplication.getPreferences().getString("prefrence_anonymousinvestigation_draft","");
        if(TextUtils.isEmpty(draft)){
            inputEdit.setText("");
            countText.setText("0/300");
        }else {

            // setText also fires the watcher added above, which already sets the counter and
            // button and saves the draft again; the lines below set the same values and move the
            // cursor to the end.
            inputEdit.setText(draft);

            countText.setText(inputEdit.getText().toString().length()+"/300");
            inputEdit.setSelection(inputEdit.getText().toString().length());
            if(inputEdit.getText().toString().length()>=10){
                shareButton.setEnabled(true);
            }else {
                shareButton.setEnabled(false);
            }

        }

    }

    @Override
    public String getChatId() {
        // Returns null until a publish has succeeded and shareLink is set.
        return shareLink;
    }

    @Override
    public void onShare(ResolveInfo target, String targetID, String targetName) {
        // Target and type are stored before the RPC, so the result handler knows where to send the
        // text.
        selectedTarget = target;
        shareType = targetID;
        commitHost();
        // Publishes the current editor text; the outcome arrives only through the registered
        // broadcast.
        MiscRpcRequests.publishAnonymousInvestigation(inputEdit.getText().toString());
    }

    private static Uri getResourceUri(Context context, int resId) {
        return Uri.parse("android.resource://" + context.getPackageName()
                + "/" + resId);
    }
}
