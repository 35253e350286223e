/*
 * Maps an MRes2 cars response into MCar entries. Each field, including ids and the timestamp,
 * stays a raw string and is null when absent. The status and error elements come from ResDto, and
 * getCars supplies the null-free list.
 */
package aconnect.lw.data.api.dto;

import java.util.ArrayList;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "MRes2", strict = false)
public class CarDto extends ResDto {

    @ElementList(name = "car", entry = "MCar", required = false)
    public ArrayList<MCar> cars;

    /**
     * A failed response or a missing car list yields a fresh empty list. Otherwise the DTO's own
     * list is returned, so changes to it affect this object.
     */
    public ArrayList<MCar> getCars() {
        return isSuccess() && cars != null
                ? cars
                : new ArrayList<>();
    }

    public static class MCar {
        @Element(name = "AGENT_ID", required = false)
        public String agentId;

        @Element(name = "DEV_ID", required = false)
        public String devId;

        @Element(name = "FIRST_NAME", required = false)
        public String firstName;

        @Element(name = "GROUP_ID", required = false)
        public String groupId;

        @Element(name = "ID", required = false)
        public String id;

        @Element(name = "LAST_NAME", required = false)
        public String lastName;

        @Element(name = "MODEL", required = false)
        public String model;

        @Element(name = "NAME", required = false)
        public String name;

        @Element(name = "NOMER", required = false)
        public String nomer;

        @Element(name = "OP", required = false)
        public String op;

        @Element(name = "TS", required = false)
        public String ts;

        /**
         * data=true makes Simple XML write this element as a CDATA block when serializing; reading
         * it back yields the text content.
         */
        @Element(name = "XDAT", required = false, data = true)
        public String xdat;
    }
}
