/*
 * Shows map items, the user's location mark and an optional route or stop point on a Yandex MapKit
 * MapView, and passes taps on item placemarks to the parent fragment. observeData subscribes to
 * the inherited data and myLocation LiveData. Each MapData update rebuilds the item placemarks,
 * clustered or not, and re-adds the location mark. It then draws a path, marks a stop point, or
 * frames all items the first time. The flags myLocationCreate and isStarted are shared across
 * these callbacks. onResume re-subscribes and onPause clears isStarted, so the next update without
 * a route or stop point frames the items again.
 */
package aconnect.lw.ui.base.map;

import aconnect.lw.R;
import aconnect.lw.data.model.DataPoint;
import aconnect.lw.data.model.LatLon;
import aconnect.lw.data.model.MapData;
import aconnect.lw.data.model.MapItem;
import aconnect.lw.data.model.MapItemType;
import aconnect.lw.ui.screens.map.MapFragment;
import aconnect.lw.utils.Const;
import aconnect.lw.utils.LogUtils;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.yandex.mapkit.MapKitFactory;
import com.yandex.mapkit.geometry.BoundingBox;
import com.yandex.mapkit.geometry.Point;
import com.yandex.mapkit.geometry.Polyline;
import com.yandex.mapkit.map.CameraPosition;
import com.yandex.mapkit.map.ClusterListener;
import com.yandex.mapkit.map.ClusterTapListener;
import com.yandex.mapkit.map.ClusterizedPlacemarkCollection;
import com.yandex.mapkit.map.MapObjectCollection;
import com.yandex.mapkit.map.MapObjectTapListener;
import com.yandex.mapkit.map.PlacemarkMapObject;
import com.yandex.mapkit.map.PolylineMapObject;
import com.yandex.mapkit.mapview.MapView;
import com.yandex.runtime.image.ImageProvider;

import java.util.ArrayList;
import java.util.List;

public class YandexMapFragment extends BaseMapFragment {

    /**
     * Assigned in onCreateView; every public method checks it for null except drawPath, so calls
     * made before the view exists do nothing.
     */
    private MapView mMapView;

    /**
     * Returning true consumes a tap on a cluster icon, so the tap is not passed on and nothing
     * else happens.
     */
    private final ClusterTapListener mClusterTapListener = cluster -> true;

    /**
     * MapKit calls this whenever it forms a cluster; the icon shows the member count, e.g. 7
     * grouped placemarks give an icon labelled "7". Failures are logged and not rethrown.
     */
    private final ClusterListener mClusterListener = cluster -> {
        try {
            Bitmap bmp = mClusterIconGenerator.makeIcon(String.valueOf(cluster.getSize()), true);
            cluster.getAppearance().setIcon(ImageProvider.fromBitmap(bmp));
            cluster.addClusterTapListener(mClusterTapListener);
        } catch (Exception e) {
            LogUtils.sendError("YandexMapFragment.mClusterListener", e);
        }
    };

    /**
     * Attached to each plain placemark and to the whole clusterized collection. Only objects whose
     * user data is a MapItem are forwarded, so the location and stop marks, which carry no user
     * data, are ignored. The tap is always consumed.
     */
    private final MapObjectTapListener mMapObjectTapListener = (mapObject, point) -> {
        if (mapObject.getUserData() != null && mapObject.getUserData() instanceof MapItem) {
            Fragment parent = getParentFragment();
            if (parent instanceof MapFragment) {
                ((MapFragment) parent).onItemClick((MapItem) mapObject.getUserData());
            }
        }
        return true;
    };

