// Stand-in for Unity's UnityPlayer (com.unity3d.player, shipped with Unity, served by no registry).
// Prints each message sent to the game on one line of standard output.
package com.unity3d.player

object UnityPlayer {
    @JvmStatic
    fun UnitySendMessage(gameObject: String, methodName: String, message: String) {
        println("UnitySendMessage $gameObject $methodName $message")
    }
}
