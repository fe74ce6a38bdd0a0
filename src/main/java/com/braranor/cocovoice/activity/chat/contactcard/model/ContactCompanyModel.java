package com.braranor.cocovoice.activity.chat.contactcard.model;

/**
 * The company line of a contact card, shown as its own detail row.
 */
public class ContactCompanyModel extends ContactItemModel {

    private String company;

    public ContactCompanyModel(String company) {
        this.company = company;
    }

    public String getCompany() {
        return company;
    }
}
