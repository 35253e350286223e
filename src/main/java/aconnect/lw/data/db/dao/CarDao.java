/*
 * Declares car storage: timestamps, group and company ids, observable car views and last
 * positions.
 */
package aconnect.lw.data.db.dao;

import aconnect.lw.data.db.entity.Car;
import aconnect.lw.data.db.entity.LastPoint;
import aconnect.lw.data.db.view.CarData;

import androidx.lifecycle.LiveData;

import java.util.List;

public abstract class CarDao implements BaseDao<Car> {

    public abstract Long getMaxTs();

    public abstract Integer getGroupId();

    public abstract LiveData<List<CarData>> getCarsData();

    public abstract LiveData<CarData> getCarsData(int id);

    public abstract void insertOrUpdateCars(List<Car> units);

    public abstract Integer getCompanyId();

    /**
     * Delegates entirely to insertOrUpdateCars with the same list, so both calls behave the same.
     */
    public void updateCars(List<Car> units) {
        insertOrUpdateCars(units);
    }

    public abstract void insertLastPoints(List<LastPoint> lastPoints);
}
