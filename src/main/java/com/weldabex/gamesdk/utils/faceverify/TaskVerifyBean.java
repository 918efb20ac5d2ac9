package com.weldabex.gamesdk.utils.faceverify;

/**
 * Certification outcome handed to TaskVerifyBack. Fields are public and set directly; errorMsg
 * stays null unless a caller sets it.
 */
public class TaskVerifyBean {
    public boolean success;
    public String errorCode;
    public String errorMsg;
    public String verifyId;
    public int typeid;

    public boolean isSuccess() {
        return success;
    }
}
