// Stand-in for the PayPal SDK's PayPalConfiguration (the served SDK's card.io classes fail JVM bytecode verification).
package com.paypal.android.sdk.payments;

import java.io.Serializable;

/**
 * Serializable here, unlike the PayPal SDK's Parcelable class; both fit an Intent extra.
 */
public class PayPalConfiguration implements Serializable {

    private String mEnvironment;
    private String mClientId;
    private boolean mAcceptCreditCards;
    private String mLanguageOrLocale;

    public PayPalConfiguration environment(String environment) {
        mEnvironment = environment;
        return this;
    }

    public PayPalConfiguration clientId(String clientId) {
        mClientId = clientId;
        return this;
    }

    public PayPalConfiguration acceptCreditCards(boolean acceptCreditCards) {
        mAcceptCreditCards = acceptCreditCards;
        return this;
    }

    public PayPalConfiguration languageOrLocale(String languageOrLocale) {
        mLanguageOrLocale = languageOrLocale;
        return this;
    }
}
