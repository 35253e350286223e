/*
 * Shows the history page inside the detail screen's pager: a date with previous and next buttons,
 * totals for moving time, parking time and daily distance, and the list of history entries. It
 * looks up the view model through the parent fragment, under the same key the parent passes to
 * provideViewModel. onViewCreated then binds the buttons and observes car data, history, date,
 * next-button visibility, selection and sheet state. List taps reach the view model through
 * onItemClick, but only while resumed, because the adapter's listener is set in onResume and
 * cleared in onPause.
 */
package aconnect.lw.ui.screens.object_detail;

import aconnect.lw.R;
import aconnect.lw.data.model.HistoryItem;
import aconnect.lw.utils.Const;
import aconnect.lw.utils.LogUtils;
import aconnect.lw.utils.StringUtils;
import aconnect.lw.utils.TimeUtils;
import aconnect.lw.utils.UiUtils;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.Date;

public class ObjectDetailHistoryFragment extends Fragment {

    private ObjectDetailHistoryAdapter mAdapter;
    private ObjectDetailViewModel mViewModel = null;

    private RecyclerView mHistoryList;
    private TextView mDateView;
    private TextView mTotalWay, mTotalPark, mTotalDistance;
    private View mNextDateButton;
    private View mDataContainer;

    /**
     * Bottom padding for the list whenever the sheet is not fully expanded.
     */
    private int mHalfOffset = 0;

    private static final int[] RES_IDS_ACTION_BAR_SIZE = {R.attr.actionBarSize};

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // With no parent fragment, mViewModel stays null, and onViewCreated attaches no
            // listeners or observers, so the page stays empty.
            if (getParentFragment() != null) {
                mViewModel = new ViewModelProvider(getParentFragment()).get(Const.OBJECT_DETAIL_KEY, ObjectDetailViewModel.class);
            }
        } catch (Exception e) {
            LogUtils.sendError("ObjectDetailHistoryFragment.onCreate()", e);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_object_detail_history, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        try {
            if (getActivity() != null) {
                // Without an activity the offset falls back to half the screen height, for example
                // 1000 px on a 2000 px screen.
                mHalfOffset = UiUtils.calcHalfOffset(getActivity());
            } else {
                mHalfOffset = getResources().getDisplayMetrics().heightPixels / 2;
            }

            mDateView = v.findViewById(R.id.history_date_view);
            mTotalWay = v.findViewById(R.id.history_total_way);
            mTotalPark = v.findViewById(R.id.history_total_park);
            mTotalDistance = v.findViewById(R.id.history_total_distance);
            mDataContainer = v.findViewById(R.id.history_data_container);

            mNextDateButton = v.findViewById(R.id.history_next_date);

            mHistoryList = v.findViewById(R.id.detail_history_list);
            mAdapter = new ObjectDetailHistoryAdapter();
            mHistoryList.setAdapter(mAdapter);

            if (mViewModel != null) {
                // Taps reach the view model only when there is one.
                v.findViewById(R.id.history_data_content).setOnClickListener(view -> mViewModel.toggleShowAllHistory());
                v.findViewById(R.id.history_prev_date).setOnClickListener(view -> mViewModel.prevDate());
                mNextDateButton.setOnClickListener(view -> mViewModel.nextDate());
                mViewModel.carData.observe(getViewLifecycleOwner(), data -> {
                    double probCounterDay = data.getDoubleSensor(Const.SENSOR_PROB_COUNTER_DAY);
                    // The daily distance is printed even when it is 0.
                    mTotalDistance.setText(getString(R.string.object_distance, StringUtils.toText(probCounterDay)));
                });
                mViewModel.history.observe(getViewLifecycleOwner(), items -> {
                    mAdapter.setItems(items);

                    // Example: entries stopped 600, moving 300 and moving 900 give a park total of
                    // 600 and a way total of 1200, in whatever unit getTimeDiff returns. A null or
                    // empty list shows zero for both totals.
                    int totalWayTime = 0;
                    int totalParkTime = 0;
                    if (items != null && !items.isEmpty()) {
                        for (HistoryItem item : items) {
                            if (item.isStopped()) {
                                totalParkTime += item.getTimeDiff();
                            } else {
                                totalWayTime += item.getTimeDiff();
                            }
                        }
                    }

                    mTotalWay.setText(TimeUtils.diffTimeToText(getContext(), totalWayTime));
                    mTotalPark.setText(TimeUtils.diffTimeToText(getContext(), totalParkTime));
                });
                mViewModel.date.observe(getViewLifecycleOwner(), dateStart -> {
                    if (dateStart != null) {
                        // dateStart goes to new Date(long), so it is milliseconds since the epoch.
                        mDateView.setText(TimeUtils.toShortDate(new Date(dateStart)));
                    } else {
                        mDateView.setText("");
                    }
                });
                mViewModel.nextDateButtonVisible.observe(getViewLifecycleOwner(), show -> {
                    // A null value counts as hidden. INVISIBLE, unlike GONE, keeps the button's
                    // space in the layout.
                    if (show != null && show) {
                        mNextDateButton.setVisibility(View.VISIBLE);
                    } else {
                        mNextDateButton.setVisibility(View.INVISIBLE);
                    }
                });
                mViewModel.selectedHistory.observe(getViewLifecycleOwner(), item -> {
                    // A null item clears the highlight.
                    mAdapter.setSelected(item);
                });
                mViewModel.bottomSheetState.observe(getViewLifecycleOwner(), state -> {
                    // Only the fully expanded sheet shows the totals block with no padding. Every
                    // other state hides the block and pads the list bottom by mHalfOffset.
                    if (state == BottomSheetBehavior.STATE_EXPANDED) {
                        mDataContainer.setVisibility(View.VISIBLE);
                        mHistoryList.setPadding(0, 0, 0, 0);
                    } else {
                        mDataContainer.setVisibility(View.GONE);
                        mHistoryList.setPadding(0, 0, 0, mHalfOffset);
                    }
                });
            }
        } catch (Exception e) {
            LogUtils.sendError("ObjectDetailHistoryFragment.onViewCreated()", e);
        }

    }

    /**
     * The highlight changes only if the view model then publishes the item on selectedHistory,
     * which the observer above passes to setSelected.
     */
    private void onItemClick(HistoryItem item) {
        try {
            mViewModel.onHistoryItemSelect(item);
        } catch (Exception e) {
            LogUtils.sendError("ObjectDetailHistoryFragment.onItemClick()", e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            if (mAdapter != null) {
                // Row taps are forwarded only while this page is resumed; onPause removes the
                // listener again.
                mAdapter.setListener(this::onItemClick);
            }
        } catch (Exception e) {
            LogUtils.sendError("ObjectDetailHistoryFragment.onResume()", e);
        }
    }

    @Override
    public void onPause() {
        try {
            if (mAdapter != null) {
                mAdapter.setListener(null);
            }
        } catch (Exception e) {
            LogUtils.sendError("ObjectDetailHistoryFragment.onPause()", e);
        }
        super.onPause();
    }
}
