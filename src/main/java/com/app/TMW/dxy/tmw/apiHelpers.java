/*
 * Sends authenticated HTTP requests through Volley and hands the results back through
 * caller-supplied listener interfaces. Each of the four request methods follows the same steps. It
 * builds success and error listeners that forward to the caller's callback. It wraps them in a
 * Volley request whose headers carry the session token and signature that MainRoot gives for the
 * activity. It applies the shared retry policy and adds the request to ApplicationController's
 * queue under the given queue name. Nothing is returned; results arrive only through the
 * callbacks, and each success is tagged with the caller's request code so one listener can serve
 * several requests.
 */
package com.app.TMW.dxy.tmw;

import android.app.Activity;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class apiHelpers {

    /**
     * 3 * 60 * 100 is 18000 ms, that is 18 seconds, used as the initial timeout by every request
     * built here; it is a mutable static, so changing it affects only requests created afterwards.
     */
    static int TIMEOUT_MILLISECONDS = (3 * 60 * 100);


    // This interface allows JSONArray to be return asynchronously from Volley
    public interface JsonArrayListener {
        void success(JSONArray response, int requestCode);
        /**
         * Unlike JsonObjectListener and StringObjectListener, this error callback also receives
         * the request code, so a shared listener can tell which request failed.
         */
        void error(VolleyError error, int requestCode);
    }

    /**
     * Issues a GET, which is what JsonArrayRequest uses when no method is given, and expects a
     * JSON array body; reqType is echoed back unchanged to both callbacks.
     */
    public static void simpleJsonArrayReq(String remoteURL, final Activity activity,
                                          String queue, final JsonArrayListener jsonArrayListener,
                                          final int reqType) {


        Response.Listener<JSONArray> successListener = new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                jsonArrayListener.success(response, reqType);
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                jsonArrayListener.error(error, reqType);
            }
        };

        // Headers come from an overridden getHeaders rather than being set up front, so Volley
        // reads the token and signature when it sends the request; every request method in this
        // class builds the same three headers.
        JsonArrayRequest req = new JsonArrayRequest(remoteURL, successListener, errorListener) {
             public Map<String, String> getHeaders() throws AuthFailureError {
                 HashMap<String, String> headers = new HashMap<String, String>();
                 // activity is used only to look up credentials, but the anonymous request
                 // captures it, so it stays referenced until the request is done.
                 headers.put("TMWSystemsLinkToken", MainRoot.getSessionToken(activity));
                 headers.put("Signature", MainRoot.getSignature(activity));
                 headers.put("Source", "Mobile App");
                 return headers;
             }
        };

        // With one retry and a backoff multiplier of 1.0, Volley's DefaultRetryPolicy adds the
        // current timeout to itself, so the first attempt waits 18000 ms and the retry 36000 ms
        // before the error listener gets a timeout.
        req.setRetryPolicy(new DefaultRetryPolicy(
                TIMEOUT_MILLISECONDS,
                1,
                1.0f));

        // Queuing comes last, after headers and retry policy are in place, because Volley may
        // dispatch the request as soon as it is added.
        ApplicationController.getInstance().addToRequestQueue(req, queue);
    }


    // This interface allows JSONObject to be return asynchronously from Volley
    public interface JsonObjectListener {
        void success(JSONObject response, int requestCode);
        void error(VolleyError error);
    }

    /**
     * Like simpleJsonArrayReq but with a caller-chosen HTTP method, given as a Volley
     * Request.Method constant, and a JSON object response; the request body is always an empty
     * JSON object.
     */
    public static void simpleJsonObjectReq(int method, String remoteURL, final Activity activity,
                                           String queue, final JsonObjectListener jsonObjectListener,
                                           final int reqType) throws JSONException {

        Response.Listener<JSONObject> jsonObjSuccessListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                jsonObjectListener.success(response, reqType);
            }
        };

        Response.ErrorListener jsonObjErrorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // reqType is dropped on failure because JsonObjectListener.error takes only the
                // VolleyError.
                jsonObjectListener.error(error);
            }
        };


        JsonObjectRequest req = new JsonObjectRequest(
                method,
                remoteURL,
                new JSONObject(),
                jsonObjSuccessListener,
                jsonObjErrorListener) {
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("TMWSystemsLinkToken", MainRoot.getSessionToken(activity));
                headers.put("Signature", MainRoot.getSignature(activity));
                headers.put("Source", "Mobile App");
                return headers;
            }
        };


        req.setRetryPolicy(new DefaultRetryPolicy(
                TIMEOUT_MILLISECONDS,
                1,
                1.0f));

        ApplicationController.getInstance().addToRequestQueue(req, queue);
    }


    /**
     * Same as simpleJsonObjectReq except that params, a JSON text, becomes the request body; it is
     * parsed on the caller's thread before anything is queued, so text that is not a JSON object
     * throws JSONException and no request is sent.
     */
    public static void complexJsonObjectReq(int method, String remoteURL, final Activity activity,
                                            String queue, final JsonObjectListener jsonObjectListener,
                                            final int reqType, String params) throws JSONException {

        Response.Listener<JSONObject> jsonObjSuccessListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                jsonObjectListener.success(response, reqType);
            }
        };

        Response.ErrorListener jsonObjErrorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                jsonObjectListener.error(error);
            }
        };


        JsonObjectRequest req = new JsonObjectRequest(
                method,
                remoteURL,
                new JSONObject(params),
                jsonObjSuccessListener,
                jsonObjErrorListener) {
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("TMWSystemsLinkToken", MainRoot.getSessionToken(activity));
                headers.put("Signature", MainRoot.getSignature(activity));
                headers.put("Source", "Mobile App");
                return headers;
            }
        };


        req.setRetryPolicy(new DefaultRetryPolicy(
                TIMEOUT_MILLISECONDS,
                1,
                1.0f));

        ApplicationController.getInstance().addToRequestQueue(req, queue);
    }

    public interface StringObjectListener {
        void success(String response, int requestCode);
        void error(VolleyError error);
    }

    /**
     * Delivers the response body as a String rather than parsed JSON, for endpoints whose reply is
     * not a JSON object or array; no request body is set here.
     */
    public static void stringObjectReq(final int method, String url, final Activity activity,
                                          String queue, final StringObjectListener stringObjectListener,
                                          final int reqType) throws Exception {


        Response.Listener<String> successListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                stringObjectListener.success(response, reqType);
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                stringObjectListener.error(error);
            }
        };
        StringRequest req = new StringRequest(method, url, successListener, errorListener) {

            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("TMWSystemsLinkToken", MainRoot.getSessionToken(activity));
                headers.put("Signature", MainRoot.getSignature(activity));
                headers.put("Source", "Mobile App");
                return headers;
            }
        };

        req.setRetryPolicy(new DefaultRetryPolicy(
                TIMEOUT_MILLISECONDS,
                1,
                1.0f));

        ApplicationController.getInstance().addToRequestQueue(req, queue);
    }
}
