/*
 * Shows the details of one order in a fragment. On first view creation it requests the order
 * summary; that response fills the header and then requests the deep order, whose response sets
 * the assigned driver fields, builds the stop rows and, when every stop shares one leg number,
 * adds a check-call child fragment. Accordion headers open and close panels with scale animations
 * that also animate the bottom margin, and the first panel fetches map HTML into a WebView the
 * first time it opens. When the fragment comes back from the back stack, onResume rebuilds the
 * screen from the fields that still hold the loaded data, with no new network call.
 */
package com.app.TMW.dxy.tmw;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for every accordion header and as the callback for JSON and string
 * requests; request type 0 and 1 tell the two JSON responses apart.
 */
public class OrderDetail extends Fragment implements View.OnClickListener , apiHelpers.JsonObjectListener, apiHelpers.StringObjectListener{
    //UI elements
    RelativeLayout accordion1, accordion2, accordion3, accordion4;
    /**
     * panel1 to panel3 are bound in onCreateView. panel4 is bound there as well and bound again by
     * loadCheckCall after the check-call accordion is shown.
     */
    LinearLayout panel1, panel2, panel3, panel4;
    TouchyWebView alkMap;
    /**
     * Bound by setFonts. setSummary and error write to these views, so setFonts must have run on
     * the current view first.
     */
    TextView result, resultValue, order, orderNumber, ordStatus, customer, customerName, endName, endCity, endDate, endTime, startName,
            startCity, startDate, startTime, LegsAndLocation, CurrentDTT, reports;
    Typeface typeFaceRegular, typefaceBold, typefaceConRegular, typefaceConBold;
    //accordion arrows and check call views
    View image3, image4, image5, checkCallAccordion, checkCallAccordionArrow;
    public View.OnClickListener clickListener;
    //Shared Prefs data
    String url;
    SharedPreferences settings;
    //order data
    OrderSummary orderSummary;
    /**
     * status stays null until the summary response arrives. Both StopDetail and CheckCallFrag
     * receive it as an argument.
     */
    String orderSummaryUrl, orderDeepUrl, status;
    ProgressBar spinner;
    //Parcelable list of stops
    ArrayList<Stops> stopsList = new ArrayList<>();
    //Args
    int orderHDR;
    //Currently assigned driver
    String currentDriver1 = "", currentDriverName = "", currentCarrier = "", currentTractor = "", currentTrailer = "";
    //variables to load checkCalls if 1 leg
    ArrayList<Long> legNums = new ArrayList<>();
    /**
     * singleLegNumber of 0 means no single leg was found, so saveState stores it only when it is
     * non-zero. legNums gets one entry per parsed stop and is read only by the single-leg check in
     * processStops.
     */
    long singleLegNumber;
    /**
     * singleLeg starts true and is only ever set to false, so one call to processStops that sees
     * two different legs keeps it false for the life of the fragment.
     */
    Boolean singleLeg = true, hasCheckcalls;
    //Credentials
    String token;

    //layout for animation
    public static View openLayout;
    //restore view state
    private Bundle savedState = null;
    /**
     * Holds the header view that was last passed to hideOthers; its id is what onResume replays.
     * The savedState field above it is null until the first onDestroyView, and onCreateView
     * fetches data only while it is null.
     */
    View lastOpened;

    //Arg Saved State keys
    static final String ARG_orderHDR = "selectedOrderHDR";
    public static final String ARG_openLayout = "selectedOpenLayout";
    public static final String PREFS_NAME = "TMWPrefs";
    View mainView;

