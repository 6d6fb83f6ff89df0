package com.jaltavio.core;

/**
 * Holds the state field's type, set by ActJaltavioPay (0 for free text).
 */
class StateTxtWatcher
{
    private int type;

    void setType(int type)
    {
        this.type = type;
    }
}
