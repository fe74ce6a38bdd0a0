/*
 * Gives every SDK screen a common lifecycle and link to its host. On attach it keeps the host as
 * both INordenoBase and IFragmentNavigation and registers for notifications. On resume it restores
 * full-screen UI, tracks the screen name and calls initialize. Dialogs, errors, network calls and
 * fragment navigation are forwarded to the host, and replies arrive in setResponse under the
 * request tag. It also launches external photo editors or croppers for a result, and it tears down
 * shared image and animation state on stop.
 */
package com.nordeno.android.sdk.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.CallSuper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.nordeno.android.sdk.R;
import com.nordeno.android.sdk.SDKApplication;
import com.nordeno.android.sdk.api.arguments.ServiceArguments;
import com.nordeno.android.sdk.api.model.APIResponse;
import com.nordeno.android.sdk.helpers.AnimationsHelper;
import com.nordeno.android.sdk.helpers.FilesHelper;
import com.nordeno.android.sdk.helpers.ResourcesHelper;
import com.nordeno.android.sdk.helpers.TrackingHelper;
import com.nordeno.android.sdk.imageloader.ImageLoader;
import com.nordeno.android.sdk.interfaces.IFragment;
import com.nordeno.android.sdk.interfaces.IFragmentNavigation;
import com.nordeno.android.sdk.interfaces.INordenoBase;
import com.nordeno.android.sdk.interfaces.OnDialogClickListener;
import com.nordeno.android.sdk.ui.activities.NordenoBaseActivity;

import java.util.List;

/**
 * Base for the SDK screens. The host must implement both INordenoBase and IFragmentNavigation, or
 * attaching fails with a ClassCastException.
 */
public abstract class BaseFragment extends Fragment implements IFragment, OnDialogClickListener {

    /**
     * Set in onAttach from the host context, and every host-forwarding method relies on it.
     */
    protected INordenoBase activity;
    /**
     * Updated by onKeyboardChanged so subclasses can check it.
     */
    protected boolean keyboardVisible;

    private IFragmentNavigation navigationActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        activity = (INordenoBase) context;
        navigationActivity = (IFragmentNavigation) activity;
        // Registers here and again in each onResume. onDetach is the only place that unregisters.
        navigationActivity.registerFragmentForNotifications(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        navigationActivity.unregisterFragmentForNotifications(this);
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        ResourcesHelper.resetScreenSize();
        setHasOptionsMenu(true);

        return onCreateCustomView(inflater, container, savedInstanceState);
    }

    /**
     * The host decides whether a response belongs to a tag. Subclasses call this inside
     * setResponse to filter responses.
     */
    public boolean isMyRequest(APIResponse response, String tag) {
        return activity.isMyRequest(response, tag);
    }

