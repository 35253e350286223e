/*
 * Immutable pair of a driver's first and last name, stored exactly as passed.
 */
package aconnect.lw.data.model;

public class DriverData {

    public final String first_name;
    public final String last_name;

    public DriverData(String first_name, String last_name) {
        this.first_name = first_name;
        this.last_name = last_name;
    }

}
