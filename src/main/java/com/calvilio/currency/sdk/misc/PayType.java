package com.calvilio.currency.sdk.misc;

/**
 * SDK的支付方式列表。支付方式的编码是int常量，KO在KoPayType中继承本类并定义自己的编码。
 */
public class PayType {
}
