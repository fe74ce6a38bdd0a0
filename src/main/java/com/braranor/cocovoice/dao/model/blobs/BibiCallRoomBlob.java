/*
 * Call room payload: room id, an AES key with its solt value and a use flag, plus server IP and
 * port.
 */
package com.braranor.cocovoice.dao.model.blobs;

import com.braranor.cocovoice.utils.BaseBlob;

public class BibiCallRoomBlob extends BaseBlob {

    public int roomId;

    public boolean useAeskey;
    public String solt;
    public String aeskey;

    public int port;
    public String serverIp;
}
