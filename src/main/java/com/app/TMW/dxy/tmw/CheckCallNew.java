/*
 * A form screen for adding a check call. The user picks a date and time through picker dialogs,
 * types a city whose matches are fetched from the server into an autocomplete list, and writes a
 * comment. The form is then posted as JSON, and after success the screen returns to the one before
 * it. The fields mYear through mMinute hold the chosen moment, which the pickers, both labels and
 * the post all share. isSelected and selectedCity tie a pick from the list to the post. The
 * request type 0 or 1 routes each server reply in success. Fragment arguments must be set before
 * posting or going back, because both read them.
 */
package com.app.TMW.dxy.tmw;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the JSON listener for both of its requests, so every server reply arrives
 * through success or error on this instance.
 */
public class CheckCallNew extends Fragment implements apiHelpers.JsonObjectListener {

    /**
     * Bundle keys for the fragment arguments. postCheckCall reads the leg, stop and asset entries,
     * and backToLegDetail copies them into a new bundle.
     */
    static final String ARG_lgh_number = "selectedLGHNumber";
    static final String ARG_stop_number = "selectedStopNumber";
    static final String ARG_stop_url = "selectedStopURL";
    static final String ARG_assetType = "selectedAssetType";
    static final String ARG_assetId = "selectedAssetId";
    static final String ARG_lastOpened = "selectedLayout";

    TextView setDate;
    TextView setTime;
    TableRow timeRow;
    TableRow dateRow;
    EditText setComment;
    Button postCheckCall;

    City tempCity;
    String remoteUrl;
    String json;
    View mainView;
    Typeface typeFaceRegular;
    Typeface typefaceBold;
    Typeface typefaceConRegular;
    Typeface typefaceConBold;
    TimePickerDialog tpd;
    CitiesAdapter adapter;
    City selectedCity;
    /**
     * Captured once when the fragment object is built. The five fields below are seeded from it,
     * so the form starts at the moment of construction, not the moment the view is shown.
     */
    Calendar c = Calendar.getInstance();
    int mYear = c.get(Calendar.YEAR);
    int mMonth = c.get(Calendar.MONTH);
    int mDay = c.get(Calendar.DAY_OF_MONTH);
    int mHour = c.get(Calendar.HOUR_OF_DAY);
    int mMinute = c.get(Calendar.MINUTE);
    ProgressBar citySpinner;
    ProgressBar postProgress;
    AutoCompleteTextView cityAutocomplete;
    /**
     * Backs the autocomplete adapter. getCities empties it before each search and processCities
     * fills it, so onItemClick positions index straight into it.
     */
    ArrayList<City> cities= new ArrayList<City>();
    CheckCallPost checkCallPost;
    /**
     * True only from a pick in the list until the next text change. postCheckCall refuses to send
     * while it is false.
     */
    Boolean isSelected = false;

    public CheckCallNew() {
    }

