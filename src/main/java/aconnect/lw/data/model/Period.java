/*
 * Named report periods, each tied to the string resource that labels it; ReportPeriod pairs one
 * with concrete start and end values.
 */
package aconnect.lw.data.model;

import aconnect.lw.R;

public enum Period {
    TODAY(R.string.period_today),
    YESTERDAY(R.string.period_yesterday),
    WEEK(R.string.period_week),
    MONTH(R.string.period_month);

    private final int nameResId;

    Period(int nameResId) {
        this.nameResId = nameResId;
    }

    public int getNameResId() {
        return nameResId;
    }

}
