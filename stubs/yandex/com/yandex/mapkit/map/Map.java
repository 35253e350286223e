// Stand-in for Yandex MapKit, which no package registry serves: only the members this app calls.
// It keeps what it is given (placemarks, polylines, camera) and draws no map.
package com.yandex.mapkit.map;

import com.yandex.mapkit.geometry.BoundingBox;
import com.yandex.mapkit.geometry.Point;

public class Map {
    private final MapObjectCollection mMapObjects = new MapObjectCollection();
    private CameraPosition mCameraPosition = new CameraPosition(new Point(0, 0), 1f, 0f, 0f);

    public MapObjectCollection getMapObjects() {
        return mMapObjects;
    }

    public CameraPosition getCameraPosition() {
        return mCameraPosition;
    }

    public void move(CameraPosition cameraPosition) {
        mCameraPosition = cameraPosition;
    }

    /**
     * The camera that shows the box: its centre, at the zoom where its larger side spans the
     * 256-pixel world tile.
     */
    public CameraPosition cameraPosition(BoundingBox box) {
        Point sw = box.getSouthWest();
        Point ne = box.getNorthEast();
        double span = Math.max(Math.abs(ne.getLatitude() - sw.getLatitude()), Math.abs(ne.getLongitude() - sw.getLongitude()));
        float zoom = span > 0 ? (float) (Math.log(360.0 / span) / Math.log(2)) : 15f;
        return new CameraPosition(new Point((sw.getLatitude() + ne.getLatitude()) / 2, (sw.getLongitude() + ne.getLongitude()) / 2),
                Math.min(zoom, 21f), mCameraPosition.getAzimuth(), mCameraPosition.getTilt());
    }
}
