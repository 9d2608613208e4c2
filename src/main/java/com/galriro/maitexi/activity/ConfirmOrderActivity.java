package com.galriro.maitexi.activity;

/**
 * The pay screen for an order (extra "order", an OrderBean), under the name its callers use: the
 * screen itself is ConfirmOrderHKActivity.
 */
public class ConfirmOrderActivity extends ConfirmOrderHKActivity {
}
