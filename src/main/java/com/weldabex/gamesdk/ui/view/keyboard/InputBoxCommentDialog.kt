/*
 * Full-screen, frameless input dialog driven by a JSON string in the "dataJson" argument. It picks
 * a layout by uiType, configures the EditText from the JSON fields and raises the soft keyboard.
 * Results go to Unity as ReturnResult objects with backType 17, serialized by GsonUtil and passed
 * to AndroidCallUnity.obj; every message carries the JSON tag so the receiver can match it to its
 * request. The send, search, picture and emoji actions each post one message and dismiss, and
 * optional text-change messages fire on every edit. A PanelSwitchHelper built in onViewCreated
 * dismisses the dialog whenever the keyboard hides.
 */
package com.weldabex.gamesdk.ui.view.keyboard

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.effective.android.panel.PanelSwitchHelper
import com.effective.android.panel.interfaces.listener.OnKeyboardStateListener
import com.effective.android.panel.interfaces.listener.OnPanelChangeListener
import com.effective.android.panel.view.PanelSwitchLayout
import com.effective.android.panel.view.panel.IPanelView
import com.effective.android.panel.view.panel.PanelView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.weldabex.gamesdk.AndroidCallUnity
import com.weldabex.gamesdk.R
import com.weldabex.gamesdk.data.ReturnData
import com.weldabex.gamesdk.data.ReturnResult
import com.weldabex.gamesdk.utils.GsonUtil
import com.weldabex.gamesdk.utils.ResUtil
import com.weldabex.gamesdk.utils.getContent
import org.json.JSONObject

class InputBoxCommentDialog : DialogFragment(), DialogInterface.OnKeyListener {

    private var rootView: View? = null
    private var bottomSheetBehavior: BottomSheetBehavior<*>? = null
    private var panelSwitchLayout: PanelSwitchLayout? = null
    private var helper: PanelSwitchHelper? = null
    @JvmField
    var tag: Int = 0
    /**
     * "single" or an empty string gives a one-line box; any other value gives a multi-line text
     * type.
     */
    private var inputMode: String = "single" // multiple
    private var imeOptions: String = ""
    /**
     * Only a value above zero installs a length filter, so -1 or 0 leaves the length unlimited.
     */
    private var maxLength: Int = -1
    private var placeHolder: String? = null // 占位字符
    private var sendText: String? = null // 发送按钮文字
    private var needTextChanged: Boolean = false // 是否需要TextChanged 事件
    private var newInputCallBack: Boolean = false // 是否需要新式的Callback
    private var etInput: EditText? = null
    private var ivSelectPic: View? = null
    private var ivSelectEmoji: View? = null
    private var tvSend: TextView? = null
    private var inputLabel: String? = null
    private var hideEdit: Boolean = false
    private var CENTER_HEIGHT: Int = 0
    /**
     * optInt returns 0 for a missing key, which matches no case in the keyboard-type switch, so
     * the input type is left as set by inputMode.
     */
    private var keyboardType: Int = -1
    private var showRoomMenu = false
    /**
     * Only 1 selects the wolf layout; every other value uses the normal layout.
     */
    private var uiType: Int = 0 // 0 普通 1 狼人杀底部

