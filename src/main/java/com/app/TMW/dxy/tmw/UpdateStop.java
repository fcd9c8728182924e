/*
 * Shows one stop's arrival and departure state and times, lets the user edit them, and sends the
 * result to the server as a JSON PUT. onCreate reads the stop data from the fragment arguments,
 * and onCreateView fills the switches and the date and time labels. Each edit goes through
 * setCalendar, a date or time dialog, and then formatDate or formatTime, which update the stored
 * millisecond values and the ISO-style date and time parts. postStopUpdate checks that the times
 * are in order and that every field is filled, serializes an UpdateStopPost with Gson and sends it
 * with the tag updateStop; success and error receive the outcome. The shared Calendar c and the
 * mYear to mMinute fields carry the current picker values between these steps.
 */
package com.app.TMW.dxy.tmw;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.text.Format;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own Volley response listener, so success and error below receive the outcome of the
 * PUT that postStopUpdate sends.
 */
public class UpdateStop extends android.support.v4.app.Fragment implements apiHelpers.JsonObjectListener {

    // Static Args //
    static final String ARG_lgh_number = "selectedLGHNumber";
    /**
     * Bundle keys for the values this screen reads in onCreate; backToStop copies the URL, leg,
     * stop and layout values under the same keys.
     */
    static final String ARG_stop_number = "selectedStopNumber";
    static final String ARG_stop_url = "selectedStopURL";
    static final String ARG_lastOpened = "selectedLayout";
    static final String ARG_arrivalDate = "selectedArrivalDate";
    static final String ARG_departureDate = "selectedDepartureDate";
    static final String ARG_arrived = "arrived";
    static final String ARG_departed = "departed";
    static final String ARG_status = "status";

    //Layout Exclusive Requirements //
    Button updateStopButton;
    Button updateOrder;

    /**
     * Track the two switches; the switch listeners keep them in step, and postStopUpdate sends
     * them as arrived and completed. They are unboxed without null checks, so the arguments must
     * supply them.
     */
    Boolean arrived;
    Boolean departed;

    //Error Buttons
    Button errorButton;
    RelativeLayout errorButtonLayout;
    TableRow errorTextLayout;

    // Layout Controls //
    Switch arrivedSwitch;
    Switch departedSwitch;
    TextView errorText;

    RelativeLayout arrivalDateWrapper;
    RelativeLayout arrivalTimeWrapper;
    RelativeLayout departureDateWrapper;
    RelativeLayout departureTimeWrapper;

    TextView arrivalDateSet;
    TextView arrivalTimeSet;
    TextView departureDateSet;
    TextView departureTimeSet;

    ProgressBar updateProgress;

    // Controls //
    String remoteUrl;
    long lgh_number;
    /**
     * arrivalDate and departureDate hold the strings received in the arguments; the new* fields
     * hold the edited date part (yyyy.MM.dd) and time part (HH:mm:ss), which postStopUpdate joins
     * with a T.
     */
    String arrivalDate;
    String departureDate;
    String newArrivalDate;
    String newArrivalTime;
    String newDepartureDate;
    String newDepartureTime;
    /**
     * Millisecond values of the current arrival and departure, used to open the pickers on the
     * stored moment and by compareTimes for the order check.
     */
    long arrivalInMills;
    long departInMills;
    long stopNumber;
    String stopUrl;
    int initialArrivalHeight;
    String status;
    String errorMessage;

    // utility //
    View mainView;
    /**
     * The picker field is set to one of these two strings and compared by reference in formatTime
     * and formatDate, which matches because the click handlers assign these same objects.
     */
    String arrivalPicker = "ArrivalPicker";
    String departurePicker = "DeparturePicker";
    String picker;
    /**
     * Working calendar and its fields, seeded with the current time; setCalendar reloads them from
     * a stored value and the dialog callbacks overwrite them with the user's pick, so a date pick
     * keeps the last chosen time and a time pick keeps the last chosen date.
     */
    Calendar c = Calendar.getInstance();
    int mYear = c.get(Calendar.YEAR);
    int mMonth = c.get(Calendar.MONTH);
    int mDay = c.get(Calendar.DAY_OF_MONTH);
    int mHour = c.get(Calendar.HOUR_OF_DAY);
    int mMinute = c.get(Calendar.MINUTE);
    EditText setComment;
    ProgressBar postProgress;
    TimePickerDialog tpd;

