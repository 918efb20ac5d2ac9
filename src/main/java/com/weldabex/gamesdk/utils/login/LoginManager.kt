/*
 * Starts WeChat or QQ authorization through UMShareAPI and reports the result to an
 * ILoginCallback, either as a ThirdLoginInfo or as one of the integer codes defined below. Each
 * login method checks the activity first, then whether the client app is installed. It then sets a
 * share config that requires authorization when fetching user info and asks getPlatformInfo for
 * the profile. The anonymous UMAuthListener copies map keys into ThirdLoginInfo with the tag
 * "weixin" or "qq". After success, error or cancel it deletes that platform's authorization; error
 * and cancel reach the callback through the activity's UI thread.
 */
package com.weldabex.gamesdk.utils.login

import android.app.Activity
import com.tencent.tauth.Tencent
import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.UMShareConfig
import com.umeng.socialize.bean.SHARE_MEDIA

/**
 * 第三方登录管理器
 * 支持微信、QQ登录
 * * */
object LoginManager {

    /**
     * Failure codes passed to ILoginCallback.onFailure by both login methods; a successful login
     * goes through onSuccess instead and carries no code.
     */
    const val NULL_POINT = 900 //登录页面为空
    const val UN_INSTALL = 901 //未安装相应应用
    const val LOGIN_DATA_EMPTY = 903 //数据为空
    const val LOGIN_CANCEL = 904 //取消
    const val LOGIN_ERROR = 905 //错误

    /**
     * 微信登录
     * @param curActivity 当前Activity
     * @param loginCallback
     * */
    @JvmStatic
    fun loginWeChat(
            curActivity: Activity?, loginCallback: ILoginCallback
    ) {
        // A null activity fails at once with NULL_POINT, and no install check or authorization is
        // started.
        if(curActivity == null) {
            loginCallback.onFailure(NULL_POINT)
            return
        }
        // The shared API instance is fetched with the application context, while the install check
        // and getPlatformInfo still receive the activity itself.
        val umShareAPI = UMShareAPI.get(curActivity.applicationContext)
        val isInstall = umShareAPI.isInstall(curActivity, SHARE_MEDIA.WEIXIN)
        if (!isInstall) {
            loginCallback.onFailure(UN_INSTALL)
            return
        }
        // A fresh config with isNeedAuthOnGetUserInfo set forces an authorization step before
        // profile data is returned; it replaces whatever config was set on the shared UMShareAPI
        // earlier.
        val platformConfig = UMShareConfig()
        platformConfig.isNeedAuthOnGetUserInfo = true
        umShareAPI.setShareConfig(platformConfig)
        umShareAPI.getPlatformInfo(curActivity, SHARE_MEDIA.WEIXIN, object : UMAuthListener {
            override fun onStart(platform: SHARE_MEDIA?) {

            }

            override fun onComplete(
                    platform: SHARE_MEDIA?,
                    action: Int,
                    data: MutableMap<String, String>?
            ) {
                // A null or empty map ends with LOGIN_DATA_EMPTY and returns before deleteOauth,
                // so on this path the WeChat authorization is left in place.
                if(data.isNullOrEmpty()){
                    loginCallback.onFailure(LOGIN_DATA_EMPTY)
                    return
                }
                //用户姓名(昵称)
                val nickName = data["name"]
                //用户头像
                val icon = data["iconurl"]
                // Absent keys give null, so openid, accessToken and unionid may each be null
                // inside the ThirdLoginInfo.
                val openid = data["openid"]
                val accessToken = data["accessToken"]
                val unionid = data["unionid"]
                // Positional arguments: the literal "weixin" tags the platform, and the QQ path
                // passes "qq" in the same slot with the same trailing 1.
                val thirdLoginInfo = ThirdLoginInfo(
                        openid,
                        accessToken,
                        nickName,
                        icon,
                        "weixin",
                        unionid,
                        1
                )
                // Success is delivered first, then the authorization is removed with a null
                // listener, so the outcome of the removal is not observed.
                loginCallback.onSuccess(thirdLoginInfo)
                UMShareAPI.get(curActivity).deleteOauth(
                    curActivity,
                    SHARE_MEDIA.WEIXIN,
                    null
                )

            }

            override fun onError(
                platform: SHARE_MEDIA?, action: Int, t: Throwable?
                ) {
                // Error is posted to the UI thread through the activity, whereas onComplete calls
                // the callback directly on whatever thread the listener runs on.
                curActivity.runOnUiThread{
                    loginCallback.onFailure(LOGIN_ERROR)
                }
                UMShareAPI.get(curActivity).deleteOauth(
                    curActivity,
                    SHARE_MEDIA.WEIXIN,
                    null
                )
            }

            // Cancel follows the same pattern as onError: LOGIN_CANCEL is posted to the UI thread,
            // then the authorization is removed.
            override fun onCancel(platform: SHARE_MEDIA?, action: Int) {
                curActivity.runOnUiThread {
                    loginCallback.onFailure(LOGIN_CANCEL)
                }
                UMShareAPI.get(curActivity).deleteOauth(
                    curActivity,
                    SHARE_MEDIA.WEIXIN,
                    null
                )
            }
        })
    }

