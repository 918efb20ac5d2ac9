/*
 * Keeps cookies in memory per host and adds a stored passport cookie and tgid cookie to each
 * request. Saving writes the name=value part of any Brarofen_Passport cookie to shared
 * preferences, then merges the response cookies into the host's map by name. Loading returns that
 * host's cookies, replaces any passport cookie with one rebuilt from the stored value, and appends
 * tgid when one is stored. The companion store is shared by all instances, so clearCookies empties
 * every jar's memory but leaves the stored preferences alone.
 */
package com.weldabex.gamesdk.common.net.imp

import android.text.TextUtils

import com.weldabex.gamesdk.utils.sp.SPConfigStaticUtils
import com.weldabex.gamesdk.utils.sp.key.SpKey

import java.util.concurrent.ConcurrentHashMap

import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl

internal class NetCookieJarImpl : CookieJar {
    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {

        if (cookies.isNotEmpty()) {
            for (cookie in cookies) {
                val cookieText = cookie.toString()
                if (cookieText.startsWith("Brarofen_Passport")) {
                    // cookie.toString puts name=value first, with attributes after semicolons, so
                    // parts[0] is only name=value, for example Brarofen_Passport=abc.
                    val parts = cookieText.split(";".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    //对保存的cookie进行筛选
                    SPConfigStaticUtils.put(SpKey.COOKIE, parts[0])
                }
            }
        }

        if (cookieStore.containsKey(url.host())) {
            var cookieStoreMap = cookieStore[url.host()]
            val size = cookies.size
            for (i in 0 until size) {
                cookieStoreMap!!.put(cookies[i].name(), cookies[i])
            }
            if (cookieStoreMap != null) {
                cookieStore.put(url.host(), cookieStoreMap)
            }
        } else {
            val cookieStoreMap = ConcurrentHashMap<String, Cookie>()

            val size = cookies.size
            for (i in 0 until size) {
                cookieStoreMap[cookies[i].name()] = cookies[i]
            }
            cookieStore.put(url.host(), cookieStoreMap)
        }

    }


    override fun loadForRequest(url: HttpUrl): List<Cookie> {
        val host = url.host()
        val map = cookieStore[host]

        val cookies = ArrayList<Cookie>()

        if (map != null) {
            for (cookie in map.values) {
                cookies.add(cookie)
            }
        }

        try {
            val cookie = SPConfigStaticUtils.getString(SpKey.COOKIE)
            if (!TextUtils.isEmpty(cookie)) {
                // substringAfter("=") drops the name from the stored name=value text, and the new
                // cookie is scoped to this host and request path.
                val passportCookie = Cookie.Builder().name("Brarofen_Passport").value(cookie!!.substringAfter("=")).expiresAt(32520716039L).domain(host).path(url.encodedPath()).build()
                cookies.removeAll { it.name() == "Brarofen_Passport" }
                cookies.add(passportCookie)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val tgId = SPConfigStaticUtils.getString(SpKey.TG_ID)
        if (!TextUtils.isEmpty(tgId)) {
            val tgIdCookie = Cookie.Builder().name("tgid").value(tgId!!).expiresAt(32520716039L).domain(host).path(url.encodedPath()).build()
            cookies.add(tgIdCookie)
        }

        return cookies
    }


    companion object {

        private val cookieStore = ConcurrentHashMap<String, MutableMap<String, Cookie>>()

        fun clearCookies() {
            cookieStore.clear()
        }
    }
}
