/*
 * Gathers the Kotlin extension helpers the SDK screens share: a custom bottom toast,
 * loading-dialog show and hide wrappers, EditText reading and phone-number formatting, closing of
 * the login and account-recovery activities, enlarged touch areas, hint sizing and debounced
 * clicks. The toast overloads differ only in which Context reaches showToast, and the
 * receiver-less ones use AppContext.context, so that context must be set before they are called.
 * The @JvmName variants give Java callers static functions whose JVM signatures would otherwise
 * clash with an extension of the same name.
 */
package com.weldabex.gamesdk.utils

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Rect
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.AbsoluteSizeSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.TouchDelegate
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.coordinatorlayout.widget.ViewGroupUtils
import androidx.core.content.ContextCompat

import com.weldabex.gamesdk.GameSdkBridge
import com.weldabex.gamesdk.R
import com.weldabex.gamesdk.ui.login.FindAccountBindingNewPhoneActivity
import com.weldabex.gamesdk.ui.login.FindAccountHelpActivity
import com.weldabex.gamesdk.ui.login.FindAccountIdCardActivity
import com.weldabex.gamesdk.ui.login.FindMultipleUserActivity
import com.weldabex.gamesdk.ui.login.InputSmsCodeActivity
import com.weldabex.gamesdk.ui.login.LoginBindActivity
import com.weldabex.gamesdk.ui.login.OneLoginBindActivity
import com.weldabex.gamesdk.ui.login.PhoneNumLoginActivity
import com.weldabex.gamesdk.ui.login.WelcomeLoginActivity
import com.weldabex.gamesdk.ui.view.LoadingDialog
import com.weldabex.gamesdk.ui.web.AndroidJs

import razerdp.basepopup.BasePopupWindow

fun curActivity() = ActivityUtil.curActivity

fun resColor(idRes: Int) = ContextCompat.getColor(AppContext.context, idRes)

/**
 * Inflates sdk_custom_toast with no parent and uses it as the toast's whole view. The toast is
 * shown bottom-centre, lifted by 100dp converted through ResUtil.dp2px.
 */
private fun showToast(context: Context, msg: String?) {
    val toastView =
        LayoutInflater.from(context).inflate(R.layout.sdk_custom_toast, null) as? TextView
    toastView?.text = msg
    Toast(context).let {
        it.view = toastView
        it.setGravity( Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, ResUtil.dp2px(100f))
        it.show()
    }
}

fun Activity.toastShort(msg: String?) = showToast(this, msg)

fun toastShort(msg: String?) = showToast(AppContext.context, msg)

fun Dialog.toastShort(msg: String?) = showToast(context, msg)

fun BasePopupWindow.toastShort(msg: String?) = showToast(context, msg)

fun GameSdkBridge.toastShort(msg: String?) = showToast(AppContext.context, msg)

fun AndroidJs.toastShort(msg: String?) = showToast(AppContext.context, msg)

fun toastShort(context: Context, msg: String?) = showToast(context, msg)

/**
 * Without the rename this compiles to the same static toastShort(AndroidJs, String) as the
 * AndroidJs.toastShort extension above.
 */
@JvmName("toastShortOf")
fun toastShort(androidJs: AndroidJs, msg: String?): Unit = androidJs.toastShort(msg)

/**
 * Renamed because, on the JVM, String.toastShort() and the top-level toastShort(String?) would
 * both be toastShort(String).
 */
@JvmName("toastShortThis")
fun String.toastShort() = showToast(AppContext.context, this)

/**
 * Every loading helper here passes an empty message, false and null to LoadingDialog.show,
 * whatever the caller supplies.
 */
fun Activity.showLoading() {
    LoadingDialog.show(this, "", false, null)
}
fun Activity.hideLoading() = LoadingDialog.cancelDialog()
/**
 * The JvmName is needed because Activity.showLoading() already compiles to showLoading(Activity);
 * hideLoadingOf and closeAllPageOf exist for the same reason.
 */
