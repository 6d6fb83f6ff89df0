/*
 * Tests what the payment screen shows once it has loaded, through both entry points: an order, or
 * a reference token the gateway issued. They check the button amount, where the billing fields
 * come from (the order, the IP lookup, or fixed defaults when the lookup knows nothing) and the
 * theme colour. They also check the error code reported when a merchant key, token or order is
 * missing or unknown. Results are read from the base class's outcomes list and from the gateway's
 * recorded requests.
 */
package com.jaltavio.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.jaltavio.R;
import com.jaltavio.models.InitData;
import com.jaltavio.stubs.IpLookupStandIn;
import com.jaltavio.stubs.StandIns;
import com.jaltavio.util.FPreference;

import java.util.Properties;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PaymentScreenTest extends PayTestBase
{
    @Test
    public void orderFlowLoadsTheNewCardForm()
    {
        ActJaltavioPay screen = payOrder();

        assertEquals("[]", outcomes.toString());
        assertEquals("Pay 99.50 AED", text(screen, R.id.btn_pay));
        assertEquals("Ann Lee", text(screen, R.id.edt_f_name));
        assertEquals("Abu Dhabi", text(screen, R.id.edt_city));
        assertEquals("51133", text(screen, R.id.edt_zip));
        assertEquals("United Arab Emirates", text(screen, R.id.txt_cty));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.newCardScrollView).getVisibility());
        // The merchant's "#0A7E5C" reaches the title background as an opaque ARGB colour, with
        // alpha FF.
        assertEquals(0xFF0A7E5C, ((ColorDrawable) screen.findViewById(R.id.titleLayout).getBackground()).getColor());
        assertTrue(new FPreference().getRefToken().length() > 0);
        // The first lookup request must carry none of these header names.
        for(String credential : new String[]{"auth_token", "Authorization", "reference_token", "secret_key", "merchant_key"})
            assertNull(credential, lookups.get(0).getHeader(credential));
    }

    @Test
    public void orderValuesWinOverTheLookUp()
    {
        init();
        JaltavioPay.makePayment(order("CUST-7", "usa", "NY", "10001"));
        ActJaltavioPay screen = openScreen();

        // The order gives "usa", NY and 10001, and these win. It gives no city, so the city still
        // comes from the lookup.
        assertEquals("United States of America", text(screen, R.id.txt_cty));
        assertEquals("NY", text(screen, R.id.txt_state));
        assertEquals("10001", text(screen, R.id.edt_zip));
        assertEquals("Abu Dhabi", text(screen, R.id.edt_city));
    }

    @Test
    public void failedLookUpFillsTheFixedDefaults() throws Exception
    {
        standIns.close();
        standIns = new StandIns(gateway, new IpLookupStandIn(new Properties()));

        ActJaltavioPay screen = payOrder();
        assertEquals("Dubai", text(screen, R.id.edt_city));
        assertEquals("Dubai", text(screen, R.id.edt_address));
        assertEquals("00000", text(screen, R.id.edt_zip));
        assertEquals("United Arab Emirates", text(screen, R.id.txt_cty));
    }

    @Test
    public void unknownMerchantKeyReports1003()
    {
        JaltavioPay.init(app, new InitData("mk_unknown", ""));
        JaltavioPay.setPaymentListener(listener);
        JaltavioPay.makePayment(order("CUST-7", "", "", ""));
        ActJaltavioPay screen = openScreen();

        // The gateway answers initialize-setup for an unknown key with success false; the reported
        // line ends in 1003 and the screen finishes.
        assertTrue(outcomes.toString(), outcomes.get(0).endsWith(" 1003"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void referenceTokenFlowLoadsTheSessionTheGatewayIssued() throws Exception
    {
        init();
        // The session is opened directly, without the initialize-setup request, so the SDK only
        // asks for access. Its amount of 250.00 appears on the button, and the city still comes
        // from the lookup.
        String token = gateway.openSession(MERCHANT_KEY, new JSONObject().put("currency", "AED").put("transaction_amount", "250.00")
                .put("customer_name", "Ann Lee").put("customer_email", "ann@example.com").put("customer_mobile", "+971500000001")
                .put("billing_country", "are"));
        JaltavioPay.makePaymentWithReferenceToken(token);
        ActJaltavioPay screen = openScreen();

        assertEquals("[]", outcomes.toString());
        assertEquals("Pay 250.00 AED", text(screen, R.id.btn_pay));
        assertEquals("Abu Dhabi", text(screen, R.id.edt_city));
        assertEquals(token, new FPreference().getRefToken());
    }

    @Test
    public void unreadableAccessReplyShowsTheDefaultFormThatStillWorks() throws Exception
    {
        init();
        // The session holds no order fields, so the access reply's amount, currency and billing
        // values are all empty strings.
        JaltavioPay.makePaymentWithReferenceToken(gateway.openSession(MERCHANT_KEY, new JSONObject()));
        ActJaltavioPay screen = openScreen();
        assertEquals("00000", text(screen, R.id.edt_zip));

        click(screen.findViewById(R.id.editBillingLayout));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.addressBillingLayout).getVisibility());
    }

    @Test
    public void unknownReferenceTokenReports1004()
    {
        init();
        // The gateway holds no session for this token, so get-access-request fails and the
        // reported line ends in 1004.
        JaltavioPay.makePaymentWithReferenceToken("not-issued");
        openScreen();

        assertTrue(outcomes.toString(), outcomes.get(0).endsWith(" 1004"));
    }

    @Test
    public void missingOrderOrTokenIsReported()
    {
        init();
        // Both screens get a bare intent with no extras; the payment type stored in FPreference
        // picks which flow each one checks. These controllers are not kept in the controller
        // field, so tearDown does not destroy them.
        new FPreference().storePaymentType("orderData");
        Robolectric.buildActivity(ActJaltavioPay.class, new Intent(app, ActJaltavioPay.class)).setup();
        new FPreference().storePaymentType("referenceToken");
        Robolectric.buildActivity(ActJaltavioPay.class, new Intent(app, ActJaltavioPay.class)).setup();

        assertEquals("[failure Order data is invalid. null 1006, failure Reference token can not be empty null 1004]", outcomes.toString());
    }
}
