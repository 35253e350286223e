// Stand-in for Yandex MapKit, which no package registry serves: only the members this app calls.
// It keeps what it is given (placemarks, polylines, camera) and draws no map.
package com.yandex.mapkit.map;

import java.util.ArrayList;
import java.util.List;

public class Cluster {
    private final List<PlacemarkMapObject> mPlacemarks;
    private final PlacemarkMapObject mAppearance;
    private final List<ClusterTapListener> mTapListeners = new ArrayList<>();

    public Cluster(List<PlacemarkMapObject> placemarks, PlacemarkMapObject appearance) {
        mPlacemarks = placemarks;
        mAppearance = appearance;
    }

    public int getSize() {
        return mPlacemarks.size();
    }

    public List<PlacemarkMapObject> getPlacemarks() {
        return mPlacemarks;
    }

    public PlacemarkMapObject getAppearance() {
        return mAppearance;
    }

    public void addClusterTapListener(ClusterTapListener listener) {
        mTapListeners.add(listener);
    }
}