@JvmName("showLoadingOf")
fun showLoading(activity: Activity) { activity.showLoading() }
@JvmName("hideLoadingOf")
fun hideLoading(activity: Activity) { activity.hideLoading() }

fun BasePopupWindow.showLoading(msg: String?) {
    LoadingDialog.show(context, "", false, null)
}
/**
 * Hiding calls cancelDialog() with no argument, the same call the Activity variant makes.
 */
fun BasePopupWindow.hideLoading(msg: String?) = LoadingDialog.cancelDialog()



/**
 * Converts dp to whole pixels. Example: 10.getDp() at density 2.75 gives 10 × 2.75 + 0.5 = 28.
 */
fun Int.getDp() = ResUtil.dp2px(this.toFloat())

fun Float.getDp() = ResUtil.dp2px(this)

fun EditText.clear() {
    setText("")
}

/**
 * A null text becomes "", so callers never receive null.
 */
fun EditText.getContent() = text?.toString().orEmpty()

/**
 * Renamed so the property getter does not clash with the getContent() extension on the JVM.
 */
@get:JvmName("contentOf")
val EditText.content: String get() = getContent()

/**
 * Removes only plain spaces, so "138 0013 8000" becomes "13800138000". Tabs and newlines stay.
 */
fun EditText.getContentTrim() = text?.toString().orEmpty().trimAll()

fun String?.trimAll(): String {
    return this?.replace(" ", "").orEmpty()
}


/**
 * Shows the phone number in the 3-4-4 form ("138 0013 8000") while the user types digits, as the
 * login screens' 13-character checks expect; deleting a space deletes the digit before it.
 */
fun EditText.formatPhoneNumber() = addTextChangedListener(object : TextWatcher {
    // Holds the index of a single space that the user just deleted, or -1. beforeTextChanged sets
    // it and afterTextChanged reads it in the same edit.
    private var deletedSpace = -1

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        // A one-character deletion (count 1, after 0) of a space is recorded so that the digit
        // before it can be removed as well.
        deletedSpace = if (count == 1 && after == 0 && s[start] == ' ') start else -1
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable) {
        val digits = StringBuilder(s.filter { it.isDigit() })
        // Counts the digits before the caret, or before the deleted space, so the caret can be
        // placed again after reformatting. Example: deleting the space in "138 0013" gives
        // deletedSpace 3 and cursor 3. The next line then removes '8', leaving "130013" and cursor
        // 2.
        var cursor = s.take(if (deletedSpace >= 0) deletedSpace else selectionEnd.coerceAtLeast(0)).count { it.isDigit() }
        if (deletedSpace >= 0 && cursor > 0) digits.deleteCharAt(--cursor)
        // Keeps at most 11 digits and puts a space before the 4th and 8th. "13800138000" becomes
        // "138 0013 8000", which is 13 characters.
        val formatted = digits.take(11).mapIndexed { i, c -> if (i == 3 || i == 7) " $c" else "$c" }.joinToString("")
        // s.replace fires this watcher again. On that pass the text already equals formatted, so
        // this return ends the recursion.
        if (formatted == s.toString()) return
        s.replace(0, s.length, formatted)
        // Moves the digit index past each space it crosses and clamps the result to the text
        // length. Example: cursor 8 → 8 + 1 + 1 = 10.
        setSelection(minOf(cursor + (if (cursor > 3) 1 else 0) + (if (cursor > 7) 1 else 0), formatted.length))
    }
})

/**
 * Whitespace-only text counts as content here.
 */
fun EditText.hasContent() = !text?.toString().isNullOrEmpty()


fun Activity.closeAllPage() {
    AppManager.getAppManager().killActivity(
        FindAccountBindingNewPhoneActivity::class.java,
        FindAccountHelpActivity::class.java,
        FindAccountIdCardActivity::class.java,
        FindMultipleUserActivity::class.java,
        InputSmsCodeActivity::class.java,
        LoginBindActivity::class.java,
        OneLoginBindActivity::class.java,
        PhoneNumLoginActivity::class.java,
        WelcomeLoginActivity::class.java,
    )
}

@JvmName("closeAllPageOf")
fun closeAllPage(activity: Activity): Unit = activity.closeAllPage()

