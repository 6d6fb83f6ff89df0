/*
 * A walk-through that prints its steps instead of asserting. StandIns.start opens the servers, the
 * launcher starts MainActivity, and the SDK is initialised with the demo key and a listener.
 * makePayment's intent then builds the payment screen; the test waits for it, fills the card and
 * presses Pay. It waits for the listener and prints the outcome. Unlike PayTestBase, nothing
 * resets the SDK's static state first. A step that goes wrong shows up as an exception or as a
 * null in the printout.
 */
package com.jaltavio.posapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jaltavio.R;
import com.jaltavio.core.ActJaltavioPay;
import com.jaltavio.core.FPayListener;
import com.jaltavio.core.JaltavioPay;
import com.jaltavio.models.Customer;
import com.jaltavio.models.InitData;
import com.jaltavio.models.OrderData;
import com.jaltavio.stubs.StandIns;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start: runs the app under Robolectric against the stand-ins in stubs/, as a
 * merchant app uses the SDK, and prints each step and the outcome.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp
{
    /**
     * Null until a callback runs. Each callback overwrites it, so only the last outcome is
     * printed.
     */
    private String outcome;

    @Test
    public void run() throws Exception
    {
        // try-with-resources closes the servers even when a step throws.
        try(StandIns ignored = StandIns.start())
        {
            Application app = RuntimeEnvironment.getApplication();
            // The same fixed ANDROID_ID that PayTestBase sets.
            Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f2b9c0e7d1a4e36");
            Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
            System.out.println("1. started " + main.getClass().getName() + " from the launcher intent");

            JaltavioPay.init(main.getApplicationContext(), new InitData("mk_demo_8d41c2e7", ""));
            JaltavioPay.setPaymentListener(new FPayListener()
            {
                public void onTransactionCancelled(String orderId) { outcome = "onTransactionCancelled(" + orderId + ")"; }
                public void onTransactionFailure(String orderId, String errorCode, String errorMessage) { outcome = "onTransactionFailure(" + orderId + ", " + errorCode + ", " + errorMessage + ")"; }
                public void onTransactionSuccess(String orderId, String status) { outcome = "onTransactionSuccess(" + orderId + ", " + status + ")"; }
            });
            System.out.println("2. JaltavioPay.init and setPaymentListener done");

            JaltavioPay.makePayment(new OrderData("ORD-1001", 99.5, "AED",
                    new Customer("Ann Lee", "ann@example.com", "+971500000001", "", ""), "CUST-7", "", "", ""));
            // If makePayment started nothing, this is null and the next line throws
            // NullPointerException.
            Intent asked = shadowOf(app).getNextStartedActivity();
            System.out.println("3. makePayment asked for " + asked.getComponent().getClassName());

            ActJaltavioPay screen = Robolectric.buildActivity(ActJaltavioPay.class, asked).setup().get();
            // Ends either on an early outcome, such as an error, or when the payment view shows.
            waitUntil(() -> outcome != null || screen.findViewById(R.id.view_pay).getVisibility() == View.VISIBLE);
            System.out.println("4. payment screen loaded: title \"" + text(screen, R.id.titleTextView) + "\", button \"" + text(screen, R.id.btn_pay)
                    + "\", holder \"" + text(screen, R.id.edt_f_name) + "\", billing " + text(screen, R.id.edt_city) + ", "
                    + text(screen, R.id.txt_cty) + " " + text(screen, R.id.edt_zip));

            ((EditText) screen.findViewById(R.id.edt_c_no)).setText("4111111111111111");
            ((EditText) screen.findViewById(R.id.edt_c_expiry)).setText("07/39");
            ((EditText) screen.findViewById(R.id.edt_cvv)).setText("123");
            System.out.println("5. new-card form filled: " + text(screen, R.id.edt_c_no) + ", 07/39, CVV ***");

            // Advances the main looper two seconds before the click, as PayTestBase.click does
            // with 1.1 s.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            screen.findViewById(R.id.btn_pay).performClick();
            System.out.println("6. Pay pressed");
            waitUntil(() -> outcome != null);
            // If the wait timed out, outcome is still null and prints as "null".
            System.out.println("7. listener: " + outcome + (screen.isFinishing() ? "; payment screen closed" : ""));
        }
    }

    private static String text(Activity activity, int id)
    {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void waitUntil(java.util.function.BooleanSupplier condition) throws InterruptedException
    {
        // The condition is checked before each sleep, and after about 500 rounds the loop returns
        // without failing. PayTestBase.waitFor, by contrast, throws on timeout.
        for(int i = 0; i < 500 && !condition.getAsBoolean(); i++)
        {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
