/*
 * Shows a splash screen and a login form, then posts the entered credentials as JSON to the token
 * endpoint under the entered server address. On creation it fills the form from an intent query
 * parameter or saved preferences, loads an RSA private key from a bundled PKCS12 store, signs a
 * fixed secret once, and installs process-wide HTTPS defaults that defer to the platform checks.
 * The login button's listener is removed while a request is in flight and restored when the login
 * fails. A valid response stores the token, its signature, address, user name, expiry and module
 * license flags in the TMWPrefs preferences before the main screen opens.
 */
package com.app.TMW.dxy.tmw;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;

import java.io.File;
import java.lang.reflect.Array;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.text.ParseException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Login extends Activity {
    // Log
    private static final String TAG = "LoginActivity";

    RequestQueue queue;
    Boolean hasPIN;
    EditText username;
    EditText password;
    EditText url;
    SharedPreferences settings;
    String remoteUrl;
    ProgressBar spinner;
    TextView mTextView;
    Button login;
    View tmwLoginLogo;
    public static final String PINCheck = "com.example.TMW.dxy.tmw.PINCheck";
    public static final String ARG_expiration = "expiration";

    public static final String PREFS_NAME = "TMWPrefs";

    String embededUrl;
    String usernameValue;
    String passwordValue;
    String urlValue;

    /**
     * Filled in onCreate; key stays null if the store cannot be loaded, and every signString call
     * then returns null.
     */
    KeyStore keystore = null;
    String p12Password = "<P12_PASSWORD>";
    PrivateKey key = null;
    /**
     * Fixed secret sent as-is in a header named by a string resource, next to its signature
     * computed once in onCreate.
     */
    String secret = "initialToken";
    String signedSecret;
    Signature sign = null;

    // Splash
    private static final int STOPSPLASH = 0;
    //time to display splash (1.5 seconds in this case
    private static final long SPLASHTIME = 1500;
    private View splash;


    /**
     * a handler for splashscreen
     */
    private Handler splashHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case STOPSPLASH:
                    //remove SplashScreen from view
                    splash.animate().alpha(0F).setDuration(200).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationCancel(animation);
                            // GONE rather than just transparent, so the faded splash stops
                            // covering the form and taking its touches.
                            splash.setVisibility(View.GONE);
                        }
                    });
                    break;
            }
            super.handleMessage(msg);
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        // Splash screen
        splash = findViewById(R.id.splashscreen);

        //Display Splash screen for SPLASHTIME
        Message msg = new Message();
        msg.what = STOPSPLASH;
        // The splash stays for SPLASHTIME, 1500 ms, before the handler starts its 200 ms fade.
        splashHandler.sendMessageDelayed(msg, SPLASHTIME);

        queue = Volley.newRequestQueue(this);
        settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        hasPIN = false;

        url = (EditText) findViewById(R.id.url);
        username = (EditText) findViewById(R.id.username);
        password = (EditText) findViewById(R.id.password);

        Uri embededUri = getIntent().getData();
        if (embededUri != null) {
            embededUrl = getIntent().getData().getQueryParameter("url");
        }

        if (embededUrl != null) {
            url.setText(embededUrl);
        } else if (settings.contains("url")) {
            url.setText(settings.getString("url",""));
        }
        // Only the user name is restored here; the password field is not filled from preferences.
        if (settings.contains("username")) {
            username.setText(settings.getString("username",""));
        }

        // Typeface
        Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/proximanovaregular.otf");

        //  Set Typeface
         url.setTypeface(typeFace);
         username.setTypeface(typeFace);
         password.setTypeface(typeFace);

        spinner = (ProgressBar)findViewById(R.id.loginProgress);
        spinner.setVisibility(View.GONE);
        login = (Button) findViewById(R.id.login);
        login.setTypeface(typeFace);


        try {
            keystore = KeyStore.getInstance ("PKCS12");
            // The same password opens the store and the key under alias MyCert; any failure is
            // only printed, leaving key null.
            keystore.load (getApplicationContext().getResources().openRawResource(R.raw.mykeystore), p12Password.toCharArray());
            key = (PrivateKey) keystore.getKey("MyCert", p12Password.toCharArray());

        } catch (Exception e){
            e.printStackTrace();
        }

        // Signed once here, so every login request sends the same Signature header for the fixed
        // secret.
        signedSecret = signString(secret);

        // HTTPS connections check the server certificate and host name as the platform does
        try {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the system's installed CA certificates.
            trustManagerFactory.init((KeyStore) null);
            // The first manager is taken as the X509 one; each check below forwards to it
            // unchanged.
            final X509TrustManager platformTrust = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];
            final HostnameVerifier platformHosts = HttpsURLConnection.getDefaultHostnameVerifier();
            TrustManager[] platformCerts = new TrustManager[]{
                    new X509TrustManager() {
                        @Override
                        public void checkClientTrusted(X509Certificate[] certs, String authType) throws CertificateException {
                            platformTrust.checkClientTrusted(certs, authType);
                        }

                        @Override
                        public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {
                            platformTrust.checkServerTrusted(certs, authType);
                        }

                        public X509Certificate[] getAcceptedIssuers() {
                            return platformTrust.getAcceptedIssuers();
                        }
                    }
            };

            // If any step in this block throws, the empty catch leaves the existing HTTPS defaults
            // in place.
            SSLContext sc = SSLContext.getInstance("SSL");
            sc.init(null, platformCerts, new SecureRandom());
            // These are static defaults, so they apply to every HttpsURLConnection opened later in
            // the process, not just this screen's.
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
            HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    return platformHosts.verify(hostname, session);
                }
            });
        } catch (Exception ignored) {
        }



    }


    /**
     * Signs the platform-default byte encoding of token with SHA256withRSA using key and returns
     * the signature as Base64 without line breaks; any failure, such as a null key, is printed and
     * yields null.
     */
    public String signString(String token){

        String finalKey = null;

        try {

            byte[] data = token.getBytes();

            sign = Signature.getInstance("SHA256withRSA");
            sign.initSign(
                    key
            );
            sign.update(data);
            byte[] dataSignatures = sign.sign();
            finalKey = new String(Base64.encode(dataSignatures, Base64.NO_WRAP | Base64.NO_CLOSE));
        } catch (Exception e){
            e.printStackTrace();
        }



        return finalKey;

    }

    @Override
    public void onResume(){
        super.onResume();

        // Reattached on every resume; makeRequest clears it to block repeat taps until the request
        // fails.
        login.setOnClickListener(new View.OnClickListener() {
                                     public void onClick(View v) {
                                         makeRequest(login);

                                     }
                                 }
        );
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        finish();
        // Cancels any queued or running request tagged login so its callbacks are not delivered to
        // this destroyed screen.
        ApplicationController.getInstance().cancelPendingRequests("login");



    }

    public void makeRequest(View v){

        // Removed first so a second tap cannot send a duplicate request; each failure path sets it
        // again, while success leaves it off and opens the main screen.
        login.setOnClickListener(null);

        final String usernameValue = username.getText().toString();
        final String passwordValue  = password.getText().toString();

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("username", usernameValue);
        params.put("password", passwordValue);


        String urlString = url.getText().toString();
        if (urlString.isEmpty() || urlString.charAt(urlString.length()-1) != File.separatorChar) {
            urlString += File.separator;
        }
        remoteUrl = urlString + "token";

        spinner.setVisibility(View.VISIBLE);

        // Holds the address without token, which is what gets saved on success.
        final String finalUrlString = urlString;
        // The two-entry map becomes the JSON body with keys username and password.
        JsonObjectRequest req = new JsonObjectRequest(remoteUrl, new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        spinner.setVisibility(View.GONE);

                        String stringResponse = response.toString();

                        Gson gson = new Gson();
                        // Gson maps the response keys onto ResBody fields by name; a missing valid
                        // key leaves it false, so the else branch runs.
                        ResBody json = gson.fromJson(stringResponse, ResBody.class);


                        if (json.valid) {
                            settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = settings.edit();
                            editor.putString("token", json.tokenValue); // Storing string
                            editor.putString("url", finalUrlString); // Storing string
                            editor.putString("username", usernameValue); // Storing string
                            editor.remove("password"); // the password is sent, never kept
                            // The stored signature is over the new token, unlike the header, which
                            // signs the fixed secret.
                            editor.putString("signature", signString(json.tokenValue)); // Storing string
                            try {
                                // Without an expiration key the previously stored expiry is kept;
                                // a parse failure does the same.
                                if (json.expiration != null) {
                                    editor.putLong("expiration", dateHelpers.getMills(json.expiration)); // Storing long
                                }
                            } catch(ParseException e){
                                e.printStackTrace();
                            }

                            // Defaults written before the module loop; a module whose name equals
                            // one of these keys overwrites it, because a later put on the same
                            // editor wins.
                            editor.putBoolean("FreightBoardPosting", false); // Storing Boolean
                            editor.putBoolean("FuelCardAdvance", false); // Storing Boolean

                            // Handle moduleLicensing
                            try {
                                // A missing moduleLicenses array or a bad entry ends the loop;
                                // flags already written stay and the editor is still applied.
                                JSONArray modules = response.getJSONArray("moduleLicenses");
                                JSONObject module;
                                for (int i = 0; i < modules.length(); i++) {
                                    module = modules.getJSONObject(i);
                                    String status = module.getString("licenseStatus");

                                    // Case-insensitive, so VALID or Partial count as licensed; any
                                    // other status stores false under the module's name.
                                    boolean licensed = (status.equalsIgnoreCase("valid") || status.equalsIgnoreCase("partial"));

                                    // Storing Boolean
                                    editor.putBoolean(module.getString("moduleName"), licensed);


                                }

                            } catch (JSONException |NullPointerException ignored) {
                            }

                            // apply writes asynchronously, so goHome can start the next screen
                            // without waiting on disk.
                            editor.apply();


                            goHome();

                        } else {
                            // A response with valid false shows a toast and re-enables the button,
                            // like the error path.
                            Toast.makeText(getApplicationContext(), "Login Failed", Toast.LENGTH_LONG).show();
                            login.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    makeRequest(login);
                                }
                            });
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Volley routes network errors and non-success HTTP statuses here;
                        // restoring the listener lets the user retry.
                        spinner.setVisibility(View.GONE);

                        Context context = getApplicationContext();
                        CharSequence text = "Login Failed";
                        int duration = Toast.LENGTH_LONG;

                        Toast toast = Toast.makeText(context, text, duration);
                        toast.show();
                        toast.setGravity(Gravity.TOP|Gravity.LEFT,0,0);
                        login.setOnClickListener(new View.OnClickListener() {
                                                     public void onClick(View v) {
                                                         makeRequest(login);

                                                     }
                                                 }
                        );
                    }
                }

        ){

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Signature", signedSecret);
                headers.put(getResources().getString(R.string.TMWSystemsLinkToken), secret);
                headers.put("Source", "Mobile App");
                return headers;
            }
        };



        // The request goes through the shared ApplicationController queue under the login tag that
        // onDestroy cancels.
        ApplicationController.getInstance().addToRequestQueue(req, "login");
        try {
            // Calls getHeaders directly only to log the header names; the values are not logged.
            Log.v("headers", req.getHeaders().keySet().toString());
        } catch(AuthFailureError e){
            e.printStackTrace();
        }


    }

    /**
     * Field names must match the response JSON keys for Gson to fill them; expiration stays as
     * text until dateHelpers converts it.
     */
    class ResBody {
        private boolean valid;
        private List<String> messages;
        private String tokenValue;
        private String expiration;
        private String url;


    }

    /**
     * Its first two field names match the keys read from each moduleLicenses entry in makeRequest.
     */
    class Module {
        private String moduleName;
        private String licenseStatus;
        private Array tmwLicensingOptions;
        private Array subModuleNames;
    }

    // Opens the main screen after a successful login
    public void goHome(){

        // This screen is not finished here, so going back returns to it.
        Intent intent = new Intent(this, MainRoot.class);
        startActivity(intent);

    }

}
