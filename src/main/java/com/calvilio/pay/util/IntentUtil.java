/*
 * Reads a JSON string extra from an intent and parses it into a ChargeOrder or an Order, returning
 * null when parsing throws.
 */
package com.calvilio.pay.util;

import android.content.Intent;

import com.calvilio.currency.sdk.bean.ChargeOrder;
import com.calvilio.currency.sdk.bean.Order;

public class IntentUtil {
    public static ChargeOrder getCharOrderFromIntent(Intent intent) {
        ChargeOrder chargeOrder = null;
        // Any exception, including one from a null intent, is printed and swallowed, so callers
        // need only check for null.
        try {
            chargeOrder = ChargeOrder.fromJson(intent.getStringExtra("ChargeOrder"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return chargeOrder;
    }

    public static Order getOrderFromIntent(Intent intent) {
        Order order = null;
        try {
            order = Order.fromJson(intent.getStringExtra("Order"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return order;
    }
}
