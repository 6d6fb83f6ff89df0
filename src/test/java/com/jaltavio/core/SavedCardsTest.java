/*
 * Tests the saved-card list, card deletion, the country and state pickers, and back handling.
 * screenWithSavedCards creates cards through real payments. The base gateway answers every payment
 * unpaid, so each of these payments reports a failure, and outcomes is cleared before the test's
 * own screen opens. Each payOrder opens a new gateway session with the next transaction number:
 * the two setup payments use TXN100001 and TXN100002, and the test's own payment uses TXN100003.
 */
package com.jaltavio.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.PorterDuffColorFilter;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltavio.R;
import com.jaltavio.util.FPreference;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SavedCardsTest extends PayTestBase
{
    /**
     * Pays (declined) with each new card, saving it for the order's customer, then opens a fresh
     * payment screen, which lists the saved cards.
     */
    private ActJaltavioPay screenWithSavedCards(String... numbers)
    {
        for(String number : numbers)
        {
            // The count is taken before paying, so the wait ends once this card's payment has
            // reported.
            int reported = outcomes.size();
            payWithNewCard(payOrder(), "Ann Lee", number, "07/39", "123");
            waitFor(() -> outcomes.size() > reported);
        }
        outcomes.clear();
        return payOrder();
    }

    /**
     * Idling 100 ms lets the RecyclerView lay out and bind its rows before view holders are read.
     */
    private static RecyclerView list(ActJaltavioPay screen)
    {
        RecyclerView list = screen.findViewById(R.id.cardListRecyclerView);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list;
    }

    private static View row(ActJaltavioPay screen, int position, int id)
    {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so this
        // fails with NullPointerException for such a position.
        return list(screen).findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    @Test
    public void savedCardIsListedAndPaidViaSaved() throws Exception
    {
        ActJaltavioPay screen = screenWithSavedCards("4111 1111 1111 1111", "5555 5555 5555 4444");

        assertEquals(View.VISIBLE, screen.findViewById(R.id.saveCardLayout).getVisibility());
        // The gateway lists cards in the order they were saved, so row 1 is the second card,
        // masked to its last four digits.
        assertEquals("XXXX XXXX XXXX 4444", ((TextView) row(screen, 1, R.id.cardNumberTextView)).getText().toString());
        click(row(screen, 1, R.id.cardSelectorLayout));
        assertEquals(View.VISIBLE, row(screen, 1, R.id.cvvEditText).getVisibility());
        assertEquals(View.GONE, row(screen, 0, R.id.cvvEditText).getVisibility());

        ((TextView) row(screen, 1, R.id.cvvEditText)).setText("12");
        click(screen.findViewById(R.id.saveCardPayButton));
        assertEquals(app.getString(R.string.fls_inv_cvv), lastToast());

        ((TextView) row(screen, 1, R.id.cvvEditText)).setText("321");
        list(screen).getAdapter().notifyItemChanged(0);
        click(screen.findViewById(R.id.saveCardPayButton));
        waitFor(() -> !outcomes.isEmpty());

        // Index 2 is this test's payment, after the two setup payments. pay_via_saved is "Yes", so
        // the gateway does not save the card again.
        JSONObject order = gateway.orders.get(2), payment = order.getJSONObject("payment");
        assertEquals("Yes|321", payment.getString("pay_via_saved") + "|" + order.getJSONObject("card").getString("card_cvv"));
        assertTrue(payment.getString("card_customer_token").length() > 0);
        // TXN100003 is the third session's number: 100000 + 3.
        assertEquals("[failure Payment error TXN100003 1001]", outcomes.toString());
    }

    @Test
    public void deletingCardsRefreshesTheListUntilTheNewCardFormShows()
    {
        ActJaltavioPay screen = screenWithSavedCards("4111 1111 1111 1111", "5555 5555 5555 4444");
        String token = new FPreference().getRefToken();

        // Deleting the selected second card makes the gateway drop it and issue a fresh reference
        // token for the same session. The SDK stores that token and reloads a list that now has
        // one row.
        click(row(screen, 1, R.id.cardSelectorLayout));
        click(row(screen, 1, R.id.deleteImageView));
        waitFor(() -> list(screen).getAdapter().getItemCount() == 1);
        assertEquals("XXXX XXXX XXXX 1111", ((TextView) row(screen, 0, R.id.cardNumberTextView)).getText().toString());
        assertEquals(View.VISIBLE, row(screen, 0, R.id.cvvEditText).getVisibility());
        assertFalse(token.equals(new FPreference().getRefToken()));
        // The remaining card is selected on its own, with its CVV field shown and its tick tinted
        // in the merchant colour.
        assertEquals(0xFF0A7E5C, ((PorterDuffColorFilter) ((ImageView) row(screen, 0, R.id.tickImageView)).getColorFilter()).getColor());

        // Deleting the last card switches the screen to the new-card form and reports nothing to
        // the listener.
        click(row(screen, 0, R.id.deleteImageView));
        waitFor(() -> screen.findViewById(R.id.newCardScrollView).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, screen.findViewById(R.id.saveCardLayout).getVisibility());
        assertEquals(app.getString(R.string.fls_p_tt), text(screen, R.id.titleTextView));
        assertEquals("[]", outcomes.toString());
    }

    private static void pick(ActJaltavioPay screen, int viewId, String name)
    {
        // Clicking the field opens a dialog whose list holds the choices.
        click(screen.findViewById(viewId));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.list_view);
        for(int i = 0; i < list.getAdapter().getItemCount(); i++)
        {
            // Scrolling to the position and idling makes its view holder exist; rows off screen
            // would otherwise give null.
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            TextView item = (TextView) list.findViewHolderForAdapterPosition(i).itemView;
            if(item.getText().toString().equals(name))
            {
                item.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Fails when no row's text equals the name.
        throw new AssertionError(name + " is not listed");
    }

    @Test
    public void countryPickerSwitchesTheStateField()
    {
        ActJaltavioPay screen = payOrder();
        // Each pair gives a country and the id name of the state view it should show. The United
        // States and Canada get the picker view_state; France gets the text field view_s_edt.
        String[][] countries = {{"United States of America", "view_state"}, {"Canada", "view_state"}, {"France", "view_s_edt"}};
        for(String[] country : countries)
        {
            pick(screen, R.id.view_cty, country[0]);
            assertEquals(country[0], text(screen, R.id.txt_cty));
            int shown = app.getResources().getIdentifier(country[1], "id", app.getPackageName());
            assertEquals(View.VISIBLE, screen.findViewById(shown).getVisibility());
            // The other state view must be hidden.
            assertEquals(View.GONE, screen.findViewById(shown == R.id.view_state ? R.id.view_s_edt : R.id.view_state).getVisibility());
        }
    }

    @Test
    public void statePickerSetsTheLabelAndSendsTheCode() throws Exception
    {
        ActJaltavioPay screen = payOrder();
        // Canada and Nova Scotia are picked first, so the test shows that changing country and
        // state again replaces the earlier choice.
        pick(screen, R.id.view_cty, "Canada");
        pick(screen, R.id.txt_state, "Nova Scotia");
        pick(screen, R.id.view_cty, "United States of America");
        pick(screen, R.id.txt_state, "New York");
        assertEquals("New York", text(screen, R.id.txt_state));

        type(screen, R.id.edt_zip, "10001");
        payWithNewCard(screen, "Ann Lee", "4111 1111 1111 1111", "07/39", "123");
        waitFor(() -> !outcomes.isEmpty());
        JSONObject customer = gateway.orders.get(0).getJSONObject("customer");
        // The screen shows the state's full name but sends codes: USA, NY and the typed 10001.
        assertEquals("USA NY 10001", customer.getString("country") + " " + customer.getString("state") + " " + customer.getString("postal_code"));
    }

    @Test
    public void backWalksTheWebViewThenAsksBeforeCancelling()
    {
        ActJaltavioPay screen = payOrder();
        WebView web = screen.findViewById(R.id.web_view);
        // While the web view can go back, back goes one page back there.
        shadowOf(web).setCanGoBack(true);
        screen.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());

        shadowOf(web).setCanGoBack(false);
        screen.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button keeps the screen open and reports nothing.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(screen.isFinishing());
        assertEquals("[]", outcomes.toString());

        screen.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
        assertEquals("[cancelled 1002]", outcomes.toString());
    }
}
