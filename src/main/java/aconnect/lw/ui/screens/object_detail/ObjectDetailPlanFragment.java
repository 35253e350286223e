/*
 * Shows the route plan of the object detail screen for one day: a date bar with previous and next
 * buttons above an expandable list of routes and their tasks. It shares the ObjectDetailViewModel
 * of the parent fragment and mirrors its LiveData: routes into ObjectDetailPlanAdapter, the date
 * into the header, next-button visibility, and the bottom sheet state into layout changes. Date
 * buttons and task taps go back to the ViewModel; the tap listener is attached in onResume and
 * removed in onPause, so taps reach the ViewModel only while the fragment is resumed.
 */
package aconnect.lw.ui.screens.object_detail;

import aconnect.lw.R;
import aconnect.lw.data.model.Task;
import aconnect.lw.utils.Const;
import aconnect.lw.utils.LogUtils;
import aconnect.lw.utils.TimeUtils;
import aconnect.lw.utils.UiUtils;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.ArrayList;
import java.util.Date;

public class ObjectDetailPlanFragment extends Fragment {

    private ObjectDetailViewModel mViewModel = null;

    private ObjectDetailPlanAdapter mAdapter;
    private ExpandableListView mListView;
    private TextView mDateView;
    private View mNextDateButton;
    private View mDataContainer;
    /**
     * Bottom padding in pixels given to the list whenever the bottom sheet is not fully expanded.
     */
    private int mHalfOffset = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            if (getParentFragment() != null)
                mViewModel = new ViewModelProvider(getParentFragment()).get(Const.OBJECT_DETAIL_KEY, ObjectDetailViewModel.class);
        } catch (Exception ex) {
            LogUtils.sendError("ObjectDetailPlanFragment.onCreate()", ex);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_object_detail_plan, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            // Uses UiUtils.calcHalfOffset when an activity is attached, else half the display
            // height in pixels.
            if (getActivity() != null)
                mHalfOffset = UiUtils.calcHalfOffset(getActivity());
            else
                mHalfOffset = getResources().getDisplayMetrics().heightPixels / 2;

            mDateView = view.findViewById(R.id.plan_date_view);
            view.findViewById(R.id.plan_prev_date).setOnClickListener(v -> mViewModel.prevDate());
            mNextDateButton = view.findViewById(R.id.plan_next_date);
            mNextDateButton.setOnClickListener(v -> mViewModel.nextDate());
            mDataContainer = view.findViewById(R.id.plan_data_container);
            mAdapter = new ObjectDetailPlanAdapter();

            mListView = view.findViewById(R.id.plan_list);
            mListView.setAdapter(mAdapter);

            // A null route list is replaced by an empty one so the adapter clears its rows instead
            // of keeping the old ones.
            mViewModel.routes.observe(getViewLifecycleOwner(), routes -> {
                if (routes != null) {
                    mAdapter.setData(routes, mViewModel.taskIcon);
                } else {
                    mAdapter.setData(new ArrayList<>(), mViewModel.taskIcon);
                }
            });

            mViewModel.date.observe(getViewLifecycleOwner(), l -> {
                if (l != null) {
                    mDateView.setText(TimeUtils.toShortDate(new Date(l)));
                } else {
                    mDateView.setText("");
                }
            });

            // INVISIBLE rather than GONE keeps the button's space in the layout when it hides.
            mViewModel.nextDateButtonVisible.observe(getViewLifecycleOwner(), visible -> {
                if (visible != null && visible) {
                    mNextDateButton.setVisibility(View.VISIBLE);
                } else {
                    mNextDateButton.setVisibility(View.INVISIBLE);
                }
            });

            // Only the fully expanded state shows the data container and removes the padding;
            // every other state hides the container and pads the list bottom by mHalfOffset.
            mViewModel.bottomSheetState.observe(getViewLifecycleOwner(), state -> {
                if (state == BottomSheetBehavior.STATE_EXPANDED) {
                    mDataContainer.setVisibility(View.VISIBLE);
                    mListView.setPadding(0, 0, 0, 0);
                } else {
                    mDataContainer.setVisibility(View.GONE);
                    mListView.setPadding(0, 0, 0, mHalfOffset);
                }
            });

        } catch (Exception ex) {
            LogUtils.sendError("ObjectDetailPlanFragment.onViewCreated()", ex);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            if (mAdapter != null) {
                mAdapter.setListener(this::onItemClick);
                // Each resume also clears any selected plan item in the ViewModel.
                mViewModel.onPlanItemSelect(null);
            }
        } catch (Exception ex) {
            LogUtils.sendError("ObjectDetailHistoryFragment.onResume()", ex);
        }
    }

    @Override
    public void onPause() {
        try {
            // Detaching the listener before super.onPause stops taps from reaching the ViewModel
            // while paused.
            if (mAdapter != null) mAdapter.setListener(null);
        } catch (Exception ex) {
            LogUtils.sendError("ObjectDetailHistoryFragment.onPause()", ex);
        }
        super.onPause();
    }

    private void onItemClick(Task item) {
        try {
            mViewModel.onPlanItemSelect(item);
        } catch (Exception ex) {
            LogUtils.sendError("ObjectDetailHistoryFragment.onItemClick()", ex);
        }
    }

}
