/*
 * Base class for the payment-screen tests. setUp clears the SDK's static handler fields and pins
 * ANDROID_ID. It then starts a gateway that knows one merchant key and an IP lookup that knows one
 * address. A test calls init, or payOrder, which runs init and makePayment and then openScreen.
 * openScreen builds the activity the SDK started and waits until the screen has loaded or has
 * reported. Every listener callback becomes one line in outcomes, which tests compare as a whole.
 * tearDown must destroy the last screen before it closes the servers.
 */
package com.jaltavio.core;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import com.jaltavio.R;
import com.jaltavio.models.Customer;
import com.jaltavio.models.InitData;
import com.jaltavio.models.OrderData;
import com.jaltavio.stubs.GatewayStandIn;
import com.jaltavio.stubs.IpLookupStandIn;
import com.jaltavio.stubs.StandIns;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the stand-in servers for each test, resets the SDK's singletons (they outlive a test in
 * Robolectric's sandbox) and drives the payment screen as a merchant app would.
 */
abstract class PayTestBase
{
    /**
     * The only key that the gateway's properties know; it maps to theme colour #0A7E5C. Any other
     * key makes openSession return null.
     */
    static final String MERCHANT_KEY = "mk_demo_8d41c2e7";

    /**
     * One line per callback, in arrival order, as "kind" plus the callback's arguments joined by
     * spaces. A cancel with argument 1002, for example, reads "cancelled 1002", so a test can
     * compare the whole list with a single string.
     */
    final List<String> outcomes = new ArrayList<>();
    final FPayListener listener = new FPayListener()
    {
        @Override
        public void onTransactionCancelled(String orderId)
        {
            outcomes.add("cancelled " + orderId);
        }

        @Override
        public void onTransactionFailure(String orderId, String errorCode, String errorMessage)
        {
            outcomes.add("failure " + orderId + " " + errorCode + " " + errorMessage);
        }

        @Override
        public void onTransactionSuccess(String orderId, String status)
        {
            outcomes.add("success " + orderId + " " + status);
        }
    };

    /**
     * The gateway stand-in, which records each payment request's order; a test may set the data
     * of its next payment reply (paid, 3-D Secure, or none).
     */
    static class TestGateway extends GatewayStandIn
    {
        /**
         * Every payment-request order in arrival order. Payments made while setting up a test
         * count as well, so a test's own payment may sit at index 2.
         */
        final List<JSONObject> orders = new ArrayList<>();
        /**
         * When set, this one object is returned for every payment. Each call overwrites its
         * transaction_no with the current session's number.
         */
        JSONObject reply;
        /**
         * When true, paymentData returns null, and the gateway's reply then carries no data key at
         * all.
         */
        boolean noData;

        TestGateway(Properties merchants)
        {
            super(merchants);
        }

        @Override
        protected JSONObject paymentData(JSONObject session, JSONObject order) throws JSONException
        {
            // The order is recorded before either override is checked, so every payment is logged
            // whatever the answer.
            orders.add(order);
            if(noData) return null;
            return reply != null ? reply.put("transaction_no", session.getString("transaction_no")) : super.paymentData(session, order);
        }
    }

    /**
     * JUnit makes a new test instance for each test, so sessions and saved cards never carry over
     * between tests.
     */
    final TestGateway gateway = new TestGateway(properties(MERCHANT_KEY, "#0A7E5C"));
    final List<RecordedRequest> lookups = new ArrayList<>();
    Application app;
    StandIns standIns;
    ActivityController<ActJaltavioPay> controller;

    @Before
    public void setUp() throws Exception
    {
        app = RuntimeEnvironment.getApplication();
        // The handler fields must be static, because set is called with a null target. A missing
        // field makes getDeclaredField throw, and setUp then fails.
        for(Class<?> type : new Class<?>[]{JaltavioPay.class, PayHandler.class})
        {
            Field field = type.getDeclaredField("handler");
            field.setAccessible(true);
            field.set(null, null);
        }
        JaltavioLog.setLogVisible(true);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f2b9c0e7d1a4e36");
        // The lookup knows only 127.0.0.1. The subclass records each request in lookups before
        // answering, so a test can check its headers.
        standIns = new StandIns(gateway, new IpLookupStandIn(properties("127.0.0.1", "Abu Dhabi|Abu Dhabi|51133|AE"))
        {
            @Override
            protected MockResponse answer(RecordedRequest request)
            {
                lookups.add(request);
                return super.answer(request);
            }
        });
    }

