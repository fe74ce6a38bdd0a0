/*
 * Declares storage for background image models: reading, saving or replacing whole lists of them,
 * and reading the current image URL.
 */
package com.braranor.cocovoice.dao;

import com.braranor.cocovoice.dao.model.BackgroundImageModel;

import java.util.List;

public interface BackgroundImageDao extends BaseDao {

    public List<BackgroundImageModel> getBackgroundImages();

    public void saveBackgroundImages(List<BackgroundImageModel> backgroundImages);

    public String getCurrentImageUrl();

    public void replaceBackgroundImages(List<BackgroundImageModel> backgroundImages);

}
