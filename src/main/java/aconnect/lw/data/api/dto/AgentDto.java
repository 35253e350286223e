/*
 * Maps an MRes2 agents response. The status comes from ResDto, and the list holds MAgent entries
 * whose fields all stay raw strings, null when an element is absent. strict=false makes unknown
 * elements get skipped instead of failing the parse.
 */
package aconnect.lw.data.api.dto;

import java.util.ArrayList;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "MRes2", strict = false)
public class AgentDto extends ResDto {

    @ElementList(name = "agent", entry = "MAgent", required = false)
    public ArrayList<MAgent> agents;

    /**
     * Returns a new empty list when res is not "ok" or no agent list came back, so callers never
     * get null. On success it returns the DTO's own list, not a copy.
     */
    public ArrayList<MAgent> getAgents() {
        return isSuccess() && agents != null
                ? agents
                : new ArrayList<>();
    }

    public static class MAgent {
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

        @Element(name = "OP", required = false)
        public String op;

        @Element(name = "TS", required = false)
        public String ts;

        @Element(name = "USR_ID", required = false)
        public String userId;

        @Element(name = "XDAT", required = false)
        public String xDat;
    }
}
