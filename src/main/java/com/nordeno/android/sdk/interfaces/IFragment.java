package com.nordeno.android.sdk.interfaces;

import com.nordeno.android.sdk.api.model.APIResponse;

/**
 * A screen of the SDK as its host activity sees it: it is told of API responses, back stack
 * changes, keyboard changes and dialog answers.
 */
public interface IFragment extends OnDialogClickListener {

    /**
     * True when this screen, once registered, should be the only one that gets notifications.
     */
    boolean removeFragmentsFromNotifications();

    void onBackStackChanged(int backStackEntryCount);

    void setResponse(APIResponse response, String tag);

    boolean canIGoBack();

    void onKeyboardChanged(int keyboardHeight, boolean visible);
}
