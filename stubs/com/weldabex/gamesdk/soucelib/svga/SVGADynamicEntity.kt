// Stand-in for the SDK's in-tree SVGA player (soucelib.svga), which the first commit does not hold.
// Keeps the images and texts set for the animation's keys.
package com.weldabex.gamesdk.soucelib.svga

import android.text.TextPaint

class SVGADynamicEntity {
    val dynamicImage = HashMap<String, String>()
    val dynamicText = HashMap<String, String>()
    val dynamicTextPaint = HashMap<String, TextPaint>()

    fun setDynamicImage(url: String, forKey: String) {
        dynamicImage[forKey] = url
    }

    fun setDynamicText(text: String, textPaint: TextPaint, forKey: String) {
        dynamicText[forKey] = text
        dynamicTextPaint[forKey] = textPaint
    }
}
