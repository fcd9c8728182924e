/*
 * Robolectric tests that walk from the home menu into a section's boards, a board's rows page by
 * page, the search screen and a record's detail screen, and compare what the lists show with the
 * stub server's data. The static helpers build on one another: boards taps a home row, firstBoard
 * taps that board list's first row, and search opens the first board and then clicks the action
 * bar toggle. Each helper waits for the next screen and its list adapter before it returns.
 * OrderTest reuses firstBoard, so a change here reaches both classes. The tests share MainRoot's
 * static views customTitle, searchToggle and editText.
 */
package com.app.TMW.dxy.tmw;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A section's boards, a board's rows page by page, search, and a record's details. */
public class BoardsTest extends StubTest {

    /**
     * The tests read every screen's rows from the list with id categoryMenu (Views, Lists, Search,
     * CustomEntityView), so one lookup serves them all; it needs the fragment's view to exist,
     * since getView() is used directly.
     */
    static ListView list(android.support.v4.app.Fragment screen) {
        return (ListView) screen.getView().findViewById(R.id.categoryMenu);
    }

    /** From the home menu, opens a section's boards. */
    static ListView boards(MainRoot main, int section) throws Exception {
        // The section argument is the row's index in the home menu; LoginTest shows that index 0
        // is Orders and index 5 is Companies.
        ListView home = waitForScreen(main, home1.class).getView().findViewById(R.id.homeMenu);
        tapRow(home, section);
        Views views = waitForScreen(main, Views.class);
        // Waiting for the adapter as well as the screen keeps callers from getting a list whose
        // getAdapter() is still null.
        waitUntil("boards", () -> list(views).getAdapter() != null);
        return list(views);
    }

    /** Opens a section's first board and waits for its first page. */
    static ListView firstBoard(MainRoot main, int section) throws Exception {
        tapRow(boards(main, section), 0);
        Lists lists = waitForScreen(main, Lists.class);
        waitUntil("board rows", () -> list(lists).getAdapter() != null);
        return list(lists);
    }

    /** Opens a section's first board, then the search from the action bar. */
    static Search search(MainRoot main, int section) throws Exception {
        // The returned list is not needed here; the toggle only has to be pressed while a board
        // screen is open.
        firstBoard(main, section);
        MainRoot.searchToggle.performClick();
        return waitForScreen(main, Search.class);
    }

    static String rowText(ListView list, int position, int id) {
        // Builds a fresh row view from the adapter (convertView null), so a row can be read even
        // when it is not laid out; for example, row 29 can be read once the second page has
        // loaded.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void aSectionListsItsBoards() throws Exception {
        ListView boards = boards(signedIn(), 0);
        assertRows(boards, 3);
        assertEquals("All Orders", ((BoardItem) boards.getAdapter().getItem(0)).name);
        // The title is expected to name the section that was opened, here section 0.
        assertEquals("Order Boards", MainRoot.customTitle.getText().toString());
    }

    @Test
    public void anExpiredSessionIsToldWhenBoardsLoad() throws Exception {
        MainRoot main = signedIn();
        // The token is replaced after sign-in, so the boards request goes out with a value the
        // stub server is expected to refuse, and the refusal must show as a toast.
        prefs().edit().putString("token", "stale").commit();
        tapRow((ListView) waitForScreen(main, home1.class).getView().findViewById(R.id.homeMenu), 0);
        waitForToast("Session Expired");
    }

    @Test
    public void aBoardShowsItsRowsAndTheNextPageOnScrolling() throws Exception {
        ListView orders = firstBoard(signedIn(), 0);
        assertRows(orders, 25);
        assertEquals("1001", rowText(orders, 0, R.id.orderNumber));
        assertEquals("Bluebonnet Grocers", rowText(orders, 0, R.id.customerName));
        // Selecting row 24, the last of the first 25, brings in the next page: the count grows
        // from 25 to 30, so the second page holds 5 rows and ends with order 1030 at row 29.
        orders.setSelection(24);
        waitUntil("second page", () -> orders.getAdapter().getCount() == 30);
        assertEquals("1030", rowText(orders, 29, R.id.orderNumber));
    }

