/*
 * Stand-in for Adobe's ADMS measurement library (not served by any registry): the tracking
 * service itself is not rebuilt. It keeps its configuration and logs each hit.
 */
package com.adobe.adms.measurement;

import android.app.Activity;
import android.util.Log;

import java.util.Hashtable;

public class ADMS_Measurement {

    private static final String TAG = "ADMS_Measurement";
    private static ADMS_Measurement sInstance;

    private String mReportSuiteIds;
    private String mTrackingServer;
    private boolean mSsl;
    private boolean mDebugLogging;

    public static synchronized ADMS_Measurement sharedInstance(Activity activity) {
        return sharedInstance();
    }

    public static synchronized ADMS_Measurement sharedInstance() {
        if (sInstance == null) {
            sInstance = new ADMS_Measurement();
        }
        return sInstance;
    }

    public void configureMeasurement(String reportSuiteIds, String trackingServer) {
        mReportSuiteIds = reportSuiteIds;
        mTrackingServer = trackingServer;
    }

    public void setSSL(boolean ssl) {
        mSsl = ssl;
    }

    public void setDebugLogging(boolean debugLogging) {
        mDebugLogging = debugLogging;
    }

    public void startActivity(Activity activity) {
        Log.i(TAG, "start " + activity.getClass().getSimpleName());
    }

    public void stopActivity() {
        Log.i(TAG, "stop");
    }

    /**
     * Unlike Adobe's library, which sends the hit to its tracking server, this stub only writes a
     * log line.
     */
    public void trackAppState(String appState, Hashtable<String, Object> contextData) {
        log("state", appState, contextData);
    }

    public void trackEvents(String events, Hashtable<String, Object> contextData) {
        log("events", events, contextData);
    }

    private void log(String kind, String name, Hashtable<String, Object> contextData) {
        Log.i(TAG, (mSsl ? "https://" : "http://") + mTrackingServer + " " + mReportSuiteIds + " "
                + kind + " " + name + " " + contextData + (mDebugLogging ? " (debug)" : ""));
    }
}
