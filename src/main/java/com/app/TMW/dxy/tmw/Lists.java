/*
 * Shows one board section as a scrolling list that is fetched page by page from a JSON API, and
 * opens a detail screen for a tapped row. onCreateView sends the first GET for boardDetails.url.
 * success then finds the section by matching boardDetails.section against the home menu array and
 * keeps the next-page link. loadBoardData either builds a new list and adapter (a load method
 * followed by its set method) or appends to the current list (an update method). Loaded lists stay
 * in fields, so when the view is rebuilt from the back stack, onResume reattaches adapters instead
 * of fetching again.
 */
package com.app.TMW.dxy.tmw;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gets Volley results through the JsonObjectListener callbacks success and error. Every request is
 * tagged boardsQueue so that onDestroyView and onDestroy can cancel any reply still pending.
 */
public class Lists extends Fragment implements apiHelpers.JsonObjectListener {
    /**
     * Argument key under which a parcelable BoardDetails is expected; onCreate reads it.
     */
    public static final String ARG_boardDetails = "selectedBoardDetails";

    /**
     * The one ListView that hosts whichever section adapter was set last.
     */
    ListView categoryMenuListView;
    String[] categoryMenuList;
    /**
     * Last item deserialized for each type; load and update methods use these as scratch.
     */
    OrderSum orderSum;
    DriverSum driverSum;
    TractorSum tractorSum;
    TrailerSum trailerSum;
    CarrierSum carrierSum;
    CompanySum companySum;

    /**
     * Adapters are kept so the update methods can call notifyDataSetChanged after appending a
     * page.
     */
    OrderSumAdapter orderSumAdapter;
    DriverSumAdapter driverSumAdapter;
    TractorSumAdapter tractorSumAdapter;
    TrailerSumAdapter trailerSumAdapter;
    CarrierSumAdapter carrierSumAdapter;
    CompanySumAdapter companySumAdapter;

    /**
     * Backing lists for the adapters; each stays null until its section loads, and saveState
     * includes only non-null ones.
     */
    ArrayList<OrderSum> orderSums;
    ArrayList<DriverSum> driverSums;
    ArrayList<TractorSum> tractorSums;
    ArrayList<TrailerSum> trailerSums;
    ArrayList<CarrierSum> carrierSums;
    ArrayList<CompanySum> companySums;

    ArrayList<BoardItem> boardItems = new ArrayList<BoardItem>();

    /**
     * Source of this screen's title, url and section.
     */
    BoardDetails boardDetails;
    /**
     * Reused for every row click: the title and url are overwritten before the object is passed to
     * CustomEntityView.
     */
    BoardDetails newBoardDetails = new BoardDetails();

    /**
     * Assigned in onDestroyView and onDestroy; when it is non-null, onCreateView skips the first
     * request.
     */
    Bundle savedState;
    /**
     * Created by each load method and reused by the matching update method, so an update needs a
     * load first.
     */
    Gson gson;

    /**
     * loadBoardData reads this field, not the reqType parameter of success. It starts at 0 (equal
     * to initialCall) and becomes subsequentCall once customLoadMoreDataFromApi runs, after which
     * every reply takes the append path.
     */
    int reqType;

    /**
     * Request-type values 0 and 1, assigned in onCreateView and passed to apiHelpers with each
     * request.
     */
    int initialCall;
    int subsequentCall;

    View mainView;
    EditText orderID;
    ProgressBar boardSpinner;
    /**
     * Index into homeMenuList chosen by success; loadBoardData maps 0 to 5 to orders, drivers,
     * tractors, trailers, carriers and companies.
     */
    int currentConfig;

    String[] homeMenuList;
    /**
     * Next-page URL from the last reply's links; customLoadMoreDataFromApi requests nothing while
     * it is null.
     */
    String pageURL;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // onCreateView and the title updates dereference boardDetails, so this argument is
            // required.
            if(getArguments().containsKey(ARG_boardDetails)) {
                boardDetails = getArguments().getParcelable(ARG_boardDetails);
            }

