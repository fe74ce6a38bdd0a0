/*
 * Hosts the SDK's fragment screens in a single full-screen activity and fans events out to every
 * fragment registered in currentFragments: API results, keyboard changes, back-stack changes,
 * dialog clicks and back-press vetoes. Network requests go out through SDKApplication tagged with
 * a request id, and results come back as local broadcasts that LocalReceiver moves onto the UI
 * thread before handing them to the fragments. The receiver is registered only between onResume
 * and onPause. A shared overlay shows a please-wait dialog and rotates it to follow the device.
 * The activity ends itself, via failAndFinish or finish, when the window is in multi-window or
 * picture-in-picture mode.
 */
package com.nordeno.android.sdk.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nordeno.android.sdk.R;
import com.nordeno.android.sdk.SDKApplication;
import com.nordeno.android.sdk.api.arguments.ServiceArguments;
import com.nordeno.android.sdk.api.model.APIResponse;
import com.nordeno.android.sdk.helpers.AnimationsHelper;
import com.nordeno.android.sdk.helpers.BundleHelper;
import com.nordeno.android.sdk.helpers.ClientNotVerifiedException;
import com.nordeno.android.sdk.helpers.DateHelper;
import com.nordeno.android.sdk.helpers.ErrorHelper;
import com.nordeno.android.sdk.helpers.FragmentAnimations;
import com.nordeno.android.sdk.helpers.PreferencesHelper;
import com.nordeno.android.sdk.helpers.Utilities;
import com.nordeno.android.sdk.helpers.WindowHelper;
import com.nordeno.android.sdk.imageloader.RemoteImageView;
import com.nordeno.android.sdk.interfaces.IFragment;
import com.nordeno.android.sdk.interfaces.IFragmentNavigation;
import com.nordeno.android.sdk.interfaces.INordenoBase;
import com.nordeno.android.sdk.interfaces.OnDialogClickListener;
import com.nordeno.android.sdk.models.SDKResponse;
import com.nordeno.android.sdk.ui.fragments.BaseFragment;

import java.io.File;
import java.util.ConcurrentModificationException;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Subclasses may swap the layout, add broadcast actions and override the result hooks, but the
 * layout must contain every view id that onCreate looks up.
 */
public abstract class NordenoBaseActivity extends AppCompatActivity implements FragmentManager.OnBackStackChangedListener, IFragmentNavigation, INordenoBase, OnDialogClickListener {

    /**
     * Fragments that receive the fanned-out events. It is a HashSet, so adding a fragment twice
     * has no effect and delivery order is not fixed.
     */
    protected final Set<IFragment> currentFragments = new HashSet<>();
    protected FrameLayout main;
    public static boolean disableFragmentAnimations;
    /**
     * Created fresh on each register and dropped on unregister; receiverRegistered stops it being
     * registered twice.
     */
    private LocalReceiver receiver;
    private boolean receiverRegistered = false;
    /**
     * The last keyboard state seen, so onKeyboardChanged fires only when the state flips and not
     * on every layout pass.
     */
    private boolean isKeyboardOpened = false;
    private long lastTimeToast;
    private View dimmedOverlayDialog;
    private View dialogLayout;
    private TextView textProgress;
    private View progress;
    private RemoteImageView customProgress;
    /**
     * True while the please-wait overlay is up; updatePleaseWaitDialog reads it to decide whether
     * to hide and fade the dialog back in.
     */
    private boolean showingDialog = false;

