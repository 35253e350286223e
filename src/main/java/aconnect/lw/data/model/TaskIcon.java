/*
 * Per-status colours and icon settings for task markers, read by Simple XML from the task_icon
 * element or built directly. Each colour is an int, and an element missing from the XML leaves its
 * field at 0. getStatusColor picks the colour field that matches a TaskStatus.
 */
package aconnect.lw.data.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class TaskIcon {
    @Element(name = "ws_free", required = false)
    public int freeStatusColor;

    @Element(name = "ws_planing", required = false)
    public int planingStatusColor;

    @Element(name = "ws_borse", required = false)
    public int borseStatusColor;

    @Element(name = "ws_sended", required = false)
    public int sendedStatusColor;

    @Element(name = "ws_rejected", required = false)
    public int rejectedStatusColor;

    @Element(name = "ws_accepted", required = false)
    public int acceptedStatusColor;

    @Element(name = "ws_moveto", required = false)
    public int moveToStatusColor;

    @Element(name = "ws_started", required = false)
    public int startedStatusColor;

    @Element(name = "ws_complete", required = false)
    public int completeStatusColor;

    @Element(name = "ws_broken", required = false)
    public int brokenStatusColor;

    @Element(name = "icon_select", required = false)
    public int iconSelect;

    @Element(name = "icon_size", required = false)
    public int iconSize;


    /**
     * No-argument constructor for Simple XML, which creates the object and then fills the fields
     * it finds.
     */
    public TaskIcon() {}

    /**
     * Sets the ten status colours; iconSelect and iconSize are set to 0, the same value Java would
     * give them anyway.
     */
    public TaskIcon(int freeStatusColor, int planingStatusColor, int borseStatusColor, int sendedStatusColor, int rejectedStatusColor, int acceptedStatusColor, int moveToStatusColor, int startedStatusColor, int completeStatusColor, int brokenStatusColor) {
        this.freeStatusColor = freeStatusColor;
        this.planingStatusColor = planingStatusColor;
        this.borseStatusColor = borseStatusColor;
        this.sendedStatusColor = sendedStatusColor;
        this.rejectedStatusColor = rejectedStatusColor;
        this.acceptedStatusColor = acceptedStatusColor;
        this.moveToStatusColor = moveToStatusColor;
        this.startedStatusColor = startedStatusColor;
        this.completeStatusColor = completeStatusColor;
        this.brokenStatusColor = brokenStatusColor;
        this.iconSelect = 0;
        this.iconSize = 0;
    }


    /**
     * Метод возвращает цвет для статуса задания
     *
     * @param status статус
     * @return color
     */
    public int getStatusColor(TaskStatus status) {
        // PLANING has no case and is served by default, so any TaskStatus added later without a
        // case also gets planingStatusColor; a null status throws NullPointerException at the
        // switch. For example, SENDED returns sendedStatusColor.
        switch (status) {
            case FREE:      return this.freeStatusColor;
            case BORSE:     return this.borseStatusColor;
            case SENDED:    return this.sendedStatusColor;
            case REJECTED:  return this.rejectedStatusColor;
            case ACCEPTED:  return this.acceptedStatusColor;
            case COMPLETE:  return this.completeStatusColor;
            case BROKEN:    return this.brokenStatusColor;
            case MOVE_TO:   return this.moveToStatusColor;
            case STARTED:   return this.startedStatusColor;
            default:        return this.planingStatusColor;
        }
    }

}
