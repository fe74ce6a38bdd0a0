/*
 * Contract for web login: checking, confirming and removing its authorization.
 */
package com.braranor.cocovoice.bizlogicservice;

public interface IWebloginService {
    void webRemoveAuth();

    void webloginCheck();

    void webloginConfirm();
}
