/*
 * Runs as a transparent screen that starts a verification through TaskVerifyHelper and passes the
 * outcome back to Unity. initView reads the integer extra methodType and the string extra json,
 * then picks a path: riskCertifyInit for 10001, or riskCertifyInitByName for 10002 once json is
 * present. Both paths register a TaskVerifyBack whose onResponse packs the TaskVerifyBean into a
 * JSCertifyBean, sends its JSON to UnityBridgeHelper.main2Unity2 under the same tag, and then
 * closes the activity. A failed input check or an exception while starting also closes the screen,
 * and in that case nothing is sent to Unity.
 */
package com.weldabex.gamesdk.ui.web

import android.app.Activity
import com.gyf.immersionbar.ImmersionBar
import com.weldabex.gamesdk.R
import com.weldabex.gamesdk.data.AuthenticationBean
import com.weldabex.gamesdk.ui.BaseActivity
import com.weldabex.gamesdk.utils.GsonUtil
import com.weldabex.gamesdk.utils.faceverify.JSCertifyBean
import com.weldabex.gamesdk.utils.faceverify.TaskVerifyBack
import com.weldabex.gamesdk.utils.faceverify.TaskVerifyBean
import com.weldabex.gamesdk.utils.faceverify.TaskVerifyHelper
import com.weldabex.gamesdk.bridge.UnityBridgeHelper
import com.weldabex.gamesdk.utils.toastShort

class MultipleTransHelperActivity : BaseActivity() {
    override fun layoutId(): Int {
        return R.layout.activity_unity_main_trans
    }

    override fun initView() {
        ImmersionBar.with(this).transparentBar().init()
        // A missing intent and a missing extra both give 0, which ends the activity at once.
        var tag = intent?.getIntExtra("methodType", 0) ?: 0
        val param = intent?.getStringExtra("json")
        // 10001: 直接认证；10002: 按传入的姓名和身份证号认证
        when (tag) {
            0 -> {
                finish()
            }
            10001 -> {
                riskCertifyInit(tag, this)
            }
            10002 -> {
                if (param == null) {
                    finish()
                    return
                }
                riskCertifyInitByName(tag, param, this)
            }
        }
    }

    private fun riskCertifyInit(tag: Int, context: Activity) {
        try {
            TaskVerifyHelper.initVerify(
                context,
                -10000,
                object : TaskVerifyBack {
                    override fun onResponse(data: TaskVerifyBean) {
                        val jsCertifyBean = JSCertifyBean(
                            if (data.isSuccess) 1 else 0,
                            data.verifyId,
                            data.typeid
                        )
                        jsCertifyBean.riskErrorNo = data.errorCode
                        jsCertifyBean.riskErrorMsg = data.errorMsg
                        UnityBridgeHelper.main2Unity2(tag, GsonUtil.toJson(jsCertifyBean))
                        // The screen closes only after the result is sent, so it stays up while
                        // verification is running.
                        finish()
                    }

                    override fun ali9001(certifyId: String) {
                    }

                })
        } catch (e: Exception) {
            // A throw from initVerify closes the screen without reporting anything to Unity.
            finish()
        }
    }


    private fun riskCertifyInitByName(tag: Int, json: String, context: Activity) {
        try {
            val authenticationBean = GsonUtil.fromJson(json, AuthenticationBean::class.java)
            // Each check below shows a toast and closes the screen before any verification starts.
            // Both name and idCard must be non-null and non-empty.
            if (authenticationBean == null) {
                toastShort("数据异常")
                finish()
                return
            }
            if (authenticationBean.name.isNullOrEmpty()) {
                toastShort("请输入姓名")
                finish()
                return
            }
            if (authenticationBean.idCard.isNullOrEmpty()) {
                toastShort("请输入身份证号")
                finish()
                return
            }

            // The callback is the same as in riskCertifyInit, but the checked name and idCard are
            // passed on to initVerify.
            TaskVerifyHelper.initVerify(
                context,
                -10000,
                object : TaskVerifyBack {
                    override fun onResponse(data: TaskVerifyBean) {
                        val jsCertifyBean = JSCertifyBean(
                            if (data.isSuccess) 1 else 0,
                            data.verifyId,
                            data.typeid
                        )
                        jsCertifyBean.riskErrorNo = data.errorCode
                        jsCertifyBean.riskErrorMsg = data.errorMsg
                        UnityBridgeHelper.main2Unity2(tag, GsonUtil.toJson(jsCertifyBean))
                        finish()
                    }

                    override fun ali9001(certifyId: String) {
                    }

                },
                authenticationBean.name,
                authenticationBean.idCard
            )
        } catch (e: Exception) {
            finish()
        }
    }
}
