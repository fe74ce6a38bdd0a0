package com.braranor.cocovoice.transfer;

public class TransferResult {
}
