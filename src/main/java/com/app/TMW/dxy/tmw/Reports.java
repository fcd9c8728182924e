/*
 * Fetches a report for one order from the server, saves it as a PDF on external storage and lets
 * the user open it. onCreate reads the order number from the arguments, and onCreateView posts it
 * as JSON to the "Report" endpoint. When the reply arrives, success decodes the base64 payload
 * into report.pdf and shows the reportTracking text. Tapping that text hands the same file to a
 * PDF viewer. savedState is filled when the view or fragment is destroyed, so a re-created view
 * skips the request and relies on the file already written.
 */
package com.app.TMW.dxy.tmw;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Reports extends Fragment implements apiHelpers.JsonObjectListener {
    public Reports() {}

    TextView reportTracking;
    Bundle savedState;

    int orderHDR;
    static final String ARG_orderHDR = "selectedOrderHDR"; // get order HDR from BUNDLE
    Bundle args;
    View mainView;
    /**
     * Holds one name/value pair and is reused on each onCreateView; put overwrites the same two
     * keys, so it never grows past "Name" and "Value".
     */
    HashMap<String, String> reportParameters = new HashMap<String, String>();

    String remoteUrl;
    Typeface typeFaceRegular;
    Typeface typefaceBold;
    Typeface typefaceConRegular;
    Typeface typefaceConBold;
    ProgressBar checkCallMoreProgress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) { // get passed arguments
            this.args = getArguments();
            // Falls back to 0 when the argument is absent, and that 0 is then sent as the order
            // value.
            orderHDR = args.getInt(ARG_orderHDR, 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_reports, container, false);
         typeFaceRegular = Typeface.createFromAsset(getActivity().getAssets(), "fonts/proximanovaregular.otf");
         typefaceBold = Typeface.createFromAsset(getActivity().getAssets(), "fonts/proximanovabold.otf");
         typefaceConRegular = Typeface.createFromAsset(getActivity().getAssets(), "fonts/proximanovacondregular.otf");
         typefaceConBold = Typeface.createFromAsset(getActivity().getAssets(), "fonts/proximanovacondsemibold.otf");


        remoteUrl  = MainRoot.getRemoteUrl(getActivity()) + "Report"; //get the url then tack on a api method
        reportTracking = (TextView) mainView.findViewById(R.id.reportTracking);
        reportTracking.setTypeface(typeFaceRegular);

        // Gson uses the Params field names as JSON keys, so order 1234 gives a body like
        // {"ReportId":-1,"Parameters":[{"Name":"ord","Value":"1234"}]}.
        Params params = new Params();
        params.ReportId = -1;
        reportParameters.put("Name","ord");
        reportParameters.put("Value", String.format("%d", orderHDR));
        params.Parameters = new ArrayList<HashMap<String,String>>();
        params.Parameters.add(reportParameters);

        Gson gson = new Gson();

        String json = null;

        try {
            json = gson.toJson(params);
        } catch (JsonParseException e) {
            e.printStackTrace();
        }

        // savedState is null only until onDestroyView or onDestroy first runs, so returning to
        // this fragment from the back stack does not post again.
        if (savedState == null) {
            try {
                // Request code 0 is the value success checks before handling the reply.
                apiHelpers.complexJsonObjectReq(Request.Method.POST, remoteUrl, getActivity(), "reports", this,0,json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        //open the pdf
        reportTracking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Must match the file success writes: report.pdf at the root of external storage.
                Uri path = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "report.pdf"));
                Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
                pdfIntent.setDataAndType(path, "application/pdf");
                pdfIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                startActivity(pdfIntent);
            }
        });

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

    @Override
    public void onResume() {
        super.onResume();
        if (savedState != null) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Any non-null Bundle marks that the request was already made; the Bundle itself carries
        // no values.
        savedState = saveState();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        savedState = saveState();
    }

    private Bundle saveState() {
        return new Bundle();
    }

    @Override
    public void success(JSONObject result, int requestCode) {

        // Only request code 0 is handled; replies with other codes are ignored.
        if (requestCode == 0) {
            String base64EncodedValue = "";

            try {
                result.getString("mimeType");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                base64EncodedValue = result.getString("base64EncodedValue");
                // Shown as soon as the payload key exists, before decoding, so the link appears
                // even if writing the file then fails.
                reportTracking.setVisibility(View.VISIBLE);
            } catch (JSONException e) {
                e.printStackTrace();
                // no report came, and the one saved before stays
                return;
            }

            // decode the report and save it as a pdf on external storage
            try {
                byte[] pdfAsBytes = Base64.decode(base64EncodedValue, Base64.DEFAULT);
                File filePath = new File(Environment.getExternalStorageDirectory() + "/report.pdf");
                FileOutputStream os;
                // false truncates the file, so each new report replaces the previous one instead
                // of being appended.
                os = new FileOutputStream(filePath, false);
                try {
                    os.write(pdfAsBytes);
                    os.flush();
                } finally {
                    // Runs even if write or flush throws, so the stream is released before the
                    // IOException reaches the outer catch.
                    os.close();
                }
            } catch (IOException e) {
                Log.d("File Conversion", "File.toByteArray() error");
                e.printStackTrace();
            }
        }
    }

    @Override
    public void error(VolleyError error) {
    }

    /**
     * Body of the report request; the field names are used as the JSON keys.
     */
    public class Params {
        public int ReportId;
        public ArrayList<HashMap<String, String>> Parameters;
    }
}
