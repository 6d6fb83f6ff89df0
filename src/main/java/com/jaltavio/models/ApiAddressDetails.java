package com.jaltavio.models;

/**
 * The IP look-up reply. An empty instance stands for a failed look-up.
 */
public class ApiAddressDetails {

    private String status = "", city = "", countryCode = "", zip = "", regionName = "";

    public boolean isSuccess() {
        return "success".equalsIgnoreCase(status);
    }

    public String getCity() {
        return city;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getZip() {
        return zip;
    }

    public String getRegionName() {
        return regionName;
    }
}
