package com.weldabex.gamesdk.common.net.anno

/**
 * @Description:请求是否需要Cookie
 */
@Target(AnnotationTarget.FUNCTION, AnnotationTarget.PROPERTY_GETTER, AnnotationTarget.PROPERTY_SETTER)
@Retention(AnnotationRetention.RUNTIME)
annotation class CookieJar