            if(MainRoot.customTitle != null) {
                MainRoot.customTitle.setText(boardDetails.title);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mainView = inflater.inflate(R.layout.fragment_boards, container, false);
        // The search toggle shows only while this list is on screen; onDestroyView hides it again.
        MainRoot.searchToggle.setVisibility(View.VISIBLE);

        // Ref and get home list data
        homeMenuList = getActivity().getResources().getStringArray(R.array.home_menu_array);

        boardSpinner = (ProgressBar) mainView.findViewById(R.id.boardSpinner);
        // Appends "&" parameters, so boardDetails.url must already carry a query string; the first
        // page is page 1 with 25 rows.
        final String remoteURL = boardDetails.url + "&page=1&pageSize=25";
        initialCall = 0;
        subsequentCall = 1;

        // savedState is null only on first creation. After a return from the back stack the lists
        // are still in fields and onResume rebinds them, so no request is sent and the spinner is
        // hidden at once.
        if(savedState == null) {
            // request data from URL
            try {
                // The final argument marks this as the initial request; the reply arrives at
                // success or error.
                apiHelpers.simpleJsonObjectReq(Request.Method.GET, remoteURL, getActivity(), "boardsQueue", this, initialCall);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            boardSpinner.setVisibility(View.GONE);
        }

        categoryMenuListView = (ListView) mainView.findViewById(R.id.categoryMenu);

        // Infinite scrolling listener
        categoryMenuListView.setOnScrollListener(new EndlessScrollListener() {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // Triggered only when new data needs to be appended to the list
                customLoadMoreDataFromApi(page);
            }
        });

        return mainView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if(MainRoot.customTitle != null) {
            MainRoot.customTitle.setText(boardDetails.title);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }


    @Override
    public void onResume() {
        super.onResume();

        MainRoot.customTitle.setText(boardDetails.title);

        // Calls saveState() rather than reading savedState, which bundles the lists still held in
        // fields. Each present list is rebound to the ListView that onCreateView just created. On
        // first resume all lists are null, the bundle is empty, and the initial request fills the
        // list later.
        if(this.saveState().containsKey("savedOrderSums")) {
            orderSums = saveState().getParcelableArrayList("savedOrderSums");
            setOrders();
        }

        if(this.saveState().containsKey("savedDriverSums")) {
            driverSums = saveState().getParcelableArrayList("savedDriverSums");
            setDrivers();
        }

        if(this.saveState().containsKey("savedTractorSums")) {
            tractorSums = saveState().getParcelableArrayList("savedTractorSums");
            setTractors();
        }

        if(this.saveState().containsKey("savedTrailerSums")) {
            trailerSums = saveState().getParcelableArrayList("savedTrailerSums");
            setTrailers();
        }

        if(this.saveState().containsKey("savedCarrierSums")) {
            carrierSums = saveState().getParcelableArrayList("savedCarrierSums");
            setCarriers();
        }

        if(this.saveState().containsKey("savedCompanySums")) {
            companySums = saveState().getParcelableArrayList("savedCompanySums");
            setCompanies();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        MainRoot.searchToggle.setVisibility(View.GONE);

        // Lists are kept here so that onCreateView, when the fragment comes back from the back
        // stack, skips refetching.
        savedState = saveState();

        // Cancelling the tagged requests keeps success and error from touching this view after it
        // is gone.
        ApplicationController.getInstance().getRequestQueue().cancelAll("boardsQueue");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Repeats the capture and cancel for the case where the fragment is destroyed outright;
        // cancelling when nothing tagged remains does nothing.
        savedState = saveState();

        ApplicationController.getInstance().getRequestQueue().cancelAll("boardsQueue");
    }

    /**
     * The keys match the lookups in onResume, and a list that never loaded is left out rather than
     * stored.
     */
    private Bundle saveState() { /* bundles every list loaded so far */
        Bundle state = new Bundle();

        if(orderSums != null) {
            state.putParcelableArrayList("savedOrderSums", orderSums);
        }

        if(driverSums != null) {
            state.putParcelableArrayList("savedDriverSums", driverSums);
        }

        if(tractorSums != null) {
            state.putParcelableArrayList("savedTractorSums", tractorSums);
        }

        if(trailerSums != null) {
            state.putParcelableArrayList("savedTrailerSums", trailerSums);
        }

        if(carrierSums != null) {
            state.putParcelableArrayList("savedCarrierSums", carrierSums);
        }

        if(companySums != null) {
            state.putParcelableArrayList("savedCompanySums", companySums);
        }

        return state;
    }


    @Override
    public void success(JSONObject response, int reqType) {
        // The spinner is hidden on every reply, whether first page or later page.
        boardSpinner.setVisibility(View.GONE);

        // Handle vars
        JSONArray data = null;

        try {
            // If the reply has no data array, data stays null and is still passed to
            // loadBoardData.
            data = response.getJSONArray("data");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Check current section config
        currentConfig = 0;
        final String currentSection = boardDetails.section;

        // The first menu entry contained in section wins. For example, if section contains the
        // second entry but not the first, currentConfig becomes 1. When nothing matches, it stays
        // 0 and the reply is treated as orders.
        for(int i=0; i < homeMenuList.length; i++) {
            if (currentSection.contains(homeMenuList[i])) {
                currentConfig = i;
                break;
            }
        }

        try {
            // If links is missing, getJSONArray throws and pageURL keeps its previous value. When
            // several links mention nextPage, the last one wins because the loop does not stop
            // early.
            JSONArray jsonLinks = response.getJSONArray("links");
            // pageURL becomes the href of the link whose rel contains "nextPage", wherever it
            // stands in "links". Without one it is null and customLoadMoreDataFromApi stops
            // requesting.
            if (jsonLinks != null) {
                pageURL = null;
                for (int i = 0; i < jsonLinks.length(); i++) {
                    JSONObject jsonLinksObject = jsonLinks.getJSONObject(i);
                    if(jsonLinksObject.get("rel").toString().contains("nextPage")){
                        pageURL = jsonLinksObject.get("href").toString();
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        loadBoardData(data);

    }

    @Override
    public void error(VolleyError error) {
        // Runs on every error, including ones without a network response such as a timeout; those
        // show no toast.
        boardSpinner.setVisibility(View.GONE);
        if(error.networkResponse != null) {
            String errorAlert;
            // Status 417 gives "Session Expired"; every other status gives "Login Failed".
            if (error.networkResponse.statusCode == 417) {
                errorAlert = "Session Expired";
            } else {
                errorAlert = "Login Failed";
            }

            boardSpinner.setVisibility(View.GONE);
            Toast toast = Toast.makeText(getActivity().getApplicationContext(), errorAlert, Toast.LENGTH_LONG);
            toast.show();
            toast.setGravity(Gravity.TOP | Gravity.LEFT, 0, 0);
        }
    }


    public void loadBoardData(JSONArray data) {
        // pick the loader for the current section
        switch(currentConfig) {
            case 0: // get orders
                // Reading the field here means the first reply builds a new list and adapter,
                // while replies after customLoadMoreDataFromApi append to them.
                if(reqType == initialCall) {
                    loadOrders(data);
                } else {
                    updateOrders(data);
                }
                break;
            case 1: // get drivers
                if(reqType == initialCall) {
                    loadDrivers(data);
                }else {
                    updateDrivers(data);
                }
                break;
            case 2: // get tractors
                if(reqType == initialCall) {
                    loadTractors(data);
                } else {
                    updateTractors(data);
                }
                break;
            case 3: // get trailers
                if(reqType == initialCall) {
                    loadTrailers(data);
                } else {
                    updateTrailers(data);
                }
                break;
            case 4: // get carriers
                if(reqType == initialCall) {
                    loadCarriers(data);
                } else {
                    updateCarriers(data);
                }
                break;
            case 5: // get companies
                if(reqType == initialCall) {
                    loadCompanies(data);
                } else {
                    updateCompanies(data);
                }
                break;
        }

    }

    public void loadOrders(JSONArray data) {
        // JSON handling
        orderSums = new ArrayList<OrderSum>();
        gson = new Gson();

        orderSum = new OrderSum();

        // An element that is not a JSON object is logged and skipped, and the rest still load.
        for (int i = 0; i < data.length(); i++) {
            try {
                JSONObject currentItem = data.getJSONObject(i);
                orderSum = gson.fromJson(currentItem.toString(), OrderSum.class);
                orderSums.add(orderSum);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        setOrders();

    }

    public void setOrders() {

        // Do the Post Orders setting
        SharedPreferences tmwPrefs = getActivity().getSharedPreferences("TMWPrefs", Context.MODE_PRIVATE);
        final boolean postingEnabled = tmwPrefs.getBoolean("FreightBoardPosting", false);

        // Sets adapter
        orderSumAdapter = new OrderSumAdapter(getActivity(), R.layout.order_sum_list, orderSums, postingEnabled);
        categoryMenuListView.setAdapter(orderSumAdapter);

        // Swipe to reveal the post button only when posting is enabled
        if(postingEnabled) {
            categoryMenuListView.setOnTouchListener(new OnSwipeTouchListener(getActivity()) {
                @Override
                public void onSwipeLeft(float x, float y) {
                    // Swipe coordinates are mapped to a row index, which can be invalid when the
                    // swipe starts outside any row.
                    int swipedID = categoryMenuListView.pointToPosition((int) x, (int) y);
                    // A swipe that starts on no row, such as below the last one, reveals nothing.
                    if (swipedID == ListView.INVALID_POSITION) {
                        return;
                    }
                    // The row may lie outside the visible range; in that case getViewByPosition
                    // returns a view built by the adapter rather than the one on screen.
                    View swipedOrder = getViewByPosition(swipedID, categoryMenuListView);
                    Button postButton = (Button) swipedOrder.findViewById(R.id.post_button);
                    postButton.setVisibility(View.VISIBLE);
                    revealButtonAnimation(postButton);
                    // Each left swipe replaces the button's click listener with one bound to the
                    // order at this row.
                    setPostClickListener(postButton,
                            (OrderSum)categoryMenuListView.getAdapter().getItem(swipedID), swipedID);
                }
                @Override
                public void onSwipeRight(float x, float y) {
                    // A right swipe only toggles the slide and does not change visibility or the
                    // listener.
                    int swipedID = categoryMenuListView.pointToPosition((int) x, (int) y);
                    if (swipedID == ListView.INVALID_POSITION) {
                        return;
                    }
                    View swipedOrder = getViewByPosition(swipedID, categoryMenuListView);
                    Button postButton = (Button)swipedOrder.findViewById(R.id.post_button);
                    revealButtonAnimation(postButton);
                }
            });

        }
        categoryMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Replace main fragment with the order detail
                OrderDetail newFragment = new OrderDetail();
                Bundle args = new Bundle();
                // Rows are indexed by the clicked view's id, not by the position i. Whitespace is
                // removed before parsing, so "12 34" becomes 1234, and a value with any other
                // non-digit makes parseInt throw NumberFormatException.
                args.putInt("selectedOrderHDR", Integer.parseInt(orderSums.get(view.getId()).orderNumber.replaceAll("\\s", "")));
                newFragment.setArguments(args);
                android.support.v4.app.FragmentTransaction transaction = getFragmentManager().beginTransaction();

                /* Animation */
                transaction.setCustomAnimations(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);

                // Both the tag and the back stack name are "Lists", so Back returns here, and
                // onDestroyView keeps the list for the rebuild.
                transaction.replace(R.id.mainContent, newFragment, "Lists");
                transaction.addToBackStack("Lists");
                transaction.commit();
            }
        });
    }

    public void loadDrivers(JSONArray data) {
        // Same flow as loadOrders: a new list, one Gson object per element with bad elements
        // skipped, then setDrivers.
        driverSums = new ArrayList<DriverSum>();
        gson = new Gson();
        driverSum = new DriverSum();

        for (int i = 0; i < data.length(); i++) {
            try {
                JSONObject currentItem = data.getJSONObject(i);
                driverSum = gson.fromJson(currentItem.toString(), DriverSum.class);
                driverSums.add(driverSum);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        setDrivers();

    }

    public void setDrivers() {
        driverSumAdapter = new DriverSumAdapter(getActivity(), R.layout.home_list_item, driverSums);
        categoryMenuListView.setAdapter(driverSumAdapter);
        categoryMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Looked up by the clicked view's id, as in setOrders.
                DriverSum clickedDriver = driverSums.get(view.getId());

                CustomEntityView newFragment = new CustomEntityView();
                Bundle args = new Bundle();

                // The shared newBoardDetails gets the driver's id as title and driverUrl as the
                // URL the next screen loads.
                newBoardDetails.title = clickedDriver.id;
                newBoardDetails.url = clickedDriver.driverUrl;

                args.putParcelable("boardDetails", newBoardDetails);
                newFragment.setArguments(args);
                android.support.v4.app.FragmentTransaction transaction = getFragmentManager().beginTransaction();

            /* Animation */
                transaction.setCustomAnimations(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);


                transaction.replace(R.id.mainContent, newFragment);
                // Added to the back stack without a name, so Back returns to this list.
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });
    }

    public void loadTractors(JSONArray data) {
        // Tractor rows go through the same deserialize-and-add loop, then setTractors binds them.
        tractorSums =  new ArrayList<TractorSum>();
        gson = new Gson();

        for (int i = 0; i < data.length(); i++) {
            try {
                JSONObject currentItem = data.getJSONObject(i);
                tractorSum = gson.fromJson(currentItem.toString(), TractorSum.class);
                tractorSums.add(tractorSum);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        setTractors();

    }

    public void setTractors() {
        tractorSumAdapter = new TractorSumAdapter(getActivity(), R.layout.home_list_item, tractorSums);
        categoryMenuListView.setAdapter(tractorSumAdapter);
        categoryMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                TractorSum clickedTractor = tractorSums.get(view.getId());

                CustomEntityView newFragment = new CustomEntityView();
                Bundle args = new Bundle();

                newBoardDetails.title = clickedTractor.id;
                // CustomEntityView receives tractorUrl as the URL it loads.
                newBoardDetails.url = clickedTractor.tractorUrl;

                args.putParcelable("boardDetails", newBoardDetails);
                newFragment.setArguments(args);
                android.support.v4.app.FragmentTransaction transaction = getFragmentManager().beginTransaction();

            /* Animation */
                transaction.setCustomAnimations(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);


                transaction.replace(R.id.mainContent, newFragment);
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });
    }

    public void loadTrailers(JSONArray data) {
        trailerSums = new ArrayList<TrailerSum>();
        gson = new Gson();

        trailerSum = new TrailerSum();

        for (int i = 0; i < data.length(); i++) {
            try {
                JSONObject currentItem = data.getJSONObject(i);
                trailerSum = gson.fromJson(currentItem.toString(), TrailerSum.class);
                trailerSums.add(trailerSum);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        setTrailers();

    }

    public void setTrailers() {
        trailerSumAdapter = new TrailerSumAdapter(getActivity(), R.layout.home_list_item, trailerSums);
        categoryMenuListView.setAdapter(trailerSumAdapter);
        categoryMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                TrailerSum clickedTrailer = trailerSums.get(view.getId());

                CustomEntityView newFragment = new CustomEntityView();
                Bundle args = new Bundle();

                newBoardDetails.title = clickedTrailer.id;
                // CustomEntityView receives trailerUrl as the URL it loads.
                newBoardDetails.url = clickedTrailer.trailerUrl;


                args.putParcelable("boardDetails", newBoardDetails);
                newFragment.setArguments(args);
                android.support.v4.app.FragmentTransaction transaction = getFragmentManager().beginTransaction();

            /* Animation */
                transaction.setCustomAnimations(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);

                transaction.replace(R.id.mainContent, newFragment);
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });
    }

    public void loadCarriers(JSONArray data) {

        carrierSums = new ArrayList<CarrierSum>();
        gson = new Gson();

        carrierSum = new CarrierSum();

        for (int i = 0; i < data.length(); i++) {
            try {
                JSONObject currentItem = data.getJSONObject(i);
                carrierSum = gson.fromJson(currentItem.toString(), CarrierSum.class);
                carrierSums.add(carrierSum);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        setCarriers();

    }

    public void setCarriers() {
        carrierSumAdapter = new CarrierSumAdapter(getActivity(), R.layout.home_list_item, carrierSums);
        categoryMenuListView.setAdapter(carrierSumAdapter);
        categoryMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                CarrierSum clickedCarrier = carrierSums.get(view.getId());

                CustomEntityView newFragment = new CustomEntityView();
                Bundle args = new Bundle();

                newBoardDetails.title = clickedCarrier.id;
                // CustomEntityView receives carrierUrl as the URL it loads.
                newBoardDetails.url = clickedCarrier.carrierUrl;

                args.putParcelable("boardDetails", newBoardDetails);
                newFragment.setArguments(args);
                android.support.v4.app.FragmentTransaction transaction = getFragmentManager().beginTransaction();

            /* Animation */
                transaction.setCustomAnimations(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);


                transaction.replace(R.id.mainContent, newFragment);
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });
    }

    public void loadCompanies(JSONArray data) {

        // Company rows go through the same loop; setCompanies then binds them.
        companySums = new ArrayList<CompanySum>();
        gson = new Gson();

        companySum = new CompanySum();

        for (int i = 0; i < data.length(); i++) {
            try {
                JSONObject currentItem = data.getJSONObject(i);
                companySum = gson.fromJson(currentItem.toString(), CompanySum.class);
                companySums.add(companySum);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        setCompanies();

    }

    public void setCompanies() {
        companySumAdapter = new CompanySumAdapter(getActivity(), R.layout.home_list_item, companySums);
        categoryMenuListView.setAdapter(companySumAdapter);
        categoryMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                CompanySum clickedCompany = companySums.get(view.getId());

                CustomEntityView newFragment = new CustomEntityView();
                Bundle args = new Bundle();

                newBoardDetails.title = clickedCompany.id;
                // Companies link through customerUrl.
                newBoardDetails.url = clickedCompany.customerUrl;

                args.putParcelable("boardDetails", newBoardDetails);
                newFragment.setArguments(args);
                android.support.v4.app.FragmentTransaction transaction = getFragmentManager().beginTransaction();

            /* Animation */
                transaction.setCustomAnimations(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);


                transaction.replace(R.id.mainContent, newFragment);
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });
    }

    // Update order Lists here
    public void updateOrders(JSONArray data) {
        // Appends a later page to orderSums. It relies on gson, orderSums and orderSumAdapter,
        // which only loadOrders creates.
        for (int i = 0; i < data.length(); i++) {
            try {
                JSONObject currentItem = data.getJSONObject(i);
                orderSum = gson.fromJson(currentItem.toString(), OrderSum.class);
                orderSums.add(orderSum);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The adapter already holds orderSums, so this notify is enough to show the appended rows.
        orderSumAdapter.notifyDataSetChanged();
    }

    public void updateDrivers(JSONArray data) {
        // Appends to driverSums and needs a prior loadDrivers for gson and driverSumAdapter.
        for (int i = 0; i < data.length(); i++) {
            try {
                JSONObject currentItem = data.getJSONObject(i);
                driverSum = gson.fromJson(currentItem.toString(), DriverSum.class);
                driverSums.add(driverSum);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        driverSumAdapter.notifyDataSetChanged();
    }

    public void updateTractors(JSONArray data) {
        // Appends to tractorSums and needs a prior loadTractors.
        for (int i = 0; i < data.length(); i++) {
            try {
                JSONObject currentItem = data.getJSONObject(i);
                tractorSum = gson.fromJson(currentItem.toString(), TractorSum.class);
                tractorSums.add(tractorSum);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        tractorSumAdapter.notifyDataSetChanged();
    }

    public void updateTrailers(JSONArray data) {
        // Appends to trailerSums and needs a prior loadTrailers.
        for (int i = 0; i < data.length(); i++) {
            try {
                JSONObject currentItem = data.getJSONObject(i);
                trailerSum = gson.fromJson(currentItem.toString(), TrailerSum.class);
                trailerSums.add(trailerSum);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        trailerSumAdapter.notifyDataSetChanged();
    }

    public void updateCarriers(JSONArray data) {
        // Appends to carrierSums and needs a prior loadCarriers.
        for (int i = 0; i < data.length(); i++) {
            try {
                JSONObject currentItem = data.getJSONObject(i);
                carrierSum = gson.fromJson(currentItem.toString(), CarrierSum.class);
                carrierSums.add(carrierSum);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        carrierSumAdapter.notifyDataSetChanged();
    }

    public void updateCompanies(JSONArray data) {
        // Appends to companySums and needs a prior loadCompanies.
        for (int i = 0; i < data.length(); i++) {
            try {
                JSONObject currentItem = data.getJSONObject(i);
                companySum = gson.fromJson(currentItem.toString(), CompanySum.class);
                companySums.add(companySum);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        companySumAdapter.notifyDataSetChanged();
    }

    public void customLoadMoreDataFromApi(int offset) {
        // Set before the pageURL check, so even when no request is sent, any later reply takes the
        // append path.
        reqType = subsequentCall;

        // A null pageURL means the last reply offered no next page, so scrolling further sends
        // nothing.
        if (pageURL != null) {
            try {
                apiHelpers.simpleJsonObjectReq(Request.Method.GET, pageURL, getActivity(), "boardsQueue", this, subsequentCall);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public View getViewByPosition(int pos, ListView listView) {
        // The visible rows span from the first visible position through that position plus the
        // child count minus one. With first 10 and 5 children, that is 10 to 14: position 12 maps
        // to child 2, and position 20 is built afresh by the adapter.
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

        if (pos < firstListItemPosition || pos > lastListItemPosition ) {
            return listView.getAdapter().getView(pos, null, listView);
        } else {
            final int childIndex = pos - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }

    private void setPostClickListener(Button postButton, final OrderSum orderSum, int position) {
        // The order header number is read here, when the swipe happens, and the bundle is captured
        // by the click listener below.
        OrderSum swipedOrder = orderSums.get(position);
        int orderHeaderNumber = swipedOrder.orderHeaderNumber;
        final Bundle args = new Bundle();
        args.putInt("ARG_ORD_HEAD", orderHeaderNumber);
        postButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Load LoadPost object, pass orderHeaderNumber
                // to replace fragment container with LoadPost fragment
                LoadPost fragment = LoadPost.newInstance(orderSum);
                fragment.setArguments(args);
                android.support.v4.app.FragmentTransaction transaction =
                        getFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
                transaction.replace(R.id.mainContent, fragment, "Lists");
                transaction.addToBackStack("Lists");
                transaction.commit();
            }
        });
    }

    private void revealButtonAnimation(Button postButton) {
        // Works as a toggle: a shifted button slides back to 0, and a button at 0 slides right by
        // its own measured width. For example, a width of 120 px moves it to 120, and the next
        // call returns it to 0.
        if (postButton.getTranslationX() != 0) {
            postButton.animate().translationX(0);
        } else {
            // An UNSPECIFIED width spec lets the button report its natural width even if it has
            // not been laid out yet.
            int specWidth = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            postButton.measure(specWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            int targetWidth = postButton.getMeasuredWidth();
            postButton.animate().translationX(targetWidth);
        }
    }
}
