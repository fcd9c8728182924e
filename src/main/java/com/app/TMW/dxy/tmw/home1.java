/*
 * Lists the section names from a string array and passes each tapped position to the host activity
 * through OnHomeFragmentListener. onAttach keeps the activity as that listener, and onResume sets
 * the shared title each time the screen shows.
 */
package com.app.TMW.dxy.tmw;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Home screen: the list of sections (home_menu_array). A tap is reported to the activity, which
 * opens that section's boards.
 */
public class home1 extends Fragment {

    public interface OnHomeFragmentListener {
        void onHomeFragment(int position);
    }

    OnHomeFragmentListener mListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement OnHomeFragmentListener; attaching to any other activity
        // throws a ClassCastException here.
        mListener = (OnHomeFragmentListener) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.fragment_home1, container, false);
        ListView homeMenu = (ListView) mainView.findViewById(R.id.homeMenu);
        homeMenu.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.home_list_item,
                getResources().getStringArray(R.array.home_menu_array)));
        homeMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The row position, not the id, is passed on, so the order of home_menu_array
                // decides which section opens; tapping the third name sends 2.
                mListener.onHomeFragment(position);
            }
        });
        return mainView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // MainRoot.goHome reads "Home" in the title as being on this screen.
        MainRoot.customTitle.setText("Home");
    }
}
