/*
 * Immutable bundle for drawing a map: items and plans, mapType, three optional display flags, the
 * polyline and fullWay point lists, a stoppedPoint and the selected plan id. The show methods turn
 * the nullable Integer flags into booleans.
 */
package aconnect.lw.data.model;

import java.util.List;

public class MapData {
    public final List<MapItem> items;
    public final String mapType;
    public final Integer mapIcons;
    public final Integer mapCaptions;
    public final Integer mapCluster;
    public final List<DataPoint> polyline;
    public final List<DataPoint> fullWay;
    public final DataPoint stoppedPoint;
    public final int selectedPlanId;
    public final List<MapItem> plans;

    public MapData(List<MapItem> items, String mapType, Integer mapIcons, Integer mapCaptions,
                   Integer mapCluster, List<DataPoint> polyline, List<DataPoint> fullWay,
                   DataPoint stoppedPoint, int selectedPlanId, List<MapItem> plans) {

        this.items = items;
        this.mapType = mapType;
        this.mapIcons = mapIcons;
        this.mapCaptions = mapCaptions;
        this.mapCluster = mapCluster;
        this.polyline = polyline;
        this.fullWay = fullWay;
        this.selectedPlanId = selectedPlanId;
        this.plans = plans;
        this.stoppedPoint = stoppedPoint;

    }

    /**
     * The null check must come first because mapIcons == 1 unboxes the Integer; only exactly 1 is
     * true, so null, 0 or 2 all give false.
     */
    public boolean showMapIcons() {
        return mapIcons != null && mapIcons == 1;
    }

    public boolean showMapCaptions() {
        return mapCaptions != null && mapCaptions == 1;
    }

    public boolean showMapCluster() {
        return mapCluster != null && mapCluster == 1;
    }

}
