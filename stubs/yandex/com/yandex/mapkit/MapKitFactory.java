// Stand-in for Yandex MapKit, which no package registry serves: only the members this app calls.
// It keeps what it is given (placemarks, polylines, camera) and draws no map.
package com.yandex.mapkit;

import android.content.Context;

public final class MapKitFactory {
    private static String sApiKey;
    private static MapKit sInstance;

    private MapKitFactory() {
    }

    public static void setApiKey(String apiKey) {
        sApiKey = apiKey;
    }

    public static String getApiKey() {
        return sApiKey;
    }

    public static void initialize(Context context) {
        if (sInstance == null) {
            sInstance = new MapKit();
        }
    }

    public static MapKit getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("MapKitFactory.initialize() was not called");
        }
        return sInstance;
    }
}
