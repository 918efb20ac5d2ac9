/*
 * Receiver for the strings the web side forwards to Unity.
 */
package com.weldabex.gamesdk

interface IAndroidCallUnity {
    fun unitySendMessage(data:String)
}
