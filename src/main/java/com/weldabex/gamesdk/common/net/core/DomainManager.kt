/*
 * Registers each BASE_URL constant from HostDomain or TestHostDomain with RetrofitUrlManager,
 * keyed by the constant's field name, so that requests tagged with that name go to the chosen
 * environment's host. Both maps are rebuilt by reflection on every access. The two holder objects
 * must declare constants with the same names for a switch of environment to swap each host one for
 * one. One of the install methods must run before fetchDomainUrl, which reads back the URL
 * registered under a name.
 */
package com.weldabex.gamesdk.common.net.core

import com.weldabex.gamesdk.common.net.HostDomain
import com.weldabex.gamesdk.common.net.TestHostDomain
import me.jessyan.retrofiturlmanager.RetrofitUrlManager

/**
 * @Description:域名管理
 */
object DomainManager {
    /**
     * 域名后缀
     */
    const val BASE_URL_SUFFIX: String = "gamehub.example"
    /**
     * Only fields whose names contain this text are used, which leaves out other static fields
     * such as the object's INSTANCE.
     */
    private const val BASE_URL = "BASE_URL"

    /**
     * 获取正式域名列表，替换时是一一映射关系，所以名称都要一样
     */
    private val domainToUrlMap: Map<String, String>
        get() {
            val domainList = HostDomain::class
                    .java
                    .declaredFields
                    .filter { it.name.contains(BASE_URL) }.map { it.name }
            val realUrlList =
                    HostDomain::class.java.declaredFields.filter { it.name.contains(BASE_URL) }.map {
                        // The fields are static constants, so the receiver given to get is
                        // ignored; a null value becomes an empty string.
                        it.get(HostDomain)?.toString() ?: ""
                    }
            if (domainList.size != realUrlList.size) {
                throw RuntimeException("please check api config !")
            }
            return domainList.zip(realUrlList).toMap()
        }

    /**
     * 获取test环境域名列表,所有环境的域名都是一一映射即可，以上逻辑不变
     */
    private val testDomainToUrlMap: Map<String, String>
        get() {
            val domainList = TestHostDomain::class
                    .java
                    .declaredFields
                    .filter { it.name.contains(BASE_URL) }.map { it.name }
            val realUrlList = TestHostDomain::class.java
                    .declaredFields
                    .filter { it.name.contains(BASE_URL) }.map {
                        it.get(TestHostDomain)?.toString() ?: ""
                    }
            if (domainList.size != realUrlList.size) {
                throw RuntimeException("please check api config !")
            }
            return domainList.zip(realUrlList).toMap()
        }

    /**
     * 安装真实环境所有域名
     */
    @JvmStatic
    fun installProductDomain() {
        domainToUrlMap.forEach {
            RetrofitUrlManager.getInstance().putDomain(it.key, it.value)
        }
    }

    /**
     * 安装测试环境域名
     */
    @JvmStatic
    fun installTestDomain() {
        testDomainToUrlMap.forEach {
            RetrofitUrlManager.getInstance().putDomain(it.key, it.value)
        }
    }

    /**
     * 根据标示域名获得对应的域名地址
     */
    @JvmStatic
    fun fetchDomainUrl(domainStr:String):String{
        return RetrofitUrlManager.getInstance().fetchDomain(domainStr).url().toString()
    }
}
