/*
 * Backs an object detail screen: it holds one car's id, the day being viewed and the user's
 * selections, and turns them into LiveData the screen observes. carData follows mCarId through the
 * car repository. mapData rebuilds a MapData from the car, the settings, the selected history
 * item, the show-all flag, the selected plan task and the routes whenever any of them changes.
 * sensorsData and driversData pass the car on only while their section is expanded. initCar must
 * run first, because the points request uses mDevId, which stays 0 until then; nextDate and
 * prevDate then load points and routes for another day through Retrofit callbacks, which drop
 * replies from superseded requests.
 */
package aconnect.lw.ui.screens.object_detail;

import aconnect.lw.App;
import aconnect.lw.data.api.dto.PointDto;
import aconnect.lw.data.api.dto.RouteDto;
import aconnect.lw.data.api.dto.TaskDto;
import aconnect.lw.data.db.entity.SettingsExt;
import aconnect.lw.data.db.view.CarData;
import aconnect.lw.data.model.DataPoint;
import aconnect.lw.data.model.HistoryItem;
import aconnect.lw.data.model.MapData;
import aconnect.lw.data.model.MapItem;
import aconnect.lw.data.model.Route;
import aconnect.lw.data.model.Task;
import aconnect.lw.data.model.TaskIcon;
import aconnect.lw.ui.base.BaseViewModel;
import aconnect.lw.ui.base.map.MapFactory;
import aconnect.lw.utils.LogUtils;
import aconnect.lw.utils.TimeUtils;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.Transformations;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ObjectDetailViewModel extends BaseViewModel {

    /**
     * Starts at 0 and is set by initCar; each new id makes carData switch to that car's repository
     * LiveData.
     */
    private final MutableLiveData<Integer> mCarId;
    private final LiveData<SettingsExt> mSettings;
    private final MutableLiveData<Boolean> mShowProgress;
    private final MutableLiveData<List<DataPoint>> mPoints;
    /**
     * switchMap drops the previous car's source and observes App.carRepository().car(id) for the
     * latest id, so observers see only the current car.
     */
    final LiveData<CarData> carData;
    final MediatorLiveData<MapData> mapData;
    private final MutableLiveData<Boolean> mExpandSensors;
    final MediatorLiveData<CarData> sensorsData;
    private final MutableLiveData<Boolean> mExpandDrivers;
    final MediatorLiveData<CarData> driversData;
    /**
     * The day on screen. It starts at the current timestamp and changes only when a points reply
     * succeeds, so a failed or stale load leaves it as it was.
     */
    private final MutableLiveData<Long> mDate;
    final LiveData<Long> date;
    private final MutableLiveData<Boolean> mNextDateButtonVisible;
    final LiveData<Boolean> nextDateButtonVisible;
    private final MutableLiveData<Task> mSelectedPlan;
    final LiveData<Task> selectedPlan;
    private final MutableLiveData<HistoryItem> mSelectedHistory;
    final LiveData<HistoryItem> selectedHistory;
    /**
     * Recomputed by ObjectDetailMapper each time mPoints changes, including when mPoints is posted
     * as null for a day with no points.
     */
    final LiveData<List<HistoryItem>> history;
    private final MutableLiveData<Boolean> mShowAllPointsWay;
    final LiveData<Boolean> showAllPointsWay;
    private final MutableLiveData<List<Route>> mRoutes;
    final LiveData<List<Route>> routes;
    private final MutableLiveData<Integer> mBottomSheetState;
    final LiveData<Integer> bottomSheetState;
    /**
     * Read once at construction and passed to MapFactory each time route items are built.
     */
    final TaskIcon taskIcon;

    /**
     * Device id sent with the points request; 0 until initCar stores the real one.
     */
    private int mDevId;
    /**
     * Each field holds the most recent request of its kind. The callbacks compare against it to
     * drop stale replies, and onCleared cancels it.
     */
    private Call<PointDto> mPointsCall;
    private Call<RouteDto> mRoutsCall;
    private Call<TaskDto> mTasksCall;

    public ObjectDetailViewModel(SavedStateHandle handleState) {
        super(handleState);
        mCarId = new MutableLiveData<>(0);
        mSettings = App.settingsRepository().settings;
        mShowProgress = new MutableLiveData<>(false);
        mPoints = new MutableLiveData<>();
        mDevId = 0;
        mPointsCall = null;
        mRoutsCall = null;
        mTasksCall = null;
        carData = Transformations.switchMap(mCarId, id -> App.carRepository().car(id));
        mapData = new MediatorLiveData<>();
        mExpandSensors = new MutableLiveData<>();
        sensorsData = new MediatorLiveData<>();
        mExpandDrivers = new MutableLiveData<>();
        driversData = new MediatorLiveData<>();
        mDate = new MutableLiveData<>(TimeUtils.getCurrentTimeStamp());
        date = mDate;
        mNextDateButtonVisible = new MutableLiveData<>(false);
        nextDateButtonVisible = mNextDateButtonVisible;
        mSelectedPlan = new MutableLiveData<>();
        selectedPlan = mSelectedPlan;
        mSelectedHistory = new MutableLiveData<>();
        selectedHistory = mSelectedHistory;
        history = Transformations.map(mPoints, ObjectDetailMapper::transformPointsToHistoryItems);
        mShowAllPointsWay = new MutableLiveData<>(false);
        showAllPointsWay = mShowAllPointsWay;
        mRoutes = new MutableLiveData<>();
        routes = mRoutes;
        // half-expanded bottom sheet state
        mBottomSheetState = new MutableLiveData<>(6);
        bottomSheetState = mBottomSheetState;
        taskIcon = App.userRepository().getTaskIcon();

        try {
            mapData.addSource(carData, car -> {
                // The first map item stands for the car already drawn; it is null while nothing
                // has been posted yet, so the first car always goes through.
                MapItem item = mapData.getValue() != null && mapData.getValue().items != null && !mapData.getValue().items.isEmpty() ? mapData.getValue().items.get(0) : null;
                boolean showPoints = mShowAllPointsWay.getValue() != null && mShowAllPointsWay.getValue();
                // Skips a repost when the car's id, name, nomer and coordinates match what is
                // already on the map, so updates that change nothing on the map leave it
                // untouched.
                if (!equalsMapData(item, car)) {
                    SettingsExt settings = mSettings.getValue();
                    HistoryItem selectedItem = mSelectedHistory.getValue();
                    List<CarData> cars = new ArrayList<>();
                    cars.add(car);
                    if (settings != null) {
                        // MapData gets these arguments in order: car items, four display settings,
                        // the selected moving item's points, all of the day's points when show-all
                        // is on, the averaged stop point when the selected item is a stop, the
                        // plan task id, and the route items.
                        mapData.postValue(new MapData(MapFactory.mapCarsToMapItems(cars)
                                , settings.mapType, settings.mapIcons, settings.mapCaptions, settings.mapCluster
                                , selectedItem != null && !selectedItem.isStopped() ? selectedItem.getPoints() : null
                                , showPoints ? mPoints.getValue() : null
                                , selectedItem != null && selectedItem.isStopped() ? calcStoppedPoint(selectedItem.getPoints()) : null
                                , planId(), MapFactory.mapRoutsToMapItems(mRoutes.getValue(), taskIcon)));
                    } else {
                        // Without loaded settings, the map type, icons, captions and cluster
                        // arguments are passed as null, and the rest of the map data is built the
                        // same way.
                        mapData.postValue(new MapData(MapFactory.mapCarsToMapItems(cars)
                                , null, null, null, null
                                , selectedItem != null && !selectedItem.isStopped() ? selectedItem.getPoints() : null
                                , showPoints ? mPoints.getValue() : null
                                , selectedItem != null && selectedItem.isStopped() ? calcStoppedPoint(selectedItem.getPoints()) : null
                                , planId(), MapFactory.mapRoutsToMapItems(mRoutes.getValue(), taskIcon)));
                    }
                }
            });
            // The other sources read settings as possibly null, but this one reads fields of the
            // emitted settings directly. When no car is loaded yet, it posts an empty car list.
            mapData.addSource(mSettings, settings -> {
                CarData car = carData.getValue();
                HistoryItem selectedItem = mSelectedHistory.getValue();
                List<CarData> cars = new ArrayList<>();
                boolean showPoints = mShowAllPointsWay.getValue() != null && mShowAllPointsWay.getValue();
                if (car != null) {
                    cars.add(car);
                }
                mapData.postValue(new MapData(MapFactory.mapCarsToMapItems(cars)
                        , settings.mapType, settings.mapIcons, settings.mapCaptions, settings.mapCluster
                        , selectedItem != null && !selectedItem.isStopped() ? selectedItem.getPoints() : null
                        , showPoints ? mPoints.getValue() : null
                        , selectedItem != null && selectedItem.isStopped() ? calcStoppedPoint(selectedItem.getPoints()) : null
                        , planId(), MapFactory.mapRoutsToMapItems(mRoutes.getValue(), taskIcon)));
            });
            // The emitted item is used instead of mSelectedHistory.getValue(), so the map shows
            // the selection that triggered this call. A null item clears both the trip line and
            // the stop point.
            mapData.addSource(selectedHistory, historyItem -> {
                SettingsExt settings = mSettings.getValue();
                CarData car = carData.getValue();
                List<CarData> cars = new ArrayList<>();
                boolean showPoints = mShowAllPointsWay.getValue() != null && mShowAllPointsWay.getValue();
                if (car != null) {
                    cars.add(car);
                }
                if (settings != null) {
                    mapData.postValue(new MapData(MapFactory.mapCarsToMapItems(cars)
                            , settings.mapType, settings.mapIcons, settings.mapCaptions, settings.mapCluster
                            , historyItem != null && !historyItem.isStopped() ? historyItem.getPoints() : null
                            , showPoints ? mPoints.getValue() : null
                            , historyItem != null && historyItem.isStopped() ? calcStoppedPoint(historyItem.getPoints()) : null
                            , planId(), MapFactory.mapRoutsToMapItems(mRoutes.getValue(), taskIcon)));
                } else {
                    mapData.postValue(new MapData(MapFactory.mapCarsToMapItems(cars)
                            , null, null, null, null
                            , historyItem != null && !historyItem.isStopped() ? historyItem.getPoints() : null
                            , showPoints ? mPoints.getValue() : null
                            , historyItem != null && historyItem.isStopped() ? calcStoppedPoint(historyItem.getPoints()) : null
                            , planId(), MapFactory.mapRoutsToMapItems(mRoutes.getValue(), taskIcon)));
                }
            });
            // Uses the emitted flag rather than re-reading mShowAllPointsWay, so the all-points
            // layer follows the value that just changed.
            mapData.addSource(showAllPointsWay, showPoints -> {
                SettingsExt settings = mSettings.getValue();
                CarData car = carData.getValue();
                List<CarData> cars = new ArrayList<>();
                HistoryItem selectedItem = mSelectedHistory.getValue();
                if (car != null) {
                    cars.add(car);
                }
                if (settings != null) {
                    mapData.postValue(new MapData(MapFactory.mapCarsToMapItems(cars)
                            , settings.mapType, settings.mapIcons, settings.mapCaptions, settings.mapCluster
                            , selectedItem != null && !selectedItem.isStopped() ? selectedItem.getPoints() : null
                            , showPoints ? mPoints.getValue() : null
                            , selectedItem != null && selectedItem.isStopped() ? calcStoppedPoint(selectedItem.getPoints()) : null
                            , planId(), MapFactory.mapRoutsToMapItems(mRoutes.getValue(), taskIcon)));
                } else {
                    mapData.postValue(new MapData(MapFactory.mapCarsToMapItems(cars)
                            , null, null, null, null
                            , selectedItem != null && !selectedItem.isStopped() ? selectedItem.getPoints() : null
                            , showPoints ? mPoints.getValue() : null
                            , selectedItem != null && selectedItem.isStopped() ? calcStoppedPoint(selectedItem.getPoints()) : null
                            , planId(), MapFactory.mapRoutsToMapItems(mRoutes.getValue(), taskIcon)));
                }
            });
            // Every source fills in the selected task id and the route items, so a change of car,
            // settings, history or show-all flag keeps the routes on the map. A new route list
            // is posted the same way as a new selection.
            Observer<Task> planSource = task -> {
                SettingsExt settings = mSettings.getValue();
                CarData car = carData.getValue();
                HistoryItem selectedItem = mSelectedHistory.getValue();
                List<CarData> cars = new ArrayList<>();
                boolean showPoints = mShowAllPointsWay.getValue() != null && mShowAllPointsWay.getValue();
                if (car != null) {
                    cars.add(car);
                }
                List<Route> routes = this.routes.getValue();
                if (settings != null) {
                    mapData.postValue(new MapData(MapFactory.mapCarsToMapItems(cars)
                            , settings.mapType, settings.mapIcons, settings.mapCaptions, settings.mapCluster
                            , selectedItem != null && !selectedItem.isStopped() ? selectedItem.getPoints() : null
                            , showPoints ? mPoints.getValue() : null
                            , selectedItem != null && selectedItem.isStopped() ? calcStoppedPoint(selectedItem.getPoints()) : null
                            , (task != null ? task.id : 0), MapFactory.mapRoutsToMapItems(routes, taskIcon)));
                } else {
                    mapData.postValue(new MapData(MapFactory.mapCarsToMapItems(cars)
                            , null, null, null, null
                            , selectedItem != null && !selectedItem.isStopped() ? selectedItem.getPoints() : null
                            , showPoints ? mPoints.getValue() : null
                            , selectedItem != null && selectedItem.isStopped() ? calcStoppedPoint(selectedItem.getPoints()) : null
                            , (task != null ? task.id : 0), MapFactory.mapRoutsToMapItems(routes, taskIcon)));
                }
            };
            mapData.addSource(selectedPlan, planSource);
            // A new route list redraws the map with whatever plan task is selected at that moment.
            mapData.addSource(routes, list -> planSource.onChanged(mSelectedPlan.getValue()));
            // While the sensors section is collapsed, every car update posts null, so the sensors
            // view stays empty until it is expanded.
            sensorsData.addSource(carData, car -> {
                boolean expanded = mExpandSensors.getValue() != null && mExpandSensors.getValue();
                if (expanded) {
                    sensorsData.postValue(car);
                } else {
                    sensorsData.postValue(null);
                }
            });
            // On expand, the current car is posted; it stays null if carData has not loaded one
            // yet.
            sensorsData.addSource(mExpandSensors, expanded -> {
                CarData car = carData.getValue();
                if (expanded && car != null) {
                    sensorsData.postValue(car);
                } else {
                    sensorsData.postValue(null);
                }
            });
            // Same rule as the sensors source, driven by mExpandDrivers for the drivers section.
            driversData.addSource(carData, car -> {
                boolean expanded = mExpandDrivers.getValue() != null && mExpandDrivers.getValue();
                if (expanded) {
                    driversData.postValue(car);
                } else {
                    driversData.postValue(null);
                }
            });
            driversData.addSource(mExpandDrivers, expanded -> {
                CarData car = carData.getValue();
                if (expanded && car != null) {
                    driversData.postValue(car);
                } else {
                    driversData.postValue(null);
                }
            });
        } catch (Exception e) {
            LogUtils.sendError("ObjectDetailViewModel.constructor", e);
        }
    }


    /**
     * Both loadPoints and loadRouts post true here, and each clears it in its own callback.
     */
    LiveData<Boolean> showProgress() {
        return mShowProgress;
    }

    /**
     * Clears plan, show-all and history selection before loading. setValue requires the main
     * thread. mDate only moves to the new day once the points response succeeds, so a failed load
     * keeps the old day. Points and routes are both reloaded for the new day.
     */
    void nextDate() {
        try {
            mSelectedPlan.setValue(null);
            mShowAllPointsWay.setValue(false);
            mSelectedHistory.setValue(null);

            Long date = mDate.getValue();
            // With no stored date, it counts from the current timestamp. The day is only requested
            // here; mDate is set later by the points reply.
            long day = TimeUtils.addDay((date == null ? TimeUtils.getCurrentTimeStamp() : date), 1);
            loadPoints(day);
            loadRouts(mCarId.getValue(), day);
        } catch (Exception e) {
            LogUtils.sendError("ObjectDetailViewModel.nextDate()", e);
        }
    }

    /**
     * Mirror of nextDate one day back: it clears the plan, show-all and history selection, then
     * reloads points and routes. mDate changes only if the points reply succeeds.
     */
    void prevDate() {
        try {
            mSelectedPlan.setValue(null);
            mShowAllPointsWay.setValue(false);
            mSelectedHistory.setValue(null);
            Long date = mDate.getValue();
            long day = TimeUtils.addDay((date == null ? TimeUtils.getCurrentTimeStamp() : date), -1);
            loadPoints(day);
            loadRouts(mCarId.getValue(), day);
        } catch (Exception e) {
            LogUtils.sendError("ObjectDetailViewModel.prevDate()", e);
        }
    }

    /**
     * postValue allows calls from any thread. The map picks up the task through planSource.
     */
    void onPlanItemSelect(Task data) {
        try {
            mSelectedPlan.postValue(data);
        } catch (Exception e) {
            LogUtils.sendError("ObjectDetailViewModel.onPlanItemSelect()", e);
        }
    }

    /**
     * Tapping the same instance again clears the selection; the check uses reference identity, not
     * equals. Show-all is turned off first, so the map gets the chosen item's points rather than
     * the whole day.
     */
    void onHistoryItemSelect(HistoryItem data) {
        try {
            mShowAllPointsWay.setValue(false);
            HistoryItem selectedItem = mSelectedHistory.getValue();
            if (selectedItem != null && selectedItem == data) {
                mSelectedHistory.postValue(null);
            } else {
                mSelectedHistory.postValue(data);
            }
        } catch (Exception e) {
            LogUtils.sendError("ObjectDetailViewModel.onHistoryItemSelect()", e);
        }
    }

    /**
     * Clears the history selection and flips the flag, treating a missing value as false, so the
     * first call turns show-all on.
     */
    void toggleShowAllHistory() {
        try {
            mSelectedHistory.postValue(null);
            boolean showPoints = mShowAllPointsWay.getValue() != null && mShowAllPointsWay.getValue();
            mShowAllPointsWay.postValue(!showPoints);
        } catch (Exception e) {
            LogUtils.sendError("ObjectDetailViewModel.toggleShowAllHistory()", e);
        }
    }

    /**
     * mDevId is set before loading because loadPoints reads it. Routes get the carId argument,
     * because the postValue to mCarId may not have been applied when loadRouts runs.
     */
    void initCar(int carId, int devId) {
        try {
            mDevId = devId;
            mCarId.postValue(carId);
            if (mDate.getValue() != null) {
                loadPoints(mDate.getValue());
                loadRouts(carId, mDate.getValue());
            }
        } catch (Exception e) {
            LogUtils.sendError("ObjectDetailViewModel.initCar()", e);
        }
    }

    /**
     * A missing value counts as collapsed, so the first toggle expands the sensors section and
     * makes sensorsData post the car.
     */
    void toggleExpandSensors() {
        try {
            boolean showState = mExpandSensors.getValue() != null && mExpandSensors.getValue();
            mExpandSensors.postValue(!showState);
        } catch (Exception e) {
            LogUtils.sendError("ObjectDetailViewModel.toggleExpandSensors()", e);
        }
    }

    /**
     * Works like toggleExpandSensors, for the drivers section and driversData.
     */
    void toggleExpandDrivers() {
        try {
            boolean showState = mExpandDrivers.getValue() != null && mExpandDrivers.getValue();
            mExpandDrivers.postValue(!showState);
        } catch (Exception e) {
            LogUtils.sendError("ObjectDetailViewModel.toggleExpandDrivers()", e);
        }
    }

    /**
     * Stores the bottom sheet state passed in, which replaces the initial value of 6.
     */
    void setBottomSheetState(int state) {
        try {
            mBottomSheetState.postValue(state);
        } catch (Exception e) {
            LogUtils.sendError("ObjectDetailViewModel.setBottomSheetExpanded()", e);
        }
    }

    /**
     * The id of the task selected in the plan, or 0 when none is.
     */
    private int planId() {
        Task task = mSelectedPlan.getValue();
        return task != null ? task.id : 0;
    }

    /**
     * Returns false when either side is null, so a missing map item or car always leads to a
     * repost.
     */
    private boolean equalsMapData(@Nullable MapItem item, @Nullable CarData car) {
        return item != null && car != null && Objects.equals(item.getId(), car.id) &&
                Objects.equals(item.getTitle(), car.name) &&
                Objects.equals(item.getSnippet(), car.nomer) &&
                Objects.equals(item.getLng(), car.lonX) &&
                Objects.equals(item.getLat(), car.latY);
    }

    /**
     * Clears the history selection, because the selected item belongs to the points being
     * replaced. Storing the call in mPointsCall makes replies to any earlier request get ignored.
     */
    private void loadPoints(long date) {
        try {
            mSelectedHistory.postValue(null);
            mShowProgress.postValue(true);
            mPointsCall = App.carRepository().getPoints(mDevId, date);
            mPointsCall.enqueue(new Callback<PointDto>() {
                @Override
                public void onResponse(Call<PointDto> call, Response<PointDto> response) {
                    // The reply of an earlier request is dropped; the latest day's reply counts.
                    if (call != mPointsCall) return;
                    mShowProgress.postValue(false);
                    if (response.isSuccessful()) {
                        PointDto dto = response.body();
                        if (dto != null && dto.isSuccess()) {
                            // An empty or missing point list is posted as null, so history and the
                            // all-points layer treat it as having no data.
                            if (dto.getPoints() != null && !dto.getPoints().isEmpty()) {
                                mPoints.postValue(dto.getPoints());
                            } else {
                                mPoints.postValue(null);
                            }
                            // Only a successful body moves mDate to the requested day. An
                            // unsuccessful HTTP status or a body that is not successful leaves
                            // points, date and button unchanged, though progress is still cleared.
                            mDate.postValue(date);
                            // The next-day button is shown when the loaded day differs from the
                            // current timestamp taken at reply time.
                            mNextDateButtonVisible.postValue(date != TimeUtils.getCurrentTimeStamp());
                        }
                    }
                }

                @Override
                public void onFailure(Call<PointDto> call, Throwable t) {
                    mShowProgress.postValue(false);
                    LogUtils.sendError("ObjectDetailViewModel.loadPoints()", t);
                }
            });
        } catch (Exception e) {
            LogUtils.sendError("ObjectDetailViewModel.loadPoints()", e);
        }
    }

    /**
     * Routes load in two steps: this call lists the day's routes, and loadTask then fetches each
     * route's tasks separately.
     */
    private void loadRouts(int carId, long date) {
        try {
            mShowProgress.postValue(true);
            mRoutsCall = App.carRepository().getRouts(carId, date);
            mRoutsCall.enqueue(new Callback<RouteDto>() {
                @Override
                public void onResponse(Call<RouteDto> call, Response<RouteDto> response) {
                    // The reply of an earlier day's request is dropped.
                    if (call != mRoutsCall) return;
                    if (response.isSuccessful()) {
                        // The list is reset to empty before the task requests go out, so the
                        // previous day's routes leave the map even if the new day has none.
                        mRoutes.postValue(new ArrayList<>());
                        RouteDto dto = response.body();
                        if (dto != null && dto.isSuccess() && dto.routs != null) {
                            // Routes appear one by one as their task replies arrive, in reply
                            // order rather than list order. A route whose task request fails, or
                            // whose reply is not successful or has no task list, is never added.
                            for (RouteDto.MRout rout : dto.routs) {
                                loadTask(rout.id, rout);
                            }
                        }
                    }
                    // Progress is cleared once the route list is handled, without waiting for the
                    // task replies.
                    mShowProgress.postValue(false);
                }

                @Override
                public void onFailure(Call<RouteDto> call, Throwable t) {
                    mShowProgress.postValue(false);
                    LogUtils.sendError("ObjectDetailViewModel.loadRouts()", t);
                }
            });
        } catch (Exception e) {
            LogUtils.sendError("ObjectDetailViewModel.loadRouts()", e);
        }
    }

    /**
     * mTasksCall keeps only the latest task request, which is the only one onCleared cancels;
     * earlier task replies are filtered by routsCall instead.
     */
    private void loadTask(String routId, RouteDto.MRout rout) {
        try {
            // The routes request these tasks belong to; a later day's request drops them.
            final Call<RouteDto> routsCall = mRoutsCall;
            mTasksCall = App.carRepository().getRouteTasks(routId);
            mTasksCall.enqueue(new Callback<TaskDto>() {
                @Override
                public void onResponse(Call<TaskDto> call, Response<TaskDto> response) {
                    if (routsCall != mRoutsCall) return;
                    if (response.isSuccessful()) {
                        TaskDto dto = response.body();
                        if (dto != null && dto.isSuccess() && dto.tasks != null) {
                            // Appends to the list currently held in mRoutes, or starts a new one
                            // if there is none, then posts it so the routes source redraws the
                            // map.
                            List<Route> routes = mRoutes.getValue();
                            if (routes == null) {
                                routes = new ArrayList<>();
                            }
                            // Tasks keep the order of the reply. Each Route is built from the
                            // MRout captured when the request was made.
                            Route route = new Route(rout);
                            for (TaskDto.MTask value : dto.tasks) {
                                route.tasks.add(new Task(value));
                            }
                            routes.add(route);
                            mRoutes.postValue(routes);
                        }
                    }
                }

                @Override
                public void onFailure(Call<TaskDto> call, Throwable t) {
                    LogUtils.sendError("ObjectDetailViewModel.loadTask()", t);
                }
            });
        } catch (Exception e) {
            LogUtils.sendError("ObjectDetailViewModel.loadTask()", e);
        }
    }

    /**
     * Averages the points of a stop into one marker; it returns null for a null or empty list. For
     * example, latitudes 10.0 and 10.2 give 10.1, while speeds 3 and 4 give 7 / 2 = 3, because
     * speed and time are divided as integers and truncated.
     */
    @Nullable
    private DataPoint calcStoppedPoint(List<DataPoint> points) {
        if (points != null && !points.isEmpty()) {
            double lat = 0;
            double lon = 0;
            int speed = 0;
            long time = 0;
            for (DataPoint p : points) {
                lat += p.getLatitude();
                lon += p.getLongitude();
                time += p.getTimeStamp();
                speed += p.getSpeed();
            }
            return new DataPoint(time / points.size(), lat / (double) points.size(), lon / points.size(), speed / points.size());
        }
        return null;
    }

    /**
     * Cancels the latest points, routes and task requests so their callbacks no longer update this
     * model after it is cleared. Retrofit reports a cancelled call to onFailure, which clears
     * progress and logs it.
     */
    @Override
    protected void onCleared() {
        super.onCleared();
        try {
            if (mPointsCall != null) {
                mPointsCall.cancel();
            }
            if (mRoutsCall != null) {
                mRoutsCall.cancel();
            }
            if (mTasksCall != null) {
                mTasksCall.cancel();
            }
        } catch (Exception e) {
            LogUtils.sendError("ObjectDetailViewModel.onCleared()", e);
        }
    }
}