    // Fonts //
    Typeface typeFaceRegular;
    Typeface typefaceBold;
    Typeface typefaceConRegular;
    Typeface typefaceConBold;

    // Fragment View //
    static UpdateStop newInstance() {
        return new UpdateStop();
    }
    /**
     * Sets the title when the root activity provides one, then copies the stop data from the
     * arguments.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (MainRoot.customTitle != null)
        {
            MainRoot.customTitle.setText("Update Stop");
        }

        // Get Things from Last Fragment
        Bundle args = getArguments();
        if (args != null) {
            arrived = args.getBoolean(ARG_arrived);
            departed = args.getBoolean(ARG_departed);
            arrivalDate = args.getString(ARG_arrivalDate);
            departureDate = args.getString(ARG_departureDate);
            stopNumber = args.getLong(ARG_stop_number);
            lgh_number = args.getLong(ARG_lgh_number);
            stopUrl = args.getString(ARG_stop_url);
            status = args.getString(ARG_status);

            // Converting both strings up front gives the pickers a starting point and gives
            // compareTimes a value even when the user edits nothing; if a parse fails, any
            // assignment that had not run keeps its earlier value.
            try {
                arrivalInMills = dateHelpers.getMills(arrivalDate);
                departInMills = dateHelpers.getMills(departureDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Binds the views, shows the stored values, sets the switch state, and attaches the listeners
     * in an order chosen so that setting the initial state raises no toasts.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState){

        // Inflate Update Stop Layout
        mainView = inflater.inflate(R.layout.fragment_update_stop, container, false);

        // Get Fonts //
        typeFaceRegular = Typeface.createFromAsset(getActivity().getAssets(), "fonts/proximanovaregular.otf");
        typefaceBold = Typeface.createFromAsset(getActivity().getAssets(), "fonts/proximanovabold.otf");
        typefaceConRegular = Typeface.createFromAsset(getActivity().getAssets(), "fonts/proximanovacondregular.otf");
        typefaceConBold = Typeface.createFromAsset(getActivity().getAssets(), "fonts/proximanovacondsemibold.otf");

        postProgress = (ProgressBar)mainView.findViewById(R.id.postProgress);

        arrivedSwitch = (Switch) mainView.findViewById(R.id.arrivedSwitch);
        departedSwitch = (Switch) mainView.findViewById(R.id.departedSwitch);

        arrivalDateWrapper = (RelativeLayout) mainView.findViewById(R.id.arrivalDateWrapper);
        arrivalTimeWrapper = (RelativeLayout) mainView.findViewById(R.id.arrivalTimeWrapper);
        departureDateWrapper = (RelativeLayout) mainView.findViewById(R.id.departureDateWrapper);
        departureTimeWrapper = (RelativeLayout) mainView.findViewById(R.id.departureTimeWrapper);

        arrivalDateSet = (TextView) mainView.findViewById(R.id.arrivalDateSet);
        arrivalTimeSet = (TextView) mainView.findViewById(R.id.arrivalTimeSet);
        departureDateSet = (TextView) mainView.findViewById(R.id.departureDateSet);
        departureTimeSet = (TextView) mainView.findViewById(R.id.departureTimeSet);

        // status is read without a null check, so the arguments must supply it. Any status
        // containing AVL turns both switches off and disables them.
        if (status.contains("AVL"))
        {
            arrivedSwitch.setChecked(false);
            arrivedSwitch.setEnabled(false);

            departedSwitch.setChecked(false);
            departedSwitch.setEnabled(false);
        }

        // Each label gets its display text and the new* fields get the ISO parts, so an unedited
        // stop still posts its original moment in the request format.
        if (arrivalDate != null)
        {
            // set the dates and times
            try {
                arrivalDateSet.setText(dateHelpers.getDate(arrivalDate));
                arrivalTimeSet.setText(dateHelpers.getTime(arrivalDate));
                newArrivalDate = dateHelpers.getISODate(arrivalDate);
                newArrivalTime = dateHelpers.getISOTime(arrivalDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        if (departureDate != null)
        {
            try {
                departureDateSet.setText(dateHelpers.getDate(departureDate));
                departureTimeSet.setText(dateHelpers.getTime(departureDate));
                newDepartureDate = dateHelpers.getISODate(departureDate);
                newDepartureTime = dateHelpers.getISOTime(departureDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // Runs before the switch listeners are attached, so checking the switches here shows no
        // toasts and does not trigger the links between the two switches.
        initialState();

        // event listeners for the entries //
        arrivedSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // Unchecking arrived while departed is set also clears departed; that setChecked runs
            // the departed listener, which sets departed to false before arrived is updated below.
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                if (departed && !b)
                {
                    String text = "Unarrived! Revert to not departed!";
                    Context context = getActivity().getApplicationContext();
                    Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
                    toast.show();
                    departedSwitch.setChecked(false);
                }

                arrived = compoundButton.isChecked();
            }
        });
        departedSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // Checking departed while arrived is false also checks arrived; the arrived listener
            // runs first and sets arrived to true, so a stop is never marked departed without
            // being arrived.
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b && !arrived)
                {
                    String text = "Departed! Set to be arrived as well.";
                    Toast toast = Toast.makeText(getActivity().getApplicationContext(), text, Toast.LENGTH_SHORT);
                    toast.show();
                    arrivedSwitch.setChecked(true);
                }

                departed = compoundButton.isChecked();
            }
        });

        // Click listeners for the different date and time options //
        arrivalTimeWrapper.setOnClickListener(new RelativeLayout.OnClickListener() {
            // Each of the four wrappers records which stop time is being edited, loads that time
            // into the calendar fields so the dialog opens on it, and then shows a time or date
            // dialog.
            public void onClick(View v) {
                // set the picker id
                picker = arrivalPicker;
                // set the time on the calendar
                setCalendar(arrivalInMills);

                // launch the time dialog picker
                setTimeDialogue(picker);
            }
        });
        arrivalDateWrapper.setOnClickListener(new RelativeLayout.OnClickListener() {
            public void onClick(View v) {
                // set the picker id
                picker = arrivalPicker;
                // set the time on the calendar
                setCalendar(arrivalInMills);

                // launch the date dialog picker
                setDateDialogue(picker);
            }
        });
        departureTimeWrapper.setOnClickListener(new RelativeLayout.OnClickListener() {
            public void onClick(View v) {
                // set the picker id
                picker = departurePicker;
                // set the time on the calendar
                setCalendar(departInMills);

                // launch the time dialog picker
                setTimeDialogue(picker);
            }
        });
        departureDateWrapper.setOnClickListener(new RelativeLayout.OnClickListener() {
            public void onClick(View v) {
                // set the picker id
                picker = departurePicker;
                // set the time on the calendar
                setCalendar(departInMills);

                // launch the date dialog picker
                setDateDialogue(picker);
            }
        });

        // Update Stop Button
        updateStopButton = (Button) this.mainView.findViewById(R.id.updateStopButton);
        // Tapping sends the update; postStopUpdate removes this listener while the request is
        // running, and error attaches a new one.
        updateStopButton.setOnClickListener(new RelativeLayout.OnClickListener(){
            public void onClick(View v){
                postStopUpdate();
            }
        });

        // Controls for the error message display //
        errorButtonLayout = (RelativeLayout) mainView.findViewById(R.id.errorButtonLayout);
        errorTextLayout = (TableRow) mainView.findViewById(R.id.errorTextLayout);
        errorButton = (Button) mainView.findViewById(R.id.errorButton);
        // click event for the error button //
        errorButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Toggles the error details: a button label containing View shows the text and
                // scrolls to it, and any other label hides it again.
                boolean toView = true;
                String buttonText = (String) errorButton.getText();

                if (buttonText.indexOf("View") > -1)
                {
                    toView = true;
                }
                else
                {
                    toView = false;
                }

                if (toView)
                {
                    errorButton.setText("Hide Error");
                    errorTextLayout.setVisibility(View.VISIBLE);

                    // The scroll is posted so it runs after the newly visible row has been laid
                    // out; the cast needs the fragment's root view to be a ScrollView.
                    mainView.post(new Runnable() {
                        public void run() {
                            ((ScrollView) mainView).fullScroll(View.FOCUS_DOWN);
                        }
                    });
                }
                else
                {
                    errorButton.setText("View Error");
                    errorTextLayout.setVisibility(View.GONE);
                }
            }
        });
        errorText = (TextView) mainView.findViewById(R.id.errorText);
        // The error controls start hidden; only error makes the button visible.
        errorButtonLayout.setVisibility(View.GONE);
        errorTextLayout.setVisibility(View.GONE);

        return mainView;
    }
    /**
     * Only turns switches on; a false flag leaves the switch in the state the layout or the AVL
     * check gave it.
     */
    public void initialState()
    {
        if (arrived)
        {
            arrivedSwitch.setChecked(true);
        }
        if (departed){
            departedSwitch.setChecked(true);
        }
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (MainRoot.customTitle != null)
        {
            MainRoot.customTitle.setText("Update Stop");
        }
    }
    /**
     * Sets the title again each time the fragment resumes.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        MainRoot.customTitle.setText("Update Stop");
    }
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Cancels any request still queued under updateStop, the tag postStopUpdate uses, so
        // Volley does not deliver success or error to a destroyed fragment.
        ApplicationController.getInstance().getRequestQueue().cancelAll("updateStop");
    }

    // Event Handlers //
    void setCalendar(long dateTimeMills)
    {
        // load the given time into the calendar
        c.setTimeInMillis(dateTimeMills);

        // Copies the fields out so the date and time dialogs open on the stored arrival or
        // departure moment rather than on the current time.
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);

        mHour = c.get(Calendar.HOUR_OF_DAY);
        mMinute = c.get(Calendar.MINUTE);
    }
    public void setTimeDialogue(String picker)
    {
        // Opens a time dialog at mHour:mMinute; the final false selects the 12-hour display. The
        // picker parameter is captured, so the callback updates the side chosen when the dialog
        // was opened.
        tpd = new TimePickerDialog(getActivity(),
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay,
                                          int minute) {
                        mHour = hourOfDay;
                        mMinute = minute;
                        // launch the formatter
                        formatTime(hourOfDay, minute, picker);
                    }
                }, mHour, mMinute, false);
        tpd.show();
    }
    /**
     * Combines the date held in mYear, mMonth and mDay with the picked time and zero seconds. For
     * example, a pick of 14:05 shows as 02:05 PM with an English locale and is stored as 14:05:00.
     */
    public void formatTime(int hourOfDay, int minute, String picker)
    {
        // grab default calendar
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, mYear);
        cal.set(Calendar.MONTH, mMonth);
        cal.set(Calendar.DAY_OF_MONTH, mDay);
        cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
        cal.set(Calendar.MINUTE, minute);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        // date object and formatter
        Date date = cal.getTime();
        Format formatter = new SimpleDateFormat("hh:mm a");
        Format isoFormatter = new SimpleDateFormat("HH:mm:ss");
        String s = formatter.format(date);