    /**
     * Reads the order header number from the arguments. Without arguments orderHDR stays 0, and
     * the URLs built later end in 0.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (MainRoot.customTitle != null) {
            MainRoot.customTitle.setText("Order Details");
        }
        //get selected order from trip board
        Bundle args = getArguments();
        if (args != null) {
            // The key matches the one inflateReports uses, so the Reports child receives the same
            // order number.
            orderHDR = args.getInt(ARG_orderHDR);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Runs again each time the fragment returns from the back stack. The network requests and the
     * Reports child are created only on the first pass, while savedState is still null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
        //inflate view
        mainView = inflater.inflate(R.layout.fragment_order_detail, container, false);
        //set layouts
        panel1 = (LinearLayout) mainView.findViewById(R.id.panel1);
        panel2 = (LinearLayout) mainView.findViewById(R.id.panel2);
        panel3 = (LinearLayout) mainView.findViewById(R.id.panel3);
        panel4 = (LinearLayout) mainView.findViewById(R.id.panel4);
        //set accordion views
        accordion1 = (RelativeLayout) mainView.findViewById(R.id.accordion1header);
        accordion2 = (RelativeLayout) mainView.findViewById(R.id.accordion2header);
        accordion3 = (RelativeLayout) mainView.findViewById(R.id.accordion3header);
        //arrows
        image3 = getActivity().findViewById(R.id.imageView3);
        // The arrow images are looked up in the activity's view tree, not in mainView, and
        // hideOthers looks each one up again before rotating it.
        image4 = getActivity().findViewById(R.id.imageView4);
        image5 = getActivity().findViewById(R.id.imageView5);
        //set on click listeners
        accordion1.setOnClickListener(this);
        accordion2.setOnClickListener(this);
        accordion3.setOnClickListener(this);
        //set alk webview
        alkMap = (TouchyWebView) mainView.findViewById(R.id.alkMap);
        alkMap.getSettings().setJavaScriptEnabled(true);
        alkMap.getSettings().setAllowUniversalAccessFromFileURLs(false);
        alkMap.getSettings().setAllowFileAccessFromFileURLs(false);
        //shared prefs
        settings = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        //Grab token and URL for http requests
        token = MainRoot.getSessionToken(getActivity());
        // Base remote URL; the request URLs below are built by appending a path to it.
        url = MainRoot.getRemoteUrl(getActivity());
        //set up progress bar
        spinner = (ProgressBar) mainView.findViewById(R.id.loginProgress);
        // The spinner stays hidden on a return from the back stack, because no request is made
        // then.
        spinner.setVisibility(View.GONE);
        //null check for restoreState
        if (savedState == null){
            //build urls
            orderSummaryUrl = url + "ordersummary/" + orderHDR;
            // The deep URL is built now but is only requested from processOrder, after the summary
            // arrives.
            orderDeepUrl = url + "order/" + orderHDR + "?depth=deep";
            // The final argument 0 is the request type that success(JSONObject, int) routes to
            // processOrder. The tag "orderDetail" lets onDestroy cancel the request.
            try {
                //http request to get order summary
                apiHelpers.simpleJsonObjectReq(Request.Method.GET, orderSummaryUrl, getActivity(), "orderDetail", this, 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The spinner stays visible until processStops or error hides it. The Reports child is
            // added only on this first pass, so a return from the back stack does not add it a
            // second time.
            spinner.setVisibility(View.VISIBLE);
            //call inflateReports to inflate the reports fragment
            inflateReports();
        }
        //set fonts
        setFonts(mainView);
        //return view
        return mainView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (MainRoot.customTitle != null){
            MainRoot.customTitle.setText("Order Details");
        }
    }

    /**
     * Restores the screen when the fragment comes back. Order matters here: the check-call
     * fragment is loaded first, because hideOthers on the fourth header needs the arrow and panel
     * that loadCheckCall binds.
     */
    @Override
    public void onResume() {
        //set action bar title text
        super.onResume();
        MainRoot.customTitle.setText("Order Details");
        //restore state of view when returning to screen
        Bundle saveState = saveState();
        if (saveState.containsKey("hasCheckcalls")){
            hasCheckcalls = saveState.getBoolean("hasCheckcalls");
            // getLong returns 0 if no leg number was saved, and loadCheckCall then receives leg 0.
            if (hasCheckcalls == true){
                loadCheckCall(saveState.getLong("savedSingleLegNumber"));
            }
        }
        if (saveState.containsKey("lastOpened")){
            // The id is matched inside the newly created view, and passing that header to
            // hideOthers replays the click on it.
            int lastOpenedViewID = saveState.getInt("lastOpened");
            //find the last view that was opened and put it as a view
            lastOpened = getView().findViewById(lastOpenedViewID);
            //hide the prior sibling
            hideOthers(lastOpened);
        }
        if (saveState.containsKey("savedOrderSummary")){
            orderSummary = saveState.getParcelable("savedOrderSummary");
            // By this point onCreateView has run setFonts on the new view, so the header TextViews
            // point at the current layout.
            setSummary(orderSummary);
        }
        // setStops clears its container first, so replaying the stops does not add duplicate rows.
        if (saveState.containsKey("savedStops")){
            stopsList = saveState.getParcelableArrayList("savedStops");
            setStops(stopsList);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The stored bundle is not read back anywhere. Its effect is to make savedState non-null,
        // which stops onCreateView from fetching again.
        savedState = saveState();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels only requests tagged "orderDetail", which are the summary and deep requests; the
        // map request uses the tag "allowMaps"...
        ApplicationController.getInstance().getRequestQueue().cancelAll("orderDetail");
    }

    //save the state of the screen
    private Bundle saveState() {
        // Each key is written only when there is something to restore. onResume checks each key
        // with containsKey, so an empty bundle restores nothing.
        Bundle state = new Bundle();
        if (lastOpened != null) {
            state.putInt("lastOpened", lastOpened.getId());
        }
        if (orderSummary != null) {
            state.putParcelable("savedOrderSummary", orderSummary);
        }
        if (!stopsList.isEmpty()) {
            state.putParcelableArrayList("savedStops", stopsList);
        }
        // accordion4 is bound only by loadCheckCall, so the flag is set only after check calls
        // were loaded and their header is visible.
        if (accordion4 != null && accordion4.getVisibility() == View.VISIBLE) {
            state.putBoolean("hasCheckcalls", true);
        }
        if (singleLegNumber != 0){
            state.putLong("savedSingleLegNumber", singleLegNumber);
        }
        return state;
    }

    //Set typefaces for UI elements
    public void setFonts (View view){
        //set value ids
        result = (TextView) view.findViewById(R.id.result);
        // Binds every header TextView and loads the four typefaces from assets. setStops reuses
        // those typeface fields for each stop row, so this must run before the stop rows are
        // built.
        resultValue = (TextView) view.findViewById(R.id.resultValue);
        order = (TextView) view.findViewById(R.id.order);
        orderNumber = (TextView) view.findViewById(R.id.orderNumber);
        ordStatus = (TextView) view.findViewById(R.id.ordStatus);
        customer = (TextView) view.findViewById(R.id.customer);
        customerName = (TextView) view.findViewById(R.id.customerName);
        startName = (TextView) view.findViewById(R.id.startName);
        startCity = (TextView) view.findViewById(R.id.startCity);
        startDate = (TextView) view.findViewById(R.id.startDate);
        startTime = (TextView) view.findViewById(R.id.startTime);
        endName = (TextView) view.findViewById(R.id.endName);
        endCity = (TextView) view.findViewById(R.id.endCity);
        endDate = (TextView) view.findViewById(R.id.endDate);
        endTime = (TextView) view.findViewById(R.id.endTime);
        LegsAndLocation = (TextView) view.findViewById(R.id.LegsAndLocation);
        CurrentDTT = (TextView) view.findViewById(R.id.CurrentDTT);
        reports = (TextView) view.findViewById(R.id.reports);
        //initialize typefaces
        typeFaceRegular = Typeface.createFromAsset(getActivity().getAssets(),"fonts/proximanovaregular.otf");
        // Each call reads the font file from assets again. This happens every time onCreateView
        // runs.
        typefaceBold = Typeface.createFromAsset(getActivity().getAssets(),"fonts/proximanovabold.otf");
        typefaceConRegular = Typeface.createFromAsset(getActivity().getAssets(),"fonts/proximanovacondregular.otf");
        typefaceConBold = Typeface.createFromAsset(getActivity().getAssets(),"fonts/proximanovacondsemibold.otf");
        //set typefaces for UI elements
        result.setTypeface(typeFaceRegular);
        resultValue.setTypeface(typefaceBold);
        order.setTypeface(typeFaceRegular);
        orderNumber.setTypeface(typefaceBold);
        ordStatus.setTypeface(typefaceBold);

        startName.setTypeface(typefaceBold);
        startCity.setTypeface(typefaceConRegular);
        startDate.setTypeface(typefaceBold);
        startTime.setTypeface(typefaceConRegular);

        endName.setTypeface(typefaceBold);
        endCity.setTypeface(typefaceConRegular);
        endDate.setTypeface(typefaceBold);
        endTime.setTypeface(typefaceConRegular);

        customer.setTypeface(typefaceConRegular);
        customerName.setTypeface(typefaceBold);

        LegsAndLocation.setTypeface(typeFaceRegular);
        CurrentDTT.setTypeface(typeFaceRegular);
        reports.setTypeface(typeFaceRegular);
    }

    //set header summary info
    public void setSummary(OrderSummary json){
        // Copied into a final local so the click listener can use the bill-to code later, when the
        // summary that was passed in may no longer be held.
        final String billTo = json.billTo;
        resultValue.setText("Order Number - " + json.orderNumber);
        orderNumber.setText(json.orderNumber);
        ordStatus.setText(json.status);
        status = json.status;
        // A customer name containing "UNKNOWN" stays plain, with no link.
        if (json.billToName != null && json.billToName.contains("UNKNOWN")){
            customerName.setText(json.billToName);
        }else {
            customerName.setText(json.billToName);
            // Must follow setText, because setUnderlines rebuilds the span from the view's current
            // text.
            setUnderlines(customerName);
            customerName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle b = new Bundle();
                    BoardDetails details = new BoardDetails();
                    CustomEntityView newFragment = new CustomEntityView();
                    // The customer search URL is built when the name is clicked, from the remote
                    // URL and the bill-to code, for example the remote URL followed by
                    // "customersearch/" and the code.
                    details.url = MainRoot.getRemoteUrl(getActivity()) + "customersearch/" + billTo;
                    details.title = billTo;
                    b.putParcelable("boardDetails", details);
                    newFragment.setArguments(b);
                    // Get the FragmentManager.
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    // Establish a FragmentTransaction.
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    // Replace the main content with the customer view.
                    transaction.setCustomAnimations(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
                    transaction.replace(R.id.mainContent, newFragment);
                    transaction.addToBackStack(null);
                    transaction.commit();
                }
            });
        }
        startName.setText(json.shipperName);
        startCity.setText(json.shipperCity + ", " + json.shipperState);
        // Each date and time is parsed in its own try. One field that fails to parse stays blank
        // and does not stop the others from being set.
        try {
            startDate.setText(dateHelpers.getDate(json.startDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        try {
            startTime.setText(dateHelpers.getTime(json.startDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        endName.setText(json.consigneeName);
        endCity.setText(json.consigneeCity + ", " + json.consigneeState);
        try {
            endDate.setText(dateHelpers.getDate(json.completionDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        try {
            endTime.setText(dateHelpers.getTime(json.completionDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }
    /**
     * Copies the current text as a plain string and underlines it from index 0 to its length. For
     * a four-character name the span covers 0 to 4. Any spans already on the text are dropped by
     * toString.
     */
    private void setUnderlines(TextView view){
        Spannable content = new SpannableString(view.getText().toString());
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        view.setText(content);
    }

    /**
     * Routes JSON responses by request type: 0 is the summary, 1 is the deep order with stops. Any
     * other type is ignored.
     */
    @Override
    public void success(JSONObject response, int reqType) {
        switch (reqType){
            case 0:
                processOrder(response);
                break;
            case 1:
                processStops(response);
                break;
            default:
                break;
        }
    }

    //holds the response for launching in the runnable
    String mapResponseString;

    @Override
    public void success(String response, int reqType) {
        try {
            // For loading inline ALK Map
            mapResponseString = new String(response.getBytes("UTF-8"));
            FragmentActivity mActivity = getActivity();
            // Once the fragment is detached getActivity returns null, and the map response is
            // dropped.
            if (mActivity != null) {
                mActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        // Get the base URL.
                        String baseURL = "http://alkmaps.com";
                        int index = mapResponseString.indexOf("http://");
                        if (index < 0) {
                            index = mapResponseString.indexOf("https://");
                        }
                        // An index of 0 is excluded, so HTML that begins with a URL keeps the
                        // default base.
                        if (index > 0) {
                            int lastIndex = mapResponseString.indexOf(".com", index);
                            // A first URL without ".com" leaves the default base.
                            if (lastIndex > 0) {
                                // The base runs from the scheme through ".com". For example, a
                                // scheme at index 40 and ".com" at index 60 give substring(40,
                                // 64).
                                baseURL = mapResponseString.substring(index, lastIndex + 4);
                            }
                        }
                        // Loads the HTML string with the derived base URL, so relative references
                        // in it resolve against that base.
                        alkMap.loadDataWithBaseURL(baseURL, mapResponseString, "text/html; charset=utf-8", "UTF-8", null);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void error(VolleyError error) {
        // Errors that have no HTTP response, such as a timeout, are told as a failed request too.
        String text = "Order Request Failed";
        //Session Expired
        if (error.networkResponse != null && error.networkResponse.statusCode == 417){
            text = "Session Expired";
        }
        spinner.setVisibility(View.GONE);
        Toast toast = Toast.makeText(getActivity().getApplicationContext(), text,
                Toast.LENGTH_LONG);
        toast.show();
        toast.setGravity(Gravity.TOP | Gravity.LEFT, 0, 0);
    }

    /**
     * Gson maps the response fields onto OrderSummary, and setSummary fills the header. The deep
     * request is sent only after that, so status is set before the stops and check calls read it.
     */
    public void processOrder(JSONObject response){
        String rawResponse = response.toString();
        Gson gson = new Gson();
        orderSummary = gson.fromJson(rawResponse, OrderSummary.class);
        setSummary(orderSummary);
        // get info for assigned driver and stops
        try {
            // Request type 1 sends this response to processStops.
            apiHelpers.simpleJsonObjectReq(Request.Method.GET, orderDeepUrl, getActivity(), "orderDetail", this, 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //Process Stops
    public void processStops(JSONObject response){
        // The spinner is hidden before parsing, so it goes away even if a key is missing and the
        // catch below is taken.
        spinner.setVisibility(View.GONE);
        Gson gson = new Gson();
        Stops stops = new Stops();
        JSONArray jsonStops;
        try {
            // getString throws JSONException when a key is absent. That skips the whole stop list,
            // and the rows are not rebuilt.
            currentDriver1 = response.getString("driver1");
            currentDriverName = response.getString("driver1Name");
            currentCarrier = response.getString("carrier");
            currentTractor = response.getString("tractor");
            currentTrailer = response.getString("trailer");

            jsonStops = response.getJSONArray("stops");
            if (jsonStops != null) {
                // The list is cleared so a repeated response replaces the stops instead of
                // appending to them.
                stopsList.clear();
                for (int i = 0; i < jsonStops.length(); i++) {
                    JSONObject currentStop = jsonStops.getJSONObject(i);
                    Stops tempStop = gson.fromJson(currentStop.toString(), Stops.class);
                    tempStop.setAsset();
                    stopsList.add(tempStop);
                    legNums.add(tempStop.lgh_number);
                }
            }
            // Compares every pair of leg numbers and sets singleLeg false at the first pair that
            // differs; break exits only the inner loop. Legs [5, 5, 7] give false at i=0, j=2,
            // while [5, 5] leave it true.
            if(legNums.size() > 0) {
                for (int i = 0; i < legNums.size(); i++) {
                    for (int j = i + 1; j < legNums.size(); j++) {
                        if (!legNums.get(j).equals(legNums.get(i))) {
                            singleLeg = false;
                            break;
                        }
                    }
                }
            }
            // An order without stops has no leg whose check calls could be shown.
            if (singleLeg == true && !stopsList.isEmpty()){
                // The first stop is taken in response order, before sorting. Since all legs are
                // equal here, any stop would give the same number.
                singleLegNumber = stopsList.get(0).lgh_number;
                stopsList.get(0).setAsset();
                loadCheckCall(singleLegNumber);
            }
            //Sort stops before adding to view
            Collections.sort(stopsList, new SequenceStopSort());
            // setStops needs the fragment's view, because it calls getView on the current layout.
            if(stopsList.size() == jsonStops.length()){
                setStops(stopsList);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the stop rows inside stopWrapper, in list order.
     */
    public void setStops(List<Stops> stops){
        //get stopWrapper from layout XML
        ViewGroup insertPoint = (ViewGroup) getView().findViewById(R.id.stopWrapper);
        // Clears any existing rows so a call from onResume or a repeated response does not
        // duplicate them.
        insertPoint.removeAllViews();
        for (int i = 0; i < stops.size(); i++) {
            //inflate new layout
            View v = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.stoptemplate,null);
            //set view id to use later getting a view
            v.setId(i);
            // set view tag to retrieve data later
            v.setTag(stops.get(i));
            //get the UX elements to bind data
            TextView stopDate = (TextView) v.findViewById(R.id.stopDate);
            // Each row gets its position as its view id and holds its Stops object as its tag. The
            // click listener reads the stop from the tag, not from the loop index.
            TextView stopTime = (TextView) v.findViewById(R.id.stopTime);
            TextView stopCity = (TextView) v.findViewById(R.id.stopCity);
            TextView stopState = (TextView) v.findViewById(R.id.stopState);
            TextView stopDriver = (TextView) v.findViewById(R.id.stopDriver);
            TextView stopComment = (TextView) v.findViewById(R.id.stopComment);
            // set city
            stopCity.setText(stops.get(i).cityName);
            // set date
            try {
                stopDate.setText(dateHelpers.getDate(stops.get(i).arrivalDate));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // set time
            try {
                stopTime.setText(dateHelpers.getTime(stops.get(i).arrivalDate));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // set state
            stopState.setText(stops.get(i).state);
            //set drver
            stopDriver.setText(stops.get(i).driver1);
            // Each text field is bound straight from the stop, and a date that fails to parse
            // leaves only that date or time blank.
            stopComment.setText(stops.get(i).comment);
            // set fonts
            stopDate.setTypeface(typefaceConBold);
            stopTime.setTypeface(typefaceConBold);
            stopComment.setTypeface(typefaceBold);
            stopCity.setTypeface(typefaceConRegular);
            stopState.setTypeface(typefaceConRegular);
            stopDriver.setTypeface(typefaceConRegular);
            //add view to the layout
            insertPoint.addView(v, i,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            //set on click for each view
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // get all fields of underlying data from tag clicked
                    Stops stop = (Stops) view.getTag();
                    // The data comes from the tapped row's tag, so every row opens its own stop.
                    String stopURL = stop.url;
                    long lgh_number = stop.lgh_number;
                    long stopNumber = stop.stopNumber;
                    String assetType = stop.assetType;
                    String assetId = stop.assetId;
                    // Create fragment and give it arguments for the selected stop
                    StopDetail newFragment = new StopDetail();
                    Bundle args = new Bundle();
                    //set single arguments to the stop detail fragment
                    args.putString("selectedStopURL", stopURL);
                    args.putLong("selectedLGHNumber", lgh_number);
                    args.putLong("selectedStopNumber", stopNumber);
                    args.putString("selectedAssetType", assetType);
                    args.putString("selectedAssetId", assetId);
                    // The order status comes from the summary. It is null if the summary response
                    // never arrived.
                    args.putString("status", status);
                    newFragment.setArguments(args);
                    //Transition
                    // Get the FragmentManager.
                    FragmentManager fragmentManager = getFragmentManager();
                    // Establish a FragmentTransaction.
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    // Replace the main content with the stop detail.
                    transaction.setCustomAnimations(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
                    // The transaction is added to the back stack under the tag "stopDetail". Going
                    // back runs onCreateView and onResume again, with savedState already set.
                    transaction.replace(R.id.mainContent, newFragment, "stopDetail");
                    transaction.addToBackStack(null);
                    transaction.commit();
                }
            });
        }
    }

    /**
     * Orders stops ascending by getSequence(). Stops with equal sequence compare as equal and
     * keep their response order.
     */
    public class SequenceStopSort implements Comparator<Stops> {
        @Override
        public int compare(Stops s1, Stops s2) {
            // Integer.compare returns -1, 0 or 1. Subtracting two ints could overflow and give the
            // wrong order.
            return Integer.compare(s1.getSequence(), s2.getSequence());
        }
    }

    /**
     * Adds a Reports child fragment for this order into reportWrapper. Any exception is swallowed,
     * and the reports section then stays empty.
     */
    public void inflateReports(){
        try {
            // Create the reports fragment.
            Reports report = new Reports();
            // Pass the order number as an argument.
            Bundle args = new Bundle();
            args.putInt("selectedOrderHDR", orderHDR);
            report.setArguments(args);
            // Add it as a child fragment.
            getChildFragmentManager().beginTransaction().add(R.id.reportWrapper,report).commit();
        } catch (Exception e) {
        }
    }

    /**
     * Replaces whatever fragment is in the check-call container and then shows the check-call
     * accordion. The stop list must not be empty, because the asset type and id come from its
     * first element.
     */
    public void loadCheckCall(long lgh_number){
        CheckCallFrag checkCallFrag = new CheckCallFrag();
        Bundle args = new Bundle();
        args.putLong("selectedLGHNumber", lgh_number);
        // Asset fields come from stopsList element 0. When called from processStops this is the
        // first stop in response order, before sorting.
        args.putString("selectedAssetType", stopsList.get(0).assetType);
        args.putString("selectedAssetId", stopsList.get(0).assetId);
        args.putString("orderStatus", status);
        checkCallFrag.setArguments(args);
        getChildFragmentManager().beginTransaction().replace(R.id.checkCallAccordion, checkCallFrag).commit();
        // Runs the replace right away so the child fragment is attached before the accordion is shown.
        // Replacing drops a panel that came back with this screen from the back stack.
        getChildFragmentManager().executePendingTransactions();
        accordion4 = (RelativeLayout) getView().findViewById(R.id.accordion4header);
        checkCallAccordion = getView().findViewById(R.id.accordion4);
        // The container becomes visible here. saveState later checks the visibility of the fourth
        // header to decide whether check calls are restored.
        checkCallAccordion.setVisibility(View.VISIBLE);
        accordion4.setOnClickListener(this);
        panel4 = (LinearLayout) getView().findViewById(R.id.panel4);
        // The arrow is bound only here, so hideOthers and hideThemAll can rotate it for the fourth
        // panel only after this method has run.
        checkCallAccordionArrow = getView().findViewById(R.id.checkCallAccordionArrow);
    }

    /**
     * Every accordion header registered in onCreateView and loadCheckCall sends its clicks here.
     */
    @Override
    public void onClick(View v) {
        hideOthers(v);
    }

    /**
     * Collapses the panel that openLayout points to and rotates its arrow. openLayout is a static
     * field: ScaleAnimToShow's constructor sets it and ScaleAnimToHide's constructor clears it to
     * null. If it matches none of the four panels, nothing happens.
     */
    private void hideThemAll(){
        if (openLayout != null) {
            if (openLayout == panel1) {
                // The arguments are fromX=1, toX=1, fromY=1, toY=0, so the panel shrinks
                // vertically to nothing over 250 ms and is then hidden.
                panel1.startAnimation(new ScaleAnimToHide(1, 1, 1, 0, 250, panel1, true));
                ApplicationController.rotateArrow(image3);
            } else if (openLayout == panel2) {
                panel2.startAnimation(new ScaleAnimToHide(1, 1, 1, 0, 250, panel2, true));
                ApplicationController.rotateArrow(image4);
            } else if (openLayout == panel3) {
                panel3.startAnimation(new ScaleAnimToHide(1, 1, 1, 0, 250, panel3, true));
                ApplicationController.rotateArrow(image5);
            } else if (openLayout == panel4){
                panel4.startAnimation(new ScaleAnimToHide(1,1,1,0,250,panel4, true));
                ApplicationController.rotateArrow(checkCallAccordionArrow);
            }
        }
    }

    /**
     * Toggles a panel. Its visibility is read before other panels are collapsed. If it was not
     * visible it is opened; if it was the open panel, hideThemAll closes it and it stays closed.
     * With panel2 open, a click on header 1 collapses panel2 and opens panel1.
     */
    private void hideOthers(View layoutView){
        lastOpened = layoutView;
        if(layoutView.getId() == R.id.accordion1header){
            // panel1 is made visible before hideThemAll, unlike the other panels. The decision to
            // open still uses the visibility read into v before that change.
            int v = panel1.getVisibility();
            if (v != View.VISIBLE){
                panel1.setVisibility(View.VISIBLE);
            }
            hideThemAll();
            if(v != View.VISIBLE){
                panel1.startAnimation( new ScaleAnimToShow(1,1,1,0,250,panel1, true));
                image3 = getActivity().findViewById(R.id.imageView3);
                ApplicationController.rotateArrow(image3);
                // The map is requested only while the WebView reports no URL, with request type 0
                // on the string callback and the tag "ALKMaps".
                if (alkMap.getUrl() == null){
                    try{
                        //http request to get the map
                        //response processed in success call for StringObjectRequest
                        apiHelpers.stringObjectReq(Request.Method.GET, MainRoot.getRemoteUrl(getActivity())+"map/"+orderHDR,getActivity(),"ALKMaps",this,0);
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        }else if(layoutView.getId() == R.id.accordion2header){
            // The same toggle as panel1, without the visibility change and the map request.
            int v = panel2.getVisibility();
            hideThemAll();
            if(v != View.VISIBLE){
                panel2.startAnimation(new ScaleAnimToShow(1,1,1,0,250,panel2, true));
                image4 = getActivity().findViewById(R.id.imageView4);
                ApplicationController.rotateArrow(image4);
            }
        }else if(layoutView.getId() == R.id.accordion3header){
            int v = panel3.getVisibility();
            hideThemAll();
            if(v != View.VISIBLE){
                panel3.startAnimation(new ScaleAnimToShow(1,1,1,0,250,panel3, true));
                image5 = getActivity().findViewById(R.id.imageView5);
                ApplicationController.rotateArrow(image5);
            }
        }else if(layoutView.getId() == R.id.accordion4header){
            // Reached only after loadCheckCall has registered this header, so panel4 and its arrow
            // are bound.
            int v = panel4.getVisibility();
            hideThemAll();
            if(v != View.VISIBLE){
                panel4.startAnimation(new ScaleAnimToShow(1,1,1,0,250,panel4, true));
                ApplicationController.rotateArrow(checkCallAccordionArrow);
            }
        }
    }

    /**
     * Opens a panel by scaling it and animating its bottom margin from minus its height toward 0,
     * so the views below slide down. The panel's layout params must be
     * RelativeLayout.LayoutParams, or the cast in the constructor throws.
     */
    public class ScaleAnimToShow extends ScaleAnimation {
        private View mView;
        private RelativeLayout.LayoutParams mLayoutParams;
        private int mMarginBottomFromY, mMarginBottomToY;
        private boolean mVanishAfter = false;
        public  ScaleAnimToShow(float toX, float fromX, float toY,
                                float fromY, int duration, View view,boolean vanishAfter) {
            // The parameters are ordered toX, fromX, toY, fromY. The call (1,1,1,0) in hideOthers
            // therefore scales Y from 0 to 1.
            super(fromX, toX, fromY, toY);
            // Registers this panel as the open one, so the next hideThemAll collapses it.
            openLayout = view;
            setDuration(duration);
            mView = view;
            mVanishAfter = vanishAfter;
            mLayoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
            mView.setVisibility(View.VISIBLE);
            // The height is read when the animation is constructed. If the panel has not been laid
            // out yet it is 0, and the margin does not move.
            int height =  mView.getHeight();

            mMarginBottomFromY = 0;
            mMarginBottomToY = height;
            Log.v("CZ",".................height..."+mMarginBottomToY+" , mMarginBottomFromY...."+mMarginBottomFromY+" , mMarginBottomToY.."+mMarginBottomToY);
        }

        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            if (interpolatedTime < 1.0f) {
                // The margin is height*t minus height. For a height of 200, t=0 gives -200 and
                // t=0.5 gives -100. The frame at t=1 is skipped, so the margin keeps the last
                // value set below 1.
                int newMarginBottom = (int) ((mMarginBottomToY - mMarginBottomFromY) * interpolatedTime) - mMarginBottomToY;
                mLayoutParams.setMargins(mLayoutParams.leftMargin, mLayoutParams.topMargin, mLayoutParams.rightMargin, newMarginBottom);
                mView.getParent().requestLayout();
            }
        }
    }


    /**
     * Closes a panel by scaling it down and moving its bottom margin from its current value to
     * minus its height, then sets it to GONE when vanishAfter is true. Setup errors are caught and
     * logged, and the animation still runs.
     */
    public class ScaleAnimToHide extends ScaleAnimation {
        private View mView;
        private RelativeLayout.LayoutParams mLayoutParams;
        private int mMarginBottomFromY, mMarginBottomToY;
        private boolean mVanishAfter = false;
        public  ScaleAnimToHide(float fromX, float toX, float fromY,
                                float toY, int duration, View view,boolean vanishAfter) {
            super(fromX, toX, fromY, toY);
            try {
                setDuration(duration);
                // Clearing openLayout here, at construction, means that while the collapse runs no
                // panel counts as open.
                openLayout = null;
                mView = view;
                mVanishAfter = vanishAfter;
                mLayoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                int height = mView.getHeight();
                // With fromY=1 this reduces to the current bottom margin. A height of 200 and a
                // margin of 0 give 0.
                mMarginBottomFromY = (int) (height * fromY) + mLayoutParams.bottomMargin - (height);
                // With toY=0 this is minus the margin minus the height. For height 200 and margin
                // 0 that is -200.
                mMarginBottomToY = (int) (0 - ((height * toY) + mLayoutParams.bottomMargin)) - (height);
                Log.v("CZ", "height..." + height + " , mMarginBottomFromY...." + mMarginBottomFromY + " , mMarginBottomToY.." + mMarginBottomToY);
            } catch (Exception e) {
                Log.v("Error",e.getMessage());
            }

        }

        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            if (interpolatedTime < 1.0f) {
                // The margin is interpolated linearly from the start value to the end value. From
                // 0 to -200, t=0.5 gives -100.
                int newMarginBottom = mMarginBottomFromY
                        + (int) ((mMarginBottomToY - mMarginBottomFromY)* interpolatedTime);
                mLayoutParams.setMargins(mLayoutParams.leftMargin, mLayoutParams.topMargin, mLayoutParams.rightMargin, newMarginBottom);
                mView.getParent().requestLayout();
            } else if (mVanishAfter) {
                mView.setVisibility(View.GONE);
            }
        }
    }

}
