// Stand-in for the SDK's in-tree SVGA player (soucelib.svga), which the first commit does not hold.
// Holds the bytes SVGAParser read; nothing decodes or draws them.
package com.weldabex.gamesdk.soucelib.svga

class SVGAVideoEntity(val data: ByteArray)
