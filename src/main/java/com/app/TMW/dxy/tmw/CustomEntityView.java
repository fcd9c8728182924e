/*
 * Shows a list of board items fetched from a URL carried in the BoardDetails argument. onCreate
 * reads the details and puts their title into the shared title view, and onActivityCreated and
 * onResume set it again. onCreateView inflates the layout and sends a JSON array request tagged
 * "boardsQueue". success() turns each array element into a BoardItemFull with Gson and then
 * addFields binds the list to the list view. error() hides the spinner and shows a toast for HTTP
 * failures, and onDestroyView cancels the pending request.
 */
package com.app.TMW.dxy.tmw;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomEntityView extends Fragment implements apiHelpers.JsonArrayListener {

    String remoteURL;
    public static final String ARG_boardDetails = "boardDetails";
    ListView categoryMenuListView;
    String[] titleList;
    String[] homeMenuList;
    EditText orderID;
    BoardDetails boardDetails;
    View mainView;
    ArrayList<BoardItemFull> boardItems;
    ProgressBar boardSpinner;



    private Bundle savedState = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment must be created with an arguments bundle; the key check only guards a
        // bundle that lacks the board details.
        if (getArguments().containsKey(CustomEntityView.ARG_boardDetails)) {
            boardDetails = getArguments()
                    .getParcelable(CustomEntityView.ARG_boardDetails);
            // customTitle is a static view shared through MainRoot, so setting it again when this
            // fragment returns to the front keeps the title matched to the visible board.
            if(MainRoot.customTitle!=null) {
                MainRoot.customTitle.setText(boardDetails.title);
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_boards, container, false);
        titleList = getActivity().getResources().getStringArray(R.array.titles_array);
        homeMenuList = getActivity().getResources().getStringArray(R.array.home_menu_array);
        boardSpinner = (ProgressBar) mainView.findViewById(R.id.boardSpinner);


        if(boardDetails!=null) {
            // Without board details, remoteURL stays null when the request is made.
            remoteURL =boardDetails.url;
        }
        Bundle args = getArguments();
        if(savedState == null) {
            // The tag lets onDestroyView cancel this request; reqType 0 is passed back to
            // success().
            apiHelpers.simpleJsonArrayReq(remoteURL, getActivity(), "boardsQueue", this, 0);
        }
        else {
            boardSpinner.setVisibility(View.GONE);
        }
        return mainView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(MainRoot.customTitle!=null) {
            MainRoot.customTitle.setText(boardDetails.title);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MainRoot.customTitle.setText(boardDetails.title);
    }

    @Override
    public void onDestroyView() {
        // Cancelling before the view goes away keeps a late reply from writing into the spinner
        // and list view of a destroyed layout.
        ApplicationController.getInstance().getRequestQueue().cancelAll("boardsQueue");
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void success(JSONArray response, int reqType) {
        boardSpinner.setVisibility(View.GONE);
        boardItems = new ArrayList<>();
        BoardItemFull currentBoardItem;
        // One list entry per array element, in the same order as the response.
        for (int i = 0; i < response.length(); i++) {
            Gson gson = new Gson();
            currentBoardItem = null;
            JSONObject currentItem;
            try {
                currentItem = response.getJSONObject(i);
                currentBoardItem = gson.fromJson(currentItem.toString(), BoardItemFull.class);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // An element that fails to parse is still added as null, so with three elements and a
            // bad second one the list is item, null, item.
            boardItems.add(currentBoardItem);
        }
        addFields();
    }
    @Override
    public void error(VolleyError error,int reqType){
        boardSpinner.setVisibility(View.GONE);
        String text;
        // Only failures with an HTTP response show a toast; a timeout or lost connection has no
        // networkResponse and just hides the spinner.
        if(error.networkResponse!=null){
            // Status 417 shows "Session Expired", and any other status, such as 500, shows "Login
            // Failed".
            if(error.networkResponse.statusCode==417){
                text="Session Expired";
            }
            else{
                text="Login Failed";
            }
            boardSpinner.setVisibility(View.GONE);
            Toast toast = Toast.makeText(getActivity().getApplicationContext(),
                    text, Toast.LENGTH_LONG);
            toast.show();
            toast.setGravity(Gravity.TOP|Gravity.LEFT,0,0);

        }
    }
    /**
     * Builds a new adapter from boardItems on each call, so it must run after success() has filled
     * the list.
     */
    public void addFields() {
        categoryMenuListView = (ListView) mainView.findViewById(R.id.categoryMenu);
        BoardAdapterFull adapter = new BoardAdapterFull(getActivity(), R.layout.board_item_full, boardItems);
        categoryMenuListView.setAdapter(adapter);
    }
}
