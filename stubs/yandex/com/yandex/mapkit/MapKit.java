// Stand-in for Yandex MapKit, which no package registry serves: only the members this app calls.
// It keeps what it is given (placemarks, polylines, camera) and draws no map.
package com.yandex.mapkit;

public class MapKit {
    private boolean mStarted;

    public void onStart() {
        mStarted = true;
    }

    public void onStop() {
        mStarted = false;
    }

    public boolean isStarted() {
        return mStarted;
    }
}
