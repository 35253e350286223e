/*
 * Immutable route with its task list, built either from plain values or from a RouteDto.MRout
 * whose string fields are parsed with fallbacks. The DTO path converts times with
 * TimeUtils.getNotRestDate, joins the driver name, and reads name and length from the embedded
 * xDat XML through RouteXDat.
 */
package aconnect.lw.data.model;

import aconnect.lw.data.api.dto.RouteDto;
import aconnect.lw.utils.StringUtils;
import aconnect.lw.utils.TimeUtils;

import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Route {

    public final String id;
    public final long dateId;
    public final String driverName;
    public final long timeStart;
    public final long timeEnd;
    public final int workStatus;
    public final String op;
    public final long ts;
    public final String parentId;
    public final List<Task> tasks;
    public final String name;
    public final int length;

    public Route(String id, long dateId, String driverName, long timeStart, long timeEnd,
                 int workStatus, String op, long ts, String parentId, String name, int length) {
        this.id = id;
        this.dateId = dateId;
        this.driverName = driverName;
        this.timeStart = timeStart;
        this.timeEnd = timeEnd;
        this.workStatus = workStatus;
        this.op = op;
        this.ts = ts;
        this.parentId = parentId;
        // Starts empty; only the reference is final, so tasks can still be added to the list.
        this.tasks = new ArrayList<>();
        this.name = name;
        this.length = length;
    }

    public Route(RouteDto.MRout f) {
        id = StringUtils.parseString(f.id, "");
        dateId = TimeUtils.getNotRestDate(StringUtils.parseLong(f.dateId, 0L));
        String firstname = StringUtils.parseString(f.firstName, "");
        String lastname = StringUtils.parseString(f.lastName, "");
        // Last name comes first, and trim drops the space when either part is empty: lastname L
        // with an empty firstname gives L.
        driverName = (lastname+" "+firstname).trim();
        timeStart = TimeUtils.getNotRestDate(StringUtils.parseLong(f.timeStart, 0L));
        timeEnd = TimeUtils.getNotRestDate(StringUtils.parseLong(f.timeEnd, 0L));

        Log.d("TAG_APP", "Route.fromXml: dateId=" + new Date(dateId) + ", timeStart=" + new Date(timeStart) + ", timeEnd=" + new Date(timeEnd));

        workStatus = StringUtils.parseInt(f.workStatus, 0);
        op = StringUtils.parseString(f.op, "");
        ts = TimeUtils.getNotRestDate(StringUtils.parseLong(f.ts, 0L));
        parentId = StringUtils.parseString(f.parentId, "");
        tasks = new ArrayList<>();

        String xDat = StringUtils.parseString(f.xDat, "");
        String name = "";
        int length = 0;
        // Any parse failure is swallowed, leaving name empty and length 0; a null name in the XML
        // also leaves name empty.
        if (!xDat.isEmpty()) {
            try {
                RouteXDat rXDat = StringUtils.parseXDat(xDat, RouteXDat.class);
                if (rXDat != null) {
                    if (rXDat.name != null) name = rXDat.name;
                    length = rXDat.length;
                }
            } catch (Exception ignored) {}
        }
        // Trimmed after parsing so a name with surrounding blanks is stored without them.
        this.name = name.trim();
        this.length = length;
    }

}
