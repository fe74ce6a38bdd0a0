package com.braranor.cocovoice;

public class VideoTool {
}
