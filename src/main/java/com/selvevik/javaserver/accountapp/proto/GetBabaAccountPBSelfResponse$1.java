/*
 * Declares an empty package-private class carrying no fields or methods.
 */
package com.selvevik.javaserver.accountapp.proto;

class GetBabaAccountPBSelfResponse$1 {}
