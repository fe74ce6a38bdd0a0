package com.braranor.cocovoice.transfer;

public abstract class FileTransferTask {
}
