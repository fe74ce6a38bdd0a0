package com.braranor.cocovoice.transfer;

/**
 * Outcome of a finished upload: the URL the server stored the file under and, for an encrypted
 * upload, the AES key the file was encrypted with.
 */
public class TransferResult {

    public String url;
    public String aesKey;

    @Override
    public String toString() {
        return "TransferResult{url='" + url + "'}";
    }
}
