// Stand-in for XXPermissions' Permission names (com.hjq.permissions), which no registry here serves.
package com.hjq.permissions

object Permission {
    const val CAMERA = "android.permission.CAMERA"
    const val READ_EXTERNAL_STORAGE = "android.permission.READ_EXTERNAL_STORAGE"
    const val WRITE_EXTERNAL_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE"
}
