/*
 * Holds the state of the object history screen. The car id feeds a repository query for the car
 * record, and the current day drives a points request for the device. init stores both ids and
 * loads the starting day; nextDate and prevDate move the day by one, update the next-button flag
 * and load again. Only one request is tracked in mPointsCall: replies to a replaced call are
 * ignored, and onCleared cancels the last one.
 */
package aconnect.lw.ui.screens.object_history;

import aconnect.lw.App;
import aconnect.lw.data.api.dto.PointDto;
import aconnect.lw.data.db.view.CarData;
import aconnect.lw.data.model.DataPoint;
import aconnect.lw.ui.base.BaseViewModel;
import aconnect.lw.utils.LogUtils;
import aconnect.lw.utils.TimeUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.Transformations;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ObjectHistoryViewModel extends BaseViewModel {
    /**
     * Starts at 0 and is set by init; the switchMap below swaps the car query whenever it changes.
     */
    private final MutableLiveData<Integer> mCarId;
    private final MutableLiveData<Boolean> mShowProgress;
    /**
     * The shown day in milliseconds. It starts at the current timestamp so that init has a day to
     * load.
     */
    private final MutableLiveData<Long> mDate;
    private final MutableLiveData<Boolean> mNextDateButtonVisible;
    private final MutableLiveData<List<DataPoint>> mPoints;
    private int mDevId = 0;
    /**
     * The most recent request; onResponse compares against it to drop replies to older calls, and
     * onCleared cancels it.
     */
    private Call<PointDto> mPointsCall = null;
    
    final LiveData<CarData> carData;
    
    public ObjectHistoryViewModel(SavedStateHandle handleState) {
        super(handleState);
        mCarId = new MutableLiveData<>(0);
        mShowProgress = new MutableLiveData<>(false);
        mDate = new MutableLiveData<>(TimeUtils.getCurrentTimeStamp());
        mNextDateButtonVisible = new MutableLiveData<>(false);
        mPoints = new MutableLiveData<>();
        
        // switchMap drops the old car query and subscribes to a new one for each posted id, so
        // carData always follows the latest id.
        carData = Transformations.switchMap(mCarId, carId -> App.carRepository().car(carId));
    }
    
    LiveData<Boolean> showProgress() {
        return mShowProgress;
    }
    
    LiveData<Long> date() {
        return mDate;
    }
    
    LiveData<Boolean> nextDateButtonVisible() {
        return mNextDateButtonVisible;
    }
    
    LiveData<List<DataPoint>> points() {
        return mPoints;
    }
    
    /**
     * The car id is posted, so the car query switches later on the main thread. mDevId is set
     * before loadPoints, so the request already uses the new device. The date comes straight from
     * mDate, which the constructor made non-null.
     */
    void init(int carId, int devId) {
        mCarId.postValue(carId);
        mDevId = devId;
        loadPoints(mDate.getValue());
    }
    
    void nextDate() {
        // A null date falls back to the current timestamp before the day is added.
        final Long currentDate = mDate.getValue();
        final long newDate = TimeUtils.addDay(
                currentDate != null ? currentDate : TimeUtils.getCurrentTimeStamp(), 1);
        mDate.postValue(newDate);
        // The next button shows whenever the new date differs from the current timestamp. The
        // new day is loaded as it is posted, since the posted value is not applied yet.
        mNextDateButtonVisible.postValue(newDate != TimeUtils.getCurrentTimeStamp());
        loadPoints(newDate);
    }
    
    void prevDate() {
        final Long currentDate = mDate.getValue();
        // Mirrors nextDate with a step of -1. Going back from the current day makes the next
        // button visible, because the new day no longer equals the current timestamp.
        final long newDate = TimeUtils.addDay(
                currentDate != null ? currentDate : TimeUtils.getCurrentTimeStamp(), -1);
        mDate.postValue(newDate);
        mNextDateButtonVisible.postValue(newDate != TimeUtils.getCurrentTimeStamp());
        loadPoints(newDate);
    }
    
    /**
     * A null date loads nothing and leaves progress unchanged. Otherwise progress is shown, and
     * the new call replaces mPointsCall before it is enqueued, so the stale-reply check in
     * onResponse compares against it.
     */
    private void loadPoints(Long date) {
        if (date != null) {
            mShowProgress.postValue(true);
            mPointsCall = App.carRepository().getPoints(mDevId, date);
            mPointsCall.enqueue(new Callback<PointDto>() {
                @Override
                public void onResponse(@NonNull Call<PointDto> call, @NonNull Response<PointDto> response) {
                    // The reply of an earlier request is dropped; the latest day's reply counts.
                    if (call != mPointsCall) return;
                    mShowProgress.postValue(false);
                    // An unsuccessful HTTP status hides progress but keeps whatever points were
                    // published before.
                    if (response.isSuccessful()) {
                        final PointDto pointsDto = response.body();
                        // Points are published for a successful body with rows. Otherwise the
                        // day has none, and the previous day's points are cleared.
                        // A reply without a row list (an optional element) has no points either.
                        if (pointsDto != null && pointsDto.isSuccess() && pointsDto.rows != null && !pointsDto.rows.isEmpty()) {
                            mPoints.postValue(pointsDto.getPoints());
                        } else {
                            mPoints.postValue(null);
                        }
                    }
                }
                
                @Override
                public void onFailure(@NonNull Call<PointDto> call, @NonNull Throwable t) {
                    mShowProgress.postValue(false);
                    // A cancelled call, as from onCleared, neither clears the points nor logs; any
                    // other failure clears the points and reports the throwable.
                    if (!call.isCanceled()) {
                        mPoints.postValue(null);
                        LogUtils.sendError("ObjectHistoryViewModel.loadPoints()", t);
                    }
                }
            });
        }
    }
    
    @Override
    protected void onCleared() {
        super.onCleared();
        // Cancels the last pending request; its onFailure then sees isCanceled and skips clearing
        // and logging.
        if (mPointsCall != null) mPointsCall.cancel();
    }
}
