/*
 * Centered youth-mode reminder popup that offers two actions: opening youth-mode settings or
 * verifying identity. From construction until dismissal it listens on the shared event bus and
 * closes itself when verification succeeds. When force is 1 the user cannot close it directly. The
 * settings button opens YoungActivity in a new task and passes along the switch and password
 * values. The verify button opens a verify activity and passes the force flag.
 */
package com.weldabex.gamesdk.ui.pop

import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.weldabex.gamesdk.R
import com.weldabex.gamesdk.mainScope
import com.weldabex.gamesdk.ui.young.YoungActivity
import com.weldabex.gamesdk.utils.AppContext
import com.weldabex.gamesdk.utils.eventbus.EventBus
import com.weldabex.gamesdk.data.event.VerifySuccess

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.filterIsInstance

import razerdp.basepopup.BasePopupWindow

/**
 * youngSwitch and havePassword are only forwarded as extras. Only force == 1 changes behavior
 * inside this class.
 */
class YoungDayPop(context: Context, private val youngSwitch: Int, private val havePassword: Int, private val force: Int) : BasePopupWindow(context) {

    private val llJoinYoung: LinearLayout
    private val btnYoungVerify: View
    private val tvJoinYoung: TextView
    private val ivClose: View
    private val vClose: View
    private var verifySuccessJob: Job? = null

    init {
        setContentView(R.layout.sdk_pop_young_day)
        setBackground(R.color.sdk_color_80000000)
        setPopupGravity(Gravity.CENTER)
        llJoinYoung = findViewById(R.id.llJoinYoung)
        btnYoungVerify = findViewById(R.id.btnYoungVerify)
        tvJoinYoung = findViewById(R.id.tvJoinYoung)
        ivClose = findViewById(R.id.ivClose)
        vClose = findViewById(R.id.vClose)
        initView()
        initListener()

    }

    private fun initView() {
        // With force 1, outside taps, the back key and both close views are disabled. Neither
        // button dismisses the popup, so it stays until a VerifySuccess event or another dismiss
        // call closes it.
        if (force == 1) {
            setOutSideDismiss(false)
            setBackPressEnable(false)
            vClose.visibility = View.GONE
            ivClose.visibility = View.GONE
        }
    }

    private fun initListener() {
        // Closes itself when a VerifySuccess event arrives on the shared event bus, until it is
        // dismissed. Each show is a new popup.
        verifySuccessJob = mainScope.launch {
            EventBus.events.filterIsInstance<VerifySuccess>().collect {
                //青少年实名认证成功
                dismiss()
            }
        }
        vClose.setOnClickListener {
            dismiss()
        }
        tvJoinYoung.setOnClickListener {
            // The application context is not an activity. Starting an activity from it needs
            // FLAG_ACTIVITY_NEW_TASK, which is set below.
            val intent = Intent(AppContext.getContext(), YoungActivity::class.java)
            intent.putExtra("youngSwitch", youngSwitch)
            intent.putExtra("havePassword", havePassword)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            AppContext.getContext().startActivity(intent)
        }
        btnYoungVerify.setOnClickListener {
            // Started from the popup's own context without NEW_TASK, unlike the settings launch
            // above.
            val intent = Intent(context, YoungDayVerifyPopActivity::class.java)
            intent.putExtra("force", force)
            context.startActivity(intent)
        }


    }

    override fun onDismiss() {
        // Cancelled before super, so a later VerifySuccess can no longer reach this dismissed
        // popup.
        verifySuccessJob?.cancel()
        super.onDismiss()
    }

}
