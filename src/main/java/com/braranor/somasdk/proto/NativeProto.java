package com.braranor.somasdk.proto;

import android.content.Intent;

import com.braranor.somasdk.login.LoginClient;

/**
 * Builds the intent that asks the Soma app (package com.braranor.baba) for a login: its ProxyAuth
 * screen answers this action and reads the request from "com.soma.Login:Request".
 */
public final class NativeProto {

    private static final String SOMA_PACKAGE = "com.braranor.baba";
    private static final String ACTION_PROXY_AUTH = "com.soma.platform.PROXY_AUTH";

    private NativeProto() {
    }

    public static Intent createRequestActivityIntent(LoginClient.Request request) {
        Intent intent = new Intent(ACTION_PROXY_AUTH);
        intent.setPackage(SOMA_PACKAGE);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.soma.Login:Request", request);
        return intent;
    }
}
