/*
 * Gson target for the 3-D Secure form in a payment reply. It maps the ACS address and the creq,
 * PaReq, TermUrl and MD values by their exact JSON keys. No field has a default, so any key
 * missing from the reply reads as null.
 */
package com.jaltavio.models;

import com.google.gson.annotations.SerializedName;

/**
 * The 3-D Secure form fields of a payment-request reply.
 */
public class ThreedView {

    @SerializedName("acs_url")
    private String acsUrl;
    @SerializedName("creq")
    private String cReq;
    @SerializedName("PaReq")
    private String acsPageReq;
    @SerializedName("TermUrl")
    private String termUrl;
    @SerializedName("MD")
    private String acsMd;

    public String getAcsUrl() {
        return acsUrl;
    }

    public String getCReq() {
        return cReq;
    }

    public String getAcsPageReq() {
        return acsPageReq;
    }

    public String getTermUrl() {
        return termUrl;
    }

    public String getAcsMd() {
        return acsMd;
    }
}
