/*
 * Robolectric tests that drive the app through its screens against the server the tests hold. They
 * post a swiped order to the freight board, and step through a pay advance from a stop: item code,
 * card, purpose, contract, amount, PIN, then the confirmation. Each feature is switched on by
 * writing its preference flag after sign-in. The server's recorded data is read back to check what
 * was sent. Helpers wait for screens and steps instead of assuming timing, since replies arrive
 * asynchronously.
 */
package com.app.TMW.dxy.tmw;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Parcel;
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

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Posting a load and pay advances, which sit behind module licences that the stand-in refuses:
 * here test code alone turns the modules on.
 */
public class AdvanceTest extends StubTest {

    /**
     * Builds one touch event at (x, y) with the given down and event times and sends it through
     * the view's normal dispatch, so the view's listeners handle it as a real touch; the event is
     * recycled afterwards.
     */
    static void touch(View view, int action, float x, float y, long downTime, long time) {
        MotionEvent event = MotionEvent.obtain(downTime, time, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Drags from x 300 to x 50 at one height: five moves of 50 px, 10 ms apart, then the release
     * at 60 ms. That is 250 px in 60 ms with no vertical travel, well past the 100 px distance and
     * 100 px/s speed OnSwipeTouchListener asks for a left swipe.
     */
    static void swipeLeft(ListView list, float y) {
        long down = SystemClock.uptimeMillis();
        touch(list, MotionEvent.ACTION_DOWN, 300, y, down, down);
        for (int i = 1; i <= 5; i++) {
            touch(list, MotionEvent.ACTION_MOVE, 300 - 50 * i, y, down, down + 10 * i);
        }
        touch(list, MotionEvent.ACTION_UP, 50, y, down, down + 60);
    }

    /**
     * Types the text, waits until the screen's city list starts with the expected name, then
     * clicks dropdown position 0; CitiesAdapter maps that position straight to index 0 of the same
     * list.
     */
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

        // Ten pixels below the row's top keeps the whole swipe inside the first row.
        swipeLeft(orders, firstRow.getTop() + 10);
        // Runs the work the swipe posted to the main thread before the shown screen is checked.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        // the swipe reveals the post button and is no tap on the row
        assertTrue(shown(main) instanceof Lists);
        firstRow.findViewById(R.id.post_button).performClick();
        LoadPost post = waitForScreen(main, LoadPost.class);
        Spinner equipment = post.getView().findViewById(R.id.equipment_spinner);
        Spinner contacts = post.getView().findViewById(R.id.contact_spinner);
        waitUntil("all pages", () -> equipment.getAdapter() != null && contacts.getAdapter() != null);
        // Counted only after the wait above, so each spinner holds its whole list: twelve
        // equipment types and twelve contacts.
        assertEquals(12, equipment.getAdapter().getCount());
        assertEquals(12, contacts.getAdapter().getCount());

        pickCity(post.getView().findViewById(R.id.from_city_autocomplete), "aus", post.fromCity.cities, "Austin");
        // the picked city's text starts no search of its own
        runFor(1500);
        // One entry, Austin, is left from the first lookup; a new lookup would have replaced the
        // list.
        assertEquals(1, post.fromCity.cities.size());
        pickCity(post.getView().findViewById(R.id.to_city_autocomplete), "mem", post.toCity.cities, "Memphis");
        View submit = post.getView().findViewById(R.id.submit_button);
        submit.performClick();
        // No load type is picked yet, so submit stops at this toast before anything is sent.
        assertEquals("Please select Full or Partial", ShadowToast.getTextOfLatestToast());

        post.getView().findViewById(R.id.full).performClick();
        submit.performClick();
        waitForToast("Load Posted Successfully");
        waitUntil("back to the board", () -> shown(main) instanceof Lists);
        // The first posting the server recorded shows what the form sent: the row's key, the
        // spinners' chosen equipment and contact, both cities, and no enhancements.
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
        // DOWN and UP at the same point 50 ms apart make a tap with no movement, which must still
        // open the order while posting is on.
        touch(orders, MotionEvent.ACTION_DOWN, 100, 20, down, down);
        touch(orders, MotionEvent.ACTION_UP, 100, 20, down, down + 50);
        waitForScreen(main, OrderDetail.class);
    }

    /**
     * A 2000 dp tall screen fits all six rows with empty space below them, where the first swipe
     * lands.
     */
    @Test
    @Config(qualifiers = "h2000dp")
    public void postingIgnoresASwipeBelowTheRowsAndCopesWithLeavingEarlyAndNoContacts() throws Exception {
        MainRoot main = signedIn();
        prefs().edit().putBoolean("FreightBoardPosting", true).commit();
        // Available Orders: fewer rows than the screen holds
        tapRow(BoardsTest.boards(main, 0), 1);
        Lists lists = waitForScreen(main, Lists.class);
        waitUntil("rows laid out", () -> BoardsTest.list(lists).getChildCount() == 6);
        ListView orders = BoardsTest.list(lists);
        // Starts 50 px below the sixth row, on no row at all, so no post button is revealed and
        // the board stays shown.
        swipeLeft(orders, orders.getChildAt(5).getBottom() + 50);
        assertTrue(shown(main) instanceof Lists);

        // the post screen left before its lists have come
        swipeLeft(orders, orders.getChildAt(0).getTop() + 10);
        orders.getChildAt(0).findViewById(R.id.post_button).performClick();
        // Shows the post screen at once, before any of its requests have answered.
        main.getSupportFragmentManager().executePendingTransactions();
        assertTrue(shown(main) instanceof LoadPost);
        // Back goes before the replies arrive, so they come in for a screen already left; runFor
        // lets them land.
        main.onBackPressed();
        main.getSupportFragmentManager().executePendingTransactions();
        runFor(1000);

        // a freight board with no contacts
        server.data().add("contacts", new JsonArray());
        ListView again = BoardsTest.list(waitForScreen(main, Lists.class));
        waitUntil("rows laid out again", () -> again.getChildCount() == 6);
        swipeLeft(again, again.getChildAt(0).getTop() + 10);
        again.getChildAt(0).findViewById(R.id.post_button).performClick();
        LoadPost post = waitForScreen(main, LoadPost.class);
        Spinner contacts = post.getView().findViewById(R.id.contact_spinner);
        waitUntil("both lists", () -> contacts.getAdapter() != null
                && ((Spinner) post.getView().findViewById(R.id.equipment_spinner)).getAdapter() != null);
        assertEquals(0, contacts.getAdapter().getCount());
        post.getView().findViewById(R.id.full).performClick();
        post.getView().findViewById(R.id.submit_button).performClick();
        assertEquals("Please select Full or Partial", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void thePayAdvanceLinkGoesForAUserWithoutPay() throws Exception {
        // This user's sign-in carries no pay right.
        MainRoot main = signedIn("planner", "go-planner");
        prefs().edit().putBoolean("FuelCardAdvance", true).commit();
        StopDetail stop = OrderTest.openStop(main, OrderTest.openOrder(main, 0, 2), 0);
        View link = stop.getView().findViewById(R.id.payAdvanceLink);
        // Waited for rather than asserted, because the link is hidden only once the user's rights
        // have arrived.
        waitUntil("the user's pay right", () -> link.getVisibility() == View.GONE);
    }

    /** From the first order's first stop, opens the pay advance. */
    PayAdvance1 openAdvance(MainRoot main) throws Exception {
        prefs().edit().putBoolean("FuelCardAdvance", true).commit();
        StopDetail stop = OrderTest.openStop(main, OrderTest.openOrder(main, 0, 2), 0);
        View link = stop.getView().findViewById(R.id.payAdvanceLink);
        assertEquals(View.VISIBLE, link.getVisibility());
        link.performClick();
        PayAdvance advance = waitForScreen(main, PayAdvance.class);
        // The first step counts as loaded once its first panel has children.
        waitUntil("pay types", () -> step(advance) != null && ((PayAdvance1) step(advance)).panel1.getChildCount() > 0);
        return (PayAdvance1) step(advance);
    }

    /** The pay advance step shown now. */
    static android.support.v4.app.Fragment step(PayAdvance advance) {
        // Each advance step is a child fragment placed in payAdvanceWrapper, so the current step
        // is whichever sits there.
        return advance.getChildFragmentManager().findFragmentById(R.id.payAdvanceWrapper);
    }

    static void pick(ViewGroup panel, int row) throws Exception {
        // Choices sit inside the panel's first child; row picks one by its index there.
        waitUntil("choices", () -> panel.getChildCount() > 0);
        ((ViewGroup) panel.getChildAt(0)).getChildAt(row).performClick();
    }

    /** Types the amount, then sets a PIN by typing it twice. */
    static void amountAndPin(PayAdvance advance, String amount) throws Exception {
        amount(advance, amount);
        pin(advance);
    }

    static void amount(PayAdvance advance, String amount) throws Exception {
        waitUntil("amount", () -> step(advance) instanceof PayAdvanceAmount);
        EditText field = step(advance).getView().findViewById(R.id.amount);
        field.setText(amount);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    static void pin(PayAdvance advance) throws Exception {
        waitUntil("pin", () -> step(advance) instanceof PayAdvancePin);
        EditText pin = step(advance).getView().findViewById(R.id.pin);
        pin.setText("2468");
        // The same four digits each time; 2468 is what the fuel test later finds stored under PIN.
        pin.setText("2468");
    }

    /** Picks cash, the first card and the third purpose, which needs no contract, and issues. */
    static void cash(PayAdvance1 steps) throws Exception {
        pick(steps.panel1, 1);
        pick(steps.panel2, 0);
        pick(steps.panel3, 2);
        steps.issueAdvance.performClick();
    }

    /** From the first order's first stop, takes a cash advance as far as its amount. */
    PayAdvance cashAdvance(MainRoot main) throws Exception {
        // cash issues from the first step, which moves the advance on to its amount step.
        cash(openAdvance(main));
        return (PayAdvance) shown(main);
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
        // Purpose 0 needs a contract, so the fourth panel shows; row 1 is the contract the server
        // later records as 602.
        pick(steps.panel4, 1);
        // another item code drops the choices made so far, so no advance can be issued yet
        pick(steps.panel1, 1);
        // With choices missing, issuing leaves the first step in place.
        steps.issueAdvance.performClick();
        advance.getChildFragmentManager().executePendingTransactions();
        assertTrue(step(advance) instanceof PayAdvance1);
        // The card panel refills for the new item code before everything is picked again.
        waitUntil("its cards", () -> steps.panel2.getChildCount() > 0);
        pick(steps.panel1, 0);
        pick(steps.panel2, 0);
        pick(steps.panel3, 0);
        pick(steps.panel4, 1);
        steps.issueAdvance.performClick();
        // an empty amount is no amount
        waitUntil("amount", () -> step(advance) instanceof PayAdvanceAmount);
        ((EditText) step(advance).getView().findViewById(R.id.amount)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        advance.getChildFragmentManager().executePendingTransactions();
        // The empty amount was not accepted, so the step did not move on.
        assertTrue(step(advance) instanceof PayAdvanceAmount);
        amountAndPin(advance, "150");

        View confirm = confirmation(advance);
        String code = ((TextView) confirm.findViewById(R.id.confirmationCode)).getText().toString();
        // The fuel advance's code starts with TCH; the cash advance's starts with CDX.
        assertTrue(code, code.startsWith("TCH"));
        assertEquals("$150", ((TextView) confirm.findViewById(R.id.paidAdvanceAmount)).getText().toString());
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // The same code is also put on the clipboard.
        assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        JsonObject issued = server.data().getAsJsonArray("advances").get(0).getAsJsonObject();
        assertEquals(602, issued.get("contractId").getAsInt());
        assertEquals("FUEL", issued.get("purposeCode").getAsString());
        // The PIN typed in pin() is stored as the int 2468; 0 is only the default if none was
        // stored.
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
        cash(steps);
        // The cash purpose needs no contract, so the contract panel stays hidden.
        assertEquals(View.GONE, steps.accordion4.getVisibility());
        // 900 is above the 300.00 cash limit the server names in its refusal.
        amountAndPin(advance, "900");

        View confirm = confirmation(advance);
        assertEquals("Failed to Pay Advance", ((TextView) confirm.findViewById(R.id.paidAdvanceLabel)).getText().toString());
        String message = ((TextView) confirm.findViewById(R.id.communicateDriver)).getText().toString();
        assertTrue(message, message.contains("the Cash advance limit is 300.00"));
        // A refused advance leaves no advances list in the server's data at all.
        assertTrue(!server.data().has("advances"));
    }

    @Test
    public void aCashAdvanceWithinTheLimitIssuesAnExpressCode() throws Exception {
        MainRoot main = signedIn();
        PayAdvance advance = cashAdvance(main);
        amountAndPin(advance, "250");
        String code = OrderTest.text(confirmation(advance), R.id.confirmationCode);
        assertTrue(code, code.startsWith("CDX"));
    }

    @Test
    public void aPayAdvanceThatReachesNoServerIsTold() throws Exception {
        MainRoot main = signedIn();
        PayAdvance advance = cashAdvance(main);
        amount(advance, "250");
        // The server stops after the amount is entered but before the PIN, so the request that
        // issues the advance is the one that fails.
        server.stop();
        pin(advance);
        assertEquals("Failed to Pay Advance", OrderTest.text(confirmation(advance), R.id.paidAdvanceLabel));
    }

    @Test
    public void anAdvanceFormKeepsItsContractAndFeeChoiceThroughAParcel() {
        PayAdvancePost form = new PayAdvancePost();
        form.newPayDetailEntity();
        form.setContractId(602);
        form.setIsDeductFee(false);
        Parcel parcel = Parcel.obtain();
        form.writeToParcel(parcel, 0);
        // Rewinds the parcel so createFromParcel reads from the start of what was just written.
        parcel.setDataPosition(0);
        PayAdvancePost copy = PayAdvancePost.CREATOR.createFromParcel(parcel);
        assertEquals(602, copy.getContractId());
        // False survives the round trip, so the fee choice is written and not left at a default.
        assertFalse(copy.getIsDeductFee());
    }
}
