/*
 * Carries one order from makePayment to the payment screen by Parcel. Order id, amount, currency,
 * customer and customer reference are fixed once built. Country, state and postal code stay
 * mutable, and they pass through FUtils.clearNull both in the constructor and in every setter.
 * writeToParcel and the private Parcel constructor must list the same fields in the same order and
 * with the same types.
 */
package com.jaltavio.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.jaltavio.util.FUtils;

/**
 * The order that makePayment parcels to the payment screen. Country, state and postal code may be
 * left empty; the screen fills them from the address look-up.
 */
public class OrderData implements Parcelable
{
    private final String orderId, currencyCode, customerUniqueReference;
    private final double orderAmount;
    private final Customer customer;
    private String country, state, postalCode;

    public OrderData(String orderId, double orderAmount, String currencyCode, Customer customer,
                     String customerUniqueReference, String country, String state, String postalCode)
    {
        this.orderId = orderId;
        this.orderAmount = orderAmount;
        this.currencyCode = currencyCode;
        this.customer = customer;
        // clearNull covers the customer reference and the three address fields. orderId and
        // currencyCode are stored exactly as given.
        this.customerUniqueReference = FUtils.clearNull(customerUniqueReference);
        this.country = FUtils.clearNull(country);
        this.state = FUtils.clearNull(state);
        this.postalCode = FUtils.clearNull(postalCode);
    }

    private OrderData(Parcel in)
    {
        // Reads in writeToParcel order: string, double, string, Customer parcelable, then four
        // strings. Passing Customer's class loader lets readParcelable find Customer.CREATOR.
        // Calling this(...) reapplies clearNull to the last four values.
        this(in.readString(), in.readDouble(), in.readString(), in.readParcelable(Customer.class.getClassLoader()),
                in.readString(), in.readString(), in.readString(), in.readString());
    }

    public static final Creator<OrderData> CREATOR = new Creator<OrderData>()
    {
        @Override
        public OrderData createFromParcel(Parcel in)
        {
            return new OrderData(in);
        }

        @Override
        public OrderData[] newArray(int size)
        {
            return new OrderData[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(orderId);
        dest.writeDouble(orderAmount);
        dest.writeString(currencyCode);
        // The customer may be null, as the tests build orders without one. writeParcelable writes
        // a null marker for it, and readParcelable then returns null.
        dest.writeParcelable(customer, flags);
        dest.writeString(customerUniqueReference);
        dest.writeString(country);
        dest.writeString(state);
        dest.writeString(postalCode);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public String getOrderId()
    {
        return orderId;
    }

    public double getOrderAmount()
    {
        return orderAmount;
    }

    public String getCurrencyCode()
    {
        return currencyCode;
    }

    public Customer getCustomer()
    {
        return customer;
    }

    public String getCustomerUniqueReference()
    {
        return customerUniqueReference;
    }

    public String getCountry()
    {
        return country;
    }

    public void setCountry(String country)
    {
        this.country = FUtils.clearNull(country);
    }

    public String getState()
    {
        return state;
    }

    public void setState(String state)
    {
        this.state = FUtils.clearNull(state);
    }

    public String getPostalCode()
    {
        return postalCode;
    }

    public void setPostalCode(String postalCode)
    {
        this.postalCode = FUtils.clearNull(postalCode);
    }
}
