package com.baidu.location;

/**
 * Stand-in for Baidu location's com.baidu.location.BDLocationListener: receives each fix.
 */
public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
