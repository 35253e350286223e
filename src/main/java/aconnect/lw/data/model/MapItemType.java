/*
 * Kinds of marker on the map: a car, the user's own location, or a task.
 */
package aconnect.lw.data.model;

public enum MapItemType {
    CAR,
    MY_LOCATION,
    TASK
}
