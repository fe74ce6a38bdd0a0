/*
 * Empty holder class for contact-card constants; it declares no members.
 */
package com.braranor.cocovoice.activity.chat.contactcard;

public class ContactCardConsts {
}
