/*
 * Gives the base contact storage on the main database from CocoDBFactory, with no cache. Each
 * method that touches the database fetches it first and skips its work when none is available.
 * Reads are selects; saveContact and the delete methods call the database without a listener and
 * send a contact change broadcast right after, tagged with the kind of change. checkAllContacts,
 * clearCache and the Baba methods are empty here.
 */
package com.braranor.cocovoice.dao.impl;

import com.obrilia.android.database.BaseModel;
import com.obrilia.android.database.DBOperateDeleteListener;
import com.obrilia.android.database.DatabaseManager;
import com.braranor.cocovoice.dao.CocoDBFactory;
import com.braranor.cocovoice.dao.CocoDaoBroadcastUtil;
import com.braranor.cocovoice.dao.ContactsDao;
import com.braranor.cocovoice.dao.model.ContactsModel;

import java.util.List;

public abstract class ContactsDaoImpl implements ContactsDao {

	@Override
	public void clearCache() {

	}

	@Override
	public ContactsModel getContact(long userId) {
		return getContactInner(userId);
	}


	/**
	 * Returns the first row whose userId equals the id as a string, or null when there is no
	 * database or no such row.
	 */
	protected ContactsModel getContactInner(long userId) {
		DatabaseManager dm = CocoDBFactory.getInstance().getMainDB();
		ContactsModel mCntctsMode = null;
		if (dm != null) {
			List<ContactsModel> list = dm.select(ContactsModel.class, null, "userId=?", new String[] { userId + "" }, null, null, null, null);
			mCntctsMode = (list != null && list.size() >= 1) ? list.get(0) : null;
		}
		return mCntctsMode;
	}

	@Override
	public List<ContactsModel> loadAll(boolean fromDb) {
		DatabaseManager dm = CocoDBFactory.getInstance().getMainDB();
		if (dm != null) {
            return dm.select(ContactsModel.class, null, null, null, null, null, null, null);
		}
		return null;
	}
    
	@Override
	public void saveContact(final ContactsModel mECntctsMode) {
		DatabaseManager dm = CocoDBFactory.getInstance().getMainDB();
		if (dm != null) {
			dm.replace(ContactsModel.class, mECntctsMode);
			// Sent right after the replace call, not from a completion listener.
			CocoDaoBroadcastUtil.sendContactChangeIntent("kDAOCategory_RowReplace");
		}
	}
	
	
	@Override
	public void saveContact(final List<ContactsModel> CntctsModeList) {
		DatabaseManager dm = CocoDBFactory.getInstance().getMainDB();
		if (dm != null) {
			dm.replace(ContactsModel.class, CntctsModeList);
			CocoDaoBroadcastUtil.sendContactChangeIntent("kDAOCategory_RowReplace");
		}
	}

    @Override
    public void deleteContact(long userId) {
        DatabaseManager dm = CocoDBFactory.getInstance().getMainDB();
        if (dm != null) {
            dm.delete(ContactsModel.class, "userId=?", new String[]{userId + ""});
            CocoDaoBroadcastUtil.sendContactChangeIntent("kDAOCategory_RowRemove");
        }
    }

    @Override
    public void deleteContacts(List<Long> userIds) {
        DatabaseManager dm = CocoDBFactory.getInstance().getMainDB();
        if (dm != null) {
            // Example: ids 5 and 7 give the clause userId in ( '5','7' ).
            dm.delete(ContactsModel.class, "userId in ( " + joinUids(userIds) + " )", null);
            CocoDaoBroadcastUtil.sendContactChangeIntent("kDAOCategory_RowRemove");
        }
    }

    /**
     * Builds a comma-separated list of quoted ids; an empty list yields an empty string.
     */
    private String joinUids(List<Long> userIds) {
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (long userId : userIds) {
            if (!first) {
                sb.append(",");
            } else {
                first = false;
            }
            sb.append("'").append(userId).append("'");
        }
        return sb.toString();
    }

	@Override
	public void deleteAll() {
		DatabaseManager dm = CocoDBFactory.getInstance().getMainDB();
		if (dm != null) {
			// A null selection removes every contact row.
			dm.delete(ContactsModel.class, null, null);
			CocoDaoBroadcastUtil.sendContactChangeIntent("kDAOCategory_RowRemove");
		}
	}

	@Override
	public void checkAllContacts(List<ContactsModel> contactList,boolean isinit) {

	}

	protected void clearAndSaveContacts(final List<ContactsModel> contactList) {
		DatabaseManager dm = CocoDBFactory.getInstance().getMainDB();
		if (dm != null) {
			// The replace runs only inside the delete callback, so the table is emptied before the
			// new list is written; the database is fetched again there.
			dm.delete(ContactsModel.class, null, null, new DBOperateDeleteListener() {
				@Override
				public <T extends BaseModel> void onDeleteCallback(Class<T> modelClass, int rows) {
					DatabaseManager dm = CocoDBFactory.getInstance().getMainDB();
					if (dm != null) {
						dm.replace(ContactsModel.class, contactList);
						CocoDaoBroadcastUtil.sendContactChangeIntent("kDAOCategory_RowReplace");
					}
				}
			});
		}
	}

	@Override
	public void deleteBaba(List<Long> userIds) {

	}

	@Override
	public void setIsBaba(long userId) {

	}

}