        //check the picker string to see where we are going
        if (picker == arrivalPicker)
        {
            arrivalTimeSet.setText(s);
            // Storing the combined milliseconds keeps compareTimes current after an edit that
            // changes only the time.
            arrivalInMills = cal.getTimeInMillis();
            newArrivalTime = isoFormatter.format(date);
            // If no date part exists yet, the date label gets a prompt containing Select, which
            // checkViews treats as incomplete.
            if (newArrivalDate == null)
            {
                arrivalDateSet.setText("Select Arrival Date");
            }
        }
        else
        {
            departureTimeSet.setText(s);
            departInMills = cal.getTimeInMillis();
            newDepartureTime = isoFormatter.format(date);
            if (newDepartureDate == null)
            {
                departureDateSet.setText("Select Departure Date");
            }
        }
    }
    public void setDateDialogue(String picker)
    {
        //get the date picker attached
        DatePickerDialog dpd = new DatePickerDialog(getActivity(),
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        mYear = year;
                        mMonth = monthOfYear;
                        mDay = dayOfMonth;

                        // set the text box
                        formatDate(year, monthOfYear, dayOfMonth, picker);

                    }
                }, mYear, mMonth, mDay);
        dpd.show();
    }
    /**
     * Works like formatTime for a date pick, keeping the time held in mHour and mMinute. Calendar
     * months count from zero, so monthOfYear 2 with day 7 is stored as yyyy.03.07 and shown with a
     * short month name such as Mar 07 followed by the year.
     */
    public void formatDate(int year, int monthOfYear, int dayOfMonth, String picker)
    {
        // grab default calendar
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, monthOfYear);
        cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        cal.set(Calendar.HOUR_OF_DAY, mHour);
        cal.set(Calendar.MINUTE, mMinute);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        // date object and formatter
        Date date = cal.getTime();
        Format formatter = new SimpleDateFormat("LLL dd, yyyy");
        // format for our json request
        Format isoFormatter = new SimpleDateFormat("yyyy.MM.dd");
        String s = formatter.format(date);

        //check the picker string to see where we are going
        if (picker == arrivalPicker)
        {
            arrivalDateSet.setText(s);
            arrivalInMills = cal.getTimeInMillis();
            newArrivalDate = isoFormatter.format(date);

            // With no time part yet, the time label gets a Select prompt so checkViews blocks the
            // post until a time is chosen.
            if (newArrivalTime == null)
            {
                arrivalTimeSet.setText("Select Arrival Time");
            }
        }
        else
        {
            departureDateSet.setText(s);
            departInMills = cal.getTimeInMillis();
            newDepartureDate = isoFormatter.format(date);

            if (newDepartureTime == null)
            {
                departureTimeSet.setText("Select Departure Time");
            }
        }

    }
    /**
     * Builds the request body, preferring edited values over the originals, and sends it only if
     * departure is not before arrival and no label still shows a Select prompt.
     */
    public void postStopUpdate()
    {
        // The stop endpoint is the configured server root with stop appended.
        String remoteUrl = MainRoot.getRemoteUrl(getActivity()) + "stop";

        // set the json post parameters
        UpdateStopPost stopPost = new UpdateStopPost();
        stopPost.stopNumber = stopNumber;

        //if we have changed something set it instead of the initial one
        if (newArrivalDate != null && newArrivalTime != null)
        {
            stopPost.arrivalDate = newArrivalDate + "T" + newArrivalTime;
        }
        else
        {
            stopPost.arrivalDate = arrivalDate;
        }

        if (newDepartureDate != null)
        {
            stopPost.departureDate = newDepartureDate + "T" + newDepartureTime;
        }
        else
        {
            stopPost.departureDate = departureDate;
        }
        // The departed state is sent in the completed field.
        stopPost.completed = departed;
        stopPost.arrived = arrived;
        try {
            Gson gson = new Gson();
            String jsonStopPost = null;
            // convert to string
            try
            {
                jsonStopPost = gson.toJson(stopPost);
            }
            catch (JsonParseException e)
            {
                e.printStackTrace();
            }
            // make sure that we have correct chronology
            boolean timeSet = compareTimes(arrivalInMills, departInMills);
            if (timeSet) {
                // check to make sure that we have all dates set
                if (checkViews()) {
                    // Shows the spinner and removes the button's listener so repeated taps cannot
                    // send a second PUT; the request type 0 passed here is the value success
                    // checks for.
                    postProgress.setVisibility(View.VISIBLE);
                    updateStopButton.setOnClickListener(null);
                    apiHelpers.complexJsonObjectReq(Request.Method.PUT, remoteUrl, getActivity(), "updateStop", this,
                            0, jsonStopPost);
                } else {
                    String text = "Please complete all fields";
                    Toast toast = Toast.makeText(getActivity().getApplicationContext(), text, Toast.LENGTH_LONG);
                    toast.show();
                    toast.setGravity(Gravity.TOP | Gravity.LEFT, 0, 0);
                }
            } else {
                String text = "Please Set Departure to After Arrival";
                Toast toast = Toast.makeText(getActivity().getApplicationContext(), text, Toast.LENGTH_LONG);
                toast.show();
                toast.setGravity(Gravity.TOP | Gravity.LEFT, 0, 0);
            }

        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Equal times pass: an arrival and departure at the same millisecond give true, while a
     * departure one millisecond earlier than the arrival gives false.
     */
    public Boolean compareTimes(long arrival, long departure)
    {
        if (arrival <= departure)
        {
            return true;
        }

        return false;
    }
    /**
     * Passes only when none of the four labels contains Select, the word in every prompt that
     * formatTime and formatDate write.
     */
    public Boolean checkViews()
    {
        boolean passed = false;

        if (arrivalDateSet.getText().toString().contains("Select"))
        {
            passed = false;
        }
        else if (arrivalTimeSet.getText().toString().contains("Select"))
        {
            passed = false;
        }
        else if (departureDateSet.getText().toString().contains("Select"))
        {
            passed = false;
        }
        else if (departureTimeSet.getText().toString().contains("Select"))
        {
            passed = false;
        }
        else {
            passed = true;
        }

        return passed;

    }
    /**
     * Copies the URL, leg, stop and layout values from this fragment's arguments into a new
     * bundle, then pops the back stack to leave this screen; the arguments must be present here.
     */
    public void backToStop()
    {
        Fragment stopDetail;

        Bundle currArgs = getArguments();
        Bundle args = new Bundle();
        args.putString(ARG_stop_url, currArgs.getString(ARG_stop_url));
        args.putLong(ARG_lgh_number, currArgs.getLong(ARG_lgh_number));
        args.putLong(ARG_stop_number, currArgs.getLong(ARG_stop_number));
        args.putInt(ARG_lastOpened, currArgs.getInt(ARG_lastOpened));

        stopDetail = new StopDetail();
        stopDetail.setArguments(args);

        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
        getFragmentManager().popBackStack();
        transaction.commit();

    }

    // Interface Implement Methods
    public void success(JSONObject response, int reqType)
    {
        // Acts only on request type 0, the type postStopUpdate sends, and sets the shared
        // stopUpdated flag on MainRoot before the toast.
        if (reqType == 0)
        {
            MainRoot.stopUpdated = true;
            String text = "Stop Updated Successfully";
            Context context = getActivity().getApplicationContext();
            Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
            toast.show();
            toast.setGravity(Gravity.TOP | Gravity.LEFT, 0, 0);
            // wait a second, then clear the error display and return to the stop detail
            final Timer timer = new Timer();
            // The Timer task runs off the main thread, so view changes and navigation are posted
            // back through runOnUiThread. Waiting 1000 ms gives the toast time to show before the
            // fragment is popped. A user who has left meanwhile has no activity here, and nothing
            // is left to do. The timer's thread ends with its one task.
            timer.schedule(new TimerTask() {

                @Override
                public void run() {
                    timer.cancel();
                    if (getActivity() == null) {
                        return;
                    }
                    getActivity().runOnUiThread(new Runnable() {

                        public void run() {
                            errorMessage = "";
                            errorText.setText(errorMessage);
                            errorTextLayout.setVisibility(View.GONE);
                            errorButtonLayout.setVisibility(View.GONE);
                            backToStop();
                        }
                    });
                }
            }, 1000);
        }
    }
    /**
     * Stops the spinner, shows a failure toast and makes the button active again; when the server
     * sent a response, its body becomes the error text behind the error button.
     */
    public void error(VolleyError error)
    {
        String text =  "Stop Was Not Updated Please Try Again";
        // A failure without a network response, such as a timeout, stops the spinner and shows
        // the toast but no error text. The button is reattached below either way.
        if(error.networkResponse != null) {
            // error message if there is data passed
            errorMessage = new String(error.networkResponse.data);
            // check for session expired
            if (error.networkResponse.statusCode == 417) {
                // A 417 status from the server is reported as an expired session instead of the
                // generic message.
                text = "Session Expired";
            }

            // wait a second, then show the error button
            final Timer timer = new Timer();
            // As in success, the view changes run on the main thread after one second and are
            // skipped if the fragment no longer has an activity.
            timer.schedule(new TimerTask() {

                @Override
                public void run() {
                    timer.cancel();
                    if (getActivity() == null) {
                        return;
                    }
                    getActivity().runOnUiThread(new Runnable() {

                        public void run() {
                            errorButtonLayout.setVisibility(View.VISIBLE);
                            // Literal backslash-r backslash-n sequences in the body become real
                            // line breaks. The text row stays hidden until the error button is
                            // tapped.
                            errorText.setText(errorMessage.replace("\\r\\n", "\r\n"));
                            errorTextLayout.setVisibility(View.GONE);
                        }
                    });
                }
            }, 1000);
        }

        postProgress.setVisibility(View.GONE);
        Toast toast = Toast.makeText(getActivity().getApplicationContext(), text, Toast.LENGTH_LONG);
        toast.show();
        toast.setGravity(Gravity.TOP | Gravity.LEFT, 0, 0);

        // A new listener lets the user retry after a failure, undoing the removal done in
        // postStopUpdate.
        updateStopButton.setOnClickListener(new RelativeLayout.OnClickListener(){
            public void onClick(View v){
                postStopUpdate();
            }
        });
    }


    /**
     * Gson writes these fields into the JSON body under the same names, and by default it omits
     * fields that are null, so an unset date or flag is left out of the request.
     */
    public class UpdateStopPost
    {
        Boolean completed;
        Boolean arrived;
        String arrivalDate;
        String departureDate;
        long stopNumber;
    }

}
