package com.app.TMW.dxy.tmw;

import android.app.Activity;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ProgressBar;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Drives a city autocomplete from a remote keyword search. The cities list is shared with the
 * adapter, and the dropdown position indexes straight into it.
 */
public class Cities implements apiHelpers.JsonObjectListener {

    ArrayList<City> cities = new ArrayList<>();
    CitiesAdapter adapter;
    AutoCompleteTextView cityAutocomplete;
    Boolean isSelected = false;
    City selectedCity;
    Activity mActivity;
    ProgressBar cityProgress;
    City tempCity;
    String json;


    public Cities(Activity activity,AutoCompleteTextView cityAutoComplete, ProgressBar spinner) {
        mActivity = activity;
        cityAutocomplete = cityAutoComplete;
        cityProgress = spinner;
        linkUpCities();
    }



    /*########################################################################
* Get City List
########################################################################*/
    public void getCities(String searchCriteria) {
        // Cleared first so that results from the previous search do not mix with the new ones,
        // because processCities only appends. The adapter is told, so no row of the old list is
        // left to tap.
        cities.clear();
        adapter.notifyDataSetChanged();
        //cancel Requests
        ApplicationController.getInstance().getRequestQueue().cancelAll("citySearch");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("nameStateCountyDisplay", "true");
        json = params.toString();
        // Escaped as one path segment: "fort worth" becomes "fort%20worth", and characters such as
        // "/", "?", "#" and "&" are sent as text.
        String cleanSearch = Uri.encode(searchCriteria);
        // Asks for the first page only, at most 20 matches.
        String remoteUrl = MainRoot.getRemoteUrl(mActivity) + "city/keywordSearch/" + cleanSearch + "?page=1&pageSize=20";
        try {
            apiHelpers.complexJsonObjectReq(Request.Method.POST, remoteUrl, mActivity, "citySearch", this, 0, json);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * Appends every entry of "data" to cities, sorts by name, then binds the adapter and hides the
     * spinner. A missing "data" key jumps to the catch, which leaves the spinner visible.
     */
    public void processCities(JSONObject response) {
        Gson gson = new Gson();

        try {
            JSONArray jsonCities = response.getJSONArray("data");

            if(jsonCities != null) {

                for (int i = 0; i < jsonCities.length(); i++) {
                    JSONObject currentCity = jsonCities.getJSONObject(i);
                    tempCity = gson.fromJson(currentCity.toString(), City.class);
                    cities.add(tempCity);
                }


            }
            // This order is what the dropdown shows and what onItemClick indexes by position.
            Collections.sort(cities, new SequenceCitySort());
            adapter.notifyDataSetChanged();
            adapter = new CitiesAdapter(mActivity, R.layout.fragment_citylist, cities);
            cityAutocomplete.setAdapter(adapter);
            cityProgress.setVisibility(View.GONE);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        catch (NullPointerException e) {
            e.printStackTrace();
        }


    }

    /**
     * Called once from the constructor. It binds the adapter and attaches the typing watcher and
     * the item click handler.
     */
    public void linkUpCities() {
        adapter = new CitiesAdapter(mActivity, R.layout.fragment_citylist, cities);
        cityAutocomplete.setAdapter(adapter);

        // Debounces typing so that each keystroke cancels the search scheduled by the last one. A
        // request is sent only after a 500 ms pause, so "dal" typed quickly sends one search.
        final TextWatcher cityWatcher = new TextWatcher() {
            // Delay before showing value when user stops typing
            private final long DELAY = 500;

            private Timer timer = new Timer();
            private TimerTask pendingSearch;

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1,
                                          int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1,
                                      int i2) {
            }

            @Override
            public void afterTextChanged(final Editable searchString) {
                // Any edit marks the selection as stale, but selectedCity keeps its last value.
                isSelected = false;

                // drop the search scheduled by the previous keystroke
                if (pendingSearch != null) {
                    pendingSearch.cancel();
                }
                pendingSearch = new TimerTask() {
                    @Override
                    public void run() {
                        // Timer tasks run on a background thread, and views may only be touched on
                        // the UI thread.
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Text shorter than the view's threshold sends nothing and leaves
                                // the previous list in place, and so does the text of a city
                                // picked from the list.
                                if(!isSelected && cityAutocomplete.enoughToFilter() == true) {
                                    cityProgress.setVisibility(View.VISIBLE);
                                    // Reads the text at fire time, not when the task was
                                    // scheduled.
                                    getCities(cityAutocomplete.getText().toString());
                                }

                            }

                        });
                    }
                };
                timer.schedule(pendingSearch, DELAY);
            }
        };
        cityAutocomplete.addTextChangedListener(cityWatcher);
        cityAutocomplete.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            // A separate timer, used only to re-attach the watcher one second after a pick.
            private Timer timer = new Timer();
            // Delay before the text listener is re-added after a selection
            private final long DELAY = 1000;

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id)
            {
                // Assumes the adapter shows cities in list order, so that position matches the
                // index.
                selectedCity = cities.get(position);
                String result = cities.get(position).name + ", " + cities.get(position).state;
                // setText still runs the watcher here, which clears isSelected, so the flag is set
                // again at the end of this handler, and the search that setText scheduled then
                // sends nothing.
                cityAutocomplete.setText(result);

                //unregister the listener
                cityAutocomplete.removeTextChangedListener(cityWatcher);

                //After a delay, re add the listener so we can start sending requests
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                //re add listener
                                cityAutocomplete.addTextChangedListener(cityWatcher);
                            }
                        });
                    }
                }, DELAY);
                //let the rest of the code know we have something selected
                isSelected = true;
            }
        });
    }

    @Override
    public void success(JSONObject response, int reqType) {
        // Only reqType 0 is handled, and it routes to processCities.
        switch (reqType) {
            case 0:
                processCities(response);
                break;
        }
    }

    @Override
    public void error(VolleyError error) {

    }

    /**
     * Orders cities by name, ignoring case, so "austin" and "Austin" sort together. A null name
     * throws.
     */
    public class SequenceCitySort implements Comparator<City> {
        @Override
        public int compare(City f1, City f2) {
            return f1.name.compareToIgnoreCase(f2.name);
        }
    }
}
