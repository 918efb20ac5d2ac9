/*
 * Shows the WebActivity page over a transparent background. For popType 4 it also hides the status
 * bar and toolbar and makes the system bars transparent, so the page fills a see-through screen.
 * launchActivity packs its arguments into intent extras. After the base class has run, onCreate
 * copies netEnv back into the shared AppContext.netEnv.
 */
package com.weldabex.gamesdk.ui.web

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import com.gyf.immersionbar.ImmersionBar
import com.weldabex.gamesdk.utils.AppContext

class TransWebActivity : WebActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A launch without the netEnv extra resets the shared value to 0.
        AppContext.netEnv = intent.getIntExtra("netEnv", 0)
        webView?.setBackgroundColor(Color.TRANSPARENT)
        if (popType == 4) {
            statusBar.visibility = View.GONE
            toolbar.visibility = View.GONE

            ImmersionBar.with(this)
                .transparentBar()
                .init()

        }
    }

    companion object {
        fun launchActivity(
            webUrl: String? = null,
            webPageTitle: String? = null,
            popType: Int = 0,
            userCookie: String? = null,
            h5Params: String? = null,
            isCocosGame: Boolean = false,
            cocosLoadingPicPath: String? = null,
            netEnv: Int
        ) {
            val intent = Intent(AppContext.context, TransWebActivity::class.java)
            // Null arguments are still put as extras, so a reader gets null either way.
            intent.putExtra("webUrl", webUrl)
            intent.putExtra("webPageTitle", webPageTitle)
            intent.putExtra("popType", popType)
            intent.putExtra("userCookie", userCookie)
            intent.putExtra("h5Params", h5Params)
            intent.putExtra("isCocosGame", isCocosGame)
            intent.putExtra("cocosLoadingPicPath", cocosLoadingPicPath)
            intent.putExtra("netEnv", netEnv)
            // This flag is needed so startActivity works when AppContext.context is not an
            // Activity.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            AppContext.context.startActivity(intent)
        }
    }

}
