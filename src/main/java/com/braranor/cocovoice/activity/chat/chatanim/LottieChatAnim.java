/*
 * Chat animation played from a Lottie JSON file; the two shorter constructors chain into the
 * four-argument one, which converts each path through ChatAnimController.toLottiePath.
 */
package com.braranor.cocovoice.activity.chat.chatanim;

import com.braranor.cocovoice.activity.chat.ChatAnimController;

public class LottieChatAnim extends ChatAnim {

    private String animJsonPath;
    private String imagesFolderPath;
    private int cropType;

    public LottieChatAnim(int id, String animJson) {
        // Defaults cropType to 0.
        this(id, 0, animJson);
    }

    public LottieChatAnim(int id, int cropType, String animJson) {
        this(id, cropType, animJson, null);
    }

    public LottieChatAnim(int id, int cropType, String animJson, String imagesFolder) {
        mId = id;

        this.cropType = cropType;
        animJsonPath = ChatAnimController.toLottiePath(animJson);
        // A null folder is not converted, so getImagesFolderPath then returns null.
        if(imagesFolder != null){
            imagesFolderPath = ChatAnimController.toLottiePath(imagesFolder);
        }
    }

    public String getAnimJsonPath() {
        return animJsonPath;
    }

    public String getImagesFolderPath() {
        return imagesFolderPath;
    }

    public int getCropType(){
        return cropType;
    }

}
