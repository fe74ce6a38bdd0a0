package com.braranor.cocovoice.filetransfer;

public class FileTransferSession {
}
