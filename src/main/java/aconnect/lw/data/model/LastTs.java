/*
 * Holds four update timestamps, one per data kind, and reduces them to a single value.
 */
package aconnect.lw.data.model;

public class LastTs {
    public final long officeTs;
    public final long groupTs;
    public final long agentTs;
    public final long routeTs;

    public LastTs(long officeTs, long groupTs, long agentTs, long routeTs) {
        this.officeTs = officeTs;
        this.groupTs = groupTs;
        this.agentTs = agentTs;
        this.routeTs = routeTs;
    }

    /**
     * Метод возвращает наименьшую ненулевую метку времени обновления данных
     *
     * @return timestamp
     */
    public long getMaxTS() {
        // Zero means unset and is skipped; for example office 0, group 500, agent 300, route 0
        // gives 300, and all four zero gives 0.
        long result = 0L;
        if (officeTs != 0L) result = officeTs;
        if (groupTs != 0L && (result == 0L || result > groupTs)) result = groupTs;
        if (agentTs != 0L && (result == 0L || result > agentTs)) result = agentTs;
        if (routeTs != 0L && (result == 0L || result > routeTs)) result = routeTs;
        return result;
    }

}
