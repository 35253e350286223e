/*
 * Plain result class with the Settings columns plus group_name. It carries no @Entity, so it
 * defines no table, and Room can fill it from any query returning these column names. With no
 * constructor declared, Room sets the public fields directly.
 */
package aconnect.lw.data.db.entity;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.PrimaryKey;

public class SettingsExt {
    @PrimaryKey
    @NonNull
    public Integer id;
    @ColumnInfo(name = "company_id")
    public Integer companyId;
    @ColumnInfo(name = "company_name")
    public String companyName;
    @ColumnInfo(name = "user_id")
    public String userId;
    @ColumnInfo(name = "group_id")
    public Integer groupId;
    @ColumnInfo(name = "group_name")
    public String groupName;
    @ColumnInfo(name = "map_type")
    public String mapType;
    @ColumnInfo(name = "map_icons")
    public Integer mapIcons;
    @ColumnInfo(name = "map_captions")
    public Integer mapCaptions;
    @ColumnInfo(name = "map_cluster")
    public Integer mapCluster;
    @ColumnInfo(name = "yandex_map_key")
    public String yandexMapKey;
    @ColumnInfo(name = "google_map_key")
    public String googleMapKey;
    @ColumnInfo(name = "osm_map_key")
    public String osmMapKey;
}
