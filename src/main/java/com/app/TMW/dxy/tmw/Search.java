/*
 * Shows search results in a fragment: each edit to the shared MainRoot search field leads, 500 ms
 * later, to a GET request. The JSON reply is parsed with Gson into one of six result lists
 * (orders, drivers, tractors, trailers, carriers, companies), all bound to a single ListView.
 * Control runs from the text watcher to searchLogic, then apiCall, then the success callback,
 * which picks the list kind from MainRoot.currentSection and hands the rows to loadBoardData. A
 * fresh search and the scroll listener share the reqType and pageURL fields: a fresh search
 * replaces the list, while a next-page request appends to it. Row clicks replace this fragment
 * with a detail fragment on the back stack; onDestroyView copies the lists into savedState, and
 * onActivityCreated rebinds them when the view is built again.
 */
package com.app.TMW.dxy.tmw;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both kinds of request it sends, first page and later pages, pass this fragment as listener, so
 * every reply lands in success or error below.
 */
public class Search extends Fragment implements apiHelpers.JsonObjectListener {

    // Fragment Args
    public static final String ARG_boardDetails = "selectedBoardDetails";

    // Find View Pointers
    View mainView;
    /**
     * One ListView shows whichever result kind was bound last; each set method swaps in its own
     * adapter and its own click listener.
     */
    ListView categoryMenuListView;
    TextView noResults; ProgressBar boardProgress;

    /**
     * searchURL is the first-page query built by searchLogic. pageURL is the next-page link taken
     * from the last reply; it is null when there is none or while a fresh search is pending.
     */
    String searchURL, pageURL;

    /**
     * Replaced from the fragment arguments in onCreate when there are any.
     */
    BoardDetails boardDetails = new BoardDetails();
    /**
     * Reused by the driver, tractor, trailer, carrier and company click listeners; each click
     * overwrites title and url before the object goes to the detail fragment.
     */
    BoardDetails newBoardDetails = new BoardDetails();

    String[] titleList;
    /**
     * homeMenuList is matched against MainRoot.currentSection in success, and the index of the
     * match picks the result kind.
     */
    String[] homeMenuList;

    /**
     * Fixed request kinds set in onCreateView: 0 means first page, 1 means a later page. reqType
     * holds the kind of the last request sent, and loadBoardData compares it against these.
     */
    int initialCall, subsequentCall;
    int currentConfig; int reqType;

    // View content holders
    ArrayList<OrderSum> orderSums;
    /**
     * The single-item fields are overwritten by each parsed row; only the lists keep the results.
     */
    OrderSum orderSum;
    OrderSumAdapter orderSumAdapter;

    ArrayList<DriverSum> driverSums;
    DriverSum driverSum;
    DriverSumAdapter driverSumAdapter;

    ArrayList<TractorSum> tractorSums;
    TractorSum tractorSum;
    TractorSumAdapter tractorSumAdapter;

    ArrayList<TrailerSum> trailerSums;
    TrailerSum trailerSum;
    TrailerSumAdapter trailerSumAdapter;

    ArrayList<CarrierSum> carrierSums;
    CarrierSum carrierSum;
    CarrierSumAdapter carrierSumAdapter;

    ArrayList<CompanySum> companySums;
    CompanySum companySum;
    CompanySumAdapter companySumAdapter;

    /**
     * Kept on the instance rather than in the system's saved state, so it carries the lists only
     * while this fragment object lives, for example on the back stack. Once set it never goes back
     * to null, because saveState always returns a Bundle.
     */
    Bundle savedState;
    /**
     * Held in a field so onDestroyView can remove the same listener object that onCreateView
     * added.
     */
    TextWatcher searchWatcher;

    // GSON
    Gson gson;

