package com.weldabex.gamesdk.utils.pay;

import java.util.Map;

/**
 * Alipay payV2 result: the resultStatus and result entries of the returned map. A missing map or
 * entry leaves the field null.
 */
public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
