package com.jaltavio.core;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

// Keeps a single '/' separator in an expiry date while it is typed.
class ExpTxtWatcher implements TextWatcher
{
    private static final char slash = '/';

    @Override
    public void afterTextChanged(Editable s)
    {
        try
        {
            // Only lengths 3, 6 and so on act. Typing "123" becomes "12/3", and a '/' typed as the
            // third character is removed, so only this watcher places the separator. An empty
            // field throws at charAt and the exception is ignored.
            int editable = s.length(),
                endPosition = editable - 1;
            char event = s.charAt(endPosition);

            if(editable > 0 && editable % 3 == 0 && slash == event)
                s.delete(endPosition, editable);

            // The insert or delete calls this method again. The new length is 4 or 2, not a
            // multiple of 3, so it stops there.
            if(editable > 0 && editable % 3 == 0 && Character.isDigit(event) && TextUtils.split(s.toString(), String.valueOf(slash)).length <= 1)
                s.insert(endPosition, String.valueOf(slash));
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
