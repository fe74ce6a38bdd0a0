/*
 * Stand-in for com.elvirio.ad.base.Ad of the elvirio ad SDK shell (not served by any registry):
 * the common type of the SDK's ads.
 */
package com.elvirio.ad.base;

public interface Ad {
}
