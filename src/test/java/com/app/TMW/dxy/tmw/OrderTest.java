/*
 * Robolectric tests of an order's detail screen, its stops, report and check calls, the stop
 * screen, and the stop update form, checked against the stub server's stored JSON through
 * server.data(). The helpers chain: openOrder goes through BoardsTest.firstBoard to the orders
 * board and taps a row, openStop taps one of the order's stop views, and openUpdate taps the
 * stop's update button, each waiting for the next screen. Many tests leave a screen with
 * onBackPressed or pause the activity, then check that the screen they come back to shows its rows
 * once, not twice. Order row 0 has two stops and one leg; row 1 has four stops and two legs.
 */
package com.app.TMW.dxy.tmw;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An order, its report, its check calls, a stop and a stop's update. */
public class OrderTest extends StubTest {

    /** From the orders board, opens the order at that row and waits for its stops. */
    static OrderDetail openOrder(MainRoot main, int row, int stops) throws Exception {
        // The stops argument lets callers wait for the stop views to exist: 2 for order row 0 and
        // 4 for row 1.
        tapRow(BoardsTest.firstBoard(main, 0), row);
        OrderDetail order = waitForScreen(main, OrderDetail.class);
        // The wait is for an exact count, so stop views added twice never satisfy it.
        waitUntil("stops", () -> children(order, R.id.stopWrapper) == stops);
        return order;
    }

