package com.jaltavio.stubs;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Properties;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the IP look-up service (GET /json), not part of the product: looks the address that
 * the caller reached it on up in a table (address = city|regionName|zip|countryCode) and answers
 * status "success" with the location, or status "fail" for an address not in the table.
 */
public class IpLookupStandIn
{
    private final Properties table;

    public IpLookupStandIn(Properties table)
    {
        this.table = table;
    }

    protected MockResponse answer(RecordedRequest request)
    {
        try
        {
            JSONObject reply = new JSONObject();
            String address = InetAddress.getByName(request.getRequestUrl().host()).getHostAddress();
            String row = request.getPath().startsWith("/json") ? table.getProperty(address) : null;
            if(row == null) reply.put("status", "fail").put("message", "address not found");
            else
            {
                String[] place = row.split("\\|");
                reply.put("status", "success").put("query", address).put("city", place[0])
                        .put("regionName", place[1]).put("zip", place[2]).put("countryCode", place[3]);
            }
            return new MockResponse().setHeader("Content-Type", "application/json").setBody(reply.toString());
        }
        catch(JSONException | UnknownHostException e)
        {
            return new MockResponse().setResponseCode(500);
        }
    }
}
