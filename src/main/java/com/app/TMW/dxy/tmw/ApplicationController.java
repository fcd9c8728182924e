package com.app.TMW.dxy.tmw;

import android.app.Application;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The Application. Holds the one Volley queue the whole app sends through; requests carry a tag
 * so a screen can cancel its own.
 */
public class ApplicationController extends Application {

    private static ApplicationController sInstance;
    private RequestQueue mRequestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
    }

    public static synchronized ApplicationController getInstance() {
        return sInstance;
    }

    public RequestQueue getRequestQueue() {
        // Created on first use, so nothing is started for screens that send no request.
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        req.setTag(tag);
        getRequestQueue().add(req);
    }

    public void cancelPendingRequests(Object tag) {
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }

    /**
     * True while the session's expiration lies after today; both are epoch milliseconds.
     */
    public static boolean tokenCheck(long expiration, long today) {
        return expiration > today;
    }

    /**
     * Turns an accordion arrow a quarter turn when its panel opens, and back when it closes.
     */
    public static void rotateArrow(View arrow) {
        arrow.animate().rotation(arrow.getRotation() == 0f ? 90f : 0f).setDuration(250);
    }
}
