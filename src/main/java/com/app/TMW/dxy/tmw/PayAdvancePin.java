/*
 * Asks for a four-digit PIN and, once it checks out, posts the pay advance and opens the result
 * screen. The PIN, a verified flag and a failure count live in the TMWPrefs shared preferences.
 * With no stored PIN, the first four digits are held in pinValue and a second entry must match
 * before the PIN is saved. With a stored PIN, the entry is compared to it, and the third mismatch
 * in a row clears the PIN and sends the user to Login. A match serializes payAdvancePost with Gson
 * and sends it through apiHelpers, whose success or error callback forwards either the returned
 * code or "Error" plus a message to PayAdvanceConfirm.
 */
package com.app.TMW.dxy.tmw;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.json.JSONException;
import org.json.JSONObject;

public class PayAdvancePin extends Fragment implements apiHelpers.JsonObjectListener {

    public static final String PREFS_NAME = "TMWPrefs";
    public static final String ARG_payAdvancePost = "payAdvancePost";
    public static final String ARG_amount = "amount";
    public static final String ARG_typeM = "typeM";

    String amount, pinView;
    String pinLabel = "Pay";
    String assignPin = "assign a pin";
    String verifyPin = "verify your pin and authorize";
    /**
     * The first entry of a new PIN, waiting for its repeat; 0 means none is pending, which is how
     * verificationState tells a first entry from a second.
     */
    int pinValue;
    /**
     * In-memory copy of the stored failure count, loaded in onCreateView and written back after
     * each mismatch.
     */
    int PINfailCount = 0;
    Boolean hasPIN, typeM;

    View mainView;
    ProgressBar spinner;
    TextView pinDisplay, pinHelp, payAdvanceLabel;
    EditText pin;
    /**
     * Shared preferences holding the PIN, hasVerifiedPIN and PINfailCount keys.
     */
    SharedPreferences settings;

    PayAdvancePost payAdvancePost;

    public PayAdvancePin() {

    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        Bundle args = getArguments();

        if (args.containsKey(ARG_payAdvancePost)){
            payAdvancePost = args.getParcelable(ARG_payAdvancePost);
        }
        if (args.containsKey(ARG_typeM)){
            typeM = args.getBoolean(ARG_typeM);
        }
        if (args.containsKey(ARG_amount)){
            amount = args.getString(ARG_amount);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mainView = inflater.inflate(R.layout.fragment_pay_advance_pin, container, false);
        spinner = (ProgressBar) mainView.findViewById(R.id.progressBar);
        spinner.setVisibility(View.GONE);

        // Reloading the count here means mismatches from earlier visits to this screen still
        // count.
        settings = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        PINfailCount = settings.getInt("PINfailCount", 0);

        pinDisplay = (TextView) mainView.findViewById(R.id.pindisplay);
        pin = (EditText) mainView.findViewById(R.id.pin);
        pinHelp = (TextView) mainView.findViewById(R.id.pinhelp);
        payAdvanceLabel = (TextView) mainView.findViewById(R.id.payAdvanceLabel);

        // hasVerifiedPIN changes only the prompt and the action label; the branch taken on four
        // digits depends on whether a PIN is stored.
        hasPIN = settings.getBoolean("hasVerifiedPIN", false);
        Log.v("hasVerifiedPIN", hasPIN.toString());

        if (hasPIN) {
            pin.setImeActionLabel(pinLabel, EditorInfo.IME_ACTION_NONE);
            pinHelp.setText(verifyPin);
        } else {
            pinHelp.setText(assignPin);
        }

        pinDisplay.setTypeface(MainRoot.typeFaceRegular);
        pinHelp.setTypeface(MainRoot.typefaceRegularItalic);
        payAdvanceLabel.setTypeface(MainRoot.typefaceConRegular);

        payAdvanceLabel.setVisibility(View.VISIBLE);

        pinDisplay.setText("----");
        pin.requestFocus();

        setKeyboardFocus(pin);



        pin.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                // Pads the entry with dashes to four places, so "12" shows "12--". On the fourth
                // digit verification starts; any other length falls to default and keeps the last
                // pinView.
                switch (charSequence.length()) {
                    default:
                        break;
                    case 0:
                        pinView = "----";
                        break;
                    case 1:
                        pinView = charSequence + "---";
                        break;
                    case 2:
                        pinView = charSequence + "--";
                        break;
                    case 3:
                        pinView = charSequence + "-";
                        break;
                    case 4:
                        pinView = charSequence.toString();
                        // The display is set before preVerification, which reads it back to decide
                        // whether all four digits are there.
                        pinDisplay.setText(pinView);

//      all four digits entered, check the pin
                        preVerification();
                        break;
                }
                // Also runs after preVerification; if that cleared the field, the nested change
                // has already set the pinView field to "----", so this repeats the reset display.
                pinDisplay.setText(pinView);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });


