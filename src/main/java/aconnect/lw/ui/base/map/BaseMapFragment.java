/*
 * Shared state and helpers for map screens drawn by subclasses. onCreate converts dp sizes to
 * pixels, loads and scales marker bitmaps, and creates two icon generators, which
 * setupIconGenerators later fills with inflated layouts, so that call must come after onCreate.
 * Map data and the device location reach subclasses through MutableLiveData fields, posted by
 * setData and by the last-location success listener. Every onResume checks location permission and
 * either reads the last known location at once or asks for permission through a launcher whose
 * grant callback reads it. Most methods catch exceptions and report them with LogUtils instead of
 * throwing.
 */
package aconnect.lw.ui.base.map;

import aconnect.lw.R;
import aconnect.lw.data.model.Coordinate;
import aconnect.lw.data.model.DataPoint;
import aconnect.lw.data.model.LatLon;
import aconnect.lw.data.model.MapData;
import aconnect.lw.data.model.MapItem;
import aconnect.lw.utils.Const;
import aconnect.lw.utils.LogUtils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.ArrayList;
import java.util.List;

abstract public class BaseMapFragment extends Fragment {

    /**
     * Stays null if onCreate returned early or failed, and setLastLocationListener then does
     * nothing.
     */
    private FusedLocationProviderClient mFusedLocationClient = null;

    protected final MutableLiveData<MapData> data = new MutableLiveData<>();
    /**
     * Last fix received by locationListener, kept alongside the LiveData copy so subclasses can
     * read it directly; null until the first non-null location arrives.
     */
    protected Coordinate mMyLocation = null;
    protected final MutableLiveData<Coordinate> myLocation = new MutableLiveData<>();
    protected boolean myLocationCreate = false;

    protected View mRootView;
    protected boolean isStarted = false;
    /**
     * Set in onCreate to 40 percent of the screen height, for example 800 for a 2000-pixel-high
     * display.
     */
    protected int halfHeight = 0;

    /**
     * Pixel sizes derived from dp in onCreate and truncated by the int cast, for example a density
     * of 2.625 gives dp16 = 42 and dp24 = 63.
     */
    protected int dp16;
    protected int dp24;
    protected int dp36;
    protected int dp48;
    protected int dp64;
    /**
     * Defaults only; onCreate replaces both from resources when a context is available.
     */
    protected float polylineWidth = 5;
    protected int polylineColor = Color.RED;

    protected MapIconGenerator mClusterIconGenerator;
    protected MapIconGenerator mItemIconGenerator;
    protected ImageView mItemImageView;

    protected Bitmap mStartIcon = null;
    protected Bitmap mFinishIcon = null;
    protected Bitmap mStoppedIcon = null;
    protected Bitmap mMyLocationIcon = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Returning here leaves the icon generators null, so a later setupIconGenerators call
            // throws inside its try and only logs the error.
            if (getContext() == null)
                return;
            mFusedLocationClient = LocationServices.getFusedLocationProviderClient(getContext());

            float scale = getResources().getDisplayMetrics().density;
            dp16 = (int) (16 * scale);
            dp24 = (int) (24 * scale);
            dp36 = (int) (36 * scale);
            dp48 = (int) (48 * scale);
            dp64 = (int) (64 * scale);
            halfHeight = (int) (0.4 * getResources().getDisplayMetrics().heightPixels);
            polylineWidth = getContext().getResources().getDimensionPixelOffset(R.dimen.polyline_width);
            polylineColor = ContextCompat.getColor(getContext(), R.color.purple_500);

            mClusterIconGenerator = new MapIconGenerator(getContext());
            mItemIconGenerator = new MapIconGenerator(getContext());

