package com.braranor.cocovoice.bizlogicservice.pay;

public class GooglePayService {
}
