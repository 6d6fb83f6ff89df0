/*
 * Stores the SDK's tokens, merchant key, color and payment type as strings in a private
 * SharedPreferences file named after the host app's package. One editor, made in the constructor,
 * serves every write, and each write is applied asynchronously. A missing key reads back as an
 * empty, trimmed string, which the REST classes send as header values.
 */
package com.jaltavio.util;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.jaltavio.core.JaltavioPay;

public class FPreference {

    private final static String AUTH_TOKEN = "auth_token",
            AUTHORIZATION = "authorization",
            REF_TOKEN = "ref_token",
            CUSTOM_COLOR = "custom_color" ,
            PAYMENT_TYPE = "payment_type",
            MERCHANT_KEY = "key_jaltavio_merchant";

    private final SharedPreferences preference;
    private final SharedPreferences.Editor editor;

    /**
     * JaltavioPay.getContext must be non-null here, or getPackageName throws.
     */
    public FPreference() {
        Context context = JaltavioPay.getContext();
        // For a package named com.jaltavio.posapp the file is
        // jaltavio_sdk_prefs_com.jaltavio.posapp, so separate instances read and write the same
        // data.
        final String prefName = "jaltavio_sdk_prefs_" + context.getPackageName();
        final PreferenceManager manager = new PreferenceManager(context);
        manager.setSharedPreferencesName(prefName);
        manager.setSharedPreferencesMode(Context.MODE_PRIVATE);
        preference = manager.getSharedPreferences();
        editor = preference.edit();
        editor.apply();
    }

    private String getString(String key) {
        // A missing key or a null value gives "" through clearNull, so callers never get null.
        return FUtils.clearNull(preference.getString(key, ""));
    }

    private void storeString(String key, String value) {
        editor.putString(key, value);
        // apply writes to disk in the background, while reads through the same SharedPreferences
        // see the new value at once.
        editor.apply();
    }

    public void clearAll() {
        // Removes every key in this file, including color and payment type, not only the tokens.
        editor.clear();
        editor.apply();
    }

    /**
     * Package-private, so only classes in com.jaltavio.util can read the two tokens.
     */
    String getAuthorizationToken() {
        return getString(AUTHORIZATION);
    }

    String getToken() {
        return getString(AUTH_TOKEN);
    }

    public String getMakePaymentType() {
        return getString(PAYMENT_TYPE);
    }

    public void saveAuthorizationToken(String authToken) {
        storeString(AUTHORIZATION, authToken);
    }

    public void setCustomColor(String color) {
        storeString(CUSTOM_COLOR, color);
    }

    public String getCustomColor() {
        return getString(CUSTOM_COLOR);
    }

    public void saveToken(String token) {
        storeString(AUTH_TOKEN, token);
    }

    public String getMerchantKey() {
        return getString(MERCHANT_KEY);
    }

    public void setMerchantKey(String merchantKey) {
        storeString(MERCHANT_KEY,merchantKey) ;
    }

    public void saveRefToken(String refToken) {
        storeString(REF_TOKEN, refToken);
    }

    public String getRefToken() {
        return getString(REF_TOKEN);
    }

    public void storePaymentType(String paymentType) {
        storeString(PAYMENT_TYPE, paymentType);
    }
}
