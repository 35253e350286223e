/*
 * Room table row for a group, with a non-null final integer id as primary key and a composite
 * index over id and name.
 */
package aconnect.lw.data.db.entity;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

@Entity(indices = {@Index({"id", "name"})})
public class Group {
    @PrimaryKey
    @NonNull
    @ColumnInfo(name = "id")
    public final Integer id;
    @ColumnInfo(name = "name")
    public final String name;

    public Group(@NonNull Integer id, String name) {
        this.id = id;
        this.name = name;
    }
}
