// Stand-in for Yandex MapKit, which no package registry serves: only the members this app calls.
// It keeps what it is given (placemarks, polylines, camera) and draws no map.
package com.yandex.mapkit.geometry;

public class Point {
    private final double mLatitude;
    private final double mLongitude;

    public Point(double latitude, double longitude) {
        mLatitude = latitude;
        mLongitude = longitude;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }
}
