/*
 * Shows the result of a pay advance: the amount paid and either the returned code or an error
 * message. The arguments carry the code, the amount text and, for a failure, an error text; a code
 * of "Error" switches the screen to its failure wording. On success the code is also copied to the
 * clipboard when the fragment is created. The activity's shared done button is shown while this
 * view exists, and tapping it pops one back stack entry.
 */
package com.app.TMW.dxy.tmw;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

public class PayAdvanceConfirm extends Fragment {

    public static final String ARG_moneyCode = "moneyCode";
    public static final String ARG_amount = "amount";
    public static final String ARG_error = "error";

    View mainView;
    TextView paidAdvanceLabel, paidAdvanceAmount, driverName, communicateDriver, radioLabel, radioValue, emailLabel, emailValue, cellphoneLabel, cellphoneValue, handleLabel, handleValue, confirmationCode;
    /**
     * moneyCodeString doubles as a result flag: the literal "Error" means the advance failed and
     * errorMessage holds the reason.
     */
    String moneyCodeString, amount, errorMessage;
    Button ab_done;

    public PayAdvanceConfirm() {
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        Bundle args = getArguments();

        if (args.containsKey(ARG_moneyCode)) {
            moneyCodeString = args.getString(ARG_moneyCode);
        }
        if (args.containsKey(ARG_amount)) {
            amount = args.getString(ARG_amount);
        }
        // A failed advance has no code to copy.
        if (args.containsKey(ARG_amount) && !args.containsKey(ARG_error)) {
            // Runs only when an amount is present and no error key was sent, which for arguments
            // built by PayAdvancePin means a code came back.
            ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("moneyCode", moneyCodeString);
            clipboard.setPrimaryClip(clip);
            CharSequence string = "Code Copied to Clipboard";

            Toast toast = Toast.makeText(getActivity(), string, Toast.LENGTH_LONG);
            toast.show();
            toast.setGravity(Gravity.TOP | Gravity.LEFT, 0, 0);
        }
        if (args.containsKey(ARG_error)) {
            errorMessage = args.getString(ARG_error);
        }

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_pay_advance_confirm, container, false);
        setViews();
        setFonts();

        // ab_done belongs to MainRoot and is shared across screens, so it is made visible here and
        // hidden again in onDestroyView.
        ab_done.setVisibility(View.VISIBLE);
        ab_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pops the most recent back stack entry.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });


        return mainView;
    }

    @Override
    public void onDestroyView(){
        ab_done.setVisibility(View.GONE);
        super.onDestroyView();
    }

    /**
     * Must run before setFonts, which uses the views found here.
     */
    private void setViews() {
        ab_done = MainRoot.ab_done;
        paidAdvanceLabel = (TextView) mainView.findViewById(R.id.paidAdvanceLabel);
        paidAdvanceAmount = (TextView) mainView.findViewById(R.id.paidAdvanceAmount);
        paidAdvanceAmount.setText(amount);
        communicateDriver = (TextView) mainView.findViewById(R.id.communicateDriver);
        confirmationCode = (TextView) mainView.findViewById(R.id.confirmationCode);

        // Depends on moneyCodeString having been set from the arguments.
        if (moneyCodeString.equals("Error")) {
            paidAdvanceLabel.setText(R.string.failedToPayAdvance);
            // Turns literal backslash-r-backslash-n character sequences in the error text into
            // real line breaks, so the text Line1\r\nLine2 with visible backslashes is shown on
            // two lines.
            communicateDriver.setText(errorMessage.replace("\\r\\n", "\r\n"));
            communicateDriver.setTextColor(Color.RED);
        } else {
            communicateDriver.setText(R.string.communicateDriver);
            confirmationCode.setText(moneyCodeString);
        }

    }

    private void setFonts() {
        paidAdvanceLabel.setTypeface(MainRoot.typefaceConRegular);
        paidAdvanceAmount.setTypeface(MainRoot.typeFaceRegularBold);
        communicateDriver.setTypeface(MainRoot.typefaceRegularItalic);
        confirmationCode.setTypeface(MainRoot.typeFaceRegular);
    }

}
