/*
 * Maps an MRes2 response whose MRow5 rows carry points packed into the V1 string, and unpacks them
 * into DataPoint objects. The V2 to V5 values are mapped but not read by getPoints. Unlike the
 * other list DTOs, getPoints does not check isSuccess.
 */
package aconnect.lw.data.api.dto;

import aconnect.lw.data.model.DataPoint;
import aconnect.lw.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "MRes2", strict = false)
public class PointDto extends ResDto {

    @ElementList(name = "row5", entry = "MRow5", required = false)
    public List<MRow5> rows;

    /**
     * Never returns null: rows that are absent or have a null or empty V1 add nothing. Points from
     * all rows are appended in row order.
     */
    public List<DataPoint> getPoints() {
        List<DataPoint> result = new ArrayList<>();
        if (rows != null) {
            for (MRow5 row : rows) {
                if (row.v1 != null && !row.v1.isEmpty()) {
                    // Points are separated by '|', each point has four ';'-separated fields
                    String[] split1 = row.v1.split("\\|");
                    if (split1.length != 0) {
                        for (String p : split1) {
                            // Empty segments, such as between "||", are skipped. A segment with
                            // other than four fields is dropped silently.
                            if (!p.isEmpty()) {
                                String[] split = p.split(";");
                                if (split.length == 4) {
                                    // Field 0 becomes the long first argument, field 2 the second
                                    // and field 1 the third, with -1000000 as the fallback for
                                    // both, and field 3 the int last. For example, "10;1.5;2.5;3"
                                    // gives DataPoint(10, 2.5, 1.5, 3).
                                    result.add(new DataPoint(StringUtils.parseLong(split[0], 0),
                                    StringUtils.parseDouble(split[2], -1000000),
                                    StringUtils.parseDouble(split[1], -1000000),
                                    StringUtils.parseInt(split[3], 0)));
                                }
                            }
                        }
                    }
                }
            }
        }
        return result;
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
