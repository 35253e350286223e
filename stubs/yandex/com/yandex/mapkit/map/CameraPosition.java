// Stand-in for Yandex MapKit, which no package registry serves: only the members this app calls.
// It keeps what it is given (placemarks, polylines, camera) and draws no map.
package com.yandex.mapkit.map;

import com.yandex.mapkit.geometry.Point;

public class CameraPosition {
    private final Point mTarget;
    private final float mZoom;
    private final float mAzimuth;
    private final float mTilt;

    public CameraPosition(Point target, float zoom, float azimuth, float tilt) {
        mTarget = target;
        mZoom = zoom;
        mAzimuth = azimuth;
        mTilt = tilt;
    }

    public Point getTarget() {
        return mTarget;
    }

    public float getZoom() {
        return mZoom;
    }

    public float getAzimuth() {
        return mAzimuth;
    }

    public float getTilt() {
        return mTilt;
    }
}
