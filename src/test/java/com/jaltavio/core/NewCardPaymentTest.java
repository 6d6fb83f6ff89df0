/*
 * Robolectric tests that drive ActJaltavioPay's new-card form against the fake gateway in
 * PayTestBase. gateway.reply sets the canned payment reply, gateway.orders records each posted
 * payment body, and outcomes collects listener results as strings. Together they cover the order
 * of form checks, an unknown card prefix, the three-D Secure branches picked by threed_secure,
 * return-URL handling, replies without data and live formatting of card entry.
 */
package com.jaltavio.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;

import com.jaltavio.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class NewCardPaymentTest extends PayTestBase
{
    @Test
    public void declinedPaymentReports1001() throws Exception
    {
        ActJaltavioPay screen = payOrder();
        payWithNewCard(screen, "Ann Lee", "4111 1111 1111 1111", "07/39", "123");
        waitFor(() -> !outcomes.isEmpty());

        // The default reply declines the payment: the listener gets a failure with transaction
        // TXN100001 and code 1001, and the screen closes.
        assertEquals("[failure Payment error TXN100001 1001]", outcomes.toString());
        assertTrue(screen.isFinishing());
        JSONObject card = gateway.orders.get(0).getJSONObject("card");
        // The posted card shows how the form is sent. Spaces are stripped from the number, expiry
        // "07/39" becomes "3907" (year then month), "Ann Lee" splits into first and last name at
        // the space, and card_save is "Yes".
        assertEquals("4111111111111111|3907|Ann|Lee|Yes", card.getString("card_number") + "|" + card.getString("card_exp") + "|"
                + card.getString("first_name") + "|" + card.getString("last_name") + "|" + card.getString("card_save"));
    }

    @Test
    public void formChecksShowTheFirstProblem()
    {
        ActJaltavioPay screen = payOrder();
        // Each row fixes the previous problem and adds the next one, and the last column names the
        // string resource expected as the toast. "4111 111" (7 digits) fails the number check
        // while "4111 1111" (8 digits) passes it. Month 13 and the past date 01/20 both give
        // fls_inv_exp, and a 2-digit CVV gives fls_inv_cvv.
        String[][] steps = {
                {"Ann 2", "4111", "", "", "fls_inv_name"},
                {"Ann Lee", "", "", "", "fls_entr_cno"},
                {"Ann Lee", "4111 111", "", "", "fls_inv_cno"},
                {"Ann Lee", "4111 1111", "", "", "fls_entr_exp"},
                {"Ann Lee", "4111 1111", "13/39", "", "fls_inv_exp"},
                {"Ann Lee", "4111 1111", "01/20", "", "fls_inv_exp"},
                {"Ann Lee", "4111 1111", "07/39", "", "fls_entr_cvv"},
                {"Ann Lee", "4111 1111", "07/39", "12", "fls_inv_cvv"},
        };
        for(String[] step : steps)
        {
            payWithNewCard(screen, step[0], step[1], step[2], step[3]);
            // getIdentifier turns the resource name into its id at run time. Passing step[4] as
            // the message names the failing row.
            assertEquals(step[4], app.getString(app.getResources().getIdentifier(step[4], "string", app.getPackageName())), lastToast());
        }
        // Address, city and state are blanked one at a time and restored afterwards, so each pass
        // fails only on its own field. Their kept text is whatever the screen was filled with
        // before.
        int[][] blanks = {{R.id.edt_address, R.string.fls_add}, {R.id.edt_city, R.string.fls_inv_city}, {R.id.edt_state, R.string.fls_inv_state}};
        for(int[] blank : blanks)
        {
            String kept = text(screen, blank[0]);
            type(screen, blank[0], "");
            payWithNewCard(screen, "Ann Lee", "4111 1111", "07/39", "123");
            assertEquals(app.getString(blank[1]), lastToast());
            type(screen, blank[0], kept);
        }
        type(screen, R.id.edt_zip, "");
        payWithNewCard(screen, "Ann Lee", "4111 1111", "07/39", "123");
        assertEquals(app.getString(R.string.fls_enter_zip), lastToast());
        // No form error let a payment reach the gateway.
        assertTrue(gateway.orders.isEmpty());
    }

    @Test
    public void unknownBinShowsInvalidCardAndKeepsTheForm()
    {
        ActJaltavioPay screen = payOrder();
        payWithNewCard(screen, "Ann Lee", "9999 9999 9999 9999", "07/39", "123");
        // The wait ends when the pay view is shown again, which means the form came back after the
        // card-prefix check. No order was posted and no outcome was reported.
        waitFor(() -> screen.findViewById(R.id.view_pay).getVisibility() == View.VISIBLE);

        assertEquals(app.getString(R.string.fls_inv_cno), lastToast());
        assertEquals("[]", outcomes.toString());
        assertTrue(gateway.orders.isEmpty());
    }

    @Test
    public void paymentRepliesFollowTheirThreeDSecureStep() throws Exception
    {
        // threed_secure "0" completes the payment at once, reporting success with code 1000.
        gateway.reply = new JSONObject().put("success", "1").put("threed_secure", "0");
        payWithNewCard(payOrder(), "Ann Lee", "4111 1111 1111 1111", "07/39", "123");
        waitFor(() -> !outcomes.isEmpty());
        assertEquals("[success TXN100001 1000]", outcomes.toString());

        // threed_secure "1" with a redirect_url loads that address directly in the WebView.
        gateway.reply = new JSONObject().put("success", "1").put("threed_secure", "1").put("redirect_url", "https://acs.example/step?id=7");
        WebView web = payAndWaitForWebView();
        assertEquals("https://acs.example/step?id=7", shadowOf(web).getLastLoadedUrl());

        JSONObject form = new JSONObject().put("acs_url", "https://acs.example/post").put("creq", "CREQ-1")
                .put("PaReq", "PAREQ-1").put("TermUrl", "https%3A%2F%2Fwww.gateway.example%2Fsuccess").put("MD", "MD-1");
        // threed_secure "2" builds an HTML form posted to acs_url that carries creq.
        gateway.reply = new JSONObject().put("success", "1").put("threed_secure", "2").put("threed_view", form);
        String page = shadowOf(payAndWaitForWebView()).getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.contains("action=\"https://acs.example/post\"") && page.contains("name=\"creq\" value=\"CREQ-1\""));

        // threed_secure "1" with a threed_view but no redirect_url builds the PaReq, TermUrl and
        // MD form. TermUrl arrives URL-encoded, for example https%3A%2F%2F, and appears decoded in
        // the page.
        gateway.reply = new JSONObject().put("success", "1").put("threed_secure", "1").put("threed_view", form);
        page = shadowOf(payAndWaitForWebView()).getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.contains("value=\"PAREQ-1\"") && page.contains("value=\"https://www.gateway.example/success\"") && page.contains("value=\"MD-1\""));
    }

    private WebView payAndWaitForWebView()
    {
        ActJaltavioPay screen = payOrder();
        payWithNewCard(screen, "Ann Lee", "4111 1111 1111 1111", "07/39", "123");
        WebView web = screen.findViewById(R.id.web_view);
        // waitFor polls until the WebView becomes visible, since the reply is handled off the test
        // thread.
        waitFor(() -> web.getVisibility() == View.VISIBLE);
        return web;
    }

    @Test
    public void returnUrlEndsTheFlowByItsStatus() throws Exception
    {
        // A return URL with status=1 reports success with its transaction_no and code 1000. One
        // with status=0 reports "Transaction failed" with code 1001.
        String[][] returns = {{"https://www.gateway.example/success?status=1&transaction_no=TXN7", "success TXN7 1000"},
                {"https://www.gateway.example/cancel?status=0&transaction_no=TXN8", "failure Transaction failed TXN8 1001"}};
        for(String[] back : returns)
        {
            gateway.reply = new JSONObject().put("success", "1").put("threed_secure", "1").put("redirect_url", "https://acs.example/step");
            WebView web = payAndWaitForWebView();
            web.loadUrl(back[0]);
            ShadowWebView shadow = shadowOf(web);
            // Calling onPageFinished directly hands the return URL to the screen's WebViewClient,
            // and that is what ends the flow.
            shadow.getWebViewClient().onPageFinished(web, back[0]);

            // remove(0) empties the outcomes list, so the next round asserts only its own result.
            assertEquals(back[1], outcomes.remove(0));
            assertTrue(controller.get().isFinishing());
        }
    }

    @Test
    public void replyWithoutDataReports1001()
    {
        gateway.noData = true;
        payWithNewCard(payOrder(), "Ann Lee", "4111 1111 1111 1111", "07/39", "123");
        waitFor(() -> !outcomes.isEmpty());

        // When the reply has no data, no transaction number is known, so it shows as null next to
        // code 1001.
        assertEquals("[failure Payment error null 1001]", outcomes.toString());
    }

    @Test
    public void cardEntryIsFormattedWhileTyping()
    {
        ActJaltavioPay screen = payOrder();
        EditText expiry = screen.findViewById(R.id.edt_c_expiry), number = screen.findViewById(R.id.edt_c_no);
        expiry.setText("");
        expiry.append("1");
        expiry.append("2");
        expiry.append("3");
        // A slash is added after two digits, so typing 1, 2, 3 gives "12/3".
        assertEquals("12/3", expiry.getText().toString());

        // Brand rules as exercised: 4 means Visa, 2221 falls in the Mastercard range 2221–2720,
        // and 37 means Amex, whose 15 digits group as 4-4-4-3. 6011 matches none of them and gets
        // the plain card icon.
        String[][] cards = {{"4111111111111111", "4111 1111 1111 1111", "ic_visa"}, {"2221000000000009", "2221 0000 0000 0009", "ic_mastercard"},
                {"378282246310005", "3782 8224 6310 005", "ic_amex"}, {"6011111111111117", "6011 1111 1111 1117", "ic_card"}};
        for(String[] card : cards)
        {
            number.setText(card[0]);
            assertEquals(card[1], number.getText().toString());
            // getCreatedFromResId returns the drawable's resource id, which is then compared by
            // its entry name.
            int image = shadowOf(((ImageView) screen.findViewById(R.id.img_card)).getDrawable()).getCreatedFromResId();
            assertEquals(card[2], app.getResources().getResourceEntryName(image));
        }
    }
}
