// Stand-in for the QQ SDK's Tencent (com.tencent.tauth), which no registry here serves.
package com.tencent.tauth

class Tencent {
    companion object {
        /** Whether the user agreed to the privacy terms, as the app last told it. */
        var isPermissionGranted = false
            private set

        @JvmStatic
        fun setIsPermissionGranted(granted: Boolean) {
            isPermissionGranted = granted
        }
    }
}
