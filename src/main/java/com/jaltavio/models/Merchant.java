package com.jaltavio.models;

import com.google.gson.annotations.SerializedName;

/**
 * The merchant part of the access-request reply.
 */
public class Merchant {

    @SerializedName("theme_color")
    private String themeColor = "";

    public String getThemeColor() {
        return themeColor;
    }
}