        return mainView;
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
        // Clears the entered digits when the view is destroyed, which also runs the watcher and
        // resets the display text to "----".
        pin.setText("");
    }

    /**
     * Same synthetic tap helper as in PayAdvanceAmount: a down and an up touch at (0,0), posted to
     * run after the current message.
     */
    public static void setKeyboardFocus(final EditText primaryTextField) {
        Handler handler = new Handler();
        handler.post( new Runnable() {

            @Override
            public void run() {
                primaryTextField.dispatchTouchEvent( MotionEvent.obtain( SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0 ) );
                primaryTextField.dispatchTouchEvent( MotionEvent.obtain( SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0 ) );
            }
        } );
    }

    /**
     * The int parse drops leading zeros, so "0420" becomes 420; the stored PIN is saved as the
     * same int, so comparisons stay consistent.
     */
    private Boolean preVerification() {
        //get stored pin
        int storedPin = settings.getInt("PIN", 0);
        int pinInteger = 0;
        //get displayed pin
        String pinView = pinDisplay.getText().toString();

        // pinInteger stays 0 unless the display is free of dashes, which means four characters
        // have been entered.
        if (!pinView.contains("-")) {
            pinInteger = Integer.parseInt(pin.getText().toString());
        }

        // Fetches the same preferences again and opens one editor, which the chosen branch
        // commits.
        settings = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        verificationState(pinInteger, storedPin, editor);

        return true;
    }

    private void verificationState(int pinInteger, int storedPin, SharedPreferences.Editor editor) {

        // A stored nonzero PIN means verify against it. Otherwise, a pending pinValue means this
        // is the repeat entry, and with neither it is the first entry of a new PIN. A stored value
        // of 0 reads as no PIN.
        if (settings.getInt("PIN", 0) != 0) {
//        a pin is stored, compare the entered one against it

            hasVerified(pinInteger, storedPin, editor);

        } else if (pinValue != 0) {

            hasUnverified(pinInteger, editor);

        } else {
//            no pin assigned yet
            hasNew(pinInteger);

        }

    }

    /**
     * On a match the failure count and the pending value are reset and the advance is posted; on a
     * mismatch the entry is cleared and the count checked.
     */
    private void hasVerified(int pinInteger, int storedPIN, SharedPreferences.Editor editor) {

//          compare the entered pin with the stored pin
        if (pinInteger == storedPIN) {
//                PIN SUCCESS
            pinValue = 0;
            editor.remove("PINfailCount");
            editor.putBoolean("hasVerifiedPIN", true);
            editor.commit();

            postPayAdvance();
        } else {

            CharSequence string = "Sorry, PIN's don't match";
            Context context = getActivity();

            Toast toast = Toast.makeText(context, string, Toast.LENGTH_LONG);
            toast.show();
            toast.setGravity(Gravity.TOP | Gravity.LEFT, 0, 0);
            pinHelp.setText("please enter your pin");
            pin.setText("");

            // The count is tested before it is raised. Starting from 0, the first mismatch stores
            // 1 and the second stores 2. The third reaches this branch, which removes the PIN
            // keys, empties the back stack and restarts at Login with failedPIN set.
            if (PINfailCount == 2) {
                string = "Too many failed attempts, please login again";
                toast = Toast.makeText(getActivity(), string, Toast.LENGTH_LONG);
                toast.show();
                toast.setGravity(Gravity.TOP | Gravity.LEFT, 0, 0);
                editor.remove("hasVerifiedPIN");
                editor.remove("PIN");
                editor.remove("PINfailCount");
                editor.commit();

                Intent intent = new Intent(getActivity(), Login.class);
                getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                intent.putExtra("failedPIN", true);

                startActivity(intent);
                getActivity().finish();
            } else {
                PINfailCount += 1;
                editor.putInt("PINfailCount", PINfailCount);
                editor.commit();
            }
        }
    }

    /**
     * Handles the second entry of a new PIN. A match saves it as the stored PIN, marks it verified
     * and posts the advance. A mismatch drops pinValue, so the next four digits start a new
     * assignment.
     */
    private void hasUnverified(int pinInteger, SharedPreferences.Editor editor) {
//            checks if two entries match
        if (pinInteger == pinValue) {

            editor.putBoolean("hasVerifiedPIN", true);
            editor.putInt("PIN", pinValue);
            editor.remove("PINfailCount");

            pinValue = 0;

            editor.commit();

            postPayAdvance();
        } else {
            pinValue = 0;
            editor.commit();

            CharSequence string = "Sorry, PIN's don't match";
            Context context = getActivity();

            Toast toast = Toast.makeText(context, string, Toast.LENGTH_LONG);
            toast.show();
            toast.setGravity(Gravity.TOP | Gravity.LEFT, 0, 0);
            pinHelp.setText("please enter your pin");
            pin.setText("");
        }

    }

    private void hasNew(int pinInteger) {
//            assignment of pinValue as new pin
        pinValue = pinInteger;
        // pinValue is set before the field is cleared, so the watcher run by the clear just resets
        // the display for the repeat entry.
        pin.setText("");
        pinHelp.setText(verifyPin);
        pin.setImeActionLabel("Verify", EditorInfo.IME_ACTION_NONE);

    }

    private void postPayAdvance() {
        // Shown until a callback responds.
        spinner.setVisibility(View.VISIBLE);
        Gson gson = new Gson();
        String url;
        String postBody;

        // typeM picks the endpoint under the remote base URL. The other variant first sets
        // contractId and isDeductFee to null, and Gson leaves null fields out of its JSON by
        // default, so those keys are not sent.
        if (typeM) {
            url = MainRoot.getRemoteUrl(getActivity()) + "TCHMoneyCodeProvider";
            postBody = gson.toJson(payAdvancePost);

        } else {
            url = MainRoot.getRemoteUrl(getActivity()) + "ComdataExpressCheckProvider";
            payAdvancePost.setContractId(null);
            payAdvancePost.setIsDeductFee(null);
            postBody = gson.toJson(payAdvancePost);
        }

        try {
            // Request type 0 is echoed back to success, which handles only case 0; the result
            // arrives through this fragment's success or error callback.
            apiHelpers.complexJsonObjectReq(Request.Method.POST, url, getActivity(), "postAdvanceQueue", this, 0, postBody);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Prefers a non-null moneyCode field and otherwise reads expressCode. A JSON null or
     * non-primitive value there makes getAsString throw UnsupportedOperationException, which
     * success treats as a failure.
     */
    private String addMoneyCode(JsonObject response) {
        if (response.get("moneyCode") != null && !response.get("moneyCode").isJsonNull()) {
            return response.get("moneyCode").getAsString();
        } else {
            return response.get("expressCode").getAsString();
        }
    }

    /**
     * The literal "Error" as the code is the failure signal PayAdvanceConfirm checks, and only
     * then is the error text added. The presence of that text also keeps the confirmation screen
     * from copying a code to the clipboard.
     */
    private void goToPaymentConfirmation(String moneyCode, String errorMessage){
        PayAdvanceConfirm newFragment = new PayAdvanceConfirm();
        Bundle args = new Bundle();
        args.putString(PayAdvanceConfirm.ARG_moneyCode, moneyCode);
        args.putString(ARG_amount, amount);
        if (moneyCode.equals("Error")) {
            args.putString(PayAdvanceConfirm.ARG_error, errorMessage);
        }
        newFragment.setArguments(args);

        FragmentTransaction transaction = getFragmentManager().beginTransaction();

        transaction.setCustomAnimations(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
        transaction.replace(R.id.payAdvanceWrapper, newFragment);
        // Adding to the back stack lets the confirmation's done button pop back to this PIN
        // screen.
        transaction.addToBackStack("PayAdvancePin");

        transaction.commit();
    }

    @Override
    public void success(JSONObject response, int reqType) {
        JsonParser parser = new JsonParser();

        switch (reqType) {
            case 0:
                try {
                    // The org.json response is re-parsed into a Gson tree through its string form.
                    JsonObject myResponse = (JsonObject) parser.parse(response.toString());
                    String moneyCode = addMoneyCode(myResponse);

                    goToPaymentConfirmation(moneyCode, "");

                } catch (UnsupportedOperationException u) {
                    u.printStackTrace();
                    // an answer without a code is no payment
                    spinner.setVisibility(View.GONE);
                    goToPaymentConfirmation("Error", response.toString());
                }
                break;
        }

    }

    @Override
    public void error(VolleyError error) {

        spinner.setVisibility(View.GONE);

        // A failure without a response, such as a timeout, is told as a failed request, with the
        // error's own message on the confirmation.
        CharSequence string = "Request Failed";
        // String.valueOf turns a null message into the text "null".
        String failure = String.valueOf(error.getMessage());
        if (error.networkResponse != null) {
            // A 417 status is reported as an expired session. With any network response, the body
            // bytes, decoded with the platform's default charset, replace the message.
            if (error.networkResponse.statusCode == 417) {
                string = "Session Expired";
            }
            failure = new String(error.networkResponse.data);
        }
        Toast toast = Toast.makeText(getActivity().getApplicationContext(), string, Toast.LENGTH_LONG);
        toast.show();
        toast.setGravity(Gravity.TOP | Gravity.LEFT, 0, 0);

        goToPaymentConfirmation("Error", failure);
    }

}
