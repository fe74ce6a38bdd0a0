package com.braranor.cocovoice.service;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import java.util.ArrayList;

/**
 * Singleton mapping event types to registered listeners. The map and lists are not synchronized.
 */
public class EventDispatcher {
    private SparseArray<ArrayList<Object>> listeners = new SparseArray<>();
    
    
    private static volatile EventDispatcher instance;  
      
    /**
     * Double-checked locking. The volatile field makes a published instance fully visible to other
     * threads.
     */
    public static EventDispatcher getInstance() {  
        EventDispatcher localInstance = instance;  
        if (localInstance == null) {  
            synchronized (EventDispatcher.class) {
                localInstance = instance;  
                if (localInstance == null) {  
                    instance = localInstance = new EventDispatcher();  
                }  
            }  
        }  
        return localInstance;  
    }  
    
    public interface Listener{
        void onEvent(int eventType, Object... args);
    }

	/**
	 * Stored as Object, but dispatchEvent casts each entry to Listener, so registered objects must
	 * implement it. A listener appears at most once per type.
	 */
	public void addListener(Object listener, int eventType){
		ArrayList<Object> storage = listeners.get(eventType);
		if(storage == null){
			storage = new ArrayList<>();
			listeners.put(eventType, storage);
		}
        if(storage.contains(listener)){return;}
        storage.add(listener);
    }

	public void removeListener(Object listener, int eventType){
        ArrayList<Object> storage = listeners.get(eventType);
        if (storage != null) {
            storage.remove(listener);
        }
    }

	public void dispatchEvent(final int eventType, final Object... args){
        // The listeners are pages that update their views, and the requests' answers come on the
        // network thread: those events reach the listeners on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    dispatchEvent(eventType, args);
                }
            });
            return;
        }
        final ArrayList<Object> storage = listeners.get(eventType);
        if (storage != null && !storage.isEmpty()) {
            // Size is read on every pass. The index follows the list when a listener is removed
            // during dispatch, and one added during dispatch is called in the same pass.
            for (int i = 0; i < storage.size(); i++) {
                Listener listener = (Listener) storage.get(i);
                listener.onEvent(eventType, args);
                int at = storage.indexOf(listener);
                i = at >= 0 ? at : i - 1;
            }
        }
    }
}
