package com.braranor.cocovoice.utils;

import java.io.Serializable;

/**
 * Common type of the beans that are read from and written to JSON.
 */
public class BaseBean implements Serializable {

    private static final long serialVersionUID = 1L;
}
