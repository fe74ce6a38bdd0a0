package com.braranor.cocovoice.utils.broadcast;

/**
 * The outcome of a billing operation: a response code of the store (0 is success) or one of
 * BillingClient's own negative codes, and a message.
 */
public class BillingResult {
    private final int response;
    private final String message;

    public BillingResult(int response, String message) {
        this.response = response;
        if (message == null || message.trim().length() == 0) {
            this.message = BillingClient.getResponseDesc(response);
        } else {
            this.message = message + " (response: " + BillingClient.getResponseDesc(response) + ")";
        }
    }

    public int getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return response == BillingClient.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "BillingResult: " + getMessage();
    }
}
