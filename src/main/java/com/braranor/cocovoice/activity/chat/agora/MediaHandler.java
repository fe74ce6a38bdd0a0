/*
 * Handler base that, at construction, uses reflection to map message codes to the subclass's
 * methods annotated with MessageHandler. AgoraEventHandler.dispatch asks hasHandler, then sends a
 * Message whose obj is an Object[] of arguments. handleMessage invokes the mapped method with that
 * array on this handler's looper thread.
 */
package com.braranor.cocovoice.activity.chat.agora;

import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;

import com.obrilia.android.util.AZusLog;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Method;

public abstract class MediaHandler extends Handler {

	private SparseArray<Method> methodMap = new SparseArray<Method>();
	public MediaHandler() {
		registerHandlers();
	}

	private void registerHandlers() {
		// getDeclaredMethods sees only the concrete subclass's own methods, not inherited ones. If
		// two methods share a code, the one put last wins.
		Method[] methods = this.getClass().getDeclaredMethods();
		for (Method method : methods) {
			MessageHandler messageHandler = method.getAnnotation(MessageHandler.class);
			if (messageHandler == null) {
				continue;
			}
			int message = messageHandler.message();
			methodMap.put(message, method);
		}
	}

	private synchronized Method findHandler(int message) {
		return methodMap.get(message);
	}

	public boolean hasHandler(int message) {
		return findHandler(message) != null;
	}

	@Override
	 public void handleMessage(Message msg) {
		// Any failure is logged and swallowed: a missing method, a wrong argument count, or an
		// exception thrown by the handler.
		try {
			Method handler = findHandler(msg.what);
			Object[] args = (Object[]) msg.obj;
			if (args != null) {
				handler.invoke(this, args);
			} else {
				handler.invoke(this, (Object[]) null);
			}
		} catch (Exception e) {
			AZusLog.e("MediaDemo", "handle message exception " + e);
		}
	}

	@Retention(RetentionPolicy.RUNTIME)
	@Target({ ElementType.METHOD })
	public static @interface MessageHandler {
		int message();
	}
}
