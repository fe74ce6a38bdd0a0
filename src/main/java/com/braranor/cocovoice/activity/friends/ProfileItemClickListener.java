/*
 * Callbacks that receive the tapped phone, chat or email value as text.
 */
package com.braranor.cocovoice.activity.friends;

public interface ProfileItemClickListener {
    public void onPhoneClick(String Phone);

    public void onChatClick(String phone);

    public void onEmailClick(String Email);
}
