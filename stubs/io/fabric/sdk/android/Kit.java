/*
 * Stand-in for io.fabric.sdk.android.Kit of Fabric (crash reporting), which the registry does not
 * serve: a plain stand-in with what BabaApplication calls.
 */
package io.fabric.sdk.android;

/**
 * A component that Fabric.with starts.
 */
public abstract class Kit {
}
