/*
 * Loads report templates, starts server-side reports, polls their status on a Timer, downloads
 * finished reports as PDF files into the cache directory and records each one in the report table.
 * initApi builds the Api service from the stored session and must run before any request.
 * startReport and checkReportStatus return Retrofit calls without running them, while
 * setReportStatusStarted and updateReportStatus move the published status and start or stop the
 * polling. A READY status stops polling and downloads the file; its name is posted through
 * loadedReport and its row is inserted on the background poster.
 */
package aconnect.lw.domain;

import aconnect.lw.App;
import aconnect.lw.data.api.Api;
import aconnect.lw.data.api.HttpClient;
import aconnect.lw.data.api.dto.ReportRequestDto;
import aconnect.lw.data.api.dto.ReportResponseDto;
import aconnect.lw.data.api.dto.RowDto;
import aconnect.lw.data.api.dto.TemplateDto;
import aconnect.lw.data.db.Db;
import aconnect.lw.data.db.dao.ReportDao;
import aconnect.lw.data.db.entity.Report;
import aconnect.lw.data.model.ReportStatus;
import aconnect.lw.data.model.Template;
import aconnect.lw.ui.base.SingleLiveEvent;
import aconnect.lw.utils.Const;
import aconnect.lw.utils.LogUtils;
import aconnect.lw.utils.StringUtils;
import aconnect.lw.utils.TimeUtils;
import aconnect.lw.utils.poster.BackgroundThreadPoster;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@SuppressWarnings("ConstantConditions")
public class ReportRepository
{
    private final Prefs mPrefs;
    private final BackgroundThreadPoster mBackground;
    private final ReportDao mReportDao;
    private Api mApi;
    private Timer mReportStatusTimer = null;

    private final MutableLiveData<List<Template>> mTemplates = new MutableLiveData<>();

    public final LiveData<List<Template>> templates = mTemplates;
    /**
     * Comes from the report DAO, so deletions and inserts done here show up in it.
     */
    public final LiveData<List<Report>> loadedReports;

    public ReportRepository(@NonNull Prefs prefs,
                            @NonNull Db db,
                            @NonNull BackgroundThreadPoster background)
    {
        mPrefs = prefs;
        mBackground = background;
        mReportDao = db.getReportDao();
        loadedReports = mReportDao.getReports();
    }

    public void initApi()
    {
        try
        {
            // Base URL is the session's cab URL plus the fixed API path. A failure leaves mApi as
            // it was.
            mApi = HttpClient.createService(mPrefs.getSession().getCabUrl() + Const.API_PART_URL, Api.class);
        }
        catch (Exception e)
        {
            LogUtils.sendError("ReportRepository.iniApi()", e);
        }
    }

    //<editor-fold desc="Templates">
    public void loadTemplates()
    {
        try
        {
            // Templates are requested only while none are held, so a loaded non-empty list is kept
            // for later calls.
            if (mTemplates.getValue() == null || mTemplates.getValue().isEmpty())
                mApi.getTemplates(mPrefs.getSession().getId()).enqueue(new Callback<TemplateDto>()
                               {
                                   @Override
                                   public void onResponse(@NonNull Call<TemplateDto> call,
                                                          @NonNull Response<TemplateDto> response)
                                   {
                                       // An unsuccessful reply posts this empty list, so the next
                                       // loadTemplates requests again. A failure posts nothing at
                                       // all.
                                       List<Template> templates = new ArrayList<>();
                                       if (response.isSuccessful())
                                       {
                                           TemplateDto dto = response.body();
                                           if (dto != null && dto.rows != null)
                                               for (RowDto row : dto.rows)
                                                   templates.add(new Template(StringUtils.parseString(row.param, ""),
                                                                              StringUtils.parseString(row.value, "")));
                                       }
                                       mTemplates.postValue(templates);
                                   }

                                   @Override
                                   public void onFailure(@NonNull Call<TemplateDto> call, @NonNull Throwable t)
                                   {
                                       LogUtils.sendError("ReportRepository.loadTemplates()", t);
                                   }
                               });
        }
        catch (Exception e)
        {
            LogUtils.sendError("ReportRepository.loadTemplates()", e);
        }
    }
    //</editor-fold>

    //<editor-fold desc="Report status">
    public Call<ReportResponseDto> startReport(String templateId,
                                                int groupId,
                                                long dateStart,
                                                long dateFinish,
                                                List<Integer> carIds)
    {
        // Both dates are converted with getRestDate before sending. The other numbers are fixed
        // values sent with every request.
        ReportRequestDto reportDto = new ReportRequestDto(templateId,
                                                          1049,
                                                          groupId,
                                                          TimeUtils.getRestDate(dateStart),
                                                          TimeUtils.getRestDate(dateFinish),
                                                          carIds,
                                                          1,
                                                          300);

        // The request goes out as a JSON string next to the session id. The returned call is not
        // run here.
        String json = new Gson().toJson(reportDto);

       return mApi.startReport(mPrefs.getSession().getId(), json);
    }

    public void setReportStatusStarted(String templateName, String repId, String expId)
    {
        try
        {
            // STARTING is posted before polling begins, so observers see it ahead of any polled
            // status.
            mReportStatus.postValue(ReportStatus.STARTING);
            startCheckReportStatus(templateName, repId, expId);
        }
        catch (Exception e)
        {
            LogUtils.sendError("ReportRepository.setReportStatusStarted()", e);
        }
    }

    public void updateReportStatus(String templateName, String repId, String expId, ReportStatus status)
    {
        try
        {
            mReportStatus.postValue(status);
            // Every status other than WORKING stops the timer, READY and ERROR included.
            if (status != ReportStatus.WORKING)
                stopCheckReportStatus();
            // READY starts the download. loadReport then posts READY again on success, or ERROR.
            if (status == ReportStatus.READY)
                loadReport(templateName, repId, expId);
        }
        catch (Exception e)
        {
            LogUtils.sendError("ReportRepository.updateReportStatus()", e);
        }
    }

