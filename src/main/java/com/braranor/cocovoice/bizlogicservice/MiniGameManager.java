package com.braranor.cocovoice.bizlogicservice;

public class MiniGameManager {
}
