/*
 * Adds a timestamp to chat-based search results and orders those results newest first.
 */
package com.braranor.cocovoice.activity.search.model;

import com.braranor.cocovoice.utils.HelperFunc;

public abstract class SearchChatBaseModel extends SearchModel {

    long timestamp;

    public void setTimestamp(long timestamp) {
    	
		this.timestamp = timestamp;
	}
    public long getTimestamp() {
    	
		return timestamp;
	}
    


    @Override
    public int compareTo(SearchModel another) {
    	if(another instanceof SearchChatBaseModel ){
        // The negation puts larger timestamps first. For example, a model at 200 sorts before one
        // at 100.
        return -HelperFunc.compareLong(timestamp,((SearchChatBaseModel)another).getTimestamp());
    	}else{
    		// Against any other model kind, this one always sorts first.
    		return -1;
    	}
    }

}