    @Test
    public void eachSectionShowsItsOwnRows() throws Exception {
        signedIn();
        // Index 0 of both arrays is never read because the loop starts at section 1; counts[0] of
        // 25 matches the orders board checked in the test above.
        String[] first = {null, "Smith, John", "Tractor 101", "Trailer 201", "Lone Star Haulers", "Acme Foods"};
        int[] counts = {25, 8, 6, 6, 4, 8};
        for (int section = 1; section < 6; section++) {
            // A fresh MainRoot for each pass makes every section start from the home menu, not
            // from the board the previous pass left open.
            ListView rows = firstBoard(Robolectric.buildActivity(MainRoot.class).setup().get(), section);
            assertRows(rows, counts[section]);
            View row = rows.getAdapter().getView(0, null, rows);
            // For sections 1 to 5, the row view is itself the TextView and has no id (0 equals
            // View.NO_ID), unlike the orders board, whose rows hold orderNumber and customerName
            // fields.
            assertEquals(first[section], ((TextView) row).getText().toString());
            assertEquals(0, row.getId());
        }
    }

    @Test
    public void searchListsMatchesOfTheSectionOrSaysThereAreNone() throws Exception {
        MainRoot main = signedIn();
        Search search = search(main, 1);
        // Typing into the shared action bar box starts the search; "gar" is expected to match
        // exactly one driver in section 1.
        MainRoot.editText.setText("gar");
        waitUntil("matches", () -> list(search).getAdapter() != null && list(search).getAdapter().getCount() == 1);
        assertEquals("Garcia, Maria", ((DriverSum) list(search).getAdapter().getItem(0)).name);

        // back from a result, the search box still sends one search a change
        tapRow(list(search), 0);
        waitForScreen(main, CustomEntityView.class);
        main.onBackPressed();
        waitForScreen(main, Search.class);
        // The watchers are counted through Robolectric's shadow; a watcher added again each time
        // the screen returns would make this 2.
        assertEquals(1, shadowOf(MainRoot.editText).getWatchers().size());

        MainRoot.editText.setText("nobody");
        View none = search.getView().findViewById(R.id.noSearchResults);
        // An empty result must show both the noSearchResults view and a list with zero rows.
        waitUntil("no results", () -> none.getVisibility() == View.VISIBLE);
        assertRows(list(search), 0);
    }

    @Test
    public void aNewSearchReplacesTheRowsThoughTheListIsScrolledToItsEndMeanwhile() throws Exception {
        MainRoot main = signedIn();
        Search search = search(main, 0);
        MainRoot.editText.setText("10");
        ListView rows = list(search);
        // In section 0, "10" gives a first page of 10 rows.
        waitUntil("first page", () -> rows.getAdapter() != null && rows.getAdapter().getCount() == 10);
        MainRoot.editText.setText("100");
        // one task at a time, until the box's timer has sent the new search: its answer then
        // waits in the main looper while the list reaches its end
        long end = System.currentTimeMillis() + 20000;
        // The loop runs main looper tasks one at a time rather than idling the looper, which would
        // also run the answer queued behind the timer; it sleeps when idle so the request can
        // progress, and the 20-second deadline bounds it.
        while (search.boardProgress.getVisibility() != View.VISIBLE && System.currentTimeMillis() < end) {
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(10);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
        // Selecting row 9 and forcing a measure and layout makes the list report its last row as
        // visible while the new search is still pending.
        rows.setSelection(9);
        rows.measure(View.MeasureSpec.makeMeasureSpec(rows.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(rows.getHeight(), View.MeasureSpec.EXACTLY));
        rows.layout(rows.getLeft(), rows.getTop(), rows.getRight(), rows.getBottom());
        assertEquals(9, rows.getLastVisiblePosition());
        waitUntil("new rows", () -> search.boardProgress.getVisibility() == View.GONE);
        // The 9 rows of "100" must replace the 10 rows of "10", with no page of the old search
        // appended.
        assertRows(rows, 9);
    }

    @Test
    public void aFailedSearchIsTold() throws Exception {
        MainRoot main = signedIn();
        search(main, 0);
        // The stale token is stored only after the search screen is open, so it is the search
        // request, not the board load, that is refused.
        prefs().edit().putString("token", "stale").commit();
        MainRoot.editText.setText("10");
        waitForToast("Session Expired");
    }

    @Test
    public void aTappedRowShowsTheRecordsDetails() throws Exception {
        MainRoot main = signedIn();
        tapRow(firstBoard(main, 2), 0);
        CustomEntityView details = waitForScreen(main, CustomEntityView.class);
        waitUntil("details", () -> list(details).getAdapter() != null);
        // Row 2 of the details list is the make pair; section 2's first board row is Tractor 101,
        // whose title shows as T101.
        BoardItemFull make = (BoardItemFull) list(details).getAdapter().getItem(2);
        assertEquals("make", make.key);
        assertEquals("Freightliner", make.value);
        assertEquals("T101", MainRoot.customTitle.getText().toString());
        assertTrue(list(details).getAdapter().getCount() >= 3);
    }
}
