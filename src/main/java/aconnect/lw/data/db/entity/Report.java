/*
 * Room table row describing a report: a non-null string id as primary key, a display name, a file
 * name and a creation time stored as a Long.
 */
package aconnect.lw.data.db.entity;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity
public class Report {
    @PrimaryKey
    @NonNull
    public String id;
    @ColumnInfo(name = "name")
    public String name;
    @ColumnInfo(name = "file_name")
    public String fileName;
    @ColumnInfo(name = "created")
    public Long created;

    public Report(@NonNull String id, String name, String fileName, Long created) {
        this.id = id;
        this.name = name;
        this.fileName = fileName;
        this.created = created;
    }
}
