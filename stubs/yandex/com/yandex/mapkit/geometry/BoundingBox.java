// Stand-in for Yandex MapKit, which no package registry serves: only the members this app calls.
// It keeps what it is given (placemarks, polylines, camera) and draws no map.
package com.yandex.mapkit.geometry;

public class BoundingBox {
    private final Point mSouthWest;
    private final Point mNorthEast;

    public BoundingBox(Point southWest, Point northEast) {
        mSouthWest = southWest;
        mNorthEast = northEast;
    }

    public Point getSouthWest() {
        return mSouthWest;
    }

    public Point getNorthEast() {
        return mNorthEast;
    }
}
