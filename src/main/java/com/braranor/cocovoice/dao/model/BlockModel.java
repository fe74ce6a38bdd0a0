/*
 * Subtype of UserModel that declares nothing, so all its state and behavior are inherited.
 */
package com.braranor.cocovoice.dao.model;

public class BlockModel extends UserModel {
}
