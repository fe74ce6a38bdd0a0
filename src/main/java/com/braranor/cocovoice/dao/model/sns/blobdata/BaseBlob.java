package com.braranor.cocovoice.dao.model.sns.blobdata;

import java.io.Serializable;

/**
 * Common type of the structured payloads a feed topic keeps as JSON in its blobdata column.
 */
public class BaseBlob implements Serializable {

    private static final long serialVersionUID = 1L;
}
