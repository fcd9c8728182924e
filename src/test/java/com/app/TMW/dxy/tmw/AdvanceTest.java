package com.app.TMW.dxy.tmw;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Jobs 15 and 16, which sit behind module licences that the stand-in refuses: here test code
 * alone turns the modules on.
 */
public class AdvanceTest extends StubTest {

    static void touch(View view, int action, float x, float y, long downTime, long time) {
        MotionEvent event = MotionEvent.obtain(downTime, time, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    static void swipeLeft(ListView list, float y) {
        long down = SystemClock.uptimeMillis();
        touch(list, MotionEvent.ACTION_DOWN, 300, y, down, down);
        for (int i = 1; i <= 5; i++) {
            touch(list, MotionEvent.ACTION_MOVE, 300 - 50 * i, y, down, down + 10 * i);
        }
        touch(list, MotionEvent.ACTION_UP, 50, y, down, down + 60);
    }

    static void pickCity(AutoCompleteTextView field, String typed, java.util.List<City> cities, String expected) throws Exception {
        field.setText(typed);
        waitUntil("cities for " + typed, () -> !cities.isEmpty() && cities.get(0).name.equals(expected));
        field.getOnItemClickListener().onItemClick(null, null, 0, 0);
    }

    @Test
    public void aSwipedOrderIsPostedToTheFreightBoard() throws Exception {
        MainRoot main = signedIn();
        // after the sign-in, which stores the refused licence
        prefs().edit().putBoolean("FreightBoardPosting", true).commit();
        ListView orders = BoardsTest.firstBoard(main, 0);
        waitUntil("rows laid out", () -> orders.getChildCount() > 0);
        View firstRow = orders.getChildAt(0);
        assertEquals(View.VISIBLE, firstRow.findViewById(R.id.swipe_indicator).getVisibility());

        swipeLeft(orders, firstRow.getTop() + 10);
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        // the swipe reveals the post button and is no tap on the row
        assertTrue(shown(main) instanceof Lists);
        firstRow.findViewById(R.id.post_button).performClick();
        LoadPost post = waitForScreen(main, LoadPost.class);
        Spinner equipment = post.getView().findViewById(R.id.equipment_spinner);
        Spinner contacts = post.getView().findViewById(R.id.contact_spinner);
        waitUntil("all pages", () -> equipment.getAdapter() != null && contacts.getAdapter() != null);
        assertEquals(12, equipment.getAdapter().getCount());
        assertEquals(12, contacts.getAdapter().getCount());

        pickCity(post.getView().findViewById(R.id.from_city_autocomplete), "aus", post.fromCity.cities, "Austin");
        pickCity(post.getView().findViewById(R.id.to_city_autocomplete), "mem", post.toCity.cities, "Memphis");
        View submit = post.getView().findViewById(R.id.submit_button);
        submit.performClick();
        assertEquals("Please select Full or Partial", ShadowToast.getTextOfLatestToast());

        post.getView().findViewById(R.id.full).performClick();
        submit.performClick();
        waitForToast("Load Posted Successfully");
        waitUntil("back to the board", () -> shown(main) instanceof Lists);
        JsonObject posting = server.data().getAsJsonArray("postings").get(0).getAsJsonObject();
        assertEquals("1001", posting.get("postingKeyValue").getAsString());
        assertEquals("V", posting.get("equipmentType").getAsString());
        assertEquals(800, posting.get("contactId").getAsInt());
        assertEquals("Austin", posting.get("fromCity").getAsString());
        assertEquals("Memphis", posting.get("toCity").getAsString());
        assertEquals("", posting.get("enhancements").getAsString());
    }

    @Test
    public void tapsOnOrderRowsStillOpenOrdersWhenPostingIsOn() throws Exception {
        MainRoot main = signedIn();
        // after the sign-in, which stores the refused licence
        prefs().edit().putBoolean("FreightBoardPosting", true).commit();
        ListView orders = BoardsTest.firstBoard(main, 0);
        waitUntil("rows laid out", () -> orders.getChildCount() > 0);
        long down = SystemClock.uptimeMillis();
        touch(orders, MotionEvent.ACTION_DOWN, 100, 20, down, down);
        touch(orders, MotionEvent.ACTION_UP, 100, 20, down, down + 50);
        waitForScreen(main, OrderDetail.class);
    }

    /** From the first order's first stop, opens the pay advance. */
    PayAdvance1 openAdvance(MainRoot main) throws Exception {
        prefs().edit().putBoolean("FuelCardAdvance", true).commit();
        StopDetail stop = OrderTest.openStop(main, OrderTest.openOrder(main, 0, 2), 0);
        View link = stop.getView().findViewById(R.id.payAdvanceLink);
        assertEquals(View.VISIBLE, link.getVisibility());
        link.performClick();
        PayAdvance advance = waitForScreen(main, PayAdvance.class);
        waitUntil("pay types", () -> step(advance) != null && ((PayAdvance1) step(advance)).panel1.getChildCount() > 0);
        return (PayAdvance1) step(advance);
    }

    /** The pay advance step shown now. */
    static android.support.v4.app.Fragment step(PayAdvance advance) {
        return advance.getChildFragmentManager().findFragmentById(R.id.payAdvanceWrapper);
    }

    static void pick(ViewGroup panel, int row) throws Exception {
        waitUntil("choices", () -> panel.getChildCount() > 0);
        ((ViewGroup) panel.getChildAt(0)).getChildAt(row).performClick();
    }

    /** Types the amount, then sets a PIN by typing it twice. */
    static void amountAndPin(PayAdvance advance, String amount) throws Exception {
        waitUntil("amount", () -> step(advance) instanceof PayAdvanceAmount);
        EditText field = step(advance).getView().findViewById(R.id.amount);
        field.setText(amount);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitUntil("pin", () -> step(advance) instanceof PayAdvancePin);
        EditText pin = step(advance).getView().findViewById(R.id.pin);
        pin.setText("2468");
        pin.setText("2468");
    }

    static View confirmation(PayAdvance advance) throws Exception {
        waitUntil("confirmation", () -> step(advance) instanceof PayAdvanceConfirm);
        return step(advance).getView();
    }

    @Test
    public void aFuelAdvanceWithAContractIssuesACode() throws Exception {
        MainRoot main = signedIn();
        PayAdvance1 steps = openAdvance(main);
        PayAdvance advance = (PayAdvance) shown(main);
        pick(steps.panel1, 0);
        pick(steps.panel2, 0);
        pick(steps.panel3, 0);
        assertEquals(View.VISIBLE, steps.accordion4.getVisibility());
        pick(steps.panel4, 1);
        steps.issueAdvance.performClick();
        amountAndPin(advance, "150");

        View confirm = confirmation(advance);
        String code = ((TextView) confirm.findViewById(R.id.confirmationCode)).getText().toString();
        assertTrue(code, code.startsWith("TCH"));
        assertEquals("$150", ((TextView) confirm.findViewById(R.id.paidAdvanceAmount)).getText().toString());
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        JsonObject issued = server.data().getAsJsonArray("advances").get(0).getAsJsonObject();
        assertEquals(602, issued.get("contractId").getAsInt());
        assertEquals("FUEL", issued.get("purposeCode").getAsString());
        assertEquals(2468, prefs().getInt("PIN", 0));

        // Back leaves the whole advance
        main.onBackPressed();
        waitForScreen(main, StopDetail.class);
    }

    @Test
    public void aCashAdvanceNeedsNoContractAndOneAboveTheLimitIsRefused() throws Exception {
        MainRoot main = signedIn();
        PayAdvance1 steps = openAdvance(main);
        PayAdvance advance = (PayAdvance) shown(main);
        pick(steps.panel1, 1);
        pick(steps.panel2, 0);
        pick(steps.panel3, 2);
        assertEquals(View.GONE, steps.accordion4.getVisibility());
        steps.issueAdvance.performClick();
        amountAndPin(advance, "900");

        View confirm = confirmation(advance);
        assertEquals("Failed to Pay Advance", ((TextView) confirm.findViewById(R.id.paidAdvanceLabel)).getText().toString());
        String message = ((TextView) confirm.findViewById(R.id.communicateDriver)).getText().toString();
        assertTrue(message, message.contains("the Cash advance limit is 300.00"));
        assertTrue(!server.data().has("advances"));
    }
}
