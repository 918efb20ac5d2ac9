/*
 * Builds the backend's account requests: one-tap login and binding, SMS code requests,
 * captcha-checked SMS codes, SMS login, phone binding and editing, and the ban check. Most methods
 * put their parameters through requestDataEncrypt, which RSA-encrypts them under an embedded
 * public key and Base64-encodes the result. If that returns null or empty, the method returns
 * HttpResult.Failure(-1, message) and makes no network call. The object keeps no state between
 * calls, and each request gets its service from NetApiService.create().
 */
package com.weldabex.gamesdk.data

import com.weldabex.gamesdk.GameSdk
import com.weldabex.gamesdk.common.net.core.BaseResp
import com.weldabex.gamesdk.common.net.core.HttpResult
import com.weldabex.gamesdk.common.net.core.RespNoData
import com.weldabex.gamesdk.data.api.NetApiService
import com.weldabex.gamesdk.utils.Base64Utils
import com.weldabex.gamesdk.utils.GsonUtil
import com.weldabex.gamesdk.utils.RSAUtils
import com.weldabex.gamesdk.utils.UserInfoUtil

import java.security.PublicKey

import org.json.JSONObject

object LoginRepository {
    /**
     * Encrypts the payload of every encrypted request except getSmsCode, which uses
     * sms_rsa_pub_key.
     */
    private const val client_rsa_pub_key =
        "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAvOu4FgejFeYZwEc64Tm3UYi0XONSaO0sv4rGCJZ11k8MG8LfbxWvuXAH9f5MlclvHuYVR4wXNby/gZB4c/CxlaHRzOsN3aU4WXcgkTSpnY7jHP2kHIon8d9F/b3j5vOBywNrx4b2hcURutgh7xxEjZga/O1jnju3mT6GxJvhG+zIQlnr/gQpnONM1/3Hxi0eEWloaCwbxxoswvWHbYM5Ud7Ty+v21uru4Gp5H5uvHG/MEI85czJSzvXeqKxUetFrg2nlLdylz2ZGMjaz0yo9j/euI2Cc+y7VMWP1rw4nqs7W8fgQ4DLc8lkAZaN6u7xRS/cOSrKcMVvOspbRh0pidQIDAQAB"

    //获取验证码使用的公钥
    private const val sms_rsa_pub_key =
        "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA31gpMo2wFHhTxaudsFJnMBAh26I14M+7/S/H3zhnlIiU61n0XpSw4F719TLx0a9FRWMdQBNSHCxqsliri6Bn4e7nxTjzXa6zt4T5yIwGyOp7BfXVDwCom2LFYzAxA2558qfqSNfzaLRysBZLorJ16Mj1nRElpJjTYjjtHS03yVeIsDfpvlWp9OLv/hPqvRVUozdgX1amMS9B+Bqbmlh7AQQAtk25Zx4gAmNMW/PMAXjNKpnTK3a2Q8tn9OwTSeYa9YnjcOffLIZPP3Uq/eo+O7P3e4KUla5KT5pTSKZfUAusjncWnj0g0PzrqwOAHK7xhMnRM0dUp78zAPAz4flk2wIDAQAB"

    //一键登录 sdk登录参数
    suspend fun oneLogin(token: String,shanYanAppKey:String,appPlatform:String): HttpResult<LoginResp> {
        // Puts an empty string in the first field, while oneLoginThirdBind puts the token there;
        // the token still travels as its own argument to oneLoginServer.
        val params = ShanYanOneLogin("", shanYanAppKey)
        val data = requestDataEncrypt(params, client_rsa_pub_key)
        if (data.isNullOrEmpty()) return HttpResult.Failure(-1, "登录失败")
        return NetApiService.create().oneLoginServer(token, data,platform = appPlatform)
    }

    //获取验证码
    suspend fun getSmsCode(phoneNumber: String, getSmsCodeType: Int,appPlatform:String): HttpResult<Any> {
        // The request type is sent as its decimal string, so 2 becomes "2".
        val smsCodeParams = GetSmsCode("", phoneNumber, getSmsCodeType.toString(),platform = appPlatform)
        val data = requestDataEncrypt(smsCodeParams, sms_rsa_pub_key)
        if (data.isNullOrEmpty()) return HttpResult.Failure(-1, "获取验证失败")
        val result = NetApiService.create().requestCode(data)
        // Any transport failure collapses to code -1 with the generic message, so the server's own
        // failure details are dropped here.
        if (result is HttpResult.Failure) return HttpResult.Failure(-1, "获取验证失败")
        // The cast throws if result is neither Failure nor Success.
        val response = (result as HttpResult.Success).response
        return if (response.error == 0) {
            // On error 0 the session id is the payload, so a missing sessionid becomes
            // Success("").
            HttpResult.Success(response.sessionid ?: "")
        } else {
            // A nonzero error keeps the server's code, and its message if there is one.
            HttpResult.Failure(response.error, response.error_msg ?: "获取验证失败")
        }
    }