    protected int getLayoutId() {
        return R.layout.nordeno_activity_main;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // Full-screen flags go on the window before super.onCreate and before any content view is
        // set.
        WindowHelper.setFullScreen(getWindow());

        super.onCreate(savedInstanceState);

        // A window in multi-window or picture-in-picture mode ends the activity at once with a
        // result built by failAndFinish, so no layout is ever set.
        if (!checkWindow()) {
            failAndFinish();
            return;
        }

        // checkSDK has already reported the error and finished the activity, so this only stops
        // setup.
        if (!checkSDK()) {
            return;
        }

        if (!SDKApplication.isValidClient()) {
            throw new ClientNotVerifiedException(getString(com.nordeno.android.sdk.R.string.nordeno_client_not_verified));
        }

        setContentView(getLayoutId());
        // The version label is hidden by default and shown only in DEBUG builds.
        final TextView version = (TextView) findViewById(com.nordeno.android.sdk.R.id.nordeno_version);
        version.setVisibility(View.GONE);
        if(SDKApplication.DEBUG) {
            version.setVisibility(View.VISIBLE);
            version.setText(SDKApplication.getVersion());
        }
        main = (FrameLayout) findViewById(com.nordeno.android.sdk.R.id.nordeno_main);
        textProgress = (TextView) findViewById(com.nordeno.android.sdk.R.id.nordeno_text_progress);
        textProgress.setText(R.string.nordeno_processing);

        // Measures the keyboard from the gap between the decor view's bottom and the visible
        // display frame. For example, a bottom of 1920 and a visible frame ending at 1100 give
        // 820, which is over 200, so the keyboard counts as open and 820 is stored as its height.
        // A later gap under 200 marks it closed. This depends on the adjust-resize mode set in
        // onResume.
        getWindow().getDecorView().findViewById(android.R.id.content).getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        final Rect r = new Rect();
                        final View view = getWindow().getDecorView();
                        view.getWindowVisibleDisplayFrame(r);

                        final int heightDiff = view.getBottom() - r.bottom;

                        if (isKeyboardOpened) {
                            if (heightDiff < 200) {
                                onKeyboardChanged(heightDiff, false);
                                isKeyboardOpened = false;
                            }
                        } else {
                            if (heightDiff > 200) {
                                PreferencesHelper.setKeyboardHeight(heightDiff);
                                onKeyboardChanged(heightDiff, true);
                                isKeyboardOpened = true;
                            }
                        }
                    }
                }
        );

        getSupportFragmentManager().addOnBackStackChangedListener(this);

        dialogLayout = findViewById(com.nordeno.android.sdk.R.id.nordeno_dialog_layout);
        dimmedOverlayDialog = findViewById(com.nordeno.android.sdk.R.id.nordeno_dimmed_overlay_dialog);
        dimmedOverlayDialog.setVisibility(View.GONE);
        customProgress = (RemoteImageView) findViewById(com.nordeno.android.sdk.R.id.nordeno_custom_progress);
        customProgress.setPlaceHolderResource(0);
        progress = findViewById(com.nordeno.android.sdk.R.id.nordeno_progress);
    }

    @Override
    public boolean isMyRequest(APIResponse response, String requestId) {
        // Matches request ids without regard to case; a null response or a response with no id
        // never matches.
        return response != null && response.getRequestId() != null && response.getRequestId().equalsIgnoreCase(requestId);
    }

    @Override
    public void makeNetworkCall(final ServiceArguments args, String requestId) {
        // The id is written into args so the response broadcast can be matched later with
        // isMyRequest.
        args.setRequestId(requestId);

        if (SDKApplication.isReady()) {
            SDKApplication.makeNetworkCall(args);
        }
        else {
            // When SDKApplication is not ready, the call is posted to the main view's queue and
            // runs after the current UI work. It is not checked again for readiness, and main must
            // already be set by onCreate.
            main.post(new Runnable() {
                @Override
                public void run() {
                    SDKApplication.makeNetworkCall(args);
                }
            });
        }
    }

    protected void onInternalResultReceived(final Intent intent) {
        onResultReceived(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setFullScreenSystemUI();
        // Adjust-resize makes the keyboard shrink the visible frame, which the layout listener
        // measures.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Broadcasts are received only while the activity is resumed; any sent while it is paused
        // are not delivered here.
        registerReceiver();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver();
    }

    private void unregisterReceiver() {
        if (receiverRegistered) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
            receiver = null;
            receiverRegistered = false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Walks the fragment list from the end and gives the result only to the last BaseFragment
        // found; other fragments never see it.
        if (getSupportFragmentManager().getFragments().size() > 0) {
            for (int i = getSupportFragmentManager().getFragments().size() - 1; i >= 0; i--) {
                Fragment val = getSupportFragmentManager().getFragments().get(i);

                if (val instanceof BaseFragment) {
                    val.onActivityResult(requestCode, resultCode, data);
                    break;
                }
            }
        }
    }

    private void registerReceiver() {
        if (!receiverRegistered) {

            receiver = new LocalReceiver();
            receiverRegistered = true;
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.nordeno.android.sdk.actions.message");
            intentFilter.addAction("com.nordeno.android.sdk.actions.network");
            intentFilter.addAction("com.nordeno.android.sdk.actions.progress");
            // Subclasses add their own actions here before the filter is registered.
            addCustomActions(intentFilter);
            // Because the filter has a data scheme, a broadcast matches only if its data URI uses
            // this scheme, not just one of the actions.
            intentFilter.addDataScheme("com.nordeno.android.sdk.extraKeys.scheme");
            LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter);
        }
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes getIntent, which failAndFinish reads, return the
        // newest launch arguments.
        setIntent(intent);
    }

    private void showToast(final String message) {
        // A toast is shown only when DateHelper.diffSeconds reports more than 2 since the last
        // shown toast. Repeated no-network broadcasts therefore do not stack toasts, and
        // lastTimeToast is updated only when one is shown.
        if (DateHelper.diffSeconds(lastTimeToast) > 2) {
            lastTimeToast = System.currentTimeMillis();
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }

    public void hideKeyboard() {
        SDKApplication.hideKeyboard(getWindow().getDecorView().getWindowToken());
    }

    public void showKeyboard(final View editText) {
        SDKApplication.showKeyboard(editText);
    }

    @Override
    public void onError(final int errorCode, final String message, final Exception exception) {
        // Errors can be reported from any thread, so they are moved onto the UI thread before
        // reaching SDKApplication. The code is also resolved to its text through ErrorHelper.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SDKApplication.onError(errorCode, ErrorHelper.getError(errorCode), message, exception);
            }
        });
    }

    @Override
    public void onError(final APIResponse response) {
        // API failures pass the response's status code and message, with no exception.
        onError(response.getStatusCode(), response.getStatusMessage(), null);
    }

    @Override
    public void registerFragmentForNotifications(IFragment fragment) {
        // A fragment that asks for it becomes the only listener: all earlier registrations are
        // dropped before it is added.
        if (fragment.removeFragmentsFromNotifications()) {
            currentFragments.clear();
        }

        currentFragments.add(fragment);
    }

    @Override
    public void unregisterFragmentForNotifications(IFragment fragment) {
        currentFragments.remove(fragment);
    }

    @Override
    public void onBackStackChanged() {
        for (IFragment fragment : currentFragments) {
            // Each fragment gets the new back-stack depth, not the change itself.
            fragment.onBackStackChanged(getSupportFragmentManager().getBackStackEntryCount());
        }
    }

    @Override
    public void onDestroy() {
        getSupportFragmentManager().removeOnBackStackChangedListener(this);
        super.onDestroy();
    }

    protected void onResultReceived(final Intent intent) {
        // The response is read from the broadcast extra, and every registered fragment gets it
        // together with the action. Fragments use isMyRequest to ignore responses they did not ask
        // for.
        final APIResponse response = (APIResponse) intent.getSerializableExtra("com.nordeno.android.sdk.extraKeys.broadcast");
        final String action = intent.getAction();

        try {
            for (IFragment fragment : currentFragments) {
                fragment.setResponse(response, action);
            }
        } catch (ConcurrentModificationException e) {
            e.printStackTrace();
        }
    }

    private void setFragment(IFragment fragment, FragmentAnimations.FragmentAnimation fragmentAnimation) {
        try {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

            if (fragmentAnimation != null) {
                transaction.setCustomAnimations(fragmentAnimation.getEnter(),
                        fragmentAnimation.getExit(), fragmentAnimation.getPopEnter(),
                        fragmentAnimation.getPopExit());
            }

            // The fragment's class name is both its tag and its back-stack entry name. Each call
            // adds one entry, which removeCurrentFragment and onBackPressed count.
            transaction.replace(R.id.nordeno_activity_fragment_layout, ((Fragment) fragment), fragment.getClass().getName());
            transaction.addToBackStack(fragment.getClass().getName());
            transaction.commit();
        } catch (final Exception e) {
            // Any failure to commit, for example after the state has been saved, is printed and
            // the screen stays as it was.
            e.printStackTrace();
        }
    }

    public void setInitialFragment(IFragment fragment) {
        // Clears the whole back stack first, so the initial fragment becomes the only entry and is
        // shown without animation.
        removeAllFragments();
        setFragment(fragment, FragmentAnimations.NONE);
    }

    @Override
    public void showFragment(IFragment fragment) {
        setFragment(fragment, FragmentAnimations.FADE_IN);
    }

    @Override
    public void removeCurrentFragment(boolean animate) {
        // The public static flag is true only during this pop, because popBackStackImmediate runs
        // synchronously, and it is reset straight after.
        disableFragmentAnimations = !animate;

        getSupportFragmentManager().popBackStackImmediate();
        disableFragmentAnimations = false;

        // Popping the last entry leaves an empty container, so the activity finishes instead.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            finish();
        }
    }

    private void removeAllFragments() {
        try {
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                // Pops back to and including the first entry, which empties the stack. The pop is
                // queued, not immediate, so it runs before the transaction setInitialFragment
                // commits next.
                getSupportFragmentManager().popBackStack(getSupportFragmentManager().getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        } catch (IllegalStateException ignore) {
            ignore.printStackTrace();
        }
    }

    @Override
    public void onPositiveClick(final int dialogNumber) {
        // Dialog callbacks go to every registered fragment; each fragment checks dialogNumber to
        // see whether the dialog is its own.
        for (IFragment fragment : currentFragments) {
            fragment.onPositiveClick(dialogNumber);
        }
    }

    @Override
    public void onNegativeClick(final int dialogNumber) {
        for (IFragment fragment : currentFragments) {
            fragment.onNegativeClick(dialogNumber);
        }
    }

    @Override
    public void onNeutralClick(final int dialogNumber) {
        for (IFragment fragment : currentFragments) {
            fragment.onNeutralClick(dialogNumber);
        }
    }

    @Override
    public void onCancel(final int dialogNumber) {
        for (IFragment fragment : currentFragments) {
            fragment.onCancel(dialogNumber);
        }
    }

    @Override
    public void onDismiss(final int dialogNumber) {
        for (IFragment fragment : currentFragments) {
            fragment.onDismiss(dialogNumber);
        }
    }

    @Override
    public View getCustomDialogView(final int dialogNumber) {
        View view = null;

        // The first non-null view wins. Set order is not fixed, so the result depends on at most
        // one fragment returning a view for a given dialogNumber.
        for (IFragment fragment : currentFragments) {
            view = fragment.getCustomDialogView(dialogNumber);

            if (view != null) {
                break; //only one fragment has support, break to avoid repeated loops
            }
        }

        return view;
    }

    @Override
    public void onBackPressed() {
        // Any registered fragment can veto back navigation. With one entry left the activity
        // finishes instead of popping, so the container is never shown empty.
        if (canIGoBack()) {
            if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
                finish();
            }
            else {
                super.onBackPressed();
            }

        }

    }

    public boolean canIGoBack() {
        try {
            // The result is true only if all fragments agree, and true when none are registered.
            boolean canGoBack = true;

            for (IFragment fragment : currentFragments) {
                canGoBack &= fragment.canIGoBack();
            }

            return canGoBack;
        } catch (ConcurrentModificationException e) {
            // A change to the set during the check counts as a veto.
            return false;
        }
    }

    protected void onKeyboardChanged(int heightDiff, boolean keyboardVisible) {
        for (IFragment fragment : currentFragments) {
            fragment.onKeyboardChanged(heightDiff, keyboardVisible);
        }
    }

    @Override
    public void setFullScreenSystemUI() {
        WindowHelper.setFullScreenSystemUI(getWindow());
    }

    @Override
    public void removeFullScreenSystemUI() {
        WindowHelper.removeFullScreenSystemUI(getWindow());
    }

    @Override
    public void showPleaseWaitDialog(final int orientation) {
        progress.setVisibility(View.VISIBLE);
        customProgress.setVisibility(View.GONE);
        textProgress.setVisibility(View.VISIBLE);
        // This runs while showingDialog is still false, so a first show fades in only the dimmed
        // overlay. The dialog layout itself is hidden and faded back in only on later updates
        // while shown.
        updatePleaseWaitDialog(orientation);
        AnimationsHelper.toggleAlphaView(dimmedOverlayDialog, 0f, 1f);
        showingDialog = true;
    }

    @Override
    public void showPleaseWaitDialog(final int orientation, final int customLoadingResource) {
        // Reuses the plain show and then swaps the visibilities, so the custom image replaces both
        // the spinner and the progress text.
        customProgress.loadFromResource(customLoadingResource, true);
        showPleaseWaitDialog(orientation);
        progress.setVisibility(View.GONE);
        customProgress.setVisibility(View.VISIBLE);
        textProgress.setVisibility(View.GONE);
    }

    @Override
    public void updatePleaseWaitDialog(int orientation) {
        // While shown, the dialog is hidden before it is moved, and faded back in on a later post
        // so the new margins and rotation are in place first.
        if (showingDialog) {
            dialogLayout.setVisibility(View.GONE);
        }

        // In a portrait configuration the dialog is turned against the device angle so it stays
        // upright. For example, 90 gives a rotation of -90 and a bottom margin of the status bar
        // height. Angles other than 0, 90, 180 and 270 keep the previous rotation and bottom
        // margin.
        if (isPortrait()) {
            ((FrameLayout.LayoutParams)dialogLayout.getLayoutParams()).rightMargin = 0;
            ((FrameLayout.LayoutParams)dialogLayout.getLayoutParams()).topMargin = 0;
            Log.d(getClass().getSimpleName(), "Dialog rotation portrait: "+orientation);
            if (orientation == 0 || orientation == 180) {
                ((FrameLayout.LayoutParams)dialogLayout.getLayoutParams()).bottomMargin = 0;
                dialogLayout.setRotation(-orientation);
            }
            else if (orientation == 90 || orientation == 270) {
                ((FrameLayout.LayoutParams)dialogLayout.getLayoutParams()).bottomMargin = Utilities.statusBarHeight;
                dialogLayout.setRotation(-orientation);
            }
        }
        else {
            Log.d(getClass().getSimpleName(), "Dialog rotation landscape: "+orientation);
            // Only the full-screen camera screen gets margins in landscape; every landscape update
            // resets the rotation to 0.
            if (this instanceof FullScreenCameraActivity) {
                ((FrameLayout.LayoutParams) dialogLayout.getLayoutParams()).rightMargin = Utilities.statusBarHeight;
                ((FrameLayout.LayoutParams) dialogLayout.getLayoutParams()).topMargin = Utilities.statusBarHeight;
            }
            dialogLayout.setRotation(0);
        }

        if (showingDialog) {
            dialogLayout.post(new Runnable() {
                @Override
                public void run() {
                    AnimationsHelper.toggleAlphaView(dialogLayout, 0f, 1f);
                }
            });
        }
    }

    @Override
    public void hidePleaseWaitDialog() {
        showingDialog = false;
        AnimationsHelper.toggleAlphaView(dimmedOverlayDialog, 1f, 0f);
        // The custom loading image is cleared at once here, while the overlay fades out.
        customProgress.reset();
    }

    @Override
    public void hidePleaseWaitDialog(int delay) {
        showingDialog = false;
        AnimationsHelper.toggleAlphaView(dimmedOverlayDialog, 1f, 0f, delay);
        // The reset waits the same delay in milliseconds, so the image stays visible until the
        // delayed fade has started.
        customProgress.postDelayed(new Runnable() {
            @Override
            public void run() {
                customProgress.reset();
            }
        }, delay);
    }

    private int getOrientation() {
        return getResources().getConfiguration().orientation;
    }

    private boolean isPortrait() {
        return getOrientation() == Configuration.ORIENTATION_PORTRAIT;
    }

    class LocalReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, final Intent intent) {

            // Broadcasts are handled on the UI thread because every branch touches views or
            // fragments.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final String action = intent.getAction();
                    if ("com.nordeno.android.sdk.actions.network".equalsIgnoreCase(action)) {
                        showToast(getString(R.string.nordeno_no_network));
                    }
                    else if ("com.nordeno.android.sdk.actions.progress".equalsIgnoreCase(action)) {
                        // The progress extra is read as a String and parsed as an integer. Zero
                        // shows the plain processing text; any other value, for example 45, is
                        // formatted into the amount string as "45".
                        final int progressValue = Integer.valueOf(BundleHelper.<String>fromBundle(intent, "com.nordeno.android.sdk.extraKeys.broadcast"));

                        if (progressValue == 0) {
                            textProgress.setText(R.string.nordeno_processing);
                        }
                        else {
                            textProgress.setText(String.format(Locale.US, getString(R.string.nordeno_processing_amount), String.valueOf(progressValue)));
                        }
                    }
                    else {
                        // Message broadcasts and any custom actions added by subclasses go through
                        // onInternalResultReceived, which subclasses can override before results
                        // reach the fragments.
                        onInternalResultReceived(intent);
                    }
                }
            });
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Every finish, including those from back presses and failed window checks, uses the fade
        // transition.
        overridePendingTransition(R.anim.nordeno_activity_fade_in, R.anim.nordeno_activity_fade_out);
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        // A mode change after start-up finishes the activity directly, without the result that
        // failAndFinish sets.
        if (!checkWindow()) {
            finish();
        }
    }

    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode);
        if (!checkWindow()) {
            finish();
        }
    }

    protected void addCustomActions(IntentFilter intentFilter) {
        //implemented in children
    }

    protected boolean checkWindow() {
        // These modes exist only from API 24 (N); on older devices the window always passes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (isInMultiWindowMode()) {
                // Each mode is reported through onError with its own code before the check fails.
                onError(88506, ErrorHelper.getError(88506), null);
                return false;
            }
            else if (isInPictureInPictureMode()) {
                onError(88507, ErrorHelper.getError(88507), null);
                return false;
            }
        }
        return true;
    }

    protected boolean checkSDK() {
        // With no application context the SDK cannot run, so the error goes straight to
        // SDKApplication with this activity as the context for the message, and the activity ends.
        if (SDKApplication.getContext() == null) {
            SDKApplication.onError(88510, ErrorHelper.getError(this, 88510), null, null);
            failAndFinish();
            return false;
        }

        return true;
    }

    public void failAndFinish() {
        // The launch intent carries a nested arguments bundle; each missing value falls back to a
        // default, and a missing SDKResponse becomes a new empty one.
        final Bundle arguments = BundleHelper.fromBundle(getIntent(), "com.nordeno.android.sdk.extraKeys.arguments", new Bundle());
        SDKResponse sdkResponse = BundleHelper.fromBundle(arguments, "com.nordeno.android.sdk.extraKeys.sdkResponse", new SDKResponse());
        String filePath = BundleHelper.fromBundle(arguments, "com.nordeno.android.sdk.extraKeys.filePath", (String)null);
        Uri data = BundleHelper.fromBundle(arguments, "com.nordeno.android.sdk.extraKeys.fileURI", (Uri)null);


        final Intent i = new Intent();

        // A file path takes precedence over the URI. For example, a path of /data/img.jpg becomes
        // the file URI of that path, replacing any fileURI argument.
        if (filePath != null) {
            data = Uri.fromFile(new File(filePath));
        }

        if (data != null) {
            i.putExtra("com.nordeno.android.sdk.extraKeys.data", data.toString());
            sdkResponse.setPath(data.toString());
        }

        i.putExtra("com.nordeno.android.sdk.extraKeys.sdkResponse", sdkResponse);

        // The result is RESULT_OK. The caller gets the SDKResponse, with the data path set when a
        // path or URI was given.
        setResult(RESULT_OK, i);
        finish();
    }
}