/**
 * 扩展 View 的点击区域
 * @param dx 水平方向扩展值
 * @param dy 垂直方向扩展值
 */
fun View.expand(dx: Int, dy: Int) {
    // Does nothing when the view has no ViewGroup parent.
    val parent = parent as? ViewGroup ?: return

    // A single delegate serves every expanded child of one parent. It maps each child to its
    // enlarged rectangle in the parent's coordinates.
    class MultiTouchDelegate(rect: Rect? = null, delegateView: View) : TouchDelegate(rect, delegateView) {
        val delegateViewMap = mutableMapOf<View, Rect>()
        /**
         * Shadows the constructor parameter. It holds the child chosen on ACTION_DOWN, and the
         * rest of that gesture goes to it.
         */
        private var delegateView: View? = null

        override fun onTouchEvent(event: MotionEvent): Boolean {
            val x = event.x.toInt()
            val y = event.y.toInt()

            // Only DOWN picks a target and only CANCEL clears it. After UP the old target stays
            // until the next DOWN picks again.
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    // 找到触摸点所在区域的代理视图
                    delegateView = findDelegateViewUnder(x, y)
                }

                MotionEvent.ACTION_CANCEL -> {
                    delegateView = null
                }
            }

            // 将触摸事件分发给对应的代理视图
            delegateView?.let { view ->
                event.setLocation(view.width / 2f, view.height / 2f) // 将触摸点移到代理视图中心
                // The event is moved to the child's centre, such as (20, 20) for a 40×40 child, so
                // a touch in the margin still lands inside the child's own bounds.
                return view.dispatchTouchEvent(event)
            }
            // Returning false lets the parent handle touches that are outside every rectangle.
            return false
        }

        private fun findDelegateViewUnder(x: Int, y: Int): View? {
            // When rectangles overlap, the first one added wins, because mutableMapOf keeps
            // insertion order.
            return delegateViewMap.entries.firstOrNull { (_, rect) ->
                rect.contains(x, y)
            }?.key
        }
    }

    // If the parent already has a different TouchDelegate, the cast below yields null and this
    // view's area is not added.
    if (parent.touchDelegate == null) {
        parent.touchDelegate = MultiTouchDelegate(delegateView = this)
    }

    // Deferred with post so the child's bounds are read after layout. The negative inset grows
    // each side: a 100×40 child with dx 20 and dy 10 becomes 140×60. Calling again for the same
    // view replaces its rectangle.
    post {
        val bounds = Rect().apply {
            ViewGroupUtils.getDescendantRect(parent, this@expand, this)
            inset(-dx, -dy)
        }
        // 将新的区域添加到 map 中
        (parent.touchDelegate as? MultiTouchDelegate)?.delegateViewMap?.put(
            this@expand,
            bounds
        )
    }
}


/**
 * 设置EditText的hint文字大小
 *
 * @param hintSizeSp 文字大小（单位：sp）
 */
fun EditText.hintTextSize(hintSizeSp: Int) {
    // 创建SpannableString对象，并将hint文字包装在其中
    val spannableString = SpannableString(hint)

    // 设置文字的大小
    val sizeSpan = AbsoluteSizeSpan(hintSizeSp, true)
    // The span covers the whole hint. The true flag makes AbsoluteSizeSpan read hintSizeSp as dip.
    spannableString.setSpan(sizeSpan, 0, spannableString.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

    // 将设置好样式的SpannableString设置为hint文字
    setHint(SpannableString(spannableString))
}

fun View.setOnDebouncedClickListener(interval: Long = 800, action: (View) -> Unit) {
    // Each call gets its own timestamp, and the first click always passes because it starts at 0.
    var lastClickTime = 0L
    setOnClickListener {
        val currentTime = System.currentTimeMillis()
        // The interval counts from the last accepted click. With 800ms, clicks at t, t+500 and
        // t+900 run, are dropped, and run.
        if (currentTime - lastClickTime >= interval) {
            lastClickTime = currentTime
            action(it)
        }
    }
}
