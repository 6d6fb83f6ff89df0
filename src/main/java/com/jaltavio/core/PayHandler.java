/*
 * Process-wide state behind JaltavioPay. A single instance keeps the context it was first built
 * with and the result listener, and writes the merchant key, colour and payment type through
 * FPreference. Both payment methods validate their input, check connectivity, and then start
 * ActJaltavioPay in a new task carrying either the order data or the reference token as an extra.
 * On any validation or network failure they log one message and start nothing. Exceptions are
 * printed, not rethrown.
 */
package com.jaltavio.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.text.TextUtils;
import android.util.Patterns;

import com.jaltavio.R;
import com.jaltavio.models.Customer;
import com.jaltavio.models.OrderData;
import com.jaltavio.util.FPreference;

@SuppressLint("StaticFieldLeak")
class PayHandler
{
    /**
     * Singleton instance; created on the first getInstance call and never replaced.
     */
    private static PayHandler handler;
    /**
     * Intent extra keys under which the order data or the reference token is passed to
     * ActJaltavioPay.
     */
    final static String ORDER_DATA = "order_builder", REFERENCE_TOKEN = "reference_token";

    private final Context context;
    private FPayListener payListener;

    private PayHandler(Context context)
    {
        this.context = context;
    }

    static PayHandler getInstance(Context context)
    {
        // The context from the first call is kept for the life of the process; later arguments are
        // ignored.
        if(handler == null) handler = new PayHandler(context);
        return handler;
    }

    private static boolean isNetConnected(Context context)
    {
        try
        {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if(manager == null) return false;

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            {
                NetworkCapabilities capabilities = manager.getNetworkCapabilities(manager.getActiveNetwork());
                // On Android 10 and later, only cellular or Wi-Fi transports count as connected,
                // so an active network with neither, such as Ethernet, reports false. Older
                // releases fall back to the NetworkInfo check.
                return capabilities != null && (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI));
            }
            else
                return manager.getActiveNetworkInfo() != null && manager.getActiveNetworkInfo().isConnected();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        return false;
    }

    void clearUserData()
    {
        FPreference preference = new FPreference();
        // The merchant key is read before clearAll and written back afterwards, so clearing user
        // data keeps the SDK usable without another init.
        String merchantKey = preference.getMerchantKey();
        preference.clearAll();
        preference.setMerchantKey(merchantKey);
    }

    Context getContext()
    {
        return context;
    }

    FPayListener getPayListener()
    {
        return payListener;
    }

    void makePayment(OrderData data)
    {
        if(data == null) return;

        try
        {
            String error;
            final Customer customer = data.getCustomer();
            final String orderId = data.getOrderId(), currencyCode = data.getCurrencyCode();
            final double amount = data.getOrderAmount();

            // Checks run in a fixed order and stop at the first failure, so only one message is
            // logged; an empty order ID hides a bad amount, for instance. The amount must be
            // strictly positive, so 0.0 and negatives fail.
            if(TextUtils.isEmpty(orderId)) error = context.getResources().getString(R.string.order_id_empty);
            else if(amount < 0 || amount == 0) error = context.getResources().getString(R.string.order_amount_invalid);
            else if(TextUtils.isEmpty(currencyCode)) error = context.getResources().getString(R.string.order_currency_code_invalid);
            else if(customer == null) error = context.getResources().getString(R.string.order_customer_null);
            else
            {
                // The type is saved once the order fields pass but before any customer check, so a
                // later customer or network failure still leaves "orderData" stored.
                storePaymentType("orderData");

                final String name = customer.getName(),
                             email = customer.getEmail(),
                             phone = customer.getMobile();

                // The name must start with an ASCII letter and contain only letters, underscores
                // and spaces: "Ann Lee" passes, while "Ann-Marie" and "O'Neil" fail. The phone
                // number is checked only for emptiness.
                if(TextUtils.isEmpty(name)) error = context.getResources().getString(R.string.customer_name_empty);
                else if(!name.matches("^[a-zA-Z][a-zA-Z_ ]*$")) error = context.getResources().getString(R.string.fls_inv_customer_name);
                else if(TextUtils.isEmpty(email)) error = context.getResources().getString(R.string.customer_email_empty);
                else if(!validEmail(email)) error = context.getResources().getString(R.string.customer_email_invalid);
                else if(TextUtils.isEmpty(phone)) error = context.getResources().getString(R.string.customer_mobile_number_empty);
                else
                {
                    if(isNetConnected(context))
                    {
                        Intent intent = new Intent(context, ActJaltavioPay.class);
                        // putExtra carries the whole OrderData object, so OrderData must be
                        // Parcelable or Serializable for this overload to apply.
                        intent.putExtra(ORDER_DATA, data);
                        // Needed because the stored context need not be an Activity, and starting
                        // an activity from a non-activity context without this flag throws.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);

                        return;
                    }
                    else error = context.getResources().getString(R.string.no_internet_connection);
                }
            }

            // Reached only after a failed check; the text comes from the app's string resources.
            JaltavioLog.v(error);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    void makePaymentWithReferenceToken(String referenceToken)
    {
        try
        {
            String error;

            if(TextUtils.isEmpty(referenceToken)) error = context.getResources().getString(R.string.reference_token_empty);
            else if(isNetConnected(context))
            {
                // Unlike makePayment, this stores the type only after the token and network checks
                // pass.
                storePaymentType("referenceToken");

                Intent intent = new Intent(context, ActJaltavioPay.class);
                intent.putExtra(REFERENCE_TOKEN, referenceToken);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);

                return;
            }
            else error = context.getResources().getString(R.string.no_internet_connection);

            JaltavioLog.v(error);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    void setPayListener(FPayListener payListener)
    {
        this.payListener = payListener;
    }

    void storeCustomColor(String customColor)
    {
        new FPreference().setCustomColor(customColor);
    }

    void storePaymentType(String paymentType)
    {
        new FPreference().storePaymentType(paymentType);
    }

    void storeSecretKey(String merchantKey)
    {
        new FPreference().setMerchantKey(merchantKey);
    }

    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    public boolean validEmail(String email)
    {
        // Requires the whole string to match Android's built-in email pattern; makePayment calls
        // this only after ruling out an empty email.
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
