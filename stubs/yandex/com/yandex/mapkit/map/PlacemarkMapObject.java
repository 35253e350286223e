// Stand-in for Yandex MapKit, which no package registry serves: only the members this app calls.
// It keeps what it is given (placemarks, polylines, camera) and draws no map.
package com.yandex.mapkit.map;

import com.yandex.mapkit.geometry.Point;
import com.yandex.runtime.image.ImageProvider;

public class PlacemarkMapObject extends MapObject {
    private final Point mGeometry;
    private ImageProvider mIcon;

    public PlacemarkMapObject(Point geometry, ImageProvider icon) {
        mGeometry = geometry;
        mIcon = icon;
    }

    public Point getGeometry() {
        return mGeometry;
    }

    public ImageProvider getIcon() {
        return mIcon;
    }

    public void setIcon(ImageProvider icon) {
        mIcon = icon;
    }

    /**
     * Passes a tap on this placemark to its listeners, as the map does when it is touched.
     */
    public boolean tap() {
        boolean handled = false;
        for (MapObjectTapListener listener : getTapListeners()) {
            handled |= listener.onMapObjectTap(this, mGeometry);
        }
        return handled;
    }
}
