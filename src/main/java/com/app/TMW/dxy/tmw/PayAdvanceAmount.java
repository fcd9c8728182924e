/*
 * Collects the advance amount and a second text field for a pay advance, mirroring the typed
 * amount into a dollar display as the user types. The fragment arguments supply the shared payment
 * object and the typeM flag, which decides whether the second field is stored as vendor notes or
 * as an authorization code. When the keyboard action fires, the amount is parsed into the
 * payment's rate and the second field is copied in. The object, the flag and the displayed amount
 * then go to PayAdvancePin under the keys it reads, and that screen replaces this one on the back
 * stack.
 */
package com.app.TMW.dxy.tmw;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

public class PayAdvanceAmount extends Fragment {

    public static final String ARG_payadvance = "payAdvanceClass";
    public static final String ARG_typeM = "typeM";

    String pinLabel = "Login";
    String pinHelpLabel = "please enter your pin";
    Boolean hasPIN;
    /**
     * When true the second field is labelled and stored as vendor notes; otherwise it becomes the
     * payment's auth code.
     */
    Boolean typeM;
    /**
     * The payment being built; it arrives through the arguments, gets its rate and notes or auth
     * code set here, and is passed on to the PIN screen.
     */
    PayAdvancePost payAdvancePost;

    View mainView;
    TextView amountDisplay, authCodeInputLabel, pinHelp, payAdvanceLabel;
    EditText amount, authCodeInput;

    /**
     * The latest text for amountDisplay, rebuilt on every change of the amount field.
     */
    String amountDisplayView;

    public PayAdvanceAmount() {

    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        Bundle args = getArguments();

        // Both keys are read only if present, but later code uses payAdvancePost and unboxes typeM
        // with no null check, so both keys must be supplied.
        if (args.containsKey(ARG_payadvance)) {
            payAdvancePost = args.getParcelable(ARG_payadvance);
        }
        if (args.containsKey(ARG_typeM)) {
            typeM = args.getBoolean(ARG_typeM);
        }

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mainView = inflater.inflate(R.layout.fragment_pay_advance_amount, container, false);

        amountDisplay = (TextView) mainView.findViewById(R.id.amountDisplay);
        amount = (EditText) mainView.findViewById(R.id.amount);
        authCodeInput = (EditText) mainView.findViewById(R.id.authCodeInput);
        authCodeInputLabel = (TextView) mainView.findViewById(R.id.authCodeInputLabel);
        pinHelp = (TextView) mainView.findViewById(R.id.pinhelp);
        payAdvanceLabel = (TextView) mainView.findViewById(R.id.payAdvanceLabel);

        amountDisplay.setTypeface(MainRoot.typeFaceRegular);
        authCodeInputLabel.setTypeface(MainRoot.typeFaceRegular);
        authCodeInput.setTypeface(MainRoot.typeFaceRegular);
        pinHelp.setTypeface(MainRoot.typefaceRegularItalic);
        payAdvanceLabel.setTypeface(MainRoot.typeFaceRegularBold);

        if (typeM) {
            authCodeInputLabel.setText(R.string.vendorNotes);
        }

        amountDisplay.setText("$0.00");
        // With IME_ACTION_NONE and a "Next" label, any editor action on this field reaches
        // goToConfirmation through the listener below.
        amount.setImeActionLabel("Next", EditorInfo.IME_ACTION_NONE);
        amount.requestFocus();

        // Posts a simulated tap so the field receives it after the view is set up.
        setKeyboardFocus(amount);

        amount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                InputFilter[] filterArray;

                // Each change rewrites the display. Empty text shows "$0.00", and any other text
                // is shown as typed after a dollar sign, so "12.5" gives "$12.5" with no rounding
                // or padding. Both branches install the same 6-character LengthFilter, so
                // something like "123.45" is the longest input accepted.
                switch (charSequence.length()) {
                    default:
                        amountDisplayView = "$" + charSequence;
                        filterArray = new InputFilter[1];
                        filterArray[0] = new InputFilter.LengthFilter(6);
                        amount.setFilters(filterArray);
                        break;
                    case 0:
                        amountDisplayView = "$0.00";
                        filterArray = new InputFilter[1];
                        filterArray[0] = new InputFilter.LengthFilter(6);
                        amount.setFilters(filterArray);
                        break;
                }

                amountDisplay.setText(amountDisplayView);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Returning false leaves the action unconsumed, so the default handling of the editor
        // action still runs after goToConfirmation.
        amount.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                goToConfirmation();
                return false;
            }
        });

        return mainView;
    }

    @Override
    public void onDestroyView(){
        // Hides the soft keyboard, using the amount field's window token while the view still
        // exists.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(amount.getWindowToken(), 0);
        super.onDestroyView();
    }

    /**
     * Builds a Handler on the calling thread's Looper and posts a synthetic down and up touch at
     * (0,0) to the field, so the tap is delivered on a later pass of the message loop rather than
     * inside onCreateView.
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
     * Leaves the screen unchanged when the amount does not parse; otherwise it writes into
     * payAdvancePost before building the next fragment's arguments.
     */
    private void goToConfirmation() {

        double rate;
        try {
            // The raw field text is parsed, not the "$"-prefixed display, so "12.5" becomes 12.5.
            rate = Double.parseDouble(amount.getText().toString());
        } catch (NumberFormatException e) {
            // An empty amount, or only a decimal point, is no amount yet.
            return;
        }

        payAdvancePost.getPayDetail().setRate(rate);

        if(typeM){
            payAdvancePost.setVendorNotes(authCodeInput.getText().toString());
        }else{
            payAdvancePost.getPayDetail().setAuthCode(authCodeInput.getText().toString());
            // The auth-code variant sets the currency to null, while the vendor-notes variant
            // leaves it as it was.
            payAdvancePost.getPayDetail().setCurrency(null);
        }

        PayAdvancePin newFragment = new PayAdvancePin();
        Bundle args = new Bundle();
        args.putParcelable("payAdvancePost", payAdvancePost);
        args.putBoolean("typeM", typeM);
        // The display string, such as "$12.5", travels on as the amount that the PIN and
        // confirmation screens show.
        args.putString("amount", amountDisplay.getText().toString());
        newFragment.setArguments(args);

        FragmentTransaction transaction = getFragmentManager().beginTransaction();

        transaction.setCustomAnimations(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
        // Because the replace is added to the back stack under this tag, Back returns to this
        // amount screen.
        transaction.replace(R.id.payAdvanceWrapper, newFragment, "PayAdvanceAmount");
        transaction.addToBackStack("PayAdvanceAmount");

        transaction.commit();

    }

}
