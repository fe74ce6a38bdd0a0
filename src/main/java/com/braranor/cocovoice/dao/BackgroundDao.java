/*
 * Declares storage for background images: saving one image or a list, deleting a list, and reading
 * the full list and a version string.
 */
package com.braranor.cocovoice.dao;

import com.braranor.cocovoice.dao.model.BackgroundImageModel;

import java.util.List;

public interface BackgroundDao extends CocoBaseDao{


    public void saveBackground(List<BackgroundImageModel> imagelist);

    public void saveBackground(BackgroundImageModel image);

    public void deleteBackground(List<BackgroundImageModel> imagelist);

    public String getBackgroundVersion();

    public List<BackgroundImageModel> getBackgroundList();

}
