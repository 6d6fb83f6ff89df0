/*
 * Immutable record of a country name and its two codes. Its constructor is package-private, so
 * only code in com.jaltavio.core can create one.
 */
package com.jaltavio.core;

/**
 * A country with its ISO 3166-1 alpha-2 and alpha-3 codes.
 */
public class Country
{
    private final String name, alpha2, alpha3;

    Country(String name, String alpha2, String alpha3)
    {
        this.name = name;
        this.alpha2 = alpha2;
        this.alpha3 = alpha3;
    }

    public String getName()
    {
        return name;
    }

    public String getAlpha2()
    {
        return alpha2;
    }

    public String getAlpha3()
    {
        return alpha3;
    }
}
