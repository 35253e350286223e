/*
 * Keeps the state of the car picker: filter text, chosen ids and two flags for the buttons.
 * objects merges the repository's car list with the filter. Whichever of the two changes, the
 * other is read at its current value and the list is filtered again. Every update uses postValue,
 * so callers can be on any thread, and observers get the new values later on the main thread.
 */
package aconnect.lw.ui.screens.reports.select_object;

import aconnect.lw.App;
import aconnect.lw.data.db.view.CarData;
import aconnect.lw.ui.base.BaseViewModel;
import aconnect.lw.utils.LogUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.SavedStateHandle;

import java.util.ArrayList;
import java.util.List;

public class SelectObjectViewModel extends BaseViewModel {

    private final MutableLiveData<String> mFilter = new MutableLiveData<>();
    private final MutableLiveData<Boolean> mIsSelected = new MutableLiveData<>(false);
    private final MutableLiveData<Boolean> mShowClear = new MutableLiveData<>(false);

    /**
     * setSelected changes the list inside this LiveData in place and then posts the same list
     * again.
     */
    final MutableLiveData<List<Integer>> selectedObjectIds;
    /**
     * A MediatorLiveData runs its sources only while it has an active observer, so filtering
     * happens only while the screen is shown.
     */
    final MediatorLiveData<List<CarData>> objects;
    final LiveData<Boolean> isSelected;
    final LiveData<Boolean> showClear;

    public SelectObjectViewModel(@NonNull SavedStateHandle savedStateHandle) {
        super(savedStateHandle);
        selectedObjectIds = new MutableLiveData<>();
        objects = new MediatorLiveData<>();
        isSelected = mIsSelected;
        showClear = mShowClear;

        try {
            // The filter is read at the moment the car list arrives, so a list that arrives late
            // is still filtered.
            objects.addSource(App.carRepository().allCars, list -> {
                String filter = mFilter.getValue();
                List<CarData> result = new ArrayList<>();
                // A null or empty filter passes the list through unchanged, null included.
                // Otherwise a car is kept when the lowercased filter is a substring of its
                // lowercased name, nomer or model.
                if (filter != null && !filter.isEmpty() && list != null) {
                    for (CarData car : list) {
                        // Matching ignores case because both sides are lowercased: the filter "AB"
                        // keeps a car whose model is "Cab".
                        if (car.name.toLowerCase().contains(filter.toLowerCase())
                                || car.nomer.toLowerCase().contains(filter.toLowerCase())
                                || car.model.toLowerCase().contains(filter.toLowerCase())) {
                            result.add(car);
                        }
                    }
                    objects.postValue(result);
                } else {
                    objects.postValue(list);
                }
            });
            // This applies the same rule when the filter changes, using the cars last loaded. If
            // no cars have loaded yet, null is posted, and the fragment shows that as an empty
            // list.
            objects.addSource(mFilter, filter -> {
                List<CarData> list = App.carRepository().allCars.getValue();
                List<CarData> result = new ArrayList<>();
                if (filter != null && !filter.isEmpty() && list != null) {
                    for (CarData car : list) {
                        if (car.name.toLowerCase().contains(filter.toLowerCase())
                                || car.nomer.toLowerCase().contains(filter.toLowerCase())
                                || car.model.toLowerCase().contains(filter.toLowerCase())) {
                            result.add(car);
                        }
                    }
                    objects.postValue(result);
                } else {
                    objects.postValue(list);
                }
            });
        } catch (Exception e) {
            LogUtils.sendError("SelectObjectViewModel.constructor", e);
        }
    }

    void setFilterValue(String filter) {
        try {
            mFilter.postValue(filter);
            // The clear button is shown only while the filter has text.
            mShowClear.postValue(filter != null && !filter.isEmpty());
        } catch (Exception e) {
            LogUtils.sendError("SelectObjectViewModel.setFilterValue()", e);
        }
    }

    /**
     * Toggles one id. With [3, 7] chosen, a tap on 7 leaves [3] and the flag stays true. A tap on
     * 3 then leaves [] and sets the flag to false. With no list yet, a tap on 9 starts a new list
     * [9].
     */
    void setSelected(int objectId) {
        try {
            List<Integer> list = selectedObjectIds.getValue();
            if (list != null) {
                if (list.contains(objectId)) {
                    // remove by value, not by index
                    list.remove(Integer.valueOf(objectId));
                    // The same list object is posted again, so the LiveData notifies its observers
                    // even though the list was changed in place.
                    selectedObjectIds.postValue(list);
                    mIsSelected.postValue(!list.isEmpty());
                } else {
                    list.add(objectId);
                    selectedObjectIds.postValue(list);
                    mIsSelected.postValue(true);
                }
            } else {
                list = new ArrayList<>();
                list.add(objectId);
                selectedObjectIds.postValue(list);
                mIsSelected.postValue(true);
            }
        } catch (Exception e) {
            LogUtils.sendError("SelectObjectViewModel.setSelected()", e);
        }
    }
}
