package aconnect.lw.data.model;

/**
 * One sensor row of the object detail: its caption, unit and formatted value.
 */
public class SensorData {
    public final String name;
    public final String unit;
    public final String value;

    public SensorData(String name, String unit, String value) {
        this.name = name;
        this.unit = unit;
        this.value = value;
    }
}
