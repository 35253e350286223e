/*
 * Shows map data on a Google map inside a fragment. onCreateView creates the MapView and asks for
 * the map, and onMapReady stores it and only then starts observeData on the data and location
 * LiveData. Each data update clears the map and refills a ClusterManager with the items, plus a
 * my-location item when one is known. It then draws a path, a stopped marker or a one-time camera
 * fit, and after that the plan markers. onPause clears the map and drops the cluster manager, and
 * onResume observes again so everything is rebuilt.
 */
package aconnect.lw.ui.base.map;

import aconnect.lw.R;
import aconnect.lw.data.model.DataPoint;
import aconnect.lw.data.model.MapData;
import aconnect.lw.data.model.MapItem;
import aconnect.lw.data.model.MapItemType;
import aconnect.lw.ui.screens.map.MapFragment;
import aconnect.lw.utils.Const;
import aconnect.lw.utils.LogUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.List;

/**
 * Implements OnMapReadyCallback so that getMapAsync in onCreateView hands the map back to
 * onMapReady.
 */
public class GoogleMapFragment extends BaseMapFragment implements OnMapReadyCallback {

    private MapView mMapView = null;
    /**
     * Stays null until onMapReady, and the map calls below are made only after checking it.
     */
    private GoogleMap mMap = null;
    /**
     * Built on the first update with items and set back to null in onPause, so each resume gets a
     * new manager.
     */
    private ClusterManager<MapItem> mClusterManager = null;

