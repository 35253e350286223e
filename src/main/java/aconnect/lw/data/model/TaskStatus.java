/*
 * Task workflow states with numeric codes from 0 to 100, each with a string resource for its
 * label, plus lookup of a state from its code.
 */
package aconnect.lw.data.model;

import aconnect.lw.R;

public enum TaskStatus {

    FREE(0),
    PLANING(10),
    REJECTED(20),
    BORSE(30),
    SENDED(40),
    ACCEPTED(50),
    MOVE_TO(70),
    STARTED(80),
    COMPLETE(90),
    BROKEN(100);

    private final int taskStatus;

    TaskStatus(int status) {
        this.taskStatus = status;
    }

    public int getTaskStatus() {
        return taskStatus;
    }

    /**
     * BORSE and PLANING have no case, so both get the planing text.
     */
    public int getTextStatusResId() {
        switch (this) {
            case FREE:      return R.string.task_status_free;
            case SENDED:    return R.string.task_status_sended;
            case REJECTED:  return R.string.task_status_reject;
            case ACCEPTED:  return R.string.task_status_accepted;
            case COMPLETE:  return R.string.task_status_complete;
            case BROKEN:    return R.string.task_status_broken;
            case MOVE_TO:   return R.string.task_status_moveto;
            case STARTED:   return R.string.task_status_started;
            default:        return R.string.task_status_planing;
        }
    }

    /**
     * Matches the exact code; anything else falls back to PLANING, so 60 or -1 gives PLANING while
     * 0 gives FREE.
     */
    public static TaskStatus fromInt(int value) {
        for (TaskStatus status : TaskStatus.values()) {
            if (status.getTaskStatus() == value) {
                return status;
            }
        }
        return PLANING;
    }

}
