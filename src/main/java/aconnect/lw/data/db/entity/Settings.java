/*
 * Room table row of user and map settings, keyed by a non-null integer id. It holds company and
 * group ids, the map type, three integer map display options, and one key column per map provider.
 * SettingsExt mirrors these columns and adds the group name.
 */
package aconnect.lw.data.db.entity;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity
public class Settings {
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
    @ColumnInfo(name = "map_type")
    public String mapType;
    @ColumnInfo(name = "map_icons")
    public Integer mapIcons;
    @ColumnInfo(name = "map_captions")
    public Integer mapCaptions;
    @ColumnInfo(name = "map_cluster")
    public Integer mapCluster;
    /**
     * Keys for the Yandex, Google and OpenStreetMap map services, one text column each.
     */
    @ColumnInfo(name = "yandex_map_key")
    public String yandexMapKey;
    @ColumnInfo(name = "google_map_key")
    public String googleMapKey;
    @ColumnInfo(name = "osm_map_key")
    public String osmMapKey;

    /**
     * This is the only constructor, so Room builds every row through it, passing one argument per
     * column.
     */
    public Settings(@NonNull Integer id, Integer companyId, String companyName, String userId, Integer groupId, String mapType, Integer mapIcons, Integer mapCaptions, Integer mapCluster, String yandexMapKey, String googleMapKey, String osmMapKey) {
        this.id = id;
        this.companyId = companyId;
        this.companyName = companyName;
        this.userId = userId;
        this.groupId = groupId;
        this.mapType = mapType;
        this.mapIcons = mapIcons;
        this.mapCaptions = mapCaptions;
        this.mapCluster = mapCluster;
        this.yandexMapKey = yandexMapKey;
        this.googleMapKey = googleMapKey;
        this.osmMapKey = osmMapKey;
    }
}
