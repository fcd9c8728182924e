/*
 * Shows one stop of a leg in a fragment with three collapsible sections: a stop summary with a
 * driver child fragment, the stop's freights, and a paged list of check calls. onCreateView starts
 * two requests, the first check call page (type 0) and the deep stop record (type 1). success
 * routes each answer by that type to a process method, which parses it with Gson and draws rows
 * into wrappers inside mainView, and the more link posts pageURL as type 2, whose rows are
 * appended below those already shown. Going to the check call and update stop screens,
 * onDestroyView stores a Bundle, onCreateView then skips the requests, and onResume redraws from
 * the fields and refetches when MainRoot.stopUpdated or the hasNewCheckCall preference asks for
 * it. openLayout and lastOpened track the open accordion section, which the two animation classes
 * open and close.
 */
package com.app.TMW.dxy.tmw;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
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

/**
 * Acts both as the click listener for the three accordion headers and as the apiHelpers listener
 * whose success and error receive every response requested here, told apart by the int request
 * type.
 */
public class StopDetail extends Fragment implements View.OnClickListener, apiHelpers.JsonObjectListener {

	
	
	/**
	 * Argument keys, reused as keys of the bundles built in newCheckCall and updateStop.
	 */
	static final String ARG_lgh_number = "selectedLGHNumber";
	static final String ARG_stop_number = "selectedStopNumber";
	static final String ARG_stopURL = "selectedStopURL";
	static final String ARG_assetType = "selectedAssetType";
	static final String ARG_assetId = "selectedAssetId";
	static final String ARG_status = "status";
	static final String ARG_openLayout = "selectedLayout";

	/**
	 * panelN is the body under accordionN's header and imageN is its arrow; hideOthers and
	 * hideThemAll keep the three in step by index.
	 */
	LinearLayout panel1;
	LinearLayout panel2;
	LinearLayout panel3;
	RelativeLayout accordion1;
	RelativeLayout accordion2;
	RelativeLayout accordion3;
	TextView result;
	TextView resultValue;
	View image1;
	View image2;
	View image3;
	ProgressBar spinner;
	ProgressBar checkCallMoreProgress;
	Typeface typeFaceRegular;
	Typeface typefaceBold;
	Typeface typefaceConRegular;
	Typeface typefaceConBold;

	CheckCallNew.CheckCallPost postedCheckCall;
	TextView updateStop;
	TextView newCheckCall;

	TextView moreCheckCalls;

