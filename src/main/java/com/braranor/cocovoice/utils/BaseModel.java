package com.braranor.cocovoice.utils;

import java.io.Serializable;

/**
 * Common type of the models kept as JSON (ads and links), as opposed to database rows.
 */
public class BaseModel implements Serializable {

    private static final long serialVersionUID = 1L;
}
