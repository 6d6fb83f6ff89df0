/*
 * String status codes for SDK outcomes; FUtils reports CANCEL_CODE, "1002", when the user confirms
 * cancellation.
 */
package com.jaltavio.util;

public class ResponseCode {

    public static final String
            SUCCESS_CODE = "1000",
            FAILURE_CODE = "1001",
            CANCEL_CODE = "1002",
            INTEGRATION_SETTINGS_CODE = "1003",
            INVALID_REFERENCE_CODE = "1004",
            NO_RESPONSE_CODE = "1005",
            INVALID_ORDER_DATA_CODE = "1006";
}
