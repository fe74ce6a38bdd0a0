/*
 * The same RPC request, posted to the alternate base URL when the flag is set and to the backup
 * base URL otherwise.
 */
package com.braranor.cocovoice.bizlogicservice.avatar;

import android.content.Context;

import com.braranor.cocovoice.config.ServerConfig;

public class SwitchableRpcProxyRequest extends RpcProxyRequest {
    boolean useAlternateUrl;

    public SwitchableRpcProxyRequest(Context context, boolean useAlternateUrl) {
        super(context);
        this.useAlternateUrl = useAlternateUrl;
    }

    @Override
    protected String getBaseUrl() {
        return useAlternateUrl ? ServerConfig.alternateBaseUrl : ServerConfig.backupBaseUrl;
    }
}
