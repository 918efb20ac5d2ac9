package com.weldabex.gamesdk.utils

import com.bytedance.applog.AppLog
import com.bytedance.hume.readapk.HumeSDK

/**
 * Maps an integer selector to one device or app identifier wrapped in Value. Each source reads
 * from AppContext.context or a library. A null result becomes an empty string, and an unknown
 * selector gives Value().
 */
object HardwareInfoUtil {

    fun getInfoType(infoType: Int): Value {
        return when (infoType) {
            1 -> {
                // Reads slots 0 and 1 and keeps only non-empty results. Two values give "a,b", one
                // gives just that value, and none gives "".
                val imei1 = DeviceUtils.getIMEI(AppContext.context, 0)
                val imei2 = DeviceUtils.getIMEI(AppContext.context, 1)
                val imeis = ArrayList<String>()
                if (imei1.isNullOrEmpty().not()) {
                    imeis.add(imei1)
                }
                if (imei2.isNullOrEmpty().not()) {
                    imeis.add(imei2)
                }
                Value(imeis.joinToString(","))
            }

            2 -> {
                val androidId = DeviceUtils.getANDROIDID(AppContext.context)
                Value(androidId.orEmpty())
            }

            3 -> {
                val mac = DeviceUtils.getMax(AppContext.context)
                Value(mac.orEmpty())
            }

            4 -> {
                val oaid = DeviceUtils.getUmengOaid(AppContext.context)
                // This is the only branch that passes true as Value's second argument.
                Value(oaid.orEmpty(), true)
            }

            5 -> {
                val udid = DeviceUtils.getUDID(AppContext.context)
                Value(udid.orEmpty())
            }

            6 -> {
                // The channel comes from HumeSDK.
                val channel = HumeSDK.getChannel(AppContext.context)
                Value(channel.orEmpty())
            }

            7 -> {
                val ip = DeviceUtils.getIpv6()
                Value(ip.orEmpty())
            }

            8 -> {
                val openUdid = AppLog.getOpenUdid()
                Value(openUdid.orEmpty())
            }

            else -> Value()
        }
    }

}
