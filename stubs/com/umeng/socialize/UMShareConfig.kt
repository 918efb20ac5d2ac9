// Stand-in for Umeng share's settings (com.umeng.socialize.UMShareConfig), which no registry serves.
package com.umeng.socialize

class UMShareConfig {
    var isNeedAuthOnGetUserInfo = false
}
