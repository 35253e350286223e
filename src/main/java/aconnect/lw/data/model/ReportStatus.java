/*
 * States a report can be in, from NONE through WORKING to READY, MESSAGE or ERROR.
 */
package aconnect.lw.data.model;

public enum ReportStatus {
    NONE,
    STARTING,
    WORKING,

    READY,
    MESSAGE,
    ERROR
}