    public static GoogleMapFragment newInstance() {
        return new GoogleMapFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_map_google, container, false);
        try {
            mMapView = mRootView.findViewById(R.id.map_google);
            if (mMapView != null) {
                // MapView needs its lifecycle calls forwarded, and onCreate must run before
                // getMapAsync; the other overrides below forward the rest.
                mMapView.onCreate(savedInstanceState);
                mMapView.getMapAsync(this);
            }

            // The icon generators and image view must exist before the first data update, because
            // the renderer gets them when the cluster manager is created.
            setupIconGenerators(inflater);
        } catch (Exception e) {
            LogUtils.sendError("GoogleMapFragment.onCreateView()", e);
        }
        return mRootView;
    }

    @Override
    public void onMapReady(GoogleMap map) {
        mMap = map;
        // Subscribing only after the map arrives means the first update already has a map to draw
        // on.
        observeData();
    }

    @Override
    public void observeData() {
        try {
            // The items block runs first because it calls mMap.clear(). The path, stop marker and
            // plans drawn after it would be erased if the order were swapped. Called again on
            // resume: the observers of the previous call are removed first.
            data.removeObservers(getViewLifecycleOwner());
            myLocation.removeObservers(getViewLifecycleOwner());
            data.observe(getViewLifecycleOwner(), data -> {
                if ((mMap != null) && (data != null)) {
                    if ((data.items != null) && !data.items.isEmpty()) {
                        // The cluster and caption flags of the first update after a resume are
                        // fixed into the renderer; later updates with other flags do not change it
                        // until onPause resets the manager.
                        if ((mClusterManager == null) && (getContext() != null)) {
                            mClusterManager = new ClusterManager<>(getContext(), mMap);
                            // The manager is set as the camera idle listener so that clusters are
                            // recomputed after each zoom or pan.
                            mMap.setOnCameraIdleListener(mClusterManager);
                            mClusterManager.setAnimation(false);
                            mClusterManager.setRenderer(new MapRenderer(getContext(), mMap, mClusterIconGenerator, mItemIconGenerator, mItemImageView, data.showMapCluster(), data.showMapCaptions(), mClusterManager));
                            mClusterManager.setOnClusterItemClickListener(item -> {
                                Fragment parent = getParentFragment();
                                if (parent instanceof MapFragment) {
                                    ((MapFragment) parent).onItemClick(item);
                                }
                                // Returning false lets the default marker click handling, such as
                                // the info window, still run after the parent fragment is told.
                                return false;
                            });
                        }
                        if (mClusterManager != null) {
                            // Removes every marker and polyline from earlier updates, including
                            // the manager's own markers, before the items are added again.
                            mMap.clear();
                            mClusterManager.clearItems();
                            myLocationCreate = false;
                            mClusterManager.addItems(data.items);
                            if (mMyLocation != null) {
                                // Adding the location as a MY_LOCATION item makes the renderer
                                // draw it with img_location and lets it cluster with the other
                                // items; myLocationCreate records whether this happened.
                                mClusterManager.addItem(new MapItem(-1, -1, MapItemType.MY_LOCATION, mMyLocation.latitude, mMyLocation.longitude, "", ""));
                                myLocationCreate = true;
                            }
                            // Nothing is drawn for the new items until cluster() runs.
                            mClusterManager.cluster();
                        }
                    }
                    // Only the first matching case runs: polyline, then fullWay, then the stopped
                    // point, then the first camera fit. For example, an empty polyline with a
                    // 10-point fullWay draws fullWay and skips the rest.
                    if ((data.polyline != null) && !data.polyline.isEmpty()) {
                        drawPath(data.polyline);
                    } else if ((data.fullWay != null) && !data.fullWay.isEmpty()) {
                        drawPath(data.fullWay);
                    } else if (data.stoppedPoint != null) {
                        LatLng pt = new LatLng(data.stoppedPoint.getLatitude(), data.stoppedPoint.getLongitude());
                        mMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(mStoppedIcon)).position(pt));
                        mMap.animateCamera(CameraUpdateFactory.newLatLng(pt));
                    } else if (!isStarted) {
                        onFirstStart();
                    }
                    if ((data.plans != null) && !data.plans.isEmpty()) {
                        drawPlans(data.plans, data.selectedPlanId);
                    }
                }
            });

            // Each location update adds a new marker, and markers added here are removed only by
            // the next mMap.clear().
            myLocation.observe(getViewLifecycleOwner(), val -> {
                if (mMyLocationIcon != null) {
                    mMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(mMyLocationIcon)).position(new LatLng(val.latitude, val.longitude)));
                }
            });
        } catch (Exception e) {
            LogUtils.sendError("GoogleMapFragment.observeData()", e);
        }
    }

    /**
     * Adds one square marker per plan, filled with the colour held in the plan, and then moves the
     * camera to the selected plan or to all plans.
     */
    public void drawPlans(List<MapItem> plans, int selectedPlanId) {
        try {
            if ((mMap != null) && (getContext() != null) && (plans != null) && !plans.isEmpty()) {
                // One 30x30 bitmap and one canvas are redrawn for every plan before its marker is
                // added.
                Bitmap bmp = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bmp);
                Paint borderPaint = new Paint();
                Paint rectPaint = new Paint();
                rectPaint.setStyle(Paint.Style.FILL);
                borderPaint.setStyle(Paint.Style.STROKE);
                borderPaint.setColor(Color.BLACK);

                LatLng[] points = new LatLng[plans.size()];
                LatLng selectedPlansPoint = null;
                for (int i = 0; i < plans.size(); i++) {
                    MapItem item = plans.get(i);
                    LatLng pt = points[i] = new LatLng(item.getLat(), item.getLng());
                    // A selectedPlanId of 0 means no plan is selected, so no plan can match it.
                    if ((selectedPlanId != 0) && (selectedPlanId == item.getId())) {
                        selectedPlansPoint = pt;
                    }
                    // The value of getDevId is used directly as the ARGB fill colour.
                    rectPaint.setColor(item.getDevId());
                    canvas.drawRect(0, 0, 30, 30, rectPaint);
                    // The stroke rectangle ends at 29 so that its 1 px border stays inside the 30
                    // px bitmap.
                    canvas.drawRect(0, 0, 29, 29, borderPaint);
                    mMap.addMarker(new MarkerOptions()
                            .position(pt)
                            .icon(BitmapDescriptorFactory.fromBitmap(bmp))
                            .title(item.getTitle())
                            .snippet(item.getSnippet()));
                }
                // With no match, the camera fits all plans with dp64 padding. With a match, for
                // example selectedPlanId 7 and a plan with id 7, the camera centres on that plan
                // and keeps the current zoom.
                if (selectedPlansPoint == null) {
                    mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(calcBounds(points), dp64));
                } else {
                    mMap.animateCamera(CameraUpdateFactory.newLatLng(selectedPlansPoint));
                }
            }
        } catch (Exception e) {
            LogUtils.sendError("GoogleMapFragment.drawPath()", e);
        }
    }

    @Override
    public void onFirstStart() {
        try {
            if ((mMap != null) && (getContext() != null)) {
                MapData data = this.data.getValue();
                if ((data != null) && (data.items != null)) {
                    // Bounds around a single point have no size, so one item is shown at
                    // Const.DEF_ZOOM instead.
                    if (data.items.size() == 1) {
                        MapItem item = data.items.get(0);
                        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(item.getLat(), item.getLng()), Const.DEF_ZOOM));
                    } else {
                        // An empty items list gives a builder with no points;
                        // LatLngBounds.Builder.build then throws IllegalStateException, which is
                        // caught and logged, and isStarted stays false.
                        mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(calcBounds(data.items), dp64));
                    }
                    // Set only once the camera has moved, so an update without items tries again
                    // on the next update.
                    isStarted = true;
                }
            }
        } catch (Exception e) {
            LogUtils.sendError("GoogleMapFragment.onFirstStart()", e);
        }
    }

    /**
     * Builds the smallest bounds holding every item; at least one item is needed, or build throws.
     */
    private LatLngBounds calcBounds(List<MapItem> items) {
        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
        for (MapItem item : items) {
            boundsBuilder.include(new LatLng(item.getLat(), item.getLng()));
        }
        return boundsBuilder.build();
    }

    private LatLngBounds calcBounds(LatLng[] points) {
        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
        for (LatLng point : points) {
            boundsBuilder.include(point);
        }
        return boundsBuilder.build();
    }

    @Override
    public void incZoom() {
        try {
            if (mMap != null) {
                CameraPosition currentZoom = mMap.getCameraPosition();
                // There is no upper limit here; the map itself limits the zoom it accepts.
                mMap.animateCamera(CameraUpdateFactory.zoomTo(currentZoom.zoom + 1));
            }
        } catch (Exception e) {
            LogUtils.sendError("GoogleMapFragment.incZoom()", e);
        }
    }

    @Override
    public void decZoom() {
        try {
            if (mMap != null) {
                CameraPosition currentZoom = mMap.getCameraPosition();
                // Zooming out stops at level 1. For example, at zoom 1.5 the camera goes to 0.5,
                // and at zoom 1.0 nothing happens.
                if (currentZoom.zoom > 1) {
                    mMap.animateCamera(CameraUpdateFactory.zoomTo(currentZoom.zoom - 1));
                }
            }
        } catch (Exception e) {
            LogUtils.sendError("GoogleMapFragment.decZoom()", e);
        }
    }

    @Override
    public void moveToMyLocation() {
        try {
            if ((mMap != null) && (mMyLocation != null)) {
                // moveCamera jumps to the point without animation and keeps the current zoom.
                mMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(mMyLocation.latitude, mMyLocation.longitude)));
            }
        } catch (Exception e) {
            LogUtils.sendError("GoogleMapFragment.moveToMyLocation()", e);
        }
    }

    @Override
    public void drawPath(List<DataPoint> path) {
        try {
            if ((mMap != null) && (getContext() != null) && (path != null) && !path.isEmpty()) {
                LatLng[] points = new LatLng[path.size()];
                for (int i = 0; i < path.size(); i++) {
                    DataPoint point = path.get(i);
                    points[i] = new LatLng(point.getLatitude(), point.getLongitude());
                }
                mMap.addPolyline(new PolylineOptions().add(points).width(polylineWidth).color(polylineColor));
                // Start and finish markers appear only when the path has more than 2 points, so a
                // path of 2 points gets only the line.
                if (path.size() > 2) {
                    if (mStartIcon != null) {
                        mMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(mStartIcon)).position(
                                new LatLng(path.get(0).getLatitude(), path.get(0).getLongitude())));
                    }
                    if (mFinishIcon != null) {
                        mMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(mFinishIcon)).position(
                                new LatLng(path.get(path.size() - 1).getLatitude(), path.get(path.size() - 1).getLongitude())));
                    }
                }
                // Fits the camera around every point of the path, with dp64 padding.
                mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(calcBounds(points), dp64));
            }
        } catch (Exception e) {
            LogUtils.sendError("GoogleMapFragment.drawPath()", e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            if (mMapView != null) {
                mMapView.onResume();
            }
            // onPause cleared the map: observing again redraws the current data.
            if (mMap != null) {
                // Before the map is ready mMap is null, and onMapReady makes the first observeData
                // call instead.
                observeData();
            }
        } catch (Exception e) {
            LogUtils.sendError("GoogleMapFragment.onResume()", e);
        }
    }

    @Override
    public void onPause() {
        try {
            if (mMapView != null) {
                mMapView.onPause();
            }
            // mMap stays null until the map is ready.
            if (mMap != null) {
                // Detaches the cluster manager from camera events before it is dropped.
                mMap.setOnCameraIdleListener(null);
                mMap.clear();
                if (mClusterManager != null) {
                    mClusterManager.clearItems();
                    mClusterManager.setOnClusterItemClickListener(null);
                    mClusterManager = null;
                }
                // Lets the next update after a resume fit the camera to the items again.
                isStarted = false;
            }
        } catch (Exception e) {
            LogUtils.sendError("GoogleMapFragment.onPause()", e);
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        try {
            if (mMapView != null) {
                mMapView.onDestroy();
            }
        } catch (Exception e) {
            LogUtils.sendError("GoogleMapFragment.onDestroy()", e);
        }
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            if (mMapView != null) {
                mMapView.onSaveInstanceState(outState);
            }
        } catch (Exception e) {
            LogUtils.sendError("GoogleMapFragment.onSaveInstanceState()", e);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        try {
            if (mMapView != null) {
                mMapView.onLowMemory();
            }
        } catch (Exception e) {
            LogUtils.sendError("GoogleMapFragment.onLowMemory()", e);
        }
    }

    /**
     * Renders cluster items and clusters using the icon generators and the shared image view
     * passed in from the fragment.
     */
    private class MapRenderer extends DefaultClusterRenderer<MapItem> {

        private final MapIconGenerator clusterIconGenerator;
        private final MapIconGenerator itemIconGenerator;
        private final boolean clustering;
        private final boolean showTitle;
        private final ImageView itemImageView;
        /**
         * Inset in pixels on each side of the my-location image, read from dimen_24.
         */
        private final int padding;

        public MapRenderer(Context context, GoogleMap map, MapIconGenerator clusterIconGenerator,
                           MapIconGenerator itemIconGenerator, ImageView itemImageView, boolean clustering, boolean showTitle,
                           ClusterManager<MapItem> clusterManager) {
            super(context, map, clusterManager);
            this.clusterIconGenerator = clusterIconGenerator;
            this.itemIconGenerator = itemIconGenerator;
            this.clustering = clustering;
            this.showTitle = showTitle;
            this.itemImageView = itemImageView;

            padding = GoogleMapFragment.this.getResources().getDimensionPixelOffset(R.dimen.dimen_24);
        }

        @Override
        protected void onBeforeClusterItemRendered(@NonNull MapItem item, @NonNull MarkerOptions markerOptions) {
            try {
                markerOptions.icon(getItemIcon(item)).title(item.getTitle()).snippet(item.getSnippet());
            } catch (Exception e) {
                LogUtils.sendError("GoogleMapFragment.MapRenderer.onBeforeClusterItemRendered()", e);
            }
        }

        /**
         * Sets the shared image view for the item type before makeIcon is called. Types other than
         * MY_LOCATION and CAR keep whatever image and padding the view had from the last item.
         */
        private BitmapDescriptor getItemIcon(MapItem item) {
            if (item.getType() == MapItemType.MY_LOCATION) {
                itemImageView.setPadding(padding, padding, padding, padding);
                itemImageView.setImageResource(R.drawable.img_location);
            } else if (item.getType() == MapItemType.CAR) {
                itemImageView.setPadding(0, 0, 0, 0);
                itemImageView.setImageResource(R.drawable.ic_map_auto);
            }
            // With captions on, the item title goes into the icon; otherwise the icon has no text.
            return BitmapDescriptorFactory.fromBitmap(showTitle ? itemIconGenerator.makeIcon(item.getTitle(), false) : itemIconGenerator.makeIcon(false));
        }

        @Override
        protected void onBeforeClusterRendered(@NonNull Cluster<MapItem> cluster, @NonNull MarkerOptions markerOptions) {
            try {
                markerOptions.icon(getClusterIcon(cluster));
            } catch (Exception e) {
                LogUtils.sendError("GoogleMapFragment.MapRenderer.onBeforeClusterRendered()", e);
            }
        }

        @Override
        protected void onClusterUpdated(@NonNull Cluster<MapItem> cluster, @NonNull Marker marker) {
            try {
                // Redraws the icon of an existing cluster marker so its count stays correct after
                // items move in or out.
                marker.setIcon(getClusterIcon(cluster));
            } catch (Exception e) {
                LogUtils.sendError("GoogleMapFragment.MapRenderer.onClusterUpdated()", e);
            }
        }

        private BitmapDescriptor getClusterIcon(Cluster<?> cluster) {
            // The icon label is the number of items in the cluster; for example, 5 items give "5".
            return BitmapDescriptorFactory.fromBitmap(clusterIconGenerator.makeIcon(String.valueOf(cluster.getSize()), true));
        }

        @Override
        protected boolean shouldRenderAsCluster(@NonNull Cluster cluster) {
            // With clustering on, any group of 2 or more items is drawn as a cluster. With it off,
            // the threshold is Integer.MAX_VALUE, which no size can exceed, so a size of 3 gives 3
            // > 2147483647, which is false, and every item is drawn on its own.
            return cluster.getSize() > (clustering ? 1 : Integer.MAX_VALUE);
        }

    }

}
