/*
 * Sends one HTTP request per instance to the payment gateway or the address host off the main
 * thread and returns the reply to a ResponseListener as an FApiResult. Setup calls for the secret
 * key, reference header, GET mode and listener come first; a request method then stores any JSON
 * body and calls execute, which AsyncTask permits once per instance. The worker thread builds
 * headers from FPreference tokens and sets isNetworkError, which later decides the message that
 * onPostExecute puts in a result it builds itself when no reply arrived.
 */
package com.jaltavio.util;

import android.app.Activity;
import android.os.AsyncTask;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.net.UnknownServiceException;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public final class FRestApi extends AsyncTask<String, Integer, String> {

    private static final String BASE_URL = "https://api.paygate.example/aggregatorapi/",
            ADDRESS_DETAILS_URL = "https://pro.ip-api.com/";

    /**
     * isNetworkError chooses between the network and payment error messages when the reply is
     * empty.
     */
    private boolean isReference = true,
            isNetworkError = false;
    /**
     * POST by default; the worker reads it, so setTypeGet must come before the request method.
     */
    private REQ_TYPE httpType = REQ_TYPE.POST;

    /**
     * Filled by the JSON-taking request methods; a POST with nothing stored here fails inside the
     * builder and ends as an empty reply.
     */
    private RequestBody requestBody;
    private ResponseListener listener;
    private String secretKey;

    /**
     * FPreference reads JaltavioPay's context when it is constructed, so that context must be set
     * before any FRestApi is created.
     */
    private final FPreference preference = new FPreference();

    public FRestApi(Activity activity) {
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey ;
    }

    private RequestBody createBody(String jsonData) {
        return RequestBody.create(jsonData, MediaType.parse("application/json; charset=utf-8"));
    }

    public void hideReference() {
        isReference = false;
    }

    /**
     * The BASE_URL prefix is what earns the request the credential headers in doInBackground.
     */
    public void paymentRequestApi(String urlStr) {
        execute(BASE_URL + urlStr);
    }

    public void setCallBackListener(ResponseListener listener) {
        this.listener = listener;
    }

    public void requestApi(String urlEndPoint) {
        execute(BASE_URL + urlEndPoint);
    }

    @Override
    protected String doInBackground(String... urls) {
        // Returned as is when an exception skips the normal return.
        String json = "";
        try {
            // A fresh client for each call, with 5-second connect and read timeouts, a 30-second
            // write timeout and redirects followed.
            final OkHttpClient httpClient = new OkHttpClient.Builder()
                    .retryOnConnectionFailure(true)
                    .followSslRedirects(true)
                    .followRedirects(true)
                    .proxy(null)
                    .connectTimeout(5, TimeUnit.SECONDS)
                    .readTimeout(5, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .build();
            Request.Builder builder = new Request.Builder();
            builder.url(urls[0]);
            builder.header("platform","api");
            builder.header("access_for","developer_api");
            builder.header("Content-Type","application/json");
            // The credentials go to the gateway alone, never to the address lookup host.
            if (urls[0].startsWith(BASE_URL)) {
                builder.header("auth_token",preference.getToken());
                builder.header("Authorization","Bearer " + preference.getAuthorizationToken());
                if(isReference){
                    builder.header("reference_token",preference.getRefToken());
                }
                builder.header("secret_key" , FUtils.clearNull(secretKey));
                builder.header("merchant_key",preference.getMerchantKey());
            }
            // GET discards any stored body.
            if (httpType == REQ_TYPE.GET) {
                builder.get();
            }else{ 
                builder.post(requestBody);
            }
            Request request = builder.build();
            Call call = httpClient.newCall(request);
            // Blocks this worker thread until the reply arrives, with Firebase Performance
            // recording the request.
            Response response = FirebasePerfOkHttpClient.execute(call);
            ResponseBody body = response.body();
            // The body is read whatever the HTTP status, then trimmed by clearNull.
            if (body != null)
                json = FUtils.clearNull(body.string());

            return json;

        } catch (UnknownServiceException | UnknownHostException e) {
            this.isNetworkError = true;
            e.printStackTrace();
        } catch (SocketTimeoutException e) {
            this.isNetworkError = true;
            e.printStackTrace();
        } catch (Exception e) {
            // Other failures clear the flag, so the listener sees Payment Error rather than the
            // network message, and nothing is printed.
            this.isNetworkError = false;
        }
        return json;
    }

    Gson getGSONObj() {
        return new GsonBuilder().create();
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        try {

            // Runs on the main thread; no listener means the reply is dropped unparsed.
            if (listener == null)
                return;

            FApiResult result;

            // An empty reply with isNetworkError true gives success false, data null and the
            // network message; without the flag the message is Payment Error.
            if (s.isEmpty()) {
                result = new FApiResult();
                if (isNetworkError)
                    result.setMessage("Network Connection Error. Please Try Again");
                else
                    result.setMessage("Payment Error");
                listener.onResponse(result);
            }

            else{
                // Gson fills message, success and data from keys of the same names, and missing
                // keys keep their defaults, e.g. {} gives success false and data null.
                result = getGSONObj().fromJson(s, FApiResult.class);
                listener.onResponse(result);
            }

        } catch (Exception e) {
            // A parse failure also reaches the listener, as a Payment Error result.
            FApiResult result = new FApiResult();
            result.setMessage("Payment Error");
            listener.onResponse(result);
            e.printStackTrace();
        }
    }

    public void paymentRequestApi(String urlEndPoint, JSONObject jsonBody) {
        // Stored before execute, since the worker thread reads requestBody.
        requestBody = createBody(jsonBody.toString());
        paymentRequestApi(urlEndPoint);
    }

    public void requestApi(String urlEndPoint, JSONObject jsonBody) {
        requestBody = createBody(jsonBody.toString());
        requestApi(urlEndPoint);
    }

    public void paymentRequestSApi(String urlEndPoint, JSONObject jsonBody) {
        // Prefixes web/, so "pay" is posted to BASE_URL + "web/pay".
        paymentRequestApi("web/" + urlEndPoint, jsonBody);
    }

    public void requestSApi(String urlEndPoint, JSONObject jsonBody) {
        requestApi("web/" + urlEndPoint, jsonBody);
    }

    /**
     * Same URL and body as requestSApi.
     */
    public void cardDeleteRequestSApi(String urlEndPoint, JSONObject jsonBody) {
        requestApi("web/" + urlEndPoint, jsonBody);
    }

    /**
     * The address host gets only the three generic headers, not the gateway credentials.
     */
    public void getAddressApi(String urlEndPoint){
        execute(ADDRESS_DETAILS_URL + urlEndPoint);
    }

    public void getAddressDetailSApi(String s , JSONObject jsonBody){
        getAddressDetailsApi(s,jsonBody);

    }

    public void getAddressDetailsApi(String urlEndPoint, JSONObject jsonBody) {
        // The JSON is posted to the address host unless GET mode was chosen first.
        requestBody = createBody(jsonBody.toString());
        getAddressApi(urlEndPoint);
    }

    public void setTypeGet(){
         httpType = REQ_TYPE.GET;
    }

    /**
     * Gets the parsed reply or a locally built result carrying only a message.
     */
    public interface ResponseListener {
        void onResponse(FApiResult result);
    }

    public enum REQ_TYPE{
        POST,GET
    }
}