    public static YandexMapFragment newInstance() {
        return new YandexMapFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_map_yandex, container, false);
        mMapView = mRootView.findViewById(R.id.map_yandex);
        // The generators created here are used by the data observer and the cluster listener, so
        // this must run before observeData.
        setupIconGenerators(inflater);
        return mRootView;
    }

    @Override
    public void observeData() {
        try {
            if (mMapView != null && getContext() != null) {
                // Called again on each resume: the observers of the previous call are removed
                // first.
                data.removeObservers(getViewLifecycleOwner());
                myLocation.removeObservers(getViewLifecycleOwner());
                data.observe(getViewLifecycleOwner(), data -> {
                    if (data != null) {
                        MapObjectCollection mapObjects = mMapView.getMap().getMapObjects();
                        ClusterizedPlacemarkCollection cluster = null;

                        // With no items the map is not cleared, so earlier placemarks stay and a
                        // path or stop mark is drawn over them.
                        if (data.items != null && !data.items.isEmpty()) {
                            mapObjects.clear();
                            if (data.showMapCluster()) {
                                // The tap listener is set once on the collection, not on each
                                // clustered placemark.
                                cluster = mapObjects.addClusterizedPlacemarkCollection(mClusterListener);
                                cluster.addTapListener(mMapObjectTapListener);
                            }
                            // all objects were cleared, so the location mark has to be added again
                            myLocationCreate = false;

                            for (MapItem item : data.items) {
                                if (item.getType() == MapItemType.CAR) {
                                    // Only CAR items change this image; other types keep whatever
                                    // image the view already shows.
                                    mItemImageView.setImageResource(R.drawable.ic_map_auto);
                                }

                                // With captions the item's title is drawn into the icon; otherwise
                                // the icon has no text.
                                ImageProvider icon = ImageProvider.fromBitmap(data.showMapCaptions() ?
                                        mItemIconGenerator.makeIcon(item.getTitle(), false) :
                                        mItemIconGenerator.makeIcon(false));

                                Point point = new Point(item.getLat(), item.getLng());

                                // Items go into the cluster collection only when it was created
                                // above, otherwise they become plain placemarks with their own tap
                                // listener.
                                if (data.showMapCluster() && cluster != null) {
                                    cluster.addPlacemark(point, icon).setUserData(item);
                                } else {
                                    PlacemarkMapObject placemark = mapObjects.addPlacemark(point, icon);
                                    placemark.setUserData(item);
                                    placemark.addTapListener(mMapObjectTapListener);
                                }
                            }
                        }
                        // The location mark is added once per clear; the flag is shared with the
                        // myLocation observer below, so whichever runs first adds it.
                        if (mMyLocation != null && !myLocationCreate) {
                            ImageProvider mark = ImageProvider.fromBitmap(mMyLocationIcon);
                            mapObjects.addPlacemark(new Point(mMyLocation.latitude, mMyLocation.longitude), mark);
                            myLocationCreate = true;
                        }
                        if (cluster != null) {
                            // Runs after all placemarks are added, with a cluster radius of 60 and
                            // clustering turned off above zoom 15.
                            cluster.clusterPlacemarks(60, 15);
                        }
                        // Order of precedence: route polyline, then full way, then stop point, and
                        // only if none is present the first-start framing.
                        if (data.polyline != null && !data.polyline.isEmpty()) {
                            drawPath(data.polyline);
                        } else if (data.fullWay != null && !data.fullWay.isEmpty()) {
                            drawPath(data.fullWay);

                        } else if (data.stoppedPoint != null) {
                            ImageProvider mark = ImageProvider.fromBitmap(mStoppedIcon);
                            Point point = new Point(data.stoppedPoint.getLatitude(), data.stoppedPoint.getLongitude());
                            mapObjects.addPlacemark(point, mark);
                            // Only the target changes; zoom, azimuth and tilt are kept from the
                            // current camera.
                            CameraPosition cameraPosition = mMapView.getMap().getCameraPosition();
                            mMapView.getMap().move(new CameraPosition(point, cameraPosition.getZoom(),
                                    cameraPosition.getAzimuth(), cameraPosition.getTilt()));
                        } else if (!isStarted) {
                            onFirstStart();
                        }
                    }
                });

                // The location comes from the mMyLocation field, not the emitted coordinate, and a
                // mark is added only if none exists since the last clear.
                myLocation.observe(getViewLifecycleOwner(), coordinate -> {
                    if (!myLocationCreate) {
                        ImageProvider mark = ImageProvider.fromBitmap(mMyLocationIcon);
                        mMapView.getMap().getMapObjects().addPlacemark(new Point(mMyLocation.latitude,
                                mMyLocation.longitude), mark);
                        myLocationCreate = true;
                    }
                });
            }
        } catch (Exception e) {
            LogUtils.sendError("YandexMapFragment.observeData()", e);
        }
    }

    @Override
    public void incZoom() {
        try {
            if (mMapView != null) {
                // No upper limit is checked; each call raises the zoom by exactly one level.
                CameraPosition cameraPosition = mMapView.getMap().getCameraPosition();
                mMapView.getMap().move(new CameraPosition(cameraPosition.getTarget(),
                        cameraPosition.getZoom() + 1f,
                        cameraPosition.getAzimuth(), cameraPosition.getTilt()));
            }
        } catch (Exception e) {
            LogUtils.sendError("YandexMapFragment.incZoom()", e);
        }
    }

    @Override
    public void decZoom() {
        try {
            if (mMapView != null) {
                CameraPosition cameraPosition = mMapView.getMap().getCameraPosition();
                // The zoom is lowered only while above 1, e.g. 1.5 becomes 0.5 but 1.0 stays
                // unchanged.
                if (cameraPosition.getZoom() > 1f) {
                    mMapView.getMap().move(new CameraPosition(cameraPosition.getTarget(),
                            cameraPosition.getZoom() - 1f,
                            cameraPosition.getAzimuth(), cameraPosition.getTilt()));
                }
            }
        } catch (Exception e) {
            LogUtils.sendError("YandexMapFragment.decZoom()", e);
        }
    }

    @Override
    public void onFirstStart() {
        try {
            if (mMapView != null) {
                // Reads the latest LiveData value, so it works both from the observer and when
                // called directly.
                MapData currentData = data.getValue();
                if (currentData != null && currentData.items != null) {
                    // A single item is centered at the default zoom rather than fitted to a
                    // bounding box.
                    if (currentData.items.size() == 1) {
                        CameraPosition cameraPosition = mMapView.getMap().getCameraPosition();
                        MapItem item = currentData.items.get(0);
                        mMapView.getMap().move(new CameraPosition(new Point(item.getLat(), item.getLng()),
                                Const.DEF_ZOOM, cameraPosition.getAzimuth(), cameraPosition.getTilt()));
                    } else {
                        double[] points = calcCoordinatesForBounds(currentData.items);
                        // The first two values form one corner point and the last two the other,
                        // each as latitude then longitude; any other length skips the camera move.
                        if (points.length == 4) {
                            BoundingBox bbox = new BoundingBox(new Point(points[0], points[1]),
                                    new Point(points[2], points[3]));
                            // This gives the camera that fits the box; e.g. a fitting zoom of 12
                            // becomes 10.2 after the 0.85 factor below.
                            CameraPosition cameraPosition = mMapView.getMap().cameraPosition(bbox);
                            // zoom out slightly so items at the edges stay visible
                            mMapView.getMap().move(new CameraPosition(cameraPosition.getTarget(),
                                    cameraPosition.getZoom() * 0.85F, cameraPosition.getAzimuth(),
                                    cameraPosition.getTilt()));
                        }
                    }
                    // Set whenever items exist, even if the bounds array was unusable, so no
                    // further framing happens until onPause.
                    isStarted = true;
                }
            }
        } catch (Exception e) {
            LogUtils.sendError("YandexMapFragment.onFirstStart()", e);
        }
    }

    @Override
    public void moveToMyLocation() {
        try {
            if (mMyLocation != null && mMapView != null) {
                CameraPosition cameraPosition = mMapView.getMap().getCameraPosition();
                mMapView.getMap().move(new CameraPosition(new Point(mMyLocation.latitude, mMyLocation.longitude),
                        cameraPosition.getZoom(), cameraPosition.getAzimuth(), cameraPosition.getTilt()));
            }
        } catch (Exception e) {
            LogUtils.sendError("YandexMapFragment.moveToMyLocation()", e);
        }
    }

    @Override
    public void drawPath(List<DataPoint> points) {
        try {
            // A path needs at least two points; an empty or single-point list draws nothing and
            // leaves the camera alone.
            if (points.size() > 1) {
                MapObjectCollection mapObjects = mMapView.getMap().getMapObjects();
                List<Point> track = new ArrayList<>();
                // A parallel LatLon list is built because calcCoordinatesBounds takes that type,
                // not MapKit points.
                List<LatLon> coords = new ArrayList<>();
                for (DataPoint item : points) {
                    track.add(new Point(item.getLatitude(), item.getLongitude()));
                    coords.add(new LatLon(item.getLatitude(), item.getLongitude()));
                }
                Polyline polyline = new Polyline(track);
                PolylineMapObject polylineMapObject = mapObjects.addPolyline(polyline);
                polylineMapObject.setStrokeWidth(3.0F);
                polylineMapObject.setStrokeColor(polylineColor);

                // The camera is fitted to the path with the same 0.85 zoom reduction used for item
                // framing.
                double[] bounds = calcCoordinatesBounds(coords);
                if (bounds.length == 4) {
                    BoundingBox bbox = new BoundingBox(new Point(bounds[0], bounds[1]),
                            new Point(bounds[2], bounds[3]));
                    CameraPosition cameraPosition = mMapView.getMap().cameraPosition(bbox);
                    mMapView.getMap().move(new CameraPosition(cameraPosition.getTarget(),
                            cameraPosition.getZoom() * 0.85F, cameraPosition.getAzimuth(),
                            cameraPosition.getTilt()));
                }
            }
        } catch (Exception e) {
            LogUtils.sendError("YandexMapFragment.drawPath()", e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume subscribes again; observeData removes the previous observers first, so
        // updates are not handled twice.
        observeData();
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // MapKit is started before the view and stopped after it in onStop, both between the
            // fragment's own start and stop calls.
            MapKitFactory.getInstance().onStart();
            if (mMapView != null) {
                mMapView.onStart();
            }
        } catch (Exception e) {
            LogUtils.sendError("YandexMapFragment.onStart()", e);
        }
    }

    @Override
    public void onStop() {
        try {
            if (mMapView != null) {
                mMapView.onStop();
            }
            MapKitFactory.getInstance().onStop();
        } catch (Exception e) {
            LogUtils.sendError("YandexMapFragment.onStop()", e);
        }
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared so the next data update without a route or stop point frames the items again.
        isStarted = false;
    }

}
