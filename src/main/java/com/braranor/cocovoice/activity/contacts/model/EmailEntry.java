/*
 * Serializable holder for one email address of a contact with its type code and custom label;
 * getTypeLabel turns the type into readable text with the platform's email type labels.
 */
package com.braranor.cocovoice.activity.contacts.model;

import android.provider.ContactsContract;

import com.obrilia.android.util.JSONUtils;
import com.braranor.baba.BabaApplication;

import java.io.Serializable;

public class EmailEntry implements Serializable {
	private String address = "";
	private int type = -1;
	private int labelIndex = -1;    // not used
	private String label;

	public String getAddress() {
		return this.address;
	}

	public EmailEntry() {
	}

	public EmailEntry(String address, int type, String label) {
		this.address = address;
		this.type = type;
		this.label = label;
	}

	/**
	 * The platform method uses the stored label for the custom type and its localized text for the
	 * others.
	 */
	public CharSequence getTypeLabel() {
		CharSequence charSequence = ContactsContract.CommonDataKinds.Email.getTypeLabel(BabaApplication.getAppContext().getResources(), this.type, this.label);
		return charSequence;
	}

	@Override
	public String toString() {
		return JSONUtils.toJson(this);
	}

}
