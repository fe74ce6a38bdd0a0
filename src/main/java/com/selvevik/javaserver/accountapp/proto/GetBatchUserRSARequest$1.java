/*
 * Declares an empty package-private class with no members or behaviour.
 */
package com.selvevik.javaserver.accountapp.proto;

class GetBatchUserRSARequest$1
{
}