    public Call<ReportResponseDto> checkReportStatus( String repId, String expId)
    {
        // Returns the call unrun, built with the current session id.
        return mApi.checkReportStatus(mPrefs.getSession().getId(), repId, expId);
    }

    /**
     * Declared after the methods that use it, but field initializers run before the constructor
     * body, so it is set before any method call.
     */
    private final MutableLiveData<ReportStatus> mReportStatus = new MutableLiveData<>();
    public final LiveData<ReportStatus> reportStatus = mReportStatus;
    //</editor-fold>

    //<editor-fold desc="Load report">
    public final SingleLiveEvent<String> loadedReport = new SingleLiveEvent<>();

    public void deleteLoadedReports(Report report)
    {
        // File and database work runs on the background poster, not on the caller's thread.
        mBackground.post(() ->
        {
            try
            {
                // The DB row is removed when the file is deleted or already gone. If the file
                // stays, the row stays too.
                File file = new File(App.getCacheDirectory(), report.id + ".pdf");
                if (file.delete() || !file.exists())
                    mReportDao.delete(report.id);
            }
            catch (Exception e)
            {
                LogUtils.sendError("ReportRepository.deleteLoadedReports()", e);
            }
        });
    }

    private void startCheckReportStatus(final String templateName, final String repId, final String expId)
    {
        try
        {
            // A fresh Timer is needed each time, because a cancelled Timer cannot schedule again.
            // The polling of an earlier report is stopped first.
            stopCheckReportStatus();
            mReportStatusTimer = new Timer();
            // The first check runs one period after scheduling and then once per period.
            mReportStatusTimer.schedule(new ReportStatusTask(mBackground,
                                                             templateName,
                                                             repId,
                                                             expId),
                                        Const.CHECK_REPORT_PERIOD,
                                        Const.CHECK_REPORT_PERIOD);
        }
        catch (Exception e)
        {
            LogUtils.sendError("ReportRepository.startCheckReportStatus()", e);
        }
    }

    private void stopCheckReportStatus()
    {
        try
        {
            if (mReportStatusTimer != null)
            {
                // Pending tasks are purged and the timer cancelled. Setting the field to null
                // makes a second stop do nothing.
                mReportStatusTimer.purge();
                mReportStatusTimer.cancel();
                mReportStatusTimer = null;
            }
        }
        catch (Exception e)
        {
            LogUtils.sendError("ReportRepository.stopCheckReportStatus()", e);
        }
    }

    private void loadReport(String templateName, String repId, String expId)
    {
        try
        {
            // Requests the report file with the current session id.
            mApi.loadReport(mPrefs.getSession().getId(), repId, expId)
                .enqueue(new Callback<ResponseBody>()
                {
                    @Override
                    public void onResponse(@NonNull Call<ResponseBody> call,
                                           @NonNull Response<ResponseBody> response)
                    {
                        if (response.isSuccessful())
                        {
                            ResponseBody body = response.body();
                            if (body != null)
                            {
                                // The body is written on the callback's thread. Null means the
                                // write failed.
                                File file = writeResponseBodyToDisk(body, repId);
                                if (file != null)
                                {
                                    mReportStatus.postValue(ReportStatus.READY);
                                    // The row stores the report id, template name, file name and
                                    // the current time.
                                    mBackground.post(() ->
                                                             mReportDao.insert(new Report(repId,
                                                                                          templateName,
                                                                                          file.getName(),
                                                                                          System.currentTimeMillis())));
                                    loadedReport.postValue(file.getName());
                                    return;
                                }
                            }
                        }
                        // Reached on an unsuccessful response, a null body or a failed write.
                        mReportStatus.postValue(ReportStatus.ERROR);
                    }

                    @Override
                    public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t)
                    {
                        LogUtils.sendError("ReportRepository.loadReport()", t);
                        mReportStatus.postValue(ReportStatus.ERROR);
                    }
                });
        }
        catch (Exception e)
        {
            LogUtils.sendError("ReportRepository.loadReport()", e);
        }
    }

    private File writeResponseBodyToDisk(ResponseBody body, String repId)
    {
        try
        {
            // File name is the report id plus ".pdf", and FileOutputStream replaces an existing
            // file of that name.
            File file = new File(App.getCacheDirectory(), repId + ".pdf");

            InputStream inputStream = null;
            OutputStream outputStream = null;

            try
            {
                // Copies in chunks of up to 4096 bytes. For example a 10000-byte body may take
                // reads of 4096, 4096 and 1808, then -1 ends the loop.
                byte[] fileReader = new byte[4096];
                inputStream = body.byteStream();
                outputStream = new FileOutputStream(file);
                for (; ; )
                {
                    int read = inputStream.read(fileReader);
                    if (read == -1)
                        break;
                    outputStream.write(fileReader, 0, read);
                }
                outputStream.flush();
            }
            catch (IOException e)
            {
                LogUtils.sendError("ReportRepository.writeResponseBodyToDisk()", e);
                // Null tells loadReport the write failed.
                file = null;
            }
            finally
            {
                // Both streams are closed even after a failed copy. An exception from close
                // reaches the outer catch, which returns null.
                if (inputStream != null)
                    inputStream.close();
                if (outputStream != null)
                    outputStream.close();
            }
            return file;
        }
        catch (IOException e)
        {
            LogUtils.sendError("ReportRepository.writeResponseBodyToDisk()", e);
            return null;
        }
    }
    //</editor-fold>
}
