// Stands in for the SDK's own server (sign-in, billing, youth mode, real-name, face-verify init),
// which is not served here. One loopback server answers every path NetApiService calls, whatever
// its Domain-Name host, and works each answer out from the request and the state it keeps.
// Login bodies are RSA-encrypted with the SDK's public key and can't be read here: such a field is
// only required to be present and non-empty, and an SMS login or bind needs a code to have been
// requested by the same client (the `newclientmac` header) beforehand. A client holding two unused
// codes must pass the captcha (code 9) for a third. A third-party sign-in answers -1009 (bind a
// phone, with a passport for the bind) while its account has no phone, and -1008 (verify by SMS)
// from a client the account was never used on; any sign-in to an account a test banned (ban) -7600.
package com.weldabex.gamesdk.server

import com.google.gson.GsonBuilder
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.net.URLEncoder
import java.security.MessageDigest
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.random.Random

class SdkServer(port: Int = 0, private val wechatAppId: String = "wx0000000000000000", private val merchantId: String = "1900000000") {

    /** One request as it arrived; header names are lower case, params hold query and form fields. */
    data class Recorded(val method: String, val path: String, val params: Map<String, String>, val headers: Map<String, List<String>>, val body: String)

    private class Account(val uid: String) {
        var youthPwd: String? = null
        var name: String? = null
        var idCard: String? = null
        var phone = false
        var banned = false
        val clients: MutableSet<String> = ConcurrentHashMap.newKeySet()
        val nickname get() = "玩家$uid"
    }

    private class Refused(val code: Int, message: String) : Exception(message)

    private class Answer(val json: Map<String, Any?>, val passport: String? = null)

    private inner class Req(val params: Map<String, String>, headers: Map<String, List<String>>) {
        val client = headers["newclientmac"]?.firstOrNull().orEmpty()
        val token = passport(headers["cookie"])
        fun need(n: String) = params[n]?.takeIf { it.isNotEmpty() } ?: throw Refused(1001, "缺少参数: $n")
        fun int(n: String) = need(n).toIntOrNull() ?: throw Refused(1001, "参数错误: $n")
        fun account() = token?.let { sessions[it] } ?: throw Refused(1002, "请先登录")

        /** The (encrypted) data field is there and this client has a code waiting; the code is used up. */
        fun smsCode() {
            need("data")
            smsCodes.remove(client) ?: throw Refused(1003, "验证码错误或已失效")
            codesAsked.remove(client)
        }
    }

    private val gson = GsonBuilder().disableHtmlEscaping().create()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    private val recorded = CopyOnWriteArrayList<Recorded>()
    private val smsCodes = ConcurrentHashMap<String, String>()          // client → code not yet used
    private val codesAsked = ConcurrentHashMap<String, Int>()           // client → codes asked since one was used
    private val newDevices = ConcurrentHashMap<String, Account>()       // client → account it must verify for
    @Volatile private var lastCode: String? = null
    private val identities = ConcurrentHashMap<String, Account>()       // login identity → account
    private val sessions = ConcurrentHashMap<String, Account>()         // Brarofen_Passport → account
    private val retrievalCertifies = ConcurrentHashMap<String, List<Account>>()
    private val retrieved = ConcurrentHashMap<String, Account>()        // client → account found again
    private val issued: MutableSet<String> = ConcurrentHashMap.newKeySet()  // face-verify order / certify ids
    private val tgids = ConcurrentHashMap<String, String>()
    private val captchaId = id()

