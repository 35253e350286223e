// Stand-in for Yandex MapKit, which no package registry serves: only the members this app calls.
// It keeps what it is given (placemarks, polylines, camera) and draws no map.
package com.yandex.mapkit.geometry;

import java.util.ArrayList;
import java.util.List;

public class Polyline {
    private final List<Point> mPoints;

    public Polyline(List<Point> points) {
        mPoints = new ArrayList<>(points);
    }

    public List<Point> getPoints() {
        return mPoints;
    }
}
