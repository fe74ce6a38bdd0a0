/*
 * Lazily created single shared instance with no other state or behaviour.
 */
package com.braranor.cocovoice.activity.chat.voip;

public class VoipWindowManger {
	
	private static VoipWindowManger instance;
	
	
	public static VoipWindowManger getInstance(){
		if(instance == null){
			instance = new VoipWindowManger();
		}
		
		return instance;
	}
	
}
