/*
 * Polls the server once per run for the status of one report and records the result through the
 * report repository. run hands the work to the background poster, which builds and enqueues an
 * asynchronous status request. The callback scans the response rows for the report id and the
 * status, and acts only when the returned id matches the one this task was built with. Status
 * codes map to WORKING, READY, MESSAGE or ERROR, and a transport failure also records ERROR. As a
 * TimerTask it does nothing on its own; how often run is called depends on how the task is
 * scheduled.
 */
package aconnect.lw.domain;

import aconnect.lw.App;
import aconnect.lw.data.api.dto.ReportResponseDto;
import aconnect.lw.data.api.dto.RowDto;
import aconnect.lw.data.model.ReportStatus;
import aconnect.lw.utils.LogUtils;
import aconnect.lw.utils.poster.BackgroundThreadPoster;

import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReportStatusTask extends TimerTask {

    /**
     * Template name, report id and server id are passed unchanged to every status update, and the
     * id is also the key for matching the response.
     */
    private final BackgroundThreadPoster mBackground;
    private final String mTemplateName;
    private final String mRepId;
    private final String mServId;

    public ReportStatusTask(BackgroundThreadPoster background,
                            String templateName,
                            String repId,
                            String servId) {
        mBackground = background;
        mTemplateName = templateName;
        mRepId = repId;
        mServId = servId;
    }

    @Override
    public void run() {
        // The try covers only the posting step; anything thrown later inside the posted lambda or
        // the callback is not caught here.
        try {
            mBackground.post(() -> App.reportRepository()
                    .checkReportStatus(mRepId, mServId)
                    .enqueue(new Callback<ReportResponseDto>() {
                        @Override
                        public void onResponse(Call<ReportResponseDto> call,
                                               Response<ReportResponseDto> response) {
                            // Unsuccessful HTTP responses and a null body leave the stored status
                            // unchanged, unlike onFailure, which records ERROR.
                            if (response.isSuccessful()) {
                                ReportResponseDto data = response.body();
                                if (data != null) {
                                    // With these empty defaults, a missing rep_status row falls to
                                    // the default branch (ERROR), while a missing rep_id row means
                                    // nothing is updated at all.
                                    String repId = "";
                                    String status = "";
                                    for (RowDto row: data.rows) {
                                        // Param names match case-insensitively and rows with a
                                        // null value are skipped; if a param appears twice, the
                                        // last non-null value wins.
                                        if (row.param.equalsIgnoreCase("rep_id") && row.value != null)
                                            repId = row.value;
                                        else if (row.param.equalsIgnoreCase("rep_status") && row.value != null)
                                            status = row.value;
                                    }
                                    // A response describing a different report id is ignored, so a
                                    // stale or mismatched reply cannot overwrite this report's
                                    // status.
                                    if (!repId.isEmpty() && repId.equals(mRepId)) {
                                        // Example: rows rep_id equal to mRepId and rep_status "1"
                                        // give READY; any code other than "0", "1" or "2",
                                        // including the empty default, gives ERROR.
                                        switch (status) {
                                            case "0":
                                                App.reportRepository().updateReportStatus(
                                                        mTemplateName, mRepId, mServId, ReportStatus.WORKING);
                                                break;
                                            case "1":
                                                App.reportRepository().updateReportStatus(
                                                        mTemplateName, mRepId, mServId, ReportStatus.READY);
                                                break;
                                            case "2":
                                                App.reportRepository().updateReportStatus(
                                                        mTemplateName, mRepId, mServId, ReportStatus.MESSAGE);
                                                break;
                                            default:
                                                App.reportRepository().updateReportStatus(
                                                        mTemplateName, mRepId, mServId, ReportStatus.ERROR);
                                                break;
                                        }
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<ReportResponseDto> call, Throwable t) {
                            // No response at all, for example a network error, is treated as a
                            // failed report.
                            App.reportRepository().updateReportStatus(
                                    mTemplateName, mRepId, mServId, ReportStatus.ERROR);
                        }
                    }));
        }
        catch (Exception ex) {
            LogUtils.sendError("ReportStatusTask.run()", ex);
        }
    }
}
