/*
 * Holds the process-wide context and, once it is assigned, sets up shared SDK services: the JSON
 * delegate, the SVGA parser, lifecycle tracking and a Unity message listener. Before these, on
 * Android 9 and later, it gives each non-main process its own WebView data directory and checks a
 * WebView lock file, deleting and recreating it when it stays locked. Unity codes lead either to a
 * reply with the network environment or to a helper activity that carries the message.
 */
package com.weldabex.gamesdk.utils

import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Build
import android.webkit.WebView
import com.google.gson.GsonBuilder
import com.weldabex.gamesdk.GameSdk
import com.weldabex.gamesdk.bridge.UnityBridgeHelper
import com.weldabex.gamesdk.common.net.convert.HttpResultTypeAdapterFactory
import com.weldabex.gamesdk.data.NetBean
import com.weldabex.gamesdk.soucelib.svga.SVGAParser
import com.weldabex.gamesdk.soucelib.svga.utils.log.SVGALogger
import com.weldabex.gamesdk.ui.web.MultipleTransHelperActivity
import java.io.File
import java.io.RandomAccessFile

object AppContext {
    /**
     * Must be assigned before init() or any getter runs, or the lateinit access throws.
     */
    lateinit var context: Context
    @JvmName("contextOf")
    fun getContext() = context
    private lateinit var application: Application
    var netEnv = 0


    fun init() {
        application = context.applicationContext as Application
        // Runs first so the WebView directory suffix is set before anything in this process
        // creates a WebView, which Android requires.
        handleWebViewDir(context)

        SVGALogger.setLogEnabled(true)
        GsonUtil.setGsonDelegate(
            GsonBuilder()
                .registerTypeAdapterFactory(HttpResultTypeAdapterFactory())
                .create()
        )
        SVGAParser.shareParser().init(context)
        application.registerActivityLifecycleCallbacks(ActivityLifecycle())
        UnityBridgeHelper.addMainListener(UnityBridgeHelper.MAIN_TAG, ::onUnityMessage)
    }

    private fun onUnityMessage(code: Int, message: String) {
        when (code) {
            10000 -> {
                val env = NetBean(GameSdk.sdkInitData?.netEnv ?: 0)
                UnityBridgeHelper.main2Unity2(10000, GsonUtil.toJson(env))
            }
            // NEW_TASK is needed because the stored context may not be an activity; the code
            // travels as methodType and the raw message as json.
            10001, 10002 -> context.startActivity(Intent(context, MultipleTransHelperActivity::class.java)
                .putExtra("methodType", code).putExtra("json", message).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }

    private fun handleWebViewDir(context: Context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return

        try {
            val paths = HashSet<String>()
            val dataDirPath = context.dataDir.absolutePath
            val process = ProcessUtils.getCurrentProcessName()

            val isMainProcess = context.packageName == process

            // Android 9+ rejects two processes sharing one WebView data directory, so a non-main
            // process gets its own name as suffix; for process "com.app:web" the lock checked is
            // dataDir/app_webview_com.app:web/webview_data.lock.
            if (!isMainProcess) {
                val processName = process?.takeIf { it.isNotEmpty() } ?: context.packageName
                WebView.setDataDirectorySuffix(processName)

                val suffix = "_${processName}"
                paths += "$dataDirPath/app_webview${suffix}/webview_data.lock"
                if (RomUtils.isHuawei()) {
                    paths += "$dataDirPath/app_hws_webview${suffix}/webview_data.lock"
                }
            } else {
                val suffix = "_${process}"
                paths += "$dataDirPath/app_webview/webview_data.lock"
                paths += "$dataDirPath/app_webview${suffix}/webview_data.lock"
                if (RomUtils.isHuawei()) {
                    paths += "$dataDirPath/app_hws_webview/webview_data.lock"
                    paths += "$dataDirPath/app_hws_webview${suffix}/webview_data.lock"
                }
            }

            // 仅处理第一个存在的路径
            for (p in paths) {
                // HashSet iteration does not follow insertion order, so which existing lock file
                // gets handled is unspecified.
                val f = File(p)
                if (f.exists()) {
                    tryLockOrRecreateFile(f)
                    break
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun tryLockOrRecreateFile(file: File) {
        try {
            RandomAccessFile(file, "rw").use { stream ->
                val channel = stream.channel
                // tryLock returns null when another process holds the lock; a lock already held
                // inside this process throws instead and ends in the catch below.
                val lock = channel.tryLock()
                if (lock != null) {
                    // 未被占用，关闭释放锁
                    lock.close()
                } else {
                    // 被占用，删除后重新创建
                    val deleted = file.delete()
                    createFile(file, deleted)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // 异常时走删除再创建流程
            val deleted = if (file.exists()) file.delete() else false
            createFile(file, deleted)
        }
    }

    private fun createFile(file: File, deleted: Boolean) {
        try {
            // Recreates only after a successful delete with the file gone, so a file that could
            // not be deleted is left untouched.
            if (deleted) {
                if (!file.exists()) {
                    file.createNewFile()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
