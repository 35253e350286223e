/*
 * Maps an MRes2 last-point response: one MLastPoint per entry with position, course, speed,
 * satellite, sensor and media fields. Every value, numeric ones included, is kept as the raw
 * string from the XML and is null when absent, so parsing and defaults are left to whoever reads
 * it. getLastPoints returns an empty list on failure.
 */
package aconnect.lw.data.api.dto;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "MRes2", strict = false)
public class LastPointDto extends ResDto {

    @ElementList(name = "lastpoint", entry = "MLastPoint", required = false)
    public List<MLastPoint> lastPoints;

    /**
     * Falls back to a new empty list when res is not "ok" or the list is absent. Callers can
     * iterate without a null check but cannot tell the two cases apart.
     */
    public List<MLastPoint> getLastPoints() {
        return isSuccess() && lastPoints != null
                ? lastPoints
                : new ArrayList<>();
    }

    public static class MLastPoint {

        @Element(name = "ADDR", required = false)
        public String address;

        @Element(name = "COURSE", required = false)
        public String course;

        @Element(name = "DEV_ID", required = false)
        public String devId;

        @Element(name = "DEV_TYP", required = false)
        public String devType;

        @Element(name = "HDOP", required = false)
        public String hdop;

        @Element(name = "HEIGHT", required = false)
        public String height;

        /**
         * The latitude element is LAT_Y and the longitude element is LON_X. Both stay unparsed
         * strings here.
         */
        @Element(name = "LAT_Y", required = false)
        public String latY;

        @Element(name = "LON_X", required = false)
        public String lonX;

        @Element(name = "MEDIA", required = false)
        public String media;

        @Element(name = "OP", required = false)
        public String op;

        @Element(name = "SATS", required = false)
        public String sats;

        @Element(name = "SENSOR", required = false)
        public String sensor;

        @Element(name = "SPARAM", required = false)
        public String sparam;

        @Element(name = "SPEED", required = false)
        public String speed;

        /**
         * TIM and TS are separate elements and are mapped to separate fields.
         */
        @Element(name = "TIM", required = false)
        public String time;

        @Element(name = "TS", required = false)
        public String ts;

        @Element(name = "USR_ID", required = false)
        public String usrId;
    }
}
