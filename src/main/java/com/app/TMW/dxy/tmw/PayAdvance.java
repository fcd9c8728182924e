/*
 * Shows the driver and carrier for a stop on an "Issue Advance" screen and nests a PayAdvance1
 * child fragment that receives the same stop. The driver id, carrier and stop arrive as fragment
 * arguments in onCreate, and onCreateView fills the labels, shows or hides a disabled overlay,
 * then loads the child. The screen title is set through the shared MainRoot.customTitle view.
 * saveState packs the current stop into a bundle, which onDestroyView keeps and onResume reads
 * back.
 */
package com.app.TMW.dxy.tmw;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PayAdvance extends Fragment {

    public static final String ARG_stopFull = "stopFull";

    static final String ARG_driverId = "selectedDriverId";
    static final String ARG_carrier = "selectedCarrier";

    static final String ARG_openLayout = "selectedLayout";
    TextView driverLabel;
    TextView carrierLabel;
    TextView driverName;
    TextView carrierName;
    Stops stopFull;
    String driverId;
    String carrierId;
    View mainView;

    LinearLayout disabledLayout;

    private Bundle savedState = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        if (MainRoot.customTitle != null) {
            MainRoot.customTitle.setText("Issue Advance");
        }

        // getArguments must return a non-null bundle here, since containsKey is called on it
        // directly; each key is optional, and a missing one leaves its field null.
        Bundle args = getArguments();
        if (args.containsKey(ARG_driverId)) {
            driverId = args.getString(ARG_driverId);
        }
        if (args.containsKey(ARG_carrier)) {
            carrierId = args.getString(ARG_carrier);
        }
        if (args.containsKey(ARG_stopFull)) {
            stopFull = args.getParcelable(ARG_stopFull);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_pay_advance, container,false);
        driverLabel = (TextView) mainView.findViewById(R.id.driverLabel);
        carrierLabel = (TextView) mainView.findViewById(R.id.carrierLabel);
        driverName = (TextView) mainView.findViewById(R.id.driverName);
        carrierName = (TextView) mainView.findViewById(R.id.carrierName);
        driverLabel.setTypeface(MainRoot.typefaceConRegular);
        carrierLabel.setTypeface(MainRoot.typefaceConRegular);
        driverName.setTypeface(MainRoot.typefaceConBold);
        carrierName.setTypeface(MainRoot.typefaceConBold);
        // The driver and carrier strings from the arguments go straight into the bold name views.
        driverName.setText(driverId);
        carrierName.setText(carrierId);

        disabledLayout = (LinearLayout) mainView.findViewById(R.id.disabledWrapper);

        // stopFull and both of its fields must be non-null here. The disabled wrapper shows only
        // when both are "unknown" in any letter case, e.g. "Unknown" and "UNKNOWN"; one known
        // value is enough to hide it.
        if(stopFull.driver1Name.equalsIgnoreCase("unknown") &&
                stopFull.carrier.equalsIgnoreCase("unknown")) {
            disabledLayout.setVisibility(View.VISIBLE);
        } else {
            disabledLayout.setVisibility(View.GONE);
        }

        // Runs on every view creation, so a recreated view gets a fresh child fragment.
        loadPayAdvance();

        return mainView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (MainRoot.customTitle != null) {
            MainRoot.customTitle.setText("Issue Advance");
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // Unlike onCreate and onActivityCreated, this assumes customTitle is already non-null.
        MainRoot.customTitle.setText("Issue Advance");
        // saveState builds its bundle from the current stopFull, so when a stop is present this
        // reassigns that same stop.
        if (saveState().containsKey("savedStop")) {
            stopFull = saveState().getParcelable("savedStop");
            getActivity().getSharedPreferences("TMWPrefs", Context.MODE_PRIVATE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        savedState = saveState();
    }

    /**
     * Returns a new bundle on each call, holding the stop under "savedStop" only when it is
     * non-null and empty otherwise.
     */
    private Bundle saveState() {
        Bundle state = new Bundle();
        if (stopFull != null) {
            state.putParcelable("savedStop", stopFull);
        }

        return  state;
    }

    /**
     * Places PayAdvance1 under payAdvanceWrapper through this fragment's own child manager and
     * passes the stop under the same stopFull key. replace drops any child already there, and the
     * slide animations apply to that swap.
     */
    public void loadPayAdvance() {
        PayAdvance1 newFragment = new PayAdvance1();

        Bundle args = new Bundle();
        args.putParcelable(ARG_stopFull, stopFull);
        newFragment.setArguments(args);

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);

        transaction.replace(R.id.payAdvanceWrapper, newFragment);

        transaction.commit();
    }
}