    static Properties properties(String key, String value)
    {
        Properties properties = new Properties();
        properties.setProperty(key, value);
        return properties;
    }

    @After
    public void tearDown() throws Exception
    {
        // controller is null when the test never opened a screen. The lifecycle calls run in
        // pause, stop, destroy order.
        if(controller != null) controller.pause().stop().destroy();
        standIns.close();
    }

    void init()
    {
        JaltavioPay.init(app, new InitData(MERCHANT_KEY, ""));
        JaltavioPay.setPaymentListener(listener);
    }

    static OrderData order(String reference, String country, String state, String zip)
    {
        // Id, amount and customer are fixed; for example 99.5 AED appears on the button as "Pay
        // 99.50 AED". Only the customer reference and the billing country, state and zip vary.
        return new OrderData("ORD-1001", 99.5, "AED", new Customer("Ann Lee", "ann@example.com", "+971500000001", "", ""),
                reference, country, state, zip);
    }

    /**
     * Opens the screen that the SDK asked for and waits until it has loaded or reported.
     */
    ActJaltavioPay openScreen()
    {
        // getNextStartedActivity takes the intent off Robolectric's queue. The check fails when
        // makePayment did not start ActJaltavioPay.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertTrue("no payment screen was started", next != null && ActJaltavioPay.class.getName().equals(next.getComponent().getClassName()));
        // Destroys the previous screen so that only one is live; screenWithSavedCards opens
        // several screens in a row.
        if(controller != null) controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(ActJaltavioPay.class, next).setup();
        ActJaltavioPay screen = controller.get();
        // The count is taken before waiting, so a new report ends the wait, just as a visible
        // payment view does.
        int reported = outcomes.size();
        waitFor(() -> outcomes.size() > reported || screen.findViewById(R.id.view_pay).getVisibility() == View.VISIBLE);
        return screen;
    }

    ActJaltavioPay payOrder()
    {
        init();
        JaltavioPay.makePayment(order("CUST-7", "", "", ""));
        return openScreen();
    }

    static void waitFor(BooleanSupplier condition)
    {
        // Up to 500 rounds of idling the main looper and sleeping 20 ms, about 10 seconds in all.
        // The sleep lets the servers answer on their own threads, and the condition is checked
        // after each idle.
        for(int i = 0; i < 500; i++)
        {
            shadowOf(Looper.getMainLooper()).idle();
            if(condition.getAsBoolean()) return;
            try
            {
                Thread.sleep(20);
            }
            catch(InterruptedException e)
            {
                // An interrupt becomes a test failure instead of ending the wait quietly.
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }

    static void click(View view)
    {
        // Advances the main looper's clock by 1100 ms so that delayed work posted within that time
        // runs before the click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        view.performClick();
    }

    /**
     * Fills the new-card form and presses Pay; the billing fields keep what the screen loaded.
     */
    static void payWithNewCard(ActJaltavioPay screen, String name, String number, String expiry, String cvv)
    {
        type(screen, R.id.edt_f_name, name);
        type(screen, R.id.edt_c_no, number);
        type(screen, R.id.edt_c_expiry, expiry);
        type(screen, R.id.edt_cvv, cvv);
        click(screen.findViewById(R.id.btn_pay));
    }

    static String lastToast()
    {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Throws ClassCastException if the id is not an EditText.
     */
    static void type(ActJaltavioPay screen, int id, String text)
    {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * Casting to TextView also covers EditText and Button, so this reads field contents and button
     * labels alike.
     */
    static String text(ActJaltavioPay screen, int id)
    {
        return ((android.widget.TextView) screen.findViewById(id)).getText().toString();
    }
}
