/*
 * Reports a new or returning user's registration, first to the AppLog game helper and then to the
 * server's Douyin register endpoint, inside a coroutine on a shared main-thread scope.
 */
package com.weldabex.gamesdk.utils

import com.bytedance.applog.AppLog
import com.bytedance.applog.game.GameReportHelper
import com.weldabex.gamesdk.data.SdkInitData
import com.weldabex.gamesdk.data.api.NetApiService
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * @FileName:com.weldabex.gamesdk.utils.Utils
 * @Description: 一些杂项的工具
 */
object Utils {

    /**
     * MainScope runs on Dispatchers.Main with a SupervisorJob, so one failed launch does not
     * cancel later ones; nothing here ever cancels it.
     */
    private val mainScope = MainScope()

    /**
     * 抖音上报注册上报
     */
    fun reportServerRegisterEvent(
        isRegisterNewUser: Boolean,
        isBackUser: Boolean,
        sdkInitData: SdkInitData
    ) {
        // Either flag alone is enough to report; with both false nothing is sent.
        if (!isRegisterNewUser && !isBackUser) {
            return
        }
        mainScope.launch {
            // The try sits inside the coroutine, where the report's exceptions are thrown.
            try {
                GameReportHelper.onEventRegister("register", true)
                //获取openudid
                var openUDID = AppLog.getOpenUdid()
                // When AppLog has no open UDID yet (null or empty), the Android ID is sent in its
                // place.
                if (openUDID.isNullOrEmpty()) {
                    openUDID = DeviceUtils.getANDROIDID(AppContext.getContext())
                }
                //上报抖音注册事件

                NetApiService.create().reportDouYinRegisterEvent(openUDID, sdkInitData.packageName, DeviceUtils.getUmengOaid(AppContext.getContext()), 2)


            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

    }

}
