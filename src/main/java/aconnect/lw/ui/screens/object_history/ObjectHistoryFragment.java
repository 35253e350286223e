/*
 * Shows one vehicle's history for a chosen day. The car and device ids from the arguments go to
 * ObjectHistoryViewModel, whose init starts the first points request. From then on the fragment
 * copies the view model's live values (car record, day, next-day button, progress) into its views.
 * The prev and next buttons only ask the view model to move the day by one; the view model owns
 * the date and reloads the points, and the fragment redraws as each value changes.
 */
package aconnect.lw.ui.screens.object_history;

import aconnect.lw.R;
import aconnect.lw.data.db.view.CarData;
import aconnect.lw.ui.base.BaseFragment;
import aconnect.lw.utils.Const;
import aconnect.lw.utils.StringUtils;
import aconnect.lw.utils.TimeUtils;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.navigation.Navigation;

import java.util.Date;

public class ObjectHistoryFragment extends BaseFragment<ObjectHistoryViewModel> {
    
    private ImageView mIconView;
    private TextView mSpeedView;
    private TextView mNameView;
    private TextView mTsView;
    private TextView mStartTimeView;
    private TextView mDistanceView;
    private TextView mTimeView;
    private TextView mAddressView;
    private View mProgressView;
    private View mPrevDateButton;
    private View mNextDateButton;
    private TextView mDateView;
    
    @Override
    protected ObjectHistoryViewModel initViewModel() {
        return provideViewModel(ObjectHistoryViewModel.class);
    }
    
    @Override
    protected void initNavController(View view) {
        mNavController = Navigation.findNavController(view);
    }
    
    @Override
    protected void initView(View view) {
        // Both ids default to 0 when the fragment has no arguments or a key is missing; init is
        // still called, so the first request goes out even then.
        int carId = 0;
        int devId = 0;
        if (getArguments() != null) {
            carId = getArguments().getInt(Const.ARG_CAR_ID, 0);
            devId = getArguments().getInt(Const.ARG_DEV_ID, 0);
        }
        // init only posts values and starts a network request, so it touches no view and can run
        // before the lookups below.
        mViewModel.init(carId, devId);
        
        mIconView = view.findViewById(R.id.object_icon_view);
        mSpeedView = view.findViewById(R.id.object_speed_view);
        mNameView = view.findViewById(R.id.object_name_view);
        mTsView = view.findViewById(R.id.object_ts_view);
        mStartTimeView = view.findViewById(R.id.object_start_time_view);
        mDistanceView = view.findViewById(R.id.object_distance_view);
        mTimeView = view.findViewById(R.id.object_time_view);
        mAddressView = view.findViewById(R.id.object_address_view);
        mProgressView = view.findViewById(R.id.progress_view);
        mDateView = view.findViewById(R.id.history_date_view);
        mPrevDateButton = view.findViewById(R.id.history_prev_date);
        mNextDateButton = view.findViewById(R.id.history_next_date);
        
        // Only the next-day button is hidden or shown by the view model; nothing here ever hides
        // the previous-day button.
        mPrevDateButton.setOnClickListener(v -> mViewModel.prevDate());
        mNextDateButton.setOnClickListener(v -> mViewModel.nextDate());
    }
    
    @Override
    protected void observeViewModel() {
        super.observeViewModel();
        mViewModel.carData.observe(getViewLifecycleOwner(), carData -> {
            // A null record, for example before the repository query for the car id delivers a
            // row, leaves the previous values on screen.
            if (carData != null) setCarData(carData);
        });
        mViewModel.date().observe(getViewLifecycleOwner(), date -> {
            // The day is a millisecond timestamp; a null value blanks the label instead of being
            // formatted.
            if (date != null) {
                mDateView.setText(TimeUtils.toShortDate(new Date(date)));
            } else {
                mDateView.setText("");
            }
        });
        mViewModel.nextDateButtonVisible().observe(getViewLifecycleOwner(), visible -> {
            // A null flag counts as hidden, the same as false.
            if (visible != null && visible) {
                mNextDateButton.setVisibility(View.VISIBLE);
            } else {
                mNextDateButton.setVisibility(View.GONE);
            }
        });
        mViewModel.showProgress().observe(getViewLifecycleOwner(), show -> {
            if (show != null && show) {
                mProgressView.setVisibility(View.VISIBLE);
            } else {
                mProgressView.setVisibility(View.GONE);
            }
        });
        mViewModel.points().observe(getViewLifecycleOwner(), dataPoints -> {
            Log.d("TAG_APP", "");
        });
    }
    
    /**
     * Fills the header from one car record; fields that are null or zero are blanked or shown as
     * stopped rather than formatted.
     */
    private void setCarData(CarData carData) {
        //ui
        mNameView.setText(carData.name);
        
        //time
        if (carData.lastPointTs != null && carData.lastPointTs != 0L) {
            // The age of the last point is measured against TimeUtils.getRestDate of the current
            // clock, not the raw current time; a missing or zero timestamp leaves the label empty.
            mTsView.setText(TimeUtils.diffTimeToText(mTsView.getContext(),
                    carData.lastPointTs, TimeUtils.getRestDate(System.currentTimeMillis())));
        } else {
            mTsView.setText("");
        }
        
        //speed
        if (carData.speed != null && carData.speed != 0) {
            // Any nonzero speed is formatted into objects_speed in green; null or 0 shows the stop
            // text in gray.
            mSpeedView.setText(mSpeedView.getContext().getString(R.string.objects_speed, carData.speed));
            mSpeedView.setTextColor(ContextCompat.getColor(mSpeedView.getContext(), R.color.green));
        } else {
            mSpeedView.setText(mSpeedView.getContext().getString(R.string.objects_stop));
            mSpeedView.setTextColor(ContextCompat.getColor(mSpeedView.getContext(), R.color.gray_6d6d72));
        }
        
        //distance
        double distance = carData.getDoubleSensor(Const.SENSOR_PROB_COUNTER_DAY);
        // The daily counter value is shown as plain text; exactly 0 leaves the field empty rather
        // than printing a zero.
        if (distance != 0) {
            mDistanceView.setText(StringUtils.toText(distance));
        } else {
            mDistanceView.setText("");
        }
        
        //time
        int moveTime = carData.getIntSensor(Const.SENSOR_MOVE_STATUS_TIME);
        // The move-status time has no zero check, so unlike the fields above it is always
        // formatted.
        mTimeView.setText(TimeUtils.diffTimeToText(mTimeView.getContext(), moveTime));
    }
    
    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_object_history;
    }
    
    @Override
    protected boolean isDrawerEnabled() {
        // Keeps the navigation drawer off on this screen, unlike the objects list.
        return false;
    }
}
