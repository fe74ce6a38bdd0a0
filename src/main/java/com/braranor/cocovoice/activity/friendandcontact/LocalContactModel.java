/*
 * Holds one device contact: its native id, name, phone set, avatar flag, sort key and sort index.
 * Equality and hashing use only the name and the phone set, so two models with different ids or
 * sort keys but the same name and phones are equal, and copy gives an independent clone with its
 * own phone set.
 */
package com.braranor.cocovoice.activity.friendandcontact;

import java.util.HashSet;
import java.util.Set;

public class LocalContactModel {
	
	/**
	 * Native id
	 */
	private int contactId;
	private String name;
	
	/**
	 * Created here and never reassigned; setPhones refills it and getPhones hands out this live
	 * set.
	 */
	private Set<String> phones = new HashSet<String>();
	
	private boolean avatarAvailable;
	
	private String sortKey;
	
	private String sortIndex;
	
	public LocalContactModel() {
		super();
	}
	
	public LocalContactModel(int contactId, String name) {
		super();
		this.contactId = contactId;
		this.name = name;
	}

	public LocalContactModel(int contactId, String name, String sortKey,
			String sortIndex) {
		super();
		this.contactId = contactId;
		this.name = name;
		this.sortKey = sortKey;
		this.sortIndex = sortIndex;
	}

	public int getContactId() {
		return contactId;
	}

	public void setContactId(int contactId) {
		this.contactId = contactId;
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSortKey() {
		return sortKey;
	}

	public void setSortKey(String sortKey) {
		this.sortKey = sortKey;
	}
	
	public String getSortIndex() {
		return sortIndex;
	}

	public void setSortIndex(String sortIndex) {
		this.sortIndex = sortIndex;
	}
	
	public Set<String> getPhones() {
		return phones;
	}

	/**
	 * Copies the given numbers into the owned set instead of keeping the caller's set.
	 */
	public void setPhones(Set<String> phones) {
		this.phones.clear();
		this.phones.addAll(phones);
	}
	
	public boolean avatarAvailable() {
		return avatarAvailable;
	}

	public void setAvatarAvailable(boolean avatarAvailable) {
		this.avatarAvailable = avatarAvailable;
	}
	
	@Override
	public String toString() {
		return "LocalContactModel ("+contactId + ", " + name + sortKey + ", " + sortIndex +")";
	}

	@Override
	public int hashCode() {
		// Uses the same two fields as equals, so equal models always hash alike.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((phones == null) ? 0 : phones.hashCode());
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		LocalContactModel other = (LocalContactModel) obj;
		if (phones == null) {
			if (other.phones != null)
				return false;
		} else if (!phones.equals(other.phones))
			return false;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		return true;
	}

	public LocalContactModel copy() {
		LocalContactModel copy = new LocalContactModel(this.contactId, this.name, this.sortKey,
			this.sortIndex);
		// The clone gets its own set, so changing its phones leaves this model untouched.
		copy.setPhones(new HashSet<String>(phones));
		copy.setAvatarAvailable(this.avatarAvailable);
		return copy;
	}

}
