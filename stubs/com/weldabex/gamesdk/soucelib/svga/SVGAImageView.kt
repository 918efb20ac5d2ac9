// Stand-in for the SDK's in-tree SVGA player (soucelib.svga), which the first commit does not hold.
// Draws nothing: startAnimation reports onFinished through the callback on the main looper.
package com.weldabex.gamesdk.soucelib.svga

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.widget.ImageView

class SVGAImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ImageView(context, attrs, defStyleAttr) {

    enum class FillMode { Forward }

    var loops = 0
    var fillMode = FillMode.Forward
    var clearsAfterDetached = true
    var callback: SVGACallback? = null

    fun startAnimation() {
        Handler(Looper.getMainLooper()).post { callback?.onFinished(this) }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (clearsAfterDetached) setImageDrawable(null)
    }
}
