/*
 * Robolectric tests of the Login activity and of MainRoot's check of the stored session: a sign-in
 * against the stub server, refused attempts, a link or stored values filling the form, an expired
 * or absent expiration sending the user back to Login, and the drawer's Home and Logout rows.
 * Results are read from SharedPreferences through prefs() and from the next started activity
 * through next(...). The first test shows which keys a sign-in writes; the later tests set or
 * remove those keys by hand to reach each case.
 */
package com.app.TMW.dxy.tmw;

import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Signing in, the session's expiry, and the home menu with its drawer. */
public class LoginTest extends StubTest {

    @Test
    public void signInStoresTheSessionAndOpensTheHomeMenu() throws Exception {
        Login login = login(USER, PASSWORD);
        // Success is read from the next started activity being MainRoot, not from a toast.
        waitUntil("sign in", () -> MainRoot.class.getName().equals(next(login)));
        assertEquals(server.baseUrl(), prefs().getString("url", null));
        assertEquals(USER, prefs().getString("username", null));
        // the password is sent, not kept
        assertFalse(prefs().contains("password"));
        assertTrue(prefs().getString("token", "").length() > 0);
        assertTrue(prefs().getString("signature", "").length() > 0);
        // The expiration is kept as epoch milliseconds and must lie in the future;
        // aPastOrMissingExpirationSendsBackToLogin depends on the opposite case.
        assertTrue(prefs().getLong("expiration", 0) > System.currentTimeMillis());
        // the licence server refuses both modules
        assertTrue(prefs().contains("FreightBoardPosting"));
        // The default of true makes a missing key fail too, so FuelCardAdvance must be both stored
        // and false.
        assertFalse(prefs().getBoolean("FreightBoardPosting", true));
        assertFalse(prefs().getBoolean("FuelCardAdvance", true));

        // A new MainRoot built after the sign-in is expected to open home1 directly with six rows.
        MainRoot main = Robolectric.buildActivity(MainRoot.class).setup().get();
        ListView home = waitForScreen(main, home1.class).getView().findViewById(R.id.homeMenu);
        assertRows(home, 6);
        assertEquals("Orders", home.getAdapter().getItem(0));
        assertEquals("Companies", home.getAdapter().getItem(5));
        assertEquals("Home", MainRoot.customTitle.getText().toString());
    }

    @Test
    public void wrongPasswordOrAnInvalidSignInIsRefusedAndTheButtonSendsAgain() throws Exception {
        // the server answers, with its messages, that the sign-in is not valid
        Login login = login("retired", "go-retired");
        waitForToast("Login Failed");
        // Clearing the recorded toasts makes the next wait see only the second attempt's toast.
        ShadowToast.reset();
        type(login, R.id.username, USER);
        type(login, R.id.password, "wrong");
        // The same button is pressed again, so a refused attempt must leave it able to send.
        login.findViewById(R.id.login).performClick();
        waitForToast("Login Failed");
        assertNull(next(login));
        // A refused sign-in starts no activity and stores no token.
        assertFalse(prefs().contains("token"));
        type(login, R.id.password, PASSWORD);
        login.findViewById(R.id.login).performClick();
        // The third attempt uses the right password and must reach MainRoot.
        waitUntil("third try", () -> MainRoot.class.getName().equals(next(login)));
    }

    @Test
    public void theLoginScreenLeavesHttpsHostChecksInPlace() {
        // Creating Login runs its setup; the test then checks the JVM-wide default
        // HostnameVerifier is left refusing a session with no peer certificate.
        Robolectric.buildActivity(Login.class).setup();
        // a server that showed no certificate
        SSLSession unverified = (SSLSession) Proxy.newProxyInstance(LoginTest.class.getClassLoader(),
                new Class<?>[]{SSLSession.class}, (proxy, method, args) -> {
                    // Every method of this session throws, for example getPeerCertificates, so a
                    // verifier that inspects it must refuse it, and one that returns true without
                    // looking fails the test.
                    throw new SSLPeerUnverifiedException("no certificate");
                });
        assertFalse(HttpsURLConnection.getDefaultHostnameVerifier().verify("dispatch.example", unverified));
    }

    @Test
    public void aLinkFillsTheUrlAndStoredValuesRefillTheFields() {
        // The url query parameter of the VIEW intent's data is expected to fill the url field
        // exactly.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://go.example/app?url=http://dispatch.example/api/"));
        Login linked = Robolectric.buildActivity(Login.class, link).setup().get();
        assertEquals("http://dispatch.example/api/", text(linked, R.id.url));

        prefs().edit().putString("url", "http://stored.example/").putString("username", "planner").commit();
        // Without an intent, the fields fall back to the stored url and username.
        Login stored = Robolectric.buildActivity(Login.class).setup().get();
        assertEquals("http://stored.example/", text(stored, R.id.url));
        assertEquals("planner", text(stored, R.id.username));
    }

    @Test
    public void aPastOrMissingExpirationSendsBackToLogin() {
        // The expiration is one second in the past, so opening MainRoot must start Login and
        // remove the expiration key.
        prefs().edit().putString("url", server.baseUrl()).putLong("expiration", System.currentTimeMillis() - 1000).commit();
        MainRoot expired = Robolectric.buildActivity(MainRoot.class).setup().get();
        assertEquals(Login.class.getName(), next(expired));
        assertFalse(prefs().contains("expiration"));

        // The key is now absent, and a missing expiration must also send the user back to Login.
        MainRoot missing = Robolectric.buildActivity(MainRoot.class).setup().get();
        assertEquals(Login.class.getName(), next(missing));
    }

    @Test
    public void theDrawerGoesHomeOrLogsOut() throws Exception {
        // The PIN values are stored before signing in so that logout can be seen removing them.
        prefs().edit().putInt("PIN", 1234).putBoolean("hasVerifiedPIN", true).commit();
        MainRoot main = signedIn();
        ListView drawer = main.findViewById(R.id.left_drawer);
        assertEquals("Home", drawer.getAdapter().getItem(0));
        assertEquals("Logout", drawer.getAdapter().getItem(1));
        // Position 2, after the two menu rows, is the footer view holding the version and build
        // text.
        TextView footer = drawer.getAdapter().getView(2, null, drawer).findViewById(R.id.versionBuild);
        assertTrue(footer.getText().toString().endsWith(" Version 1.0 (build 1)"));

        tapRow(drawer, 1);
        // Logout is expected to start Login, remove both PIN keys and finish MainRoot.
        assertEquals(Login.class.getName(), next(main));
        assertFalse(prefs().contains("PIN"));
        assertFalse(prefs().contains("hasVerifiedPIN"));
        assertTrue(main.isFinishing());
    }

    private static String text(Login login, int id) {
        // Reads the current text of one of the form's EditText fields.
        return ((EditText) login.findViewById(id)).getText().toString();
    }
}
