package com.weldabex.gamesdk.common.net.core

//不带数据的返回类型
class RespNoData
