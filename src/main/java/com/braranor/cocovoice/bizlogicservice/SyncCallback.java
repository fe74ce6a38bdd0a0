package com.braranor.cocovoice.bizlogicservice;

/**
 * Receives sync outcomes. Implementers must supply every method because none has a body. Status
 * values are boxed Integer, so callers can pass null.
 */
public interface SyncCallback {
    public void notifyChanged();

    public void notifyUserUpdated(long uid, String newName, String faceUrl,
            String signature, String faceurl_prev);

    public void notifyUserUpdatedWithStatus(long uid, String newName,
            String faceUrl, String signature, String faceurl_prev, Integer status);

	public void notifyStatus(Integer status);

    public void notifyAccount(String account);

    public void notifyPair(String key, String value);

    public void notifyDetails(String nickname, String avatarurl, String region,
            String signature);

    public void notifyRemoved();

    public void notifyRemovedStatus(Integer status);

    public void notifyRemovedKey(String key);

    public void notifyRemovedPair(String key, String value);

    public void notifyFailed();

    public void notifyFailedReason(String reason);

    public void notifyDone();

    public void notifyDoneReason(String reason);

    // ---- The names the callers use for the wallet requests above. Each result arrives as the
    // EventDispatcher event that the request above names.

    /**
     * Run after a login: the SNS drafts left over from before are marked failed, as the
     * old-generation login did with markAllSnsDraftFail.
     */
    default void sync() {
        SnsDraftService drafts = ServiceLocator.getSnsDraftService();
        if (drafts != null) {
            drafts.markDraftsFailed();
        }
    }

    /** The user's coin accounts (event 20; the same as notifyChanged). */
    default void requestCoinAccounts() {
        notifyChanged();
    }

    /** The user's coin accounts (event 20; the same as notifyChanged). */
    default void requestCoinAccountList() {
        notifyChanged();
    }

    /** The user's hi-coin accounts (event 2001; the same as notifyRemoved). */
    default void requestHiCoinAccounts() {
        notifyRemoved();
    }

    /** The user's hi-coin accounts (event 2001; the same as notifyRemoved). */
    default void requestAccountList() {
        notifyRemoved();
    }

    /** One coin account by coin type (event 21; the same as notifyStatus). */
    default void requestCoinAccount(Integer coinType) {
        notifyStatus(coinType);
    }

    /** One hi-coin account by symbol (event 2101; the same as notifyAccount). */
    default void requestCoinAccount(String symbol) {
        notifyAccount(symbol);
    }

    /** The deposit address of a coin account by coin type (event 22; the same as notifyRemovedStatus). */
    default void createDepositAddress(Integer coinType) {
        notifyRemovedStatus(coinType);
    }

    /** The deposit address of a hi-coin account by symbol (event 2201; the same as notifyRemovedKey). */
    default void createDepositAddress(String symbol) {
        notifyRemovedKey(symbol);
    }

    /** Sends an auth code for the wallet (event 23; the same as notifyFailed). */
    default void refreshWalletData() {
        notifyFailed();
    }

    /** Verifies the wallet auth code (event 24; the same as notifyFailedReason). */
    default void requestCoinInfo(String authCode) {
        notifyFailedReason(authCode);
    }

    /** Sets the pay password with a verified auth code (event 25; the same as notifyPair). */
    default void bindCoinAccount(String authCode, String password) {
        notifyPair(authCode, password);
    }

    /** Whether the user has a pay password (event 26; the same as notifyDone). */
    default void requestWalletState() {
        notifyDone();
    }

    /** Verifies the pay password (event 27; the same as notifyDoneReason). */
    default void requestDepositAddress(String password) {
        notifyDoneReason(password);
    }

    /** Changes the pay password (event 28; the same as notifyRemovedPair). */
    default void updateCoinAddress(String oldPassword, String newPassword) {
        notifyRemovedPair(oldPassword, newPassword);
    }

    /** Transfers coins to a user (event 29; the same as notifyUserUpdatedWithStatus). */
    default void submitCoinOrder(long toUid, String note, String amount, String password, String coinCode,
            Integer coinType) {
        notifyUserUpdatedWithStatus(toUid, note, amount, password, coinCode, coinType);
    }

    /** Transfers hi-coins to a user (event 30; the same as notifyUserUpdated). */
    default void submitCoinTransfer(long toUid, String note, String amount, String password, String symbol) {
        notifyUserUpdated(toUid, note, amount, password, symbol);
    }

    /** Withdraws hi-coins to an address (event 32; the same as notifyDetails). */
    default void createCoinAccount(String toAddress, String symbol, String amount, String password) {
        notifyDetails(toAddress, symbol, amount, password);
    }
}
