/*
 * Immutable pair of a zoom level and a Coordinate position, read through getters.
 */
package aconnect.lw.data.model;

public class MapPosition {
    private final float zoom;
    private final Coordinate pos;

    public MapPosition(float zoom, Coordinate pos) {
        this.zoom = zoom;
        this.pos = pos;
    }

    public float getZoom() {
        return zoom;
    }

    public Coordinate getPos() {
        return pos;
    }

}
