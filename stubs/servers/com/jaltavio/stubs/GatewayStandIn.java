/*
 * answer routes each request by its path after /aggregatorapi/ and turns any JSON error into a
 * failed reply. Sessions are keyed by reference token, and each openSession numbers its
 * transaction from TXN100001 upward. Saved cards are keyed by customer reference and are kept only
 * when card_save is "Yes", pay_via_saved is "No" and the reference is not empty. Deleting a card
 * adds a fresh token for the same session while the old one stays valid. answer and openSession
 * are synchronized because tests call openSession directly while the server thread answers
 * requests.
 */
package com.jaltavio.stubs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the payment gateway (under /aggregatorapi/), not part of the product. It is a plain
 * billing stand-in: it opens sessions for known merchant keys, answers their access requests,
 * checks BINs, keeps the cards that payments ask it to save and deletes them, and answers every
 * payment unpaid. A paid answer or a 3-D Secure step comes only from a test's own subclass.
 */
public class GatewayStandIn
{
    static final String INVALID_SETTINGS = "Invalid Integration settings! Kindly check both gateway merchant application settings and your integration keys",
            INVALID_TOKEN = "Unauthorized access/Invalid reference token";

    private final Properties merchants;
    private final Map<String, JSONObject> sessions = new HashMap<>();
    private final Map<String, List<JSONObject>> cards = new HashMap<>();
    private int transactions;

    public GatewayStandIn(Properties merchants)
    {
        this.merchants = merchants;
    }

    synchronized MockResponse answer(RecordedRequest request)
    {
        try
        {
            String path = request.getPath().replaceFirst("^/aggregatorapi/", "");
            JSONObject body = request.getBodySize() > 0 ? new JSONObject(request.getBody().readUtf8()) : new JSONObject();
            JSONObject session = sessions.get(request.getHeader("reference_token"));

            switch(path)
            {
                case "web/initialize-setup":
                    String token = openSession(request.getHeader("merchant_key"), body);
                    return token == null ? reply(false, INVALID_SETTINGS, null) : reply(true, "", new JSONObject().put("reference_token", token));
                case "web/get-access-request":
                    return session == null ? reply(false, INVALID_TOKEN, null) : reply(true, "", accessData(request.getHeader("reference_token"), session));
                case "web/card/bin-verify":
                    boolean known = body.optString("card_bin").matches("^(4|5[1-5]|3[47]|2(22[1-9]|2[3-9]\\d|[3-6]\\d\\d|7[01]\\d|720)).*");
                    return reply(known, known ? "" : "Bin response", null);
                case "web/payment-request":
                    JSONObject order = body.getJSONObject("order");
                    session = sessions.get(order.getJSONObject("transaction").optString("reference_token"));
                    if(session == null) return reply(false, INVALID_TOKEN, null);
                    saveCard(session, order);
                    return reply(true, "", paymentData(session, order));
                case "web/card/delete":
                    if(session == null) return reply(false, INVALID_TOKEN, null);
                    List<JSONObject> list = cards.getOrDefault(body.optString("customer_unique_reference"), new ArrayList<>());
                    for(JSONObject card : list) if(card.getString("id").equals(body.optString("card_id"))) { list.remove(card); break; }
                    String fresh = UUID.randomUUID().toString();
                    sessions.put(fresh, session);
                    return reply(true, "Card deleted successfully", new JSONObject().put("reference_token", fresh));
                default:
                    return new MockResponse().setResponseCode(404);
            }
        }
        catch(JSONException e)
        {
            return reply(false, "Invalid request", null);
        }
    }

    /**
     * Opens a payment session for a known merchant key and the order that initialize-setup
     * carries; answers its reference token, or null for an unknown key.
     */
    public synchronized String openSession(String merchantKey, JSONObject order) throws JSONException
    {
        String themeColor = merchants.getProperty(String.valueOf(merchantKey));
        if(themeColor == null) return null;
        String token = UUID.randomUUID().toString();
        sessions.put(token, new JSONObject(order.toString()).put("theme_color", themeColor)
                .put("transaction_no", "TXN" + (100000 + ++transactions)));
        return token;
    }

    private JSONObject accessData(String token, JSONObject session) throws JSONException
    {
        JSONArray list = new JSONArray();
        for(JSONObject card : cards.getOrDefault(session.optString("customer_unique_identifier"), new ArrayList<>())) list.put(card);
        JSONObject data = new JSONObject()
                .put("reference_token", token)
                .put("transaction_no", session.getString("transaction_no"))
                .put("payable_amount_in_sender_currency", session.optString("transaction_amount"))
                .put("sender_currency", session.optString("currency"))
                .put("customer_unique_reference", session.optString("customer_unique_identifier"))
                .put("merchant", new JSONObject().put("theme_color", session.getString("theme_color")))
                .put("card_list", list);
        // The order fields that initialize-setup took come back under the same names.
        for(String name : new String[]{"transaction_amount", "customer_name", "customer_email", "customer_mobile", "customer_address",
                "customer_city", "billing_country", "billing_state", "billing_postal_code"})
            data.put(name, session.optString(name));
        return data;
    }

    private void saveCard(JSONObject session, JSONObject order) throws JSONException
    {
        JSONObject card = order.getJSONObject("card"), payment = order.getJSONObject("payment");
        String reference = payment.optString("customer_unique_reference");
        if(!"Yes".equals(card.optString("card_save")) || !"No".equals(payment.optString("pay_via_saved")) || reference.isEmpty()) return;
        String number = card.getString("card_number");
        cards.computeIfAbsent(reference, k -> new ArrayList<>()).add(new JSONObject()
                .put("id", UUID.randomUUID().toString())
                .put("card_no", number.substring(number.length() - 4))
                .put("card_customer_token", UUID.randomUUID().toString())
                .put("card_customer_email", session.optString("customer_email"))
                .put("card_customer_password", UUID.randomUUID().toString())
                .put("customer_unique_reference", reference));
    }

    /**
     * The data of a payment-request reply: unpaid (success "0"). Tests override it for paid and
     * 3-D Secure answers.
     */
    protected JSONObject paymentData(JSONObject session, JSONObject order) throws JSONException
    {
        return new JSONObject().put("success", "0").put("transaction_no", session.getString("transaction_no"));
    }

    private static MockResponse reply(boolean success, String message, JSONObject data)
    {
        try
        {
            JSONObject reply = new JSONObject().put("success", success).put("message", message);
            if(data != null) reply.put("data", data);
            return new MockResponse().setHeader("Content-Type", "application/json").setBody(reply.toString());
        }
        catch(JSONException e)
        {
            return new MockResponse().setResponseCode(500);
        }
    }
}
