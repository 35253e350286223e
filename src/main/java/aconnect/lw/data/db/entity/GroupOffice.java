/*
 * Room table row for a group with its office, built from an API GroupDto.MB2Group by parsing its
 * string fields with fallbacks and storing the nested mg value as JSON text.
 */
package aconnect.lw.data.db.entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.Index;
import androidx.room.PrimaryKey;

import aconnect.lw.data.api.dto.GroupDto;
import aconnect.lw.utils.StringUtils;

import com.google.gson.GsonBuilder;

@Entity(indices = {@Index({"id", "name"})})
public class GroupOffice {
    @PrimaryKey
    @ColumnInfo(name = "id")
    public Integer id;
    @ColumnInfo(name = "name")
    public String name;
    @ColumnInfo(name = "office_id")
    public Integer officeId;
    @ColumnInfo(name = "office_name")
    public String officeName;
    // Holds the Gson JSON form of the DTO's mg member, or an empty string when mg was null, so
    // readers must parse it back themselves.
    @ColumnInfo(name = "mb_groups")
    public String mbGroups;
    @ColumnInfo(name = "ts")
    public Long ts;

    public GroupOffice(Integer id, String name, Integer officeId, String officeName, String mbGroups, Long ts) {
        this.id = id;
        this.name = name;
        this.officeId = officeId;
        this.officeName = officeName;
        this.mbGroups = mbGroups;
        this.ts = ts;
    }

    @Ignore
    public GroupOffice(GroupDto.MB2Group group) {
        this.id = StringUtils.parseInt(group.id, 0);
        this.name = StringUtils.parseString(group.name, "");
        this.officeId = StringUtils.parseInt(group.officeId, 0);
        this.officeName = StringUtils.parseString(group.officeName, "");
        // A new Gson instance is built on each call, and an absent mg becomes "" rather than the
        // JSON literal null.
        this.mbGroups = group.mg != null ? new GsonBuilder().create().toJson(group.mg) : "";
        this.ts = StringUtils.parseLong(group.ts, 0L);
    }
}
