/*
 * Drives the PIN screen under Robolectric by setting the pin field's text and reading which
 * activity it started next. It checks what the screen wrote to the preferences that
 * StubTest.prefs() returns, and the third test seeds a stored PIN before it starts.
 */
package com.app.TMW.dxy.tmw;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.app.TMW.dxy.tmw.StubTest.next;
import static com.app.TMW.dxy.tmw.StubTest.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** A new PIN typed twice, unlocking with it later, and too many wrong PINs. */
@RunWith(RobolectricTestRunner.class)
public class PINTest {

    private PIN launch() {
        // setup() runs create, start and resume, so the views exist before typing. Each call
        // builds a new screen over the same preferences.
        return Robolectric.buildActivity(PIN.class).setup().get();
    }

    private static void type(PIN pin, String digits) {
        // Only sets the text and presses no button, so each check that follows relies on the
        // screen reacting to the text alone.
        StubTest.type(pin, R.id.pin, digits);
    }

    @Test
    public void newPinIsTypedTwiceThenUnlocks() {
        PIN first = launch();
        type(first, "4321");
        // The first entry starts nothing and stores nothing. Only the matching second entry saves
        // the PIN, as the int 4321.
        assertNull(next(first));
        assertFalse(prefs().contains("PIN"));
        type(first, "4321");
        assertEquals(MainRoot.class.getName(), next(first));
        assertEquals(4321, prefs().getInt("PIN", 0));
        assertTrue(prefs().getBoolean("hasVerifiedPIN", false));

        PIN later = launch();
        type(later, "4321");
        assertEquals(MainRoot.class.getName(), next(later));
    }

    @Test
    public void secondEntryThatDiffersStartsOver() {
        PIN pin = launch();
        type(pin, "1111");
        type(pin, "2222");
        assertEquals("Sorry, PIN's don't match", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs().contains("PIN"));
        assertNull(next(pin));
    }

    @Test
    public void thirdWrongPinClearsThePinAndOpensLogin() {
        // commit() writes synchronously, so the screen built next already finds PIN 1234.
        prefs().edit().putInt("PIN", 1234).putBoolean("hasVerifiedPIN", true).commit();
        PIN pin = launch();
        type(pin, "9999");
        type(pin, "9999");
        assertTrue(prefs().contains("PIN"));
        assertNull(next(pin));
        // the count goes on when the screen is opened again
        PIN reopened = launch();
        type(reopened, "9999");
        assertFalse(prefs().contains("PIN"));
        assertFalse(prefs().contains("hasVerifiedPIN"));
        assertEquals(Login.class.getName(), next(reopened));
        // and Back from Login finds no PIN screen to set a new PIN on
        assertTrue(reopened.isFinishing());
    }
}
