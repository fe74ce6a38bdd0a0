/*
 * Loads the native fileuploadhelp library and wraps its socket calls, which pass an int socket
 * handle. canUseNativeUploader reports whether loading succeeded, so callers can check it before
 * using read, write, connect and close.
 */
package com.braranor.cocovoice;

import com.obrilia.android.util.AZusLog;

public class FileUploadHelp {
	
	private static final String TAG = FileUploadHelp.class.getSimpleName();
	
	
	private static boolean initSucess = false;	
	static {
        try {
            System.loadLibrary("fileuploadhelp");
            initSucess = true;
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
            initSucess = false;
        }
    }
	
	public static boolean canUseNativeUploader(){
		return initSucess;
	}
	
	/**
	 * Returns the native connect result, or -1 if the call throws anything, including
	 * UnsatisfiedLinkError when the library did not load.
	 */
	public static int getSocket(String host,int port){
		try {
			int socket = connect(host, port);
			AZusLog.e(TAG, ""+socket);
			return socket;
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return -1;
	}
	
   public static native byte[] read(int socket);
   public static native int write(int socket,byte[] data);
   public static native int connect(String host,int port);
   public static native int close(int socket);
   
}
