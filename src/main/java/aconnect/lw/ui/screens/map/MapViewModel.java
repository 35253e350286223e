/*
 * Combines the car list and settings from their repositories into one MapData stream for the map
 * screen, and turns search text, the filter button and item taps into repository calls or
 * navigation. data is a MediatorLiveData that rebuilds MapData whenever either source changes, but
 * only once the other source already has a value, so the first emission waits for both cars and
 * settings. The filter LiveData is passed through from the car repository as it stands.
 */
package aconnect.lw.ui.screens.map;

import aconnect.lw.App;
import aconnect.lw.R;
import aconnect.lw.data.db.entity.SettingsExt;
import aconnect.lw.data.db.view.CarData;
import aconnect.lw.data.model.FilterData;
import aconnect.lw.data.model.MapData;
import aconnect.lw.data.model.MapItem;
import aconnect.lw.data.model.MapItemType;
import aconnect.lw.ui.base.BaseViewModel;
import aconnect.lw.ui.base.ToCommand;
import aconnect.lw.ui.base.map.MapFactory;
import aconnect.lw.utils.Const;
import aconnect.lw.utils.LogUtils;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.SavedStateHandle;

import java.util.List;

public class MapViewModel extends BaseViewModel {

    // Sources
    private final LiveData<List<CarData>> mCars = App.carRepository().cars;
    private final LiveData<SettingsExt> mSettings = App.settingsRepository().settings;

    // Data
    final MediatorLiveData<MapData> data = new MediatorLiveData<>();

    // Filter
    final LiveData<FilterData> filterData = App.carRepository().filterData;

    public MapViewModel(@NonNull SavedStateHandle handleState) {
        super(handleState);

        // Listen all sources
        try {
            // Both sources build the same MapData from the cars mapped by MapFactory and the
            // settings' map type, icons, captions and clustering; the remaining five arguments are
            // left null or 0.
            data.addSource(mCars, carData -> {
                SettingsExt settings = mSettings.getValue();
                if (settings != null) {
                    data.postValue(new MapData(
                            MapFactory.mapCarsToMapItems(carData),
                            settings.mapType,
                            settings.mapIcons,
                            settings.mapCaptions,
                            settings.mapCluster,
                            null,
                            null,
                            null,
                            0,
                            null
                    ));
                }
            });
            // Settings changes reuse the last car list, so switching icons or captions redraws
            // without waiting for new car data.
            data.addSource(mSettings, settingsExt -> {
                List<CarData> carList = mCars.getValue();
                if (carList != null) {
                    data.postValue(new MapData(
                            MapFactory.mapCarsToMapItems(carList),
                            settingsExt.mapType,
                            settingsExt.mapIcons,
                            settingsExt.mapCaptions,
                            settingsExt.mapCluster,
                            null,
                            null,
                            null,
                            0,
                            null
                    ));
                }
            });
        } catch (Exception ex) {
            LogUtils.sendError("MapViewModel.constructor", ex);
        }

    }

    // METHODS ------

    // Set filter by name
    void setFilterValue(String name) {
        // Passes the name unchanged to the car repository; exceptions are logged and not rethrown.
        try {
            // Search by this value
            App.carRepository().setFilterByName(name);
        } catch (Exception ex) {
            LogUtils.sendError("MapViewModel.setFilterValue", ex);
        }
    }


    void openFilter() {
        try {
            navigate(new ToCommand(R.id.nav_fragment_objects_filter, null, null, null));
        } catch (Exception ex) {
            LogUtils.sendError("MapViewModel.openFilter", ex);
        }
    }

    /**
     * Only CAR items navigate, passing the car id and device id under the Const keys to the detail
     * screen; other item types are ignored.
     */
    void onItemClick(@NonNull MapItem item) {
        try {
            if (item.getType() == MapItemType.CAR) { // If it's car
                // Create args
                Bundle args = new Bundle();
                args.putInt(Const.ARG_CAR_ID, item.getId());
                args.putInt(Const.ARG_DEV_ID, item.getDevId());
                // Navigate to detail
                navigate(new ToCommand(R.id.nav_fragment_object_detail, args, null, null));
            }
        } catch (Exception ex) {
            LogUtils.sendError("MapViewModel.onItemClick", ex);
        }
    }
}
