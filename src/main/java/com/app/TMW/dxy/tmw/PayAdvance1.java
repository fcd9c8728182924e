/*
 * Runs a four-step accordion for setting up a pay advance on a stop: item code, then security
 * card, then purpose code, then an optional contract. Every choice writes into the shared
 * PayAdvancePost, brightens the next header and sends a Volley request. The response comes back
 * through success with its reqType, and that builds the selection widget for the next panel. The
 * contract step appears only when the chosen item code's pyt_fservprocess is "M". After the last
 * needed choice, the issue-advance text becomes clickable and hands the post and the typeM flag to
 * PayAdvanceAmount. Headers toggle their panels through hideOthers, which collapses the panel
 * recorded in openLayout before expanding the tapped one.
 */
package com.app.TMW.dxy.tmw;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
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
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for its own selection widgets and for both apiHelpers callback shapes, so
 * every step of the flow returns to this instance.
 */
public class PayAdvance1 extends Fragment implements View.OnClickListener,apiHelpers.JsonObjectListener, apiHelpers.JsonArrayListener, Widget_ItemCodes.ItemCodeClickListener, Widget_SecurityCards.SecurityCardClickListener, Widget_PurposeCode.PurposeCodeClickListener, Widget_Contracts.ContractClickListener {
    LinearLayout panel1,panel2,panel3,panel4;
    View mainView,openLayout,image1,image2,image3,image4,lastOpened;
    String json,token;
    TextView purpose,securityCard,contract,issueAdvance;
    RelativeLayout accordion1,accordion2,accordion3,accordion4;
    PayAdvancePost.PayDetailEntity payDetailEntity;
    /**
     * Set by itemClicked from the chosen item code; it decides whether the contract step is shown,
     * and its value at click time is passed to the next fragment.
     */
    Boolean typeM=false;
    Stops stopFull;
    public final static String ARG_stopFull = "stopFull";
    final static String ARG_driverId = "selectedDriverId";
    final static String ARG_carrier = "selectedCarrier";
    /**
     * Holds the same string, "selectedLayout", that saveState writes, so onResume can read the key
     * back under this name.
     */
    final static String ARG_openLayout = "selectedLayout";
    ProgressBar spinner;
    Typeface typeFaceRegular,typefaceBold,typefaceConRegular,typefaceConBold;
    /**
     * Each request carries one of these codes, and success picks its parsing branch by it; this
     * one is used for the item-code lookup.
     */
    private final int reqTypeUser = 0;
    private final int reqTypeSecurityCard = 1;
    private final int reqTypePurpose = 2;
    private final int reqTypeContract = 3;
    /**
     * Tag placed on every request from this fragment so onDestroy can cancel all pending ones
     * together.
     */
    private static final String payAdvanceQueue = "payAdvanceQueue";

