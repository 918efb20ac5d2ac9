/*
 * Runs an Alipay payment: pay checks the activity and that some app can open the Alipay URL
 * scheme, stores the callback, then calls PayTask.payV2 on a new thread. The result map goes back
 * through a Handler on the looper of the thread that built this object, which reports success only
 * for status 9000 and failure -3 otherwise. The callback lives in a shared field, so a second pay
 * before the first returns redirects the first result.
 */
package com.weldabex.gamesdk.utils.pay;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

public class AliPay implements IPay {
    private static final int SDK_PAY_FLAG = 1;
    private IPayCallback payCallback;

    /**
     * Looper.myLooper is read when the instance is built, so results are delivered on that thread
     * rather than on the payment thread.
     */
    private final Handler mHandler = new Handler(Looper.myLooper()) {
        @SuppressWarnings("unused")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        if (payCallback != null) payCallback.onSuccess();
                    } else {
                        if (payCallback != null) payCallback.onFailure(-3, "支付失败");
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    public void pay(final Activity curActivity, final String payStr, IPayCallback payCallback) {
        if (curActivity == null) {
            payCallback.onFailure(-3, "支付异常");
            return;
        }
        //判断支付宝客户端是否可用
        Uri alipayUrl = Uri.parse("alipays://platformapi/startApp");
        Intent alipayIntent = new Intent(Intent.ACTION_VIEW, alipayUrl);
        ComponentName componentName = alipayIntent.resolveActivity(curActivity.getPackageManager());
        // If no activity resolves the alipays scheme, there is no usable Alipay client, and this
        // is reported as 9001 before any thread starts.
        if (componentName == null) {
            payCallback.onFailure(9001, "支付异常");
            return;
        }
        // Stored only after both checks pass, so early failures use the passed callback and leave
        // any earlier one in place.
        this.payCallback = payCallback;
        Runnable payRunnable = new Runnable() {
            @SuppressWarnings("deprecation")
            @Override
            public void run() {
                PayTask alipay = new PayTask(curActivity);
                // payV2 blocks until the payment flow ends, which is why this runs on its own
                // thread and hands the result to the handler.
                Map<String, String> result = alipay.payV2(payStr, true);

                Message msg = Message.obtain();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }
}
