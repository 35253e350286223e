/*
 * Keeps cars and their last known positions in sync with the server and exposes them as LiveData.
 * allCars comes straight from the DAO, and cars is a mediator that reruns mediate each time either
 * allCars or filterData changes, so the UI sees the stored list narrowed by name and car-id
 * filters. initApi must be called before any network method, since all of them use mApi. Loads are
 * incremental: the DAO's max timestamp is sent, and responses are converted and written on the
 * background poster. Last points are written twice: once as received and again after MyLinker.link
 * has processed them. The Call-returning methods only build requests; callers enqueue or execute
 * them.
 */
package aconnect.lw.domain;

import aconnect.lw.App;
import aconnect.lw.data.api.Api;
import aconnect.lw.data.api.HttpClient;
import aconnect.lw.data.api.dto.CarDto;
import aconnect.lw.data.api.dto.LastPointDto;
import aconnect.lw.data.api.dto.PointDto;
import aconnect.lw.data.api.dto.RouteDto;
import aconnect.lw.data.api.dto.TaskDto;
import aconnect.lw.data.db.Db;
import aconnect.lw.data.db.dao.CarDao;
import aconnect.lw.data.db.entity.Car;
import aconnect.lw.data.db.entity.LastPoint;
import aconnect.lw.data.db.view.CarData;
import aconnect.lw.data.model.FilterData;
import aconnect.lw.linker.MyLinker;
import aconnect.lw.utils.Const;
import aconnect.lw.utils.LogUtils;
import aconnect.lw.utils.TimeUtils;
import aconnect.lw.utils.poster.BackgroundThreadPoster;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CarRepository {

    private final Prefs mPrefs;
    private final CarDao mCarDao;
    private final BackgroundThreadPoster mBackground;
    private Api mApi;

    /**
     * Starts with a new FilterData, so the first mediate run from allCars already has a non-null
     * filter.
     */
    public final MutableLiveData<FilterData> filterData = new MutableLiveData<>(new FilterData());
    public final MediatorLiveData<List<CarData>> cars = new MediatorLiveData<>();

    public final LiveData<List<CarData>> allCars;

    private MyLinker mLinker = null;


    public CarRepository(Prefs prefs,
                         Db db,
                         BackgroundThreadPoster background,
                         MyLinker linker) {

        this.mPrefs = prefs;
        this.mCarDao = db.getUnitDao();
        this.mBackground = background;
        this.mLinker = linker;

        allCars = mCarDao.getCarsData();

        // Database updates are filtered with whatever filter is current.
        cars.addSource(allCars, list -> mediate(list, filterData.getValue()));

        // A filter change that arrives before the DAO has emitted is mediated against an empty
        // list, so cars then emits an empty list rather than nothing.
        cars.addSource(filterData,
                filter -> {
                    List<CarData> allData = allCars.getValue();
                    if(allData != null)
                        mediate(allData, filter);
                    else
                        mediate(new ArrayList<>(), filter);
                });
    }

    public void initApi() {
        try {
            mApi = HttpClient.createService(
                    mPrefs.getSession().getCabUrl() + Const.API_PART_URL,
                    Api.class);
        } catch (Exception e) {
            LogUtils.sendError("CarRepository.iniApi()", e);
        }
    }

    /**
     * The DAO query runs synchronously on the calling thread; LoadTimerTask calls this from the
     * group poster callback. Cars and last points are requested in parallel with the same
     * timestamp, with no completion callback.
     */
    public void loadUnitAndPoints(Integer groupId) {
        try {
            Long ts = mCarDao.getMaxTs();
            if (ts == null) {
                ts = 0L;
            }
            loadCars(groupId, ts);
            loadLastPoints(groupId, ts, null);
        } catch (Exception e) {
            LogUtils.sendError("CarRepository.loadUnitAndPoints()", e);
        }
    }

    private void loadCars(final int groupId, final long ts) {
        try {
            mApi.getCars(mPrefs.getSession().getId(), groupId, ts).enqueue(new Callback<CarDto>() {
                @Override
                public void onResponse(Call<CarDto> call, Response<CarDto> response) {
                    if (response.isSuccessful()) {
                        CarDto carDto = response.body();
                        if (carDto != null) {
                            saveCars(carDto.getCars());
                        }
                    }
                }

                @Override
                public void onFailure(Call<CarDto> call, Throwable t) {
                    LogUtils.sendError("CarRepository.loadCars()", t);
                }
            });
        } catch (Exception e) {
            LogUtils.sendError("CarRepository.loadCars()", e);
        }
    }

    public void loadLastPoints(Integer groupId, Long ts, ResultCallback<Boolean> callback) {
        try {
            // 0 means "use the stored group". A null groupId fails unboxing in this comparison and
            // ends up in the catch, which reports false.
            if (groupId == 0)
                groupId = mCarDao.getGroupId();

            // With no usable group, groups are fetched instead, and the callback gets false once
            // they are saved, whatever group came back. No last points are requested in this case.
            if (groupId == null || groupId == 0) {
                App.groupRepository().loadGroups(groupOffice -> {
                    if (callback != null) {
                        callback.onResult(false);
                    }
                });
                return;
            }

            // Only 0 triggers a fresh DAO lookup. A null from the DAO, meaning nothing stored,
            // becomes 0 just below, so the request covers everything.
            if (ts == 0L) {
                ts = mCarDao.getMaxTs();
            }

            if (ts == null) {
                ts = 0L;
            }

            // Copied into an effectively final local so the anonymous callback can capture it.
            Long finalTs = ts;
            mApi.getLastPoint(mPrefs.getSession().getId(), groupId, finalTs).enqueue(new Callback<LastPointDto>() {
                @Override
                public void onResponse(Call<LastPointDto> call, Response<LastPointDto> response) {
                    if (response.isSuccessful()) {
                        LastPointDto lastPointDto = response.body();
                        // A closed session is reported to the user repository through postValue,
                        // because this runs off the main thread. It is checked before success, so
                        // it is posted even when the body also fails.
                        if (lastPointDto != null && lastPointDto.sessionWasClosed())
                            App.userRepository().sessionIsClosed.postValue(true);

                        if (lastPointDto != null && lastPointDto.isSuccess()) {
                            List<LastPointDto.MLastPoint> lastPoints = lastPointDto.getLastPoints();
                            saveLastPoint(lastPoints);
                            if (callback != null) {
                                callback.onResult(true);
                            }
                        } else {
                            if (callback != null) {
                                callback.onResult(false);
                            }
                        }
                    } else if (response.code() != 401) {
                        if (callback != null) {
                            callback.onResult(false);
                        }
                    }
                }

                @Override
                public void onFailure(Call<LastPointDto> call, Throwable t) {
                    LogUtils.sendError("CarRepository.loadLastPoints()", t);
                    if (callback != null) {
                        callback.onResult(false);
                    }
                }
            });
        } catch (Exception e) {
            LogUtils.sendError("CarRepository.loadLastPoints()", e);
            if (callback != null) {
                callback.onResult(false);
            }
        }
    }

    public LiveData<CarData> car(int carId) {
        return mCarDao.getCarsData(carId);
    }

    public Call<PointDto> getPoints(int carSysId, long time) {
        // Requests a one-day span: time up to TimeUtils.addDay(time, 1), both formatted with
        // getRestDate.
        long time2 = TimeUtils.addDay(time, 1);
        return mApi.getPoint(mPrefs.getSession().getId(), carSysId,
                TimeUtils.getRestDate(time),
                TimeUtils.getRestDate(time2));
    }

    public Call<RouteDto> getRouts(int carIds, long dateStart) {
        return mApi.getRouts(mPrefs.getSession().getId(), carIds, TimeUtils.getRestDate(dateStart));
    }

    public Call<TaskDto> getRouteTasks(String routId) {
        return mApi.getRoutTask(mPrefs.getSession().getId(), routId);
    }

    public void setFilterData(FilterData filterData) {
        // Replaces the whole filter. postValue delivers on the main thread, where the mediator
        // reruns mediate.
        this.filterData.postValue(filterData);
    }

    public void setFilterByName(String name) {
        try {
            // Edits the current FilterData object in place and re-posts the same instance, so
            // other fields such as car ids are kept.
            FilterData data = filterData.getValue();
            if (data == null)
                data = new FilterData();
            data.setName(name);
            this.filterData.postValue(data);
        } catch (Exception e) {
            LogUtils.sendError("CarRepository.setFilterByName()", e);
        }
    }

    public void setCars(Set<Integer> carIds) {
        try {
            FilterData data = filterData.getValue();
            if (data == null)
                data = new FilterData();
            data.setCarIds(carIds);
            this.filterData.postValue(data);
        } catch (Exception e) {
            LogUtils.sendError("CarRepository.setCars()", e);
        }
    }

    public void addCarsToFilter(Set<Integer> carIds) {
        try {
            FilterData data = filterData.getValue();
            if (data == null)
                data = new FilterData();
            // Adds to the existing id set instead of replacing it, so repeated calls widen the
            // restriction; duplicate ids have no effect, since it is a Set.
            data.getCarIds().addAll(carIds);
            this.filterData.postValue(data);
        } catch (Exception e) {
            LogUtils.sendError("CarRepository.addCarsToFilter()", e);
        }

    }

    private void saveCars(List<CarDto.MCar> cars) {
        try {
            // Conversion and the DAO write run on the background poster. An empty list skips the
            // update.
            mBackground.post(() -> {
                List<Car> list = new ArrayList<>();
                for (CarDto.MCar car : cars) {
                    list.add(new Car(car));
                }
                if (!list.isEmpty())
                    mCarDao.updateCars(list);
            });
        } catch (Exception e) {
            LogUtils.sendError("CarRepository.saveCars()", e);
        }
    }

    private void saveLastPoint(final List<LastPointDto.MLastPoint> lps) {
        try {
            mBackground.post(() -> {
                List<LastPoint> list = new ArrayList<>();
                for (LastPointDto.MLastPoint lp : lps) {
                    list.add(new LastPoint(lp));
                }
                // The raw points are stored first, then MyLinker.link gets the same list and its
                // result is inserted as well. This insert happens even when the list is empty.
                mCarDao.insertLastPoints(list);
                List<LastPoint> newList = mLinker.link(list);

                mCarDao.insertLastPoints(newList);
            });
        } catch (Exception e) {
            LogUtils.sendError("CarRepository.saveLastPoint()", e);
        }
    }

    /**
     * The car fields and the filter name are both lowercased, so matching ignores case. An empty
     * car-id set places no restriction on id.
     */
    private void mediate(List<CarData> carViewList, FilterData value) {
        try {
            // A new list is built on every run, so observers get a fresh instance each time.
            List<CarData> newList = new ArrayList<>();

            for (CarData data :
                    carViewList) {
                // an empty filter lets every car through
                if (!value.isEmpty()) {
                    String name = value.getName().toLowerCase();
                    // When the filter applies, a car must match the name in at least one of name,
                    // nomer or model, and also pass the id check below. For example, filter "Ab"
                    // matches a car with nomer "XAB12".
                    if (!(data.name.toLowerCase().contains(name)
                            || data.nomer.toLowerCase().contains(name)
                            || data.model.toLowerCase().contains(name))) {
                        continue;
                    }

                    if (!value.getCarIds().isEmpty()
                            && !value.getCarIds().contains(data.id)) {
                        continue;
                    }
                }
                newList.add(data);
            }
            // setValue is correct here because the mediator invokes its sources on the main
            // thread. If any step throws, for example on a null car field, the update is dropped
            // and cars keeps its previous list.
            cars.setValue(newList);
        } catch (Exception e) {
            LogUtils.sendError("CarRepository.mediate()", e);
        }
    }
}
