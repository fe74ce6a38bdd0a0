package com.braranor.cocovoice.utils;

import java.io.Serializable;

/**
 * Common type of the beans parsed from a JSON response.
 */
public class BaseJsonBean implements Serializable {

    private static final long serialVersionUID = 1L;
}
