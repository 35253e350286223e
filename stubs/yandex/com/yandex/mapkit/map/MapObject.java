// Stand-in for Yandex MapKit, which no package registry serves: only the members this app calls.
// It keeps what it is given (placemarks, polylines, camera) and draws no map.
package com.yandex.mapkit.map;

import java.util.ArrayList;
import java.util.List;

public class MapObject {
    private Object mUserData;
    private final List<MapObjectTapListener> mTapListeners = new ArrayList<>();

    public Object getUserData() {
        return mUserData;
    }

    public void setUserData(Object userData) {
        mUserData = userData;
    }

    public void addTapListener(MapObjectTapListener listener) {
        mTapListeners.add(listener);
    }

    public List<MapObjectTapListener> getTapListeners() {
        return mTapListeners;
    }
}
