/*
 * Receives payment outcomes keyed by order ID: a cancellation, a failure with code and message, or
 * a success with a status.
 */
package com.jaltavio.core;

public interface FPayListener
{
    void onTransactionCancelled(String orderId);

    void onTransactionFailure(String orderId, String errorCode, String errorMessage);

    void onTransactionSuccess(String orderId, String status);
}
