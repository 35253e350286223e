/*
 * Immutable report span: the Period kind plus its start and end as long values.
 */
package aconnect.lw.data.model;

public class ReportPeriod {
    public final Period periodType;
    public final long start;
    public final long end;

    public ReportPeriod(Period periodType, long start, long end) {
        this.periodType = periodType;
        this.start = start;
        this.end = end;
    }

}
