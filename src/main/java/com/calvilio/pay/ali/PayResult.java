/*
 * Splits the string on ";" and keeps the status and result values. Empty input leaves both getters
 * returning null.
 */
package com.calvilio.pay.ali;

import android.text.TextUtils;

/**
 * 解析支付宝PayTask.pay返回的结果串，格式为
 * resultStatus={9000};memo={...};result={...}
 */
public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }

        for (String param : rawResult.split(";")) {
            // This test must come first: "resultStatus" also starts with "result". Other parts,
            // such as memo, are ignored.
            if (param.startsWith("resultStatus")) {
                resultStatus = getValue(param, "resultStatus");
            } else if (param.startsWith("result")) {
                result = getValue(param, "result");
            }
        }
    }

    /**
     * 取出key={value}中的value
     */
    private String getValue(String content, String key) {
        String prefix = key + "={";
        // Takes the text from after "key={" up to the part's last "}".
        return content.substring(content.indexOf(prefix) + prefix.length(), content.lastIndexOf("}"));
    }

    /**
     * @return 支付状态码，9000为支付成功
     */
    public String getResultStatus() {
        return resultStatus;
    }

    /**
     * @return 支付宝返回的结果及签名信息
     */
    public String getResult() {
        return result;
    }
}
