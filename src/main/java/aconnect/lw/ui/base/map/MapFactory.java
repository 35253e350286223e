package aconnect.lw.ui.base.map;

import aconnect.lw.data.db.entity.SettingsExt;
import aconnect.lw.data.db.view.CarData;
import aconnect.lw.data.model.MapItem;
import aconnect.lw.data.model.MapItemType;
import aconnect.lw.data.model.MapType;
import aconnect.lw.data.model.Route;
import aconnect.lw.data.model.Task;
import aconnect.lw.data.model.TaskIcon;
import aconnect.lw.utils.LogUtils;

import android.content.Context;
import android.graphics.Color;

import com.yandex.mapkit.MapKitFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Prepares the map libraries for the chosen map type and turns cars and route tasks into map
 * items.
 */
public class MapFactory {

    /**
     * Called once the chosen map type is ready to be shown.
     */
    public interface OnMapInitialized {
        void onInitialized();
    }

    private static final double EARTH_RADIUS_M = 6371000.0;

    private final Context mContext;
    private boolean mYandexInitialized = false;

    public MapFactory(Context context) {
        mContext = context;
    }

    /**
     * Yandex MapKit needs its key and one initialisation before its first map view; the other map
     * types need nothing here. The callback runs only when the map type can be used.
     */
    public void tryMapInitialize(SettingsExt settings, String mapType, OnMapInitialized callback) {
        try {
            if (MapType.YANDEX.name().equals(mapType) && !mYandexInitialized) {
                MapKitFactory.setApiKey(settings.yandexMapKey != null ? settings.yandexMapKey : "");
                MapKitFactory.initialize(mContext);
                mYandexInitialized = true;
            }
            callback.onInitialized();
        } catch (Exception e) {
            LogUtils.sendError("MapFactory.tryMapInitialize()", e);
        }
    }

    /**
     * One CAR item per car with a known position; a null list gives an empty list.
     */
    public static List<MapItem> mapCarsToMapItems(List<CarData> cars) {
        List<MapItem> items = new ArrayList<>();
        if (cars != null) {
            for (CarData car : cars) {
                if (car != null && car.isPosDefine()) {
                    items.add(new MapItem(car.id, car.devId, MapItemType.CAR, car.latY, car.lonX, car.name, car.nomer));
                }
            }
        }
        return items;
    }

    /**
     * One TASK item per placed task of the routes. The device id slot carries the colour of the
     * task's status, which the maps use to fill the task's mark.
     */
    public static List<MapItem> mapRoutsToMapItems(List<Route> routes, TaskIcon taskIcon) {
        List<MapItem> items = new ArrayList<>();
        if (routes != null) {
            for (Route route : routes) {
                for (Task task : route.tasks) {
                    if (task.isPosDefine()) {
                        int color = taskIcon != null ? taskIcon.getStatusColor(task.workStatus) : Color.GRAY;
                        items.add(new MapItem(task.id, color, MapItemType.TASK, task.latY, task.lonX, task.caption, task.address));
                    }
                }
            }
        }
        return items;
    }

    /**
     * Great-circle distance in metres between two points given in degrees.
     */
    public static double meterDistanceBetweenPoints(float latA, float lngA, float latB, float lngB) {
        double dLat = Math.toRadians(latB - latA);
        double dLng = Math.toRadians(lngB - lngA);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(latA)) * Math.cos(Math.toRadians(latB))
                * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS_M * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
