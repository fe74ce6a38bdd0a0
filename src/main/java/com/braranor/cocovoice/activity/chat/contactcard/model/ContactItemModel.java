package com.braranor.cocovoice.activity.chat.contactcard.model;

/**
 * One detail line of a contact card (a phone, an email or the company). The type is the card's
 * own type code, which ContactCardUtil.ContactTypeMapper maps to and from Android contact types;
 * the label is the address book's custom label, if any.
 */
public class ContactItemModel {

    private int type;

    private String label;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
