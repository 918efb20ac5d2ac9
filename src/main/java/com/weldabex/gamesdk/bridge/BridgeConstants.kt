/*
 * Holds the method-type codes for game calls handled in the main process, numbered upward from
 * 10000.
 */
package com.weldabex.gamesdk.bridge

object BridgeConstants {
    //=============   主进程游戏内类型=================

    /**
     * 跳转到战绩界面的规则详情
     */
    const val B_10000 = 10000

    /**
     * 调用主进程分享（游戏内切换成原生）
     */
    const val B_10001 = 10001

    /**
     * 调用主进程更新游戏信息 wbs
     */
    const val B_10002 = 10002

}