    /**
     * Sets no arguments, so the caller must call setArguments before the user can post or go back.
     */
    static CheckCallNew newInstance() {
        return new CheckCallNew();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(MainRoot.customTitle!=null){
            MainRoot.customTitle.setText("Add Check Call");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mainView = inflater.inflate(R.layout.fragment_check_call_new, container, false);

        typeFaceRegular = Typeface.createFromAsset(getActivity().getAssets(), "fonts/proximanovaregular.otf");
        typefaceBold = Typeface.createFromAsset(getActivity().getAssets(), "fonts/proximanovabold.otf");
        typefaceConRegular = Typeface.createFromAsset(getActivity().getAssets(), "fonts/proximanovacondregular.otf");
        typefaceConBold = Typeface.createFromAsset(getActivity().getAssets(), "fonts/proximanovacondsemibold.otf");

        citySpinner = (ProgressBar) mainView.findViewById(R.id.citySpinner);
        citySpinner.setVisibility(View.GONE);
        postProgress = (ProgressBar) mainView.findViewById(R.id.postProgress);
        postProgress.setVisibility(View.GONE);

        cityAutocomplete = (AutoCompleteTextView) mainView.findViewById(R.id.checkCallCityAutoComplete);
        adapter = new CitiesAdapter(getActivity(), R.layout.fragment_citylist, cities);
        cityAutocomplete.setAdapter(adapter);
        // Each edit schedules a search after a 500 ms pause. The view is only touched on the UI
        // thread.
        final TextWatcher cityWatcher = new TextWatcher() {
            private Timer timer = new Timer();
            private final long DELAY = 500; // milliseconds

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(final Editable editable) {
                isSelected = false;

                // Every edit schedules its own task on the one Timer, and earlier tasks are not
                // cancelled, so a burst of typing can start several searches. getCities cancels
                // the earlier in-flight search by its tag, so only the newest request can still
                // deliver.
                timer.schedule(
                    new TimerTask() {
                        @Override
                        public void run() {
                            // TimerTask runs on the Timer's background thread, so view access must
                            // be posted to the UI thread. Once the screen is left there is no
                            // activity, and the search is dropped.
                            if (getActivity() == null) {
                                return;
                            }
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Searches only once the text reaches the view's completion
                                    // threshold; shorter input shows no spinner and sends no
                                    // request. The text of a city picked from the list is no
                                    // search.
                                    if(!isSelected && cityAutocomplete.enoughToFilter()){
                                        citySpinner.setVisibility(View.VISIBLE);
                                        getCities(cityAutocomplete.getText().toString());

                                    }

                                }
                            });
                        }
                    },
                    DELAY
                );
            }
        };
        cityAutocomplete.addTextChangedListener(cityWatcher);
        cityAutocomplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            private Timer timer = new Timer();
            private final long DELAY = 1000; // milliseconds
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The click position indexes the adapter, and the adapter is built over cities, so
                // the same index picks the matching City object.
                selectedCity = cities.get(i);
                String result = cities.get(i).name + ", " + cities.get(i).state;
                cityAutocomplete.setText(result);
                // Detach the watcher so that edits right after the pick start no new search
                cityAutocomplete.removeTextChangedListener(cityWatcher);

                // After one second the watcher is attached again on the UI thread, so later typing
                // searches again. If the screen is gone by then, it stays detached.
                timer.schedule(
                        new TimerTask() {
                            @Override
                            public void run() {
                                if (getActivity() == null) {
                                    return;
                                }
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        cityAutocomplete.addTextChangedListener(cityWatcher);
                                    }
                                });
                            }
                        },
                        DELAY
                );

                // This must stay after setText: the watcher is still attached when setText runs,
                // so its afterTextChanged clears isSelected. Setting the flag last leaves the
                // selection marked valid, and the search that setText scheduled then sends nothing.
                isSelected = true;
            }
        });



        setTime = (TextView) mainView.findViewById(R.id.checkCallSetTime);
        timeRow = (TableRow) mainView.findViewById(R.id.checkCallTimeRow);
        dateRow = (TableRow) mainView.findViewById(R.id.checkCallDateRow);
        setDate = (TextView) mainView.findViewById(R.id.checkCallSetDate);
        setComment = (EditText) mainView.findViewById(R.id.checkCallSetComment);
        postCheckCall = (Button) mainView.findViewById(R.id.postCheckCallButton);

        // Tapping either row opens its picker. The chosen values flow back through mHour/mMinute
        // or mYear/mMonth/mDay into the labels.
        timeRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTimeDialogue();
            }
        });

        dateRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDateDialogue();
            }
        });

        postCheckCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A JSONException raised while building or sending the post is only printed. The
                // button stays as it was, and no toast appears.
                try {
                    postCheckCall();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });


        // The labels first show the moment captured in the field initializers, and the user can
        // then change it with the pickers.
        formatDate(mYear, mMonth, mDay);
        formatTime(mHour, mMinute);

        setFonts();

        return mainView;
    }

    public void setFonts(){
        setDate.setTypeface(typeFaceRegular);
        setTime.setTypeface(typeFaceRegular);
        setComment.setTypeface(typeFaceRegular);
        cityAutocomplete.setTypeface(typeFaceRegular);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(MainRoot.customTitle!=null){
            MainRoot.customTitle.setText("Add Check Call");
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        MainRoot.customTitle.setText("Add Check Call");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();


        // Both request tags are cancelled, so no reply reaches this fragment after it is
        // destroyed.
        ApplicationController.getInstance().getRequestQueue().cancelAll("checkCallCitySearch");
        ApplicationController.getInstance().getRequestQueue().cancelAll("postCheckCall");
    }


    public void setTimeDialogue(){
        // The dialog opens on the currently held hour and minute. Passing false selects the
        // 12-hour picker layout.
        tpd = new TimePickerDialog(getActivity(),
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        // The fields are stored before formatting, so formatDate and postCheckCall
                        // see the new time as well.
                        mHour = hourOfDay;
                        mMinute = minute;
                        formatTime(hourOfDay, minute);
                    }
                }, mHour, mMinute, false);
        tpd.show();
    }

    public void formatTime(int hourOfDay, int minute ){
        // The time is placed on the held day, so the label is derived from the full chosen moment.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, mYear);
        cal.set(Calendar.MONTH, mMonth);
        cal.set(Calendar.DAY_OF_MONTH, mDay);
        cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
        cal.set(Calendar.MINUTE, minute);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        Date date = cal.getTime();
        Format formatter;
        // Shows a 12-hour clock with an AM/PM marker. For example, hour 14 and minute 5 show as
        // "02:05 PM" in an English locale.
        formatter = new SimpleDateFormat("hh:mm a");
        String formattedTime = formatter.format(date);
        setTime.setText(formattedTime);
    }

    public void setDateDialogue(){
        final DatePickerDialog dpd;
        dpd = new DatePickerDialog(getActivity(),
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        // monthOfYear is zero-based, like Calendar.MONTH, so it can be stored and
                        // later passed back to cal.set with no offset.
                        mYear = year;
                        mMonth = monthOfYear;
                        mDay = dayOfMonth;
                        formatDate(year, monthOfYear, dayOfMonth);
                    }
                }, mYear, mMonth, mDay);
        dpd.show();
    }

    public void formatDate(int year, int monthOfYear, int dayOfMonth){
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, monthOfYear);
        cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        cal.set(Calendar.HOUR_OF_DAY, mHour);
        cal.set(Calendar.MINUTE, mMinute);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        Date date = cal.getTime();
        Format formatter;
        // Gives a short month name, a two-digit day and a four-digit year. For example, month
        // index 0 and day 5 give "Jan 05, " followed by the year in an English locale.
        formatter = new SimpleDateFormat("LLL dd, yyyy");
        String formattedDate = formatter.format(date);
        setDate.setText(formattedDate);
    }

    /**
     * A standalone picker that defaults to the current time and follows the device's 24-hour
     * setting. Its callback body is empty, so a choice made in it changes no state here.
     */
    public static class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current time as the default values for the picker
            final Calendar c = Calendar.getInstance();
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);

            // Create a new instance of TimePickerDialog and return it
            return new TimePickerDialog(getActivity(), this, hour, minute,
                    DateFormat.is24HourFormat(getActivity()));
        }

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        }
    }

    /**
     * A standalone picker that defaults to today. Its onDateSet body is empty, so a choice made in
     * it changes no state here.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener{
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), this, year, month, day);

        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
        }
    }


    public void getCities(String searchCriteria){
        // The list is emptied before the request, so the dropdown has no entries until the
        // response arrives. The adapter is told, so no row of the old list is left to tap.
        cities.clear();
        adapter.notifyDataSetChanged();

        // Any earlier search still in flight is cancelled by tag, so its reply cannot refill the
        // list after this one.
        ApplicationController.getInstance().getRequestQueue().cancelAll("checkCallCitySearch");

        // Each city field name is paired with a flag. The map's toString text is the body sent
        // with the search.
        HashMap<String, Boolean> jsonBVs;
        jsonBVs = new HashMap<>();
        jsonBVs.put("code", true);
        jsonBVs.put("name", true);
        jsonBVs.put("state", true);
        jsonBVs.put("zip", false);
        jsonBVs.put("areaCode", false);
        jsonBVs.put("splc", false);
        jsonBVs.put("county", false);
        jsonBVs.put("region1", false);
        jsonBVs.put("region2", false);
        jsonBVs.put("region3", false);
        jsonBVs.put("region4", false);
        jsonBVs.put("nameStateCountyDisplay", true);
        jsonBVs.put("country", true);
        jsonBVs.put("randCity", false);
        jsonBVs.put("randState", false);
        jsonBVs.put("randCounty", false);
        jsonBVs.put("alkCity", false);
        jsonBVs.put("alkState", false);
        jsonBVs.put("alkCounty", false);
        jsonBVs.put("fuelCreatedFlag", false);
        jsonBVs.put("countyName", false);
        jsonBVs.put("alkCountyName", false);
        jsonBVs.put("timeZoneDelta", false);
        jsonBVs.put("daylightSavings", false);
        json = jsonBVs.toString();
        // Escaped as one path segment: "New York" becomes "New%20York", and characters such as
        // "/", "?", "#" and "&" are sent as text.
        String cleanSearch = Uri.encode(searchCriteria);

        // The base address comes from MainRoot, and the query asks for the first page with a page
        // size of 20.
        remoteUrl = MainRoot.getRemoteUrl(getActivity()) + "city/keywordSearch/" + cleanSearch + "?page=1&pageSize=20";
        try {
            // Request type 0 marks this as a city search, so success routes its reply to
            // processCities.
            apiHelpers.complexJsonObjectReq(Request.Method.POST, remoteUrl, getActivity(), "checkCallCitySearch", this, 0, json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void success(JSONObject response, int reqType) {
        // 0 is the city search from getCities and 1 is the post from postCheckCall. Any other type
        // is ignored. After a post the button is enabled again, whether or not the reply parsed.
        switch(reqType){
            case 0:
                processCities(response);
                break;
            case 1:
                processPostRequest(response);
                postCheckCall.setEnabled(true);
                break;
        }
    }

    @Override
    public void error(VolleyError error) {
        String codeMessage;
        Toast errorResponse;
        Context context;
        // Shows a toast only when the server answered; 417 is reported as an expired session, and
        // every other status as a generic failure. Both progress bars stop on every error.
        postProgress.setVisibility(View.GONE);
        citySpinner.setVisibility(View.GONE);
        // A failure with no server response, such as a lost connection, stops the progress bars
        // and enables the button again, but shows no message.
        if (error.networkResponse != null) {
            switch(error.networkResponse.statusCode){
                case 417:
                    codeMessage = "Session Expired";
                    break;
                default:
                    codeMessage = "Request Failed";
                    break;
            }
            context = getActivity().getApplicationContext();
            errorResponse = Toast.makeText(context, codeMessage, Toast.LENGTH_LONG);
            errorResponse.show();
            errorResponse.setGravity(Gravity.TOP | Gravity.LEFT, 0, 0);
        }
        postCheckCall.setEnabled(true);
    }

    public void processCities(JSONObject response){
        // The spinner is hidden first, so it also stops when the reply fails to parse.
        citySpinner.setVisibility(View.GONE);
        Gson gson = new Gson();
        try{
            // getJSONArray throws a JSONException when "data" is missing or not an array. That
            // exception is caught below, and the list is left as it was.
            JSONArray jsonCities = response.getJSONArray("data");
            if(jsonCities != null) {
                for(int i = 0; i< jsonCities.length(); i++){
                    JSONObject currentCity = jsonCities.getJSONObject(i);
                    // Each element is mapped by Gson onto City by field name and appended after
                    // whatever the list already holds.
                    tempCity = gson.fromJson(currentCity.toString(), City.class);
                    cities.add(tempCity);
                }
            }
            adapter.notifyDataSetChanged();
            // A new adapter over the same list is set, so the dropdown rebuilds from the filled
            // list.
            adapter = new CitiesAdapter(getActivity(), R.layout.fragment_citylist, cities);
            cityAutocomplete.setAdapter(adapter);
        }catch (JSONException e) {
            e.printStackTrace();
        }catch (NullPointerException e){
            e.printStackTrace();
        }
    }

    public void processPostRequest(JSONObject response){
        postProgress.setVisibility(View.GONE);
        String toastPosted = "Checkcall Successfully Posted";
        // Uses the application context, so the toast is not tied to this fragment's lifetime.
        Context toastCore = getActivity().getApplicationContext();
        Toast postedToast;
        postedToast = Toast.makeText(toastCore, toastPosted, Toast.LENGTH_LONG);
        postedToast.show();
        postedToast.setGravity(Gravity.TOP | Gravity.LEFT, 0, 0);
        Timer timer = new Timer();
        // The one-second delay lets the success toast show before the screen is left. The
        // navigation is posted to the UI thread because the Timer runs on its own thread.
        timer.schedule(
                new TimerTask() {
                    @Override
                    public void run() {
                        // Once the user has left the screen there is no activity to go back in.
                        if (getActivity() == null) {
                            return;
                        }
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                backToLegDetail();
                            }
                        });
                    }
                },
                1000
        );
    }

    public void postCheckCall() throws JSONException {
        // A label that still contains its placeholder string resource counts as unfilled, the same
        // as an empty city or comment. Completeness is checked before the selection, so an empty
        // form reports missing fields first.
        Boolean timeText = setTime.getText().toString().contains(getResources().getString(R.string.checkCallSetTime));
        Boolean dateText = setDate.getText().toString().contains(getResources().getString(R.string.checkCallSetDate));
        Boolean cityText = cityAutocomplete.getText().toString().isEmpty();
        Boolean commentText = setComment.getText().toString().isEmpty();

        if(timeText || dateText || cityText || commentText){
            String toastComplete = "Please complete all fields";
            Context toastCore = getActivity().getApplicationContext();
            Toast completeToast;
            completeToast = Toast.makeText(toastCore, toastComplete, Toast.LENGTH_LONG);
            completeToast.show();
            completeToast.setGravity(Gravity.TOP | Gravity.LEFT, 0, 0);
        }else if(!isSelected){
            String toastSelect = "Please select a city from the list";
            Context toastCore = getActivity().getApplicationContext();
            Toast selectToast;
            selectToast = Toast.makeText(toastCore, toastSelect, Toast.LENGTH_LONG);
            selectToast.show();
            selectToast.setGravity(Gravity.TOP | Gravity.LEFT, 0, 0);
        }else{
            checkCallPost = new CheckCallPost();
            // The arguments must be present here. A missing long or int key reads as 0.
            Bundle args = getArguments();
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.YEAR, mYear);
            cal.set(Calendar.MONTH, mMonth);
            cal.set(Calendar.DAY_OF_MONTH, mDay);
            cal.set(Calendar.HOUR_OF_DAY, mHour);
            cal.set(Calendar.MINUTE, mMinute);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            Date date = cal.getTime();
            Format formatter;
            // Gives the year, a two-digit month, an unpadded day and an unpadded 24-hour hour,
            // with 'T' between date and time. For example, hour 9 and minute 5 give "9:05:00"
            // after the T.
            formatter = new SimpleDateFormat("yyyy.LL.d'T'H:mm:ss");
            String finalDate = formatter.format(date);

            checkCallPost.legHeaderNumber = args.getLong(ARG_lgh_number);
            checkCallPost.stopNumber = args.getLong(ARG_stop_number);
            // The argument value is kept only when the picked city has no positive code. The check
            // at the end of this block replaces it otherwise.
            checkCallPost.cityCode = args.getInt("code");
            checkCallPost.checkCallDate = finalDate;
            checkCallPost.assetType = args.getString(ARG_assetType);
            checkCallPost.assetId = args.getString(ARG_assetId);
            if(Math.abs(selectedCity.latitude) > .025 || Math.abs(selectedCity.longitude) > .05){
                if(Math.abs(selectedCity.latitude) > 90 || Math.abs(selectedCity.longitude) > 180){
                    // Out of range: leave the coordinates unset
                }else{
                    // Degrees are converted to arc-seconds, and the cast truncates toward zero.
                    // For example, 41.5 gives 149400, and -87.25 gives -314100.
                    checkCallPost.latitudeSeconds = (int) (selectedCity.latitude * 3600);
                    checkCallPost.longitudeSeconds = (int) (selectedCity.longitude * 3600);
                }
            }else{
                checkCallPost.latitudeSeconds = (int) (selectedCity.latitude * 3600 * 3600);
                checkCallPost.longitudeSeconds = (int) (selectedCity.longitude * 3600 * 3600);
            }
            checkCallPost.comment = setComment.getText().toString();
            // A code of zero or less keeps the value taken from the arguments. For example, a
            // picked code of 0 leaves the argument's "code".
            if(selectedCity.code > 0) {
                checkCallPost.cityCode = selectedCity.code;
            }
            Gson gson = new Gson();

            String json = null;
            try {
                // Gson writes each CheckCallPost field under its own name. Fields left unset go
                // out as 0 or are omitted when null.
                json = gson.toJson(checkCallPost);
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
            String postUrl = MainRoot.getRemoteUrl(getActivity()) + "checkcall/";
            postProgress.setVisibility(View.VISIBLE);
            // The button stays disabled until success or error enables it again, so the same check
            // call cannot be posted twice while one is in flight.
            postCheckCall.setEnabled(false);
            // Request type 1 routes the reply to processPostRequest through success.
            apiHelpers.complexJsonObjectReq(Request.Method.POST, postUrl, getActivity(), "postCheckCall", this, 1, json);
        }
    }

    public void backToLegDetail(){

        // commit writes the flag synchronously, before the back stack is popped.
        SharedPreferences settings = getActivity().getSharedPreferences("TMWPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("hasNewCheckCall", true);
        editor.commit();

        // Copies the leg, stop, asset and layout values from this fragment's arguments into a
        // fresh bundle. The current arguments must therefore be non-null.
        Bundle currArgs = getArguments();
        Bundle args = new Bundle();
        args.putString(ARG_stop_url, currArgs.getString("selectedStopURL"));
        args.putLong(ARG_lgh_number, currArgs.getLong("selectedLGHNumber"));
        args.putLong(ARG_stop_number, currArgs.getLong("selectedStopNumber"));
        args.putString(ARG_assetType, currArgs.getString("selectedAssetType"));
        args.putString(ARG_assetId, currArgs.getString("selectedAssetId"));
        args.putInt(ARG_lastOpened, currArgs.getInt("selectedOpenLayout"));
        StopDetail newFragment = new StopDetail();
        newFragment.setArguments(args);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
        // Popping the back stack returns to the screen that opened this form.
        getFragmentManager().popBackStack();
        transaction.commit();
    }

    /**
     * The post body. Its field names become the JSON keys, and the coordinates default to 0 when
     * the range check skips them.
     */
    public class CheckCallPost{
        long legHeaderNumber;
        long stopNumber;
        int cityCode;
        String checkCallDate;
        String assetType;
        String assetId;
        int latitudeSeconds;
        int longitudeSeconds;
        String comment;

    }
    /**
     * Orders cities by name, ignoring case. For example, "austin" sorts before "Boston".
     */
    public class SequenceCitySort implements Comparator<City> {

        @Override
        public int compare(City f1, City f2) {
            // Ascending order
            return f1.name.compareToIgnoreCase(f2.name);
        }

    }
}
