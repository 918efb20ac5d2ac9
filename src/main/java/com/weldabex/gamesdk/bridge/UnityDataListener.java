/*
 * Callback that receives an integer action code with a string payload.
 */
package com.weldabex.gamesdk.bridge;

public interface UnityDataListener
{
    void onUnityData(int action, String data );
}
