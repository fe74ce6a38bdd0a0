/*
 * Contract for syncing web client sessions and deleting one by id.
 */
package com.braranor.cocovoice.bizlogicservice;

public interface IWebSessionService {
    void deleteWebSession(long webClientId);

    void syncWebSession();
}
