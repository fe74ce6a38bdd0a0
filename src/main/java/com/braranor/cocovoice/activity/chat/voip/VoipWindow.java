/*
 * Holds the application context, read from BabaApplication by initContext, and a view that getView
 * returns.
 */
package com.braranor.cocovoice.activity.chat.voip;

import android.content.Context;
import android.view.View;

import com.braranor.baba.BabaApplication;

public class VoipWindow {
	
	private Context context ;
	private View view ;

	public void VoipWindow(){
		
		initContext();
		
		
	}

	private void initContext() {
		
		context = BabaApplication.getAppContext();
		
	}
	
	public View getView(){
		return view ;
	}
}
