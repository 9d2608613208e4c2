package com.paypal.android.sdk.payments;

import android.content.Intent;

/**
 * Tests only: PayPal's answer to a payment the payer confirmed. The PayPal stand-in answers every
 * payment as cancelled; a test that needs a paid one builds this answer and hands it back itself.
 */
public class PayPalAnswer {

    public static Intent confirmed(Intent request) {
        PayPalPayment payment = (PayPalPayment) request.getSerializableExtra(PaymentActivity.EXTRA_PAYMENT);
        return new Intent().putExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION, new PaymentConfirmation(payment));
    }
}