            // decodeResource can return null, and then the matching icon field stays null, so
            // subclasses must allow for missing icons; only the parking icon is scaled to 48dp,
            // the others to 24dp.
            Bitmap tmpBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_location);
            if (tmpBitmap != null)
                mMyLocationIcon = Bitmap.createScaledBitmap(tmpBitmap, dp24, dp24, false);
            tmpBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.img_flag_start);
            if (tmpBitmap != null)
                mStartIcon = Bitmap.createScaledBitmap(tmpBitmap, dp24, dp24, false);
            tmpBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.img_flag_finish);
            if (tmpBitmap != null)
                mFinishIcon = Bitmap.createScaledBitmap(tmpBitmap, dp24, dp24, false);
            tmpBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.img_parking);
            if (tmpBitmap != null)
                mStoppedIcon = Bitmap.createScaledBitmap(tmpBitmap, dp48, dp48, false);

        } catch (Exception e) {
            LogUtils.sendError("BaseMapFragment.onCreate()", e);
        }
    }

    abstract public void incZoom();
    abstract public void decZoom();
    abstract public void onFirstStart();
    abstract public void drawPath(List<DataPoint> path);
    abstract public void observeData();
    abstract public void moveToMyLocation();

    /**
     * Depends on the generators created in onCreate; mItemImageView is kept so a subclass can
     * change the item picture before generating each marker icon.
     */
    protected void setupIconGenerators(LayoutInflater inflater) {
        try {
            View viewClusterItem = inflater.inflate(R.layout.map_cluster_item, null);
            mClusterIconGenerator.setContentView(viewClusterItem);
            View viewItem = inflater.inflate(R.layout.map_item, null);
            mItemIconGenerator.setContentView(viewItem);
            mItemImageView = viewItem.findViewById(R.id.image);
        } catch (Exception e) {
            LogUtils.sendError("BaseMapFragment.setupIconGenerators()", e);
        }
    }

    /**
     * postValue can be called from any thread and delivers on the main thread, but values posted
     * in quick succession may be merged so that observers see only the latest.
     */
    public void setData(MapData mData) {
        this.data.postValue(mData);
    }

    /**
     * Converts each MapItem to a LatLon and delegates, so both entry points share one bounds rule.
     */
    protected double[] calcCoordinatesForBounds(List<MapItem> coordinates) {
        List<LatLon> coordItems = new ArrayList<>();
        for (MapItem coord : coordinates) {
            coordItems.add(new LatLon(coord.getLat(), coord.getLng()));
        }
        return calcCoordinatesBounds(coordItems);
    }

    /**
     * Returns {latMin, lonMin, latMax, lonMax}, or an empty array when the list is empty, when
     * every latitude or every longitude equals Const.DEF_COORDINATE, or on error, so callers must
     * check the length. Latitude and longitude are filtered separately, so a point with only one
     * default component still counts for the other: (10,20), (12,DEF), (11,25) gives
     * {10,20,12,25}.
     */
    protected double[] calcCoordinatesBounds(List<LatLon> coordinates) {
        try {
            Double latMin = null, latMax = null, lonMin = null, lonMax = null;
            for (LatLon coord : coordinates) {
                if (coord.getLat() != Const.DEF_COORDINATE
                        && (latMax == null || latMax < coord.getLat()))
                    latMax = coord.getLat();
                if (coord.getLat() != Const.DEF_COORDINATE
                        && (latMin == null || latMin > coord.getLat()))
                    latMin = coord.getLat();
                if (coord.getLon() != Const.DEF_COORDINATE
                        && (lonMax == null || lonMax < coord.getLon()))
                    lonMax = coord.getLon();
                if (coord.getLon() != Const.DEF_COORDINATE
                        && (lonMin == null || lonMin > coord.getLon()))
                    lonMin = coord.getLon();
            }
            if (latMax == null || latMin == null || lonMax == null || lonMin == null)
                return new double[]{};
            return new double[]{latMin, lonMin, latMax, lonMax};
        } catch (Exception e) {
            LogUtils.sendError("BaseMapFragment.calcCoordinatesBounds()", e);
            return new double[]{};
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rechecked on every resume so the location is read once the user returns after granting
        // permission elsewhere.
        checkLocationPermission();
    }

    @SuppressLint("MissingPermission")
    public void setLastLocationListener() {
        try {
            // Either coarse or fine permission is enough; the check is repeated here because the
            // permission callback also calls this method.
            if (mFusedLocationClient != null && getContext() != null &&
                    (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION)
                            == PackageManager.PERMISSION_GRANTED
                            || ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                            == PackageManager.PERMISSION_GRANTED)) {
                // The task can succeed with a null location when no fix is cached, and the
                // listener ignores that case.
                mFusedLocationClient.getLastLocation()
                        .addOnSuccessListener(locationListener);
            }
        } catch (Exception e) {
            LogUtils.sendError("BaseMapFragment.setLastLocationListener()", e);
        }
    }

    /**
     * Created at construction, so the same listener instance is reused for every getLastLocation
     * request.
     */
    private final OnSuccessListener<Location> locationListener = new OnSuccessListener<Location>() {
        @Override
        public void onSuccess(Location location) {
            if (location != null) {
                try {
                    // Overwrites the previous fix and posts it, so observers of myLocation receive
                    // each new non-null location.
                    mMyLocation = new Coordinate(location.getLatitude(), location.getLongitude());
                    myLocation.postValue(mMyLocation);
                } catch (Exception e) {
                    LogUtils.sendError("BaseMapFragment.locationListener", e);
                }
            }
        }
    };

    /**
     * When either rationale flag is true, this method neither requests permission nor reads the
     * location.
     */
    private void checkLocationPermission() {
        try {
            if (getContext() == null)
                return;
            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                // Когда разрешение уже дано
                setLastLocationListener();
            } else {
                // Когда разрешение необходимо запросить
                if (!shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION)
                        && !shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    // Если пользователь либо не давал разрешения раньше, либо
                    // выбрал опцию "Больше не спрашивать"
                    requestPermissionLauncher.launch(Manifest.permission.ACCESS_COARSE_LOCATION);
                    requestPermissionLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION);
                }
            }
        } catch (Exception e) {
            LogUtils.sendError("BaseMapFragment.checkLocationPermission()", e);
        }
    }

    // Регистрируем запрос разрешения (заметьте, что необходимо
    // зарегистрировать запрос до того, как страница ваша страница получит
    // состояние CREATED.
    private final ActivityResultLauncher<String> requestPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
                // A denial is ignored, so mMyLocation keeps its previous value, null if no fix was
                // ever received.
                if (isGranted) {
                    // Разрешение получено.
                    setLastLocationListener();
                }
            });

}
