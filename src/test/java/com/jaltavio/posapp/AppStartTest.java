/*
 * Startup checks: the launcher intent opens MainActivity, which does not finish at once, and the
 * payment activity's view tree holds every id in the list after onCreate alone.
 */
package com.jaltavio.posapp;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.jaltavio.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest
{
    @Test
    public void launcherStartsMainActivity()
    {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();

        assertFalse(activity.isFinishing());
    }

    @Test
    public void paymentLayoutHoldsEveryViewTheScreenLooksUp()
    {
        // The activity is only created, with no payment intent, so this checks the inflated layout
        // by itself.
        Activity activity = Robolectric.buildActivity(com.jaltavio.core.ActJaltavioPay.class).create().get();
        int[] ids = {R.id.titleTextView, R.id.addNewCardTextView, R.id.saveCardLayout, R.id.edt_cvv, R.id.edt_zip, R.id.btn_pay,
                R.id.saveCardPayButton, R.id.newCardScrollView, R.id.checkBoxImageView, R.id.saveThisCardCheckBoxImageView, R.id.edt_c_no,
                R.id.web_view, R.id.img_card, R.id.edt_city, R.id.view_pay, R.id.edt_state, R.id.txt_state, R.id.txt_cty, R.id.edt_c_expiry,
                R.id.edt_f_name, R.id.view_state, R.id.editBillingLayout, R.id.saveThisCardLayout, R.id.addressBillingLayout, R.id.view_s_edt,
                R.id.edt_address, R.id.progress_bar, R.id.view_progress, R.id.backIconImageView, R.id.titleLayout, R.id.cardListRecyclerView,
                R.id.view_cty};
        for(int id : ids)
        {
            View view = activity.findViewById(id);
            // The assertion message names the missing view by its resource entry name.
            assertNotNull(activity.getResources().getResourceEntryName(id), view);
        }
    }
}
