/*
 * Plain holder for WeChat order fields, filled by the constructor or by Gson, which WeChatPay
 * copies field by field into a PayReq.
 */
package com.weldabex.gamesdk.utils.pay;

import com.google.gson.annotations.SerializedName;

public class WeChatPayData {
   public String noncestr;
    public  String appid;
    public  String sign;
    public  String partnerid;
    public  String prepayid;
    public  String timestamp;
    /**
     * Maps the JSON key package, which is a Java keyword and cannot be a field name, to this
     * field.
     */
    @SerializedName("package")
    public  String packageValue;
    public  String uid;

    public WeChatPayData(String noncestr, String appid, String sign, String partnerid, String prepayid, String timestamp, String packageValue, String uid) {
        this.noncestr = noncestr;
        this.appid = appid;
        this.sign = sign;
        this.partnerid = partnerid;
        this.prepayid = prepayid;
        this.timestamp = timestamp;
        this.packageValue = packageValue;
        this.uid = uid;
    }
}
