/*
 * Room table row for an agent, filled by Room through the full constructor or built from an API
 * AgentDto.MAgent whose string fields are parsed into typed columns, falling back to 0, 0L or an
 * empty string.
 */
package aconnect.lw.data.db.entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import aconnect.lw.data.api.dto.AgentDto;
import aconnect.lw.utils.StringUtils;

@Entity
public class Agent {
    @PrimaryKey
    public Integer id;
    @ColumnInfo(name = "user_id")
    public Integer userId;
    @ColumnInfo(name = "group_id")
    public Integer groupId;
    @ColumnInfo(name = "name")
    public String name;
    @ColumnInfo(name = "dev_id")
    public Integer devId;
    @ColumnInfo(name = "x_dat")
    public String xDat;
    @ColumnInfo(name = "op")
    public String op;
    @ColumnInfo(name = "ts")
    public Long ts;

    public Agent(Integer id, Integer userId, Integer groupId, String name, Integer devId, String xDat, String op, Long ts) {
        this.id = id;
        this.userId = userId;
        this.groupId = groupId;
        this.name = name;
        this.devId = devId;
        this.xDat = xDat;
        this.op = op;
        this.ts = ts;
    }

    @Ignore
    public Agent(AgentDto.MAgent agent) {
        this.id = StringUtils.parseInt(agent.id, 0);
        this.userId = StringUtils.parseInt(agent.userId, 0);
        this.groupId = StringUtils.parseInt(agent.groupId, 0);
        // Joins first and last name with a space and then trims, so a missing part leaves no stray
        // space: "Ivan" with a last name that yields "" gives "Ivan " and then "Ivan".
        this.name = (StringUtils.parseString(agent.firstName, "") + " " + StringUtils.parseString(agent.lastName, "")).trim();
        this.devId = StringUtils.parseInt(agent.devId, 0);
        this.xDat = StringUtils.parseString(agent.xDat, "");
        this.op = StringUtils.parseString(agent.op, "");
        this.ts = StringUtils.parseLong(agent.ts, 0L);
    }
}
