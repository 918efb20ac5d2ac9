// Stand-in for Aliyun player's factory (com.aliyun.player.AliPlayerFactory), which no registry serves.
package com.aliyun.player

import android.content.Context

object AliPlayerFactory {
    @JvmStatic
    fun createAliPlayer(context: Context): AliPlayer = AliPlayer()
}
