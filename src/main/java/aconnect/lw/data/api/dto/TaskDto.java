/*
 * Maps an MRes2 XML response into a list of task records using Simple XML, and ignores unknown
 * elements because strict is off. Each MTask keeps its fields as raw strings, and len() adds up
 * their lengths.
 */
package aconnect.lw.data.api.dto;

import java.util.ArrayList;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "MRes2", strict = false)
public class TaskDto extends ResDto {
    /**
     * Entries are read from MTask children wrapped in a task element. When that element is absent,
     * the list stays null rather than empty.
     */
    @ElementList(name = "task", entry = "MTask", required = false)
    public ArrayList<MTask> tasks;

    public static class MTask {
        @Element(name = "ID")
        public String id;
        @Element(name = "ROUT_ID")
        public String routId;
        @Element(name = "PARENT_ID")
        public String parentId;
        @Element(name = "SHABLON_ID")
        public String shablonId;
        @Element(name = "WORK_STATUS")
        public String workStatus;
        @Element(name = "DATE_ID")
        public String dateId;
        @Element(name = "PLAN_START")
        public String planStart;
        @Element(name = "PLAN_DURATION")
        public String planDuration;
        @Element(name = "XDAT", data = true)
        public String xDat;
        @Element(name = "OP")
        public String op;
        @Element(name = "TS")
        public String ts;

        /**
         * Adds the string lengths of all eleven fields, so every field must be non-null or this
         * throws a NullPointerException; for example, id "12" and routId "3" contribute 3.
         */
        public int len() {
            return id.length() + routId.length() + parentId.length() + shablonId.length()
                    + dateId.length() + planStart.length() + planDuration.length() + workStatus.length()
                    + xDat.length() + op.length() + ts.length();
        }
    }
}
