package com.weldabex.gamesdk.utils.faceverify;

/**
 * Face certification init response. typeid 1 means Tencent, with its parameters in dataWx; any
 * other typeid means Ali, with isUserH5ALi choosing the biz code. Fields are public and read
 * directly.
 */
public class FaceRiskCertifyInitBean {
    public DataBean data;
    public int error;
    public String error_msg;

    public static class DataBean {
        public int typeid;
        public boolean isUserH5ALi;
        public DataWxBean dataWx;
    }

    public static class DataWxBean {
        public String faceId;
        public String orderNo;
        public String nonce;
        public String userId;
        public String sign;
    }
}
