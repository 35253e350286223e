/*
 * Holds the four views of one report row. They are looked up by id once, when the row is created,
 * so binding never searches the view tree again; ReportAdapter fills them directly.
 */
package aconnect.lw.ui.screens.reports;

import aconnect.lw.R;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class ReportHolder extends RecyclerView.ViewHolder {
    final TextView reportName;
    final TextView reportCreated;
    final View reportDelete;
    final TextView reportFile;

    public ReportHolder(@NonNull View rootView) {
        super(rootView);
        reportName = rootView.findViewById(R.id.report_name);
        reportCreated = rootView.findViewById(R.id.report_created);
        reportDelete = rootView.findViewById(R.id.report_delete);
        reportFile = rootView.findViewById(R.id.report_file);
    }
}
