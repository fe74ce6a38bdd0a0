/*
 * Stand-in for com.elvirio.util.NotProguard of the elvirio ad SDK shell (not served by any
 * registry): marks SDK classes and members whose names must stay as they are.
 */
package com.elvirio.util;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface NotProguard {
}
