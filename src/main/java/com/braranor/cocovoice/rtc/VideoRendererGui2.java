package com.braranor.cocovoice.rtc;

public class VideoRendererGui2 {
}
