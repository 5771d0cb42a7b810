// Stand-in for Baidu location's com.baidu.location.BDLocation: one fix of the platform's location.
package com.baidu.location;

import android.location.Location;

/**
 * There is no address lookup, so city and address are null.
 */
public class BDLocation {

    private final Location location;

    BDLocation(Location location) {
        this.location = location;
    }

    public double getLatitude() {
        return location.getLatitude();
    }

    public double getLongitude() {
        return location.getLongitude();
    }

    public String getCity() {
        return null;
    }

    public String getAddrStr() {
        return null;
    }
}