	/**
	 * Stays null until the type 1 response is parsed; updateStop and the update button depend on
	 * it being set.
	 */
	Stops stopFull;
	ArrayList<Freights> freightsList = new ArrayList<Freights>();
	/**
	 * Only the page last received, which is what setCheckCalls is given to draw.
	 */
	ArrayList<CheckCall> checkCallList = new ArrayList<CheckCall>();
	ArrayList<CheckCall> masterCheckCallList = new ArrayList<CheckCall>();
	/**
	 * Link to the next check call page; empty when the last response named none, which hides the
	 * more link.
	 */
	String pageURL = "";
	/**
	 * Mirrors the child count of checkCallWrapper after each appended row; reset to 0 before
	 * leaving for another screen or redrawing.
	 */
	int total = 0;
	View mainView;
	/**
	 * openLayout is the panel currently open, set and cleared by the animation constructors;
	 * lastOpened is the header last toggled or restored, whose id is saved and passed on to the
	 * next screens.
	 */
	View openLayout;
	View lastOpened;
	String status;
	String token;
	private Bundle savedState = null;
	/**
	 * Request body for every check call search, built once in onCreateView and reused for the more
	 * and refresh requests.
	 */
	String json;
	long lgh_number;
	String stopFullUrl;
	String checkCallUrl;
	String stopURL;
	String assetType;
	String assetId;
	long stopNumber;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (MainRoot.customTitle != null) {
			MainRoot.customTitle.setText("Stop Summary");
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mainView = inflater.inflate(R.layout.fragment_stop_detail, container,
				false);
		token = MainRoot.getSessionToken(getActivity());
		// Both progress bars start hidden; spinner is hidden again by every response and error.
		spinner = (ProgressBar) mainView.findViewById(R.id.loginProgress);
		spinner.setVisibility(View.GONE);

		checkCallMoreProgress = (ProgressBar) mainView
				.findViewById(R.id.checkCallMoreProgress);
		checkCallMoreProgress.setVisibility(View.GONE);

		// load fonts
		typeFaceRegular = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/proximanovaregular.otf");
		typefaceBold = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/proximanovabold.otf");
		typefaceConRegular = Typeface.createFromAsset(
				getActivity().getAssets(), "fonts/proximanovacondregular.otf");
		typefaceConBold = Typeface
				.createFromAsset(getActivity().getAssets(),
						"fonts/proximanovacondsemibold.otf");

		// Only a fresh fragment fetches; a view rebuilt after onDestroyView keeps its fields and
		// is redrawn by onResume instead.
		if (savedState == null) {

			Bundle b = getArguments();

			if (b != null) {
				lgh_number = getArguments().getLong(ARG_lgh_number);
				status = getArguments().getString(ARG_status);
			}

			// Search flags sent as the body: only legHeaderNumber is true, the rest false. json is
			// this map's toString form.
			HashMap<String, Boolean> properties = new HashMap<String, Boolean>();
			properties.put("checkCallNumber", false);
			properties.put("legHeaderNumber", true);
			properties.put("eventCode", false);
			properties.put("assetType", false);
			properties.put("assetId", false);
			properties.put("tractorNumber", false);
			properties.put("checkCallDate", false);
			properties.put("city", false);
			properties.put("cityName", false);
			properties.put("state", false);
			properties.put("zip", false);
			properties.put("latitudeSeconds", false);
			properties.put("longitudeSeconds", false);
			properties.put("status", false);
			properties.put("comment", false);

			json = properties.toString();
			// For lgh_number 1234 this gives the remote base followed by
			// checkcall/keywordSearch/1234?page=1&pageSize=5, so the first page holds at most five
			// calls.
			checkCallUrl = MainRoot.getRemoteUrl(getActivity())
					+ "checkcall/keywordSearch/"
					+ String.format("%d", lgh_number) + "?page=1&pageSize=5";
			try {
				// Type 0: the first page, handled by processCheckCalls.
				apiHelpers.complexJsonObjectReq(
						Request.Method.POST, checkCallUrl, getActivity(),
						"stopDetail", this, 0, json);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// The stop is fetched here only while MainRoot.stopUpdated is false; when it is set
			// the reload is left to onResume, which also clears the flag.
			if (!MainRoot.stopUpdated) {
				// get Stop details
				if (getArguments() != null) {
					// ?depth=deep is appended to the passed stop URL; the answer, type 1, goes to
					// processStops, which also reads its freights array.
					stopFullUrl = b.getString(ARG_stopURL) + "?depth=deep";
				}
				try {
					apiHelpers.simpleJsonObjectReq(Request.Method.GET,
							stopFullUrl, getActivity(), "stopDetail", this,
							1);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}
		// Cleared once read, so only a view rebuilt right after onDestroyView skips the requests.
		savedState = null;

		panel1 = (LinearLayout) mainView.findViewById(R.id.panel1);
		panel2 = (LinearLayout) mainView.findViewById(R.id.panel2);
		panel3 = (LinearLayout) mainView.findViewById(R.id.panel3);
		accordion1 = (RelativeLayout) mainView
				.findViewById(R.id.accordion1header);
		accordion2 = (RelativeLayout) mainView
				.findViewById(R.id.accordion2header);
		accordion3 = (RelativeLayout) mainView
				.findViewById(R.id.accordion3header);

		// add click lsiteners
		accordion1.setOnClickListener(this);
		accordion2.setOnClickListener(this);
		accordion3.setOnClickListener(this);

		result = (TextView) mainView.findViewById(R.id.result);
		resultValue = (TextView) mainView.findViewById(R.id.resultValue);
		// apply font types
		result.setTypeface(typeFaceRegular);
		resultValue.setTypeface(typefaceBold);

		// get arrow images
		image1 = mainView.findViewById(R.id.imageView1);
		image2 = mainView.findViewById(R.id.imageView2);
		image3 = mainView.findViewById(R.id.imageView3);

		TextView currentDCTT = (TextView) mainView
				.findViewById(R.id.CurrentDCTT);
		TextView freights = (TextView) mainView.findViewById(R.id.Freights);
		TextView checkCall = (TextView) mainView.findViewById(R.id.CheckCall);

		currentDCTT.setTypeface(typeFaceRegular);
		freights.setTypeface(typeFaceRegular);
		checkCall.setTypeface(typeFaceRegular);

		// set more click listener
		moreCheckCalls = (TextView) mainView.findViewById(R.id.moreCheckCalls);
		moreCheckCalls.setTypeface(typeFaceRegular);

		// Posts the stored next page link with the same body as type 2; pageURL is empty whenever
		// this link has been hidden.
		moreCheckCalls.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					apiHelpers.complexJsonObjectReq(Request.Method.POST,
							pageURL, getActivity(), "stopDetail",
							StopDetail.this, 2,
							json);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});

		newCheckCall = (TextView) mainView.findViewById(R.id.addNewCheckCall);

		newCheckCall.setTypeface(typeFaceRegular);

		newCheckCall.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// open new check call screen
				newCheckCall();
			}
		});

		// check status and show hide button
		if (status != null && status.equalsIgnoreCase("AVL")) {
			newCheckCall.setVisibility(View.GONE);
		} else {
			newCheckCall.setVisibility(View.VISIBLE);
		}

		updateStop = (TextView) mainView.findViewById(R.id.updateStop);
		updateStop.setTypeface(typeFaceRegular);
		updateStop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				updateStop();
			}
		});

		if (stopFull == null) {
			// hide update button until the stop is loaded
			updateStop.setVisibility(View.INVISIBLE);
		}

		return mainView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (MainRoot.customTitle != null)
			MainRoot.customTitle.setText("Stop Summary");
	}

	/**
	 * Redraws from the fields, since a returning fragment skipped its requests in onCreateView;
	 * nothing is redrawn while stopFull is still null, because saveState then holds no savedStop.
	 */
	public void onResume() {
		super.onResume();
		MainRoot.customTitle.setText("Stop Summary");

		// reset states
		if (this.saveState().containsKey("savedStop")) {
			// on resume reset state
			stopFull = this.saveState().getParcelable("savedStop");
			freightsList = this.saveState().getParcelableArrayList(
					"savedFreights");

			setStopSummary(stopFull);
			setFreights(freightsList);

			SharedPreferences settings = getActivity()
					.getSharedPreferences("TMWPrefs", Context.MODE_PRIVATE);
			Boolean hasCheckCall = settings.getBoolean("hasNewCheckCall", false);
			
			// hasNewCheckCall works as a one-shot flag: when set, the first page is fetched again
			// as type 0, and removing it afterwards keeps later resumes from refetching.
			if (hasCheckCall) {
				// get new checkcalls
				try {
					apiHelpers.complexJsonObjectReq(Request.Method.POST,
							checkCallUrl, getActivity(), "stopDetail",
							StopDetail.this, 0, json);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// reset preferences
				settings.edit().remove("hasNewCheckCall").commit();
			} else {
				// Without that flag the pages gathered so far are drawn from the saved list rather
				// than fetched.
				masterCheckCallList = this.saveState().getParcelableArrayList(
						"savedCheckCalls");
				if (masterCheckCallList != null) {
					total = 0;
					// A view kept through a pause still shows the rows, so they are drawn anew.
					((ViewGroup) mainView.findViewById(R.id.checkCallWrapper)).removeAllViews();
					setCheckCalls(masterCheckCallList);
				}
			}

			// refresh
			if (MainRoot.stopUpdated) {
				try {
					apiHelpers.simpleJsonObjectReq(Request.Method.GET,
							stopFullUrl, getActivity(), "stopDetail",
							StopDetail.this, 1);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				MainRoot.stopUpdated = false;
			}

		}

		// Reopens the section that was open, looked up by the saved header id; hideOthers on a
		// closed panel opens it.
		if (this.saveState().containsKey("selectedLayout")) {
			int lastOpenedViewID = this.saveState().getInt(ARG_openLayout);
			lastOpened = getView().findViewById(lastOpenedViewID);
			hideOthers(lastOpened);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// cancel request
		ApplicationController.getInstance().getRequestQueue()
				.cancelAll("stopDetail");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The Bundle is kept in a field, not in the system's saved instance state, so it lasts
		// only as long as this fragment instance.
		savedState = saveState();
	}

	/**
	 * The lists are stored even when empty, so onResume never reads them back as null. The open
	 * section is stored as its header's view id.
	 */
	private Bundle saveState() {
		Bundle state = new Bundle();
		if (stopFull != null)
			state.putParcelable("savedStop", stopFull);
		if (freightsList != null)
			state.putParcelableArrayList("savedFreights", freightsList);
		if (masterCheckCallList != null)
			state.putParcelableArrayList("savedCheckCalls", masterCheckCallList);
		if (lastOpened != null)
			state.putInt(ARG_openLayout, lastOpened.getId());
		return state;
	}

	@Override
	public void success(JSONObject object, int reqType) {
		// Hidden for every type before dispatch; any type other than 0, 1 or 2 is ignored.
		spinner.setVisibility(View.GONE);
		// handle type of request
		switch (reqType) {
		case (0):
			processCheckCalls(object);
			break;
		case (1):
			processStops(object);
			break;
		case (2):
			processMoreCheckCalls(object);
			break;
		}
	}

	@Override
	public void error(VolleyError error) {
		spinner.setVisibility(View.GONE);
		// Only errors that carry an HTTP response get a toast: status 417 reads as Session
		// Expired, any other status as Request Failed; errors without a response show nothing.
		if (error.networkResponse != null) {
			// toast message
			String text;
			if (error.networkResponse.statusCode == 417) {
				text = "Session Expired";
			} else {
				text = "Request Failed";
			}

			Toast toast = Toast.makeText(
					getActivity().getApplicationContext(), text,
					Toast.LENGTH_LONG);
			toast.show();
			toast.setGravity(Gravity.TOP | Gravity.LEFT, 0, 0);
		}

	}

	/**
	 * Handles the first page of check calls. checkCallList holds just this page, sorted by
	 * descending check call number. masterCheckCallList starts again with it, accumulates every
	 * check call shown and is what saveState keeps.
	 */
	public void processCheckCalls(JSONObject object) {
		// A missing data array throws JSONException, which skips the drawing, while the links
		// block below still runs in its own try.
		spinner.setVisibility(View.GONE);
		Gson gson = new Gson();

		try {
			JSONArray jsonCheckCalls = object.getJSONArray("data");
			if (jsonCheckCalls != null) {
				// clear existing and save only current sorted incremented
				// number 0..5, 6..10 and so on
				checkCallList.clear();
				masterCheckCallList.clear();

				for (int i = 0; i < jsonCheckCalls.length(); i++) {
					JSONObject currentCheckCall = jsonCheckCalls.getJSONObject(i);
					// create new CheckCall object
					CheckCall tempCheckCall = gson.fromJson(
							currentCheckCall.toString(), CheckCall.class);

					checkCallList.add(tempCheckCall);
					// Each call goes into both lists; the master list is re-sorted after every
					// add, so it also ends in descending order.
					masterCheckCallList.add(tempCheckCall);

					// sort array descending by check call number
					Collections.sort(masterCheckCallList,
							new SequenceCheckCallSort());
				}

			}
			// sort array descending by check call number
			Collections.sort(checkCallList, new SequenceCheckCallSort());
			// Rows are drawn in descending order, e.g. numbers 7, 9, 8 arrive and show as 9, 8, 7.
			setCheckCalls(checkCallList);

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		// get pagination rel
		try {
			// The first link whose rel contains nextPage wins; each non-matching link before it
			// blanks pageURL, so with no match pageURL ends empty, e.g. rels self then nextPage
			// give the second href. An empty array leaves pageURL as it was.
			JSONArray jsonLinks = object.getJSONArray("links");
			if (jsonLinks != null) {

				for (int i = 0; i < jsonLinks.length(); i++) {
					JSONObject jsonLinksObject = jsonLinks.getJSONObject(i);
					if (jsonLinksObject.get("rel").toString()
							.contains("nextPage")) {
						pageURL = jsonLinksObject.get("href").toString();
						break;
					} else {
						pageURL = "";
					}
				}

			}

			// A non-empty link shows the more link, otherwise noMoreCheckCalls hides it.
			if (pageURL.length() > 0) {
				moreCheckCalls.setVisibility(View.VISIBLE);
			} else {
				noMoreCheckCalls();
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Handles each further page: checkCallList is replaced by this page and drawn below the rows
	 * already shown, while masterCheckCallList only grows. Unlike the first page, neither list is
	 * sorted here, so these rows keep the order they arrived in.
	 */
	public void processMoreCheckCalls(JSONObject object) {
		spinner.setVisibility(View.GONE);
		Gson gson = new Gson();

		try {

			JSONArray jsonCheckCalls = object.getJSONArray("data");
			if (jsonCheckCalls != null) {
				checkCallList.clear();

				for (int i = 0; i < jsonCheckCalls.length(); i++) {
					JSONObject currentCheckCall = jsonCheckCalls.getJSONObject(i);
					// create new CheckCall object
					CheckCall tempCheckCall = gson.fromJson(
							currentCheckCall.toString(), CheckCall.class);

					checkCallList.add(tempCheckCall);

					masterCheckCallList.add(tempCheckCall);

				}

			} else if (jsonCheckCalls == null) {
				// hide more button
				noMoreCheckCalls();
			}
			setCheckCalls(checkCallList);

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		// get pagination rel
		try {
			// Same next page rule as processCheckCalls; a page with no nextPage link hides the
			// more link.
			JSONArray jsonLinks = object.getJSONArray("links");
			if (jsonLinks != null) {

				for (int i = 0; i < jsonLinks.length(); i++) {
					JSONObject jsonLinksObject = jsonLinks.getJSONObject(i);
					if (jsonLinksObject.get("rel").toString()
							.contains("nextPage")) {
						pageURL = jsonLinksObject.get("href").toString();
						break;
					} else {
						pageURL = "";
					}
				}

			}

			if (pageURL.length() > 0) {
				moreCheckCalls.setVisibility(View.VISIBLE);
			} else {
				noMoreCheckCalls();
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Runs after both blocks, whether or not parsing failed.
		checkCallMoreProgress.setVisibility(View.GONE);

	}

	/**
	 * Parses the whole response into stopFull, then fills the summary, the driver child fragment
	 * and the freights in that order. A null result changes nothing on screen.
	 */
	public void processStops(JSONObject object) {

		spinner.setVisibility(View.GONE);
		String rawResponse = object.toString();
		// send response string to Stop object
		Gson gson = new Gson();
		stopFull = gson.fromJson(rawResponse, Stops.class);

		if (stopFull != null) {
			// show update button
			updateStop.setVisibility(View.VISIBLE);

			setStopSummary(stopFull);
			setCurrentDTT(stopFull);

			// get freights
			try {
				// Freights are parsed again from the raw freights array; a missing array throws
				// and leaves freightsList and its rows as they were.
				JSONArray jsonFreights = object.getJSONArray("freights");
				if (jsonFreights != null) {
					freightsList.clear();

					for (int i = 0; i < jsonFreights.length(); i++) {
						JSONObject currentFreight = jsonFreights
								.getJSONObject(i);
						// create new Freights object
						Freights tempFreight = gson.fromJson(
								currentFreight.toString(), Freights.class);

						freightsList.add(tempFreight);

					}

				}
				// sort array ascending
				Collections.sort(freightsList, new SequenceFreightSort());
				// Ordered by ascending freightNumber before drawing, e.g. 3, 1, 2 become 1, 2, 3.
				setFreights(freightsList);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Rebuilds the freight rows from scratch: one freightstemplate per freight, its view id set to
	 * the freight number, with each field shown only when it has a value.
	 */
	public void setFreights(List<Freights> freights) {
		// reset list. mainView, unlike getView(), is still there when the stop answers while
		// another screen is shown; onResume draws it again on return.
		ViewGroup insertPoint = (ViewGroup) mainView.findViewById(
				R.id.freightsWrapper);
		insertPoint.removeAllViews();

		for (int i = 0; i < freights.size(); i++) {

			LayoutInflater inflater = (LayoutInflater) getActivity()
					.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
			View v = inflater.inflate(R.layout.freightstemplate, null);
			v.setId(freights.get(i).freightNumber);

			TextView labelCommodity = (TextView) v
					.findViewById(R.id.labelCommodity);
			TextView labelCount = (TextView) v.findViewById(R.id.labelCount);
			TextView labelVolume = (TextView) v.findViewById(R.id.labelVolume);
			TextView labelWeight = (TextView) v.findViewById(R.id.labelWeight);
			TextView labelHiTemp = (TextView) v.findViewById(R.id.labelHiTemp);
			TextView labelLoTemp = (TextView) v.findViewById(R.id.labelLoTemp);
			TextView labelLength = (TextView) v.findViewById(R.id.labelLength);
			TextView labelWidth = (TextView) v.findViewById(R.id.labelWidth);
			TextView labelHeight = (TextView) v.findViewById(R.id.labelHeight);

			TextView valueCommodity = (TextView) v
					.findViewById(R.id.valueCommodity);
			TextView valueCount = (TextView) v.findViewById(R.id.valueCount);
			TextView valueVolume = (TextView) v.findViewById(R.id.valueVolume);
			TextView valueWeight = (TextView) v.findViewById(R.id.valueWeight);
			TextView valueHiTemp = (TextView) v.findViewById(R.id.valueHiTemp);
			TextView valueLoTemp = (TextView) v.findViewById(R.id.valueLoTemp);
			TextView valueLength = (TextView) v.findViewById(R.id.valueLength);
			TextView valueWidth = (TextView) v.findViewById(R.id.valueWidth);
			TextView valueHeight = (TextView) v.findViewById(R.id.valueHeight);

			// Labels and values are added in the same order so each pair lines up; every pair
			// starts hidden and is shown below only when its field is set.
			List<TextView> labels = new ArrayList<TextView>();
			List<TextView> values = new ArrayList<TextView>();

			// assign list
			labels.add(labelCommodity);
			values.add(valueCommodity);
			labels.add(labelCount);
			values.add(valueCount);
			labels.add(labelVolume);
			values.add(valueVolume);
			labels.add(labelWeight);
			values.add(valueWeight);
			labels.add(labelHiTemp);
			values.add(valueHiTemp);
			labels.add(labelLoTemp);
			values.add(valueLoTemp);
			labels.add(labelLength);
			values.add(valueLength);
			labels.add(labelWidth);
			values.add(valueWidth);
			labels.add(labelHeight);
			values.add(valueHeight);

			// set labels font and hide them
			for (TextView label : labels) {
				label.setTypeface(typeFaceRegular);
				label.setVisibility(View.GONE);
			}

			// set values font and hide them
			for (TextView value : values) {
				value.setTypeface(typefaceConRegular);
				value.setVisibility(View.GONE);
			}

			// set view on condition
			if (freights.get(i).cmdDescription != null) {
				labelCommodity.setVisibility(View.VISIBLE);
				valueCommodity.setVisibility(View.VISIBLE);
				valueCommodity.setText(freights.get(i).cmdDescription);
			}
			// Numbers count as absent when exactly zero, so a real value of 0 is hidden. Decimals
			// print with two places and the unit display text after a space, e.g. count 12 shows
			// as 12.00 followed by countUnitDisplay.
			if (freights.get(i).count != 0) {
				labelCount.setVisibility(View.VISIBLE);
				valueCount.setVisibility(View.VISIBLE);
				valueCount.setText(String.format("%.2f", freights.get(i).count)
						+ " " + freights.get(i).countUnitDisplay);
			}
			if (freights.get(i).volume != 0) {
				labelVolume.setVisibility(View.VISIBLE);
				valueVolume.setVisibility(View.VISIBLE);
				valueVolume.setText(String.format("%.2f", freights.get(i).volume)
						+ " " + freights.get(i).volumeUnitDisplay);
			}
			if (freights.get(i).weight != 0) {
				labelWeight.setVisibility(View.VISIBLE);
				valueWeight.setVisibility(View.VISIBLE);
				valueWeight.setText(String.format("%.2f", freights.get(i).weight)
						+ " " + freights.get(i).weightUnitDisplay);
			}
			// Temperatures print as whole numbers with no unit text, e.g. 35 shows as 35.
			if (freights.get(i).hiTemp != 0) {
				labelHiTemp.setVisibility(View.VISIBLE);
				valueHiTemp.setVisibility(View.VISIBLE);
				valueHiTemp.setText(String.format("%d", freights.get(i).hiTemp));
			}
			if (freights.get(i).loTemp != 0) {
				labelLoTemp.setVisibility(View.VISIBLE);
				valueLoTemp.setVisibility(View.VISIBLE);
				valueLoTemp.setText(String.format("%d", freights.get(i).loTemp));
			}
			if (freights.get(i).length != 0) {
				labelLength.setVisibility(View.VISIBLE);
				valueLength.setVisibility(View.VISIBLE);
				valueLength.setText(String.format("%.2f", freights.get(i).length)
						+ " " + freights.get(i).lengthUnitDisplay);
			}
			if (freights.get(i).width != 0) {
				labelWidth.setVisibility(View.VISIBLE);
				valueWidth.setVisibility(View.VISIBLE);
				valueWidth.setText(String.format("%.2f", freights.get(i).width)
						+ " " + freights.get(i).widthUnitDisplay);
			}
			if (freights.get(i).height != 0) {
				labelHeight.setVisibility(View.VISIBLE);
				valueHeight.setVisibility(View.VISIBLE);
				valueHeight.setText(String.format("%.2f", freights.get(i).height)
						+ " " + freights.get(i).heightUnitDisplay);
			}
			// Rows are appended in list order, so the sorted order is the order on screen.
			insertPoint.addView(v, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));

		}
	}

	/**
	 * Inflates a summary view and shows it in stopWrapper in place of the one shown before.
	 */
	public void setStopSummary(Stops stop) {

		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.stoptemplate, null);
		TextView stopDate = (TextView) v.findViewById(R.id.stopDate);
		TextView stopTime = (TextView) v.findViewById(R.id.stopTime);
		TextView stopCity = (TextView) v.findViewById(R.id.stopCity);
		TextView stopState = (TextView) v.findViewById(R.id.stopState);
		TextView stopDriver = (TextView) v.findViewById(R.id.stopDriver);
		TextView stopComment = (TextView) v.findViewById(R.id.stopComment);
		// add values
		// Order Number stop.ord_hdrnumber
		resultValue.setText("Order Number - "
				+ String.format("%d", stop.ord_hdrnumber));
		// resultValue, outside the template, gets the order number, e.g. ord_hdrnumber 5678 gives
		// Order Number - 5678; the city is shown with a trailing comma before the state.
		stopCity.setText(stop.cityName + ",");
		// A date that fails to parse leaves that field with its layout text; date and time are
		// parsed separately, so one can fail alone.
		try {
			stopDate.setText(dateHelpers.getDate(stop.arrivalDate));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		try {
			stopTime.setText(dateHelpers.getTime(stop.arrivalDate));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		stopState.setText(stop.state);
		stopDriver.setText(stop.driver1Name);
		// The comment is set and bolded only when present.
		if (stop.comment != null) {
			stopComment.setText(stop.comment);
			stopComment.setTypeface(typefaceBold);
		}

		// set fonts
		stopDate.setTypeface(typefaceConBold);
		stopTime.setTypeface(typefaceConBold);
		stopCity.setTypeface(typefaceConRegular);
		stopState.setTypeface(typefaceConRegular);
		stopDriver.setTypeface(typefaceConRegular);

		ViewGroup insertPoint = (ViewGroup) mainView.findViewById(
				R.id.stopWrapper);
		// Clearing first keeps a single summary when this runs again from onResume or a refetch.
		insertPoint.removeAllViews();
		insertPoint
				.addView(v, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));

	}

	/**
	 * Puts a CurrentDCTT child fragment into currentDriverWrapper, in place of any shown before,
	 * with the stop's driver, carrier, tractor, trailer and the full stop.
	 * executePendingTransactions runs it immediately rather than on a later pass.
	 */
	public void setCurrentDTT(Stops stop) {
		CurrentDCTT currentDriver = new CurrentDCTT();
		Bundle bundle = new Bundle();
		bundle.putString("selectedDriverName", stop.driver1Name);
		bundle.putString("selectedDriverID", stop.driver1);
		bundle.putString("selectedCarrier", stop.carrier);
		bundle.putString("selectedTractor", stop.tractor);
		bundle.putString("selectedTrailer", stop.trailerID);
		// The full stop is taken from the field rather than the parameter; called from
		// processStops both are the same object.
		bundle.putParcelable("stopFull", stopFull);
		currentDriver.setArguments(bundle);

		getChildFragmentManager()
				.beginTransaction()
				.replace(R.id.currentDriverWrapper, currentDriver).commit();
		getChildFragmentManager().executePendingTransactions();
	}

	/**
	 * Appends one checkcalltemplate row per call below the rows already in checkCallWrapper, so a
	 * full redraw needs the wrapper cleared first, as onResume does. A null list draws nothing but
	 * still runs the section restore below.
	 */
	public void setCheckCalls(List<CheckCall> checkCall) {

		if (checkCall != null) {
			for (int i = 0; i < checkCall.size(); i++) {
				LayoutInflater inflater = (LayoutInflater) getActivity()
						.getSystemService(
								android.content.Context.LAYOUT_INFLATER_SERVICE);
				View v = inflater.inflate(R.layout.checkcalltemplate, null);
				TextView checkCity = (TextView) v.findViewById(R.id.checkCity);
				TextView checkState = (TextView) v
						.findViewById(R.id.checkState);
				TextView checkDate = (TextView) v.findViewById(R.id.checkDate);
				TextView checkTime = (TextView) v.findViewById(R.id.checkTime);
				TextView checkBubbleWrapper = (TextView) v
						.findViewById(R.id.checkComment);

				// add values
				checkCity.setText(checkCall.get(i).city + ",");
				checkState.setText(checkCall.get(i).state);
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

				ViewGroup insertPoint = (ViewGroup) mainView
						.findViewById(R.id.checkCallWrapper);

				// append after the check calls already shown
				total = insertPoint.getChildCount();
				insertPoint.addView(v, total, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
			}
			
		}
		// get opeened layout if any
		if (openLayout == null) {
			// Runs only while no panel is open: a header id passed in the arguments under
			// selectedLayout opens that section once rows are drawn. getArguments() must be
			// non-null here.
			Bundle bundle = this.getArguments();
			if (bundle.containsKey("selectedLayout")) {
				int lastOpenedViewID = bundle.getInt(ARG_openLayout);

				lastOpened = mainView.findViewById(lastOpenedViewID);
				hideOthers(lastOpened);
			}
		}

	}

	public void noMoreCheckCalls() {
		// hide more button
		moreCheckCalls.setVisibility(View.GONE);
	}

	/**
	 * Opens CheckCallNew over mainContent with this stop's arguments and the open header id, and
	 * puts it on the back stack so Back returns here; argument values replace the fields only when
	 * arguments exist.
	 */
	public void newCheckCall() {
		total = 0;
		if (getArguments() != null) {
			lgh_number = getArguments().getLong(ARG_lgh_number);
			stopNumber = getArguments().getLong(ARG_stop_number);
			stopURL = getArguments().getString(ARG_stopURL);
			assetType = getArguments().getString(ARG_assetType);
			assetId = getArguments().getString(ARG_assetId);
		}
		Bundle args = new Bundle();
		args.putLong(ARG_lgh_number, lgh_number);
		args.putLong(ARG_stop_number, stopNumber);
		args.putString(ARG_assetType, assetType);
		args.putString(ARG_assetId, assetId);
		args.putString(ARG_stopURL, stopURL);
		if (lastOpened != null)
			args.putInt(ARG_openLayout, lastOpened.getId());

		CheckCallNew newFragment = CheckCallNew.newInstance();
		newFragment.setArguments(args);
		FragmentTransaction transaction = getFragmentManager()
				.beginTransaction();

		// Replace whatever is in the fragment_container view with this
		// fragment,
		// and add the transaction to the back stack so the user can navigate
		// back
		transaction.setCustomAnimations(R.anim.anim_slide_in_left,
				R.anim.anim_slide_out_left);
		transaction.replace(R.id.mainContent, newFragment, "checkCallNew");
		transaction.addToBackStack(null);
		// Commit the transaction
		transaction.commit();
	}

	/**
	 * Opens UpdateStop the same way but with the stop number, arrival and departure dates and
	 * flags taken from stopFull, so stopFull must be loaded; the button stays hidden until then.
	 * departed is filled from completed.
	 */
	public void updateStop() {
		total = 0;
		if (getArguments() != null) {
			lgh_number = getArguments().getLong(ARG_lgh_number);
			stopNumber = getArguments().getLong(ARG_stop_number);
			stopURL = getArguments().getString(ARG_stopURL);
			status = getArguments().getString(ARG_status);
		}
		Bundle args = new Bundle();
		args.putString(ARG_status, status);
		args.putLong(ARG_lgh_number, lgh_number);
		args.putLong(ARG_stop_number, stopFull.stopNumber);
		args.putString(ARG_stopURL, stopURL);

		args.putString("selectedArrivalDate", stopFull.arrivalDate);
		args.putString("selectedDepartureDate", stopFull.departureDate);
		args.putBoolean("arrived", stopFull.arrived);
		args.putBoolean("departed", stopFull.completed);

		if (lastOpened != null)
			args.putInt(ARG_openLayout, lastOpened.getId());

		UpdateStop newFragment = UpdateStop.newInstance();
		newFragment.setArguments(args);
		FragmentTransaction transaction = getFragmentManager()
				.beginTransaction();

		// Replace whatever is in the fragment_container view with this
		// fragment,
		// and add the transaction to the back stack so the user can navigate
		// back
		transaction.setCustomAnimations(R.anim.anim_slide_in_left,
				R.anim.anim_slide_out_left);
		transaction.replace(R.id.mainContent, newFragment, "updateStop");
		transaction.addToBackStack(null);
		// Commit the transaction
		transaction.commit();
	}

	/**
	 * Each header toggles its own section through hideOthers; clicks from any other view do
	 * nothing.
	 */
	@Override
	// accordian effect
	public void onClick(View v) {
		// 1
		if (v == accordion1) {
			hideOthers(v);
		}

		// 2
		else if (v == accordion2) {
			hideOthers(v);
		}

		// 3
		else if (v == accordion3) {
			hideOthers(v);
		}
	}

	/**
	 * Closes whichever panel openLayout names with a 250 ms hide animation and flips its arrow;
	 * with nothing open it does nothing. Building the hide animation sets openLayout back to null.
	 */
	private void hideThemAll() {
		if (openLayout != null) {
			if (openLayout == panel1) {
				panel1.startAnimation(new ScaleAnimToHide(1.0f, 1.0f, 1.0f,
						0.0f, 250, panel1, true));
				ApplicationController.rotateArrow(image1);
			}
			if (openLayout == panel2) {
				panel2.startAnimation(new ScaleAnimToHide(1.0f, 1.0f, 1.0f,
						0.0f, 250, panel2, true));
				ApplicationController.rotateArrow(image2);
			}
			if (openLayout == panel3) {
				panel3.startAnimation(new ScaleAnimToHide(1.0f, 1.0f, 1.0f,
						0.0f, 250, panel3, true));
				ApplicationController.rotateArrow(image3);
			}
		}
	}

	/**
	 * Toggles the section of the given header: an open panel is closed by hideThemAll and not
	 * reopened, while a closed one opens after the open one closes. hideThemAll must run before
	 * ScaleAnimToShow is built, because the hide constructor clears openLayout and the show
	 * constructor then records the new panel; swapped, the new panel would be recorded and then
	 * closed.
	 */
	private void hideOthers(View layoutView) {
		lastOpened = layoutView;

		if (layoutView.getId() == R.id.accordion1header) {
			// Visibility is read before any change, so v tells whether this click opens or closes
			// the panel.
			int v = panel1.getVisibility();
			if (v != View.VISIBLE) {
				panel1.setVisibility(View.VISIBLE);
			}

			hideThemAll();
			if (v != View.VISIBLE) {
				panel1.startAnimation(new ScaleAnimToShow(1.0f, 1.0f, 1.0f,
						0.0f, 250, panel1, true));
				ApplicationController.rotateArrow(image1);

			}
		} else if (layoutView.getId() == R.id.accordion2header) {
			int v = panel2.getVisibility();

			hideThemAll();
			if (v != View.VISIBLE) {
				panel2.startAnimation(new ScaleAnimToShow(1.0f, 1.0f, 1.0f,
						0.0f, 250, panel2, true));
				ApplicationController.rotateArrow(image2);

			}
		} else if (layoutView.getId() == R.id.accordion3header) {
			int v = panel3.getVisibility();

			hideThemAll();
			if (v != View.VISIBLE) {
				panel3.startAnimation(new ScaleAnimToShow(1.0f, 1.0f, 1.0f,
						0.0f, 250, panel3, true));
				ApplicationController.rotateArrow(image3);

			}
		}

	}

	/**
	 * Orders check calls by descending check call number; equal numbers compare as equal.
	 */
	public class SequenceCheckCallSort implements Comparator<CheckCall> {
		public SequenceCheckCallSort() {
		}

		@Override
		public int compare(CheckCall c1, CheckCall c2) {
			return Long.compare(c2.getCheckCallNumber(), c1.getCheckCallNumber());
		}
	}

	/**
	 * Orders freights by ascending freightNumber, the difference giving the sign.
	 */
	public class SequenceFreightSort implements Comparator<Freights> {
		public SequenceFreightSort() {
		}

		@Override
		public int compare(Freights f1, Freights f2) {
			return f1.freightNumber - f2.freightNumber;
		}
	}

	/**
	 * Collapses a panel by scaling it to zero height while moving its bottom margin up by the
	 * panel's height, then makes it GONE at the end when vanishAfter is set. The panel's layout
	 * params must be RelativeLayout.LayoutParams.
	 */
	public class ScaleAnimToHide extends ScaleAnimation {
		private View mView;

		private RelativeLayout.LayoutParams mLayoutParams;

		private int mMarginBottomFromY;

		private int mMarginBottomToY;

		private boolean mVanishAfter = false;

		public ScaleAnimToHide(float fromX, float toX, float fromY, float toY,
				int duration, View view, boolean vanishAfter) {

			super(fromX, toX, fromY, toY);
			openLayout = null;
			setDuration(duration);

			mView = view;

			mVanishAfter = vanishAfter;

			mLayoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();

			// calc bottom margin from/to Y coords.

			int height = mView.getHeight();

			// With fromY 1 the start is just the current bottom margin m; with toY 0 the end is
			// -(m + height), e.g. height 200 and m 0 run from 0 to -200.
			mMarginBottomFromY = ((int) (height * fromY) + mLayoutParams.bottomMargin) - height;

			mMarginBottomToY = (int) (0 - ((height * toY) + mLayoutParams.bottomMargin)) - height;
		}

		protected void applyTransformation(float interpolatedTime, Transformation t) {

			super.applyTransformation(interpolatedTime, t);

			// Before the end the margin is interpolated linearly, e.g. halfway through the example
			// above it is -100, and the parent is laid out again each frame to show it.
			if (interpolatedTime < 1.0f) {

				// Calculating the new bottom margin, and setting it

				int newMarginBottom = mMarginBottomFromY + (int) ((mMarginBottomToY - mMarginBottomFromY) * interpolatedTime);

				// Invalidating the layout, making us seeing the changes we made

				mLayoutParams.setMargins(mLayoutParams.leftMargin, mLayoutParams.topMargin, mLayoutParams.rightMargin, newMarginBottom);

				mView.getParent().requestLayout();

			}

			// hide the view once the animation has finished

			else if (mVanishAfter) {

				mView.setVisibility(View.GONE);

			}

		}

	}

	/**
	 * Expands a panel; its constructor takes the to values before the from values, so the calls
	 * with 1, 1, 1, 0 scale Y from 0 up to 1. Building one makes the view VISIBLE and records it
	 * as openLayout.
	 */
	public class ScaleAnimToShow extends ScaleAnimation {
		private View mView;

		private RelativeLayout.LayoutParams mLayoutParams;

		private int mMarginBottomFromY;

		private int mMarginBottomToY;

		private boolean mVanishAfter = false;

		public ScaleAnimToShow(float toX, float fromX, float toY, float fromY,
				int duration, View view, boolean vanishAfter) {

			super(fromX, toX, fromY, toY);
			openLayout = view;
			setDuration(duration);

			mView = view;

			mVanishAfter = vanishAfter;

			mLayoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();

			mView.setVisibility(View.VISIBLE);
			// calc bottom margin from/to Y coords.

			int height = mView.getHeight();

			// The height is measured when the animation is built; the margin then runs from minus
			// that height toward 0.
			mMarginBottomFromY = 0;

			mMarginBottomToY = height;

			Log.v("CZ", ".................height..." + mMarginBottomToY
					+ " , mMarginBottomFromY...." + mMarginBottomFromY
					+ " , mMarginBottomToY.." + mMarginBottomToY);

		}

		protected void applyTransformation(float interpolatedTime, Transformation t) {

			super.applyTransformation(interpolatedTime, t);

			// The margin is height times the progress minus height, e.g. height 200 gives -200 at
			// the start, -100 halfway and nears 0 at the end; unlike the hide animation, nothing
			// is done at the final frame.
			if (interpolatedTime < 1.0f) {

				// Calculating the new bottom margin, and setting it

				int newMarginBottom = ((int) ((mMarginBottomToY - mMarginBottomFromY) * interpolatedTime) - mMarginBottomToY);

				// Invalidating the layout, making us seeing the changes we made

				mLayoutParams.setMargins(mLayoutParams.leftMargin, mLayoutParams.topMargin, mLayoutParams.rightMargin, newMarginBottom);

				mView.getParent().requestLayout();

			}
		}

	}

}
