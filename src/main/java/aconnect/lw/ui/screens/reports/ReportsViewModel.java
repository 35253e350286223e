/*
 * Holds the state of the reports screen: the chosen object ids, the cars they resolve to, the
 * period, the template, a validity flag and a progress flag. Report status and loaded reports are
 * taken straight from the report repository. Each setter posts its value and then calls validate
 * with the newest values of all three inputs. The objects list is a mediator that combines all
 * cars with the selected ids. startReport looks up the current group, sends the start request, and
 * marks the report as started once the reply carries both ids.
 */
package aconnect.lw.ui.screens.reports;

import aconnect.lw.App;
import aconnect.lw.R;
import aconnect.lw.data.api.dto.ReportResponseDto;
import aconnect.lw.data.api.dto.RowDto;
import aconnect.lw.data.db.entity.Report;
import aconnect.lw.data.db.view.CarData;
import aconnect.lw.data.model.Period;
import aconnect.lw.data.model.ReportPeriod;
import aconnect.lw.data.model.ReportStatus;
import aconnect.lw.data.model.Template;
import aconnect.lw.ui.base.BaseViewModel;
import aconnect.lw.ui.base.ToCommand;
import aconnect.lw.utils.LogUtils;
import aconnect.lw.utils.TimeUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.SavedStateHandle;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReportsViewModel extends BaseViewModel {

    /**
     * Raw ids from the selection screen. objects keeps only the cars whose id is in this list, so
     * an id with no matching car is dropped.
     */
    private final MutableLiveData<List<Integer>> mSelectedObjectIds = new MutableLiveData<>();
    final MediatorLiveData<List<CarData>> objects = new MediatorLiveData<>();

    private final MutableLiveData<ReportPeriod> mPeriod = new MutableLiveData<>();
    final LiveData<ReportPeriod> period = mPeriod;

    /**
     * Starts false, so the execute button stays off until objects, period and template are all
     * set.
     */
    private final MutableLiveData<Boolean> mIsValid = new MutableLiveData<>(false);
    final LiveData<Boolean> isValid = mIsValid;

    private final MutableLiveData<Template> mTemplate = new MutableLiveData<>();
    final LiveData<Template> template = mTemplate;

    private final MutableLiveData<Boolean> mProgress = new MutableLiveData<>(false);
    final LiveData<Boolean> showProgress = mProgress;

    /**
     * The repository's own LiveData is exposed as it is, so observers see its values directly.
     */
    final LiveData<ReportStatus> status = App.reportRepository().reportStatus;
    final LiveData<List<Report>> loadedReports = App.reportRepository().loadedReports;

    public ReportsViewModel(@NonNull SavedStateHandle savedStateHandle) {
        super(savedStateHandle);
        try {
            // Templates are requested at construction, so that setSelectTemplate can later find
            // the chosen id among the repository's templates.
            loadTemplates();

            // Recomputes the selection when the car list changes. For example, ids [3, 7] against
            // cars with ids 1, 3 and 5 select only car 3.
            objects.addSource(App.carRepository().allCars, cars -> {
                final List<Integer> ids = mSelectedObjectIds.getValue();
                if (ids == null || cars == null) {
                    objects.postValue(new ArrayList<>());
                } else {
                    final List<CarData> selected = new ArrayList<>();
                    for (CarData car : cars) {
                        if (ids.contains(car.id)) selected.add(car);
                    }
                    objects.postValue(selected);
                }
            });

            // The chosen objects are validated here, once the posted ids are applied.
            objects.addSource(mSelectedObjectIds, ids -> {
                // If the cars have not loaded yet, the selection stays empty until the car source
                // above fires.
                final List<CarData> cars = App.carRepository().allCars.getValue();
                if (ids == null || cars == null) {
                    objects.postValue(new ArrayList<>());
                    // Validating with null makes isValid false.
                    validate(null, mPeriod.getValue(), mTemplate.getValue());
                } else {
                    final List<CarData> selected = new ArrayList<>();
                    for (CarData car : cars) {
                        if (ids.contains(car.id)) selected.add(car);
                    }
                    objects.postValue(selected);
                    // The freshly built list is passed to validate instead of objects.getValue().
                    // A posted value is applied later on the main thread, so getValue would still
                    // return the old list here.
                    validate(selected, mPeriod.getValue(), mTemplate.getValue());
                }
            });

        } catch (Exception e) {
            LogUtils.sendError("ReportsViewModel.constructor", e);
        }
    }

    void selectObject() {
        try {
            navigate(new ToCommand(R.id.nav_fragment_select_object, null, null, null));
        } catch (Exception e) {
            LogUtils.sendError("ReportsViewModel.selectObject()", e);
        }
    }

    void selectTemplate() {
        try {
            navigate(new ToCommand(R.id.nav_fragment_select_template, null, null, null));
        } catch (Exception e) {
            LogUtils.sendError("ReportsViewModel.selectTemplate()", e);
        }
    }

    void setPeriod(Period type) {
        try {
            final long today = TimeUtils.getCurrentDate();
            // Both bounds stay 0 for any type not matched below.
            long start = 0;
            long end = 0;
            switch (type) {
                case TODAY:
                    start = today;
                    // end is one less than the end-of-day value from TimeUtils, so the range stops
                    // just inside the day. WEEK and MONTH share this end and start 7 or 30 days
                    // before today.
                    end = TimeUtils.getEndDay(today) - 1;
                    break;
                case YESTERDAY:
                    start = TimeUtils.addDay(today, -1);
                    end = TimeUtils.getEndDay(start) - 1;
                    break;
                case WEEK:
                    start = TimeUtils.addDay(today, -7);
                    end = TimeUtils.getEndDay(today) - 1;
                    break;
                case MONTH:
                    start = TimeUtils.addDay(today, -30);
                    end = TimeUtils.getEndDay(today) - 1;
                    break;
            }
            final ReportPeriod newPeriod = new ReportPeriod(type, start, end);
            mPeriod.postValue(newPeriod);
            // newPeriod is passed directly because the posted mPeriod value may not be applied
            // yet.
            validate(objects.getValue(), newPeriod, mTemplate.getValue());
        } catch (Exception e) {
            LogUtils.sendError("ReportsViewModel.setPeriod()", e);
        }
    }

    void setSelectObjectIds(List<Integer> ids) {
        try {
            mSelectedObjectIds.postValue(ids);
        } catch (Exception e) {
            LogUtils.sendError("ReportsViewModel.setSelectObjectIds()", e);
        }
    }

    /**
     * Searches the repository templates for the id; if ids repeat, the last match wins. When
     * nothing matches, or templates are not loaded, null is posted, which clears the template and
     * makes the form invalid.
     */
    void setSelectTemplate(@NonNull String uid) {
        try {
            final List<Template> templates = App.reportRepository().templates.getValue();
            Template selectedTemplate = null;
            if (templates != null) {
                for (Template template : templates) {
                    if (template.id.equals(uid)) selectedTemplate = template;
                }
            }
            mTemplate.postValue(selectedTemplate);
            validate(objects.getValue(), mPeriod.getValue(), selectedTemplate);
        } catch (Exception e) {
            LogUtils.sendError("ReportsViewModel.setSelectTemplate()", e);
        }
    }

    void startReport() {
        try {
            final Template template = mTemplate.getValue();
            final ReportPeriod period = mPeriod.getValue();
            final List<Integer> ids = mSelectedObjectIds.getValue();
            // The request is sent only when template, period and object ids are all present;
            // otherwise the call does nothing.
            if (template != null && period != null && ids != null) {
                // setValue shows progress at once and has to run on the main thread, which is
                // where the button tap arrives.
                mProgress.setValue(true);
                // Without a current group no report is started and the progress is cleared.
                App.groupRepository().getCurrentGroup(group -> {
                    if (group == null) {
                        mProgress.postValue(false);
                        return;
                    }
                    // The request carries the template id, the group id, the period bounds and the
                    // selected object ids.
                    App.reportRepository()
                        .startReport(template.id, group.id, period.start, period.end, ids)
                        .enqueue(new Callback<ReportResponseDto>() {
                            @Override
                            public void onResponse(@NonNull Call<ReportResponseDto> call,
                                                   @NonNull Response<ReportResponseDto> response) {
                                // Progress is cleared in both callbacks, so it ends whether the
                                // call succeeds, fails or returns an error code.
                                mProgress.setValue(false);
                                if (response.isSuccessful()) {
                                    final ReportResponseDto dto = response.body();
                                    if (dto != null) {
                                        String fileId = "";
                                        String servId = "";
                                        // Rows are matched by parameter name, ignoring case. A
                                        // later matching row overwrites an earlier one, and rows
                                        // with a null value are skipped.
                                        for (RowDto rowDto : dto.rows) {
                                            if (rowDto.param.equalsIgnoreCase("rep_id")
                                                    && rowDto.value != null) {
                                                fileId = rowDto.value;
                                            } else if (rowDto.param.equalsIgnoreCase("serv_id")
                                                    && rowDto.value != null) {
                                                servId = rowDto.value;
                                            }
                                        }
                                        // The report is recorded as started only when both ids
                                        // were found; otherwise the reply changes nothing but the
                                        // progress flag.
                                        if (!fileId.isEmpty() && !servId.isEmpty()) {
                                            App.reportRepository().setReportStatusStarted(
                                                    template.name, fileId, servId);
                                        }
                                    }
                                } else {
                                    // A non-successful reply is reported together with its HTTP
                                    // status code.
                                    LogUtils.sendError("ReportsViewModel.startReport()",
                                            new Exception("HTTP " + response.code()));
                                }
                            }

                            @Override
                            public void onFailure(@NonNull Call<ReportResponseDto> call,
                                                  @NonNull Throwable t) {
                                mProgress.setValue(false);
                                LogUtils.sendError("ReportsViewModel.startReport()", t);
                            }
                        });
                });
            }
        } catch (Exception e) {
            LogUtils.sendError("ReportsViewModel.startReport()", e);
        }
    }

    void deleteReport(@NonNull Report report) {
        try {
            // Deletion is left to the repository; the list updates through loadedReports.
            App.reportRepository().deleteLoadedReports(report);
        } catch (Exception e) {
            LogUtils.sendError("ReportsViewModel.deleteReport()", e);
        }
    }

    /**
     * Posts true only for a non-empty object list together with a period and a template. For
     * example, one car and a period with no template gives false.
     */
    private void validate(List<CarData> objects, ReportPeriod period, Template template) {
        try {
            mIsValid.postValue(objects != null && !objects.isEmpty() && period != null && template != null);
        } catch (Exception e) {
            LogUtils.sendError("ReportsViewModel.validate()", e);
        }
    }

    private void loadTemplates() {
        try {
            // Any failure while starting the template load is reported and does not stop the
            // constructor.
            App.reportRepository().loadTemplates();
        } catch (Exception e) {
            LogUtils.sendError("ReportsViewModel.loadTemplates()", e);
        }
    }
}