    /**
     * QQ登录
     * @param curActivity 当前Activity
     * @param loginCallback
     * */
    @JvmStatic
    fun loginQQ(curActivity: Activity?, loginCallback: ILoginCallback) {
        if(curActivity == null) {
            loginCallback.onFailure(NULL_POINT)
            return
        }
        val umShareAPI = UMShareAPI.get(curActivity.applicationContext)
        val isInstall = umShareAPI.isInstall(curActivity, SHARE_MEDIA.QQ)
        if(!isInstall) {
            loginCallback.onFailure(UN_INSTALL)
            return
        }
        //调用Tencent.setIsPermissionGranted方法，传入true
        Tencent.setIsPermissionGranted(true);
        //获取用户信息时需要授权
        val userConfig = UMShareConfig()
        userConfig.isNeedAuthOnGetUserInfo = true
        umShareAPI.setShareConfig(userConfig)
        // Same listener flow as loginWeChat, differing only in SHARE_MEDIA.QQ and the "qq" tag.
        umShareAPI.getPlatformInfo(curActivity, SHARE_MEDIA.QQ, object : UMAuthListener {
            override fun onStart(platform: SHARE_MEDIA?) {

            }

            override fun onComplete(
                platform: SHARE_MEDIA?,
                action: Int,
                data: MutableMap<String, String>?
            ) {
                if(data.isNullOrEmpty()){
                    loginCallback.onFailure(LOGIN_DATA_EMPTY)
                    return
                }
                //用户姓名(昵称)
                val nickName = data["name"]
                //用户头像
                val icon = data["iconurl"]
                val openid = data["openid"]
                val accessToken = data["accessToken"]
                val unionid = data["unionid"]
                val thirdLoginInfo = ThirdLoginInfo(
                        openid,
                        accessToken,
                        nickName,
                        icon,
                        "qq",
                        unionid,
                        1
                )
                loginCallback.onSuccess(thirdLoginInfo)
                UMShareAPI.get(curActivity).deleteOauth(
                    curActivity,
                    SHARE_MEDIA.QQ,
                    null
                )

            }

            override fun onError(platform: SHARE_MEDIA?, action: Int, t: Throwable?) {
                curActivity.runOnUiThread{
                    loginCallback.onFailure(LOGIN_ERROR)
                }
                UMShareAPI.get(curActivity).deleteOauth(
                    curActivity,
                    SHARE_MEDIA.QQ,
                    null
                )
            }

            override fun onCancel(platform: SHARE_MEDIA?, action: Int) {
                curActivity.runOnUiThread {
                    loginCallback.onFailure(LOGIN_CANCEL)
                }
                UMShareAPI.get(curActivity).deleteOauth(
                    curActivity,
                    SHARE_MEDIA.QQ,
                    null
                )
            }
        })
    }

}
