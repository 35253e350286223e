/*
 * Maps an MRes2 routes response into MRout entries. Most route fields are required: only
 * FIRST_NAME and LAST_NAME are optional. The list itself may be null, and there is no
 * success-checked getter.
 */
package aconnect.lw.data.api.dto;

import java.util.ArrayList;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "MRes2", strict = false)
public class RouteDto extends ResDto {

    @ElementList(name = "rout", entry = "MRout", required = false)
    public ArrayList<MRout> routs;

    public static class MRout {
        /**
         * Simple XML's default is required=true. A route entry missing any required element makes
         * deserialization throw instead of leaving the field null.
         */
        @Element(name = "DATE_ID")
        public String dateId;

        @Element(name = "FIRST_NAME", required = false)
        public String firstName;

        @Element(name = "ID")
        public String id;

        @Element(name = "LAST_NAME", required = false)
        public String lastName;

        @Element(name = "OP")
        public String op;

        @Element(name = "PARENT_ID")
        public String parentId;

        @Element(name = "TIM_END")
        public String timeEnd;

        @Element(name = "TIM_START")
        public String timeStart;

        @Element(name = "TS")
        public String ts;

        @Element(name = "WORK_STATUS")
        public String workStatus;

        @Element(name = "XDAT", data = true)
        public String xDat;
    }
}
