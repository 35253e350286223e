/*
 * Backs the car list screen with the repository's shared cars and filter values, so a name set
 * through setFilterValue comes back as a new filtered list in cars. update reloads the last points
 * through the background handler and signals mUpdated when the repository reports done.
 * onItemClick and openFilter only navigate.
 */
package aconnect.lw.ui.screens.objects;

import aconnect.lw.App;
import aconnect.lw.R;
import aconnect.lw.data.db.view.CarData;
import aconnect.lw.data.model.FilterData;
import aconnect.lw.ui.base.BaseViewModel;
import aconnect.lw.ui.base.SingleLiveEvent;
import aconnect.lw.ui.base.ToCommand;
import aconnect.lw.utils.Const;
import aconnect.lw.utils.LogUtils;

import android.os.Bundle;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.SavedStateHandle;

import java.util.List;

public class ObjectsViewModel extends BaseViewModel {
    final LiveData<List<CarData>> cars;
    final LiveData<FilterData> filterData;
    /**
     * A one-shot event, so a finished refresh is not delivered again to a new observer.
     */
    final SingleLiveEvent<Boolean> mUpdated;
    
    public ObjectsViewModel(SavedStateHandle handleState) {
        super(handleState);
        mUpdated = new SingleLiveEvent<>();
        cars = App.carRepository().cars;
        filterData = App.carRepository().filterData;
    }
    
    void setFilterValue(String value) {
        App.carRepository().setFilterByName(value);
    }
    
    void update() {
        // The load is posted to mBackground from the base class, and any exception it throws is
        // logged. mUpdated is posted, not set, so the completion callback may run on any thread.
        mBackground.post(() -> {
            try {
                App.carRepository().loadLastPoints(0, 0L, b -> mUpdated.postValue(true));
            } catch (Exception e) {
                LogUtils.sendError("ObjectsViewModel.update()", e);
            }
        });
    }
    
    void onItemClick(CarData car) {
        try {
            final Bundle bundle = new Bundle();
            // Uses the argument keys that ObjectHistoryFragment reads; there a missing key becomes
            // 0.
            bundle.putInt(Const.ARG_CAR_ID, car.id);
            bundle.putInt(Const.ARG_DEV_ID, car.devId);
            navigate(new ToCommand(R.id.nav_fragment_object_detail, bundle, null, null));
        } catch (Exception e) {
            LogUtils.sendError("ObjectsViewModel.onItemClick()", e);
        }
    }
    
    void openFilter() {
        try {
            navigate(new ToCommand(R.id.nav_fragment_objects_filter, null, null, null));
        } catch (Exception e) {
            LogUtils.sendError("ObjectsViewModel.openFilter()", e);
        }
    }
}
