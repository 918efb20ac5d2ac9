/*
 * Holds a certify init response: an error code and message, plus a nested block with certify id,
 * URL and business code.
 */
package com.weldabex.gamesdk.utils.faceverify;

public class AliCertifyInitBean {
    public DataBean data;
    public int error;
    public String error_msg;

    public static class DataBean {
        public String biz_code;
        public String certify_id;
        public String certify_url;
    }
}
