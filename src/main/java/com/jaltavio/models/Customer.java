/*
 * Holds the paying customer. Name, email and mobile are fixed once built, while address and city
 * can be changed later, and every write to those two goes through FUtils.clearNull. The class
 * travels by Parcel, so writeToParcel and the private Parcel constructor must keep the same
 * five-string order.
 */
package com.jaltavio.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.jaltavio.util.FUtils;

/**
 * The paying customer of an order. Travels inside OrderData's parcel.
 */
public class Customer implements Parcelable
{
    private final String name, email, mobile;
    private String address, city;

    public Customer(String name, String email, String mobile, String address, String city)
    {
        this.name = name;
        this.email = email;
        this.mobile = mobile;
        // Only address and city pass through clearNull. Name, email and mobile are stored exactly
        // as given, including null.
        this.address = FUtils.clearNull(address);
        this.city = FUtils.clearNull(city);
    }

    private Customer(Parcel in)
    {
        // Reads the strings in the order writeToParcel writes them: name, email, mobile, address,
        // city. Reordering either side swaps fields on the receiving end. Going through this(...)
        // also reapplies clearNull to address and city.
        this(in.readString(), in.readString(), in.readString(), in.readString(), in.readString());
    }

    public static final Creator<Customer> CREATOR = new Creator<Customer>()
    {
        @Override
        public Customer createFromParcel(Parcel in)
        {
            return new Customer(in);
        }

        @Override
        public Customer[] newArray(int size)
        {
            return new Customer[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(name);
        dest.writeString(email);
        dest.writeString(mobile);
        dest.writeString(address);
        dest.writeString(city);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public String getName()
    {
        return name;
    }

    public String getEmail()
    {
        return email;
    }

    public String getMobile()
    {
        return mobile;
    }

    public String getAddress()
    {
        return address;
    }

    public void setAddress(String address)
    {
        this.address = FUtils.clearNull(address);
    }

    public String getCity()
    {
        return city;
    }

    public void setCity(String city)
    {
        this.city = FUtils.clearNull(city);
    }
}
