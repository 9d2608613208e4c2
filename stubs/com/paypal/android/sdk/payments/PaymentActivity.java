// Stand-in for the PayPal SDK's PaymentActivity: no PayPal account can be reached here, so every payment
// comes back cancelled (unpaid); a payment without its extras comes back as RESULT_EXTRAS_INVALID.
package com.paypal.android.sdk.payments;

import android.app.Activity;
import android.os.Bundle;

public class PaymentActivity extends Activity {

    public static final String EXTRA_PAYMENT = "com.paypal.android.sdk.payment";
    public static final String EXTRA_RESULT_CONFIRMATION = "com.paypal.android.sdk.paymentConfirmation";
    public static final int RESULT_EXTRAS_INVALID = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean valid = getIntent().hasExtra(EXTRA_PAYMENT)
                && getIntent().hasExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION);
        setResult(valid ? RESULT_CANCELED : RESULT_EXTRAS_INVALID);
        finish();
    }
}
