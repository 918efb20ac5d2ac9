/*
 * Shows the accounts found by an account-retrieval lookup, lets the user pick one, runs Alipay
 * identity verification through AliVerify, then asks the server to confirm that verification for
 * the picked uid. The response arrives as an intent extra in initView, which fills
 * FindUsersAdapter and preselects the first account. The Next button checks the selection, Alipay
 * and the response fields, then calls aliIdCardVerify. The verification callback either queries
 * the server at once or sets waitForResult, which onResume consumes to run the same query. A
 * returned token opens FindAccountBindingNewPhoneActivity.
 */
package com.weldabex.gamesdk.ui.login

import android.content.Intent
import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.gyf.immersionbar.ImmersionBar
import com.weldabex.gamesdk.R
import com.weldabex.gamesdk.common.net.core.HttpResult
import com.weldabex.gamesdk.data.AccountRetrievalResp
import com.weldabex.gamesdk.data.api.NetApiService
import com.weldabex.gamesdk.ui.BaseActivity
import com.weldabex.gamesdk.utils.AppUtil
import com.weldabex.gamesdk.utils.hideLoading
import com.weldabex.gamesdk.utils.showLoading
import com.weldabex.gamesdk.utils.toastShort
import com.brarofen.ddkhaliverify.AliVerify
import com.brarofen.ddkhaliverify.ResponseCallback
import kotlinx.coroutines.launch

class FindMultipleUserActivity : BaseActivity() {

    companion object {
        /**
         * Intent extra key; its value must be a Serializable AccountRetrievalResp, otherwise
         * initView finishes the activity.
         */
        const val EXT_FIND_USERS_RESULT = "EXT_FIND_USERS_RESULT"
    }

    override fun layoutId() = R.layout.sdk_activity_find_multiple_user

    private lateinit var findUserAdapter: FindUsersAdapter
    private lateinit var ivBack: View
    private lateinit var btnNext: View

    private lateinit var rvUsers: RecyclerView

    /**
     * Filled once in initView; supplies the user list plus the biz code, certify id and certify
     * url needed for verification.
     */
    private var accountRetrieval: AccountRetrievalResp? = null

    // 用户选中的 uid
    private var curSelectedUid: String? = null
    /**
     * Stored by aliIdCardVerify before the verification starts, so the later server check,
     * including the one run from onResume, can read it.
     */
    private var certifyId: String? = null

    override fun initView() {
        ImmersionBar.with(this)
            .statusBarView(R.id.statusBar)
            .navigationBarColor(R.color.sdk_color_white)
            .statusBarDarkFont(true)
            .init()
        ivBack = findViewById(R.id.ivBack)
        btnNext = findViewById(R.id.btnNext)

        rvUsers = findViewById(R.id.rvUsers)
        // The as? cast yields null for a missing or wrongly typed extra, which closes the screen
        // before any view setup that needs the data.
        accountRetrieval = intent.getSerializableExtra(EXT_FIND_USERS_RESULT) as? AccountRetrievalResp
        accountRetrieval ?: run {
            finish()
            return
        }

        findUserAdapter = FindUsersAdapter()
        // A tap only moves the selection; the uid actually used is read from the adapter when Next
        // is pressed.
        findUserAdapter.onItemClickListener = object : OnItemClickListener {
            override fun onItemClick(adapter: RecyclerView.Adapter<*>, view: View, position: Int) = findUserAdapter.setSelectedItemPos(position)
        }
        rvUsers.adapter = findUserAdapter

        // Not null here, because the null case returned above.
        val userList = accountRetrieval!!.userlist
        if (!userList.isNullOrEmpty()) {
            findUserAdapter.addAll(userList)
            // Preselecting the first entry lets Next work without a tap; with an empty list
            // nothing is selected and Next shows the choose-account toast.
            findUserAdapter.setSelectedItemPos(0)
            btnNext.alpha = 1f
            curSelectedUid = userList[0].uid
        }
    }

