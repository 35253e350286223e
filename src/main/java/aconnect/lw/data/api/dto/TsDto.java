/*
 * Reads an MRes2 XML response of MRow5 rows and folds them into a LastTs, where each row pairs a
 * numeric key in V1 with a timestamp in V2.
 */
package aconnect.lw.data.api.dto;

import aconnect.lw.data.model.LastTs;
import aconnect.lw.utils.StringUtils;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "MRes2", strict = false)
public class TsDto extends ResDto {
    @ElementList(name = "row5", entry = "MRow5", required = false)
    public List<PointDto.MRow5> rows;

    /**
     * Every slot starts at 0, so a key that never appears, or a null or empty row list, yields 0
     * for that slot.
     */
    public LastTs getLastTs() {

        long agents = 0;
        long devices = 0;
        long point = 0;
        long report = 0;

        if (rows != null && !rows.isEmpty()) {
            for (PointDto.MRow5 row : rows) {
                if (row.v1 != null && !row.v1.isEmpty()) {
                    // Only rows with a non-empty V1 are considered; V1 is parsed with 0 as the
                    // fallback argument, and key 0 matches no branch below.
                    int id = StringUtils.parseInt(row.v1, 0);
                    long ts;
                    if (row.v2 != null && !row.v2.isEmpty()) {
                        ts = StringUtils.parseLong(row.v2, 0);
                    } else {
                        ts = 0;
                    }
                    // Only keys 2, 3, 7 and 15 are used. For example, V1 "7" with V2 "1234" sets
                    // point to 1234, and a later row with the same key overwrites it.
                    if (id == 2) {
                        agents = ts;
                    } else if (id == 3) {
                        devices = ts;
                    } else if (id == 7) {
                        point = ts;
                    } else if (id == 15) {
                        report = ts;
                    }
                }
            }
        }

        // Argument order must follow the LastTs constructor: agents, devices, point, report.
        return new LastTs(agents, devices, point, report);
    }

    public static class MRow5 {
        @Element(name = "V1", required = false)
        public String v1;
        @Element(name = "V2", required = false)
        public String v2;
        @Element(name = "V3", required = false)
        public String v3;
        @Element(name = "V4", required = false)
        public String v4;
        @Element(name = "V5", required = false)
        public String v5;
    }
}
