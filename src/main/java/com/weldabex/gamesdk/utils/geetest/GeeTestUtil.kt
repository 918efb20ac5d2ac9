/*
 * Runs a GeeTest GT3 captcha in front of an SMS-code request and lets a coroutine await the
 * result. onCreate must run first to build the GT3GeetestUtils from an activity, openGeeTest
 * configures and starts it, and onDestroy releases it. A button click fetches slider parameters
 * and feeds them into the config before the captcha is shown. The dialog result then goes, with
 * the phone number, to the SMS request, and each listener callback may try to resume the same
 * continuation.
 */
package com.weldabex.gamesdk.utils.geetest

import android.app.Activity
import com.geetest.sdk.GT3ConfigBean
import com.geetest.sdk.GT3ErrorBean
import com.geetest.sdk.GT3GeetestUtils
import com.geetest.sdk.GT3Listener
import com.weldabex.gamesdk.common.net.core.HttpResult
import com.weldabex.gamesdk.data.LoginRepository
import com.weldabex.gamesdk.data.api.NetApiService
import com.weldabex.gamesdk.mainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import org.json.JSONObject

class GeeTestUtil {

    /**
     * Stays null until onCreate, and every use goes through ?., so an openGeeTest call made before
     * onCreate starts no captcha and stays suspended until cancelled.
     */
    private var gee3TestUtils: GT3GeetestUtils? = null
    fun onCreate(activity: Activity) {
        gee3TestUtils = GT3GeetestUtils(activity)
    }

    /**
     * Suspends until onDialogResult gets an answer to the SMS request. It resumes with Success("")
     * when the response is ok, and with a failure otherwise. A failed or closed captcha, or a failed
     * getSlider, resumes with HttpResult.Failure; only the first answer counts.
     */
    suspend fun openGeeTest(phoneNumber: String, isLoginAction: Boolean): HttpResult<*> =
        suspendCancellableCoroutine { continuation ->
            val fail = { if (continuation.isActive) continuation.resumeWith(Result.success(HttpResult.Failure(-1, "获取验证码失败"))) }
            val gt3ConfigBean = GT3ConfigBean().apply {
                pattern = 1 //设置验证模式
                isCanceledOnTouchOutside = true; //设置点击灰色区域是否消失
                lang = null; //设置自定义语言
                timeout = 5000; //设置加载超时
                webviewTimeout = 5000; //设置webview加载超时
                // Only onButtonClick, onFailed, onClosed and onDialogResult act; the other
                // overrides are empty, so a captcha pass is handled through onDialogResult alone.
                listener = object : GT3Listener() {
                    override fun onButtonClick() {
                        mainScope.launch {
                            val result = NetApiService.create().getSlider()
                            if (result is HttpResult.Success) {
                                var obj = JSONObject(result.response.toString());
                                // Writes the slider response into the same config bean that init
                                // received, so getGeetest below runs with those parameters.
                                this@apply.setApi1Json(obj);
                                gee3TestUtils?.getGeetest();
                            } else {
                                // Closes the dialog before failing, so the user is not left on a
                                // captcha that cannot load.
                                gee3TestUtils?.dismissGeetestDialog()
                                fail()
                            }
                        };
                    }

                    override fun onFailed(error: GT3ErrorBean?) {
                        fail()
                    }

                    override fun onSuccess(result: String?) {
                    }

                    override fun onStatistics(statistics: String?) {
                    }

                    // A close that comes after the continuation has already resumed is ignored by
                    // the isActive check inside fail.
                    override fun onClosed(statusCode: Int) {
                        fail()
                    }

                    override fun onReceiveCaptchaCode(code: Int) {
                    }

                    override fun onDialogResult(geeTestResult: String) {
                        super.onDialogResult(geeTestResult)
                        mainScope.launch {
                            LoginRepository.getTgId()
                            val result = LoginRepository.geeTestGetSmsCode(
                                phoneNumber,
                                isLoginAction,
                                geeTestResult
                            )
                            // Both branches dismiss the dialog first; a Failure here resumes with
                            // an exception rather than a Failure value, so the awaiting caller
                            // throws.
                            when (result) {
                                is HttpResult.Failure -> {
                                    gee3TestUtils?.dismissGeetestDialog()
                                    if (continuation.isActive) continuation.resumeWith(Result.failure(Throwable("登录失败")))
                                }
                                is HttpResult.Success -> {
                                    gee3TestUtils?.dismissGeetestDialog()
                                    val response = result.response
                                    if (response.isOk()) {
                                        if (continuation.isActive) continuation.resumeWith(Result.success(HttpResult.Success("")))
                                    } else {
                                        // When the response has no message, the exception carries
                                        // an empty string.
                                        if (continuation.isActive) continuation.resumeWith(Result.failure(Throwable(response.message ?: "")))
                                    }
                                }
                            }
                        }
                    }

                }
            }
            // init must come before startCustomFlow so that the config and its listener are in
            // place when the flow begins.
            gee3TestUtils?.init(gt3ConfigBean);
            gee3TestUtils?.startCustomFlow();
        }

    fun onDestroy() {
        gee3TestUtils?.destory()
    }


}
