/*
 * Formats an expiry field as the user types, adding or removing a slash whenever the text length
 * reaches a multiple of three.
 */
package com.jaltavio.core;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

// Keeps a single '/' separator in an expiry date while it is typed.
class ExpTxtWatcher implements TextWatcher
{
    private static final char SLASH = '/';

    @Override
    public void afterTextChanged(Editable s)
    {
        try
        {
            int length = s.length(),
                endPosition = length - 1;
            char lastChar = s.charAt(endPosition);

            // A slash typed by hand at that point is removed, e.g. "12/" (length 3) becomes "12".
            if(length > 0 && length % 3 == 0 && SLASH == lastChar)
                s.delete(endPosition, length);

            // A digit there gets a slash before it only when none exists yet, so "123" becomes
            // "12/3", while "12/345" is left alone. Empty text makes charAt throw, and the catch
            // swallows it.
            if(length > 0 && length % 3 == 0 && Character.isDigit(lastChar) && TextUtils.split(s.toString(), String.valueOf(SLASH)).length <= 1)
                s.insert(endPosition, String.valueOf(SLASH));
        }
        catch(Exception ignored) { }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {}
}