    /**
     * Returning false lets key events, Back included, fall through to the dialog's default
     * handling.
     */
    override fun onKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
        return false
    }

    /**
     * ADJUST_RESIZE shrinks the content above the keyboard. The full-size window with zero dim and
     * a transparent background keeps the game visible behind it. Assigning attributes back pushes
     * the edited params to the window.
     */
    override fun onStart() {
        super.onStart()
        dialog?.apply {
            setOnKeyListener(this@InputBoxCommentDialog)
            window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
            window!!.setBackgroundDrawable(ColorDrawable(ResUtil.getColor(R.color.sdk_color_trans)))
            window!!.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)

            window!!.attributes.apply {
                width = WindowManager.LayoutParams.MATCH_PARENT
                height = WindowManager.LayoutParams.MATCH_PARENT
                dimAmount = 0f
                window!!.attributes = this
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // DialogFragment applies the style only if it is set before the dialog is created, which
        // is why it is set here and not later.
        setStyle(STYLE_NO_FRAME, R.style.FullScreenGameDialogTheme)
    }

    /**
     * A missing or empty dataJson dismisses at once and returns no view. A malformed string makes
     * JSONObject throw out of this method. The views must be looked up before listeners are
     * attached and before the keyboard is requested on etInput.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val args = arguments
        val dataJson = args?.getString("dataJson") ?: ""
        return if (dataJson.isEmpty()) {
            dismiss()
            null
        } else {
            val js = JSONObject(dataJson)
            uiType = js.optInt("uiType")
            rootView = when (uiType) {
                0 -> inflater.inflate(R.layout.sdk_dialog_input_box_comment, container)
                1 -> inflater.inflate(R.layout.sdk_dialog_input_box_comment_wolf, container)
                else -> inflater.inflate(R.layout.sdk_dialog_input_box_comment, container)
            }
            initDialogViews(js)
            initDialogListener()
            showKeyboard(etInput, activity)
            rootView
        }
    }

    /**
     * optString yields "" for absent keys, so placeHolder, inputLabel and sendText are never null;
     * the isNullOrEmpty checks then skip them. rootView must already be inflated for the lookups
     * below.
     */
    private fun initDialogViews(js: JSONObject) {
        tag = js.optInt("tag")
        inputMode = js.optString("inputMode")
        imeOptions = js.optString("imeOptions")
        maxLength = js.optInt("maxLength", -1)
        placeHolder = js.optString("placeHolder")
        inputLabel = js.optString("inputLabel")
        sendText = js.optString("sendText")
        needTextChanged = js.optBoolean("needTextChanged")
        newInputCallBack = js.optBoolean("newInputCallBack")
        hideEdit = js.optBoolean("hideEdit")
        keyboardType = js.optInt("keyboardType")
        showRoomMenu = js.optBoolean("showRoomMenu")
        etInput = rootView!!.findViewById(R.id.etInput)
        tvSend = rootView!!.findViewById(R.id.tvSend)
        ivSelectPic = rootView!!.findViewById(R.id.ivSelectPic)
        ivSelectEmoji = rootView!!.findViewById(R.id.ivSelectEmoji)
        panelSwitchLayout = rootView!!.findViewById(R.id.panelSwitchLayout)
        // 根据type 对etInput初始化
        etInput?.apply {
            // Only single-line boxes get the search-action handling in doOtherOperate.
            if ("single".equals(inputMode, ignoreCase = true) || "" == inputMode) {  // 单行
                setSingleLine(true)
                doOtherOperate(this)

            } else {
                this.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE
            }
            if (maxLength > 0) {
                this.filters = Array(1) { InputFilter.LengthFilter(maxLength) }
            }
            if (!placeHolder.isNullOrEmpty()) {
                this.hint = placeHolder
            }
            // This runs after the inputMode setup and overwrites it. For example, inputMode
            // "multiple" with keyboardType 1 ends as TYPE_CLASS_NUMBER, without the multi-line
            // flag.
            when (keyboardType) {       // 指定键盘类型
                1 -> inputType = InputType.TYPE_CLASS_NUMBER    // 数字 无负号小数点
                2 -> inputType = InputType.TYPE_CLASS_PHONE
                3 -> inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                4 -> inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_URI
            }
            // Set after the length filter, so a longer label is cut to maxLength. Set before the
            // watcher is added, so the initial label sends no change message.
            this.setText(inputLabel)
            if (!sendText.isNullOrEmpty()) {
                tvSend?.text = sendText
            }
            if (needTextChanged) {
                // One ReturnResult is reused and mutated on each edit; it is serialized right
                // away, so each message carries the current text.
                val callBack = ReturnResult()
                etInput?.apply {
                    this.addTextChangedListener(object : TextWatcher {
                        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                        }

                        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                        }

                        override fun afterTextChanged(s: Editable?) {
                            callBack.backType = 17
                            callBack.data = ReturnData(
                                tag = this@InputBoxCommentDialog.tag,
                                content = s.toString()
                            )
                            AndroidCallUnity.obj?.unitySendMessage(GsonUtil.toJson(callBack))
                        }
                    })
                }
            }
        }
        // The panel becomes fully transparent, and any touch on the input is consumed and closes
        // the dialog.
        if (hideEdit) {
            this.panelSwitchLayout?.alpha = 0f
            // 触摸输入框时直接关闭弹窗
            this.etInput?.apply {
                setOnTouchListener { v, event ->
                    dismiss()
                    true
                }
            }
        }
        ivSelectEmoji?.visibility = if (showRoomMenu) View.VISIBLE else View.GONE
        ivSelectPic?.visibility = if (showRoomMenu) View.VISIBLE else View.GONE
    }

    /**
     * With imeOptions "search", the IME search key sends the text with cmd "doSearch" and
     * dismisses. Other actions do nothing here, and returning false leaves them to default
     * handling.
     */
    private fun doOtherOperate(etInput: EditText) {
        // 是否是搜索框
        if ("search" == imeOptions) {
            etInput.apply {
                this.imeOptions = EditorInfo.IME_ACTION_SEARCH
                this.setOnEditorActionListener { v, actionId, event ->
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        val callBack = ReturnResult()
                        callBack.backType = 17
                        val content = this.getContent()
                        callBack.data = ReturnData(
                            tag = this@InputBoxCommentDialog.tag,
                            targetText = content,
                            cmd = "doSearch"
                        )
                        AndroidCallUnity.obj?.unitySendMessage(GsonUtil.toJson(callBack))
                        dismiss()
                    }
                    false
                }
            }
        }
    }

    /**
     * Text is trimmed before sending; an input of only spaces sends nothing and keeps the dialog
     * open.
     */
    private fun initDialogListener() {
        tvSend?.setOnClickListener {
            val content = etInput?.getContent()?.trim() ?: ""
            if (content.isEmpty()) return@setOnClickListener
            val callBack = ReturnResult()
            callBack.backType = 17
            callBack.data = ReturnData(
                tag = tag,
                targetText = content
            )
            AndroidCallUnity.obj?.unitySendMessage(GsonUtil.toJson(callBack))
            dismiss()
        }
        initBottomSheetBehavior()
        // Picture and emoji taps send only the tag and a mediaType, 1 for picture and 2 for emoji,
        // with no text.
        ivSelectPic?.setOnClickListener {
            val callBack = ReturnResult()
            callBack.backType = 17
            callBack.data = ReturnData(
                tag = tag,
                mediaType = 1
            )
            AndroidCallUnity.obj?.unitySendMessage(GsonUtil.toJson(callBack))
            dismiss()
        }
        ivSelectEmoji?.setOnClickListener {
            val callBack = ReturnResult()
            callBack.backType = 17
            callBack.data = ReturnData(
                tag = tag,
                mediaType = 2
            )
            AndroidCallUnity.obj?.unitySendMessage(GsonUtil.toJson(callBack))
            dismiss()
        }
    }

    private fun initBottomSheetBehavior() {
    }

    /**
     * Fragment calls this only when onCreateView returned a view, so an empty dataJson never
     * builds the helper.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        buildPanelSwitchHelper()
    }

    /**
     * 创建键盘管理控制者.
     */
    private fun buildPanelSwitchHelper() {
        // Built once per instance. Its keyboard listener dismisses the dialog as soon as the
        // keyboard is reported hidden, so closing the keyboard closes the input.
        if (helper == null) {
            helper = PanelSwitchHelper.Builder(activity?.window, rootView)
                    //单一的键盘状态监听
                    .addKeyboardStateListener(object : OnKeyboardStateListener {
                        override fun onKeyboardChange(show: Boolean, keyboardHeight: Int) {
                            if (!show) {
                                dismiss()
                            }
                        }
                    })
                    //监听单个面板容器的变化
                    .addPanelChangeListener(object : OnPanelChangeListener {
                        override fun onPanel(view: IPanelView?) {
                            if (view is PanelView) {

                            }
                        }

                        override fun onNone() {

                        }

                        override fun onKeyboard() {

                        }

                        override fun onPanelSizeChange(panelView: IPanelView?, portrait: Boolean, oldWidth: Int, oldHeight: Int, width: Int, height: Int) {

                        }
                    })
                    //输出日志
                    .logTrack(true)
                    .build() //创建
        }
    }

    /**
     * The 200 ms delay gives the dialog window time to attach before the input method is asked to
     * show. A destroyed activity, or a null view or activity, skips the request entirely.
     */
    private fun showKeyboard(editText: EditText?, activity: Activity?) {
        if (editText != null && activity != null && !activity.isDestroyed) {
            editText.requestFocus()
            editText.isFocusable = true
            editText.isFocusableInTouchMode = true
            activity.window.decorView.postDelayed(Runnable {
                val inputMethodManager = activity
                        .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputMethodManager.showSoftInput(editText, 0)
            }, 200)
        }
    }
}
