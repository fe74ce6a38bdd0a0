/*
 * Wraps a BillingResult as a checked exception. Every constructor ends in the (BillingResult,
 * Exception) one, which uses the result's message as the exception message and keeps the result
 * for getError.
 */
package com.braranor.cocovoice.utils.broadcast;

public class AppException extends Exception{

    BillingResult error;
    public AppException(BillingResult error){
        this(error, null);
    }

    public AppException(int code, String msg) {
        this(new BillingResult(code, msg));
    }

    public AppException(BillingResult error, Exception e){
        super(error.getMessage(), e);
        this.error = error;
    }

    public AppException(int code, String msg, Exception e) {
        this(new BillingResult(code,msg),e);
    }
    
    public BillingResult getError(){
    	return error;
    }
}
