/*
 * Wallet transfer payload: uuid, coin code, amount as text, and extra info.
 */
package com.braranor.cocovoice.dao.model.blobs;

public class WalletTransferBlob extends BaseChatBlob {
    public String uuid;
    public String  coin_code;
    public String  coin_amount;
    public String  extra_info;
}
