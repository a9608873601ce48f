// Stand-in for the Baidu location SDK (com.baidu.location): only the members this app calls.
package com.baidu.location;

/** One location fix: locType 161 is a fix (from the network), 62 a failed fix. */
public class BDLocation {

    private final int locType;
    private final String addrStr;
    private final double latitude;
    private final double longitude;

    BDLocation(int locType, String addrStr, double latitude, double longitude) {
        this.locType = locType;
        this.addrStr = addrStr;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public int getLocType() {
        return locType;
    }

    /** The address, or null when the fix failed or no address was asked for. */
    public String getAddrStr() {
        return addrStr;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
