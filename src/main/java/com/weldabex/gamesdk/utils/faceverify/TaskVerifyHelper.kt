/*
 * Runs face verification through one of two providers chosen by the server. initVerify requests an
 * init bean: typeid 1 leads to the Tencent path, and any other typeid, or a failed request, leads
 * to the Ali path, which fetches a certify session before launching AliVerify. Most outcomes end
 * in a TaskVerifyBack call, usually after the result is posted to a server callback endpoint. When
 * global is -10000, the raw provider result goes straight to the callback and no server check is
 * made. Network calls run on the io scheduler and their results are handled on the main thread;
 * typeid in TaskVerifyBean is 1 for Tencent and 2 for Ali.
 */
package com.weldabex.gamesdk.utils.faceverify

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.text.TextUtils
import com.weldabex.gamesdk.common.net.CommonObserver
import com.weldabex.gamesdk.common.net.core.BaseResp
import com.weldabex.gamesdk.common.net.core.RespNoData
import com.weldabex.gamesdk.data.api.NetApiService
import com.weldabex.gamesdk.utils.toastShort
import com.brarofen.ddkhaliverify.AliVerify
import com.brarofen.ddkhaliverify.ResponseCallback
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * 类描述：旧版人证
 */
object TaskVerifyHelper {

    /**
     * 人脸认证
     */
    @JvmStatic
    @JvmOverloads
    @SuppressLint("CheckResult")
    fun initVerify(activity: Activity?, global: Int, taskVerifyBack: TaskVerifyBack, name: String? = null, idCard: String? = null) {
        // Returns with no callback when the activity is null or finishing, since the provider
        // calls further down need it.
        if (activity == null || activity.isFinishing) {
            return
        }
        val netService = NetApiService.create()
        // The name-based init is used only when both name and idCard are non-empty; for example, a
        // name with a null idCard falls back to faceRiskCertifyInit.
        val observable = if (!name.isNullOrEmpty()) {
            if (!idCard.isNullOrEmpty()) {
                netService.faceRiskCertifyInitByName(name, idCard)
            } else {
                netService.faceRiskCertifyInit()
            }
        } else {
            netService.faceRiskCertifyInit()
        }
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : CommonObserver<FaceRiskCertifyInitBean>() {
                    override fun onNext(faceBean: FaceRiskCertifyInitBean) {
                        super.onNext(faceBean)
                        // A nonzero error stops here. With error 0, typeid 1 goes to Tencent, and
                        // any other typeid goes to Ali with the server's isUserH5ALi flag.
                        if (faceBean.error == 0) {
                            if (faceBean.data.typeid == 1) {
                                initTencentVerify(activity, global, taskVerifyBack, faceBean)
                            } else {
                                reGetOldAliInfo(activity, global, taskVerifyBack, faceBean.data.isUserH5ALi)
                            }
                        } else {
                            // Only a toast is shown, using error_msg or a default text;
                            // taskVerifyBack gets no call.
                            toastShort(if (faceBean.error_msg.isNullOrEmpty()) "初始化认证失败" else faceBean.error_msg)
                        }
                    }

                    // A failed init request falls back to the Ali path with isUserH5ALi set to
                    // true, so reGetOldAliInfo then requests "FACE_SDK" whatever global is.
                    override fun onError(e: Throwable) {
                        super.onError(e)
                        //异常走旧版
                        reGetOldAliInfo(activity, global, taskVerifyBack, true)
                    }
                })
    }

    /**
     * 走腾讯
     */
    @JvmStatic
    private fun initTencentVerify(activity: Activity?, global: Int, taskVerifyBack: TaskVerifyBack, faceBean: FaceRiskCertifyInitBean) {
        // Copies faceId, orderNo, nonce, userId and sign from the server's dataWx into the bean
        // passed to TencentVerifyUtils; orderNo later serves as verifyId.
        val data = faceBean.data.dataWx
        val faceTencentBean = TencentVerifyBean(data.faceId, data.orderNo, data.nonce, data.userId, data.sign)
        TencentVerifyUtils.requestTencentVerify(activity, faceTencentBean, object : TencentCallback {
            override fun onResponse(isSuccess: Boolean, error: String) {
                // With global -10000, the Tencent flag and error string go to taskVerifyBack at
                // once, and tencentRiskCertifyCallback is skipped.
                if (global == -10000) {
                    taskVerifyBack.onResponse(TaskVerifyBean().also {
                        it.success = isSuccess
                        it.errorCode = error
                        it.verifyId = data.orderNo
                        it.typeid = 1
                    })
                    return
                }
                val netService = NetApiService.create()
                // Posts orderNo, global and Tencent's error string to the server; the fourth
                // argument is a fixed string.
                netService.tencentRiskCertifyCallback(data.orderNo, global, error, "android查看文档")
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : CommonObserver<BaseResp<RespNoData>>() {
                            override fun onNext(response: BaseResp<RespNoData>) {
                                super.onNext(response)
                                val msg = response.message
                                // Success needs both server code 0 and Tencent's flag; for
                                // example, code 0 with isSuccess false still reports failure,
                                // carrying Tencent's error.
                                if (response.code == 0 && isSuccess) {
                                    toastShort("认证成功")
                                    taskVerifyBack.onResponse(TaskVerifyBean().also {
                                        it.success = true
                                        it.errorCode = "0"
                                        it.verifyId = data.orderNo
                                        it.typeid = 1
                                    })
                                } else {
                                    toastShort(if (TextUtils.isEmpty(msg)) "认证失败" else msg)
                                    taskVerifyBack.onResponse(TaskVerifyBean().also {
                                        it.success = false
                                        it.errorCode = error
                                        it.verifyId = data.orderNo
                                        it.typeid = 1
                                    })
                                }
                            }

                            // A network failure still reaches the callback, with errorCode "-1",
                            // so the caller is not left waiting.
                            override fun onError(e: Throwable) {
                                super.onError(e)
                                toastShort("网络异常")
                                taskVerifyBack.onResponse(TaskVerifyBean().also {
                                    it.success = false
                                    it.errorCode = "-1"
                                    it.verifyId = data.orderNo
                                    it.typeid = 1
                                })
                            }
                        })
            }
        })
    }

    /**
     * 走阿里
     */
    @JvmStatic
    private fun reGetOldAliInfo(activity: Activity?, global: Int, taskVerifyBack: TaskVerifyBack, isUserH5ALi: Boolean) {
        // bizCode is sent only when isUserH5ALi is false and global is 0; for example, global 5 or
        // isUserH5ALi true sends "FACE_SDK" instead.
        val bizCode = AliVerify.getBizCode(activity as Context)
        val netService = NetApiService.create()
        netService.aliRiskCertifyInit(if (isUserH5ALi || global != 0) "FACE_SDK" else bizCode, "exampleapp://app.example:8888/splash")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : CommonObserver<AliCertifyInitBean>() {
                    override fun onNext(aliCertifyInitBean: AliCertifyInitBean) {
                        super.onNext(aliCertifyInitBean)
                        initAliVerify(activity, global, taskVerifyBack, aliCertifyInitBean)
                    }

                    // Here only a toast is shown, and taskVerifyBack gets no call.
                    override fun onError(e: Throwable) {
                        super.onError(e)
                        toastShort("网络异常")
                    }
                })
    }

    @JvmStatic
    private fun initAliVerify(activity: Activity?, global: Int, taskVerifyBack: TaskVerifyBack, aliCertifyInitBean: AliCertifyInitBean) {
        // certify_id, biz_code and certify_url come from the server's Ali init response and are
        // passed unchanged to AliVerify.requestAliVerify.
        val certifyId = aliCertifyInitBean.data.certify_id
        val biz_code = aliCertifyInitBean.data.biz_code
        val certify_url = aliCertifyInitBean.data.certify_url
        val aliVerifyCallback = object : ResponseCallback {
            override fun onResponse(resultMap: Map<String, String>) {
                val resultStatus = resultMap["resultStatus"]
                // A "9001" status hands certifyId to ali9001 and stops, with no server check and
                // no onResponse call.
                if ("9001" == resultStatus) {
                    taskVerifyBack.ali9001(certifyId)
                    return
                } else if (global == -10000) {
                    taskVerifyBack.onResponse(TaskVerifyBean().also {
                        it.success = "9000" == resultStatus
                        it.errorCode = resultStatus
                        it.verifyId = certifyId
                        it.typeid = 2
                    })
                    return
                }
                // Every other status, "9000" included, is checked on the server; for example,
                // "9000" with global 0 leads to aliRiskCertifyCallback(certifyId, 0).
                checkAliVerify(global, taskVerifyBack, certifyId)
            }
        }
        AliVerify.requestAliVerify(activity!!, biz_code, certify_url, certifyId, aliVerifyCallback)
    }

    /**
     * Asks the server whether certifyId passed. Success depends only on server code 0, unlike the
     * Tencent path, which also needs the provider flag. A refusal and a network error both report
     * errorCode "-1".
     */
    @JvmStatic
    fun checkAliVerify(global: Int, taskVerifyBack: TaskVerifyBack, certifyId: String) {
        val netService = NetApiService.create()
        netService.aliRiskCertifyCallback(certifyId, global)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : CommonObserver<BaseResp<RespNoData>>() {
                    override fun onNext(response: BaseResp<RespNoData>) {
                        super.onNext(response)
                        val msg = response.message
                        if (response.code == 0) {
                            toastShort("认证成功")
                            taskVerifyBack.onResponse(TaskVerifyBean().also {
                                it.success = true
                                it.errorCode = "0"
                                it.verifyId = certifyId
                                it.typeid = 2
                            })
                        } else {
                            toastShort(if (TextUtils.isEmpty(msg)) "认证失败" else msg)
                            taskVerifyBack.onResponse(TaskVerifyBean().also {
                                it.success = false
                                it.errorCode = "-1"
                                it.verifyId = certifyId
                                it.typeid = 2
                            })
                        }
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        toastShort("网络异常")
                        taskVerifyBack.onResponse(TaskVerifyBean().also {
                            it.success = false
                            it.errorCode = "-1"
                            it.verifyId = certifyId
                            it.typeid = 2
                        })
                    }
                })

    }

}
