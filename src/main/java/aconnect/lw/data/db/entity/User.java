package aconnect.lw.data.db.entity;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

/**
 * The logged-in user. companyId and groupId are filled by the database from the settings row
 * (see Db_Impl), so the userView view can join the user to the current group.
 */
@Entity
public class User {
    @PrimaryKey
    @NonNull
    @ColumnInfo(name = "id")
    public String id;
    @ColumnInfo(name = "login")
    public String login;
    @ColumnInfo(name = "name")
    public String name;
    @ColumnInfo(name = "companyId")
    public Integer companyId;
    @ColumnInfo(name = "groupId")
    public Integer groupId;

    public User(@NonNull String id, String login, String name, Integer companyId, Integer groupId) {
        this.id = id;
        this.login = login;
        this.name = name;
        this.companyId = companyId;
        this.groupId = groupId;
    }

    @Ignore
    public User(@NonNull String id, String login, String name) {
        this(id, login, name, null, null);
    }
}
