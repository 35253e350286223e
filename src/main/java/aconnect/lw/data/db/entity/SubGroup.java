/*
 * Named set of agent ids and car ids under a group id, with an id marked for auto-generation; the
 * class carries no @Entity annotation, so it declares no table itself.
 */
package aconnect.lw.data.db.entity;

import androidx.room.ColumnInfo;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import java.util.ArrayList;

public class SubGroup {
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    public Long id;
    @ColumnInfo(name = "group_id")
    public Integer groupId;
    @ColumnInfo(name = "name")
    public String name;
    @ColumnInfo(name = "agent_ids")
    public ArrayList<Integer> agentIds;
    @ColumnInfo(name = "car_ids")
    public ArrayList<Integer> carIds;

    /**
     * Stores the given lists by reference without copying them.
     */
    @Ignore
    public SubGroup(Long id, Integer groupId, String name, ArrayList<Integer> agentIds, ArrayList<Integer> carIds) {
        this.id = id;
        this.groupId = groupId;
        this.name = name;
        this.agentIds = agentIds;
        this.carIds = carIds;
    }
}