    public abstract View onCreateCustomView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState);

    public abstract String getFragmentName();

    /**
     * Runs after a 300-millisecond delay posted on the fragment's view, so the view must already
     * exist when this is called. The host then applies full-screen system UI.
     */
    public void setFullScreenSystemUI() {
        getView().postDelayed(new Runnable() {
            @Override
            public void run() {
                activity.setFullScreenSystemUI();
            }
        }, 300);
    }

    public void removeFullScreenSystemUI() {
        activity.removeFullScreenSystemUI();
    }

    /**
     * Sets the dialog text on the host before asking the host to show the dialog.
     */
    public void showPleaseWaitDialog(final int text) {
        updatePleaseWaitDialog(text);
        activity.showPleaseWaitDialog(text);
    }

    public void showPleaseWaitDialog(final int text, final int message) {
        updatePleaseWaitDialog(text);
        activity.showPleaseWaitDialog(text, message);
    }

    public void updatePleaseWaitDialog(final int message) {
        activity.updatePleaseWaitDialog(message);
    }

    public void hidePleaseWaitDialog(final int message) {
        activity.hidePleaseWaitDialog(message);
    }

    /**
     * Returns early once the fragment is detached; otherwise it switches to the UI thread so it
     * can be called from background work. The other dialog methods call the host on the current
     * thread.
     */
    public void hidePleaseWaitDialog() {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.hidePleaseWaitDialog();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        setFullScreenSystemUI();
        TrackingHelper.trackScreen(getFragmentName());
        ResourcesHelper.resetScreenSize();
        navigationActivity.registerFragmentForNotifications(this);

        initialize();
    }

    /**
     * Hook for subclasses, called at the end of every onResume. It does nothing by default.
     */
    public void initialize() {

    }

    @Override
    public boolean canIGoBack() {
        return true;
    }

    @CallSuper
    @Override
    public void onPositiveClick(final int dialogId) {
        setFullScreenSystemUI();
    }

    @CallSuper
    @Override
    public void onDismiss(final int dialogId) {
        setFullScreenSystemUI();
    }

    /**
     * Sets the api response and tag.
     *
     * @param response The response.
     * @param tag      The tag identifying the request.
     */
    @Override
    public void setResponse(APIResponse response, String tag) {

    }

    @CallSuper
    @Override
    public void onNeutralClick(final int dialogId) {
        setFullScreenSystemUI();
    }

    @CallSuper
    @Override
    public void onNegativeClick(final int dialogId) {
        setFullScreenSystemUI();
    }

    @Override
    @Nullable
    public View getCustomDialogView(final int dialogId) {
        return null;
    }

    @CallSuper
    @Override
    public void onCancel(final int dialogId) {
        setFullScreenSystemUI();
    }

    @Override
    public void onBackStackChanged(int backStackEntryCount) {

    }

    @Override
    public boolean removeFragmentsFromNotifications() {
        return true;
    }

    protected void removeCurrentFragment(boolean fadeOutAnimation) {
        navigationActivity.removeCurrentFragment(fadeOutAnimation);
    }

    public void showFragment(final IFragment fragment) {
        navigationActivity.showFragment(fragment);
    }

    protected void onError(APIResponse response) {
        activity.onError(response);
    }

    protected void onError(int errorTitle, String errorBody, Exception error) {
        activity.onError(errorTitle, errorBody, error);
    }

    /**
     * Final; the host runs the call, and the result comes back through setResponse tagged with the
     * same string, as AlbumPickerFragment's requestAlbums shows.
     */
    public final void makeNetworkCall(ServiceArguments args, String tag) {
        activity.makeNetworkCall(args, tag);
    }

    /**
     * Assumes the host is a NordenoBaseActivity; another host causes a ClassCastException.
     */
    public void hideKeyboard() {
        ((NordenoBaseActivity) getActivity()).hideKeyboard();
    }

    /**
     * Makes the same host assumption as hideKeyboard.
     */
    public void showKeyboard(View v) {
        ((NordenoBaseActivity) getActivity()).showKeyboard(v);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            hideKeyboard();

            // With more than one back-stack entry, the top fragment is popped. With one entry or
            // none, the whole activity finishes, so Up on the first screen closes the activity.
            if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 1) {
                removeCurrentFragment(true);
            } else {
                getActivity().finish();
            }

            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onKeyboardChanged(int keyboardHeight, boolean visible) {
        setFullScreenSystemUI();
        keyboardVisible = visible;
    }

    /**
     * Any exception from starting the activity is swallowed and reported as false, which lets
     * callers fall through to their next option. The fade transition is applied only when the
     * start succeeds.
     */
    protected boolean tryToLaunch(final Intent intent, final int resultId) {
        try {
            getActivity().startActivityForResult(intent, resultId);
            getActivity().overridePendingTransition(R.anim.nordeno_activity_fade_in, R.anim.nordeno_activity_fade_out);

            return true;
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Tries the EDIT action in each of two preset packages in turn and falls back to cropPicture
     * when neither launches. A successful EDIT launch here tracks the crop event under the given
     * category.
     */
    public void editPicture(final String source,
                            final String destinationFile,
                            final int aspect,
                            final int aspect2,
                            final int category) {
        if (editPictureWithPackage("com.google.android.apps.photos",
                                   "android.intent.action.EDIT",
                                   source,
                                   destinationFile,
                                   aspect,
                                   aspect2)) {
            TrackingHelper.trackEvent(category, R.string.nordeno_event_crop);
        } else if (editPictureWithPackage("com.google.android.apps.plus",
                                          "android.intent.action.EDIT",
                                          source,
                                          destinationFile,
                                          aspect,
                                          aspect2)) {
            TrackingHelper.trackEvent(category, R.string.nordeno_event_crop);
        } else {
            cropPicture(source, destinationFile, aspect, aspect2, category);
        }
    }

    private boolean editPictureWithPackage(final String packageName,
                                           final String action,
                                           final String source,
                                           final String destinationFile,
                                           final int aspect,
                                           final int aspect2) {
        // getLaunchIntentForPackage returns null when the package has no launcher activity, for
        // example when it is not installed, and this method then returns false.
        final PackageManager pm = getContext().getPackageManager();
        final Intent imageEditorIntent = pm.getLaunchIntentForPackage(packageName);

        if (imageEditorIntent != null) {
            // The launcher category and component are removed and the action is swapped, so the
            // intent targets whichever activity in that package handles the action instead of its
            // launcher screen.
            imageEditorIntent.getCategories().clear();
            imageEditorIntent.setComponent(null);
            imageEditorIntent.setAction(action);

            setIntentData(imageEditorIntent, source, destinationFile, aspect, aspect2);

            // Every editor and crop launch uses request code 32008, so the result reaches the host
            // activity's onActivityResult under that code.
            return tryToLaunch(imageEditorIntent, 32008);
        }

        return false;
    }

    public void cropPicture(final String source,
                            final String destinationFile,
                            final int category) {
        // Passing -1 for both aspects means setIntentData adds no aspect extras.
        cropPicture(source, destinationFile, -1, -1, category);
    }

    /**
     * Uses the same two-package order with the CROP action. If neither launches, any activity that
     * resolves a generic image CROP intent is tried.
     */
    public void cropPicture(final String source,
                            final String destinationFile,
                            final int aspect,
                            final int aspect2,
                            final int category) {
        if (editPictureWithPackage("com.google.android.apps.photos",
                                   "com.android.camera.action.CROP",
                                   source,
                                   destinationFile,
                                   aspect,
                                   aspect2)) {
            TrackingHelper.trackEvent(category, R.string.nordeno_event_crop);
        } else if (editPictureWithPackage("com.google.android.apps.plus",
                                          "com.android.camera.action.CROP",
                                          source,
                                          destinationFile,
                                          aspect,
                                          aspect2)) {
            TrackingHelper.trackEvent(category, R.string.nordeno_event_crop);
        } else {
            final Intent testIntent = new Intent("com.android.camera.action.CROP");
            testIntent.setType("image/*");

            final PackageManager packageManager = SDKApplication.getContext().getPackageManager();
            // An empty match list means nothing is launched or tracked, and the caller gets no
            // return value to tell. This fallback tracks under the tools category, not the
            // caller's category.
            final List<ResolveInfo> list = packageManager.queryIntentActivities(testIntent, 0);
            if (list.size() != 0) {
                final Intent intent = new Intent("com.android.camera.action.CROP");
                setIntentData(intent, source, destinationFile, aspect, aspect2);

                if (tryToLaunch(intent, 32008)) {
                    TrackingHelper.trackEvent(R.string.nordeno_category_tools, R.string.nordeno_event_crop);
                }
            }
        }
    }

    private void setIntentData(final Intent intent,
                               final String source,
                               final String destinationFile,
                               final int aspect,
                               final int aspect2) {
        // setFlags replaces any existing flags with read permission only. The source and
        // destination URIs both come from FilesHelper for this intent.
        intent.setDataAndType(FilesHelper.getUriForPath(intent, source), "image/*");
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        intent.putExtra(MediaStore.EXTRA_OUTPUT, FilesHelper.getUriForPath(intent, destinationFile));
        intent.putExtra("scaleUpIfNeeded", true);
        // An aspect of -1 skips both aspectX and aspectY, even when aspect2 is set. Any other
        // value sends both; for example, aspect 16 and aspect2 9 send aspectX 16 and aspectY 9.
        if (aspect != -1) {
            intent.putExtra("aspectX", aspect);
            intent.putExtra("aspectY", aspect2);
        }
        intent.putExtra("scale", true);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
    }

    @Override
    public void onStop() {
        super.onStop();

        // The shared animation and image-loader state is destroyed whenever any screen stops, not
        // only when it is removed.
        AnimationsHelper.destroy();
        ImageLoader.get().destroy();
    }
}
