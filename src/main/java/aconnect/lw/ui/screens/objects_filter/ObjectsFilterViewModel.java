/*
 * Builds the filter list from five live inputs, namely the repository's filter data, sub groups
 * and cars plus the expanded group ids and search text kept here, and applies row clicks back to
 * the repository. Each input is a source of filterItems, and any change rebuilds the whole list
 * from the latest value of all five through createFilterItems. Selection toggles change the set
 * from the current filter and hand it to setCars, so the list only changes once one of the five
 * inputs does. A snapshot of the filter taken at construction lets returnOldFilterData put the
 * starting filter back.
 */
package aconnect.lw.ui.screens.objects_filter;

import aconnect.lw.App;
import aconnect.lw.data.db.entity.SubGroup;
import aconnect.lw.data.db.view.CarData;
import aconnect.lw.data.model.FilterData;
import aconnect.lw.data.model.FilterItem;
import aconnect.lw.ui.base.BaseViewModel;
import aconnect.lw.utils.LogUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.SavedStateHandle;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

// Selection modes: 11 - none selected, 12 - partly selected, 13 - all selected.
// Item types: 0 - divider, 1 - select all, 2 - sub group, 3 - car.
public class ObjectsFilterViewModel extends BaseViewModel {
    private final LiveData<FilterData> mFilterData;
    private final LiveData<List<SubGroup>> mSubGroupData;
    private final LiveData<List<CarData>> mCars;
    /**
     * Ids of sub groups whose cars are listed under them; it starts with no value, so every group
     * starts collapsed.
     */
    private final MutableLiveData<List<Long>> mExpanded;
    private final MutableLiveData<String> mSearch;
    final MediatorLiveData<List<FilterItem>> filterItems;
    final MutableLiveData<Boolean> showClear;
    /**
     * Snapshot of the filter at construction, or null if none had loaded yet; it is built from its
     * own list and set.
     */
    private final FilterData mOldFilterData;

    public ObjectsFilterViewModel(@NonNull SavedStateHandle handleState) {
        super(handleState);
        mFilterData = App.carRepository().filterData;
        mSubGroupData = App.groupRepository().subGroupData;
        mCars = App.carRepository().allCars;
        mExpanded = new MutableLiveData<>();
        mSearch = new MutableLiveData<>("");
        filterItems = new MediatorLiveData<>();
        showClear = new MutableLiveData<>(false);
        FilterData oldFilterData = mFilterData.getValue();
        if (oldFilterData != null) {
            // The copies matter because the toggle methods add to and remove from the set that
            // getCarIds returns.
            ArrayList<SubGroup> oldSubGroup = new ArrayList<>(oldFilterData.getSubGroups());
            HashSet<Integer> oldCars = new HashSet<>(oldFilterData.getCarIds());
            mOldFilterData = new FilterData(oldFilterData.getName(), oldSubGroup, oldCars);
        } else {
            mOldFilterData = null;
        }
        try {
            // MediatorLiveData calls these sources only while filterItems has an active observer;
            // each one reads the other inputs' current values, which may still be null.
            filterItems.addSource(mFilterData, filterData -> {
                List<SubGroup> subGroups = mSubGroupData.getValue();
                List<CarData> cars = mCars.getValue();
                createFilterItems(filterData, subGroups, mExpanded.getValue(), cars, mSearch.getValue());
            });
            filterItems.addSource(mSubGroupData, subGroups -> {
                FilterData filterData = mFilterData.getValue();
                List<CarData> cars = mCars.getValue();
                createFilterItems(filterData, subGroups, mExpanded.getValue(), cars, mSearch.getValue());
            });
            filterItems.addSource(mCars, cars -> {
                FilterData filterData = mFilterData.getValue();
                List<SubGroup> subGroups = mSubGroupData.getValue();
                createFilterItems(filterData, subGroups, mExpanded.getValue(), cars, mSearch.getValue());
            });
            filterItems.addSource(mExpanded, expanded -> {
                FilterData filterData = mFilterData.getValue();
                List<SubGroup> subGroups = mSubGroupData.getValue();
                List<CarData> cars = mCars.getValue();
                createFilterItems(filterData, subGroups, expanded, cars, mSearch.getValue());
            });
            filterItems.addSource(mSearch, search -> {
                FilterData filterData = mFilterData.getValue();
                List<SubGroup> subGroups = mSubGroupData.getValue();
                List<CarData> cars = mCars.getValue();
                createFilterItems(filterData, subGroups, mExpanded.getValue(), cars, search);
            });
        } catch (Exception exception) {
            LogUtils.sendError("ObjectsFilterViewModel.constructor", exception);
        }
    }

