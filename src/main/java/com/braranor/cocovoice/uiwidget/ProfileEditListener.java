package com.braranor.cocovoice.uiwidget;

/**
 * ProfileInfoLayout.ProfileEditListener under the name the profile page uses.
 */
public interface ProfileEditListener extends ProfileInfoLayout.ProfileEditListener {
}
