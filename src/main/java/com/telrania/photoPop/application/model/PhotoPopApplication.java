/*
 * Sets up process-wide services when the app starts: a static handle to the Application, the Parse
 * connection built from string resources, a Volley queue and four typefaces read from assets. The
 * queue and the typefaces are made on first use and then reused for the life of the process.
 */
package com.telrania.photoPop.application.model;

import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.dailystudio.GlobalContextWrapper;
import com.parse.Parse;
import com.telrania.photoPop.R;

import java.io.File;

/** The app: connects the content server (Parse), owns the Volley queue and the app's typefaces. */
public class PhotoPopApplication extends Application {

    /** 1 once the user has bought premium; nothing sets it here. */
    public static int purchase = 0;

    /**
     * Assigned only in onCreate, so getInstance returns null until the Application has been
     * created.
     */
    private static PhotoPopApplication instance;
    private RequestQueue requestQueue;
    private Typeface appTypeFace, regularAppTypeFace, mediumAppTypeFace, lightAppTypeFace;

    public static PhotoPopApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        GlobalContextWrapper.bindContext(getApplicationContext());
        // Any Parse query, such as the one in LoadMoreProduct, needs this to have run first.
        // Application.onCreate runs before any activity is created, which keeps that order.
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_application_id))
                .clientKey(getString(R.string.parse_client_key))
                .server(getString(R.string.parse_server_url))
                .build());
    }

    public <T> void addToRequestQueue(Request<T> request) {
        // The queue is built on the first request. Responses are cached on disk under
        // cacheDir/volley, requests go over HttpURLConnection through HurlStack, and start()
        // launches the dispatcher threads that actually send added requests.
        if (requestQueue == null) {
            requestQueue = new RequestQueue(new DiskBasedCache(new File(getCacheDir(), "volley")), new BasicNetwork(new HurlStack()));
            requestQueue.start();
        }
        requestQueue.add(request);
    }

    /**
     * Each of the four getters reads its font file from assets on the first call and keeps it.
     * Later calls return the same Typeface and ignore the context passed in.
     */
    public Typeface getAppTypeFace(Context context) {
        if (appTypeFace == null) appTypeFace = Typeface.createFromAsset(context.getAssets(), "Montserrat-Bold.ttf");
        return appTypeFace;
    }

    public Typeface getRegularAppTypeFace(Context context) {
        if (regularAppTypeFace == null) regularAppTypeFace = Typeface.createFromAsset(context.getAssets(), "OpenSans-Regular_0.ttf");
        return regularAppTypeFace;
    }

    public Typeface getMediumAppTypeFace(Context context) {
        if (mediumAppTypeFace == null) mediumAppTypeFace = Typeface.createFromAsset(context.getAssets(), "Montserrat-Medium.ttf");
        return mediumAppTypeFace;
    }

    public Typeface getLightAppTypeFace(Context context) {
        if (lightAppTypeFace == null) lightAppTypeFace = Typeface.createFromAsset(context.getAssets(), "OpenSans-Light.ttf");
        return lightAppTypeFace;
    }
}
