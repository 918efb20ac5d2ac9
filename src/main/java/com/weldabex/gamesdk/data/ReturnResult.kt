/*
 * Mutable holder pairing a back type number with a ReturnData payload.
 */
package com.weldabex.gamesdk.data

class ReturnResult {
    var backType = 0
    /**
     * Starts as a new ReturnData, so the field is never null.
     */
    var data = ReturnData()
}
