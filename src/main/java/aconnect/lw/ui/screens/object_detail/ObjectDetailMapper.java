/*
 * Turns a vehicle's raw track points into a history of alternating drive and stop entries, and
 * decodes the sensor and driver fields of a CarData row into display lists.
 * transformPointsToHistoryItems first cuts the points into runs by whether speed is zero, then
 * folds short stops into the surrounding drives, so only stops of at least STOP_TIME_PERIOD stay
 * separate. getSensorsData parses a packed sensor string with the two private number helpers, and
 * getDriversData builds a single driver entry. Each of the three list builders catches any
 * exception, logs it and returns what it has built so far.
 */
package aconnect.lw.ui.screens.object_detail;

import aconnect.lw.R;
import aconnect.lw.data.db.view.CarData;
import aconnect.lw.data.model.DataPoint;
import aconnect.lw.data.model.DriverData;
import aconnect.lw.data.model.HistoryItem;
import aconnect.lw.data.model.SensorData;
import aconnect.lw.ui.base.map.MapFactory;
import aconnect.lw.utils.Const;
import aconnect.lw.utils.LogUtils;
import aconnect.lw.utils.StringUtils;
import aconnect.lw.utils.TimeUtils;

import android.content.Context;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ObjectDetailMapper {

    /**
     * Minimum run duration, in the units of DataPoint timestamps, for a stop to stay a separate
     * history entry; shorter stops are merged into the drive around them.
     */
    private static final long STOP_TIME_PERIOD = 120;

    /**
     * Works in two passes: the first loop builds raw runs of same-status points, and the second
     * merges them. Example: raw runs drive 300, stop 60, drive 200, stop 500, drive 100 give drive
     * 560 (300+60+200), stop 500, drive 100. A leading stop is kept whatever its length, and an
     * exception in the first pass leaves the result empty.
     */
    static List<HistoryItem> transformPointsToHistoryItems(List<DataPoint> points) {
        List<HistoryItem> items = new ArrayList<>();
        try {
            if (points != null && !points.isEmpty()) {
                List<HistoryItem> raw_items = new ArrayList<>();
                List<DataPoint> raw_item_points = new ArrayList<>();
                long start = 0;
                long end = 0;
                double len = 0;
                DataPoint prev_point = null;
                // Starts in the stopped state, so a first point with zero speed extends the
                // initial run; if the first point is moving, the empty initial run is skipped.
                boolean is_wait = true;
                for (DataPoint p : points) {
                    // Distance is added before the status check, so the segment that joins two
                    // runs is counted in the run being closed, and the new run's length starts
                    // again at 0.
                    if (prev_point != null)
                        len += MapFactory.meterDistanceBetweenPoints((float) p.getLatitude(), (float) p.getLongitude(),
                                (float) prev_point.getLatitude(), (float) prev_point.getLongitude());
                    if (p.getSpeed() == 0) {
                        if (!is_wait) {
                            if (!raw_item_points.isEmpty()) {
                                Date s = new Date(TimeUtils.getNotRestDate(start));
                                Date e = new Date(TimeUtils.getNotRestDate(end));
                                // Duration is the last minus the first timestamp of the run, so a
                                // one-point run has 0 and the time between runs is not counted.
                                int diff = (int) (end - start);
                                raw_items.add(new HistoryItem(TimeUtils.toTime(s), TimeUtils.toTime(e), diff, is_wait, len, raw_item_points));
                            }
                            raw_item_points = new ArrayList<>();
                            is_wait = true;
                            start = p.getTimeStamp();
                            end = p.getTimeStamp();
                            len = 0;
                        } else {
                            // start is 0 only for the very first run, which no status switch
                            // opened.
                            if (start == 0)
                                start = p.getTimeStamp();
                            end = p.getTimeStamp();
                        }
                    } else {
                        if (is_wait) {
                            if (!raw_item_points.isEmpty()) {
                                Date s = new Date(TimeUtils.getNotRestDate(start));
                                Date e = new Date(TimeUtils.getNotRestDate(end));
                                int diff = (int) (end - start);
                                raw_items.add(new HistoryItem(TimeUtils.toTime(s), TimeUtils.toTime(e), diff, is_wait, len, raw_item_points));
                            }
                            is_wait = false;
                            raw_item_points = new ArrayList<>();
                            start = p.getTimeStamp();
                            len = 0;
                            end = p.getTimeStamp();
                        } else {
                            if (start == 0)
                                start = p.getTimeStamp();
                            end = p.getTimeStamp();
                        }
                    }
                    raw_item_points.add(p);
                    prev_point = p;
                }
                // Closes the last open run, which has no later switch to close it.
                if (!raw_item_points.isEmpty()) {
                    Date s = new Date(TimeUtils.getNotRestDate(start));
                    Date e = new Date(TimeUtils.getNotRestDate(end));
                    int diff = (int) (end - start);
                    raw_items.add(new HistoryItem(TimeUtils.toTime(s), TimeUtils.toTime(e), diff, is_wait, len, raw_item_points));
                }
                // Index of the last raw run already emitted as a stop; -1 means none yet, so the
                // next merged drive starts at index 0.
                int start_index = -1;
                for (int i = 0; i < raw_items.size(); i++) {
                    HistoryItem item = raw_items.get(i);
                    if (i == 0 && item.isStopped()) {
                        items.add(raw_items.get(0));
                        start_index = 0;
                        continue;
                    }
                    // A long stop closes the drive: every raw run after the previous kept stop up
                    // to this one, short stops included, is merged into one moving item with
                    // summed points, durations and distances, timed from the first merged run's
                    // start to the last one's end.
                    if (item.isStopped() && item.getTimeDiff() >= STOP_TIME_PERIOD) {
                        // Runs alternate between stop and drive, so at least one run lies between
                        // the previous kept stop and i.
                        start_index++;
                        List<DataPoint> item_points = new ArrayList<>();
                        int diff = 0;
                        double mergedLen = 0;
                        for (int n = start_index; n < i; n++) {
                            HistoryItem t = raw_items.get(n);
                            item_points.addAll(t.getPoints());
                            diff += t.getTimeDiff();
                            mergedLen += t.getDistance();
                        }
                        String s = raw_items.get(start_index).getStart();
                        String e = raw_items.get(i - 1).getEnd();
                        items.add(new HistoryItem(s, e, diff, false, mergedLen, item_points));
                        items.add(item);
                        start_index = i;
                    }
                }
                // Runs after the last kept stop, including a trailing short stop, become one final
                // moving item; none remain when the last raw run was itself a kept stop.
                if (start_index < raw_items.size() - 1) {
                    List<DataPoint> item_points = new ArrayList<>();
                    int diff = 0;
                    double mergedLen = 0;
                    for (int n = start_index + 1; n < raw_items.size(); n++) {
                        HistoryItem t = raw_items.get(n);
                        item_points.addAll(t.getPoints());
                        diff += t.getTimeDiff();
                        mergedLen += t.getDistance();
                    }
                    String s = raw_items.get(start_index + 1).getStart();
                    String e = raw_items.get(raw_items.size() - 1).getEnd();
                    items.add(new HistoryItem(s, e, diff, false, mergedLen, item_points));
                }
            }
        } catch (Exception ex) {
            LogUtils.sendError("ObjectDetailMapper.transformPointsToHistoryItems()", ex);
        }
        return items;
    }

    /**
     * Entries in point.sensor are separated by ';' and have the form name:type:value. Example:
     * "temp:2:12.5" lists temp with 12.5 formatted as a double, while "temp:1" gets an empty value
     * string because the value is read only when there are exactly three parts.
     */
    static List<SensorData> getSensorsData(Context context, CarData point) {
        List<SensorData> data = new ArrayList<>();
        try {
            if (point.sensor != null && !point.sensor.isEmpty()) {
                String pct = "prob_counter_total";
                String[] sensors = point.sensor.split(";");
                for (String ts : sensors) {
                    String[] item = ts.split(":");
                    String name = item.length >= 1 ? item[0] : "";
                    // A missing or non-numeric type stays 0, which falls to the default branch
                    // below and blanks the value of a generic sensor.
                    int type = 0;
                    if (item.length >= 2) {
                        try {
                            type = Integer.parseInt(item[1]);
                        } catch (Exception ignored) {
                        }
                    }
                    String value = item.length == 3 ? item[2] : "";
                    // Known names match case-sensitively and get localized titles; the two mh
                    // counters and move status time are shown as durations of an integer value.
                    switch (name) {
                        case Const.SENSOR_PROB_COUNTER:
                            data.add(new SensorData(context.getString(R.string.detail_sensor_prob_counter), "", StringUtils.toText(getDoubleSensor(value))));
                            break;
                        case Const.SENSOR_PROB_COUNTER_DAY:
                            data.add(new SensorData(context.getString(R.string.detail_sensor_prob_counter_day), "", StringUtils.toText(getDoubleSensor(value))));
                            break;
                        case Const.SENSOR_MH_COUNTER:
                            data.add(new SensorData(context.getString(R.string.detail_sensor_mh_counter), "", TimeUtils.diffTimeToText(context, getIntSensor(value))));
                            break;
                        case Const.SENSOR_MH_COUNTER_DAY:
                            data.add(new SensorData(context.getString(R.string.detail_sensor_mh_counter_day), "", TimeUtils.diffTimeToText(context, getIntSensor(value))));
                            break;
                        case Const.SENSOR_MOVE_STATUS_TIME:
                            data.add(new SensorData(context.getString(R.string.detail_sensor_move_status_time), "", TimeUtils.diffTimeToText(context, getIntSensor(value))));
                            break;
                        default:
                            // Move status and the total prob counter are left out of the generic
                            // list; this check ignores case.
                            if (!name.equalsIgnoreCase(Const.SENSOR_MOVE_STATUS) && !name.equalsIgnoreCase(pct)) {
                                // type 1 shows an integer, 2 a formatted double, 3 the raw text,
                                // and any other code an empty value while the name is still
                                // listed.
                                switch (type) {
                                    case 1:
                                        value = String.valueOf(getIntSensor(value));
                                        break;
                                    case 2:
                                        value = StringUtils.toText(getDoubleSensor(value));
                                        break;
                                    case 3:
                                        // raw value is shown as is
                                        break;
                                    default:
                                        value = "";
                                }
                                data.add(new SensorData(name, "", value));
                            }
                            break;
                    }
                }
            }
        } catch (Exception ex) {
            LogUtils.sendError("ObjectDetailMapper.getSensorsData()", ex);
        }
        return data;
    }

    /**
     * Returns one entry, with "---" for a null or empty first or last name; a null point ends in
     * the catch with an empty list.
     */
    static List<DriverData> getDriversData(Context context, CarData point) {
        List<DriverData> data = new ArrayList<>();
        try {
            String fn = point.firstName != null && !point.firstName.isEmpty() ? point.firstName : "---";
            String ln = point.lastName != null && !point.lastName.isEmpty() ? point.lastName : "---";
            data.add(new DriverData(fn, ln));
        } catch (Exception ex) {
            LogUtils.sendError("ObjectDetailMapper.getSensorsData()", ex);
        }
        return data;
    }

    /**
     * Turns a missing or unparsable value into 0, passing 0 as the fallback and also catching
     * anything the parser throws.
     */
    private static double getDoubleSensor(String value) {
        if (value == null) return 0;
        try {
            return StringUtils.parseDouble(value, 0);
        } catch (Exception ignored) {
        }
        return 0;
    }

    private static int getIntSensor(String value) {
        if (value == null) return 0;
        try {
            return StringUtils.parseInt(value, 0);
        } catch (Exception ignored) {
        }
        return 0;
    }

}
