package com.jaltavio.core;

/**
 * A US state or Canadian province: its name and the code that is sent to the gateway.
 */
public class State
{
    private final String name, code;

    State(String name, String code)
    {
        this.name = name;
        this.code = code;
    }

    public String getName()
    {
        return name;
    }

    public String getCode()
    {
        return code;
    }
}