    /**
     * The framework rebuilds fragments through this public no-argument constructor, so input comes
     * in through arguments instead.
     */
    public Search() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, boardDetails keeps its empty default. With arguments that lack the
        // key, getParcelable returns null and the field becomes null.
        Bundle args = getArguments();
        if (args != null) {
            boardDetails = args.getParcelable(ARG_boardDetails);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Uses the shared boards layout, which holds the spinner, the list and the empty-results
        // label looked up below.
        mainView = inflater.inflate(R.layout.fragment_boards, container, false);

        boardProgress = (ProgressBar) mainView
                .findViewById(R.id.boardSpinner);
        boardProgress.setVisibility(View.GONE);

        // Shows the search toggle in the MainRoot header while this screen is up.
        MainRoot.searchToggle.setVisibility(View.VISIBLE);

        // Setup title lists
        titleList =  getActivity().getResources().getStringArray(R.array.titles_array);
        homeMenuList =  getActivity().getResources().getStringArray(R.array.home_menu_array);

        // These must be set before any reply arrives, because loadBoardData compares reqType with
        // them.
        initialCall = 0; subsequentCall = 1;

        categoryMenuListView = (ListView) mainView.findViewById(R.id.categoryMenu);

        noResults = (TextView) mainView.findViewById(R.id.noSearchResults);
        noResults.setVisibility(View.GONE);
        noResults.setTypeface(MainRoot.typeFaceRegularBold);

        // Load the next page when the list is scrolled to the end
        categoryMenuListView.setOnScrollListener(new EndlessScrollListener() {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // This sends a request only when the last reply gave a next-page link; see
                // customLoadMoreDataFromApi.
                customLoadMoreDataFromApi(page);
            }
        });

