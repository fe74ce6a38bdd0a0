/*
 * Stores one contact row keyed by a unique indexed phone key, with a display name, a uid and two
 * flags. The matched and newAdd flags live in int columns; the boolean setters write 1 or 0 and
 * the getters turn them back into booleans, so callers never see the raw ints. clone copies a
 * model through super.clone, which the Cloneable declaration allows.
 */
package com.braranor.cocovoice.dao.model;

import com.obrilia.android.database.BaseModel;
import com.obrilia.android.database.DatabaseField;

@SuppressWarnings("serial")
public class MatchContactModel extends BaseModel implements Cloneable {
	private static final long serialVersionUID = 1L;

	public static final String kColumnName_phone_key = "phone_key" ;
	public static final String kColumnName_name = "name" ;
	public static final String kColumnName_uid = "uid" ;
	public static final String kColumnName_matched = "matched" ;
	public static final String kColumnName_newAdd = "newAdd" ;
	
	@DatabaseField(canBeNull = false, columnName = kColumnName_phone_key, index = true, unique = true)
    private String phone ;
	
	@DatabaseField(columnName = kColumnName_name)
    private String name;
	
	@DatabaseField(columnName = kColumnName_uid)
    private long uid ;
	
	@DatabaseField(columnName = kColumnName_matched)
    private int matched;
	
	@DatabaseField(columnName = kColumnName_newAdd)
    private int newAdd;

    public MatchContactModel() {
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
    
    /**
     * Writes 1 for true and 0 for false into the int column; setNewAdd follows the same rule.
     */
    public void setMatched(boolean match) {
    	this.matched = match ? 1 : 0;
    }

    /**
     * Only a stored 1 reads as true, so any other value in the column, such as 2, reads as false.
     */
    public boolean isMatched() {
    	return this.matched == 1;
    }

    public void setNewAdd(boolean newAdd) {
    	this.newAdd = newAdd ? 1 : 0;
    }

    public boolean isNewAdd() {
    	return this.newAdd == 1;
    }    
    
    public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	/**
	 * Any exception from super.clone is printed and swallowed, so in that case the caller gets
	 * null rather than an exception and has to check for it.
	 */
	@Override
	public MatchContactModel clone() {
    	MatchContactModel model = null;
        try {
        	model = (MatchContactModel) super.clone();
        }catch (Exception e) {
            e.printStackTrace();
        }
        return  model;
    }

	@Override
	public String toString() {
		return "MatchContactModel [phone=" + phone + ", name=" + name + ", uid=" + uid + ", matched=" + matched + ", newAdd="
				+ newAdd + "]";
	}
    
    
}
