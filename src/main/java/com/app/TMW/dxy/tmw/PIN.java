/*
 * Runs a four-digit PIN screen that either sets up a new PIN or checks an existing one, keeping
 * the PIN, a verified flag and a fail count in the private "TMWPrefs" preferences. A text watcher
 * shows the digits as they are typed and, at the fourth digit, calls preVerification, which parses
 * the entry and hands it to verificationState. That method picks one of three handlers: compare
 * with the stored PIN, confirm a pending first entry, or take this entry as the first one. The
 * pending first entry lives only in the pinValue field, while the stored values survive restarts
 * of the screen.
 */
package com.app.TMW.dxy.tmw;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class PIN extends Activity {

    EditText pin;
    TextView pinDisplay;
    TextView pinHelp;
    Boolean hasPIN;
    SharedPreferences settings;
    /**
     * First entry of a new PIN, held only in memory while the user is asked to repeat it; 0 means
     * no first entry is pending, which is how verificationState tells a first entry from a
     * confirming one.
     */
    int pinValue;
    public static final String PREFS_NAME = "TMWPrefs";
    Typeface proximanova;
    Typeface proximanovaitalic;
    String pinView;
    String pinLabel = "Login";
    String pinHelpLabel = "please enter your pin";
    /**
     * In-memory copy of the stored fail count; hasVerified raises it and writes it back after each
     * mismatch.
     */
    int PINfailCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin);

        settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Failed attempts are kept with the PIN, so opening the screen again does not reset them.
        PINfailCount = settings.getInt("PINfailCount", 0);

        // Set TextViews to display objects in xml.
        pinDisplay = (TextView) findViewById(R.id.pindisplay);
        pin = (EditText) findViewById(R.id.pin);
        pinHelp = (TextView) findViewById(R.id.pinhelp);


        // The flag is only set once a PIN has been confirmed or matched, so a returning user sees
        // the Login action label and the login help text.
        hasPIN = settings.getBoolean("hasVerifiedPIN", false);

        if(hasPIN) {
            pin.setImeActionLabel(pinLabel, EditorInfo.IME_ACTION_NONE);
            pinHelp.setText(pinHelpLabel);
        }

        //Initialize typefaces from fonts folder
        proximanova = Typeface.createFromAsset(getAssets(),"fonts/proximanovaregular.otf");
        proximanovaitalic = Typeface.createFromAsset(getAssets(),"fonts/proximanovaregularit.otf");

        //Set typefaces to previously initialized fonts.
        pinDisplay.setTypeface(proximanova);
        pinHelp.setTypeface(proximanovaitalic);

        // Create default '----' string on entry page
        pinDisplay.setText("----");

        // Add pin Watcher for the first pin entry. Triggers and displays
        // pin as number are entered up to 4 digits.
        pin.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The display shows the typed digits padded with dashes to four places, e.g. "12"
                // becomes "12--". Verification runs only at length 4, after the display has been
                // set, so the display holds no dash when preVerification reads it.
                switch (s.length()) {
                    case 0:
                        pinView = "----";
                        break;
                    case 1:
                        pinView = s + "---";
                        break;
                    case 2:
                        pinView = s + "--";
                        break;
                    case 3:
                        pinView = s + "-";
                        break;
                    case 4:
                        pinView = s.toString();
                        pinDisplay.setText(pinView);
                        preVerification();
                        break;

                }
                // Runs after every case, repeating the set for length 4; a length above 4 matches
                // no case and keeps the previous pinView.
                pinDisplay.setText(pinView);

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {}
        });

    }

    /**
     * Turns the typed digits into an int, e.g. "0123" parses to 123, and passes it with the stored
     * PIN to verificationState. If the display still holds a dash the entry stays 0. Always
     * returns true.
     */
    private Boolean preVerification() {
        int verifiedPIN = 0;
        int PIN = settings.getInt("PIN", 0);
        String verifyPIN = pinDisplay.getText().toString();

        if(!verifyPIN.contains("-")) {
            verifiedPIN = Integer.parseInt(pin.getText().toString());
        }

        // Re-reads the preferences before creating the single editor that each branch below
        // commits.
        settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = settings.edit();
        verificationState(verifiedPIN,PIN,editor);
        return true;
    }

    /**
     * A nonzero stored PIN means compare against it; otherwise a pending first entry in pinValue
     * makes this the confirmation; otherwise this entry becomes the first one.
     */
    private void verificationState(int verifiedPIN, int PIN, SharedPreferences.Editor editor) {
        if(settings.getInt("PIN", 0) != 0) {
            hasVerified(verifiedPIN,PIN,editor);
        } else {
            if(pinValue != 0) {
                hasUnverified(verifiedPIN,editor);
            } else {
                hasNew(verifiedPIN);
            }
        }
    }

    /**
     * The fail count starts at 0 and goes up on the first two mismatches. The third mismatch
     * clears the stored PIN and flag and sends the user to Login, closing this screen.
     */
    private void hasVerified(int verifiedPIN, int PIN, SharedPreferences.Editor editor) {

        // A match drops the fail count, keeps the verified flag set and opens the home screen.
        if(verifiedPIN == PIN) {
            pinValue = 0;
            editor.remove("PINfailCount");
            editor.putBoolean("hasVerifiedPIN", true);
            editor.commit();
            goToHome();
        } else {
            String failedString = "Sorry, PIN's don't match";
            Context context = getApplicationContext();
            Toast toast = Toast.makeText(context, failedString, Toast.LENGTH_LONG);
            toast.show();
            toast.setGravity(Gravity.TOP|Gravity.LEFT, 0,0);

            pinHelp.setText("please enter your pin");
            // Clearing the field fires the watcher with length 0, which resets the display to
            // "----".
            pin.setText("");
            if(PINfailCount == 2) {
                String errorString = "Too many failed attempts, please login again";
                toast = Toast.makeText(getApplicationContext(), errorString, Toast.LENGTH_LONG);
                toast.show();
                toast.setGravity(Gravity.TOP|Gravity.LEFT, 0,0);
                // Removing PIN sends the next visit to this screen down the new-PIN path in
                // verificationState.
                editor.remove("hasVerifiedPIN");
                editor.remove("PIN");
                editor.remove("PINfailCount");
                editor.commit();
                Intent intent = new Intent(getApplicationContext(), Login.class);
                intent.putExtra("failedPIN",true);
                startActivity(intent);
                finish();
            } else {
                PINfailCount++;
                editor.putInt("PINfailCount", PINfailCount);
                editor.commit();
            }
        }
    }

    /**
     * Handles the second entry of a new PIN. On a match, the PIN and the flag are stored together
     * in one commit, e.g. 1234 then 1234 saves 1234. On a mismatch, pinValue goes back to 0 so the
     * next entry starts the pair over in hasNew, and no preference is changed.
     */
    private void hasUnverified(int verifiedPIN, SharedPreferences.Editor editor) {

        if(verifiedPIN == pinValue) {
            editor.putBoolean("hasVerifiedPIN", true);
            editor.putInt("PIN", pinValue);
            editor.remove("PINfailCount");
            pinValue = 0;
            editor.commit();
            goToHome();
        } else {
            pinValue = 0;
            editor.commit();
            String failedString = "Sorry, PIN's don't match";
            Context context = getApplicationContext();
            Toast toast = Toast.makeText(context, failedString, Toast.LENGTH_LONG);
            toast.show();
            toast.setGravity(Gravity.TOP|Gravity.LEFT, 0,0);
            pinHelp.setText("please enter your pin");
            pin.setText("");

        }

    }

    /**
     * Keeps the first entry in memory only; nothing is written to preferences until hasUnverified
     * sees the same digits again.
     */
    private void hasNew(int verifiedPIN) {
        pinValue = verifiedPIN;
        pin.setText("");
        pinHelp.setText("please verify your PIN");
        pin.setImeActionLabel("Verify", EditorInfo.IME_ACTION_NONE);
    }

    /**
     * Starts MainRoot without finishing this activity.
     */
    private void goToHome() {
        Intent intent = new Intent(getApplicationContext(), MainRoot.class);
        startActivity(intent);
    }
}
