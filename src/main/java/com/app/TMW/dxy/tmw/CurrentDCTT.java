/*
 * Shows the driver, carrier, tractor and trailer handed in through the fragment arguments and lets
 * the user open a detail board for each of them. onCreate copies the argument strings into fields,
 * and onCreateView writes them into the views. For each value that does not contain "UNKNOWN",
 * onCreateView colors it and adds a click that replaces the main content with a CustomEntityView
 * built from a search URL. A stored preference decides whether the pay advance link is wired and a
 * credential request sent, and success() then sets the link's final visibility from the reply. The
 * request carries one Volley tag, which onDestroy cancels.
 */
package com.app.TMW.dxy.tmw;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CurrentDCTT extends Fragment implements apiHelpers.JsonObjectListener {

    /**
     * Argument key for the Stops parcel, used again as the key when the stop is passed on to
     * PayAdvance.
     */
    public static final String ARG_stopFull = "stopFull";
    /**
     * Volley tag set on the credential request, so onDestroy can cancel it by this name.
     */
    String queue = "currentDCTTqueue";
    TextView labelDriver, labelCarrier, labelTractor, labelTrailer, valueDriver1, valueDriver2, valueCarrier, valueTractor, valueTrailer, payAdvanceLink;
    String url, currentDriverName, currentDriver, currentCarrier, currentTractor, currentTrailer;
    Stops stopFull;
    Typeface typeFaceRegular, typefaceConRegular;

    HashMap<String, String> mMap = new HashMap<String, String>();
    /**
     * Argument keys the caller must use, and onCreate reads the driver name and id, carrier,
     * tractor and trailer under them.
     */
    static final String tractor="selectedTractor";
    static final String trailerID="selectedTrailer";
    static final String driver1="selectedDriverID";
    static final String driver1Name="selectedDriverName";
    static final String carrier="selectedCarrier";
    List urls = new ArrayList(4);
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getArguments();
        // onCreateView calls contains on the driver name, carrier, tractor and trailer, so the
        // caller must supply a bundle with all of these keys; without it the fields stay null.
        if(bundle!=null) {
            currentDriverName = getArguments().getString(driver1Name);
            currentDriver = getArguments().getString(driver1);
            currentCarrier = getArguments().getString(carrier);
            currentTractor = getArguments().getString(tractor);
            currentTrailer = getArguments().getString(trailerID);
            // The stop is not shown here and is only passed through to PayAdvance.
            stopFull = getArguments().getParcelable(ARG_stopFull);
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_current_driver, container, false);

        labelDriver = (TextView) v.findViewById(R.id.labelDriver);
        labelCarrier = (TextView) v.findViewById(R.id.labelCarrier);
        labelTractor = (TextView) v.findViewById(R.id.labelTractor);
        labelTrailer = (TextView) v.findViewById(R.id.labelTrailer);
        valueDriver1 = (TextView) v.findViewById(R.id.valueDriver1);
        valueDriver2 = (TextView) v.findViewById(R.id.valueDriver2);
        valueCarrier = (TextView) v.findViewById(R.id.valueCarrier);
        valueTractor = (TextView) v.findViewById(R.id.valueTractor);
        valueTrailer = (TextView) v.findViewById(R.id.valueTrailer);
        payAdvanceLink = (TextView) v.findViewById(R.id.payAdvanceLink);

        // The typefaces must exist before setFontsAndText runs, because it applies them to the
        // views found above.
        typeFaceRegular = Typeface.createFromAsset(getActivity().getAssets(),"fonts/proximanovaregular.otf");
        typefaceConRegular = Typeface.createFromAsset(getActivity().getAssets(), "fonts/proximanovacondregular.otf");
        // Must follow the findViewById calls, because it writes the argument values into those
        // views.
        setFontsAndText();
        SharedPreferences prefs = getActivity().getSharedPreferences(
                "TMWPrefs", Context.MODE_PRIVATE);
        // Defaults to false when the preference was never stored, and then the link gets no click
        // listener and no credential request is sent.
        boolean payAdvance = prefs.getBoolean("FuelCardAdvance", false);


        // Any value containing the substring counts as absent, for example "UNKNOWN" or "DRIVER
        // UNKNOWN", and then the value keeps the layout's color and gets no click; the link's
        // visibility is then left to the layout until success() runs.
        if(!currentDriverName.contains("UNKNOWN")) {
            setColor(valueDriver1);
            // The preference decides visibility here. success() then keeps the link only for a
            // user whose credential has pay.
            if(payAdvance) {
                payAdvanceLink.setVisibility(View.VISIBLE);
            }
            else {
                payAdvanceLink.setVisibility(View.GONE);
            }
            // The driver icon is made visible only in this branch.
            ImageView driverIcon = (ImageView) v.findViewById(R.id.driverIcon);
            driverIcon.setVisibility(View.VISIBLE);
            valueDriver1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Bundle args = new Bundle();
                    BoardDetails boardDetails = new BoardDetails();

                    CustomEntityView newFragment = new CustomEntityView();

                    // With driver id "D42" this gives the remote root followed by
                    // "DriverSearch/D42"; the other three rows build the same kind of URL with
                    // their own search segment.
                    boardDetails.url = MainRoot.getRemoteUrl(getActivity()) + "DriverSearch/" +
                            currentDriver;
                    // The board title is the id, not the display name, and CustomEntityView shows
                    // it in the shared title view.
                    boardDetails.title = currentDriver;

                    args.putParcelable(CustomEntityView.ARG_boardDetails, boardDetails);
                    newFragment.setArguments(args);

                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();

                    // Replacing the main content and adding it to the back stack lets Back return
                    // here, which builds this view again and so runs onCreateView and the
                    // credential check again.
                    transaction.setCustomAnimations(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
                    transaction.replace(R.id.mainContent, newFragment);
                    transaction.addToBackStack(null);
                    transaction.commit();

                }
            });

        }
        // Same pattern as the driver row, using "CarrierSearch/" and the carrier value.
        if(!currentCarrier.contains("UNKNOWN")) {
            setColor(valueCarrier);
            ImageView carrierIcon = (ImageView) v.findViewById(R.id.carrierIcon);
            valueCarrier.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Bundle args = new Bundle();
                    BoardDetails boardDetails = new BoardDetails();

                    CustomEntityView newFragment = new CustomEntityView();

                    boardDetails.url = MainRoot.getRemoteUrl(getActivity()) + "CarrierSearch/" +
                            currentCarrier;
                    boardDetails.title = currentCarrier;

                    args.putParcelable(CustomEntityView.ARG_boardDetails, boardDetails);
                    newFragment.setArguments(args);

                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();

                    transaction.setCustomAnimations(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
                    transaction.replace(R.id.mainContent, newFragment);
                    transaction.addToBackStack(null);
                    transaction.commit();

                }
            });
        }
        // Same pattern, using "TractorSearch/" and the tractor value.
        if(!currentTractor.contains("UNKNOWN")) {
            setColor(valueTractor);
            ImageView tractorIcon = (ImageView) v.findViewById(R.id.tractorIcon);
            valueTractor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Bundle args = new Bundle();
                    BoardDetails boardDetails = new BoardDetails();

                    CustomEntityView newFragment = new CustomEntityView();

                    boardDetails.url = MainRoot.getRemoteUrl(getActivity()) + "TractorSearch/" +
                            currentTractor;
                    boardDetails.title = currentTractor;

                    args.putParcelable(CustomEntityView.ARG_boardDetails, boardDetails);
                    newFragment.setArguments(args);

                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();

                    transaction.setCustomAnimations(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
                    transaction.replace(R.id.mainContent, newFragment);
                    transaction.addToBackStack(null);
                    transaction.commit();

                }
            });
        }
        // Same pattern, using "TrailerSearch/" and the trailer value.
        if(!currentTrailer.contains("UNKNOWN")) {
            setColor(valueTrailer);
            ImageView trailerIcon = (ImageView) v.findViewById(R.id.trailerIcon);
            valueTrailer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Bundle args = new Bundle();
                    BoardDetails boardDetails = new BoardDetails();

                    CustomEntityView newFragment = new CustomEntityView();

                    boardDetails.url = MainRoot.getRemoteUrl(getActivity()) + "TrailerSearch/" +
                            currentTrailer;
                    boardDetails.title = currentTrailer;

                    args.putParcelable(CustomEntityView.ARG_boardDetails, boardDetails);
                    newFragment.setArguments(args);

                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();

                    transaction.setCustomAnimations(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
                    transaction.replace(R.id.mainContent, newFragment);
                    transaction.addToBackStack(null);
                    transaction.commit();

                }
            });
        }
        // With the preference off, the link has no listener and no credential request is made.
        if(payAdvance) {
            payAdvanceLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    PayAdvance payAdvance = new PayAdvance();

                    Bundle args = new Bundle();
                    // These keys are what is handed to PayAdvance, not the constants above, and
                    // the driver key differs in case from driver1, so each must match what the
                    // receiving fragment reads.
                    args.putString("selectedDriverId", currentDriver);
                    args.putString("selectedCarrier", currentCarrier);
                    args.putParcelable(ARG_stopFull, stopFull);
                    payAdvance.setArguments(args);

                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();

                    transaction.setCustomAnimations(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
                    // The same "OrderDetail" name is used as the fragment tag and as the back
                    // stack entry, so the screen can be found or popped by that name.
                    transaction.replace(R.id.mainContent, payAdvance, "OrderDetail");
                    transaction.addToBackStack("OrderDetail");
                    transaction.commit();
                }
            });
            try {
                // The reply to this request makes the final decision on the link's visibility in
                // success().
                checkPayAdvance();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return v;
    }
    @Override
    public void onDestroy(){
        super.onDestroy();
        // Drops the credential request if it is still pending, so its reply is not delivered once
        // the fragment is destroyed.
        ApplicationController.getInstance().getRequestQueue().cancelAll(queue);
    }
    private void setColor(TextView label) {
        // Light blue marks a value as tappable; absent values keep the layout's color.
        label.setTextColor(getResources().getColor(R.color.lightblue));
    }
    private void setFontsAndText() {
        labelDriver.setTypeface(typeFaceRegular);
        labelCarrier.setTypeface(typeFaceRegular);
        labelTractor.setTypeface(typeFaceRegular);
        labelTrailer.setTypeface(typeFaceRegular);
        valueDriver1.setTypeface(typeFaceRegular);
        valueCarrier.setTypeface(typeFaceRegular);
        valueTractor.setTypeface(typeFaceRegular);
        valueTrailer.setTypeface(typeFaceRegular);
        payAdvanceLink.setTypeface(typeFaceRegular);

        // The driver row shows the name, while its click handler uses the driver id.
        valueDriver1.setText(currentDriverName);
        valueCarrier.setText(currentCarrier);
        valueTractor.setText(currentTractor);
        valueTrailer.setText(currentTrailer);

        // Passing the resource through String.format with no arguments turns "%%" into "%", and
        // any other format specifier in the string would throw.
        payAdvanceLink.setText(String.format(getResources().getString(R.string.payAdvance)));
    }
    private void checkPayAdvance() throws JSONException {
        // GET on the remote root plus "WebSystemsLinkMobileUserCredential/" and the signed-in user
        // name, sent with this fragment's tag and reqType 0.
        String remoteUrl = MainRoot.getRemoteUrl(getActivity())
                + "WebSystemsLinkMobileUserCredential/" +
                MainRoot.getUserName(getActivity());
        apiHelpers.simpleJsonObjectReq(Request.Method.GET, remoteUrl, getActivity(), queue, this, 0);
    }

    @Override
    public void success(JSONObject response, int reqType) {
        // Starts false, so a reply without "hasPay" hides the link.
        boolean hasPay=false;
        try {
            // org.json accepts true, false or the strings "true" and "false" in any case; anything
            // else throws, is caught, and leaves hasPay false.
            hasPay = response.getBoolean("hasPay");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This replaces the visibility that onCreateView set from the preference, and it is
        // applied whether or not the driver is known.
        if(hasPay) {
            payAdvanceLink.setVisibility(View.VISIBLE);
        } else {
            payAdvanceLink.setVisibility(View.GONE);
        }
    }

    @Override
    public void error(VolleyError error) {

    }
}
