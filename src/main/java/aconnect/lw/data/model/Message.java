/*
 * Immutable message record with ids, direction, sender device and user, a lonX/latY position,
 * level, recipient and sender names, two long times (time and ts) and the text, all set in one
 * constructor call.
 */
package aconnect.lw.data.model;

public class Message {

    public final long id;
    public final int direct;
    public final int fromDeviceId;
    public final String fromUserId;
    public final double lonX;
    public final double latY;
    public final int level;
    public final String recipient;
    public final String sender;
    public final long time;
    public final long ts;
    public final String text;

    /**
     * Values are stored as given, with no checks.
     */
    public Message(long id, int direct, int fromDeviceId, String fromUserId, double lonX, double latY, int level,
                   String recipient, String sender, long time, long ts, String text) {
        this.id = id;
        this.direct = direct;
        this.fromDeviceId = fromDeviceId;
        this.fromUserId = fromUserId;
        this.lonX = lonX;
        this.latY = latY;
        this.level = level;
        this.recipient = recipient;
        this.sender = sender;
        this.time = time;
        this.ts = ts;
        this.text = text;
    }

}
