/*
 * Gson fills this class from a gateway reply. It has no explicit constructor, so fields with a ""
 * initializer keep "" when the reply lacks that key. transactionNo, threeDView, merchant and
 * card_list have no initializer and stay null when absent. Fields without @SerializedName are
 * matched by their own names, such as card_list or redirect_url. A few setters let callers
 * overwrite values after parsing, such as the secret key, reference token, amount, transaction
 * number, saved cards, customer reference, contact details and postal code.
 */
package com.jaltavio.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The data part of a gateway reply (FApiResult.getData). Which fields are filled depends on the
 * call; text that the screen trims or tests for emptiness reads as "" when absent.
 */
public class ModelData {

    @SerializedName("secret_key")
    private String secretKey = "";
    @SerializedName("reference_token")
    private String referenceToken = "";
    @SerializedName("transaction_amount")
    private String transactionAmt = "";
    /**
     * There is no default here, so a reply without transaction_no leaves this null rather than "".
     */
    @SerializedName("transaction_no")
    private String transactionNo;
    @SerializedName("country_code")
    private String countryCode = "";
    /**
     * This stays null when the reply carries no threed_view object, so callers must check it
     * before reading the form fields.
     */
    @SerializedName("threed_view")
    private ThreedView threeDView;
    private Merchant merchant;
    /**
     * card_list is keyed by its field name and stays null, not an empty list, when the reply has
     * no card list.
     */
    private List<CustomerCardList> card_list;
    /**
     * Every one of these is read as text. success and threed_secure hold strings such as "1" or
     * "2", not numbers, so they must be compared as strings.
     */
    private String customer_unique_reference = "", customer_mobile = "", customer_email = "",
            customer_name = "", customer_city = "", customer_address = "", customer_address_id = "",
            billing_postal_code = "", billing_country = "", billing_state = "",
            payable_amount_in_sender_currency = "", sender_currency = "",
            success = "", threed_secure = "", redirect_url = "";

    public String getSecretKey() {
        return secretKey;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    public String getReferenceToken() {
        return referenceToken;
    }

    public void setReferenceToken(String referenceToken) {
        this.referenceToken = referenceToken;
    }

    public String getTransactionAmt() {
        return transactionAmt;
    }

    public void setTransactionAmt(String transactionAmt) {
        this.transactionAmt = transactionAmt;
    }

    public String getTransactionNo() {
        return transactionNo;
    }

    /**
     * The setter is named setApiTransactionNo rather than setTransactionNo, so it does not mirror
     * getTransactionNo.
     */
    public void setApiTransactionNo(String transactionNo) {
        this.transactionNo = transactionNo;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public ThreedView getThreeDView() {
        return threeDView;
    }

    public Merchant getMerchant() {
        return merchant;
    }

    public List<CustomerCardList> getCard_list() {
        return card_list;
    }

    /**
     * This returns the same list object as getCard_list, not a copy.
     */
    public List<CustomerCardList> getCustomerCardListList() {
        return getCard_list();
    }

    public void setCard_list(List<CustomerCardList> card_list) {
        this.card_list = card_list;
    }

    public String getCustomer_unique_reference() {
        return customer_unique_reference;
    }

    public void setCustomer_unique_reference(String customer_unique_reference) {
        this.customer_unique_reference = customer_unique_reference;
    }

    public String getCustomer_mobile() {
        return customer_mobile;
    }

    public void setCustomer_mobile(String customer_mobile) {
        this.customer_mobile = customer_mobile;
    }

    public String getCustomer_email() {
        return customer_email;
    }

    public void setCustomer_email(String customer_email) {
        this.customer_email = customer_email;
    }

    public String getCustomer_name() {
        return customer_name;
    }

    public String getCustomer_city() {
        return customer_city;
    }

    public String getCustomer_address() {
        return customer_address;
    }

    public String getCustomer_address_id() {
        return customer_address_id;
    }

    public String getBilling_postal_code() {
        return billing_postal_code;
    }

    public void setBilling_postal_code(String billing_postal_code) {
        this.billing_postal_code = billing_postal_code;
    }

    public String getBilling_country() {
        return billing_country;
    }

    public String getBilling_state() {
        return billing_state;
    }

    public String getPayable_amount_in_sender_currency() {
        return payable_amount_in_sender_currency;
    }

    public String getSender_currency() {
        return sender_currency;
    }

    public String getSuccess() {
        return success;
    }

    public String getThreed_secure() {
        return threed_secure;
    }

    public String getRedirect_url() {
        return redirect_url;
    }

    /**
     * One saved card of the customer, as the access request lists it.
     */
    public static class CustomerCardList {

        /**
         * These fields default to "" when absent. The card_cvv field below is transient, so Gson
         * neither fills it from the reply nor writes it out.
         */
        private String id = "", card_no = "", card_customer_token = "", card_customer_email = "",
                card_customer_password = "", customer_unique_reference = "";
        /**
         * Typed by the user on the saved-card row; never sent by the gateway.
         */
        public transient String card_cvv = "";

        public String getId() {
            return id;
        }

        public String getCard_no() {
            return card_no;
        }

        public String getCard_customer_token() {
            return card_customer_token;
        }

        public String getCard_customer_email() {
            return card_customer_email;
        }

        public String getCard_customer_password() {
            return card_customer_password;
        }

        public String getCustomer_unique_reference() {
            return customer_unique_reference;
        }
    }
}
