package com.weldabex.gamesdk.common.net.core

import com.google.gson.annotations.SerializedName

/**
 * @Description:服务器返回最外层实体
 */
data class BaseResp<T>(@SerializedName(value = "error", alternate = ["code"]) val code: Int, @SerializedName(value = "error_msg", alternate = ["message", "msg"]) val message: String?, @SerializedName(value = "data", alternate = ["host"]) val data: T, @SerializedName(value = "extend") val extend: Any?) {

    /**
     * 是否请求成功
     */
    fun isOk(): Boolean = code == 0

}
