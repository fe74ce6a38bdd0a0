package com.braranor.cocovoice.dao;

import com.braranor.cocovoice.dao.model.CurrentUser;

/**
 * Opens the stored user's database when the app starts, so that the DAOs are ready before any
 * screen reads them. With no logged-in user there is nothing to open; login opens it later.
 */
public class DaoInitializer {

    private static DaoInitializer instance;

    public static synchronized DaoInitializer getInstance() {
        if (instance == null) {
            instance = new DaoInitializer();
        }
        return instance;
    }

    /**
     * Safe to call more than once: an already open database for the same user is kept.
     */
    public void init() {
        CurrentUser user = LoginedUserManager.getCurrentUser();
        if (user == null || user.getUserId() <= 0) {
            return;
        }
        DaoManager.getInstance().initDatabase(user.getUserId());
    }
}
