package com.braranor.cocovoice.uiwidget.image;

/**
 * Use case:
 * Notifies the listeners about interesting life time events of a SomaDraweeController
 *
 */
public interface SomaControllerListener {

    /**
     * No arguments are passed, so listeners must keep their own context.
     */
    public void onFinalImageSet();

    public void onFailure();

}
