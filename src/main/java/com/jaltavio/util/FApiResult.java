/*
 * Holds a gateway reply as Gson fills it: message, success flag and ModelData payload; FRestApi
 * also builds failed ones, setting only message.
 */
package com.jaltavio.util;

import com.jaltavio.models.ModelData;

public class FApiResult {

    private String message;
    private boolean success;
    private ModelData data;

    public boolean isSuccess() {
        return success;
    }

    public boolean isDataSuccess() {
        return data != null;
    }

    public ModelData getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    void setMessage(String error) {
        this.message = error;
    }
}
