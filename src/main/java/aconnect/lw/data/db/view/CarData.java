/*
 * Read-only Room view that joins each car with its device type and, where one exists, its device's
 * last reported point. Helpers parse the packed sensor string and format names for display. The
 * inner join with dev drops cars whose dev_id has no device row. The left join with lastPoint
 * keeps cars without a point and leaves their position fields null.
 */
package aconnect.lw.data.db.view;

import androidx.room.ColumnInfo;
import androidx.room.DatabaseView;

import aconnect.lw.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * The lastPoint ts column is renamed lastPointTs so it does not clash with the car's own ts
 * selected through a.*.
 */
@DatabaseView(value = "select a.*, l.user_id, l.time, l.lon_x, l.lat_y, l.speed, l.course, l.height, l.sats, l.hdop," +
        " l.sparam, l.sensor, l.media, l.op, l.ts as lastPointTs, l.address from (select c.id, c.group_id, c.agent_id," +
        " c.dev_id, c.driver, c.name, c.model, c.nomer, d.dev_type, " +
        " c.ts, c.first_name, c.last_name from car c join dev d on c.dev_id = d.id) a " +
        " left join lastPoint l on a.dev_id = l.dev_id")
@SuppressWarnings("all")
public class CarData {
    @ColumnInfo(name = "id")
    public Integer id;
    @ColumnInfo(name = "group_id")
    public Integer groupId;
    @ColumnInfo(name = "agent_id")
    public Integer agentId;
    @ColumnInfo(name = "dev_id")
    public Integer devId;
    @ColumnInfo(name = "driver")
    public String driver;
    @ColumnInfo(name = "name")
    public String name;
    @ColumnInfo(name = "model")
    public String model;
    @ColumnInfo(name = "nomer")
    public String nomer;
    @ColumnInfo(name = "ts")
    public Long ts;
    @ColumnInfo(name = "first_name")
    public String firstName;
    @ColumnInfo(name = "last_name")
    public String lastName;
    @ColumnInfo(name = "time")
    public Long time;
    @ColumnInfo(name = "lon_x")
    public Double lonX;
    @ColumnInfo(name = "lat_y")
    public Double latY;
    @ColumnInfo(name = "speed")
    public Integer speed;
    @ColumnInfo(name = "course")
    public Integer course;
    @ColumnInfo(name = "height")
    public Integer height;
    @ColumnInfo(name = "sats")
    public Integer sats;
    @ColumnInfo(name = "hdop")
    public Integer hdop;
    @ColumnInfo(name = "sparam")
    public String sparam;
    @ColumnInfo(name = "sensor")
    public String sensor;
    @ColumnInfo(name = "media")
    public String media;
    @ColumnInfo(name = "op")
    public Integer op;
    @ColumnInfo(name = "lastPointTs")
    public Long lastPointTs;
    @ColumnInfo(name = "address")
    public String address;
    @ColumnInfo(name = "dev_type")
    public Integer devType;
    @ColumnInfo(name = "user_id")
    public String userId;

    /**
     * Разобрать сенсоры
     *
     * @return Map sensors
     */
    public Map<String, String> sensorData() {
        // Builds a new map on every call. sensor is split on ";" into entries and each entry on
        // ":". The first part becomes the key, and the third part becomes the value only when
        // there are exactly three parts. Example: "t:1:25.5;fuel:40" gives t=25.5 and fuel="". A
        // later duplicate key overwrites an earlier one, and a null or empty sensor gives an empty
        // map.
        Map<String, String> map = new HashMap<>();
        if (sensor != null && !sensor.isEmpty()) {
            String[] sensors = sensor.split(";");
            for (String sens : sensors) {
                String[] str = sens.split(":");
                // Java's split drops trailing empty strings, so an entry of just ":" splits into
                // no parts and is stored under the key "".
                map.put(str.length >= 1 ? str[0] : "", str.length == 3 ? str[2] : "");
            }
        }
        return map;
    }

