package com.nordeno.android.sdk.interfaces;

import com.nordeno.android.sdk.api.arguments.ServiceArguments;
import com.nordeno.android.sdk.api.model.APIResponse;

/**
 * What the SDK's screens ask of their host activity: network calls, errors, the full-screen
 * system UI and the "please wait" dialog.
 */
public interface INordenoBase {

    boolean isMyRequest(APIResponse response, String requestId);

    void makeNetworkCall(ServiceArguments args, String requestId);

    void onError(int errorCode, String message, Exception exception);

    void onError(APIResponse response);

    void setFullScreenSystemUI();

    void removeFullScreenSystemUI();

    void showPleaseWaitDialog(int orientation);

    void showPleaseWaitDialog(int orientation, int customLoadingResource);

    void updatePleaseWaitDialog(int orientation);

    void hidePleaseWaitDialog();

    void hidePleaseWaitDialog(int delay);
}