    /**
     * expand is the state the row showed: true removes the id to collapse the group, false adds it
     * to open it. The same list is changed and posted again, and LiveData still notifies the
     * mExpanded source.
     */
    void toggleExpandSubGroup(SubGroup group, boolean expand) {
        try {
            List<Long> oldData = mExpanded.getValue();
            if (oldData == null) oldData = new ArrayList<>();
            if (expand) {
                oldData.remove(group.id);
            } else {
                oldData.add(group.id);
            }
            mExpanded.postValue(oldData);
        } catch (Exception exception) {
            LogUtils.sendError("ObjectsFilterViewModel.toggleExpandSubGroup()", exception);
        }
    }

    /**
     * A shown mode of 11 adds all of the group's car ids, while 12 or 13 removes them all; for a
     * group of cars 1 and 2 with only 1 selected (12), a click leaves both unselected. Groups with
     * no car ids are ignored.
     */
    void toggleSelectSubGroup(SubGroup group, int mode) {
        try {
            if (mFilterData.getValue() != null && group.carIds != null && !group.carIds.isEmpty()) {
                Set<Integer> oldCars = mFilterData.getValue().getCarIds();
                if (oldCars == null) oldCars = new HashSet<>();
                if (mode == 11) {
                    oldCars.addAll(group.carIds);
                } else {
                    for (Integer id : group.carIds) {
                        oldCars.remove(id);
                    }
                }
                App.carRepository().setCars(oldCars);
            }
        } catch (Exception exception) {
            LogUtils.sendError("ObjectsFilterViewModel.toggleSelectSubGroup()", exception);
        }
    }

    /**
     * Flips one car's membership in the selection; nothing happens until filter data has loaded.
     */
    void toggleSelectCar(CarData car) {
        try {
            if (mFilterData.getValue() != null) {
                Set<Integer> oldCars = mFilterData.getValue().getCarIds();
                if (oldCars == null) oldCars = new HashSet<>();
                if (oldCars.contains(car.id)) {
                    oldCars.remove(car.id);
                } else {
                    oldCars.add(car.id);
                }
                App.carRepository().setCars(oldCars);
            }
        } catch (Exception exception) {
            LogUtils.sendError("ObjectsFilterViewModel.toggleSelectCar()", exception);
        }
    }

    void toggleSelectAll(int mode) {
        try {
            if (mFilterData.getValue() != null && mCars.getValue() != null) {
                Set<Integer> oldCars = mFilterData.getValue().getCarIds();
                List<CarData> allCars = mCars.getValue();
                if (oldCars == null) oldCars = new HashSet<>();
                // 13 clears the selection; 11 or 12 adds every known car id, so a partly selected
                // list becomes fully selected.
                if (mode == 13) {
                    oldCars.clear();
                } else {
                    for (CarData car : allCars) {
                        oldCars.add(car.id);
                    }
                }
                App.carRepository().setCars(oldCars);
            }
        } catch (Exception exception) {
            LogUtils.sendError("ObjectsFilterViewModel.toggleSelectAll()", exception);
        }
    }

    void setSearch(String value) {
        try {
            // postValue delivers the search on the main thread later, so the rebuild happens after
            // this call returns.
            mSearch.postValue(value);
        } catch (Exception exception) {
            LogUtils.sendError("ObjectsFilterViewModel.setSearch()", exception);
        }
    }

    void returnOldFilterData() {
        try {
            // Writes back the constructor's snapshot, which is null if no filter existed at that
            // point.
            App.carRepository().setFilterData(mOldFilterData);
        } catch (Exception exception) {
            LogUtils.sendError("ObjectsFilterViewModel.returnOldFilterData()", exception);
        }
    }

