package com.jaltavio.core;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.jaltavio.R;

import org.junit.Test;
import org.junit.runner.RunWith;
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
    }
}
