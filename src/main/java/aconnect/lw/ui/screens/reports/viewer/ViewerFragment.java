/*
 * Shows a stored PDF report. onCreateView inflates the viewer layout, then onViewCreated wires the
 * back button to pop the navigation back stack and loads the PDF named by the report-id argument.
 * Missing arguments or an empty id leave the viewer blank, and any failure while loading is logged
 * rather than thrown.
 */
package aconnect.lw.ui.screens.reports.viewer;

import aconnect.lw.App;
import aconnect.lw.R;
import aconnect.lw.utils.Const;
import aconnect.lw.utils.LogUtils;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;

import com.github.barteksc.pdfviewer.PDFView;

import java.io.File;

public class ViewerFragment extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_report_viewer, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.report_back_button).setOnClickListener(backView -> Navigation.findNavController(view).popBackStack());
        try {
            if (getArguments() == null) return;
            String reportId = getArguments().getString(Const.ARG_REPORT_ID, "");
            // Because getString defaults to an empty string, a missing key and an empty id both
            // stop here.
            if (reportId == null || reportId.isEmpty()) return;
            // The file name is the id plus ".pdf", so an id of 42 reads 42.pdf from the app cache
            // directory; the file must already be there when this screen opens.
            File file = new File(App.getCacheDirectory(), reportId + ".pdf");
            ((PDFView) view.findViewById(R.id.report_viewer)).fromFile(file).load();
        } catch (Exception e) {
            LogUtils.sendError("ViewerFragment.showReport()", e);
        }
    }
}
