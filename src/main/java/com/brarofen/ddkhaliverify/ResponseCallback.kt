/*
 * Receives the result map that AliVerify forwards from the verify service.
 */
package com.brarofen.ddkhaliverify

interface  ResponseCallback{
    fun onResponse(map: Map<String, String>)
}
