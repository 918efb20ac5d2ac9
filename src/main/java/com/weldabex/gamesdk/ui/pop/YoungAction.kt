/*
 * Lists the two youth-mode changes: turning it on or off.
 */
package com.weldabex.gamesdk.ui.pop

enum class YoungAction {
    //开启青少年模式
    OpenYoung,

    //关闭青少年模式
    CloseYoung
}
