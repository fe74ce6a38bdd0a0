/*
 * Serializable holder for avatar settings: a mode, an ordered list of ImageBlob images, a title
 * and an optional BaseModel.
 */
package com.braranor.baba.activity.setting;

import com.obrilia.android.database.BaseModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SettingAvatar implements Serializable {

    private int mode;
    /**
     * Mode values for the constructor; they are public and not final, so any code can reassign
     * them.
     */
    public static int TYPE_SETTING_AVATAR_GROUP_EDIT = 2;
    public static int TYPE_SETTING_AVATAR_USER = 3;

    private List<ImageBlob> paths = new ArrayList<ImageBlob>();
    private String title;
    private BaseModel avatarModel;
    
    public SettingAvatar(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void add(ImageBlob path) {
        paths.add(path);
    }

    /**
     * Returns the live list, so changes made by the caller also change this object.
     */
    public List<ImageBlob> getPath() {
        return paths;
    }
    
	public void setmAvatarModel(BaseModel mAvatarModel) {
		this.avatarModel = mAvatarModel;
	}
	
	public BaseModel getAvatarModel() {
		return avatarModel;
	}
	
	
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	
	
}
