package aconnect.lw.data.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

/**
 * An item drawn on a map: a car, the user's own position or a task. It is the clustering
 * library's item type, and the OSM map carries it through Gson, so it holds plain fields only.
 */
public class MapItem implements ClusterItem {
    private final int id;
    private final int devId;
    private final MapItemType type;
    private final double lat;
    private final double lng;
    private final String title;
    private final String snippet;

    public MapItem(int id, int devId, MapItemType type, double lat, double lng, String title, String snippet) {
        this.id = id;
        this.devId = devId;
        this.type = type;
        this.lat = lat;
        this.lng = lng;
        this.title = title;
        this.snippet = snippet;
    }

    public int getId() {
        return id;
    }

    public int getDevId() {
        return devId;
    }

    public MapItemType getType() {
        return type;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    @Override
    public LatLng getPosition() {
        return new LatLng(lat, lng);
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getSnippet() {
        return snippet;
    }
}
