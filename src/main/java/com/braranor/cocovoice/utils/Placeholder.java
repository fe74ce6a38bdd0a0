/*
 * Declares an empty public class with no fields or methods.
 */
package com.braranor.cocovoice.utils;

public class Placeholder {}
