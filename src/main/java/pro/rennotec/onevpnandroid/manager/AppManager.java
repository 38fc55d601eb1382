/*
 * Application subclass that sets up process-wide state in onCreate. It publishes the application
 * context and itself through static getters, touches the certificate and VPN singletons, and
 * counts activity starts and stops to tell whether any activity is visible. When the app goes from
 * inactive to active, it resets the interstitial ad and broadcasts
 * APP_MANAGER_APP_DID_BECOME_ACTIVE. It also lazily creates the shared Volley queue and analytics
 * tracker, and broadcasts when the main activity reference is set.
 */
package pro.rennotec.onevpnandroid.manager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.b.b;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.drarilia.barandovpn.R;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.security.Security;

import org.strongswan.android.a.a;
import org.strongswan.android.logic.TrustedCertificateManager;

import pro.rennotec.onevpnandroid.controller.MainActivity;

public class AppManager extends b {

    public static final String APP_MANAGER_APP_DID_BECOME_ACTIVE = "APP_MANAGER_APP_DID_BECOME_ACTIVE";
    public static final String APP_MANAGER_MAIN_ACTIVITY_DID_SET = "APP_MANAGER_MAIN_ACTIVITY_DID_SET";


    public static final Boolean kDISABLE_GOOGLE_ANALYTICS = false;

    public static final boolean kAPI_ENCRYPTED = true;

    private static final String TAG = "AppManager";

    public static final String kAPI_ENDPOINT = "https://api.service.example/v2/";

    /**
     * Both stay null until onCreate runs; singletons that read getInstance or getAppContext when
     * constructed, such as AdManager and BaseManager subclasses, must be created after that.
     */
    private static AppManager instance;
    private static Context context;
    private Tracker mTracker;
    private boolean isAppActive = false;


    private RequestQueue mRequestQueue;

    static {
        // Runs once when the class loads, before onCreate. Security.addProvider appends the
        // provider after those already installed and does nothing if one with the same name is
        // present.
        Security.addProvider(new a());
    }

    public static Context getAppContext() {
        return context;
    }

    public static AppManager getInstance() {
        return instance;
    }

    /**
     * Running totals that are never reset; the app counts as active while more activities have
     * started than stopped.
     */
    private int started;
    private int stopped;

    @Override
    public void onCreate() {
        super.onCreate();

        //Set globals
        context = getApplicationContext();
        // Both are assigned before the singletons below are touched, since BaseManager's field
        // initializer calls AppManager.getInstance() while a manager is constructed.
        instance = this;

        // Initialize the StrongSwan TrustedCertificateManager singleton
        TrustedCertificateManager.getInstance();

        // Init VPN Manager to handle VPN connection
        VpnManager.getInstance();

        this.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            @SuppressLint("WrongConstant")
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {
                started++;

                // Only the first start after going inactive resets the ad and broadcasts. For
                // example, moving from activity A to B starts B before A stops, so started is 2
                // and stopped is 1, and nothing fires.
                if (!isAppActive) {
                    isAppActive = true;

                    AdManager.getInstance().resetAd();
                    Intent intent = new Intent(AppManager.APP_MANAGER_APP_DID_BECOME_ACTIVE);
                    sendBroadcast(intent);
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {

            }


            @Override
            public void onActivityStopped(Activity activity) {

                stopped++;

                // The same test as started <= stopped. For example, after 3 starts and 3 stops the
                // app is marked inactive, and the next start broadcasts again.
                if (!(started > stopped)) {
                    isAppActive = false;
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }


    /**
     * Get an instance of the RequestQueue for sending requests to the server
     *
     * @return Returns an instance of the RequestQueue
     */
    public RequestQueue getRequestQueue() {
        // Built on first use from the application context, so the queue is shared and outlives any
        // activity.
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return mRequestQueue;
    }

    /**
     * Adds a request to the queue.
     *
     * @param req The request data that will be sent to the server
     */
    public <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }

    /**
     * Gets the default tracking information from the Google Analytics XML file
     *
     * @return Returns an instance of the Google Analytics Tracker
     */
    public synchronized Tracker getDefaultTracker() {
        // Synchronized so that concurrent first calls end up with one shared tracker.
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            mTracker = analytics.newTracker(R.xml.global_tracker);
        }
        return mTracker;
    }

    private MainActivity mainActivity;
    public MainActivity getMainActivity() {
        return mainActivity;
    }

    /**
     * The field is assigned before the broadcast, so receivers of
     * APP_MANAGER_MAIN_ACTIVITY_DID_SET already get the new value from getMainActivity.
     */
    public void setMainActivity(MainActivity mainActivity) {
        this.mainActivity = mainActivity;

        Intent intent = new Intent(APP_MANAGER_MAIN_ACTIVITY_DID_SET);
        sendBroadcast(intent);
    }

    public boolean isAppActive() {
        return isAppActive;
    }
}
