/*
 * Room view named userView that lists users with their group through an inner join, so users whose
 * groupId matches no group row are left out. The group table name is quoted with backticks because
 * group is an SQL keyword.
 */
package aconnect.lw.data.db.view;

import androidx.room.ColumnInfo;
import androidx.room.DatabaseView;

@DatabaseView(value = "SELECT u.id, u.login, u.name, u.companyId, c.name as companyName, u.groupId, c.name as groupName FROM user u INNER JOIN `group` c on u.groupId = c.id", viewName = "userView")
@SuppressWarnings("all")
public class UserData {
    @ColumnInfo(name = "id")
    public String id;
    @ColumnInfo(name = "login")
    public String login;
    @ColumnInfo(name = "name")
    public String name;
    @ColumnInfo(name = "companyId")
    public Integer companyId;
    @ColumnInfo(name = "companyName")
    public String companyName;
    @ColumnInfo(name = "groupId")
    public Integer groupId;
    @ColumnInfo(name = "groupName")
    public String groupName;
}
