/*
 * Immutable history segment: start and end strings, timeDiff, whether it is a stop, distance and
 * the points along it, exposed only through getters.
 */
package aconnect.lw.data.model;

import java.util.List;

public class HistoryItem {

    private final String start;
    private final String end;
    private final int timeDiff;
    private final boolean isStopped;
    private final double distance;
    private final List<DataPoint> points;

    /**
     * The points list reference is kept as passed, not copied, so later changes to that list show
     * through getPoints.
     */
    public HistoryItem(String start, String end, int timeDiff, boolean isStopped,
                       double distance, List<DataPoint> points) {
        this.start = start;
        this.end = end;
        this.timeDiff = timeDiff;
        this.isStopped = isStopped;
        this.distance = distance;
        this.points = points;
    }

    public String getStart() {
        return start;
    }

    public String getEnd() {
        return end;
    }

    public int getTimeDiff() {
        return timeDiff;
    }

    public boolean isStopped() {
        return isStopped;
    }

    public double getDistance() {
        return distance;
    }

    public List<DataPoint> getPoints() {
        return points;
    }
}
