/*
 * Callback for a login attempt: success delivers the login info, failure delivers an error code.
 */
package com.weldabex.gamesdk.utils.login;

public interface ILoginCallback {
    void onSuccess(ThirdLoginInfo loginInfo);

    void onFailure(int errorCode);
}
