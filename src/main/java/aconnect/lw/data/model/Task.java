/*
 * Task of a route, built either from plain values or from a TaskDto.MTask whose string fields are
 * parsed with fallbacks and whose xDat XML adds position, caption, address, client, coordinates
 * and fact times. id is derived from LiwId, routId and address through hashCode, so two tasks with
 * equal values for these three get the same id. lonX and latY are the only non-final fields, and
 * isPosDefine tells whether both were set.
 */
package aconnect.lw.data.model;

import aconnect.lw.data.api.dto.TaskDto;
import aconnect.lw.utils.Const;
import aconnect.lw.utils.StringUtils;
import aconnect.lw.utils.TimeUtils;

import android.util.Log;

import java.util.Objects;

public class Task {

    public final String LiwId;
    public final String routId;
    public final String parentId;
    public final int shablonId;
    public final long dateId;
    public final long planStart;
    public final int planDuration; // в миллисекундах
    public final TaskStatus workStatus;
    public final String op;
    public final long ts;
    public final int position;

    // -1E06 означает, что координата не задана
    public double lonX = Const.DEF_COORDINATE;
    public double latY = Const.DEF_COORDINATE;

    public final String caption;
    public final String address; // адрес
    public final String client; // клиент

    public final long factStart;
    public final long factEnd;
    public final int id;

    public Task(String LiwId, String routId, String parentId, int shablonId, long dateId,
                long planStart, int planDuration, TaskStatus workStatus, String op, long ts,
                int position, String caption, String address, String client,
                long factStart, long factEnd) {
        this.LiwId = LiwId;
        this.routId = routId;
        this.parentId = parentId;
        this.shablonId = shablonId;
        this.dateId = dateId;
        this.planStart = planStart;
        this.planDuration = planDuration;
        this.workStatus = workStatus;
        this.op = op;
        this.ts = ts;
        this.position = position;
        this.caption = caption;
        this.address = address;
        this.client = client;
        this.factStart = factStart;
        this.factEnd = factEnd;
        // Must stay after the assignments of LiwId, routId and address, since hashCode reads them;
        // run earlier it would hash nulls.
        this.id = hashCode();
    }

    public Task(TaskDto.MTask t) {
        LiwId = StringUtils.parseString(t.id, "");
        routId = StringUtils.parseString(t.routId, "");
        parentId = StringUtils.parseString(t.parentId, "");
        shablonId = StringUtils.parseInt(t.shablonId, 0);
        dateId = TimeUtils.getNotRestDate(StringUtils.parseLong(t.dateId, 0L));
        planStart = TimeUtils.getNotRestDate(StringUtils.parseLong(t.planStart, 0L));
        // Converts minutes to milliseconds, e.g. 15 gives 900000; the product is int arithmetic,
        // so it fits only up to 35791 minutes.
        planDuration = StringUtils.parseInt(t.planDuration, 0) * 60000;
        // Unknown status codes become PLANING through TaskStatus.fromInt.
        workStatus = TaskStatus.fromInt(StringUtils.parseInt(t.workStatus, 0));
        op = StringUtils.parseString(t.op, "");
        ts = TimeUtils.getNotRestDate(StringUtils.parseLong(t.ts, 0L));

        // Locals hold the xDat results so each final field is assigned exactly once after the try,
        // even when parsing fails.
        int pos = 0;
        String caption = "";
        String address = "";
        String client = "";
        long factStart = 0L;
        long factEnd = 0L;

        String xDat = StringUtils.parseString(t.xDat, "");

        if (!xDat.isEmpty()) {
            try {
                TaskXDat tXDat = StringUtils.parseXDat(xDat, TaskXDat.class);

                if (tXDat != null) {
                    pos = tXDat.pos;
                    // Caption and client take the parsed values as they are, with no empty-string
                    // fallback.
                    caption = tXDat.caption;
                    address = "";
                    if (tXDat.address != null) address = tXDat.address.answerText
                            .isEmpty() ? tXDat.address.text : tXDat.address.answerText;

                    // The address prefers answerText and falls back to text when answerText is
                    // empty. Coordinates are read only when an address element with a coordinate
                    // element exists; otherwise they stay at -1E06.
                    if (tXDat.address != null) {
                        address = tXDat.address.answerText
                                .isEmpty() ? tXDat.address.text : tXDat.address.answerText;
                        if (tXDat.address.coord != null) {
                            lonX = tXDat.address.coord.longitude;
                            latY = tXDat.address.coord.latitude;
                        }
                    }

                    client = tXDat.client;
                    // Without a fact element both times stay 0.
                    factStart = tXDat.fact != null ? tXDat.fact.start : 0;
                    factEnd = tXDat.fact != null ? tXDat.fact.end : 0;
                }

            } catch (Exception error) {
                // On an exception the values set before it are kept: a null answerText, for
                // example, throws in isEmpty after pos and caption are set, so address and client
                // stay empty.
                Log.d("TAG_APP", "Task.createFromXml error: " + error.getMessage());
            }
        }

        this.position = pos;
        this.caption = caption;
        this.address = address;
        this.client = client;
        this.factStart = factStart;
        this.factEnd = factEnd;
        this.id = hashCode();
    }


    /**
     * True only when both lonX and latY differ from the unset marker; one set coordinate alone is
     * not enough.
     */
    public boolean isPosDefine() {
        return lonX != Const.DEF_COORDINATE && latY != Const.DEF_COORDINATE;
    }

    /**
     * Only LiwId, routId and address feed the hash, so tasks differing just in status or times
     * hash alike.
     */
    @Override
    public int hashCode() {
        return Objects.hash(LiwId, routId, address);
    }

}
