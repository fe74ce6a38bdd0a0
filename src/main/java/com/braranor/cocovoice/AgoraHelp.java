package com.braranor.cocovoice;

public class AgoraHelp {
}
