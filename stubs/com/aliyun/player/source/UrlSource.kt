// Stand-in for Aliyun player's URL source (com.aliyun.player.source.UrlSource), which no registry serves.
package com.aliyun.player.source

class UrlSource {
    var uri: String? = null
}
