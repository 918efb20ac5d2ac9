// Stand-in for XXPermissions (com.hjq.permissions), which no registry here serves.
// Asks the platform: checkSelfPermission for isGranted, and a headless fragment that calls
// requestPermissions and reports its answer for request.
@file:Suppress("DEPRECATION")

package com.hjq.permissions

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

/**
 * Only runtime permissions are handled: each name goes to requestPermissions as it is, with no
 * settings page for special permissions as the library has. The fragment added by request asks in
 * onCreate, reports through Request and then removes itself; a fragment recreated without its
 * Request removes itself and never calls back.
 */
class XXPermissions private constructor(private val activity: Activity) {

    private val permissions = mutableListOf<String>()

    fun permission(permission: String): XXPermissions = apply { permissions.add(permission) }

    fun permission(permissions: Array<String>): XXPermissions = apply { this.permissions.addAll(permissions) }

    /** Already granted permissions report at once; otherwise the platform is asked. */
    fun request(callback: OnPermissionCallback) {
        val asked = permissions.distinct().toTypedArray()
        if (isGranted(activity, asked)) {
            callback.onGranted(asked.toList(), true)
            return
        }
        val request = Request(activity, asked, callback)
        // A FragmentActivity gets an androidx fragment; any other Activity (a game's own) a platform one.
        if (activity is FragmentActivity) {
            activity.supportFragmentManager.beginTransaction()
                .add(PermissionFragment().also { it.request = request }, TAG).commitAllowingStateLoss()
        } else {
            activity.fragmentManager?.beginTransaction()
                ?.add(PlatformPermissionFragment().also { it.request = request }, TAG)?.commitAllowingStateLoss()
        }
    }

    class Request(
        private val activity: Activity,
        val permissions: Array<String>,
        private val callback: OnPermissionCallback
    ) {
        /** Reports the platform's answer; a permission missing from it is checked again. */
        fun report(answered: Array<out String>, grantResults: IntArray) {
            val answer = answered.zip(grantResults.toList()).toMap()
            val granted = permissions.filter {
                (answer[it] ?: ContextCompat.checkSelfPermission(activity, it)) == PackageManager.PERMISSION_GRANTED
            }
            val denied = permissions.filterNot { it in granted }
            if (granted.isNotEmpty()) callback.onGranted(granted, denied.isEmpty())
            if (denied.isNotEmpty()) {
                callback.onDenied(denied, denied.any { !ActivityCompat.shouldShowRequestPermissionRationale(activity, it) })
            }
        }
    }

    class PermissionFragment : Fragment() {
        var request: Request? = null

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            val request = request
            if (request == null) parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
            else requestPermissions(request.permissions, REQUEST_CODE)
        }

        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
            parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
            request?.report(permissions, grantResults)
            request = null
        }
    }

    class PlatformPermissionFragment : android.app.Fragment() {
        var request: Request? = null

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            val request = request
            if (request == null) fragmentManager?.beginTransaction()?.remove(this)?.commitAllowingStateLoss()
            else requestPermissions(request.permissions, REQUEST_CODE)
        }

        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
            fragmentManager?.beginTransaction()?.remove(this)?.commitAllowingStateLoss()
            request?.report(permissions, grantResults)
            request = null
        }
    }

    companion object {
        private const val TAG = "XXPermissions"
        private const val REQUEST_CODE = 1025

        @JvmStatic
        fun with(activity: Activity): XXPermissions = XXPermissions(activity)

        @JvmStatic
        fun isGranted(context: Context, permissions: Array<String>): Boolean =
            permissions.all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }

        /** Opens the app's details page in the system settings. */
        @JvmStatic
        @Suppress("UNUSED_PARAMETER")
        fun startPermissionActivity(activity: Activity, permissions: List<String>) {
            // Always opens the app's details page whatever permissions are named, unlike the
            // library, which opens the named permission's own page where it has one.
            activity.startActivity(
                Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null))
            )
        }

        @JvmStatic
        fun startPermissionActivity(activity: Activity, permissions: Array<String>) =
            startPermissionActivity(activity, permissions.toList())
    }
}
