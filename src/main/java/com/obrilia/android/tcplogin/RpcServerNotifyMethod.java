package com.obrilia.android.tcplogin;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method of a ServerNotifyImplBase subclass as the handler of the server push named
 * methodName. The method takes (String method, byte[] body); IMCallbackServiceImplBase calls it when
 * a push of that name arrives.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface RpcServerNotifyMethod {
	String methodName();
}
