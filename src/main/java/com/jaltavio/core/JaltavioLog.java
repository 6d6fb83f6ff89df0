/*
 * Verbose-logging switch for the SDK: messages reach Logcat under one tag only while isLog is
 * true, which holds until setLogVisible(false) is called.
 */
package com.jaltavio.core;

import android.util.Log;

public class JaltavioLog
{
    private static boolean isLog = true;

    static void needInit()
    {
        v("Jaltavio Pay is not initialized yet. Call JaltavioPay.init()");
    }

    public static void setLogVisible(boolean state)
    {
        isLog = state;
    }

    public static void v(String message)
    {
        if(isLog) Log.v("Jaltavio SDK ::", message);
    }
}
