/*
 * Payment entry point that takes an activity, an order string and a result callback.
 */
package com.weldabex.gamesdk.utils.pay;

import android.app.Activity;

public interface IPay {
    void pay(Activity activity, String payStr, IPayCallback payCallback);
}
