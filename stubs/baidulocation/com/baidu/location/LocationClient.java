// Stand-in for the Baidu location SDK (com.baidu.location): only the members this app calls.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the device's location. Each {@link #start()} reports one fix, on the main looper,
 * to the listeners registered then: the location given by the system properties
 * {@code baidu.location.address}, {@code baidu.location.latitude} and
 * {@code baidu.location.longitude} (read at start(); an absent coordinate is 0), with locType 161;
 * or, when no address is set, a failed fix (locType 62, null address, 0/0). The address is only
 * reported when the option asked for it ({@code setIsNeedAddress(true)}); otherwise it is null.
 * {@link #stop()} drops fixes not yet reported.
 */
public class LocationClient {

    public static final String ADDRESS_PROPERTY = "baidu.location.address";
    public static final String LATITUDE_PROPERTY = "baidu.location.latitude";
    public static final String LONGITUDE_PROPERTY = "baidu.location.longitude";

    private static final int TYPE_NETWORK_LOCATION = 161;
    private static final int TYPE_CRITERIA_EXCEPTION = 62;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private final List<Runnable> pendingFixes = new ArrayList<Runnable>();
    private LocationClientOption option = new LocationClientOption();

    /**
     * The Context is only checked for null and is not kept, while the SDK itself uses it to reach
     * the device's location services.
     */
    public LocationClient(Context context) {
        if (context == null) throw new IllegalArgumentException("LocationClient needs a Context");
    }

    public synchronized void setLocOption(LocationClientOption option) {
        this.option = option == null ? new LocationClientOption() : option;
    }

    public synchronized void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public synchronized void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    /** Starts locating: one fix is reported (on the main looper) for each call. */
    public synchronized void start() {
        final BDLocation fix = currentFix(option.isNeedAddress());
        Runnable report = new Runnable() {
            @Override
            public void run() {
                List<BDLocationListener> targets;
                synchronized (LocationClient.this) {
                    if (!pendingFixes.remove(this)) return;
                    targets = new ArrayList<BDLocationListener>(listeners);
                }
                for (BDLocationListener listener : targets) listener.onReceiveLocation(fix);
            }
        };
        pendingFixes.add(report);
        mainHandler.post(report);
    }

    /** Stops locating: fixes not reported yet are dropped. */
    public synchronized void stop() {
        for (Runnable report : pendingFixes) mainHandler.removeCallbacks(report);
        pendingFixes.clear();
    }

    private static BDLocation currentFix(boolean needAddress) {
        String address = System.getProperty(ADDRESS_PROPERTY);
        if (address == null || address.trim().isEmpty()) {
            return new BDLocation(TYPE_CRITERIA_EXCEPTION, null, 0, 0);
        }
        return new BDLocation(TYPE_NETWORK_LOCATION, needAddress ? address : null,
                coordinate(LATITUDE_PROPERTY), coordinate(LONGITUDE_PROPERTY));
    }

    private static double coordinate(String property) {
        String value = System.getProperty(property);
        if (value == null || value.trim().isEmpty()) return 0;
        try {
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            throw new IllegalStateException("System property " + property + " is not a number: " + value);
        }
    }
}
