/*
 * Loads a list of boards from the server and shows it in a ListView; tapping a row opens a Lists
 * fragment for that board. onCreate reads the BoardDetails argument. onCreateView builds the
 * request URL from MainRoot.getRemoteUrl plus the board's url and starts a Volley request tagged
 * "boardsQueue". success parses the reply into boardItems, and addBoards binds them to the list.
 * onDestroyView keeps the items and cancels the request, and onResume rebuilds the list from
 * boardItems. Row clicks read and write static fields on MainRoot: customTitle, currentConfigId
 * and searchURL.
 */
package com.app.TMW.dxy.tmw;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Views extends Fragment implements apiHelpers.JsonArrayListener {
    /**
     * Bundle key for the BoardDetails parcelable, even though its value reads "selectedURL";
     * callers must use this constant, not a literal.
     */
    public static final String ARG_boardDetails = "selectedURL";
    /**
     * Stays null until the view is first destroyed; a non-null value makes onCreateView skip the
     * network fetch.
     */
    private Bundle savedState = null;
    View mainView;
    EditText orderID;
    String remoteURL;
    /**
     * The spinner of this instance's view.
     */
    public ProgressBar boardSpinner;
    BoardDetails boardDetails;
    ArrayList<BoardItem> boardItems;
    ListView categoryMenuListView;
    String[] titleList;
    String[] homeMenuList;
    Typeface typeFaceRegular;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Bundle args = getArguments();

        if (args != null) {
            if (args.containsKey(ARG_boardDetails)) {
                boardDetails = (BoardDetails)getArguments().getParcelable(ARG_boardDetails);
            }
            if (MainRoot.customTitle != null) {
                MainRoot.customTitle.setText(boardDetails.title);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_boards, container, false);
        // titleList and homeMenuList are matched by index: the click handler finds a title's index
        // in titleList and uses the same index in homeMenuList.
        titleList = getActivity().getResources().getStringArray(R.array.titles_array);
        homeMenuList = getActivity().getResources().getStringArray(R.array.home_menu_array);
        typeFaceRegular = Typeface.createFromAsset(getActivity().getAssets(), "fonts/proximanovaregular.otf");

        boardSpinner = (ProgressBar) mainView.findViewById(R.id.boardSpinner);

        // Without board details, remoteURL stays null.
        if (boardDetails != null) remoteURL = MainRoot.getRemoteUrl(getActivity()) + boardDetails.url;

        getArguments();

        // Only the first view creation fetches. When the fragment comes back from the back stack,
        // savedState is set, so the spinner is hidden and onResume redraws the list from the
        // boardItems already held.
        if (savedState == null) {
            apiHelpers.simpleJsonArrayReq(remoteURL, getActivity(), "boardsQueue", this, 0);
        } else {
            boardSpinner.setVisibility(View.GONE);
        }

        return mainView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (MainRoot.customTitle != null && boardDetails != null) MainRoot.customTitle.setText(boardDetails.title);

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (boardDetails != null) {
            MainRoot.customTitle.setText(boardDetails.title);
        }
        // saveState() builds a new bundle from the current boardItems, so the key is present only
        // once items exist, after a successful fetch or on a later resume.
        if (saveState().containsKey("savedBoardItems")) {
            boardItems = saveState().getParcelableArrayList("savedBoardItems");
            addBoards();
        }
    }

    @Override
    public void onDestroyView() {
        // Cancelling by tag stops Volley from delivering success or error to a fragment whose view
        // is gone.
        savedState = saveState();
        ApplicationController.getInstance().getRequestQueue().cancelAll("boardsQueue");
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        savedState = saveState();
        super.onDestroy();
    }

    /**
     * Returns a new bundle each call; it is empty when boardItems is null.
     */
    private Bundle saveState() {
        Bundle state = new Bundle();
        if (boardItems != null) {
            state.putParcelableArrayList("savedBoardItems", boardItems);
        }
        return state;
    }

    @Override
    public void success(JSONArray response, int reqType) {
        boardSpinner.setVisibility(View.GONE);

        boardItems = new ArrayList<>();

        for (int i = 0; i < response.length(); i++) {
            Gson gson = new Gson();
            BoardItem currentBoardItem = null;
            try {
                JSONObject currentItem = response.getJSONObject(i);
                currentBoardItem = gson.fromJson(currentItem.toString(), BoardItem.class);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // On a JSONException the element is added as null, so list positions still match
            // positions in the reply.
            boardItems.add(currentBoardItem);
        }
        addBoards();
    }

    /**
     * Needs mainView from onCreateView, and sets a new adapter and click listener on every call.
     */
    public void addBoards() {
        categoryMenuListView = (ListView) mainView.findViewById(R.id.categoryMenu);
        BoardAdapter adapter = new BoardAdapter(getActivity(), R.layout.home_list_item, boardItems);
        categoryMenuListView.setAdapter(adapter);
        categoryMenuListView.setOnItemClickListener(new ListView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // If no title matches, the index stays 0 and the order-search branch runs.
                int currentConfig = 0;

                // The cast requires each row view from BoardAdapter to be a TextView; its text
                // becomes the new title.
                TextView clickedView = (TextView) view;

                // The item is found by the row view's id, not by the click position i, so each
                // row's id must equal its index in boardItems.
                BoardItem clickedItem = boardItems.get(view.getId());
                String remoteUrl = clickedItem.url;

                BoardDetails newBoardDetails = new BoardDetails();
                newBoardDetails.url = remoteUrl;
                MainRoot.currentConfigId = clickedItem.id;

                String title = MainRoot.customTitle.getText().toString();

                // The first match wins. Example: if the header contains titleList[2] but neither
                // titleList[0] nor titleList[1], currentConfig is 2, the section is
                // homeMenuList[2] and searchURL ends in "tractorSearch/".
                for (int i1 = 0; i1 < titleList.length; i1++) {
                    if (title.contains(titleList[i1])) {
                        currentConfig = i1;
                        break;
                    }
                }

                // An index above 5 matches no case; section and title stay unset and searchURL
                // keeps its previous value.
                switch (currentConfig) {
                    case 0:
                        newBoardDetails.section = homeMenuList[0];
                        newBoardDetails.title = clickedView.getText().toString();
                        MainRoot.searchURL = MainRoot.getRemoteUrl(getActivity()) + "orderSearch/";
                        break;
                    case 1:
                        newBoardDetails.section = homeMenuList[1];
                        newBoardDetails.title = clickedView.getText().toString();
                        MainRoot.searchURL = MainRoot.getRemoteUrl(getActivity()) + "driverSearch/";
                        break;
                    case 2:
                        newBoardDetails.section = homeMenuList[2];
                        newBoardDetails.title = clickedView.getText().toString();
                        MainRoot.searchURL = MainRoot.getRemoteUrl(getActivity()) + "tractorSearch/";
                        break;
                    case 3:
                        newBoardDetails.section = homeMenuList[3];
                        newBoardDetails.title = clickedView.getText().toString();
                        MainRoot.searchURL = MainRoot.getRemoteUrl(getActivity()) + "trailerSearch/";
                        break;
                    case 4:
                        newBoardDetails.section = homeMenuList[4];
                        newBoardDetails.title = clickedView.getText().toString();
                        MainRoot.searchURL = MainRoot.getRemoteUrl(getActivity()) + "carrierSearch/";
                        break;
                    case 5:
                        newBoardDetails.section = homeMenuList[5];
                        newBoardDetails.title = clickedView.getText().toString();
                        MainRoot.searchURL = MainRoot.getRemoteUrl(getActivity()) + "customerSearch/";
                        break;
                }

                Lists newFragment = new Lists();
                Bundle args = new Bundle();
                // Lists reads the new details under this key.
                args.putParcelable("selectedBoardDetails", newBoardDetails);
                newFragment.setArguments(args);

                FragmentTransaction transaction = getActivity().getSupportFragmentManager()
                        .beginTransaction();

                transaction.setCustomAnimations(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
                // Replacing with a back-stack entry lets Back return here, which runs onCreateView
                // again with savedState set.
                transaction.replace(R.id.mainContent, newFragment, "Views");
                transaction.addToBackStack("Views");
                transaction.commit();
            }
        });
    }

    /**
     * A toast appears only when the error carries an HTTP response: status 417 shows "Session
     * Expired" and any other status shows "Login Failed". Errors without a response only hide the
     * spinner.
     */
    public void error(VolleyError error, int reqType) {
        boardSpinner.setVisibility(View.GONE);
        if (error.networkResponse != null) {
            String text;
            if (error.networkResponse.statusCode == 417) text = "Session Expired";
            else text = "Login Failed";

            boardSpinner.setVisibility(View.GONE);
            Toast toast = Toast.makeText(getActivity()
                    .getApplicationContext(), text, Toast.LENGTH_LONG);
            toast.show();
            toast.setGravity(Gravity.TOP | Gravity.LEFT, 0, 0);
        }
    }
}
