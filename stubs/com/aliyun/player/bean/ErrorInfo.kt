// Stand-in for Aliyun player's error (com.aliyun.player.bean.ErrorInfo), which no registry serves.
package com.aliyun.player.bean

class ErrorInfo(val code: Int, val msg: String) {
    override fun toString() = "ErrorInfo(code=$code, msg=$msg)"
}