    /**
     * Replaced with a new instance each time an item code is picked, so earlier security card,
     * purpose and contract picks are dropped.
     */
    PayAdvancePost payAdvancePost= new PayAdvancePost();
    /**
     * Snapshot taken in onDestroyView and cleared when onCreateView builds a new view.
     */
    private Bundle savedState = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be created with arguments that carry the stop; setupPayAdvancePost
        // reads stopFull fields with no null check.
        Bundle args = getArguments();
        if (args.containsKey(ARG_stopFull)) {
            stopFull = args.getParcelable(ARG_stopFull);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mainView = inflater.inflate(R.layout.fragment_pay_advance1, container, false);
        //Get token
        token = MainRoot.getSessionToken(getActivity());
        spinner = (ProgressBar)mainView.findViewById(R.id.loginProgress);
        // Stays visible until the item-code response or an error comes back; both success and
        // error hide it.
        spinner.setVisibility(View.VISIBLE);

        typeFaceRegular = Typeface.createFromAsset(getActivity().getAssets(), "fonts/proximanovaregular.otf");
        typefaceBold = Typeface.createFromAsset(getActivity().getAssets(), "fonts/proximanovabold.otf");
        typefaceConRegular = Typeface.createFromAsset(getActivity().getAssets(), "fonts/proximanovacondregular.otf");
        typefaceConBold = Typeface.createFromAsset(getActivity().getAssets(), "fonts/proximanovacondsemibold.otf");
        savedState = null;
        panel1 = (LinearLayout)mainView.findViewById(R.id.panel1);
        panel2 = (LinearLayout)mainView.findViewById(R.id.panel2);
        panel3 = (LinearLayout)mainView.findViewById(R.id.panel3);
        panel4 = (LinearLayout)mainView.findViewById(R.id.panel4);
        // The contract panel and its header stay hidden until an item code with process "M" is
        // picked.
        panel4.setVisibility(View.GONE);
        accordion1 = (RelativeLayout)mainView.findViewById(R.id.accordion1header);
        accordion2 = (RelativeLayout)mainView.findViewById(R.id.accordion2header);
        accordion3 = (RelativeLayout)mainView.findViewById(R.id.accordion3header);
        accordion4 = (RelativeLayout)mainView.findViewById(R.id.accordion4header);
        accordion4.setVisibility(View.GONE);
        // Headers 2 to 4 start at alpha 225 of 255 and their icons at 0.4 so they look inactive;
        // each is raised to 255 and 1.0 once the step before it is done.
        accordion2.getBackground().setAlpha(225);
        accordion3.getBackground().setAlpha(225);
        accordion4.getBackground().setAlpha(225);

        accordion1.setOnClickListener(this);
        accordion2.setOnClickListener(this);
        accordion3.setOnClickListener(this);
        accordion4.setOnClickListener(this);

        securityCard = (TextView)mainView.findViewById(R.id.securityCard);
        purpose = (TextView)mainView.findViewById(R.id.purpose);
        contract = (TextView)mainView.findViewById(R.id.contract);
        securityCard.setTextColor(getResources().getColor(R.color.gray175));
        purpose.setTextColor(getResources().getColor(R.color.gray175));
        contract.setTextColor(getResources().getColor(R.color.gray175));

        image1 = mainView.findViewById(R.id.imageView1);
        image2 = mainView.findViewById(R.id.imageView2);
        image3 = mainView.findViewById(R.id.imageView3);
        image4 = mainView.findViewById(R.id.imageView4);
        image2.setAlpha(0.4f);
        image3.setAlpha(0.4f);
        image4.setAlpha(0.4f);
        TextView itemCode = (TextView)mainView.findViewById(R.id.itemCode);


        itemCode.setTypeface(typeFaceRegular);
        securityCard.setTypeface(typeFaceRegular);
        purpose.setTypeface(typeFaceRegular);
        contract.setTypeface(typeFaceRegular);


        issueAdvance = (TextView)mainView.findViewById(R.id.issueAdvance);
        issueAdvance.setTypeface(typefaceBold);
        // Grey and with no click listener until enableAdvance runs.
        issueAdvance.setTextColor(getResources().getColor(R.color.gray175));
        // Fills the post with the stop's leg, order and move numbers and the asset before the user
        // picks anything.
        setupPayAdvancePost();
        lookupItemCodes();
        return mainView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
    }
    @Override
    public void onResume()
    {
        super.onResume();
        // saveState builds a new bundle from the current fields, so this restores from values
        // still held in memory and not from a stored bundle.
        if (saveState().containsKey("savedStop")) {
            stopFull = saveState().getParcelable("savedStop");
            getActivity().getSharedPreferences("TMWPrefs", Context.MODE_PRIVATE);

        }
        // saveState writes the id of the last header passed to hideOthers, so this reopens that
        // header's panel.
        if (saveState().containsKey(ARG_openLayout) ) {
            int lastOpenedViewID = saveState().getInt(ARG_openLayout);
            lastOpened = getView().findViewById(lastOpenedViewID);
            hideOthers(lastOpened);
        }
    }
    @Override
    public void onDestroy(){
        super.onDestroy();
        // Volley does not deliver responses for cancelled requests, so no callback reaches this
        // fragment after it is destroyed.
        ApplicationController.getInstance().getRequestQueue().cancelAll(payAdvanceQueue); //cancel request

    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        savedState = saveState();
    }
    /**
     * Stores the stop and the id of lastOpened, which holds the header view given to hideOthers,
     * not a panel.
     */
    private Bundle saveState() {
        Bundle state = new Bundle();
        if (stopFull != null) {
            state.putParcelable("savedStop", stopFull);
        }
        if (lastOpened != null) {
            state.putInt("selectedLayout", lastOpened.getId());
        }
        return state;
    }
    /**
     * The asset choice uses a case-sensitive match: a carrier of exactly "UNKNOWN" with driver1
     * "D1" gives type DRV and id D1; any other carrier value makes the carrier itself the asset,
     * with type CAR.
     */
    private void setupPayAdvancePost(){
        payAdvancePost.newPayDetailEntity();
        payDetailEntity = payAdvancePost.getPayDetail();
        payDetailEntity.setLegHeaderNumber(stopFull.lgh_number);
        payDetailEntity.setOrderHeaderNumber(stopFull.ord_hdrnumber);
        payDetailEntity.setMoveNumber(stopFull.moveNumber);
        if(stopFull.carrier.equals("UNKNOWN")){
            payDetailEntity.setAssetType("DRV");
            payDetailEntity.setAssetId(stopFull.driver1);
        }else{
            payDetailEntity.setAssetType("CAR");
            payDetailEntity.setAssetId(stopFull.carrier);
        }
    }

