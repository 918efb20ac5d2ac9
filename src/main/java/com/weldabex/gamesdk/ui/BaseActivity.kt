package com.weldabex.gamesdk.ui

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.weldabex.gamesdk.GameSdk
import com.weldabex.gamesdk.data.SdkInitData

/**
 * SDK页面基类：onCreate中依次设置layoutId()的布局、initView()、initListener()
 */
abstract class BaseActivity : AppCompatActivity() {

    abstract fun layoutId(): Int

    abstract fun initView()

    open fun initListener() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId())
        initView()
        initListener()
    }

    /**
     * 初始化参数；未初始化时是默认的SdkInitData。
     */
    val sdkInitData: SdkInitData
        get() = GameSdk.getSdkInitData()

    /**
     * The screens bind views of their own layout, so they get the view typed non-null. A missing
     * id still gives null, as the platform does, for any caller that looks one up.
     */
    override fun <T : View> findViewById(id: Int): T = unchecked(super.findViewById<T>(id))

    @Suppress("UNCHECKED_CAST")
    private fun <R> unchecked(view: View?): R = view as R
}