    /**
     * Проверка данных
     *
     * @param sensorId - ид данных sensor
     * @return double
     */
    public double getDoubleSensor(String sensorId) {
        // Reparses the whole sensor string, then converts the looked-up value with 0.0 as the
        // parse fallback. A missing key, a failed parse and any thrown exception all give 0.0, so
        // that result cannot be told apart from a real zero reading.
        try {
            String sensValue = sensorData().get(sensorId);
            return sensValue == null ? 0.0 : StringUtils.parseDouble(sensValue, 0.0);
        } catch (Exception ex) {
            // Возвращаем по умолчанию 0 при ошибке разбора
            return 0.0;
        }
    }

    /**
     * Проверка данных
     *
     * @param sensorId - ид данных sensor
     * @return int
     */
    public int getIntSensor(String sensorId) {
        // Same lookup as getDoubleSensor, converted with StringUtils.parseInt. It gives 0 for a
        // missing key, a failed parse or any exception.
        try {
            String sensValue = sensorData().get(sensorId);
            return sensValue == null ? 0 : StringUtils.parseInt(sensValue, 0);
        } catch (Exception ex) {
            // Возвращаем по умолчанию 0 при ошибке разбора
            return 0;
        }
    }

    /**
     * Получить строку ModelAndName
     *
     * @return String
     */
    public String getModelAndName() {
        // A null model or name is rendered as the text "null" by string concatenation.
        return model + "\n" + name;
    }

    /**
     * Получить строку с полным значением
     *
     * @return String
     */
    public String getFullName() {
        return model + " " + name + " " + nomer;
    }

    /**
     * Проверка координат
     *
     * @return boolean
     */
    public boolean isPosDefine() {
        // A position counts as known only when both coordinates are present and neither equals the
        // -1000000 marker that LastPoint stores for unparsed values. The null check comes first
        // because the left join yields nulls for cars without a point, and unboxing a null would
        // throw.
        return latY != null && latY != -1_000_000.0 && lonX != null && lonX != -1_000_000.0;
    }

    /**
     * Compares all 27 columns null-safely with Objects.equals. Any column added to the view must
     * be added here and to hashCode to keep the two consistent.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CarData carData = (CarData) o;
        return Objects.equals(id, carData.id) &&
                Objects.equals(groupId, carData.groupId) &&
                Objects.equals(agentId, carData.agentId) &&
                Objects.equals(devId, carData.devId) &&
                Objects.equals(driver, carData.driver) &&
                Objects.equals(name, carData.name) &&
                Objects.equals(model, carData.model) &&
                Objects.equals(nomer, carData.nomer) &&
                Objects.equals(ts, carData.ts) &&
                Objects.equals(firstName, carData.firstName) &&
                Objects.equals(lastName, carData.lastName) &&
                Objects.equals(devType, carData.devType) &&
                Objects.equals(userId, carData.userId) &&
                Objects.equals(time, carData.time) &&
                Objects.equals(lonX, carData.lonX) &&
                Objects.equals(latY, carData.latY) &&
                Objects.equals(speed, carData.speed) &&
                Objects.equals(course, carData.course) &&
                Objects.equals(height, carData.height) &&
                Objects.equals(sats, carData.sats) &&
                Objects.equals(hdop, carData.hdop) &&
                Objects.equals(sparam, carData.sparam) &&
                Objects.equals(sensor, carData.sensor) &&
                Objects.equals(media, carData.media) &&
                Objects.equals(op, carData.op) &&
                Objects.equals(address, carData.address) &&
                Objects.equals(lastPointTs, carData.lastPointTs);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, groupId, agentId, devId, driver, name, model, nomer, ts, firstName, lastName, devType,
                userId, time, lonX, latY, speed, course, height, sats, hdop, sparam, sensor, media, op, address, lastPointTs);
    }
}
