/*
 * Stores background image rows through the DatabaseManager held by DaoManager, returning null or
 * doing nothing whenever that manager is absent. Reads return the whole table, or null when it has
 * no rows, and getCurrentImageUrl takes the first row of that read. Saving replaces rows
 * asynchronously and broadcasts the caller's list once the write reports back.
 * replaceBackgroundImages deletes every row whose image column matches one of the given models'
 * image URLs, using an IN clause built by buildImageNameList.
 */
package com.braranor.cocovoice.dao.store;

import com.obrilia.android.database.BaseModel;
import com.obrilia.android.database.DBOperateAsyncListener;
import com.obrilia.android.database.DatabaseManager;
import com.obrilia.android.database.DatabaseOptionType;
import com.braranor.cocovoice.dao.BackgroundImageDao;
import com.braranor.cocovoice.dao.DaoBroadcasts;
import com.braranor.cocovoice.dao.DaoManager;
import com.braranor.cocovoice.dao.model.BackgroundImageModel;

import java.util.List;

public class BackgroundImageDaoImpl implements BackgroundImageDao {

    @Override
    public List<BackgroundImageModel> getBackgroundImages() {

        DatabaseManager databaseManager = DaoManager.getInstance().getDatabaseManager();
        if(databaseManager==null){
            return null;
        }

        List<BackgroundImageModel> list  = databaseManager.select(BackgroundImageModel.class, null, null,null, null, null, null, null);
        // An empty result is turned into null so callers, including getCurrentImageUrl, only have
        // to test for null.
        if (list == null || list.size() < 1) {
            return null;
        }

        return list;

    }

    @Override
    public  void saveBackgroundImages(final List<BackgroundImageModel> models){

        DatabaseManager databaseManager = DaoManager.getInstance().getDatabaseManager();
        if(databaseManager==null){
            return;
        }

        if(models==null||models.size()==0){
            return;
        }

        databaseManager.replace(BackgroundImageModel.class, models, new DBOperateAsyncListener() {
            @Override
            public <T extends BaseModel> void onPostExecute(DatabaseOptionType databaseOptionType, Class<T> clazz, List<T> list, List<T> list2) {
                // The broadcast carries the captured models list, not the lists handed to the
                // listener.
                DaoBroadcasts.sendBackgroundImages("kDAOCategory_RowReplace", models);
            }
        });

    }



    @Override
    public void clearAll(){

    }

    @Override
    public String getCurrentImageUrl() {
        List<BackgroundImageModel> list = getBackgroundImages();
        if (list == null || list.size() < 1) {
            return "";
        }

        // The value returned is the first row's version; with no database or no rows the method
        // returns an empty string rather than null.
        return list.get(0).getVersion();
    }

    @Override
    public void replaceBackgroundImages(List<BackgroundImageModel> images) {

        if (images == null || images.size() == 0) {
            return;
        }

        DatabaseManager db = DaoManager.getInstance().getDatabaseManager();
        if (db == null) {
            return;
        }

        String str = buildImageNameList(images);

        // Example: two models with URLs a and b'c give the clause image in ( 'a','b''c' ),
        // removing both rows in one statement.
        db.delete(BackgroundImageModel.class, "image in ( " + str + " )", null);
    }

    /**
     * Produces comma-separated quoted literals; String.valueOf turns a null URL into the literal
     * 'null'.
     */
    private String buildImageNameList(List<BackgroundImageModel> images) {
        StringBuilder sb = new StringBuilder();
        boolean prepend = true;
        for (BackgroundImageModel image : images) {
            // Only the first element clears prepend, so commas go between items and never before
            // the first one.
            if (!prepend) {
                sb.append(",");
            } else {
                prepend = false;
            }
            sb.append("'");
            // quotes are doubled so the value stays a single SQL literal
            sb.append(String.valueOf(image.getImageUrl()).replace("'", "''"));
            sb.append("'");
        }
        return sb.toString();
    }
}
