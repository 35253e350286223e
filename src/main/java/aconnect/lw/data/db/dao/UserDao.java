/*
 * Keeps the stored user and the single settings row in step with a login result, and wipes the
 * cached data when the company changes. saveAuthResult reads the current settings, works out which
 * group to keep, writes the user, and then either inserts default settings or updates the existing
 * row.
 */
package aconnect.lw.data.db.dao;

import aconnect.lw.data.db.entity.Settings;
import aconnect.lw.data.db.entity.User;
import aconnect.lw.data.db.view.UserData;
import aconnect.lw.data.model.AuthResult;
import aconnect.lw.data.model.MapType;
import aconnect.lw.utils.Const;

import androidx.lifecycle.LiveData;

public abstract class UserDao implements BaseDao<User> {
    public abstract long insertUser(User user);

    public abstract void insertSettings(Settings settings);

    /**
     * Example: stored company 5 with group 12 and a login for company 7 runs clear and stores
     * group 0. The same company keeps group 12. With no row, the first group is taken, or 0 if
     * there is none.
     */
    public void saveAuthResult(AuthResult authResult) {
        Settings settings = getSettings();
        Integer groupId;
        // When the row has no group, the first group is used without comparing companies, so clear
        // is not called on this path.
        if(settings == null || settings.groupId == null) {
            groupId = getFirstGroupId();
        }
        else
        // a different company invalidates all cached data
        if(settings.companyId != authResult.companyId) {
            clear();
            groupId = null;
        } else groupId = settings.groupId;
        // Normalises a missing group to 0 before either write.
        if(groupId == null) groupId = 0;

        insertUser(new User(authResult.userId,authResult.userLogin,authResult.userName));
        if(settings == null) {
            // Default map type is GOOGLE only when a non-empty Google key arrived, otherwise OSM;
            // icons start at 1, captions at 0 and cluster at 1, and null keys are stored as empty
            // strings.
            settings = new Settings(Const.SETTINGS_ID, authResult.companyId, authResult.companyName, authResult.userId, groupId,
                    authResult.googleMapKey != null && !authResult.googleMapKey.isEmpty() ? MapType.GOOGLE.name() : MapType.OSM.name(),
                    1,
                    0,
                    1,
                    authResult.yandexMapKey != null ? authResult.yandexMapKey : "",
                    authResult.googleMapKey != null ? authResult.googleMapKey : "",
                    authResult.osmMapKey != null ? authResult.osmMapKey : ""
            );
            insertSettings(settings);
        }
        else
            updateSettings(authResult.companyId, authResult.companyName, authResult.userId, groupId,
                    authResult.yandexMapKey != null ? authResult.yandexMapKey : "",
                    authResult.googleMapKey != null ? authResult.googleMapKey : "",
                    authResult.osmMapKey != null ? authResult.osmMapKey : "");
    }

    /**
     * Deletes the user and the cached groups, subgroups, cars, agents and points, then resets the
     * identity and key fields of settings to 0 or empty; the settings row itself and its map
     * choices remain.
     */
    public void clear() {
        deleteUser();
        deleteSubGroups();
        deleteGroups();
        deleteCars();
        deleteAgents();
        deletePoints();
        updateSettings(0,"","",0,"","","");
    }

    public abstract LiveData<UserData> getUser();

    public abstract void deleteUser();

    public abstract void deleteSubGroups();

    public abstract void deleteGroups();

    public abstract void deleteCars();

    public abstract void deleteAgents();

    public abstract void deletePoints();

    public abstract void updateSettings(Integer companyId, String companyName, String userId, Integer groupId, String yandexMapKey, String googleMapKey, String osmMapKey);

    public abstract Settings getSettings();

    public abstract Integer getFirstGroupId();
}
