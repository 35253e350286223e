/*
 * Maps an MRes2 groups response. Each MB2Group carries its id, name, office and an optional nested
 * MG list of MB2Grp sub-entries. In those sub-entries AGENT_IDS and CAR_IDS are single strings
 * left unsplit for callers. getGroups applies the usual success check from ResDto.
 */
package aconnect.lw.data.api.dto;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "MRes2", strict = false)
public class GroupDto extends ResDto {

    @ElementList(name = "group", entry = "MB2Group", required = false)
    public List<MB2Group> groups;

    /**
     * Returns a new empty ArrayList unless res is "ok" and the group list is present. On success
     * it hands back the parsed list itself.
     */
    public List<MB2Group> getGroups() {
        return isSuccess() && groups != null
                ? groups
                : new ArrayList<>();
    }

    public static class MB2Group {

        /**
         * Optional, so it is null, not empty, when a group has no MG element.
         */
        @ElementList(name = "MG", entry = "MB2Grp", required = false)
        public List<MB2Grp> mg;

        @Element(name = "ID", required = false)
        public String id;

        @Element(name = "NAME", required = false)
        public String name;

        @Element(name = "OFFICE_ID", required = false)
        public String officeId;

        @Element(name = "OFFICE_NAME", required = false)
        public String officeName;

        @Element(name = "OP", required = false)
        public String op;

        @Element(name = "TS", required = false)
        public String ts;

        public static class MB2Grp {
            @Element(name = "AGENT_IDS", required = false)
            public String agentIds;

            @Element(name = "CAR_IDS", required = false)
            public String carIds;

            @Element(name = "NAME", required = false)
            public String name;
        }
    }
}
