/*
 * Declares the app's custom C2D_MESSAGE permission name as a constant string.
 */
package com.braranor.baba;

public final class Manifest
{
    public static final class permission
    {
        public static final java.lang.String C2D_MESSAGE="com.braranor.baba.permission.C2D_MESSAGE";
    }
}
