/*
 * Stores chat background image records in the main database and broadcasts a row-replace notice
 * after each asynchronous save. Reads return null instead of an empty list, and the version comes
 * from the first stored row. Deletion removes rows by image URL through a bound "in" clause with
 * one placeholder per model.
 */
package com.braranor.cocovoice.dao.impl;

import com.obrilia.android.database.BaseModel;
import com.obrilia.android.database.DBOperateAsyncListener;
import com.obrilia.android.database.DatabaseManager;
import com.obrilia.android.database.DatabaseOptionType;
import com.braranor.cocovoice.dao.BackgroundDao;
import com.braranor.cocovoice.dao.CocoDBFactory;
import com.braranor.cocovoice.dao.CocoDaoBroadcastUtil;
import com.braranor.cocovoice.dao.model.BackgroundImageModel;

import java.util.List;

public class BackgroundLogicDaoImpl implements BackgroundDao {

    @Override
    public List<BackgroundImageModel> getBackgroundList() {
        // Null when the database is unavailable or has no rows, never an empty list.
        List<BackgroundImageModel> bbModelList = null;

        DatabaseManager database = CocoDBFactory.getInstance().getMainDB();
        if (database != null) {
            List<BackgroundImageModel> tempList = database.select(BackgroundImageModel.class, null,
                    null, null, null, null, null, null);
            if (null == tempList || tempList.size() < 1) {
                bbModelList = null;
            } else {
                bbModelList = tempList;
            }
        }
        return bbModelList;
    }

    @Override
    public void saveBackground(final BackgroundImageModel backgroundImageModel) {
        DatabaseManager database = CocoDBFactory.getInstance().getMainDB();
        if (database != null && backgroundImageModel != null) {
            // The replace runs asynchronously, and the broadcast fires from onPostExecute, so
            // listeners hear of it only after the row is written. With no database or a null model
            // nothing is written or broadcast.
            database.replace(BackgroundImageModel.class, backgroundImageModel, new DBOperateAsyncListener() {
                @Override
                public <T extends BaseModel> void onPostExecute(
                        DatabaseOptionType operationType, Class<T> modelClass, List<T> oldResult, List<T> result) {
                    CocoDaoBroadcastUtil.sendBackgroundImageModelChangeIntent(
                        "kDAOCategory_RowReplace", backgroundImageModel);
                }
            });
        }
    }

    @Override
    public void saveBackground(final List<BackgroundImageModel> backgroundImageModelList) {
        DatabaseManager database = CocoDBFactory.getInstance().getMainDB();
        // A null or empty list is skipped, with no broadcast.
        if (database != null && backgroundImageModelList != null && backgroundImageModelList.size() != 0) {
            database.replace(BackgroundImageModel.class, backgroundImageModelList, new DBOperateAsyncListener() {
                @Override
                public <T extends BaseModel> void onPostExecute(
                        DatabaseOptionType operationType, Class<T> modelClass, List<T> oldResult, List<T> result) {
                    CocoDaoBroadcastUtil.sendBackgroundImageModelChangeIntent(
                        "kDAOCategory_RowReplace", backgroundImageModelList);
                }
            });
        }
    }

    @Override
    public String getBackgroundVersion() {

        String backgroundVersion = "";

        List<BackgroundImageModel> backgroundImageList = getBackgroundList();
        if (backgroundImageList != null && backgroundImageList.size() >= 1) {
            // Version of the first row in select order; "" when no rows exist.
            backgroundVersion = backgroundImageList.get(0).getVersion();
        }
        return backgroundVersion;
    }

    @Override
    public void clearCache() {

    }


    @Override
    public void deleteBackground(final List<BackgroundImageModel> backgroundImageModelList) {

        if (backgroundImageModelList != null && backgroundImageModelList.size() != 0){
            DatabaseManager databaseManager = CocoDBFactory.getInstance().getMainDB();
            if (databaseManager != null){
                // One bound argument per model, in the same order as the placeholders.
                String[] imageUrls = new String[backgroundImageModelList.size()];
                for (int i = 0; i < imageUrls.length; i++) {
                    imageUrls[i] = backgroundImageModelList.get(i).getImageUrl();
                }
                // Example: two models with URLs a and b give the clause "image in ( ?,? )" with
                // arguments {a, b}.
                databaseManager.delete(BackgroundImageModel.class, "image in ( " + joinImageUrls(backgroundImageModelList) + " )",
                        imageUrls);
            }
        }
    }

    // builds one "?" placeholder per image for the "in" clause
    private String joinImageUrls(final List<BackgroundImageModel> backgroundImageModelList){

        StringBuilder stringBuilder = new StringBuilder();
        // True only before the first element, so a comma precedes every placeholder but the first:
        // three models give "?,?,?", and an empty list gives "".
        boolean lastPhoneEmpty = true;

        for (BackgroundImageModel backgroundImageModel : backgroundImageModelList){
            if (!lastPhoneEmpty){
                stringBuilder.append(",");
            } else {
                lastPhoneEmpty = false;
            }
            stringBuilder.append("?");
        }
        return stringBuilder.toString();
    }
}
