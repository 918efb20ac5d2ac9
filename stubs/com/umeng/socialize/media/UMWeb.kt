// Stand-in for Umeng share's web-page media (com.umeng.socialize.media.UMWeb), which no registry serves.
package com.umeng.socialize.media

class UMWeb(val url: String) {
    private var title: String? = null
    private var thumb: UMImage? = null
    private var description: String? = null

    fun setTitle(title: String) {
        this.title = title
    }

    fun setThumb(thumb: UMImage) {
        this.thumb = thumb
    }

    fun setDescription(description: String) {
        this.description = description
    }
}