    /**
     * 极验二次验证
     */
    suspend fun geeTestGetSmsCode(phoneNumber: String,isLoginAction:Boolean,geeTestResult :String) :HttpResult<BaseResp<RespNoData>> {
        // An unparsable geeTestResult throws JSONException out of this suspend call, since nothing
        // here catches it.
        val json = JSONObject(geeTestResult)
        // optString gives "" for any key missing from the captcha result, so absent fields are
        // sent as empty strings.
        val geeTestParams = GeeTestParams(phoneNumber,
            json.optString("geetest_challenge"),
        json.optString("geetest_validate"),
        json.optString("geetest_seccode"))
        if (isLoginAction){//登录
            geeTestParams.g = "sms_login"
        }else{//非登录
            geeTestParams.g = ""
        }
        val data = requestDataEncrypt(geeTestParams, client_rsa_pub_key)
        // The encrypted string goes straight to the service, with no empty check before the call.
        return NetApiService.create().geeTestGetSmsCode(data)
    }

    //获取tgId，结果不使用
    suspend fun getTgId() {
        // The response is ignored; only a log line marks that the call ran.
        NetApiService.create().getTgId()
        GameSdk.log("tgId")
    }

    /**
     * 短信登录
     */
    suspend fun smsLogin(phoneNumber: String, smsCode: String): HttpResult<LoginResp> {
        val data = requestDataEncrypt(SmsLoginParams(phoneNumber, smsCode), client_rsa_pub_key)
        if (data.isNullOrEmpty()) return HttpResult.Failure(-1, "登录失败")
        // The tgid read from UserInfoUtil is sent alongside the encrypted phone and code.
        return NetApiService.create().smsLogin(data,tgid = UserInfoUtil.tgId())
    }

    //未登录状态下绑定新手机号
    suspend fun unLoginBindNewPhoneNumberServer(findAccountCheckToken: String, phoneNumber: String, verifyCode: String): HttpResult<BaseResp<RespNoData>>{
        val unLoginBindNewPhoneReq = UnLoginBindNewPhoneReq(phoneNumber,verifyCode,findAccountCheckToken)
        val data = requestDataEncrypt(unLoginBindNewPhoneReq, client_rsa_pub_key)
        if (data.isNullOrEmpty()) return HttpResult.Failure(-1, "绑定失败")
        return NetApiService.create().unLoginBindNewPhoneNumber(data)
    }

    //一键登录 sdk绑定参数
    suspend fun oneLoginThirdBind(token: String,shanYanAppKey:String,appPlatform:String): HttpResult<LoginResp> {
        val params = ShanYanOneLogin(token, shanYanAppKey)
        val data = requestDataEncrypt(params, client_rsa_pub_key)
        if (data.isNullOrEmpty()) return HttpResult.Failure(-1, "绑定失败")
        return NetApiService.create().oneLoginBind(token, data, platform = appPlatform)
    }

    suspend fun editMobile(loginBindParams: LoginBindParams): HttpResult<LoginResp> {
        val data = requestDataEncrypt(loginBindParams,client_rsa_pub_key)
        // Encryption failure yields code -1 with an empty message, so callers get no text to show.
        if (data.isNullOrEmpty()) return HttpResult.Failure(-1, "")
        return NetApiService.create().editMobile(data)
    }

    suspend fun smsverify(loginBindParams: LoginBindParams): HttpResult<LoginResp> {
        val data = requestDataEncrypt(loginBindParams,client_rsa_pub_key)
        if (data.isNullOrEmpty()) return HttpResult.Failure(-1, "")
        return NetApiService.create().smsverify(data)
    }

    //检测用户账户是否封禁
    suspend fun errorAccountHandle(token: String): HttpResult<BaseResp<UserInfoOfQiYu>> {
        // Sends the token without encryption, unlike the other requests.
        return NetApiService.create().userBanned(token = token)
    }

    /**
     * 加密请求数据
     *
     * @param params 请求参数
     * @param rsaKey    公钥key
     * @return Base64编码的密文，失败时返回null
     */
    private fun requestDataEncrypt(params: Any, rsaKey: String): String? {
        try {
            // The key is parsed again on every call, and any exception from parsing or encryption
            // lands in the catch below.
            val publicKey: PublicKey = RSAUtils.loadPublicKey(rsaKey)
            // The plaintext is a fixed prefix followed by params' toString(), so the wire
            // format depends on how that type renders itself.
            val plainBytes = "||examplecorp|$params".toByteArray()
            val encryptedBytes = RSAUtils.encryptData(plainBytes, publicKey)
            return Base64Utils.encode(encryptedBytes)
        } catch (e: Exception) {
            // After logging, control falls through to return null, which callers treat as failure.
            e.printStackTrace()
        }
        return null
    }
}
