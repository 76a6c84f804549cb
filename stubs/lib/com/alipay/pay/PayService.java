// Stand-in for the Alipay payment service: it takes no money and answers every payment unpaid;
// only a test's own call to setStatusForTest can make it answer paid (or pending).
package com.alipay.pay;

import android.app.Activity;

public class PayService {
    public static final int STATUS_UNPAID = 0;
    public static final int STATUS_PAID = 1;
    public static final int STATUS_PENDING = 2;

    private static volatile int sStatus = STATUS_UNPAID;

    /** For tests only: the status the next payments answer. */
    public static void setStatusForTest(int status) {
        sStatus = status;
    }

    /** Pays amount (yuan) for the order; blocks until the service answers. */
    public static int pay(Activity activity, String orderId, String subject, double amount) {
        return sStatus;
    }
}
