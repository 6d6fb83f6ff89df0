/*
 * Robolectric tests for the SDK entry points: init, setPaymentListener, makePayment,
 * makePaymentWithReferenceToken and clearUserData. Each check reads the newest message logged
 * under the SDK's log tag, the next activity started on the shadow application, or values stored
 * through FPreference. The app, listener, MERCHANT_KEY, init() and order(...) fixtures are
 * inherited from PayTestBase.
 */
package com.jaltavio.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.jaltavio.R;
import com.jaltavio.models.Customer;
import com.jaltavio.models.InitData;
import com.jaltavio.models.OrderData;
import com.jaltavio.util.FPreference;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class JaltavioPayTest extends PayTestBase
{
    private static String lastLog()
    {
        // ShadowLog keeps every line logged for the tag. Taking the last one lets each assert see
        // the message from the call just before it, or null when nothing has been logged yet.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Jaltavio SDK ::");
        return logs.isEmpty() ? null : logs.get(logs.size() - 1).msg;
    }

    @Test
    public void initStoresTheKeyAndColourOnlyForAValidCall()
    {
        JaltavioPay.setPaymentListener(listener);
        // Setting a listener before init only logs this message.
        assertEquals("Jaltavio Pay is not initialized yet. Call JaltavioPay.init()", lastLog());

        JaltavioPay.init(null, new InitData(MERCHANT_KEY, "#112233"));
        assertEquals("Context should not be null", lastLog());
        // A key of one space is rejected as empty, so whitespace-only keys count as blank.
        JaltavioPay.init(app, new InitData(" ", "#112233"));
        assertEquals("Merchant Key should not be empty", lastLog());
        // The listener set before init was not kept, and the failed inits did not store one
        // either.
        assertNull(JaltavioPay.getPayListener());

        JaltavioPay.init(app, new InitData(MERCHANT_KEY, "#112233"));
        JaltavioPay.setPaymentListener(listener);
        assertSame(listener, JaltavioPay.getPayListener());
        FPreference preference = new FPreference();
        assertEquals(MERCHANT_KEY, preference.getMerchantKey());
        assertEquals("#112233", preference.getCustomColor());

        // With logging hidden, makePayment(null) adds no new log line, so lastLog still returns
        // the message from the earlier blank-key init.
        JaltavioLog.setLogVisible(false);
        JaltavioPay.makePayment(null);
        assertEquals("Merchant Key should not be empty", lastLog());
    }

    @Test
    public void makePaymentLogsTheFirstFailingCheck()
    {
        init();
        Customer good = new Customer("Ann Lee", "ann@example.com", "+971500000001", "", "");
        // Each row shows which check runs first when several fail. Amount 0 with an empty currency
        // reports the amount, and an empty currency with a null customer reports the currency. So
        // the order is order id, amount, currency, customer, name, name format ("O'Neil" fails),
        // email, email format ("ann@"), then mobile.
        Object[][] cases = {
                {new OrderData("", 10, "AED", good, "", "", "", ""), R.string.order_id_empty},
                {new OrderData("1", 0, "", good, "", "", "", ""), R.string.order_amount_invalid},
                {new OrderData("1", 10, "", null, "", "", "", ""), R.string.order_currency_code_invalid},
                {new OrderData("1", 10, "AED", null, "", "", "", ""), R.string.order_customer_null},
                {new OrderData("1", 10, "AED", new Customer("", "", "", "", ""), "", "", "", ""), R.string.customer_name_empty},
                {new OrderData("1", 10, "AED", new Customer("O'Neil", "", "", "", ""), "", "", "", ""), R.string.fls_inv_customer_name},
                {new OrderData("1", 10, "AED", new Customer("Ann", "", "", "", ""), "", "", "", ""), R.string.customer_email_empty},
                {new OrderData("1", 10, "AED", new Customer("Ann", "ann@", "", "", ""), "", "", "", ""), R.string.customer_email_invalid},
                {new OrderData("1", 10, "AED", new Customer("Ann", "ann@example.com", "", "", ""), "", "", "", ""), R.string.customer_mobile_number_empty},
        };
        for(Object[] c : cases)
        {
            JaltavioPay.makePayment((OrderData) c[0]);
            assertEquals(app.getString((int) c[1]), lastLog());
        }
        // None of the failing orders opened the payment screen.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void makePaymentStartsThePaymentScreenWithTheOrder()
    {
        init();
        JaltavioPay.makePayment(order("CUST-7", "", "", ""));

        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ActJaltavioPay.class.getName(), intent.getComponent().getClassName());
        // The order is parcelled under PayHandler.ORDER_DATA, and this read unparcels it to prove
        // it survived the round trip.
        assertEquals("ORD-1001", ((OrderData) intent.getParcelableExtra(PayHandler.ORDER_DATA)).getOrderId());
        assertEquals("orderData", new FPreference().getMakePaymentType());
    }

    @Test
    public void makePaymentWithoutANetworkOnlyLogs()
    {
        init();
        // With no active network, makePayment only logs the no-internet message and starts
        // nothing.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        JaltavioPay.makePayment(order("CUST-7", "", "", ""));
        assertEquals(app.getString(R.string.no_internet_connection), lastLog());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void makePaymentWithReferenceTokenChecksTheToken()
    {
        init();
        // An empty reference token is rejected before any screen starts. A non-empty one is passed
        // under PayHandler.REFERENCE_TOKEN, and the stored payment type becomes "referenceToken".
        JaltavioPay.makePaymentWithReferenceToken("");
        assertEquals(app.getString(R.string.reference_token_empty), lastLog());
        assertNull(shadowOf(app).getNextStartedActivity());

        JaltavioPay.makePaymentWithReferenceToken("token-1");
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals("token-1", intent.getStringExtra(PayHandler.REFERENCE_TOKEN));
        assertEquals("referenceToken", new FPreference().getMakePaymentType());
    }

    @Test
    public void clearUserDataKeepsOnlyTheMerchantKey()
    {
        JaltavioPay.init(app, new InitData(MERCHANT_KEY, "#112233"));
        FPreference preference = new FPreference();
        preference.saveRefToken("ref");
        preference.storePaymentType("orderData");

        JaltavioPay.clearUserData();
        assertEquals(MERCHANT_KEY, preference.getMerchantKey());
        // The concatenation equals "" only if all three getters return empty strings. A null would
        // appear as the text "null" and fail the check.
        assertEquals("", preference.getRefToken() + preference.getCustomColor() + preference.getMakePaymentType());
    }
}
