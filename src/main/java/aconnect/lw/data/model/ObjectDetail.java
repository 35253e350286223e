/*
 * Pairs one CarData with the mapType string to show it on, both fixed at construction and read
 * through getters.
 */
package aconnect.lw.data.model;

import aconnect.lw.data.db.view.CarData;

public class ObjectDetail {
    private final CarData carData;
    private final String mapType;

    public ObjectDetail(CarData carData, String mapType) {
        this.carData = carData;
        this.mapType = mapType;
    }

    public CarData getCarData() {
        return carData;
    }

    public String getMapType() {
        return mapType;
    }
}
