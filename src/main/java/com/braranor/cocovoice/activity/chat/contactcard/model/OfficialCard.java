/*
 * Plain holder for an official account's uid, avatar, name and description, accessed directly
 * through public fields.
 */
package com.braranor.cocovoice.activity.chat.contactcard.model;

import com.braranor.cocovoice.utils.Placeholder;

public class OfficialCard extends Placeholder {
    public long officialUid;
    public String officialAvatar;
    public String officialName;
    public String officialDescr;
}
