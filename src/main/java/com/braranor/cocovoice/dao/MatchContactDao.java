package com.braranor.cocovoice.dao;

import com.braranor.cocovoice.dao.model.MatchContactModel;

import java.util.List;

/**
 * Match contacts are saved, cleared or replaced with a secure flag, passed as given.
 */
public abstract interface MatchContactDao extends BaseDao {

    public abstract List<MatchContactModel> getMatchContacts();

    public abstract List<MatchContactModel> getMatchContact(long contactId);

    public abstract void saveMatchContacts(
            List<MatchContactModel> matchContacts, boolean secure);

    public abstract void clearMatchContacts(boolean secure);

    /**
     * Pending matches are read separately from getMatchContacts.
     */
    public abstract List<MatchContactModel> getPendingMatchContacts();

    public abstract void replaceMatchContacts(
            List<MatchContactModel> matchContacts, boolean secure);
}
