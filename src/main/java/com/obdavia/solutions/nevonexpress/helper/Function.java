package com.obdavia.solutions.nevonexpress.helper;

/**
 * The last function MainWebViewActivity started, repeated by the internet dialog's Reload.
 */
public enum Function {
    SESSION_CHECK,
    LOGIN,
    PRODUCT_SEARCH,
    MY_CART,
    ORDERS,
    BULK_BUY
}
