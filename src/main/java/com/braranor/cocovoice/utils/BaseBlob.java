package com.braranor.cocovoice.utils;

import java.io.Serializable;

/**
 * Common type of the structured payloads that a message keeps as JSON in its blob column.
 */
public class BaseBlob implements Serializable {

    private static final long serialVersionUID = 1L;
}
