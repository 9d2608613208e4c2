// Stand-in for the PayPal SDK's PayPalPayment: the amount, currency, description and intent of a payment.
package com.paypal.android.sdk.payments;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Serializable, unlike the SDK's Parcelable class; PaymentConfirmation parcels it through
 * writeSerializable.
 */
public class PayPalPayment implements Serializable {

    public static final String PAYMENT_INTENT_SALE = "sale";

    private final BigDecimal mAmount;
    private final String mCurrencyCode;
    private final String mShortDescription;
    private final String mPaymentIntent;

    public PayPalPayment(BigDecimal amount, String currencyCode, String shortDescription, String paymentIntent) {
        mAmount = amount;
        mCurrencyCode = currencyCode;
        mShortDescription = shortDescription;
        mPaymentIntent = paymentIntent;
    }

    public JSONObject toJSONObject() throws JSONException {
        return new JSONObject().put("amount", mAmount.toPlainString()).put("currency_code", mCurrencyCode)
                .put("short_description", mShortDescription).put("intent", mPaymentIntent);
    }
}
