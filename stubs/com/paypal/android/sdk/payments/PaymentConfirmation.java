// Stand-in for the PayPal SDK's PaymentConfirmation: what PayPal hands back for a confirmed payment.
package com.paypal.android.sdk.payments;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentConfirmation implements Parcelable {

    private final PayPalPayment mPayment;

    PaymentConfirmation(PayPalPayment payment) {
        mPayment = payment;
    }

    public PayPalPayment getPayment() {
        return mPayment;
    }

    public JSONObject toJSONObject() throws JSONException {
        // Gives the response type plus the payment, where the SDK's JSON has client and response
        // objects, the latter with the payment id and state.
        return new JSONObject().put("response_type", "payment").put("payment", mPayment.toJSONObject());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(mPayment);
    }

    public static final Creator<PaymentConfirmation> CREATOR = new Creator<PaymentConfirmation>() {
        @Override
        public PaymentConfirmation createFromParcel(Parcel source) {
            return new PaymentConfirmation((PayPalPayment) source.readSerializable());
        }

        @Override
        public PaymentConfirmation[] newArray(int size) {
            return new PaymentConfirmation[size];
        }
    };
}