    static int children(android.support.v4.app.Fragment screen, int id) {
        // Counts only direct children; the tests use this to spot rows added twice.
        return ((ViewGroup) screen.getView().findViewById(id)).getChildCount();
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Opens the order's first stop. */
    static StopDetail openStop(MainRoot main, OrderDetail order, int stop) throws Exception {
        ((ViewGroup) order.getView().findViewById(R.id.stopWrapper)).getChildAt(stop).performClick();
        // Waits for StopDetail, then for its loaded stopFull and exactly one freight view; each
        // stop used in these tests has one freight.
        StopDetail detail = waitForScreen(main, StopDetail.class);
        waitUntil("stop", () -> detail.stopFull != null && children(detail, R.id.freightsWrapper) == 1);
        return detail;
    }

    @Test
    public void anOrderShowsItsSummaryStopsMapAndCheckCalls() throws Exception {
        MainRoot main = signedIn();
        OrderDetail order = openOrder(main, 0, 2);
        View view = order.getView();
        assertEquals("Order Number - 1001", text(view, R.id.resultValue));
        assertEquals("STD", text(view, R.id.ordStatus));
        assertEquals("Bluebonnet Grocers", text(view, R.id.customerName));
        ViewGroup stops = view.findViewById(R.id.stopWrapper);
        // Each stop view carries its Stops object as its tag, and the views are in sequence order
        // 1 then 2.
        assertEquals(1, ((Stops) stops.getChildAt(0).getTag()).sequence);
        assertEquals(2, ((Stops) stops.getChildAt(1).getTag()).sequence);

        // Opening the first panel is what loads the map into the alkMap web view as HTML data.
        view.findViewById(R.id.accordion1header).performClick();
        assertEquals(View.VISIBLE, view.findViewById(R.id.panel1).getVisibility());
        waitUntil("map", () -> shadowOf(order.alkMap).getLastLoadDataWithBaseURL() != null);
        String map = shadowOf(order.alkMap).getLastLoadDataWithBaseURL().data;
        // Green Country Farms, the first stop's name, must come before Bluebonnet Grocers in the
        // map's page.
        assertTrue(map, map.contains("Order 1001") && map.indexOf("Green Country Farms") < map.indexOf("Bluebonnet Grocers"));

        // one leg: its check calls have a panel
        assertEquals(View.VISIBLE, view.findViewById(R.id.accordion4).getVisibility());
    }

    @Test
    public void anOrderOfTwoLegsHasNoCheckCallPanel() throws Exception {
        OrderDetail order = openOrder(signedIn(), 1, 4);
        // The panel must be absent from the view entirely (null), not just hidden.
        assertNull(order.getView().findViewById(R.id.accordion4));
    }

    @Test
    public void theReportIsSavedAndItsLinkOpensIt() throws Exception {
        MainRoot main = signedIn();
        OrderDetail order = openOrder(main, 0, 2);
        View link = order.getView().findViewById(R.id.reportTracking);
        waitUntil("report", () -> link.getVisibility() == View.VISIBLE);
        File report = new File(Environment.getExternalStorageDirectory(), "report.pdf");
        // ISO-8859-1 maps each byte to one character, so the binary file decodes without loss and
        // its first four bytes can be compared with %PDF.
        assertTrue(new String(Files.readAllBytes(report.toPath()), "ISO-8859-1").startsWith("%PDF"));

        link.performClick();
        // The tap must start a VIEW intent of type application/pdf whose data path is the saved
        // file.
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals(report.getAbsolutePath(), view.getData().getPath());
    }

    @Test
    public void checkCallsShowFiveAtATimeAndMoreAddsTheNext() throws Exception {
        OrderDetail order = openOrder(signedIn(), 0, 2);
        // Seven check calls are listed newest first: the first page shows 5, starting with call 7,
        // and More adds the other 2, ending with call 1, then hides itself.
        waitUntil("check calls", () -> children(order, R.id.checkCallWrapper) == 5);
        View more = order.getView().findViewById(R.id.moreCheckCalls);
        ViewGroup calls = order.getView().findViewById(R.id.checkCallWrapper);
        assertEquals("Check call 7 on the road", text(calls.getChildAt(0), R.id.checkComment));
        assertEquals(View.VISIBLE, more.getVisibility());
        more.performClick();
        waitUntil("next page", () -> children(order, R.id.checkCallWrapper) == 7);
        assertEquals("Check call 1 on the road", text(calls.getChildAt(6), R.id.checkComment));
        assertEquals(View.GONE, more.getVisibility());
    }

    @Test
    public void aNewCheckCallNeedsEveryFieldAndACityFromTheList() throws Exception {
        MainRoot main = signedIn();
        OrderDetail order = openOrder(main, 0, 2);
        waitUntil("check calls", () -> children(order, R.id.checkCallWrapper) == 5);
        order.getView().findViewById(R.id.accordion4header).performClick();
        order.getView().findViewById(R.id.addNewCheckCall).performClick();
        CheckCallNew left = waitForScreen(main, CheckCallNew.class);
        // a city typed, and the screen left before its search goes out
        ((AutoCompleteTextView) left.getView().findViewById(R.id.checkCallCityAutoComplete)).setText("Dal");
        main.onBackPressed();
        waitForScreen(main, OrderDetail.class);
        // Gives any search still scheduled by the left screen time to run while OrderDetail is
        // showing.
        runFor(800);

        order.getView().findViewById(R.id.addNewCheckCall).performClick();
        CheckCallNew add = waitForScreen(main, CheckCallNew.class);
        View post = add.getView().findViewById(R.id.postCheckCallButton);

        // With an empty form, the first check is that every field is filled.
        post.performClick();
        assertEquals("Please complete all fields", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        type(main, R.id.checkCallSetComment, "Fueling in Dallas");
        AutoCompleteTextView city = add.getView().findViewById(R.id.checkCallCityAutoComplete);
        city.setText("Dal");
        // "Dal" is expected to find two cities in the stub data.
        waitUntil("cities", () -> add.cities.size() == 2);
        // the cities shown are dropped while a new search is on its way, which here finds no server
        city.showDropDown();
        ListView dropdown = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
        assertEquals(2, dropdown.getCount());
        prefs().edit().putString("url", "http://127.0.0.1:1/").commit();
        city.setText("Dall");
        // The popup list taken earlier must also drop to 0, so the cleared cities reach the
        // adapter on screen.
        waitUntil("new search", () -> add.cities.isEmpty());
        assertEquals(0, dropdown.getCount());
        // The server url is restored before the next search so the cities come back.
        prefs().edit().putString("url", server.baseUrl()).commit();
        city.setText("Dal");
        waitUntil("cities", () -> add.cities.size() == 2);
        // The typed text matches a city, but none was picked from the list, so posting is still
        // refused.
        post.performClick();
        assertEquals("Please select a city from the list", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        // The listener is called directly for row 0, Dallas, TX, which the stub stores with
        // cityCode 1.
        city.getOnItemClickListener().onItemClick(null, null, 0, 0);
        assertEquals("Dallas, TX", city.getText().toString());
        // the picked city's text starts no search of its own
        runFor(1500);
        assertEquals(2, add.cities.size());
        post.performClick();
        waitForToast("Checkcall Successfully Posted");
        waitUntil("back", () -> shown(main) instanceof OrderDetail);
        // The last stored check call must carry Dallas's cityCode 1 and legHeaderNumber 7001, the
        // leg of order row 0.
        JsonObject stored = last(server.data().getAsJsonArray("checkCalls"));
        assertEquals(1, stored.get("cityCode").getAsInt());
        assertEquals(7001, stored.get("legHeaderNumber").getAsLong());

        OrderDetail back = (OrderDetail) shown(main);
        // Check calls are listed newest first, so the new comment is expected at index 0.
        waitUntil("new check call listed", () -> {
            ViewGroup calls = back.getView().findViewById(R.id.checkCallWrapper);
            return calls.getChildCount() > 0 && text(calls.getChildAt(0), R.id.checkComment).equals("Fueling in Dallas");
        });
        // one check call panel, not a second beside the one that came back with the screen
        assertEquals(1, children(back, R.id.checkCallAccordion));
    }

    @Test
    public void aStopShowsItsDriverFreightsAndCheckCalls() throws Exception {
        MainRoot main = signedIn();
        // Opens stop index 0 of order row 0.
        StopDetail stop = openStop(main, openOrder(main, 0, 2), 0);
        View view = stop.getView();
        assertEquals("Order Number - 1001", text(view, R.id.resultValue));
        assertEquals("Green Country Farms", text(view.findViewById(R.id.stopWrapper), R.id.stopComment));
        assertEquals("Smith, John", text(view, R.id.valueDriver1));
        assertEquals("T101", text(view, R.id.valueTractor));
        View freight = ((ViewGroup) view.findViewById(R.id.freightsWrapper)).getChildAt(0);
        // Dimensions are shown with two decimals and " in", and the height row must be visible.
        assertEquals("40.00 in", text(freight, R.id.valueWidth));
        assertEquals("60.00 in", text(freight, R.id.valueHeight));
        assertEquals(View.VISIBLE, freight.findViewById(R.id.valueHeight).getVisibility());
        waitUntil("check calls", () -> children(stop, R.id.checkCallWrapper) == 5);

        // Tapping the driver's name opens CustomEntityView with the driver's key and value pairs;
        // the first value is SMIJO.
        view.findViewById(R.id.valueDriver1).performClick();
        CustomEntityView driver = waitForScreen(main, CustomEntityView.class);
        ListView pairs = driver.getView().findViewById(R.id.categoryMenu);
        waitUntil("driver details", () -> pairs.getAdapter() != null);
        assertEquals("SMIJO", ((BoardItemFull) pairs.getAdapter().getItem(0)).value);
    }

    static UpdateStop openUpdate(MainRoot main, StopDetail stop) throws Exception {
        stop.getView().findViewById(R.id.updateStop).performClick();
        return waitForScreen(main, UpdateStop.class);
    }

    @Test
    public void aStopUpdateIsCheckedStoredAndShown() throws Exception {
        MainRoot main = signedIn();
        // Stop index 1 of order row 0; storedStop(5002) below reads back this stop.
        StopDetail stop = openStop(main, openOrder(main, 0, 2), 1);
        UpdateStop update = openUpdate(main, stop);
        View view = update.getView();

        // a departure time before the arrival
        view.findViewById(R.id.departureTimeWrapper).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // 01:00 must be refused on submit with the departure message.
        picker.updateTime(1, 0);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        view.findViewById(R.id.updateStopButton).performClick();
        assertEquals("Please Set Departure to After Arrival", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        view.findViewById(R.id.departureTimeWrapper).performClick();
        picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // 23:45 passes the check and is combined with the stop's date from the stub data into
        // 2026-12-01T23:45:00.
        picker.updateTime(23, 45);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((Switch) view.findViewById(R.id.arrivedSwitch)).setChecked(true);
        view.findViewById(R.id.updateStopButton).performClick();
        waitForToast("Stop Updated Successfully");
        waitUntil("back", () -> shown(main) instanceof StopDetail);
        JsonObject stored = storedStop(5002);
        // Only arrived was switched on, so completed stays false.
        assertTrue(stored.get("arrived").getAsBoolean());
        assertFalse(stored.get("completed").getAsBoolean());
        assertEquals("2026-12-01T23:45:00", stored.get("departureDate").getAsString());
        StopDetail refreshed = (StopDetail) shown(main);
        // Both conditions must hold: the reloaded stop has arrived, and the static stopUpdated
        // flag is back to false.
        waitUntil("refreshed stop", () -> refreshed.stopFull.arrived && !MainRoot.stopUpdated);
        waitUntil("refresh shown", () -> children(refreshed, R.id.currentDriverWrapper) > 0);
        // the refreshed stop replaces the one shown before, not stacks on it
        assertEquals(1, children(refreshed, R.id.stopWrapper));
        assertEquals(1, children(refreshed, R.id.currentDriverWrapper));

        // departed too, and the user goes back before the screen does
        UpdateStop again = openUpdate(main, refreshed);
        ((Switch) again.getView().findViewById(R.id.departedSwitch)).setChecked(true);
        // Clearing the recorded toasts makes waitForToast need a new success toast for this second
        // update.
        org.robolectric.shadows.ShadowToast.reset();
        again.getView().findViewById(R.id.updateStopButton).performClick();
        waitForToast("Stop Updated Successfully");
        main.onBackPressed();
        runFor(1500);
        // The user leaves right after the toast, and 1.5 seconds later the stored stop must be
        // completed, so leaving the screen does not drop the update.
        assertTrue(storedStop(5002).get("completed").getAsBoolean());
    }

    @Test
    public void aRefusedUpdateShowsTheServersMessage() throws Exception {
        MainRoot main = signedIn();
        // Stop index 3 of order row 1 is stored as stop 5006; the stub server refuses its arrival
        // because stop 5005 of leg 7003 has not departed.
        UpdateStop update = openUpdate(main, openStop(main, openOrder(main, 1, 4), 3));
        View view = update.getView();
        ((Switch) view.findViewById(R.id.arrivedSwitch)).setChecked(true);
        view.findViewById(R.id.updateStopButton).performClick();
        waitForToast("Stop Was Not Updated Please Try Again");
        View error = view.findViewById(R.id.errorButton);
        waitUntil("error button", () -> view.findViewById(R.id.errorButtonLayout).getVisibility() == View.VISIBLE);
        // Pressing the error button reveals errorTextLayout holding the server's message.
        error.performClick();
        assertEquals(View.VISIBLE, view.findViewById(R.id.errorTextLayout).getVisibility());
        assertTrue(text(view, R.id.errorText).contains("stop 5005 of leg 7003 has not departed"));
        // A refused update leaves the stored stop as it was.
        assertFalse(storedStop(5006).get("arrived").getAsBoolean());

        // with no server to answer, the failure is told too and the spinner stops
        server.stop();
        // The toasts are cleared so the failure with no server must raise a toast of its own.
        org.robolectric.shadows.ShadowToast.reset();
        view.findViewById(R.id.updateStopButton).performClick();
        waitForToast("Stop Was Not Updated Please Try Again");
        // After the failure, the progress view must be hidden.
        assertEquals(View.GONE, view.findViewById(R.id.postProgress).getVisibility());
    }

    /** From the stop shown, adds a check call in Dallas and waits to be back. */
    static void addCheckCall(MainRoot main, StopDetail stop, String comment) throws Exception {
        stop.getView().findViewById(R.id.addNewCheckCall).performClick();
        CheckCallNew add = waitForScreen(main, CheckCallNew.class);
        type(main, R.id.checkCallSetComment, comment);
        AutoCompleteTextView city = add.getView().findViewById(R.id.checkCallCityAutoComplete);
        city.setText("Dal");
        waitUntil("cities", () -> add.cities.size() == 2);
        city.getOnItemClickListener().onItemClick(null, null, 0, 0);
        add.getView().findViewById(R.id.postCheckCallButton).performClick();
        // Comparing with == requires the very same StopDetail fragment to come back, with its view
        // created again.
        waitUntil("back", () -> shown(main) == stop && stop.getView() != null);
    }

    @Test
    public void aStopsCheckCallsAreShownOnceAfterAddingAndAfterAPause() throws Exception {
        MainRoot main = signedIn();
        // a stop of a leg with no check calls yet, whose add screen is opened and left first
        StopDetail stop = openStop(main, openOrder(main, 1, 4), 2);
        // The add screen is opened and left without posting before any check call is added.
        stop.getView().findViewById(R.id.addNewCheckCall).performClick();
        waitForScreen(main, CheckCallNew.class);
        main.onBackPressed();
        waitForScreen(main, StopDetail.class);

        addCheckCall(main, stop, "Loading at Acme");
        waitUntil("first check call", () -> children(stop, R.id.checkCallWrapper) == 1);
        addCheckCall(main, stop, "Leaving Acme");
        waitUntil("second check call", () -> children(stop, R.id.checkCallWrapper) == 2);
        // Pausing and resuming the activity must not list the check calls a second time: the count
        // stays 2, newest first.
        mainScreen.pause().resume();
        runFor(200);
        ViewGroup calls = stop.getView().findViewById(R.id.checkCallWrapper);
        assertEquals(2, calls.getChildCount());
        assertEquals("Leaving Acme", text(calls.getChildAt(0), R.id.checkComment));
    }

    @Test
    public void aStopThatAnswersAfterItsScreenWasLeftIsShownOnReturn() throws Exception {
        MainRoot main = signedIn();
        OrderDetail order = openOrder(main, 0, 2);
        ((ViewGroup) order.getView().findViewById(R.id.stopWrapper)).getChildAt(0).performClick();
        // Running the transaction at once makes the stop screen current immediately, so the add
        // screen can open before the stop's request has answered.
        main.getSupportFragmentManager().executePendingTransactions();
        StopDetail stop = (StopDetail) shown(main);
        // the add check call screen opens before the stop has answered
        stop.getView().findViewById(R.id.addNewCheckCall).performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        // The stop's answer arrives while the add screen is showing.
        waitUntil("the stop's answer", () -> stop.stopFull != null);
        main.onBackPressed();
        waitForScreen(main, StopDetail.class);
        // After going back, the late answer must be shown once, with the driver filled in.
        assertEquals(1, children(stop, R.id.stopWrapper));
        assertEquals("Smith, John", text(stop.getView(), R.id.valueDriver1));
    }

    @Test
    public void aStopKeepsWhetherItArrivedAndDepartedThroughAParcel() {
        Stops stop = new Stops();
        // Only the two flags are set; reading them back true and false checks that the write and
        // read keep the same field order.
        stop.arrived = true;
        stop.completed = false;
        Parcel parcel = Parcel.obtain();
        stop.writeToParcel(parcel, 0);
        // Rewinding to 0 makes createFromParcel read from the first written value, not from the
        // end of the data.
        parcel.setDataPosition(0);
        Stops copy = Stops.CREATOR.createFromParcel(parcel);
        assertTrue(copy.arrived);
        assertFalse(copy.completed);
    }

    JsonObject storedStop(int number) {
        // Searches every order's stops for the number and throws AssertionError if none matches,
        // so a wrong number fails the test.
        for (JsonElement order : server.data().getAsJsonArray("orders")) {
            for (JsonElement stop : order.getAsJsonObject().getAsJsonArray("stops")) {
                if (stop.getAsJsonObject().get("stopNumber").getAsInt() == number) {
                    return stop.getAsJsonObject();
                }
            }
        }
        throw new AssertionError("no stop " + number);
    }

    static JsonObject last(com.google.gson.JsonArray array) {
        // For an empty array the index is -1, and get throws before the null check is reached.
        JsonElement last = array.get(array.size() - 1);
        assertNotNull(last);
        return last.getAsJsonObject();
    }
}
