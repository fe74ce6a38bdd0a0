/*
 * An empty package-private class with no fields or methods.
 */
package com.selvevik.javaserver.groupchat.proto;

class ScanQRCodeResponse$1 {
}
