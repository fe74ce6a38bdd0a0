/*
 * Contract for requesting the chat background list at given full and thumbnail sizes.
 */
package com.braranor.cocovoice.bizlogicservice;

public interface BackgroundRpcService {

    void getChatBackgroundList(int width,int height,int thumb_width,int thumb_height);


}