    val requests: List<Recorded> get() = recorded
    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}/"

    /** The last SMS code handed out (the phone number travels encrypted, so codes are kept per client). */
    fun lastSmsCode(): String? = lastCode

    fun start(): SdkServer = apply { server.start() }

    /** Bans the account signed in with [cookie] (`Brarofen_Passport=<v>` or the bare passport). */
    fun ban(cookie: String) {
        sessions[passport(listOf(cookie))]?.banned = true
    }

    fun stop() = server.stop(0)

    private val routes: Map<String, (Req) -> Answer> = mapOf(
        "POST api/method/flashlogin" to { r -> r.need("token"); r.need("data"); r.need("platform"); signIn(r, "phone:${r.client}") },
        "POST api/method/flashbind" to { r -> r.need("token"); r.need("data"); r.need("platform"); signIn(r, "phone:${r.client}", r.token?.let { sessions[it] }) },
        "POST api/method/smslogin" to { r -> r.smsCode(); signIn(r, "phone:${r.client}") },
        "POST api/method/smsverify" to { r -> r.smsCode(); signIn(r, "phone:${r.client}", newDevices.remove(r.client) ?: r.token?.let { sessions[it] }) },
        "POST api/method/editmobile" to { r -> val acc = r.account(); r.smsCode(); signIn(r, "phone:${r.client}", acc) },
        "POST api/method/resetmobile" to { r ->
            r.need("data")
            if (!retrieved.containsKey(r.client)) throw Refused(1005, "请先找回账号")
            r.smsCode()
            signIn(r, "phone:${r.client}", retrieved.remove(r.client))
        },
        "POST api/umeng/callback.ashx" to { r ->
            r.need("token"); r.int("env")
            val identity = "umeng:${r.need("unionid")}"
            val acc = identities[identity]
            if (acc != null && acc.phone && !acc.banned && r.client !in acc.clients) {
                newDevices[r.client] = acc
                // The number travels encrypted, so it is shown fully masked, in the 3-4-4 form.
                Answer(envelope(-1008, "新设备登录，请验证手机号", mapOf("tel" to "*** **** ****", "encrypted_tel" to id())) + ("userdata" to userdata(acc, "umeng", false)))
            } else {
                signIn(r, identity).let { if (acc?.phone != true && it.json["code"] == 0) Answer(it.json + envelope(-1009, "请绑定手机号"), it.passport) else it }
            }
        },
        "GET api/getSlider.ashx" to { _ -> Answer(mapOf("success" to 1, "gt" to captchaId, "challenge" to id(), "new_captcha" to true)) },
        "GET api/sendTGID.ashx" to { r -> ok(mapOf("tgid" to tgids.getOrPut(r.client) { id().take(16) })) },
        "POST api/requestCode.ashx" to { r -> r.need("data"); codesAsked.remove(r.client); sendCode(r) },
        "POST Auth/requestCode" to { r ->
            r.need("data")
            if ((codesAsked[r.client] ?: 0) >= 2) throw Refused(9, "请先完成安全验证")
            sendCode(r)
        },
        "GET User/setYouth" to { r ->
            val acc = r.account()
            val open = r.int("open")
            val pwd = r.need("pwd")
            if (open != 0 && open != 1) throw Refused(1001, "参数错误: open")
            val old = acc.youthPwd
            if (old == null && open == 0) throw Refused(1004, "未设置青少年模式密码")
            if (old != null && old != pwd) throw Refused(1004, "密码错误")
            acc.youthPwd = pwd
            ok(msg = if (open == 1) "青少年模式已开启" else "青少年模式已关闭")
        },
        "GET Card/set" to { r ->
            val acc = r.account()
            val name = r.need("name")
            val idCard = r.need("idcard")
            if (idCard.length != 18) throw Refused(1001, "身份证号格式错误")
            acc.name = name
            acc.idCard = idCard
            ok(msg = "实名认证成功")
        },
        "GET Alipay/accountRetrieval" to { r ->
            r.need("mac")
            val bizCode = r.need("biz_code")
            val name = r.need("cert_name")
            val idCard = r.need("cert_no")
            r.need("return_url")
            val found = identities.values.distinct().filter { it.name == name && it.idCard == idCard }
            if (found.isEmpty()) throw Refused(1005, "未找到该身份信息认证的账号")
            val certifyId = id()
            retrievalCertifies[certifyId] = found
            ok(mapOf("certify_id" to certifyId, "certify_url" to "${baseUrl}Alipay/certify?certify_id=$certifyId", "biz_code" to bizCode,
                "nickname" to found[0].nickname, "avatar" to "",
                "userlist" to found.map { mapOf("uid" to it.uid, "nickname" to it.nickname, "avatar" to "") }))
        },
        "GET Alipay/accountRetrievalCallback" to { r ->
            val uid = r.need("uid")
            val acc = retrievalCertifies[r.need("certify_id")]?.firstOrNull { it.uid == uid } ?: throw Refused(1005, "认证信息不存在")
            retrieved[r.client] = acc
            ok(mapOf("account_retrieval_token" to id()))
        },
        "GET qykefu/userinfo" to { r ->
            val acc = sessions[r.need("token")] ?: throw Refused(1005, "用户不存在")
            ok(mapOf("uid" to acc.uid, "sex" to 0, "sexStr" to "", "nickname" to acc.nickname, "vip" to 0, "vipStr" to "", "identity" to "",
                "avatar" to "", "mobile" to "", "isCaptain" to false, "desc" to if (acc.banned) "该账号已被封禁，如有疑问请联系客服" else "账号状态正常"))
        },
        "GET Report/channel" to { r -> ok(mapOf("tgid" to tgids.getOrPut("${r.need("cid")}|${r.need("uuid")}") { id().take(16) })) },
        "GET Diamond/recharge" to { r ->
            r.account()
            if (r.int("money") <= 0) throw Refused(1001, "参数错误: money")
            ok(msg = "支付成功")
        },
        "GET wxpay/pay" to { r ->
            order(r)
            val fields = sortedMapOf("appid" to wechatAppId, "partnerid" to merchantId, "prepayid" to "wx${id()}", "noncestr" to id(),
                "timestamp" to (System.currentTimeMillis() / 1000).toString(), "package" to "Sign=WXPay")
            ok(fields + mapOf("sign" to md5(fields.entries.joinToString("&")), "uid" to r.token?.let { sessions[it] }?.uid.orEmpty()))
        },
        "GET aliapppay/pay" to { r ->
            val aid = order(r)
            val biz = gson.toJson(mapOf("out_trade_no" to id(), "subject" to "aid $aid", "product_code" to "QUICK_MSECURITY_PAY", "passback_params" to r.params["extends"]))
            ok("charset=utf-8&method=alipay.trade.app.pay&version=1.0&timestamp=${enc(System.currentTimeMillis().toString())}&biz_content=${enc(biz)}")
        },
        "GET Face/riskCertifyInit" to { r ->
            val acc = r.token?.let { sessions[it] }
            val byName = !r.params["name"].isNullOrEmpty() && !r.params["idCard"].isNullOrEmpty()
            if (byName && r.need("idCard").length != 18) throw Refused(1001, "身份证号格式错误")
            val orderNo = id().also { issued += it }
            if (byName || acc?.idCard != null) {
                val wx = mapOf("faceId" to id(), "orderNo" to orderNo, "nonce" to id(), "userId" to (acc?.uid ?: r.client))
                ok(mapOf("typeid" to 1, "isUserH5ALi" to false, "orderNo" to orderNo, "dataWx" to wx + ("sign" to md5(wx.values.joinToString("")))))
            } else {
                ok(mapOf("typeid" to 2, "isUserH5ALi" to true, "orderNo" to orderNo))
            }
        },
        "GET Face/riskCertifyCallback" to { r ->
            r.int("global"); r.need("riskErrorMsg")
            if (r.need("orderNo") !in issued) throw Refused(1005, "认证订单不存在")
            if (r.need("riskErrorNo") != "0") throw Refused(1006, "认证失败")
            ok(msg = "认证成功")
        },
        "GET Alipay/riskCertifyInit" to { r ->
            val bizCode = r.need("bizcode")
            r.need("returnurl")
            val certifyId = id().also { issued += it }
            ok(mapOf("biz_code" to bizCode, "certify_id" to certifyId, "certify_url" to "${baseUrl}Alipay/certify?certify_id=$certifyId"))
        },
        "GET Alipay/riskCertifyCallback" to { r ->
            r.int("global")
            if (r.need("certifyid") !in issued) throw Refused(1005, "认证订单不存在")
            ok(msg = "认证成功")
        },
        "GET Api/toutiaoGame" to { r -> r.need("android_id"); r.need("package_name"); r.int("apiver"); ok() },
    )

    init {
        server.createContext("/") { ex ->
            val body = ex.requestBody.readBytes().toString(Charsets.UTF_8)
            val headers = ex.requestHeaders.entries.associate { it.key.lowercase() to it.value.toList() }
            val form = if (headers["content-type"]?.any { "form-urlencoded" in it } == true) parse(body) else emptyMap()
            val params = parse(ex.requestURI.rawQuery) + form
            val route = routes["${ex.requestMethod} ${ex.requestURI.path.trim('/')}"]
            val answer = try {
                route?.invoke(Req(params, headers)) ?: Answer(envelope(404, "no such path"))
            } catch (e: Refused) {
                Answer(envelope(e.code, e.message.orEmpty()))
            }
            // Recorded once answered, so whoever sees the request also sees what it changed (e.g. lastSmsCode).
            recorded += Recorded(ex.requestMethod, ex.requestURI.path, params, headers, body)
            answer.passport?.let { ex.responseHeaders.add("Set-Cookie", "Brarofen_Passport=$it; Path=/") }
            ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
            val bytes = gson.toJson(answer.json).toByteArray(Charsets.UTF_8)
            ex.sendResponseHeaders(if (route == null) 404 else 200, bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
    }

    /** Both spellings callers read: error/error_msg (BaseResp, GetSmsCodeResp, face beans) and code/msg (LoginResp). */
    private fun envelope(code: Int, msg: String, data: Any? = null) =
        mapOf("error" to code, "error_msg" to msg, "code" to code, "msg" to msg, "data" to data)

    private fun ok(data: Any? = null, msg: String = "ok") = Answer(envelope(0, msg, data))

    private fun sendCode(r: Req): Answer {
        val code = "%04d".format(Random.nextInt(10000))
        smsCodes[r.client] = code
        codesAsked.merge(r.client, 1, Int::plus)
        lastCode = code
        return Answer(envelope(0, "验证码已发送") + ("sessionid" to id()))
    }

    /**
     * Signs in to the account of [identity] (or binds [identity] to [bound]) from the client of [r] and
     * hands out a new passport; a banned account gets -7600 with a token for the service desk instead.
     */
    private fun signIn(r: Req, identity: String, bound: Account? = null): Answer {
        var newReg = false
        val acc = bound?.also { identities[identity] = it } ?: identities.getOrPut(identity) { newReg = true; Account("${10000 + identities.size + 1}") }
        val token = id()
        sessions[token] = acc
        if (acc.banned) return Answer(envelope(-7600, "账号已被封禁", mapOf("token" to token)))
        if (identity.startsWith("phone:")) acc.phone = true
        acc.clients += r.client
        return Answer(envelope(0, "登录成功", mapOf("token" to token, "userid" to acc.uid, "tel" to "")) + ("userdata" to userdata(acc, identity.substringBefore(':'), newReg)), token)
    }

    private fun userdata(acc: Account, type: String, newReg: Boolean) =
        mapOf("uid" to acc.uid, "avatar" to "", "type" to type, "newreg" to newReg, "back" to false)

    /** An order needs a positive aid (the game's pay point) and a typeid; returns the aid. */
    private fun order(r: Req): Int {
        val aid = r.int("aid")
        if (aid <= 0) throw Refused(1001, "参数错误: aid")
        r.int("typeid")
        return aid
    }

    /** The passport from the Cookie header: `Brarofen_Passport=<v>`, or a bare value when the stored cookie is sent as is. */
    private fun passport(cookies: List<String>?): String? {
        val parts = cookies.orEmpty().flatMap { it.split(';') }.map { it.trim() }
        return (parts.firstOrNull { it.startsWith("Brarofen_Passport=") }?.substringAfterLast("Brarofen_Passport=")
            ?: parts.firstOrNull { '=' !in it })?.takeIf { it.isNotEmpty() }
    }

    private fun parse(s: String?): Map<String, String> = s.orEmpty().split('&').filter { it.isNotEmpty() }
        .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8") }

    private fun enc(s: String) = URLEncoder.encode(s, "UTF-8")

    private fun md5(s: String) = MessageDigest.getInstance("MD5").digest(s.toByteArray()).joinToString("") { "%02X".format(it) }

    private fun id() = UUID.randomUUID().toString().replace("-", "")
}
