/*
 * Call log message payload: missed-call flag, room state and room id.
 */
package com.braranor.cocovoice.dao.model.blobs;

public class BibiCallLogBlob extends BaseChatBlob {


    public boolean isMissCall;
    public int roomState;
    public int roomId;

}
