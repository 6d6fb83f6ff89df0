package com.jaltavio.core;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ImageView;

import com.jaltavio.R;

/**
 * Groups a card number in fours while it is typed ("4111 1111 1111 1111") and shows the card
 * brand: Visa 4, Mastercard 51-55 and 2221-2720, Amex 34 and 37, else a plain card.
 */
class CardTxtWatcher implements TextWatcher
{
    private final EditText editText;
    private final ImageView imageView;

    CardTxtWatcher(EditText editText, ImageView imageView)
    {
        this.editText = editText;
        this.imageView = imageView;
    }

    @Override
    public void afterTextChanged(Editable s)
    {
        String digits = s.toString().replaceAll("\\D", "");
        StringBuilder grouped = new StringBuilder();

        for(int i = 0; i < digits.length(); i++)
        {
            if(i > 0 && i % 4 == 0) grouped.append(' ');
            grouped.append(digits.charAt(i));
        }

        // Replacing the text calls this method again, which then finds nothing to change.
        if(!grouped.toString().equals(s.toString()))
        {
            s.replace(0, s.length(), grouped);
            editText.setSelection(s.length());
        }

        imageView.setImageResource(brandImage(digits));
    }

    private static int brandImage(String digits)
    {
        int two = digits.length() >= 2 ? Integer.parseInt(digits.substring(0, 2)) : -1,
            four = digits.length() >= 4 ? Integer.parseInt(digits.substring(0, 4)) : -1;

        if(digits.startsWith("4")) return R.drawable.ic_visa;
        if((two >= 51 && two <= 55) || (four >= 2221 && four <= 2720)) return R.drawable.ic_mastercard;
        if(two == 34 || two == 37) return R.drawable.ic_amex;
        return R.drawable.ic_card;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {}
}
