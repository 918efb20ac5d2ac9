/*
 * Mutable carrier of a certify result: a success flag, certify id and type id are fixed by the
 * constructor, while risk error number and message are added afterwards through setters.
 */
package com.weldabex.gamesdk.utils.faceverify;

public class JSCertifyBean {
    private int success;
    private String certifyid;
    private int typeid;
    /**
     * The two risk fields are not set by the constructor and stay null until their setters are
     * called.
     */
    private String riskErrorNo;
    private String riskErrorMsg;

    public JSCertifyBean(int success, String certifyid, int typeid) {
        this.success = success;
        this.certifyid = certifyid;
        this.typeid = typeid;
    }

    public int getSuccess() {
        return success;
    }

    public void setSuccess(int success) {
        this.success = success;
    }

    public String getCertifyid() {
        return certifyid;
    }

    public void setCertifyid(String certifyid) {
        this.certifyid = certifyid;
    }

    public String getRiskErrorNo() {
        return riskErrorNo;
    }

    public void setRiskErrorNo(String riskErrorNo) {
        this.riskErrorNo = riskErrorNo;
    }

    public String getRiskErrorMsg() {
        return riskErrorMsg;
    }

    public void setRiskErrorMsg(String riskErrorMsg) {
        this.riskErrorMsg = riskErrorMsg;
    }
}
