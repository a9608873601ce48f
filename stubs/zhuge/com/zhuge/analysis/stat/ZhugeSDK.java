// Stand-in for the Zhuge analytics SDK (com.zhuge.analysis.stat): only the members this app calls.
package com.zhuge.analysis.stat;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.util.HashMap;

/** Analytics is an outside service: the calls are accepted and logged, and nothing is sent anywhere. */
public class ZhugeSDK {
    private static final String TAG = "ZhugeSDK";
    private static final ZhugeSDK INSTANCE = new ZhugeSDK();

    public static ZhugeSDK getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        Log.i(TAG, "init");
    }

    public void disablePhoneNumber() {
    }

    public void disableAccounts() {
    }

    public void track(Context context, String eventName, JSONObject properties) {
        Log.i(TAG, "track " + eventName + " " + properties);
    }

    public void track(Context context, String eventName, HashMap<String, Object> properties) {
        Log.i(TAG, "track " + eventName + " " + properties);
    }

    public void identify(Context context, String userId, HashMap<String, Object> properties) {
        Log.i(TAG, "identify " + userId + " " + properties);
    }
}
