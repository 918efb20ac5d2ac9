// Stand-in for Umeng share's platform list (com.umeng.socialize.bean.SHARE_MEDIA), which no registry serves.
package com.umeng.socialize.bean

@Suppress("ClassName")
enum class SHARE_MEDIA {
    QQ, WEIXIN, WEIXIN_CIRCLE
}