        // Setup listener for search text field. It goes with the view, so a view built again
        // from the back stack adds no second one.
        searchWatcher = new TextWatcher() {
            // There is one Timer per watcher, so one per built view. Every edit schedules its own
            // task on it, and earlier tasks stay scheduled. Typing three characters quickly
            // therefore leads to three searchLogic runs, each 500 ms after its own edit.
            private Timer timer = new Timer();
            private final long DELAY = 500; // milliseconds

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(final Editable s) {
                // Hides the empty-results label at once, so it does not stay up while the new
                // query waits.
                noResults.setVisibility(View.GONE);
                timer.schedule(
                    new TimerTask() {
                        @Override
                        public void run() {
                            // The task can fire after the fragment is detached; getActivity is
                            // null then and the search is skipped.
                            if (getActivity() != null) {
                                // Timer tasks run on the Timer's own thread, while searchLogic
                                // touches views, so the call is posted to the UI thread.
                                getActivity().runOnUiThread(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            // Make API call
                                            searchLogic();
                                        }
                                    }
                                );
                            }
                        }
                    },
                    DELAY
                );
            }
        };
        MainRoot.editText.addTextChangedListener(searchWatcher);

        return mainView;
    }

    /**
     * Builds the first-page query from the current text and sends it. With empty text nothing is
     * sent, and the existing lists are only redrawn, not cleared, so emptying the field leaves the
     * last results on screen.
     */
    public void searchLogic() {
        if (MainRoot.editText.getText().length() > 0) {
            // The spinner stays visible until success or error hides it.
            boardProgress.setVisibility(View.VISIBLE);

            String searchText = MainRoot.editText.getText().toString();
            try {
                // Makes the text safe for the query string; for example "ACME Co" becomes
                // "ACME+Co". UTF-8 is a charset every Java platform must support.
                searchText = URLEncoder.encode(searchText, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // Always asks for page 1 with 10 rows. For example, text ACME+Co and config id 3 give
            // the endpoint followed by ?searchText=ACME+Co&configurationId=3&page=1&pageSize=10.
            // Later pages follow the reply's nextPage link instead.
            searchURL =  MainRoot.searchURL + "?searchText=" + searchText + "&configurationId=" + MainRoot.currentConfigId + "&page=1&pageSize=10";

            apiCall();
        } else {
            // A non-null list always has its adapter, because every path that fills a list calls
            // its set method straight afterwards.
            if (orderSums != null) {
                orderSumAdapter.notifyDataSetChanged();
            }
            if (driverSums != null) {
                driverSumAdapter.notifyDataSetChanged();
            }
            if (tractorSums != null) {
                tractorSumAdapter.notifyDataSetChanged();
            }
            if (trailerSums != null) {
                trailerSumAdapter.notifyDataSetChanged();
            }
            if (carrierSums != null) {
                carrierSumAdapter.notifyDataSetChanged();
            }
            if (companySums != null) {
                companySumAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Starts a fresh first-page request. Setting reqType to the first-page kind makes the reply
     * replace the list, and clearing pageURL keeps the scroll listener from sending anything until
     * the reply brings a new link.
     */
    public void apiCall() {
        reqType = initialCall; pageURL = null;

        // Cancel any remaining pending requests from queue
        ApplicationController.getInstance().getRequestQueue().cancelAll("searchQueue");

        // Call API
        try {
            // First-page and next-page requests both carry the tag "searchQueue", so the cancel
            // above also drops a page request still in flight for the old query.
            apiHelpers.simpleJsonObjectReq(Request.Method.GET, searchURL, getActivity(),
                    "searchQueue", this, reqType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Restore search results here
    @Override
    public void onActivityCreated(Bundle viewStateBundle) {
        // Runs after onCreateView each time the view is built, so the ListView it binds to is
        // always the new one.
        MainRoot.customTitle.setText("Search");

        // On a first visit savedState is null, and the search box is opened. On return from a
        // detail screen, the lists saved in onDestroyView are rebound and the search box stays
        // closed.
        if (savedState != null) {
            // Every saved list is restored, and each set call replaces the ListView adapter. If
            // several kinds were saved, the last one in this order is the one shown; for example,
            // saved orders and drivers leave drivers on screen.
            if (savedState.containsKey("savedOrderSums")) {
                orderSums = savedState.getParcelableArrayList("savedOrderSums");
                // The old adapter was bound to the destroyed view's ListView. Nulling it makes
                // setOrders build a new adapter and bind it to the new ListView instead of only
                // notifying the old one.
                orderSumAdapter = null;
                setOrders();
            }
            if (savedState.containsKey("savedDriverSums")) {
                driverSums = savedState.getParcelableArrayList("savedDriverSums");
                driverSumAdapter = null;
                setDrivers();
            }
            if (savedState.containsKey("savedTractorSums")) {
                tractorSums = savedState.getParcelableArrayList("savedTractorSums");
                tractorSumAdapter = null;
                setTractors();
            }
            if (savedState.containsKey("savedTrailerSums")) {
                trailerSums = savedState.getParcelableArrayList("savedTrailerSums");
                trailerSumAdapter = null;
                setTrailers();
            }
            if (savedState.containsKey("savedCarrierSums")) {
                carrierSums = savedState.getParcelableArrayList("savedCarrierSums");
                carrierSumAdapter = null;
                setCarriers();
            }
            if (savedState.containsKey("savedCompanySums")) {
                companySums = savedState.getParcelableArrayList("savedCompanySums");
                companySumAdapter = null;
                setCompanies();
            }
        } else {
            // restoreSearch reads the screen metrics through getActivity, which is attached by
            // this callback.
            restoreSearch(MainRoot.searchWrapper, MainRoot.editText, MainRoot.searchToggleImage, MainRoot.searchBox);
        }

        super.onActivityCreated(viewStateBundle);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Cancel any remaining pending requests from queue
        ApplicationController.getInstance().cancelPendingRequests("searchQueue");
        // The field lives in MainRoot and outlives this view; removing the watcher here pairs with
        // the add in onCreateView.
        MainRoot.editText.removeTextChangedListener(searchWatcher);

        // Save current state of the Search data for onActivityCreated
        savedState = saveState();

        // Close & reset search UI
        closeSearch(MainRoot.searchWrapper, MainRoot.editText, MainRoot.searchToggleImage, MainRoot.searchBox, MainRoot.searchWrapperWidth);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    // Save state
    private Bundle saveState() {
        // Only lists that were ever loaded are stored. Keys missing from the Bundle tell
        // onActivityCreated which kinds to skip. A list loaded with zero rows is still stored.
        Bundle state = new Bundle();
        if (orderSums != null) {
            state.putParcelableArrayList("savedOrderSums", orderSums);
        }
        if (driverSums != null) {
            state.putParcelableArrayList("savedDriverSums", driverSums);
        }
        if (tractorSums != null) {
            state.putParcelableArrayList("savedTractorSums", tractorSums);
        }
        if (trailerSums != null) {
            state.putParcelableArrayList("savedTrailerSums", trailerSums);
        }
        if (carrierSums != null) {
            state.putParcelableArrayList("savedCarrierSums", carrierSums);
        }
        if (companySums != null) {
            state.putParcelableArrayList("savedCompanySums", companySums);
        }
        return state;
    }

    /**
     * Receives the reply for both first-page and next-page requests. Whether to replace or append
     * is decided later by the reqType field.
     */
    @Override
    public void success(JSONObject result, int requestType) {
        boardProgress.setVisibility(View.GONE);

        // Handle Data
        JSONArray jsonArray = null;

        try {
            // The result rows sit under the "data" key of the reply.
            jsonArray = result.getJSONArray("data");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Picks the result kind from the first homeMenuList entry that MainRoot.currentSection
        // contains. For example, if only entry 2 is contained, currentConfig is 2 and tractors
        // load; with no match it stays 0 and orders load. It is worked out again on every reply.
        currentConfig = 0;
        for (int cc = 0; cc < homeMenuList.length; cc++) {
            if (MainRoot.currentSection.contains(homeMenuList[cc])) {
                currentConfig = cc;
                break;
            }
        }

        // Find the next page link, if any
        try {
            JSONArray jsonLinks = result.getJSONArray("links");
            if (jsonLinks != null) {
                // pageURL is the href of the link whose rel contains "nextPage", wherever it
                // stands in links, or null without one. If the response has no links array,
                // getJSONArray throws and pageURL keeps whatever it held before.
                pageURL = null;
                for (int k = 0; k < jsonLinks.length(); k++) {
                    JSONObject jsonLinksObj = jsonLinks.getJSONObject(k);
                    if (jsonLinksObj.get("rel").toString().contains("nextPage")) {
                        pageURL = jsonLinksObj.get("href").toString();
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Parse & then load data into view
        if (jsonArray.length() == 0) {
            // The label shows for any empty page, but loadBoardData still runs, so an empty first
            // page also clears the list, while an empty later page adds nothing.
            noResults.setVisibility(View.VISIBLE);
        }

        loadBoardData(jsonArray);

    }

    @Override
    public void error(VolleyError error) {
        boardProgress.setVisibility(View.GONE);

        String failMessage = "Request Failed";
        Toast toast = null;

        // HTTP 417 is reported as an expired session. Any other failure, including one with no
        // response at all, gets the generic text.
        if (error.networkResponse != null && error.networkResponse.statusCode == 417) {
            failMessage = "Session Expired";
        }

        // Built on the application context from the attached activity.
        toast = Toast.makeText(getActivity()
                        .getApplicationContext(),
                failMessage, Toast.LENGTH_LONG);
        toast.show();
        toast.setGravity(Gravity.TOP
                | Gravity.LEFT, 0, 0);
    }

    /**
     * Routes rows by currentConfig and reqType: a first page replaces the list through a load
     * method, and a later page appends through an update method. A currentConfig outside 0 to 5,
     * possible when homeMenuList has more than six entries, drops the rows.
     */
    public void loadBoardData(JSONArray jsonArray) {

        switch(currentConfig) {
            case 0: {
                if (reqType == initialCall) {
                    loadOrders(jsonArray);
                }
                else {
                    updateOrders(jsonArray);
                }
            }
            break;
            case 1: {
                if (reqType == initialCall) {
                    loadDrivers(jsonArray);
                }
                else {
                    updateDrivers(jsonArray);
                }
            }
            break;
            case 2: {
                if (reqType == initialCall) {
                    loadTractors(jsonArray);
                }
                else {
                    updateTractors(jsonArray);
                }
            }
            break;
            case 3: {
                if (reqType == initialCall) {
                    loadTrailers(jsonArray);
                }
                else {
                    updateTrailers(jsonArray);
                }
            }
            break;
            case 4: {
                if (reqType == initialCall) {
                    loadCarriers(jsonArray);
                }
                else {
                    updateCarriers(jsonArray);
                }
            }
            break;
            case 5: {
                if (reqType == initialCall) {
                    loadCompanies(jsonArray);
                }
                else {
                    updateCompanies(jsonArray);
                }
            }
            break;
            default:
        }
    }

    // Load Order Boards
    public void loadOrders(JSONArray jsonArray) {

        // The same list object that setOrders handed to its adapter is cleared and refilled, so on
        // later searches setOrders only has to notify that adapter.
        if (orderSums == null) {
            orderSums = new ArrayList<OrderSum>();
        }
        else {
            orderSums.clear();
        }

        // Also read by updateOrders, which creates no Gson of its own, so a next page can only be
        // parsed after some first page has loaded.
        gson = new Gson();

        for (int i = 0; i < jsonArray.length(); i++) {

            try
            {
                // A row that is not a JSON object throws here and is skipped; the other rows still
                // load.
                JSONObject c = jsonArray.getJSONObject(i);

                orderSum = gson.fromJson(c.toString(), OrderSum.class);
                orderSums.add(orderSum);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        setOrders();
    }

    /**
     * Builds the adapter and click listener once per view. After that, a new first page only
     * notifies the adapter.
     */
    public void setOrders() {
        // Bind data to List
        if (orderSumAdapter == null) {
            // Posting is off unless the preference has been set to true.
            SharedPreferences userPrefs = getActivity().getSharedPreferences("TMWPrefs", Context.MODE_PRIVATE);
            boolean canPostToFreightBoard = userPrefs.getBoolean("FreightBoardPosting", false);

            // The posting preference is read only when the adapter is built, so a change shows
            // after the view is next rebuilt.
            orderSumAdapter = new OrderSumAdapter(getActivity(),
                    R.layout.order_sum_list, orderSums, canPostToFreightBoard);
            categoryMenuListView.setAdapter(orderSumAdapter);
            categoryMenuListView
                    .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent,
                                                View v, int position, long id) {

                            // Use OrderDetail Fragment for ListView Item
                            OrderDetail newFragment = new OrderDetail();
                            Bundle args = new Bundle();
                            // The list index comes from the clicked row view's id, not from the
                            // position argument. OrderDetail receives only the order header
                            // number.
                            args.putInt("selectedOrderHDR", orderSums.get(v.getId()).orderHeaderNumber);
                            newFragment.setArguments(args);

                            // Replace whatever is in the fragment_container view with this fragment,
                            // and add the transaction to the back stack so the user can navigate back
                            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                            transaction.setCustomAnimations(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
                            // replace plus addToBackStack destroys this fragment's view but keeps
                            // the instance. That is why onDestroyView saves the lists, and why
                            // Back shows them again.
                            transaction.replace(R.id.mainContent, newFragment, "Search");
                            transaction.addToBackStack("Search");

                            // Hides the keyboard opened by restoreSearch before the detail screen
                            // slides in.
                            hideSoftKeyboard();

                            transaction.commit();
                        }

                    });

        } else {
            orderSumAdapter.notifyDataSetChanged();
        }
    }

    // Load Driver Boards
    public void loadDrivers(JSONArray jsonArray) {
        // Same replace-in-place flow as loadOrders, for drivers.
        if (driverSums == null) {
            driverSums = new ArrayList<DriverSum>();
        }
        else {
            driverSums.clear();
        }

        gson = new Gson();

        // Iterate JSONArray -> Get JSONObject -> Add each to Content List
        for (int i = 0; i < jsonArray.length(); i++) {

            try
            {
                JSONObject c = jsonArray.getJSONObject(i);
                driverSum = gson.fromJson(c.toString(), DriverSum.class);
                driverSums.add(driverSum);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        setDrivers();
    }

    /**
     * Unlike setOrders, this reads no posting preference and uses the shared home_list_item row
     * layout.
     */
    public void setDrivers() {
        // Bind data to List
        if (driverSumAdapter == null) {

            driverSumAdapter = new DriverSumAdapter(getActivity(),
                    R.layout.home_list_item, driverSums);
            categoryMenuListView.setAdapter(driverSumAdapter);
            categoryMenuListView
                    .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent,
                                                View v, int position, long id) {

                            // driverSums is read at click time, so the row found is the one at
                            // that index in the current results.
                            DriverSum clickedDriver = driverSums.get(v.getId());

                            // Use CustomEntityView Fragment for ListView Item
                            CustomEntityView newFragment = new CustomEntityView();
                            Bundle args = new Bundle();
                            // The detail screen gets the driver's name as title and its driverUrl
                            // to load.
                            newBoardDetails.title = clickedDriver.name;
                            newBoardDetails.url = clickedDriver.driverUrl;
                            args.putParcelable("boardDetails", newBoardDetails);
                            newFragment.setArguments(args);

                            // Replace whatever is in the fragment_container view with this fragment,
                            // and add the transaction to the back stack so the user can navigate back
                            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                            transaction.setCustomAnimations(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
                            transaction.replace(R.id.mainContent, newFragment, "Search");

                            hideSoftKeyboard();

                            // addToBackStack comes after hideSoftKeyboard here, unlike in
                            // setOrders; both only need to come before commit.
                            transaction.addToBackStack("Search");
                            transaction.commit();

                        }

                    });

        } else {
            driverSumAdapter.notifyDataSetChanged();
        }
    }

    // Load Tractor Boards
    public void loadTractors(JSONArray jsonArray) {
        // Same flow as loadOrders, for tractors; the list is cleared in place so the existing
        // adapter stays valid.
        if (tractorSums == null) {
            tractorSums = new ArrayList<TractorSum>();
        }
        else {
            tractorSums.clear();
        }

        gson = new Gson();

        // Iterate JSONArray -> Get JSONObject -> Add each to Content List
        for (int i = 0; i < jsonArray.length(); i++) {

            try
            {
                JSONObject c = jsonArray.getJSONObject(i);
                tractorSum = gson.fromJson(c.toString(), TractorSum.class);
                tractorSums.add(tractorSum);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        setTractors();
    }

    public void setTractors() {
        // Bind data to List
        if (tractorSumAdapter == null) {

            tractorSumAdapter = new TractorSumAdapter(getActivity(),
                    R.layout.home_list_item, tractorSums);
            categoryMenuListView.setAdapter(tractorSumAdapter);
            categoryMenuListView
                    .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent,
                                                View v, int position, long id) {

                            // The index comes from the row view's id, as in the other lists.
                            TractorSum clickedTractor = tractorSums.get(v.getId());

                            // Use CustomEntityView Fragment for ListView Item
                            CustomEntityView newFragment = new CustomEntityView();
                            Bundle args = new Bundle();
                            newBoardDetails.title = clickedTractor.name;
                            // Tractors link through tractorUrl.
                            newBoardDetails.url = clickedTractor.tractorUrl;
                            args.putParcelable("boardDetails", newBoardDetails);
                            newFragment.setArguments(args);

                            // Replace whatever is in the fragment_container view with this fragment,
                            // and add the transaction to the back stack so the user can navigate back
                            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                            transaction.setCustomAnimations(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
                            transaction.replace(R.id.mainContent, newFragment, "Search");

                            hideSoftKeyboard();

                            transaction.addToBackStack("Search");
                            transaction.commit();

                        }

                    });

        } else {
            tractorSumAdapter.notifyDataSetChanged();
        }
    }

    // Load Trailer Boards
    public void loadTrailers(JSONArray jsonArray) {
        // Same flow as loadOrders, for trailers.
        if (trailerSums == null) {
            trailerSums = new ArrayList<TrailerSum>();
        }
        else {
            trailerSums.clear();
        }

        gson = new Gson();

        // Iterate JSONArray -> Get JSONObject -> Add each to Content List
        for (int i = 0; i < jsonArray.length(); i++) {

            try
            {
                JSONObject c = jsonArray.getJSONObject(i);
                trailerSum = gson.fromJson(c.toString(), TrailerSum.class);
                trailerSums.add(trailerSum);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        setTrailers();
    }

    public void setTrailers() {
        // Bind data to List
        if (trailerSumAdapter == null) {

            trailerSumAdapter = new TrailerSumAdapter(getActivity(),
                    R.layout.home_list_item, trailerSums);
            categoryMenuListView.setAdapter(trailerSumAdapter);
            categoryMenuListView
                    .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent,
                                                View v, int position, long id) {

                            TrailerSum clickedTrailer = trailerSums.get(v.getId());

                            // Use CustomEntityView Fragment for ListView Item
                            CustomEntityView newFragment = new CustomEntityView();
                            Bundle args = new Bundle();
                            newBoardDetails.title = clickedTrailer.name;
                            // Trailers link through trailerUrl.
                            newBoardDetails.url = clickedTrailer.trailerUrl;
                            args.putParcelable("boardDetails", newBoardDetails);
                            newFragment.setArguments(args);

                            // Replace whatever is in the fragment_container view with this fragment,
                            // and add the transaction to the back stack so the user can navigate back
                            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                            transaction.setCustomAnimations(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
                            transaction.replace(R.id.mainContent, newFragment, "Search");

                            hideSoftKeyboard();

                            transaction.addToBackStack("Search");
                            transaction.commit();

                        }

                    });

        } else {
            trailerSumAdapter.notifyDataSetChanged();
        }
    }

    // Load Carrier Boards
    public void loadCarriers(JSONArray jsonArray) {
        // Same flow as loadOrders, for carriers.
        if (carrierSums == null) {
            carrierSums = new ArrayList<CarrierSum>();
        }
        else {
            carrierSums.clear();
        }

        gson = new Gson();

        // Iterate JSONArray -> Get JSONObject -> Add each to Content List
        for (int i = 0; i < jsonArray.length(); i++) {

            try
            {
                JSONObject c = jsonArray.getJSONObject(i);
                carrierSum = gson.fromJson(c.toString(), CarrierSum.class);
                carrierSums.add(carrierSum);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        setCarriers();
    }

    public void setCarriers() {
        // Bind data to List
        if (carrierSumAdapter == null) {

            carrierSumAdapter = new CarrierSumAdapter(getActivity(),
                    R.layout.home_list_item, carrierSums);
            categoryMenuListView.setAdapter(carrierSumAdapter);
            categoryMenuListView
                    .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent,
                                                View v, int position, long id) {

                            CarrierSum clickedCarrier = carrierSums.get(v.getId());

                            // Use CustomEntityView Fragment for ListView Item
                            CustomEntityView newFragment = new CustomEntityView();
                            Bundle args = new Bundle();
                            newBoardDetails.title = clickedCarrier.name;
                            // Carriers link through carrierUrl.
                            newBoardDetails.url = clickedCarrier.carrierUrl;
                            args.putParcelable("boardDetails", newBoardDetails);
                            newFragment.setArguments(args);

                            // Replace whatever is in the fragment_container view with this fragment,
                            // and add the transaction to the back stack so the user can navigate back
                            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                            transaction.setCustomAnimations(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
                            transaction.replace(R.id.mainContent, newFragment, "Search");

                            hideSoftKeyboard();

                            transaction.addToBackStack("Search");
                            transaction.commit();

                        }

                    });

        } else {
            carrierSumAdapter.notifyDataSetChanged();
        }
    }

    // Load Company Boards
    public void loadCompanies(JSONArray jsonArray) {
        // Same flow as loadOrders, for companies.
        if (companySums == null) {
            companySums = new ArrayList<CompanySum>();
        }
        else {
            companySums.clear();
        }

        gson = new Gson();

        // Iterate JSONArray -> Get JSONObject -> Add each to Content List
        for (int i = 0; i < jsonArray.length(); i++) {

            try
            {
                JSONObject c = jsonArray.getJSONObject(i);
                companySum = gson.fromJson(c.toString(), CompanySum.class);
                companySums.add(companySum);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        setCompanies();
    }

    public void setCompanies() {
        // Bind data to List
        if (companySumAdapter == null) {

            companySumAdapter = new CompanySumAdapter(getActivity(),
                    R.layout.home_list_item, companySums);
            categoryMenuListView.setAdapter(companySumAdapter);
            categoryMenuListView
                    .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent,
                                                View v, int position, long id) {

                            CompanySum clickedCompany = companySums.get(v.getId());

                            // Use CustomEntityView Fragment for ListView Item
                            CustomEntityView newFragment = new CustomEntityView();
                            Bundle args = new Bundle();
                            newBoardDetails.title = clickedCompany.name;
                            // Companies link through customerUrl.
                            newBoardDetails.url = clickedCompany.customerUrl;
                            args.putParcelable("boardDetails", newBoardDetails);
                            newFragment.setArguments(args);

                            // Replace whatever is in the fragment_container view with this fragment,
                            // and add the transaction to the back stack so the user can navigate back
                            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                            transaction.setCustomAnimations(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
                            transaction.replace(R.id.mainContent, newFragment, "Search");

                            hideSoftKeyboard();

                            transaction.addToBackStack("Search");
                            transaction.commit();

                        }

                    });

        } else {
            companySumAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Appends a next page to orderSums. It needs loadOrders to have run first, because gson,
     * orderSums and orderSumAdapter are all created on that path. For example, a first page of 10
     * rows plus a next page of 10 gives 20 rows.
     */
    public void updateOrders(JSONArray jsonArray) {
        for (int i = 0; i < jsonArray.length(); i++) {

            try
            {
                JSONObject c = jsonArray.getJSONObject(i);
                orderSum = gson.fromJson(c.toString(), OrderSum.class);
                orderSums.add(orderSum);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        orderSumAdapter.notifyDataSetChanged();
    }

    /**
     * Appends to driverSums; it relies on loadDrivers having created the list and adapter and on
     * some load method having set gson.
     */
    public void updateDrivers(JSONArray jsonArray) {
        for (int i = 0; i < jsonArray.length(); i++) {

            try
            {
                JSONObject c = jsonArray.getJSONObject(i);
                driverSum = gson.fromJson(c.toString(), DriverSum.class);
                driverSums.add(driverSum);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        driverSumAdapter.notifyDataSetChanged();
    }

    /**
     * Appends to tractorSums under the same preconditions as the other update methods.
     */
    public void updateTractors(JSONArray jsonArray) {
        for (int i = 0; i < jsonArray.length(); i++) {

            try
            {
                JSONObject c = jsonArray.getJSONObject(i);
                tractorSum = gson.fromJson(c.toString(), TractorSum.class);
                tractorSums.add(tractorSum);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        tractorSumAdapter.notifyDataSetChanged();
    }

    /**
     * Appends to trailerSums; an empty page adds nothing but still notifies.
     */
    public void updateTrailers(JSONArray jsonArray) {
        for (int i = 0; i < jsonArray.length(); i++) {

            try
            {
                JSONObject c = jsonArray.getJSONObject(i);
                trailerSum = gson.fromJson(c.toString(), TrailerSum.class);
                trailerSums.add(trailerSum);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        trailerSumAdapter.notifyDataSetChanged();
    }

    /**
     * Appends to carrierSums; a row that is not an object is skipped, as in the load methods.
     */
    public void updateCarriers(JSONArray jsonArray) {
        for (int i = 0; i < jsonArray.length(); i++) {

            try
            {
                JSONObject c = jsonArray.getJSONObject(i);
                carrierSum = gson.fromJson(c.toString(), CarrierSum.class);
                carrierSums.add(carrierSum);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        carrierSumAdapter.notifyDataSetChanged();
    }

    /**
     * Appends to companySums; the earlier rows stay in place ahead of the new ones.
     */
    public void updateCompanies(JSONArray jsonArray) {
        for (int i = 0; i < jsonArray.length(); i++) {

            try
            {
                JSONObject c = jsonArray.getJSONObject(i);
                companySum = gson.fromJson(c.toString(), CompanySum.class);
                companySums.add(companySum);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        companySumAdapter.notifyDataSetChanged();
    }

    // Request the next page of results, if there is one
    public void customLoadMoreDataFromApi(int offset) {

        // pageURL is null when the last response gave no next page, or while a new search is on
        // its way, so scrolling past the end does nothing and the awaited answer still replaces
        // the list.
        if (pageURL != null) {
            // Set before sending so the reply appends. A fresh search started in the meantime sets
            // it back to the first-page kind.
            reqType = subsequentCall;
            // Make API CAll for SubSequent Page
            try {
                // The server's link is used exactly as given, with no encoding and no page number
                // added here.
                apiHelpers.simpleJsonObjectReq(Request.Method.GET, pageURL, getActivity(),
                        "searchQueue", this, reqType);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Hides the keyboard only when the focused view is an EditText, and takes the window token
     * from MainRoot.editText whichever EditText holds focus.
     */
    private void hideSoftKeyboard() {
        if(getActivity().getCurrentFocus()!=null && getActivity().getCurrentFocus() instanceof EditText){
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(MainRoot.editText.getWindowToken(), 0);
        }
    }

    // Close search textbox visually
    public void closeSearch(View wrapperView, EditText editText, ImageView toggleImage, View searchBox, int defaultSearchWrapperWidth) {

        // Toggle "X" to mag image
        editText.setVisibility(View.GONE);
        // The toggle icon goes back to the magnifying glass and is then hidden along with the
        // field.
        toggleImage.setImageResource(R.drawable.magnifyingglass);
        toggleImage.setVisibility(View.GONE);

        // Reset width & BG Color
        wrapperView.getLayoutParams().width = defaultSearchWrapperWidth;
        // The wrapper width comes from the caller; onDestroyView passes
        // MainRoot.searchWrapperWidth.
        wrapperView.setBackgroundColor(getResources().getColor(R.color.black));
        // Records the closed state in MainRoot; restoreSearch sets it back to true.
        MainRoot.bgToggled = false;
    }

    // Open search textbox visually
    public void restoreSearch(View wrapperView, EditText editText, ImageView toggleImage, View searchBox) {

        // Show search box
        searchBox.setVisibility(View.VISIBLE);

        // Set BG Color & toggle exit image
        wrapperView.setBackgroundColor(getResources().getColor(R.color.lightblue));
        // The close icon marks the open state, which closeSearch undoes.
        toggleImage.setImageResource(R.drawable.close);

        // Set proper dimensions for box
        DisplayMetrics displaymetrics = new DisplayMetrics();
        // Reads the default display's width in pixels.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int width = displaymetrics.widthPixels;

        wrapperView.getLayoutParams().width = width;    // stretch the wrapper to the full screen width
        editText.setVisibility(View.VISIBLE);
        // The field takes focus before showSoftInput is called. SHOW_IMPLICIT marks the request as
        // not coming directly from the user.
        editText.requestFocus();
        editText.setHint("Enter Search");
        MainRoot.imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        MainRoot.bgToggled = true;
    }

}
