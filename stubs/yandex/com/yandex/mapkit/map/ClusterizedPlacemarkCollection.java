// Stand-in for Yandex MapKit, which no package registry serves: only the members this app calls.
// It keeps what it is given (placemarks, polylines, camera) and draws no map.
package com.yandex.mapkit.map;

import com.yandex.mapkit.geometry.Point;
import com.yandex.runtime.image.ImageProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Its placemarks pass taps to the collection's listeners. clusterPlacemarks only records its
 * arguments: grouping marks on screen is the renderer's work.
 */
public class ClusterizedPlacemarkCollection extends MapObject {
    private final ClusterListener mClusterListener;
    private final List<PlacemarkMapObject> mPlacemarks = new ArrayList<>();
    private double mClusterRadius;
    private int mMinZoom;

    public ClusterizedPlacemarkCollection(ClusterListener clusterListener) {
        mClusterListener = clusterListener;
    }

    public PlacemarkMapObject addPlacemark(Point point, ImageProvider icon) {
        PlacemarkMapObject placemark = new PlacemarkMapObject(point, icon);
        for (MapObjectTapListener listener : getTapListeners()) {
            placemark.addTapListener(listener);
        }
        mPlacemarks.add(placemark);
        return placemark;
    }

    public void clusterPlacemarks(double clusterRadius, int minZoom) {
        mClusterRadius = clusterRadius;
        mMinZoom = minZoom;
    }

    public List<PlacemarkMapObject> getPlacemarks() {
        return mPlacemarks;
    }
}
