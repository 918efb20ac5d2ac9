package com.weldabex.gamesdk.common.net.anno

import java.util.concurrent.TimeUnit

/**
 * @Description:请求超时时长设置注解
 */
@Target(AnnotationTarget.FUNCTION, AnnotationTarget.PROPERTY_GETTER, AnnotationTarget.PROPERTY_SETTER)
@Retention(AnnotationRetention.RUNTIME)
internal annotation class Timeout(val unit: TimeUnit, val value: Long)
