/*
 * A form screen that posts a load for one order to a freight board. It asks for equipment types
 * and contacts as soon as it is created. Each reply reaches success with a request type, and pages
 * are fetched one after another until the last one arrives, when the matching spinner is filled
 * and its first entry chosen. Submit checks that an equipment type, a contact and a load type are
 * set, serializes a LoadPostBody with Gson and POSTs it, and a successful reply closes the screen.
 * Every request carries the same queue tag, so onDestroy can cancel them all at once.
 */
package com.app.TMW.dxy.tmw;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All three requests report to this fragment, and success tells them apart by the integer request
 * type given when each was sent: 0 for equipment, 1 for contacts, 2 for the post.
 */
public class LoadPost extends Fragment implements apiHelpers.JsonObjectListener {

    View mainView;
    /**
     * Bundle key holding only the order header number, so the fragment can be rebuilt from its
     * arguments alone.
     */
    public static final String ARG_ORD_HEAD = "ARG_ORD_HEAD";
    /**
     * Read from the arguments in onCreate; it stays 0 if there are none, and is sent as the
     * posting key value.
     */
    private int mOrderHeader;
    Spinner equipmentSpinner;
    Spinner contactSpinner;
    /**
     * Built in setupCities around the two autocomplete fields; submit reads isSelected and
     * selectedCity from them.
     */
    Cities fromCity;
    Cities toCity;
    Contact selectedContact;
    /**
     * Stays null until the equipment spinner is filled; a null here blocks submission.
     */
    String selectedEquipmentCode;
    RadioGroup loadType;
    RadioButton full;
    RadioButton partial;
    TextView equipmentLabel;
    TextView contactLabel;
    TextView fromCityLabel;
    TextView toCityLabel;
    ImageView fromCityEdit;
    ImageView toCityEdit;
    Button submitPost;
    ProgressBar fromProgress;
    ProgressBar toProgress;
    ProgressBar submitProgress;
    ProgressBar fullProgress;
    AutoCompleteTextView fromCityAutocomplete;
    AutoCompleteTextView toCityAutocomplete;

    String screenTitle = "Post Load";
    ArrayList<Equipment> equipmentList = new ArrayList<>();
    ArrayList<Contact> contactList = new ArrayList<>();
    Boolean equipmentRequestStatus;
    Boolean contactRequestStatus;
    /**
     * Tag shared by every request in this class, so one cancelAll call in onDestroy reaches the
     * list requests and the post alike.
     */
    String loadPostQueue = "Load Post Queue";
    /**
     * Null until a load type is checked; then "" for full and "P" for any other choice. Null is
     * the case the submit toast is worded for.
     */
    String enhancements;
    /**
     * Swallows the first contact selection event after the adapter is set, because
     * linkContactSpinner has already chosen entry 0 itself.
     */
    Boolean initialContactLoad = true;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param mOrderSum Order summary.
     * @return A new instance of fragment LoadPost.
     */
    public static LoadPost newInstance(OrderSum mOrderSum) {
        LoadPost fragment = new LoadPost();
        Bundle args = new Bundle();
        // Only the header number is kept, not the OrderSum object.
        args.putInt(ARG_ORD_HEAD, mOrderSum.orderHeaderNumber);
        fragment.setArguments(args);
        return fragment;
    }

