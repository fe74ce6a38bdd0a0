/*
 * Declares an empty package-private class, with no fields or methods.
 */
package com.selvevik.javaserver.accountapp.proto;

class UpdateSoundKeyRequest$1 {
}
