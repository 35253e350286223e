/*
 * Room table row holding the latest reported position of one device, keyed by device id, so each
 * device has at most one row. It is built from an API LastPointDto.MLastPoint by parsing each
 * string field with a fallback. The CarData view left-joins this table onto cars by dev_id.
 */
package aconnect.lw.data.db.entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import aconnect.lw.data.api.dto.LastPointDto;
import aconnect.lw.utils.StringUtils;

@Entity
public class LastPoint {
    @PrimaryKey
    @ColumnInfo(name = "dev_id")
    public Integer devId;
    @ColumnInfo(name = "dev_type")
    public Integer devType;
    /**
     * The field is named usrId but maps to the user_id column, which the CarData view selects as
     * l.user_id.
     */
    @ColumnInfo(name = "user_id")
    public String usrId;
    @ColumnInfo(name = "time")
    public Long time;
    /**
     * Longitude and latitude fall back to -1000000 when not parsed, a value outside any real
     * coordinate range, and CarData.isPosDefine treats it as an unknown position.
     */
    @ColumnInfo(name = "lon_x")
    public Double lonX;
    @ColumnInfo(name = "lat_y")
    public Double latY;
    @ColumnInfo(name = "speed")
    public Integer speed;
    @ColumnInfo(name = "course")
    public Integer course;
    @ColumnInfo(name = "height")
    public Integer height;
    @ColumnInfo(name = "sats")
    public Integer sats;
    @ColumnInfo(name = "hdop")
    public Integer hdop;
    @ColumnInfo(name = "sparam")
    public String sparam;
    /**
     * Packed sensor readings as a single string. CarData.sensorData splits it into entries on ";"
     * and splits each entry on ":".
     */
    @ColumnInfo(name = "sensor")
    public String sensor;
    @ColumnInfo(name = "media")
    public String media;
    @ColumnInfo(name = "op")
    public Integer op;
    @ColumnInfo(name = "ts")
    public Long ts;
    @ColumnInfo(name = "address")
    public String address;

    public LastPoint(Integer devId, Integer devType, String usrId, Long time, Double lonX, Double latY, Integer speed, Integer course, Integer height, Integer sats, Integer hdop, String sparam, String sensor, String media, Integer op, Long ts, String address) {
        this.devId = devId;
        this.devType = devType;
        this.usrId = usrId;
        this.time = time;
        this.lonX = lonX;
        this.latY = latY;
        this.speed = speed;
        this.course = course;
        this.height = height;
        this.sats = sats;
        this.hdop = hdop;
        this.sparam = sparam;
        this.sensor = sensor;
        this.media = media;
        this.op = op;
        this.ts = ts;
        this.address = address;
    }

    /**
     * Ignored by Room. Integers fall back to 0, times to 0L and strings to an empty string.
     * Coordinates are the exception and use the -1000000 marker instead, since 0 is a valid
     * latitude and longitude.
     */
    @Ignore
    public LastPoint(LastPointDto.MLastPoint lastPoint) {
        this.devId = StringUtils.parseInt(lastPoint.devId, 0);
        this.devType = StringUtils.parseInt(lastPoint.devType, 0);
        this.usrId = StringUtils.parseString(lastPoint.usrId, "");
        this.time = StringUtils.parseLong(lastPoint.time, 0L);
        this.lonX = StringUtils.parseDouble(lastPoint.lonX, -1000000D);
        this.latY = StringUtils.parseDouble(lastPoint.latY, -1000000D);
        this.speed = StringUtils.parseInt(lastPoint.speed, 0);
        this.course = StringUtils.parseInt(lastPoint.course, 0);
        this.height = StringUtils.parseInt(lastPoint.height, 0);
        this.sats = StringUtils.parseInt(lastPoint.sats, 0);
        this.hdop = StringUtils.parseInt(lastPoint.hdop, 0);
        this.sparam = StringUtils.parseString(lastPoint.sparam, "");
        this.sensor = StringUtils.parseString(lastPoint.sensor, "");
        this.media = StringUtils.parseString(lastPoint.media, "");
        this.op = StringUtils.parseInt(lastPoint.op, 0);
        this.ts = StringUtils.parseLong(lastPoint.ts, 0L);
        this.address = StringUtils.parseString(lastPoint.address, "");
    }
}