    private void lookupItemCodes(){
        try {
            // reqTypeUser sends the response to the item-code branch of success(JSONObject, int).
            apiHelpers.simpleJsonObjectReq(Request.Method.GET, MainRoot.getRemoteUrl(getActivity()) + "FuelCardAdvancePayType", getActivity(), payAdvanceQueue, this,reqTypeUser);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    private void inflateItemCodes( List<ItemCodeHolder> itemCodeHolders){
        Widget_ItemCodes widget_itemCodes = new Widget_ItemCodes(getActivity(), itemCodeHolders);
        widget_itemCodes.setItemCodeClickListener(this);
        panel1.addView(widget_itemCodes);
    }
    @Override
    public void itemClicked(View v) {
        // Clears the old security-card list because a new one is fetched for the new item code.
        panel2.removeAllViews();
        // The advance can be issued again only once the new item code's steps are done.
        issueAdvance.setOnClickListener(null);
        issueAdvance.setTextColor(getResources().getColor(R.color.gray175));
        // A new post drops the security card, purpose and contract chosen for an earlier item
        // code; setupPayAdvancePost then writes the stop fields into its entity again.
        payAdvancePost= new PayAdvancePost();
        payAdvancePost.newPayDetailEntity();
        payDetailEntity = payAdvancePost.getPayDetail();
        setupPayAdvancePost();
        // Each widget row keeps its data object under the viewData tag; the security-card, purpose
        // and contract handlers read their rows the same way.
        ItemCodeHolder clickedItemCode =  (ItemCodeHolder )v.getTag(R.integer.viewData);
        payDetailEntity.setItemCode(clickedItemCode.payTypeItemCode);
        payDetailEntity.setFee1(clickedItemCode.fee1);
        // fee2 is copied only when it is not exactly 0.0f; otherwise the entity keeps whatever it
        // had before.
        if(clickedItemCode.fee2 != 0.00f){
            payDetailEntity.setFee2(clickedItemCode.fee2);
        }
        payDetailEntity.setQuantity(clickedItemCode.quantity);
        // Unlocks header 2 and dims headers 3 and 4 again, since their earlier choices belonged to
        // the previous item code.
        accordion2.getBackground().setAlpha(255);
        image2.setAlpha(1.0f);
        securityCard.setTextColor(getResources().getColor(R.color.white));
        accordion3.getBackground().setAlpha(225);
        accordion4.getBackground().setAlpha(225);
        image3.setAlpha(0.4f);
        image4.setAlpha(0.4f);
        // Only an exact "M" shows the contract step; any other value hides it and makes purpose
        // the last step.
        if(clickedItemCode.pyt_fservprocess.equals("M")){
            typeM = true;
            accordion4.setVisibility(View.VISIBLE);
        }else{
            typeM = false;
            accordion4.setVisibility(View.GONE);
        }
        spinner.setVisibility(View.VISIBLE);
        try {
            // The security-card URL comes from the chosen item code, not from the remote base URL.
            apiHelpers.simpleJsonObjectReq(Request.Method.GET, clickedItemCode.securityCardUrl, getActivity(), payAdvanceQueue, this,reqTypeSecurityCard);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    private void inflateSecurityCards( List<SecurityCardHolder> securityCardHolders){
        Widget_SecurityCards widget_securityCards = new Widget_SecurityCards(getActivity(),securityCardHolders );
        widget_securityCards.setSecurityCardClickListener(this);
        panel2.addView(widget_securityCards);
    }

    @Override
    public void securityCardClicked(View v) {
        // The purpose list is fetched again on every card choice, so the old widget is removed
        // first.
        panel3.removeAllViews();
        SecurityCardHolder securityCardHolder = (SecurityCardHolder)v.getTag(R.integer.viewData);
        payAdvancePost.setSecurityCardId(securityCardHolder.securityCardId);
        accordion3.getBackground().setAlpha(255);
        purpose.setTextColor(getResources().getColor(R.color.white));
        image3.setAlpha(1.0f);
        spinner.setVisibility(View.VISIBLE);
        // The purpose endpoint returns a bare JSON array, so this uses the array request, whose
        // answer arrives in success(JSONArray, int).
        apiHelpers.simpleJsonArrayReq(MainRoot.getRemoteUrl(getActivity())+"PurposeCode", getActivity(), payAdvanceQueue, this,reqTypePurpose);
    }
    private void inflatePurposeCodes( List<PurposeCodeHolder> purposeCodeHolders){
        Widget_PurposeCode widget_purposeCode = new Widget_PurposeCode(getActivity(),purposeCodeHolders);
        widget_purposeCode.setPurposeCodeClickListener(this);
        panel3.addView(widget_purposeCode);

    }

    @Override
    public void purposeCodeClicked(View v) {
        panel4.removeAllViews();
        PurposeCodeHolder purposeCodeHolder = (PurposeCodeHolder)v.getTag(R.integer.viewData);
        payAdvancePost.setPurposeCode(purposeCodeHolder.abbr);
        accordion4.getBackground().setAlpha(255);
        contract.setTextColor(getResources().getColor(R.color.white));
        image4.setAlpha(1.0f);
        // Asks for the first page of 10 contracts for the chosen security card; only this page is
        // requested.
        String url = "TchContract?securityCardId="+payAdvancePost.getSecurityCardId()+"&page=1&pageSize=10";
        // itemClicked sets this header's visibility from typeM, so it tells whether a contract
        // step still follows.
        if (accordion4.getVisibility() == View.VISIBLE){
            spinner.setVisibility(View.VISIBLE);
            try {
                apiHelpers.simpleJsonObjectReq(Request.Method.GET, MainRoot.getRemoteUrl(getActivity()) + url, getActivity(), payAdvanceQueue, this,reqTypeContract);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else {
            // The advance is enabled unless both the driver name and the carrier equal "unknown",
            // ignoring case; for example "Unknown" with carrier "C1" enables it, while "UNKNOWN"
            // with "unknown" leaves it disabled.
            if(!stopFull.driver1Name.equalsIgnoreCase("unknown") || !stopFull.carrier.equalsIgnoreCase("unknown")){
                enableAdvance();
            }
        }
    }
    private void inflateContracts( List<ContractHolder> contractHolders){
        Widget_Contracts widget_contracts = new Widget_Contracts(getActivity(),contractHolders);
        widget_contracts.setContractClickListener(this);
        panel4.addView(widget_contracts);

    }

    @Override
    public void contractClicked(View v) {
        ContractHolder contractHolder = (ContractHolder)v.getTag(R.integer.viewData);
        // Choosing another contract overwrites the id; enableAdvance can run again and each call
        // replaces the click listener.
        payAdvancePost.setContractId(contractHolder.contractId);
        if(!stopFull.driver1Name.equalsIgnoreCase("unknown") || !stopFull.carrier.equalsIgnoreCase("unknown")){
            enableAdvance();
        }
    }
    /**
     * The listener reads payAdvancePost and typeM when it is clicked, so choices made after
     * enabling are still passed on.
     */
    private void enableAdvance(){
        issueAdvance.setTextColor(getResources().getColor(R.color.white));
        issueAdvance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment newFragment = new PayAdvanceAmount();
                Bundle args = new Bundle();
                args.putParcelable("payAdvanceClass", payAdvancePost);
                args.putBoolean("typeM", typeM);
                newFragment.setArguments(args);
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
                // Replaces this fragment inside payAdvanceWrapper and adds it to the back stack,
                // so Back returns here and onCreateView builds the view again.
                transaction.replace(R.id.payAdvanceWrapper, newFragment, "payAdvance1");
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });
    }

    @Override
    public void success(final JSONObject response, int reqType) {
        // The spinner is hidden for every reqType, even when a further security-card page is
        // requested below.
        spinner.setVisibility(View.GONE);
        final JsonParser parser = new JsonParser();
        List<ItemCodeHolder> itemCodeHolders = new ArrayList<>();
        List<SecurityCardHolder> securityCards = new ArrayList<>();
        List<ContractHolder> contractHolders = new ArrayList<>();
        switch (reqType) {
            case reqTypeUser:
                //convert JSON into item code object
                JsonObject myResponse = (JsonObject) parser.parse(response.toString());
                // The object must hold a "data" array; Gson maps each element to an
                // ItemCodeHolder.
                JsonArray data = myResponse.get("data").getAsJsonArray();
                for (JsonElement payTypeData : data) {
                    Gson gson = new Gson();
                    ItemCodeHolder payTypeOption = gson.fromJson(payTypeData, ItemCodeHolder.class);
                    itemCodeHolders.add(payTypeOption);
                }
                inflateItemCodes(itemCodeHolders);
                break;
            case reqTypeSecurityCard:

                JsonObject securityCardResponse = (JsonObject) parser.parse(response.toString());
                JsonArray securityCardArray = securityCardResponse.get("data").getAsJsonArray();
                for (JsonElement securityCardData : securityCardArray) {
                    Gson gson = new Gson();
                    SecurityCardHolder securityCard = gson.fromJson(securityCardData, SecurityCardHolder.class);
                    securityCards.add(securityCard);
                }
                //loop through links to see if there is 'nextPage' url, whose cards come next
                if(securityCardResponse.get("links").getAsJsonArray().size() != 0) {
                    JsonArray links = securityCardResponse.get("links").getAsJsonArray();
                    for (JsonElement jsonElement: links){
                        JsonObject jsonObject = (JsonObject)jsonElement;
                        String rel = jsonObject.get("rel").getAsString();
                        if (rel.equals("nextPage")){
                            String nextPage = jsonObject.get("href").getAsString();
                            try {
                                apiHelpers.simpleJsonObjectReq(Request.Method.GET, nextPage, getActivity(), payAdvanceQueue, this, reqTypeSecurityCard);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Only one next page is followed per response; that page's own links
                            // lead to any further page.
                            break;

                        }
                    }
                }
                // The current page is shown whether or not a next page was requested, so panel2
                // gets one widget for each page that arrives.
                inflateSecurityCards(securityCards);
                 break;

            case reqTypeContract:

                JsonObject contractResponse = (JsonObject) parser.parse(response.toString());

                JsonArray contractArray = contractResponse.get("data").getAsJsonArray();
                for (JsonElement contractData : contractArray) {
                    Gson gson = new Gson();
                    ContractHolder contractHolder = gson.fromJson(contractData, ContractHolder.class);
                    contractHolders.add(contractHolder);
                }
                inflateContracts(contractHolders);
                break;

        }
    }
    @Override
    public void error(VolleyError error) {

        spinner.setVisibility(View.GONE);
        // Failures with no network response, such as a lost connection, only hide the spinner and
        // show no message.
        if (error.networkResponse != null) {

            String message  = null;
            int duration = 0;
            // Status 417 is treated as an expired session token; every other status gives the
            // generic message.
            if (error.networkResponse.statusCode == 417) { // Token Expired
                message = "Session Expired";
                duration = Toast.LENGTH_LONG;
            }else{
                message = "Request Failed";
                duration = Toast.LENGTH_LONG;
            }

            Toast toast = Toast.makeText(getActivity().getApplicationContext(),
                    message, duration);
            toast.show();
            toast.setGravity(Gravity.TOP|Gravity.LEFT, 0, 0);
        }
    }
    @Override
    public void success(final JSONArray response, int reqType) {
        spinner.setVisibility(View.GONE);
        final JsonParser parser = new JsonParser();
        List<PurposeCodeHolder> purposeCodeHolders = new ArrayList<>();
        switch (reqType) {

            case reqTypePurpose:
                //convert JSON into purpose code object
                JsonArray purposeCodeArray = (JsonArray) parser.parse(response.toString());
                for (JsonElement purposeCodeData : purposeCodeArray) {
                    Gson gson = new Gson();
                    PurposeCodeHolder purposeCodeHolder = gson.fromJson(purposeCodeData, PurposeCodeHolder.class);
                    purposeCodeHolders.add(purposeCodeHolder);
                }
                inflatePurposeCodes(purposeCodeHolders);
                break;
        }
    }

    @Override
    public void error(VolleyError error, int reqType) {
        spinner.setVisibility(View.GONE);
        if (error.networkResponse != null) {

            String message  = null;
            int duration = 0;
            if (error.networkResponse.statusCode == 417) { // Token Expired
                message = "Session Expired";
                duration = Toast.LENGTH_LONG;
            }else{
                message = "Request Failed";
                duration = Toast.LENGTH_LONG;
            }

            Toast toast = Toast.makeText(getActivity().getApplicationContext(),
                    message, duration);
            toast.show();
            toast.setGravity(Gravity.TOP|Gravity.LEFT, 0, 0);
        }

    }



    @Override
    public void onClick(View v){



        // Header 1 always opens; each later header opens only once the step before it has a value:
        // an item code, a nonzero security card id, or a purpose code.
        if(v == accordion1){
            hideOthers(v);

        } else if(v == accordion2 && payDetailEntity.getItemCode() != null){

            hideOthers(v);

        }else if(v == accordion3 && payAdvancePost.getSecurityCardId() != 0){

            hideOthers(v);

        }else if(v == accordion4 && payAdvancePost.getPurposeCode() != null){

            hideOthers(v);

        }

    }
    /**
     * Collapses only the panel recorded in openLayout and turns its arrow back; creating
     * ScaleAnimToHide sets openLayout to null.
     */
    private void hideThemAll(){
        if (openLayout != null) {
            if (openLayout == panel1) {
                panel1.startAnimation(new ScaleAnimToHide(1.0f, 1.0f, 1.0f, 0.0f, 250, panel1, true));
                ApplicationController.rotateArrow(image1);
            }
            if (openLayout == panel2) {
                panel2.startAnimation(new ScaleAnimToHide(1.0f, 1.0f, 1.0f, 0.0f, 250, panel2, true));
                ApplicationController.rotateArrow(image2);
            }
            if (openLayout == panel3) {
                panel3.startAnimation(new ScaleAnimToHide(1.0f, 1.0f, 1.0f, 0.0f, 250, panel3, true));
                ApplicationController.rotateArrow(image3);
            }
            if (openLayout == panel4) {
                panel4.startAnimation(new ScaleAnimToHide(1.0f, 1.0f, 1.0f, 0.0f, 250, panel4, true));
                ApplicationController.rotateArrow(image4);
            }
        }
    }
    /**
     * Reads the target panel's visibility before hideThemAll, so tapping the header of the open
     * panel only collapses it. For example, with panel2 open, tapping header 3 hides panel2 and
     * then expands panel3, which becomes openLayout.
     */
    private void hideOthers( View layoutView){
        lastOpened = layoutView;
        if (layoutView.getId() == R.id.accordion1header) {
            int v = panel1.getVisibility();
            if(v != View.VISIBLE){
                // Panel 1 is made visible before hideThemAll, and the saved value v still decides
                // whether it animates open.
                panel1.setVisibility(View.VISIBLE);
            }
            hideThemAll();
            if(v != View.VISIBLE) {
                panel1.startAnimation(new ScaleAnimToShow(1.0f, 1.0f, 1.0f, 0.0f, 250, panel1, true));
                ApplicationController.rotateArrow(image1);
            }
        }else if (layoutView.getId() == R.id.accordion2header) {
            int v = panel2.getVisibility();
            hideThemAll();
            if(v != View.VISIBLE) {
                panel2.startAnimation(new ScaleAnimToShow(1.0f, 1.0f, 1.0f, 0.0f, 250, panel2, true));
                ApplicationController.rotateArrow(image2);
            }
        }else if (layoutView.getId() == R.id.accordion3header) {
            int v = panel3.getVisibility();
            hideThemAll();
            if(v != View.VISIBLE) {
                panel3.startAnimation(new ScaleAnimToShow(1.0f, 1.0f, 1.0f, 0.0f, 250, panel3, true));
                ApplicationController.rotateArrow(image3);
            }
        }else if (layoutView.getId() == R.id.accordion4header) {
            int v = panel4.getVisibility();
            hideThemAll();
            if(v != View.VISIBLE) {
                panel4.startAnimation(new ScaleAnimToShow(1.0f, 1.0f, 1.0f, 0.0f, 250, panel4, true));
                ApplicationController.rotateArrow(image4);
            }
        }
    }

    /**
     * Collapses a panel by pulling its bottom margin up past its own height while it scales, then
     * hides it at the end if vanishAfter is set.
     */
    public class ScaleAnimToHide extends ScaleAnimation {
        private View mView;
        private boolean mVanishAfter = false;
        private RelativeLayout.LayoutParams mLayoutParams;

        private int mMarginBottomFromY, mMarginBottomToY;


        public ScaleAnimToHide(float fromX, float toX, float fromY, float toY, int duration, View view, boolean vanishAfter) {
            super(fromX,toX, fromY, toY);

            setDuration(duration);
            // openLayout is cleared as soon as the collapse is created, not when it finishes, so a
            // new panel can be recorded at once.
            openLayout = null;
            mView = view;
            mVanishAfter = vanishAfter;
            mLayoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
            int height = mView.getHeight();
            // With fromY 1 this is simply the current bottom margin; with height 200 and margin 0
            // it is 0.
            mMarginBottomFromY = (int) (height * fromY) + mLayoutParams.bottomMargin - height;

            // With toY 0, height 200 and margin 0 the target is -200, so the panel slides up by
            // its full height.
            mMarginBottomToY = ((int) (0-(height * toY + mLayoutParams.bottomMargin)) - height);
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);

            if (interpolatedTime < 1.0f) {
                // Moves linearly between the two margins; in the example above, halfway gives
                // -100.
                int newMarginBottom = mMarginBottomFromY + (int) ((mMarginBottomToY - mMarginBottomFromY) * interpolatedTime);

                mLayoutParams.setMargins(mLayoutParams.leftMargin, mLayoutParams.topMargin, mLayoutParams.rightMargin, newMarginBottom);
                // The parent must lay out again for the margin change to show on each frame.
                mView.getParent().requestLayout();

            } else if (mVanishAfter) {
                mView.setVisibility(View.GONE);
            }
        }
    }
    public class ScaleAnimToShow extends ScaleAnimation {
        private View mView;
        private boolean mVanishAfter = false;
        private RelativeLayout.LayoutParams mLayoutParams;
        private int mMarginBottomFromY, mMarginBottomToY;
        /**
         * Called as (1, 1, 1, 0), so the super call receives fromY 0 and toY 1, and the panel
         * grows vertically from nothing to full height.
         */
        public  ScaleAnimToShow(float toX, float fromX, float toY, float fromY, int duration, View view, boolean vanishAfter) { // when expanding
            super(fromX, toX, fromY, toY);
            // Records this panel as open so the next hideThemAll collapses it.
            openLayout = view;
            setDuration(duration);
            mView = view;
            mVanishAfter = vanishAfter;
            mLayoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
            // Made visible before its height is read and before the animation starts.
            mView.setVisibility(View.VISIBLE);
            int height = mView.getHeight();
            mMarginBottomFromY = 0;

            mMarginBottomToY = height;


            Log.v("CZ",".................height..."+mMarginBottomToY+" , mMarginBottomFromY...."+mMarginBottomFromY+" , mMarginBottomToY.."+mMarginBottomToY);
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            if (interpolatedTime < 1.0f) {
                // Goes from -height up toward 0; with height 200 that is -200 at the start and
                // -100 halfway, so the panel slides down into place.
                int newMarginBottom = (int) ((mMarginBottomToY - mMarginBottomFromY) * interpolatedTime) - mMarginBottomToY;
                mLayoutParams.setMargins(mLayoutParams.leftMargin, mLayoutParams.topMargin, mLayoutParams.rightMargin, newMarginBottom);

                mView.getParent().requestLayout();
            }
        }
    }
}
