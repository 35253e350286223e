/*
 * Immutable track point: the constructor sets each field once and the getters only read them, so a
 * point can be shared freely.
 */
package aconnect.lw.data.model;

/**
 * One track point: server time stamp (seconds since 2010-01-01 UTC), position and speed.
 */
public class DataPoint {
    private final long timeStamp;
    private final double latitude;
    private final double longitude;
    private final int speed;

    public DataPoint(long timeStamp, double latitude, double longitude, int speed) {
        this.timeStamp = timeStamp;
        this.latitude = latitude;
        this.longitude = longitude;
        this.speed = speed;
    }

    /**
     * Returned as received, in the server's epoch rather than Unix time.
     */
    public long getTimeStamp() {
        return timeStamp;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getSpeed() {
        return speed;
    }
}
