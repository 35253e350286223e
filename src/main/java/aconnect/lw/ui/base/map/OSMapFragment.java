/*
 * Shows map data from the base class on an osmdroid map and keeps its overlays in step with that
 * data. Each data update clears the map and adds item markers, either directly or through a
 * screen-based clustering algorithm whose clusters a background task computes and the main thread
 * draws. Scrolling and zooming feed the camera back into the algorithm and start a new pass.
 * Routes, a stopped point, plan squares and the user's location marker are added alongside, and
 * the map is framed to the items on its first layout after each resume. A marker carries its item
 * as JSON in its id, and a click hands that item to a parent MapFragment.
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
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.algo.NonHierarchicalDistanceBasedAlgorithm;
import com.google.maps.android.clustering.algo.PreCachingAlgorithmDecorator;
import com.google.maps.android.clustering.algo.ScreenBasedAlgorithm;
import com.google.maps.android.clustering.algo.ScreenBasedAlgorithmAdapter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.osmdroid.config.Configuration;
import org.osmdroid.events.MapListener;
import org.osmdroid.events.ScrollEvent;
import org.osmdroid.events.ZoomEvent;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.util.TileSystemWebMercator;
import org.osmdroid.views.MapController;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.Polyline;
import org.osmdroid.views.overlay.infowindow.InfoWindow;

public class OSMapFragment extends BaseMapFragment {
    public static OSMapFragment newInstance(){
        return new OSMapFragment();
    }

    private MapView mMapView;
    private MapController mMapController;
    /**
     * Read from the map view by reflection in onCreateView; it stays null if that read fails.
     */
    private TileSystemWebMercator mTileSystem = null;

    /**
     * Held for writing by cluster(), so cancelling the running task and starting its successor
     * happen as one step.
     */
    private final ReadWriteLock mClusterTaskLock = new ReentrantReadWriteLock();
    /**
     * Holds the items to cluster and the last camera position; filled on the main thread and read
     * by ClusterTask under the algorithm's own lock.
     */
    private ScreenBasedAlgorithm<MapItem> mAlgorithm;
    /**
     * The latest clustering pass, replaced on each cluster() call because an AsyncTask can be
     * executed only once.
     */
    private ClusterTask mClusterTask;
    // The markers of the last cluster pass, the only overlays the next pass replaces.
    private final List<Overlay> mClusterOverlays = new ArrayList<>();

    /**
     * Whether item markers show their title; set by each data update and read again when a cluster
     * pass draws single items.
     */
    private boolean showTitle = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try{
            if(getContext() != null){
                Configuration.getInstance().load(getContext(), PreferenceManager.getDefaultSharedPreferences(getContext()));
            }
            mClusterTask = new ClusterTask();
            // The distance-based algorithm groups nearby items, the pre-caching decorator caches
            // results by zoom level, and the screen adapter receives camera changes.
            mAlgorithm = new ScreenBasedAlgorithmAdapter<>(new PreCachingAlgorithmDecorator<>(new NonHierarchicalDistanceBasedAlgorithm<>()));
            // Items closer than twice dp64 are merged into one cluster; for example, a dp64 of 64
            // gives 128.
            mAlgorithm.setMaxDistanceBetweenClusteredItems(dp64*2);
        }catch (Exception e){
            LogUtils.sendError("OSMapFragment.onCreate()", e);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        if(getContext() != null){
            // Loads osmdroid's configuration from the default shared preferences before the map
            // view is inflated.
            Configuration.getInstance().load(getContext(), PreferenceManager.getDefaultSharedPreferences(getContext()));
        }
        mRootView = inflater.inflate(R.layout.fragment_map_osm, container, false);
        mMapView = mRootView.findViewById(R.id.map_osm);
        mMapView.setClickable(true);
        mMapView.setBuiltInZoomControls(true);
        mMapView.setMultiTouchControls(true);
        // The last call wins, so the built-in zoom buttons stay hidden, and zooming goes through
        // gestures and incZoom/decZoom.
        mMapView.setBuiltInZoomControls(false);
        mMapView.setMinZoomLevel(5.0);
        try {
            // Reads the map view's private tile system field; any failure is ignored and leaves
            // mTileSystem null.
            Field mTileSystemField = mMapView.getClass().getDeclaredField("mTileSystem");
            mTileSystemField.setAccessible(true);
            mTileSystem = (TileSystemWebMercator) mTileSystemField.get(mMapView);
        }catch (Exception ignored){}
        mMapController = (MapController) mMapView.getController();
        setupIconGenerators(inflater);

        return mRootView;
    }

    /**
     * Scroll and zoom both pass the current centre and zoom, with zero bearing and tilt, to the
     * algorithm and then start a fresh cluster pass.
     */
    private final MapListener mMapListener = new MapListener() {
        @Override
        public boolean onScroll(ScrollEvent event) {
            mAlgorithm.onCameraChange(new CameraPosition(new LatLng(event.getSource().getMapCenter().getLatitude(),event.getSource().getMapCenter().getLongitude()), (float) event.getSource().getZoomLevelDouble(),0, 0));
            cluster(event.getSource().getZoomLevelDouble());
            return false;
        }

        @Override
        public boolean onZoom(ZoomEvent event) {
            mAlgorithm.onCameraChange(new CameraPosition(new LatLng(event.getSource().getMapCenter().getLatitude(),event.getSource().getMapCenter().getLongitude()), (float) event.getZoomLevel(),0, 0));
            cluster(event.getSource().getZoomLevelDouble());
            return false;
        }
    };

    @Override
    public void observeData() {
        try {
            // Called again on each resume: the observers of the previous call are removed first.
            data.removeObservers(getViewLifecycleOwner());
            myLocation.removeObservers(getViewLifecycleOwner());
            data.observe(getViewLifecycleOwner(), mapData -> {
                try {
                    // Captions follow the latest data; null data turns them off.
                    showTitle = mapData != null && mapData.showMapCaptions();
                    if(mMapView != null && getContext() != null) {
                        if (mapData != null && mapData.items != null && !mapData.items.isEmpty()) {
                            // This is a full redraw that removes every overlay, including route,
                            // plans and the location marker, so the cluster list is emptied to
                            // match.
                            mMapView.getOverlays().clear();
                            mClusterOverlays.clear();

                            // Clustering runs only when it is enabled and there are at least two
                            // items. A single item is always drawn as a plain marker. The
                            // listener is removed first, so it is added only once.
                            if (mapData.showMapCluster() && mapData.items.size() > 1) {
                                mMapView.removeMapListener(mMapListener);
                                mMapView.addMapListener(mMapListener);
                            }

                            // The clear above also removed the location marker, so it has to be
                            // added again further down.
                            myLocationCreate = false;
                            if (mapData.showMapCluster() && mapData.items.size() > 1) {
                                mAlgorithm.clearItems();
                                mAlgorithm.addItems(mapData.items);
                                // The clusters are drawn asynchronously, so their markers appear
                                // after the route and plans below have been added.
                                cluster(mMapView.getZoomLevelDouble());
                            } else {
                                for (MapItem item : mapData.items) {
                                    GeoPoint point = new GeoPoint(item.getLat(), item.getLng());
                                    // For a car, the image view gets the car drawable before the
                                    // icon is made; other types leave it as it was.
                                    if (item.getType() == MapItemType.CAR) {
                                        mItemImageView.setImageResource(R.drawable.ic_map_auto);
                                    }
                                    // Uses the centre-anchored overload and stores the item on the
                                    // marker, so a click can report it.
                                    addMarker(item, point, showTitle ? mItemIconGenerator.makeIcon(item.getTitle(), false) : mItemIconGenerator.makeIcon(false), null);
                                }
                            }

                            // Only one of these is drawn: the polyline if it has points, otherwise
                            // the full way, otherwise the stopped point.
                            if(mapData.polyline != null && !mapData.polyline.isEmpty()){
                                drawPath(mapData.polyline);
                            }else if(mapData.fullWay != null && !mapData.fullWay.isEmpty()){
                                drawPath(mapData.fullWay);
                            } else if(mapData.stoppedPoint != null){
                                GeoPoint point = new GeoPoint(mapData.stoppedPoint.getLatitude(), mapData.stoppedPoint.getLongitude());
                                addMarker(null, point, mStoppedIcon, null);
                                mMapView.setExpectedCenter(point);

                            }
                        } else {
                            // Without items nothing is cleared, and the map only returns to the
                            // default zoom.
                            mMapView.getController().setZoom(Const.DEF_ZOOM);
                        }

                        // Plans are added after the items and may move the camera again, either by
                        // centring on the selected plan or by fitting all plans.
                        if (mapData != null && mapData.plans != null && !mapData.plans.isEmpty()) {
                            drawPlans(mapData.plans, mapData.selectedPlanId);
                        }

                        // Adds the location marker at most once for each redraw, tracked by
                        // myLocationCreate.
                        if(mMyLocation != null && !myLocationCreate){
                            addMarker(null, new GeoPoint(mMyLocation.latitude, mMyLocation.longitude), mMyLocationIcon, null);
                            myLocationCreate = true;
                        }
                    }
                } catch (Exception e) {
                    LogUtils.sendError("OSMapFragment.observeData() data", e);
                }
            });

            myLocation.observe(getViewLifecycleOwner(), coordinate ->{
                try{
                    // A fix adds the marker and centres the map only while no items are shown;
                    // when items exist, the data observer places the marker.
                    if(!myLocationCreate
                       && (data.getValue() == null || data.getValue().items == null || data.getValue().items.isEmpty())){
                        addMarker(null, new GeoPoint(mMyLocation.latitude, mMyLocation.longitude), mMyLocationIcon, null);
                        myLocationCreate = true;
                        mMapView.setExpectedCenter(new GeoPoint(mMyLocation.latitude, mMyLocation.longitude));
                    }
                } catch (Exception e) {
                    LogUtils.sendError("OSMapFragment.observeData() myLocation", e);
                }
            });
        } catch (Exception e) {
            LogUtils.sendError("OSMapFragment.observeData()", e);
        }
    }

    /**
     * Draws each plan as a square marker coloured by its device id, then either centres on the
     * selected plan or fits every plan into view. It does nothing without a map, a context or
     * plans.
     */
    public void drawPlans(List<MapItem> positions, int selectedPlanId){
        try {
            LogUtils.sendDebug("OSM.drawPlans()", "start 1");
            if(mMapView != null
               && getContext() != null
               && positions != null
               && !positions.isEmpty()){
                LogUtils.sendDebug("OSM.drawPlans()", "start 2");

                Paint mPaint = new Paint();
                mPaint.setStyle(Paint.Style.FILL);
                Paint mPaintS = new Paint();
                mPaintS.setStyle(Paint.Style.STROKE);
                mPaintS.setColor(Color.BLACK);

                List<LatLon> points = new ArrayList<>();

                int selectedIndex = -1;
                for(int i = 0; i < positions.size(); i++){
                    MapItem pos = positions.get(i);
                    LatLon pl = new LatLon(pos.getLat(), pos.getLng());
                    points.add(pl);
                    // An id of 0 selects no plan, and if several plans match, the last one wins.
                    if(selectedPlanId != 0 && selectedPlanId == pos.getId()){
                        selectedIndex = i;
                    }

                    // Each marker gets its own bitmap so its colour is kept
                    Bitmap bitmap = Bitmap.createBitmap(35, 35, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    // The device id is used directly as the ARGB fill colour.
                    mPaint.setColor(pos.getDevId());
                    canvas.drawRect(0,0,35,35, mPaint);
                    // The stroke rectangle ends at 34, so the one-pixel black border stays inside
                    // the 35-pixel bitmap.
                    canvas.drawRect(0,0,34,34, mPaintS);

                    Marker gpl = new Marker(mMapView);
                    gpl.setPosition(new GeoPoint(pl.getLat(),pl.getLon()));
                    gpl.setIcon(new BitmapDrawable(getResources(), bitmap));
                    gpl.setAnchor(0.5f, 0.5f);
                    mMapView.getOverlays().add(gpl);

                    // Unlike markers made through addMarker, these markers get a title and snippet
                    // and keep their info window.
                    gpl.setTitle(pos.getTitle());
                    gpl.setSnippet(pos.getSnippet());
                }

                // A selected plan gets the default zoom centred on its point; otherwise the view
                // fits the bounds of all plans.
                if (selectedIndex != -1) {
                    mMapController.setZoom(Const.DEF_ZOOM);
                    LatLon selPoint = points.get(selectedIndex);
                    GeoPoint point = new GeoPoint(selPoint.getLat(), selPoint.getLon());
                    mMapView.setExpectedCenter(point);
                } else {
                    double[] coordinates = calcCoordinatesBounds(points);
                    if (coordinates.length == 4) {
                        zoomToBoundingBox(getBoundingBox(new GeoPoint(coordinates[0], coordinates[1]), new GeoPoint(coordinates[2], coordinates[3])));
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.sendError("GoogleMapFragment.drawPath()", e);
        }
    }

    /**
     * Bottom-anchored marker without an item, used for the start and finish of a route.
     */
    private void addMarker(GeoPoint location, Bitmap icon){
        addMarker(null, location, icon, null, false);
    }

    private void addMarker(MapItem object, GeoPoint location, Bitmap icon, Collection<MapItem> childs){
        addMarker(object, location, icon, childs, true);
    }

    /**
     * Adds a marker to the map; anchorCenter chooses between centring the icon on the point and
     * resting its bottom edge on the point.
     */
    private void addMarker(MapItem object, GeoPoint location, Bitmap icon, Collection<MapItem> childs, boolean anchorCenter){
        try {
            Marker mark = new Marker(mMapView);
            mark.setPosition(location);
            mark.setIcon(new BitmapDrawable(getResources(), icon));
            mark.setAnchor(0.5f, anchorCenter ? 0.5f : 1.0f);
            if(object != null){
                // The item travels as JSON in the id, so the item that mMarkerClickListener
                // reports is rebuilt from that JSON.
                mark.setId(new Gson().toJson(object));
            }
            if(object != null) {
                // Only markers made for an item are clickable; location, route and cluster markers
                // get no listener.
                mark.setOnMarkerClickListener(mMarkerClickListener);
            }
            // No info window is attached to these markers.
            mark.setInfoWindow(null);
            mMapView.getOverlays().add(mark);
        } catch (Exception e) {
            LogUtils.sendError("OSMapFragment.addMarker()", e);
        }
    }

    @Override
    public void drawPath(List<DataPoint> path){
        try {
            if(path.size() > 1) {
                Polyline polyline = new Polyline(mMapView);
                polyline.setColor(polylineColor);
                polyline.setWidth(polylineWidth);
                List<GeoPoint> points = new ArrayList<>();
                List<LatLon> llPoints = new ArrayList<>();
                for(DataPoint p : path){
                    points.add(new GeoPoint(p.getLatitude(), p.getLongitude()));
                    llPoints.add(new LatLon(p.getLatitude(), p.getLongitude()));
                }
                polyline.setPoints(points);
                // The line is added before the start and finish markers, so it comes before them
                // in the overlay list.
                mMapView.getOverlays().add(polyline);
                if(mStartIcon != null) {
                    addMarker(new GeoPoint(path.get(0).getLatitude(), path.get(0).getLongitude()), mStartIcon);
                }
                if(mFinishIcon != null) {
                    addMarker(new GeoPoint(path.get(path.size()-1).getLatitude(), path.get(path.size()-1).getLongitude()), mFinishIcon);
                }

                double[] coordinates = calcCoordinatesBounds(llPoints);
                if(coordinates.length == 4){
                    zoomToBoundingBox(getBoundingBox(new GeoPoint(coordinates[0], coordinates[1]), new GeoPoint(coordinates[2], coordinates[3])));
                }
            }
        } catch (Exception e) {
            LogUtils.sendError("OSMapFragment.drawPath()", e);
        }
    }

    /**
     * Fits the map to the bounds with a dp64 border. A map that has no size yet is fitted on its
     * first layout, after onFirstStart has framed the items, as osmdroid cannot fit a map without
     * a size.
     */
    private void zoomToBoundingBox(BoundingBox bounds){
        try {
            if(!mMapView.isLayoutOccurred()){
                mMapView.addOnFirstLayoutListener((v, left, top, right, bottom) -> zoomToBoundingBox(bounds));
                return;
            }
            // dp64 is the border kept around the box, and the change is made without animation.
            mMapView.zoomToBoundingBox(bounds, false, dp64);
            // Recentres on the box's centre after the fit.
            mMapView.setExpectedCenter(new GeoPoint(bounds.getCenterLatitude(), bounds.getCenterLongitude()));
            mMapView.invalidate();
        } catch (Exception e) {
            LogUtils.sendError("OSMapFragment.zoomToBoundingBox()", e);
        }
    }

    @Override
    public void incZoom() {
        try {
            if(mMapView != null && mMapController != null){
                double currentZoom = mMapView.getZoomLevelDouble();
                mMapController.setZoom(currentZoom + 1.0D);
            }
        } catch (Exception e) {
            LogUtils.sendError("OSMapFragment.incZoom()", e);
        }
    }

    @Override
    public void decZoom() {
        try {
            if(mMapView != null && mMapController != null){
                double currentZoom = mMapView.getZoomLevelDouble();
                // Zooming stops at 1: a zoom of 1.0 stays, while 1.5 is asked to go to 0.5.
                if(currentZoom > 1){
                    mMapController.setZoom(currentZoom - 1.0D);
                }
            }
        } catch (Exception e) {
            LogUtils.sendError("OSMapFragment.decZoom()", e);
        }
    }

    @Override
    public void moveToMyLocation() {
        try {
            if(mMapView != null) {
                if(mMyLocation != null) {
                    if(!myLocationCreate) {
                        addMarker(null, new GeoPoint(mMyLocation.latitude, mMyLocation.longitude), mMyLocationIcon, null);
                        myLocationCreate = true;
                    }
                    mMapView.setExpectedCenter(new GeoPoint(mMyLocation.latitude, mMyLocation.longitude));
                }
            }
        } catch (Exception e) {
            LogUtils.sendError("OSMapFragment.moveToMyLocation()", e);
        }
    }

    @Override
    public void onFirstStart() {
        try {
            if(mMapView != null && mMapController != null) {
                MapData value = data.getValue();
                if (value != null && value.items != null && !value.items.isEmpty()) {
                    if (value.items.size() == 1) {
                        MapItem pos = value.items.get(0);
                        GeoPoint point = new GeoPoint(pos.getLat(), pos.getLng());

                        mMapController.setZoom(Const.DEF_ZOOM);
                        mMapView.setExpectedCenter(point);

                    } else {
                        double[] coordinates = calcCoordinatesForBounds(value.items);
                        if (coordinates.length == 4) {
                            // Shifts the first corner by −2 degrees and the second by +2 before
                            // getBoundingBox orders them; for example, corners (50,30) and (52,33)
                            // become (48,28) and (54,35).
                            BoundingBox bounds = getBoundingBox(new GeoPoint(coordinates[0]-2, coordinates[1]-2), new GeoPoint(coordinates[2]+2, coordinates[3]+2));
                            // The border is 0 because the box already carries two degrees of
                            // padding.
                            mMapView.zoomToBoundingBox(bounds, false, 0);
                            mMapView.setExpectedCenter(new GeoPoint(bounds.getCenterLatitude(), bounds.getCenterLongitude()));
                            mMapView.invalidate();
                        }
                    }

                    isStarted = true;
                }
            }
        } catch (Exception e) {
            LogUtils.sendError("OSMapFragment.onFirstStart()", e);
        }
    }

    /**
     * Orders two corners into a box: p1 (10,30) and p2 (20,25) give north 20, south 10, east 30
     * and west 25.
     */
    private BoundingBox getBoundingBox(GeoPoint p1, GeoPoint p2){
        double n, s, e, w;

        if(p1.getLatitude() > p2.getLatitude()){
            n = p1.getLatitude();
            s = p2.getLatitude();
        } else {
            n = p2.getLatitude();
            s = p1.getLatitude();
        }

        if(p1.getLongitude() > p2.getLongitude()){
            e = p1.getLongitude();
            w = p2.getLongitude();
        } else {
            e = p2.getLongitude();
            w = p1.getLongitude();
        }

        // BoundingBox takes north, east, south and west in that order.
        return new BoundingBox(n, e, s, w);
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            if(getContext() != null){
                Configuration.getInstance().load(getContext(), PreferenceManager.getDefaultSharedPreferences(getContext()));
            }
            if (mMapView != null) {
                mMapView.onResume();
                mMapView.addOnFirstLayoutListener(mFirstLayoutListener);
                // Reset so the next first layout frames the items again.
                isStarted = false;
                observeData();
            }
        } catch (Exception e) {
            LogUtils.sendError("OSMapFragment.onResume()", e);
        }
    }

    @Override
    public void onPause() {
        try {
            if(getContext() != null){
                Configuration.getInstance().save(getContext(), PreferenceManager.getDefaultSharedPreferences(getContext()));
            }
            if (mMapView != null) {
                mMapView.removeOnFirstLayoutListener(mFirstLayoutListener);
                // Removed so camera moves while paused start no cluster passes.
                mMapView.removeMapListener(mMapListener);
                // A cluster pass still running would draw on a paused or destroyed map; the
                // data observed again on resume clusters anew.
                mClusterTask.cancel(true);
                mMapView.onPause();
            }
        }catch (Exception e) {
            LogUtils.sendError("OSMapFragment.onPause()", e);
        }
        super.onPause();
    }

    /**
     * Frames the items on the map's first layout unless that has already happened since the last
     * resume.
     */
    private final MapView.OnFirstLayoutListener mFirstLayoutListener = new MapView.OnFirstLayoutListener() {
        @Override
        public void onFirstLayout(View v, int left, int top, int right, int bottom) {
            if(!isStarted){
                onFirstStart();
            }
        }
    };

    /**
     * Starts a new clustering pass for the given zoom and cancels the previous one.
     */
    private void cluster(double zoom) {
        mClusterTaskLock.writeLock().lock();
        try {
            // Attempt to cancel the in-flight request.
            mClusterTask.cancel(true);
            // Restart task
            mClusterTask = new ClusterTask();
            // THREAD_POOL_EXECUTOR lets the new pass start without waiting for a cancelled pass
            // that is still inside getClusters.
            mClusterTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (float) zoom);
        } catch (Exception e) {
            LogUtils.sendError("OSMapFragment.cluster()", e);
        } finally {
            mClusterTaskLock.writeLock().unlock();
        }
    }

    private class ClusterTask extends AsyncTask<Float, Void, Set<? extends Cluster<MapItem>>> {
        @Override
        protected Set<? extends Cluster<MapItem>> doInBackground(Float... zoom) {
            // The algorithm's own lock is held while the clusters for the requested zoom are
            // computed.
            mAlgorithm.lock();
            try {
                return mAlgorithm.getClusters(zoom[0]);
            } finally {
                mAlgorithm.unlock();
            }
        }

        @Override
        protected void onPostExecute(Set<? extends Cluster<MapItem>> clusters) {
            try {
                // Only the markers of the previous pass are removed; route, plans and my location
                // stay.
                mMapView.getOverlays().removeAll(mClusterOverlays);
                mClusterOverlays.clear();
                // Overlays added from this index on belong to this pass; for example, with 3
                // overlays left and 5 clusters, indexes 3 to 7 are saved.
                int first = mMapView.getOverlays().size();
                for (Object object : clusters) {
                    if(object instanceof Cluster<?>){
                        Cluster<MapItem> cluster = (Cluster<MapItem>) object;
                        Collection<MapItem> childs = cluster.getItems();
                        // A cluster of one is drawn as a normal, clickable item marker.
                        if(childs.size() == 1){
                            for(MapItem item : childs) {
                                GeoPoint point = new GeoPoint(item.getLat(), item.getLng());
                                if(item.getType() == MapItemType.CAR) {
                                    mItemImageView.setImageResource(R.drawable.ic_map_auto);
                                }
                                Bitmap icon = showTitle ? mItemIconGenerator.makeIcon(item.getTitle(), false) : mItemIconGenerator.makeIcon(false);
                                addMarker(item, point, icon, null);
                            }
                        } else if(childs.size() > 1) {
                            LatLng l = cluster.getPosition();
                            // The label is the cluster's size, so 7 items give "7"; no item is
                            // passed, so the marker is not clickable.
                            Bitmap icon = mClusterIconGenerator.makeIcon(String.valueOf(cluster.getSize()), true);
                            GeoPoint point = new GeoPoint(l.latitude, l.longitude);
                            addMarker(null, point, icon, cluster.getItems());
                        }
                    }
                }
                // addAll copies the elements of the sublist view into mClusterOverlays.
                mClusterOverlays.addAll(mMapView.getOverlays().subList(first, mMapView.getOverlays().size()));
            } catch (Exception e) {
                LogUtils.sendError("OSMapFragment.ClusterTask.onPostExecute()", e);
            }
        }
    }

    /**
     * Closes open info windows, decodes the item stored in the marker's id and passes it to the
     * parent MapFragment. Any parsing failure is ignored and leaves item null.
     */
    private final Marker.OnMarkerClickListener mMarkerClickListener = (marker, mapView) -> {
        if(mMapView != null) {
            InfoWindow.closeAllInfoWindowsOn(mMapView);
        }
        MapItem item = null;
        try{
            if(marker.getId() != null && !marker.getId().isEmpty()){
                item = new Gson().fromJson(marker.getId(), MapItem.class);
            }
        }catch(Exception ignored){}

        if(item != null){
            Fragment f = getParentFragment();
            if(f instanceof MapFragment) {
                ((MapFragment) f).onItemClick(item);
                // The click is consumed once the parent has handled it.
                return true;
            }
        }
        // Returns false for a marker without a decodable item or without a MapFragment parent.
        return false;
    };
}
