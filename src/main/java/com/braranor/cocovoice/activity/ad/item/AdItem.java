/*
 * Read-only description of an ad: name, URL, unit id and package name.
 */
package com.braranor.cocovoice.activity.ad.item;

public interface AdItem {

    String getAdName();

    String getAdUrl();

    long getAdUnitId();

    String getPackageName();
}