    public LoadPost() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mOrderHeader = getArguments().getInt(ARG_ORD_HEAD);
        }
        // Both list requests go out before the view exists; their replies come back later through
        // success, which fills spinners found in onCreateView.
        getEquipmentList();
        getContactList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mainView = inflater.inflate(R.layout.fragment_load_post, container, false);

        equipmentSpinner = (Spinner) mainView.findViewById(R.id.equipment_spinner);
        contactSpinner = (Spinner) mainView.findViewById(R.id.contact_spinner);
        equipmentLabel = (TextView) mainView.findViewById(R.id.equipment_label);
        contactLabel = (TextView) mainView.findViewById(R.id.contact_label);
        fromCityLabel = (TextView) mainView.findViewById(R.id.from_city_label);
        fromCityAutocomplete = (AutoCompleteTextView) mainView.findViewById(R.id.from_city_autocomplete);
        fromProgress = (ProgressBar) mainView.findViewById(R.id.from_city_progress);
        toCityLabel = (TextView) mainView.findViewById(R.id.to_city_label);
        toCityAutocomplete = (AutoCompleteTextView) mainView.findViewById(R.id.to_city_autocomplete);
        toProgress = (ProgressBar) mainView.findViewById(R.id.to_city_progress);
        submitPost = (Button) mainView.findViewById(R.id.submit_button);
        submitProgress = (ProgressBar) mainView.findViewById(R.id.submit_progress);
        fullProgress = (ProgressBar) mainView.findViewById(R.id.full_progress);
        loadType = (RadioGroup) mainView.findViewById(R.id.load_type);
        full = (RadioButton) mainView.findViewById(R.id.full);
        partial = (RadioButton) mainView.findViewById(R.id.partial);

        fromCityEdit = (ImageView) mainView.findViewById(R.id.from_city_edit);
        setupEditButtons(fromCityEdit, fromCityAutocomplete);
        toCityEdit = (ImageView) mainView.findViewById(R.id.to_city_edit);
        setupEditButtons(toCityEdit, toCityAutocomplete);
        // Captured so the anonymous click listener can hand the fragment to the helper as the
        // reply listener.
        final LoadPost post = this;
        submitPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validate Form Element values
                if(selectedEquipmentCode != null && selectedContact != null && enhancements != null) {
                    // Package JSON for POST
                    LoadPostBody loadPostBody = new LoadPostBody();
                    loadPostBody.equipmentType = selectedEquipmentCode;
                    loadPostBody.contactId = selectedContact.getContactId();
                    // The cities are optional; an unselected city leaves its field null, and Gson
                    // leaves null fields out of its output by default.
                    if (fromCity.isSelected) {
                        loadPostBody.fromCity = fromCity.selectedCity.getCityName();
                    }
                    if (toCity.isSelected) {
                        loadPostBody.toCity = toCity.selectedCity.getCityName();
                    }

                    loadPostBody.enhancements = enhancements;
                    // Sent as text, so header 1234 becomes "1234".
                    loadPostBody.postingKeyValue = String.valueOf(mOrderHeader);
                    String url = MainRoot.getRemoteUrl(getActivity()) + "FreightBoardPosting";
                    Gson gson = new Gson();
                    String orderStatus = null;
                    try {
                        orderStatus = gson.toJson(loadPostBody);
                    } catch (JsonParseException jpe) {
                        jpe.printStackTrace();
                    }
                    try {
                        // Request type 2 sends the reply to the branch in success that reports the
                        // post and pops the back stack.
                        apiHelpers.complexJsonObjectReq(Request.Method.POST, url, getActivity(), loadPostQueue, post, 2, orderStatus);
                    } catch (JSONException jsone) {
                        jsone.printStackTrace();
                    }
                }else {
                    String text = "Please select Full or Partial";
                    Context context = getActivity().getApplicationContext();
                    Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
                    toast.show();
                    toast.setGravity(Gravity.TOP | Gravity.LEFT, 0, 0);
                }
            }
        });
        setupCities();
        setupRadioGroupListener();
        setFonts();
        return mainView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The shared title view is null-checked here before its text is set.
        if (MainRoot.customTitle != null) {
            MainRoot.customTitle.setText(screenTitle);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MainRoot.customTitle.setText(screenTitle);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The lists were asked for in onCreate; their answers have no screen to go to now.
        ApplicationController.getInstance().getRequestQueue().cancelAll(loadPostQueue);
    }

    private void setFonts() {
        equipmentLabel.setTypeface(MainRoot.typeFaceRegular);
        contactLabel.setTypeface(MainRoot.typeFaceRegular);
        fromCityLabel.setTypeface(MainRoot.typeFaceRegular);
        fromCityAutocomplete.setTypeface(MainRoot.typeFaceRegular);
        toCityLabel.setTypeface(MainRoot.typeFaceRegular);
        toCityAutocomplete.setTypeface(MainRoot.typeFaceRegular);
        submitPost.setTypeface(MainRoot.typeFaceRegular);
    }

    private void getEquipmentList() {
        // Starts at page 1 with 10 items per page; any further pages are requested from
        // processEquipment.
        String url = MainRoot.getRemoteUrl(getActivity()) + "FreightBoardEquipmentType?page=1&pageSize=10";
        try {
            apiHelpers.simpleJsonObjectReq(Request.Method.GET, url, getActivity(), loadPostQueue, this, 0);
        } catch (JSONException jsone) {
            jsone.printStackTrace();
        }
    }

    /**
     * Appends one page, then either asks for the next page or fills the spinner. With totalPages
     * 3, a reply for page 1 requests page 2, and the reply for page 3 fills the spinner. A reply
     * with totalPages 0 fills it at once, possibly empty.
     */
    private void processEquipment(JSONObject jsonObject, JsonParser parser) {
        // Parse equipment page into response object, fetching further pages as needed
        Log.v("response", jsonObject.toString());
        // The org.json reply is turned back into text and reparsed, so Gson can map each element
        // of data onto Equipment.
        JsonObject myResponse = (JsonObject) parser.parse(jsonObject.toString());
        JsonArray data = (myResponse.getAsJsonArray("data"));
        for(int i=0; i<data.size(); i++) {
            Gson gson = new Gson();
            Equipment equipment = gson.fromJson(data.get(i), Equipment.class);
            equipmentList.add(equipment);
        }
        int totalPages = myResponse.get("totalPages").getAsInt();
        int currentPage = myResponse.get("currentPageNumber").getAsInt();
        if(totalPages > currentPage) {
            String nextPage = String.valueOf(currentPage + 1);
            String url = MainRoot.getRemoteUrl(getActivity()) + "FreightBoardEquipmentType?page="
                    + nextPage + "&pageSize=10";
            try {
                apiHelpers.simpleJsonObjectReq(Request.Method.GET, url, getActivity(), loadPostQueue, this, 0);
            } catch (JSONException jsone) {
                jsone.printStackTrace();
            }
        }else {
            linkEquipmentSpinner();
        }
    }

    private void linkEquipmentSpinner() {
        // Link response data to Spinner UI element
        final ArrayAdapter<Equipment> equipmentAdapter = new EquipmentAdapter(getActivity(), R.layout.equipment_spinner_layout, equipmentList);
        equipmentAdapter.setDropDownViewResource(R.layout.equipment_spinner_layout);
        equipmentSpinner.setAdapter(equipmentAdapter);
        // Defaults to the first equipment type, so submission works without touching the spinner.
        // An empty list leaves none chosen.
        if (!equipmentList.isEmpty()) {
            // Defaults to the first equipment type, so submission works without touching the
            // spinner. An empty list leaves none chosen.
            selectedEquipmentCode = equipmentList.get(0).getCode();
        }
        equipmentSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int pos, long id) {
                // The position indexes equipmentList directly, which holds because the adapter
                // wraps that same list.
                selectedEquipmentCode = equipmentList.get(pos).getCode();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing
            }
        });

    }

    /**
     * Request type 1 routes each contact page to processContacts.
     */
    private void getContactList() {
        String url = MainRoot.getRemoteUrl(getActivity()) + "FreightBoardContact?page=1&pageSize=10";
        try {
            apiHelpers.simpleJsonObjectReq(Request.Method.GET, url, getActivity(), loadPostQueue, this, 1);
        } catch (JSONException jsone) {
            jsone.printStackTrace();
        }
    }

    /**
     * Pages through contacts the same way processEquipment pages through equipment, and fills the
     * contact spinner after the last page.
     */
    private void processContacts(JSONObject jsonObject, JsonParser parser) {
        // Parse contact page into response object, fetching further pages as needed
        Log.v("response", jsonObject.toString());
        JsonObject myResponse = (JsonObject) parser.parse(jsonObject.toString());
        JsonArray data = (myResponse.getAsJsonArray("data"));
        for(int i=0; i<data.size(); i++) {
            Gson gson = new Gson();
            Contact contact = gson.fromJson(data.get(i), Contact.class);
            contactList.add(contact);
        }
        int totalPages = myResponse.get("totalPages").getAsInt();
        int currentPage = myResponse.get("currentPageNumber").getAsInt();
        if(totalPages > currentPage) {
            String nextPage = String.valueOf(currentPage + 1);
            String url = MainRoot.getRemoteUrl(getActivity()) + "FreightBoardContact?page="
                    + nextPage + "&pageSize=10";
            try {
                apiHelpers.simpleJsonObjectReq(Request.Method.GET, url, getActivity(), loadPostQueue, this, 1);
            } catch (JSONException jsone) {
                jsone.printStackTrace();
            }
        }else {
            linkContactSpinner();
        }
    }

    private void linkContactSpinner() {
        // Link response data to Spinner UI element
        final ArrayAdapter<Contact> contactAdapter = new ContactAdapter(getActivity(), R.layout.equipment_spinner_layout, contactList);
        contactAdapter.setDropDownViewResource(R.layout.equipment_spinner_layout);
        contactSpinner.setAdapter(contactAdapter);
        // Defaults to the first contact. An empty list leaves none chosen.
        if (!contactList.isEmpty()) {
            selectedContact = contactList.get(0);
        }
        contactSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int pos, long id) {
                // The first event after the adapter is attached is skipped and only clears the
                // flag; every later one updates the choice.
                if(!initialContactLoad) {
                    selectedContact = contactList.get(pos);
                }else {
                    initialContactLoad = false;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Falls back to the first contact only if none has been chosen yet.
                if (selectedContact == null && !contactList.isEmpty()) {
                    selectedContact = contactList.get(0);
                }
            }
        });

    }

    private void setupCities() {
        fromCity = new Cities(getActivity(), fromCityAutocomplete, fromProgress);
        toCity = new Cities(getActivity(), toCityAutocomplete, toProgress);
    }

    /**
     * Makes the field focusable in touch mode before asking for focus, because a view that is not
     * focusable in touch mode cannot take focus while the device is in touch mode. The keyboard is
     * then shown for that field.
     */
    private void setupEditButtons(ImageView editButton, final View field) {
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                field.setFocusableInTouchMode(true);
                field.requestFocus();
                InputMethodManager inputMethodManager = (InputMethodManager)getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(field, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }

    private void setupRadioGroupListener() {
        loadType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only the full button gives "". Any other checked id, including -1 when the group
                // is cleared, gives "P".
                if(checkedId == full.getId()) {
                    LoadPost.this.enhancements = "";
                }else {
                    LoadPost.this.enhancements = "P";
                }

            }
        });
    }

    /**
     * Success
     *
     * @param jsonObject HTTP JSonObject respons
     * @param reqType REQ 0 = Equipment Request
     *                      1 = Contact Request
     *                      2 = Post Request
     */
    @Override
    public void success(JSONObject jsonObject, int reqType) {
        JsonParser parser = new JsonParser();
        switch (reqType) {
            case 0:
                processEquipment(jsonObject, parser);
                // Set after each page is processed, not only after the last page.
                equipmentRequestStatus = true;
                break;
            case 1:
                processContacts(jsonObject, parser);
                contactRequestStatus = true;
                break;
            case 2:
                Log.v("response", jsonObject.toString());
                String text = "Load Posted Successfully";
                Context context = getActivity().getApplicationContext();
                Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
                toast.show();
                toast.setGravity(Gravity.TOP | Gravity.LEFT, 0, 0);
                // Returns to the previous screen once the post succeeds.
                getFragmentManager().popBackStack();
                break;
            default:
        }
        // Hides the full-screen progress bar once both lists hold at least one item. That can
        // happen before the last page arrives. If either list is still empty, the bar stays.
        if(equipmentList.size() > 0 && contactList.size() > 0) {
            fullProgress.setVisibility(View.GONE);
        }

    }

    @Override
    public void error(VolleyError volleyError) {
        // Volley leaves networkResponse null when no HTTP response came back, so those failures
        // show no toast.
        NetworkResponse response = volleyError.networkResponse;
        if (response != null) {
            String text = "Session Expired";
            Context context = getActivity().getApplicationContext();
            // Status 417 keeps the "Session Expired" text; any other status shows "Request
            // Failed".
            if(response.statusCode != 417) {
                text = "Request Failed";
            }
            Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
            toast.show();
            toast.setGravity(Gravity.TOP | Gravity.LEFT, 0, 0);
        }
    }

    /**
     * Gson serializes these fields under their own names. postingType and postingKeyName are
     * fixed, and the rest are filled by the submit listener.
     */
    private class LoadPostBody {
        String postingType = "L";
        int contactId;
        String equipmentType;
        String fromCity;
        String toCity;
        String enhancements;
        String postingKeyName = "orderheader_ord_hdrnumber";
        String postingKeyValue;
    }
}
