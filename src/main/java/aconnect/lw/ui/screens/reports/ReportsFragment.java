/*
 * Screen where the user picks objects, a report template and a period, starts a report and sees
 * the reports already loaded. Taps are passed to ReportsViewModel. Results from the selection
 * screens come back through a fragment result listener and are handed to the view model.
 * observeViewModel draws the view model's LiveData into the labels, the execute button, the
 * progress views and the list. Row listeners are set in onResume and cleared in onPause, so row
 * taps act only while the screen is resumed.
 */
package aconnect.lw.ui.screens.reports;

import aconnect.lw.R;
import aconnect.lw.data.db.view.CarData;
import aconnect.lw.data.model.Period;
import aconnect.lw.data.model.ReportStatus;
import aconnect.lw.data.model.SettingsItem;
import aconnect.lw.ui.base.BaseFragment;
import aconnect.lw.utils.Const;
import aconnect.lw.utils.LogUtils;
import aconnect.lw.utils.TimeUtils;

import android.app.AlertDialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class ReportsFragment extends BaseFragment<ReportsViewModel> {

    private ImageView mObjectIcon;
    private TextView mObjectName;
    private TextView mTemplateName;
    private TextView mPeriodName;
    private View mPeriodIcon;
    private Button mExecuteButton;
    private View mProgress;
    private View mWorked;

    private ReportAdapter mAdapter;

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_reports;
    }

    @Override
    protected boolean isDrawerEnabled() {
        return true;
    }

    @Override
    protected ReportsViewModel initViewModel() {
        return provideViewModel(ReportsViewModel.class);
    }

    @Override
    protected void initNavController(@NonNull View root) {
        mNavController = Navigation.findNavController(root);
    }

    @Override
    protected void initView(@NonNull View root) {
        try {
            mObjectIcon = root.findViewById(R.id.reports_object_icon);
            mObjectName = root.findViewById(R.id.reports_object_name);
            mTemplateName = root.findViewById(R.id.reports_template_name);
            mPeriodName = root.findViewById(R.id.reports_period_value);
            mPeriodIcon = root.findViewById(R.id.reports_period_icon);
            mExecuteButton = root.findViewById(R.id.reports_execute_button);
            mProgress = root.findViewById(R.id.progress_view);
            mWorked = root.findViewById(R.id.report_worked);

            // Tapping the toolbar opens the drawer, but only while the fragment is attached to its
            // root activity.
            root.findViewById(R.id.reports_toolbar).setOnClickListener(view -> {
                if (getRootActivity() != null) getRootActivity().openDrawers();
            });

            mAdapter = new ReportAdapter();
            final RecyclerView list = root.findViewById(R.id.reports_loaded_list);
            // The divider is added only when both a context and the divider drawable exist;
            // otherwise the list shows without separators.
            if (getContext() != null) {
                final DividerItemDecoration decoration = new DividerItemDecoration(
                        getContext(), DividerItemDecoration.VERTICAL);
                final Drawable divider = ContextCompat.getDrawable(getContext(), R.drawable.divider);
                if (divider != null) {
                    decoration.setDrawable(divider);
                    list.addItemDecoration(decoration);
                }
            }
            list.setAdapter(mAdapter);

            root.findViewById(R.id.reports_object).setOnClickListener(
                    view -> mViewModel.selectObject());
            root.findViewById(R.id.reports_template).setOnClickListener(
                    view -> mViewModel.selectTemplate());
            root.findViewById(R.id.reports_period).setOnClickListener(
                    view -> showPeriodMenu());

            mExecuteButton.setOnClickListener(view -> mViewModel.startReport());

            if (getActivity() != null) {
                // The listener is registered on the activity's fragment manager, which is where
                // the selection screens deliver their results. It is bound to the view lifecycle,
                // so it is removed when this view is destroyed.
                getActivity().getSupportFragmentManager().setFragmentResultListener(
                        Const.DIALOG_SELECT_REQUEST, getViewLifecycleOwner(), (key, result) -> {
                    try {
                        if (key.equals(Const.DIALOG_SELECT_REQUEST)) {
                            // A result without an int array under this key leaves ids null, and
                            // the result is then treated as a template choice.
                            int[] ids = null;
                            try {
                                ids = result.getIntArray(Const.OBJECT_SELECT_RESULT_ARRAY);
                            } catch (Exception ignored) {
                            }
                            // A missing template key defaults to the empty string, and the empty
                            // string is never applied as a template.
                            final String tpl = result.getString(Const.TEMPLATE_SELECT_RESULT, "");
                            final SettingsItem item =
                                    result.getParcelable(Const.DIALOG_SETTING_RESULT);
                            // Object ids take priority: if a result carries both ids and a
                            // template, only the ids are applied.
                            if (ids != null) {
                                final List<Integer> idsList = new ArrayList<>();
                                // The int array is boxed into a List<Integer> because the view
                                // model takes a list.
                                for (int id : ids) idsList.add(id);
                                mViewModel.setSelectObjectIds(idsList);
                            } else if (!tpl.isEmpty()) {
                                mViewModel.setSelectTemplate(tpl);
                            }
                        }
                    } catch (Exception e) {
                    }
                });
            }
        } catch (Exception e) {
            LogUtils.sendError("ReportsFragment.initView()", e);
        }
    }

    @Override
    protected void observeViewModel() {
        super.observeViewModel();
        try {
            // For WEEK or MONTH the label is the period name followed by the start and end dates.
            // For TODAY and YESTERDAY it is the name followed by a single date, the period's
            // start.
            mViewModel.period.observe(getViewLifecycleOwner(), period -> {
                if (period == null) {
                    mPeriodName.setText(getString(R.string.reports_empty));
                } else {
                    String name = getString(period.periodType.getNameResId());
                    if (period.periodType != Period.TODAY && period.periodType != Period.YESTERDAY) {
                        name += " " + getString(R.string.period_start_end,
                                TimeUtils.toDate(period.start), TimeUtils.toDate(period.end));
                    } else {
                        name += " " + TimeUtils.toDate(period.start);
                    }
                    mPeriodName.setText(name);
                }
            });
            // Both isValid and status enable or disable the execute button; status enables it
            // only for a valid form.
            mViewModel.isValid.observe(getViewLifecycleOwner(), valid ->
                    mExecuteButton.setEnabled(valid));
            mViewModel.objects.observe(getViewLifecycleOwner(), list -> {
                // A null or empty selection shows the placeholder icon and the empty text.
                if (list == null || list.isEmpty()) {
                    mObjectIcon.setImageResource(R.drawable.ic_ring);
                    mObjectName.setText(getString(R.string.reports_empty));
                } else {
                    mObjectIcon.setImageResource(R.drawable.img_car);
                    final StringBuilder str = new StringBuilder();
                    // Names are appended in list order, and each name is followed by a comma and a
                    // space.
                    for (CarData object : list) str.append(object.getFullName()).append(", ");
                    mObjectName.setText(str.toString());
                }
            });
            mViewModel.template.observe(getViewLifecycleOwner(), template -> {
                if (template == null) {
                    mTemplateName.setText(getString(R.string.reports_empty));
                } else {
                    mTemplateName.setText(template.name);
                }
            });
            mViewModel.status.observe(getViewLifecycleOwner(), status -> {
                // While a report is starting or working, the button is off and the indicator is
                // visible. Any other status, including null, turns the button back on when the
                // form is valid.
                if (status == ReportStatus.STARTING || status == ReportStatus.WORKING) {
                    mExecuteButton.setEnabled(false);
                    mWorked.setVisibility(View.VISIBLE);
                } else {
                    mExecuteButton.setEnabled(Boolean.TRUE.equals(mViewModel.isValid.getValue()));
                    mWorked.setVisibility(View.GONE);
                }
            });
            mViewModel.loadedReports.observe(getViewLifecycleOwner(), reports -> {
                // A null list is shown as an empty one, which clears any rows still displayed.
                if (reports == null) {
                    mAdapter.setItems(new ArrayList<>());
                } else {
                    mAdapter.setItems(reports);
                }
            });
            mViewModel.showProgress.observe(getViewLifecycleOwner(), show -> {
                if (show) {
                    mProgress.setVisibility(View.VISIBLE);
                } else {
                    mProgress.setVisibility(View.GONE);
                }
            });
        } catch (Exception e) {
            LogUtils.sendError("ReportsFragment.observeViewModel()", e);
        }
    }

    /**
     * Opens the period menu anchored on the period icon. Each of the four items maps to one Period
     * value. An unknown item returns false, so the menu treats that tap as not handled.
     */
    private void showPeriodMenu() {
        try {
            if (getContext() != null) {
                final PopupMenu menu = new PopupMenu(getContext(), mPeriodIcon);
                menu.inflate(R.menu.report_period_menu);
                menu.setOnMenuItemClickListener(menuItem -> {
                    switch (menuItem.getItemId()) {
                        case R.id.period_today:
                            mViewModel.setPeriod(Period.TODAY);
                            return true;
                        case R.id.period_yesterday:
                            mViewModel.setPeriod(Period.YESTERDAY);
                            return true;
                        case R.id.period_week:
                            mViewModel.setPeriod(Period.WEEK);
                            return true;
                        case R.id.period_month:
                            mViewModel.setPeriod(Period.MONTH);
                            return true;
                        default:
                            return false;
                    }
                });
                menu.show();
            }
        } catch (Exception e) {
            LogUtils.sendError("ReportsFragment.showPeriodMenu()", e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // A row tap opens the report viewer and passes the report id as an argument. A delete
            // tap shows a confirmation dialog, and only OK deletes the report.
            mAdapter.setListeners((item, position) -> {
                final Bundle bundle = new Bundle();
                bundle.putString(Const.ARG_REPORT_ID, item.id);
                mNavController.navigate(R.id.nav_fragment_report_viewer, bundle);
            }, (item, position) -> new AlertDialog.Builder(getContext())
                    .setTitle(R.string.alert)
                    .setMessage(R.string.reports_delete)
                    .setPositiveButton(R.string.button_ok, (dialogInterface, i) ->
                            mViewModel.deleteReport(item))
                    .setNegativeButton(R.string.button_cancel, (dialogInterface, i) -> {
                    })
                    .show());
        } catch (Exception e) {
            LogUtils.sendError("ReportsFragment.onResume()", e);
        }
    }

    @Override
    public void onPause() {
        // The listeners are cleared before super.onPause, so a row tap while paused does nothing.
        // Clearing them also drops the adapter's references to these lambdas, which capture this
        // fragment.
        mAdapter.setListeners(null, null);
        super.onPause();
    }
}
