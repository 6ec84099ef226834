// Stand-in for the PayUmoney SDK's flow manager constants; not the real library. No payment is ever started.
package com.payumoney.sdkui.ui.utils;

public final class PayUmoneyFlowManager {
    public static final int REQUEST_CODE_PAYMENT = 10000;
    public static final String INTENT_EXTRA_TRANSACTION_RESPONSE = "INTENT_EXTRA_TRANSACTION_RESPONSE";

    private PayUmoneyFlowManager() {}
}
