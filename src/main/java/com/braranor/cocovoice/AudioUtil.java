package com.braranor.cocovoice;

public class AudioUtil {
}
