package com.jaltavio.core;

/**
 * Lets a list row hand an action (ActJaltavioPay.SAVE_CARD_CVV or DELETE_CARD_DETAILS) and its
 * arguments back to the screen.
 */
public interface ActivityListener
{
    void updateAction(int id, Object arguments);
}