    /**
     * With no search the rows are one select-all row, then for each sub group its header, its cars
     * if expanded and a divider, then every car again in a flat list. With a search, only matching
     * car rows are built, with no headers or dividers. The new list is posted and replaces the old
     * one whole.
     */
    private void createFilterItems (FilterData filterData, List<SubGroup> subGroups, List<Long> expandedsIds, List<CarData> cars, String search) {
        try {
            List<FilterItem> newFilterItems = new ArrayList<>();
            if (search == null || search.isEmpty()) {
                int selectedAllId = selectCarInAll(cars, filterData);
                FilterItem filterItem = new FilterItem(1, selectedAllId);
                newFilterItems.add(filterItem);
                if (subGroups != null) {
                    for (SubGroup subGroup : subGroups) {
                        boolean expanded = expandedsIds != null && expandedsIds.contains(subGroup.id);
                        int selectedSubGroupId = selectCarInSubGroup(subGroup.carIds, filterData);
                        filterItem = new FilterItem(subGroup, 2, selectedSubGroupId, expanded);
                        newFilterItems.add(filterItem);
                        if (expanded) {
                            if (cars != null && !cars.isEmpty()) {
                                // Cars follow the sub group's id order; an id with no matching car
                                // is skipped, and the break stops at the first match.
                                for (Integer carId : subGroup.carIds) {
                                    for (CarData car : cars) {
                                        if (carId.intValue() == car.id.intValue()) {
                                            int selectedCarId = selectCarInFilter(car, filterData);
                                            filterItem = new FilterItem(car, 3, selectedCarId, false);
                                            newFilterItems.add(filterItem);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                        filterItem = new FilterItem(0, 0);
                        newFilterItems.add(filterItem);
                    }
                }
                if (cars != null) {
                    for (CarData car : cars) {
                        int selectedCarId = selectCarInFilter(car, filterData);
                        filterItem = new FilterItem(car, 3, selectedCarId, false);
                        newFilterItems.add(filterItem);
                    }
                }
            } else {
                if (cars != null) {
                    // Matching is a lower-cased substring test on name, nomer and model, so a
                    // search of "ab" matches a car named "Cab".
                    String query = search.toLowerCase();
                    for (CarData car : cars) {
                        int selectedCarId = selectCarInFilter(car, filterData);
                        if (car.name.toLowerCase().contains(query) || car.nomer.toLowerCase().contains(query)
                                || car.model.toLowerCase().contains(query)) {
                            FilterItem filterItem = new FilterItem(car, 3, selectedCarId, false);
                            newFilterItems.add(filterItem);
                        }
                    }
                }
            }
            filterItems.postValue(newFilterItems);
        } catch (Exception exception) {
            // A failure anywhere leaves the previous list on screen, because nothing is posted.
            LogUtils.sendError("ObjectsFilterViewModel.createFilterItems()", exception);
        }
    }

    /**
     * Counts how many selected ids fall in the group: for group cars 1, 2 and 3, a selection of 2,
     * 3 and 7 gives 2, so 12; a selection of 1, 2 and 3 gives 3, so 13; an empty group or
     * selection gives 11.
     */
    private int selectCarInSubGroup(List<Integer> subGroupCarIds, FilterData filterData) {
        if (subGroupCarIds != null && !subGroupCarIds.isEmpty()
                && filterData != null && filterData.getCarIds() != null && !filterData.getCarIds().isEmpty()) {
            int countSelected = 0;
            for (Integer id : filterData.getCarIds()) {
                for (Integer subGroupId : subGroupCarIds) {
                    if (id.intValue() == subGroupId.intValue()) {
                        countSelected++;
                        break;
                    }
                }
            }
            if (countSelected == 0) {
                return 11;
            } else if (countSelected == subGroupCarIds.size()) {
                return 13;
            } else {
                return 12;
            }
        }
        return 11;
    }

    /**
     * Scans the selected ids for the car's id and returns 13 if found, otherwise 11, including
     * when no filter is loaded.
     */
    private int selectCarInFilter(CarData car, FilterData filterData) {
        if (filterData != null && filterData.getCarIds() != null && !filterData.getCarIds().isEmpty()) {
            for (Integer id : filterData.getCarIds()) {
                if (car.id.intValue() == id.intValue()) {
                    return 13;
                }
            }
        }
        return 11;
    }

    /**
     * Compares counts only: with 5 cars, 5 selected ids give 13 and 2 give 12, while no selected
     * ids give 11. With no cars and an empty selection both counts are 0, so 13 is returned.
     */
    private int selectCarInAll(List<CarData> cars, FilterData filterData) {
        if (filterData != null && filterData.getCarIds() != null
                && cars != null && filterData.getCarIds().size() == cars.size()) {
            return 13;
        }
        if (filterData != null && filterData.getCarIds() != null && !filterData.getCarIds().isEmpty()) {
            return 12;
        }
        return 11;
    }

}