    override fun initListener() {
        ivBack.setOnClickListener {
            finish()
        }

        btnNext.setOnClickListener {
            // Checks run in order: selection, Alipay installed, then the four strings; if any
            // string is null or empty the click does nothing and shows no message.
            val curItem = findUserAdapter.curSelectedItem()
            if (curItem == null) {
                toastShort(this, "请选择要找回的帐号~")
                return@setOnClickListener
            }
            if (!AppUtil.checkAliPayInstalled()) {
                toastShort(this, "请先安装支付宝，再进行实名认证~")
                return@setOnClickListener
            }
            curSelectedUid = curItem.uid
            val bizCode = accountRetrieval?.biz_code
            val certifyId = accountRetrieval?.certify_id
            val certifyUrl = accountRetrieval?.certify_url
            if (!bizCode.isNullOrEmpty()
                && !certifyId.isNullOrEmpty()
                && !certifyUrl.isNullOrEmpty()
                && !curSelectedUid.isNullOrEmpty()
            ) {
                aliIdCardVerify(bizCode, certifyUrl, certifyId, curSelectedUid!!)
            }
        }
    }

    /**
     * Set when verification reports "9001"; onResume then runs the server check once and clears
     * it.
     */
    private var waitForResult = false

    private fun aliIdCardVerify(
        bizCode: String,
        certifyUrl: String,
        certifyId: String,
        curSelectedUid: String
    ) {
        this.certifyId = certifyId
        AliVerify.requestAliVerify(
            this,
            bizCode,
            certifyUrl,
            certifyId,
            object : ResponseCallback {
                override fun onResponse(resultMap: Map<String, String>) {
                    // Only "9000" and "9001" are handled; any other status, or a missing key,
                    // leaves the screen unchanged.
                    when (resultMap["resultStatus"]) {
                        "9000" -> {
                            //认证中心–>记录认证结果查询接口
                            checkUserAliCertify(curSelectedUid)
                        }
                        "9001" -> {
                            waitForResult = true
                        }
                    }
                }
            }
        )
    }

    private fun checkUserAliCertify(curSelectedUid: String) {
        // Local copy of the mutable field so the null check smart-casts it to a non-null String.
        val certifyId = certifyId
        if (certifyId.isNullOrEmpty()) {
            return
        }
        checkUserAliCertify(certifyId, curSelectedUid)
    }

    // 通知服务器：用户支付宝认证结果查询
    private fun checkUserAliCertify(certifyId: String, curSelectedUid: String) {
        // Tied to the activity lifecycle, so the request is cancelled if the activity is
        // destroyed.
        lifecycleScope.launch {
            showLoading(this@FindMultipleUserActivity)
            val result =
                NetApiService.create().checkUserAliCertify(certifyId, curSelectedUid)
            when (result) {
                is HttpResult.Failure -> {
                    toastShort(this@FindMultipleUserActivity, "认证失败")
                }
                is HttpResult.Success -> {
                    val resp = result.response
                    // Success needs both an ok response and a non-empty token; otherwise the
                    // server message, or a fallback text, is shown.
                    if (resp.isOk()) {
                        val token = resp.data.account_retrieval_token
                        if (!token.isNullOrEmpty()) {
                            toastShort(
                                this@FindMultipleUserActivity,
                                "账号已找回，请求输入新手机号码对找回进行绑定~"
                            )
                            startActivity(
                                Intent(
                                    this@FindMultipleUserActivity,
                                    FindAccountBindingNewPhoneActivity::class.java
                                ).apply {
                                    // Key under which the next screen expects the retrieval token.
                                    putExtra("findAccountCheckToken", token)
                                }
                            )
                        } else {
                            toastShort(this@FindMultipleUserActivity, resp.message ?: "认证失败")
                        }
                    } else {
                        toastShort(this@FindMultipleUserActivity, resp.message ?: "认证失败")
                    }
                }
            }
            // Reached after every branch, success or failure.
            hideLoading(this@FindMultipleUserActivity)
        }
    }

    override fun onResume() {
        super.onResume()
        if (waitForResult && !curSelectedUid.isNullOrEmpty()) {
            // Cleared before the check so a second resume does not query the server again.
            waitForResult = false
            checkUserAliCertify(curSelectedUid!!)
        }
    }
}
