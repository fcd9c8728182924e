package com.app.TMW.dxy.tmw;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Runs the app against a fresh stand-in server (stubs/) for each test, and helps drive its screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class StubTest {
    static final String USER = "dispatch", PASSWORD = "go-dispatch";

    StubServer server;
    /** The main screen that signedIn opened, to pause and resume it. */
    ActivityController<MainRoot> mainScreen;
    /** What threads other than the test's own threw and nothing caught: on a device, a crash. */
    final List<Throwable> crashes = Collections.synchronizedList(new ArrayList<Throwable>());

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0);
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
    }

    @After
    public void stopServer() {
        server.stop();
        assertTrue("a background thread crashed: " + crashes, crashes.isEmpty());
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("TMWPrefs", Context.MODE_PRIVATE);
    }

    /** Runs the main looper, moving its clock on, until the condition holds. */
    static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out waiting for " + what);
    }

    /** Runs the main looper for that long, so that what the app timed meanwhile happens. */
    static void runFor(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
    }

    static void waitForToast(String text) throws Exception {
        waitUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String next(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /** Signs in through the Login screen as a user would. */
    Login login(String user, String password) throws Exception {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        type(login, R.id.url, server.baseUrl());
        type(login, R.id.username, user);
        type(login, R.id.password, password);
        login.findViewById(R.id.login).performClick();
        return login;
    }

    /** Signs in and opens the main screen, as Login does after a good sign-in. */
    MainRoot signedIn() throws Exception {
        return signedIn(USER, PASSWORD);
    }

    MainRoot signedIn(String user, String password) throws Exception {
        Login login = login(user, password);
        waitUntil("sign in", () -> MainRoot.class.getName().equals(next(login)));
        mainScreen = Robolectric.buildActivity(MainRoot.class).setup();
        return mainScreen.get();
    }

    static Fragment shown(MainRoot main) {
        main.getSupportFragmentManager().executePendingTransactions();
        return main.getSupportFragmentManager().findFragmentById(R.id.mainContent);
    }

    /** Waits until the main content shows a screen of the given kind. */
    static <T extends Fragment> T waitForScreen(MainRoot main, Class<T> kind) throws Exception {
        waitUntil(kind.getSimpleName(), () -> kind.isInstance(shown(main)) && shown(main).getView() != null);
        return kind.cast(shown(main));
    }

    /** Taps a list row the way the list does, with the row view its adapter makes. */
    static void tapRow(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
    }

    static void assertRows(ListView list, int count) {
        assertEquals(count, list.getAdapter().getCount());
    }
}
