// Stand-in for the SDK's in-tree SVGA player (soucelib.svga), which the first commit does not hold.
package com.weldabex.gamesdk.soucelib.svga

interface SVGACallback {
    fun onPause()

    fun onFinished(svgaImageView: SVGAImageView)

    fun onRepeat()

    fun onStep(frame: Int, percentage: Double)
}
