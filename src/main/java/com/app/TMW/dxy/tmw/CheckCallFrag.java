/*
 * Shows the check calls for one leg header number as rows appended under a wrapper view, highest
 * number first, and lets the user load more pages or open a form for a new check call.
 * onCreateView requests the first page, and each later page is fetched from the href of the
 * response's nextPage link. success routes each response by request type 0 or 1.
 * masterCheckCallList gathers every loaded row and is kept in savedState when the view or the
 * fragment is destroyed. When the fragment returns with savedState set, onResume either requests
 * the first page again, if the TMWPrefs flag hasNewCheckCall is set, or redraws the saved rows.
 */
package com.app.TMW.dxy.tmw;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckCallFrag extends Fragment implements apiHelpers.JsonObjectListener {
    static final String ARG_lgh_number = "selectedLGHNumber";
    static final String ARG_order_status = "orderStatus";
    static final String ARG_openLayout = "selectedLayout";
    static final String ARG_stop_number = "selectedStopNumber";
    static final String ARG_stopURL = "selectedStopURL";
    static final String ARG_assetType = "selectedAssetType";
    static final String ARG_assetId = "selectedAssetId";
    /**
     * Holds the href of the latest nextPage link, or stays empty when none was found. Its length
     * decides whether moreCheckCalls is shown, and that button posts to it.
     */
    String pageURL = "";
    View mainView;
    ProgressBar checkCallMoreProgress;
    long lgh_number, stopNumber;
    String orderStatus, stopURL, assetType, assetId, json, remoteUrl;
    TextView checkCall, newCheckCall, moreCheckCalls;
    int total = 0, lastOpened;
    ArrayList<CheckCall> checkCallList = new ArrayList<CheckCall>();
    ArrayList<CheckCall> masterCheckCallList = new ArrayList<CheckCall>();
    Typeface typeFaceRegular, typefaceBold, typefaceConRegular, typefaceConBold;
    /**
     * Stays null until onDestroyView or onDestroy first runs. Once it is set, onCreateView skips
     * the first request and onResume restores or refreshes the rows instead.
     */
    Bundle savedState;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        mainView = inflater.inflate(R.layout.fragment_check_call, container, false);
        typeFaceRegular       = Typeface.createFromAsset(getActivity().getAssets(), "fonts/proximanovaregular.otf");
        typefaceBold          = Typeface.createFromAsset(getActivity().getAssets(), "fonts/proximanovabold.otf");
        typefaceConRegular    = Typeface.createFromAsset(getActivity().getAssets(), "fonts/proximanovacondregular.otf");
        typefaceConBold       = Typeface.createFromAsset(getActivity().getAssets(), "fonts/proximanovacondsemibold.otf");
        checkCallMoreProgress = (ProgressBar)mainView.findViewById(R.id.checkCallMoreProgress);
        // Starts hidden; error and processMoreCheckCalls hide it again when a request ends.
        checkCallMoreProgress.setVisibility(View.GONE);

        // Only an instance without saved state reads its arguments and asks for the first page.
        // Without arguments, lgh_number stays 0 and orderStatus stays null.
        if (savedState == null) {
            Bundle args = getArguments();
            if(args != null) {
                lgh_number = getArguments().getLong(ARG_lgh_number);
                orderStatus = getArguments().getString(ARG_order_status);
            }

            // Builds the flags sent with every search from this fragment, where only
            // legHeaderNumber is true. json keeps the map's toString text, in key=value form, and
            // the next-page and refresh requests reuse it.
            HashMap<String, Boolean> params = new HashMap<String, Boolean>();
            params.put("checkCallNumber", false);
            params.put("legHeaderNumber", true);
            params.put("eventCode", false);
            params.put("assetType", false);
            params.put("assetId", false);
            params.put("tractorNumber", false);
            params.put("checkCallDate", false);
            params.put("city", false);
            params.put("cityName", false);
            params.put("state", false);
            params.put("zip", false);
            params.put("latitudeSeconds", false);
            params.put("longitudeSeconds", false);
            params.put("status", false);
            params.put("comment", false);
            json =  params.toString();

            // For a leg header number of 1234, this builds the remote base followed by
            // checkcall/keywordSearch/1234?page=1&pageSize=5, which is the first page of five.
            remoteUrl = MainRoot.getRemoteUrl(getActivity()) + "checkcall/keywordSearch/" + String.format("%d", lgh_number) + "?page=1&pageSize=5";

            try {
                // Request type 0 makes success pass the response to processCheckCalls. The tag
                // checkcalls is the same one onDestroy cancels by.
                apiHelpers.complexJsonObjectReq(Request.Method.POST, remoteUrl, getActivity(), "checkcalls", this, 0, json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        checkCall = (TextView) mainView.findViewById(R.id.CheckCall);
        checkCall.setTypeface(typeFaceRegular);

        moreCheckCalls = (TextView) mainView.findViewById(R.id.moreCheckCalls);
        moreCheckCalls.setTypeface(typeFaceRegular);
        moreCheckCalls.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Posts the same body to the stored next-page href with request type 1, so
                    // processMoreCheckCalls appends the response below the rows already drawn.
                    apiHelpers.complexJsonObjectReq(Request.Method.POST, pageURL, getActivity(), "checkcalls", CheckCallFrag.this, 1, json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

        newCheckCall = (TextView) mainView.findViewById(R.id.addNewCheckCall);
        newCheckCall.setTypeface(typeFaceRegular);
        newCheckCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                newCheckCall();
            }
        });

        // An order status of AVL, in any letter case, hides the add button, while a null status
        // shows it.
        if (orderStatus != null && orderStatus.equalsIgnoreCase("AVL")) {
            newCheckCall.setVisibility(View.GONE);
        } else {
            newCheckCall.setVisibility(View.VISIBLE);
        }
        return mainView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public void onResume() {
        super.onResume();

        if(savedState != null) {
            SharedPreferences settings = getActivity().getSharedPreferences("TMWPrefs", Context.MODE_PRIVATE);
            // Defaults to false when the key is absent, and in that case the saved rows are
            // redrawn instead.
            Boolean hasCheckCall = settings.getBoolean("hasNewCheckCall", false);
            if(hasCheckCall) {
                try {
                    apiHelpers.complexJsonObjectReq(Request.Method.POST, remoteUrl, getActivity(), "checkcalls", this, 0, json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Cleared after the request is queued, so later resumes redraw from the saved list
                // instead of fetching again.
                settings.edit().remove("hasNewCheckCall").commit();
            } else {
                total = 0;
                // Reads masterCheckCallList back through saveState and draws it into the freshly
                // inflated wrapper, which starts with no rows.
                masterCheckCallList = saveState().getParcelableArrayList("savedCheckCalls");
                setCheckCalls(masterCheckCallList);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        savedState = saveState();
        // Cancels queued requests tagged checkcalls, so no response reaches this fragment after it
        // is destroyed.
        ApplicationController.getInstance().cancelPendingRequests("checkcalls");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Saved here as well because replacing this fragment with a back-stack entry destroys only
        // its view, not the fragment.
        savedState = saveState();
    }

    private Bundle saveState() {
        Bundle state = new Bundle();
        // The key is written for an empty list too, so the list is never lost to null.
        if (masterCheckCallList != null){
            state.putParcelableArrayList("savedCheckCalls", masterCheckCallList);
        }

        return state;
    }

    @Override
    public void success(JSONObject response, int reqType) {
        // Any request type other than 0 or 1 is ignored.
        switch (reqType) {
            case 0:
                processCheckCalls(response);
                break;
            case 1:
                processMoreCheckCalls(response);
                break;
        }
    }

    @Override
    public void error(VolleyError error) {
        // A toast appears only when the server sent a response: status 417 shows Session Expired,
        // and any other status shows Get Checkcalls Failed. The progress bar is hidden in every
        // case.
        if (error.networkResponse != null) {
            String text;
            if (error.networkResponse.statusCode == 417) {
                text = "Session Expired";
            } else {
                text = "Get Checkcalls Failed";
            }
            Toast toast = Toast.makeText(getActivity().getApplicationContext(), text, Toast.LENGTH_LONG);
            toast.show();
            toast.setGravity(Gravity.TOP|Gravity.LEFT, 0, 0);
        }

        checkCallMoreProgress.setVisibility(View.GONE);
    }

    public void processCheckCalls(JSONObject response) {
        Gson gson = new Gson();
        try {
            // A missing data array throws JSONException, which skips the rows, but the links block
            // below still runs.
            JSONArray jsonCheckCalls = response.getJSONArray("data");
            if (jsonCheckCalls != null) {
                // checkCallList holds only the current page for drawing, while masterCheckCallList
                // accumulates every page for saveState, starting again with the first.
                checkCallList.clear();
                masterCheckCallList.clear();
                for (int i = 0; i < jsonCheckCalls.length(); i++) {
                    JSONObject currentCheckCall = jsonCheckCalls.getJSONObject(i);
                    CheckCall tempCheckCall = gson.fromJson(currentCheckCall.toString(), CheckCall.class);
                    checkCallList.add(tempCheckCall);
                    masterCheckCallList.add(tempCheckCall);
                    Collections.sort(masterCheckCallList, new SequenceCheckCallSort());
                }
            }

            // Sorts by descending number before drawing, so numbers 3, 7 and 5 are drawn as 7, 5,
            // 3.
            Collections.sort(checkCallList, new SequenceCheckCallSort());
            setCheckCalls(checkCallList);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        try {
            // A link that is not nextPage resets pageURL to empty, and a nextPage link sets it and
            // ends the loop. With links self then nextPage, the href is kept. With no nextPage
            // link, pageURL ends empty, and an empty links array leaves the previous value in
            // place.
            JSONArray jsonLinks = response.getJSONArray("links");
            if (jsonLinks != null) {
                for (int i = 0; i < jsonLinks.length(); i++) {
                    JSONObject jsonLinksObject = jsonLinks.getJSONObject(i);
                    if (jsonLinksObject.get("rel").toString().contains("nextPage")) {
                        pageURL = jsonLinksObject.get("href").toString();
                        break;
                    } else {
                        pageURL = "";
                    }
                }
            }
            // Checked again here because setCheckCalls ran before pageURL was updated from this
            // response.
            if (pageURL.length() > 0) {
                moreCheckCalls.setVisibility(View.VISIBLE);
            } else {
                noMoreCheckCalls();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void processMoreCheckCalls(JSONObject response) {
        Gson gson = new Gson();
        try {
            JSONArray jsonCheckCalls = response.getJSONArray("data");
            if (jsonCheckCalls != null) {
                // Only the new page stays in checkCallList, so setCheckCalls appends just these
                // rows, while masterCheckCallList grows to include them.
                checkCallList.clear();
                for (int i = 0; i < jsonCheckCalls.length(); i++) {
                    JSONObject currentCheckCall = jsonCheckCalls.getJSONObject(i);
                    CheckCall tempCheckCall = gson.fromJson(currentCheckCall.toString(), CheckCall.class);
                    checkCallList.add(tempCheckCall);
                    masterCheckCallList.add(tempCheckCall);
                }
            }

            setCheckCalls(checkCallList);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        try {
            JSONArray jsonLinks = response.getJSONArray("links");
            if (jsonLinks != null) {
                for (int i = 0; i < jsonLinks.length(); i++) {
                    JSONObject jsonLinksObject = jsonLinks.getJSONObject(i);
                    if (jsonLinksObject.get("rel").toString().contains("nextPage")) {
                        pageURL = jsonLinksObject.get("href").toString();
                        break;
                    } else {
                        pageURL = "";
                    }
                }
            }
            // Uses the freshly read pageURL, so the button disappears once a page comes back
            // without a nextPage link.
            if (pageURL.length() > 0) {
                moreCheckCalls.setVisibility(View.VISIBLE);
            } else {
                noMoreCheckCalls();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Hidden after every next-page response, whether parsing succeeded or not.
        checkCallMoreProgress.setVisibility(View.GONE);
    }

    /**
     * Inflates one checkcalltemplate row per entry and adds it after the rows already in
     * checkCallWrapper, without removing any. It then shows or hides the load-more button from
     * pageURL; a null list only updates the button.
     */
    public void setCheckCalls(List<CheckCall> checkCall) {
        if (checkCall != null) {
            for (int i = 0; i < checkCall.size(); i++) {

                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View v = inflater.inflate(R.layout.checkcalltemplate, null);

                TextView checkCity      = (TextView) v.findViewById(R.id.checkCity);
                TextView checkState     = (TextView) v.findViewById(R.id.checkState);
                TextView checkDate      = (TextView) v.findViewById(R.id.checkDate);
                TextView checkTime      = (TextView) v.findViewById(R.id.checkTime);
                TextView checkBubbleWrapper = (TextView) v.findViewById(R.id.checkComment);

                // The city gets a trailing comma, so a city and a state of TX read as the city
                // name, then a comma, then TX.
                checkCity.setText(checkCall.get(i).city+",");
                checkState.setText(checkCall.get(i).state);

                // Date and time are both parsed from the one checkCallDate string by dateHelpers.
                // A ParseException leaves that view with the template's text.
                try {
                    checkDate.setText(dateHelpers.getDate(checkCall.get(i).checkCallDate));
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                try {
                    checkTime.setText(dateHelpers.getTime(checkCall.get(i).checkCallDate));
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                checkBubbleWrapper.setText(checkCall.get(i).comment);

                checkCity.setTypeface(typefaceBold);
                checkState.setTypeface(typefaceBold);
                checkDate.setTypeface(typeFaceRegular);
                checkTime.setTypeface(typeFaceRegular);
                checkBubbleWrapper.setTypeface(typeFaceRegular);

                ViewGroup insertPoint = (ViewGroup) mainView.findViewById(R.id.checkCallWrapper);
                // Inserting at the current child count appends the row, so rows appear in list
                // order.
                total = insertPoint.getChildCount();
                insertPoint.addView(v, total, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
            }
        }
        if (pageURL.length() > 0) {
            moreCheckCalls.setVisibility(View.VISIBLE);
        } else {
            noMoreCheckCalls();
        }
    }

    public void noMoreCheckCalls() {
        moreCheckCalls.setVisibility(View.GONE);
    }


    /**
     * Opens CheckCallNew in place of this fragment, passing the leg, stop and asset values read
     * from this fragment's arguments. The swap goes on the back stack, so Back returns here, where
     * onResume redraws or refetches the rows.
     */
    public void newCheckCall() {
        total = 0;
        Bundle currentArgs = getArguments();
        if(currentArgs != null) {
            lgh_number = currentArgs.getLong(ARG_lgh_number);
            stopNumber = currentArgs.getLong(ARG_stop_number);
            stopURL = currentArgs.getString(ARG_stopURL);
            assetType = currentArgs.getString(ARG_assetType);
            assetId = currentArgs.getString(ARG_assetId);
        }
        Bundle args = new Bundle();
        // The open layout id comes from OrderDetail's static openLayout, which must be non-null by
        // the time the user taps the button.
        args.putInt("selectedOpenLayout", OrderDetail.openLayout.getId());
        args.putLong("selectedLGHNumber", lgh_number);

        // The stop number and URL are passed only for a positive stop number. A value of 0, which
        // is the default when the argument is missing, omits both.
        if( stopNumber > 0) {
            args.putLong("selectedStopNumber", stopNumber);
            args.putString("selectedStopURL", stopURL);
        }

        args.putString("selectedAssetType", assetType);
        args.putString("selectedAssetId", assetId);

        CheckCallNew newFragment = CheckCallNew.newInstance();
        newFragment.setArguments(args);

        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
        transaction.replace(R.id.mainContent, newFragment, "checkCallNew");
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Orders by checkCallNumber, highest first; for example, 7 sorts before 3, and equal numbers
     * compare as equal.
     */
    public class SequenceCheckCallSort implements Comparator<CheckCall> {

        @Override
        public int compare(CheckCall s1, CheckCall s2) {
            // Swapping the arguments reverses Long.compare's ascending order, and unlike
            // subtraction it cannot overflow on large numbers.
            return Long.compare(s2.getCheckCallNumber(), s1.getCheckCallNumber());
        }
    }
}
