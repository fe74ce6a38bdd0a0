/*
 * Declares an empty package-private class that has no fields or methods.
 */
package com.selvevik.javaserver.accountapp.proto;

class UpdateSoundKeyResponse$1 {
}
