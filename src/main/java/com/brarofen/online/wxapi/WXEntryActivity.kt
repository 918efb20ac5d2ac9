package com.brarofen.online.wxapi

import com.umeng.socialize.weixin.view.WXCallbackActivity

/**
 * 描述：微信登录的回调会在这个界面走
 */

class WXEntryActivity : WXCallbackActivity() {}
