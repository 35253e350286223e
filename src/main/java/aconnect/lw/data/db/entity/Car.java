/*
 * Room table row for a car, filled by Room through the full constructor or built from an API
 * CarDto.MCar whose string fields are parsed with fallbacks of 0, 0L or an empty string. The
 * CarData view selects these columns and joins them with device and last-point data.
 */
package aconnect.lw.data.db.entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import aconnect.lw.data.api.dto.CarDto;
import aconnect.lw.utils.StringUtils;

@Entity
public class Car {
    @PrimaryKey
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

    public Car(Integer id, Integer groupId, Integer agentId, Integer devId, String driver, String name, String model, String nomer, Long ts, String firstName, String lastName) {
        this.id = id;
        this.groupId = groupId;
        this.agentId = agentId;
        this.devId = devId;
        this.driver = driver;
        this.name = name;
        this.model = model;
        this.nomer = nomer;
        this.ts = ts;
        this.firstName = firstName;
        this.lastName = lastName;
    }

    @Ignore
    public Car(CarDto.MCar car) {
        this.id = StringUtils.parseInt(car.id, 0);
        this.groupId = StringUtils.parseInt(car.groupId, 0);
        this.agentId = StringUtils.parseInt(car.agentId, 0);
        this.devId = StringUtils.parseInt(car.devId, 0);
        // driver is built from the same two name fields stored below, joined with a space and
        // trimmed, so at creation it matches firstName and lastName: "Anna" and "Lee" give "Anna
        // Lee", and "Anna" with "" gives "Anna".
        this.driver = (StringUtils.parseString(car.firstName, "") + " " + StringUtils.parseString(car.lastName, "")).trim();
        this.name = StringUtils.parseString(car.name, "");
        this.model = StringUtils.parseString(car.model, "");
        this.nomer = StringUtils.parseString(car.nomer, "");
        this.ts = StringUtils.parseLong(car.ts, 0L);
        this.firstName = StringUtils.parseString(car.firstName, "");
        this.lastName = StringUtils.parseString(car.lastName, "");
    }
}
