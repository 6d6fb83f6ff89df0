/*
 * Static entry point of the SDK. init checks the context and merchant key, obtains the shared
 * PayHandler, and stores the key and colour; the other calls forward to that handler. Until init
 * succeeds, the handler stays null, and each forwarding method except getContext logs a reminder
 * instead of acting. Calls should therefore run init first, then optionally setPaymentListener,
 * then one of the two payment methods.
 */
package com.jaltavio.core;

import android.annotation.SuppressLint;
import android.content.Context;

import com.jaltavio.models.InitData;
import com.jaltavio.models.OrderData;
import com.jaltavio.util.FUtils;

public class JaltavioPay
{
    /**
     * Assigned only by a successful init and never cleared in this class.
     */
    @SuppressLint("StaticFieldLeak") private static PayHandler handler;

    public static void clearUserData()
    {
        try
        {
            if(handler == null) JaltavioLog.needInit();
            else handler.clearUserData();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    public static Context getContext()
    {
        return handler.getContext();
    }

    public static FPayListener getPayListener()
    {
        return handler == null ? null : handler.getPayListener();
    }

    public static void init(Context context, InitData data)
    {
        String error = null;

        if(context == null) error = "Context should not be null";
        else if(FUtils.clearNull(data.getMerchantKey()).isEmpty()) error = "Merchant Key should not be empty";

        if(error == null)
        {
            // getInstance returns any existing instance, so a second init keeps the first context
            // while still overwriting the key and colour.
            handler = PayHandler.getInstance(context);

            handler.storeSecretKey(data.getMerchantKey());
            handler.storeCustomColor(data.getCustomColor());
        }
        else JaltavioLog.v(error);
    }

    public static void makePayment(OrderData data)
    {
        if(handler == null) JaltavioLog.needInit();
        else if(data == null) JaltavioLog.v("Builder or Order Data is null");
        else handler.makePayment(data);
    }

    public static void makePaymentWithReferenceToken(String referenceToken)
    {
        if(handler == null) JaltavioLog.needInit();
        else if(referenceToken == null) JaltavioLog.v("Reference token is null");
        else handler.makePaymentWithReferenceToken(referenceToken);
    }

    public static void setPaymentListener(FPayListener payListener)
    {
        if(handler == null) JaltavioLog.needInit();
        else handler.setPayListener(payListener);
    }
}
