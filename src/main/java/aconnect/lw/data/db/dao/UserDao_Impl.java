/*
 * Stores the logged-in user and the settings row through Room and exposes them for reading. Writes
 * go through entity adapters or shared statements built in the constructor. The delete helpers
 * empty the user, group, subgroup, car, agent and last-point tables one at a time. Database
 * triggers tie the two main tables together: writing settings copies its company and group into
 * each user row, and inserting a user copies them from settings. getUser's userView row therefore
 * depends on both settings and the stored groups.
 */
package aconnect.lw.data.db.dao;

import aconnect.lw.data.db.entity.Settings;
import aconnect.lw.data.db.entity.User;
import aconnect.lw.data.db.view.UserData;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Room data access for the user and settings tables and the userView view. Each write runs in its
 * own transaction.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class UserDao_Impl extends UserDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<User> __insertionAdapterOfUser;

  private final EntityInsertionAdapter<Settings> __insertionAdapterOfSettings;

  private final EntityDeletionOrUpdateAdapter<User> __updateAdapterOfUser;

  private final SharedSQLiteStatement __preparedStmtOfDeleteUser;

  private final SharedSQLiteStatement __preparedStmtOfDeleteSubGroups;

  private final SharedSQLiteStatement __preparedStmtOfDeleteGroups;

  private final SharedSQLiteStatement __preparedStmtOfDeleteCars;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAgents;

  private final SharedSQLiteStatement __preparedStmtOfDeletePoints;

  private final SharedSQLiteStatement __preparedStmtOfUpdateSettings;

  public UserDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // A user logging in again replaces the stored row; the database then copies company and group
    // from the settings row into it.
    this.__insertionAdapterOfUser = new EntityInsertionAdapter<User>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `user` (`id`,`login`,`name`,`companyId`,`groupId`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, User value) {
        // companyId and groupId are written as given, but the after-insert trigger overwrites
        // them; with no settings row they end up NULL and getUser emits null.
        bindUser(stmt, value);
      }
    };
    this.__insertionAdapterOfSettings = new EntityInsertionAdapter<Settings>(__db) {
      @Override
      public String createQuery() {
        // Replacing a row with the same id counts as an insert, so the settings insert trigger
        // then gives every user row this row's company and group.
        return "INSERT OR REPLACE INTO `settings` (`id`,`company_id`,`company_name`,`user_id`,`group_id`,`map_type`,`map_icons`,`map_captions`,`map_cluster`,`yandex_map_key`,`google_map_key`,`osm_map_key`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Settings value) {
        stmt.bindLong(1, value.id);
        bindInteger(stmt, 2, value.companyId);
        bindString(stmt, 3, value.companyName);
        bindString(stmt, 4, value.userId);
        bindInteger(stmt, 5, value.groupId);
        bindString(stmt, 6, value.mapType);
        bindInteger(stmt, 7, value.mapIcons);
        bindInteger(stmt, 8, value.mapCaptions);
        bindInteger(stmt, 9, value.mapCluster);
        bindString(stmt, 10, value.yandexMapKey);
        bindString(stmt, 11, value.googleMapKey);
        bindString(stmt, 12, value.osmMapKey);
      }
    };
    this.__updateAdapterOfUser = new EntityDeletionOrUpdateAdapter<User>(__db) {
      @Override
      public String createQuery() {
        // Position 6 is the key, the same id as position 1. companyId and groupId are written as
        // given, and no trigger fires on user updates, so they stay until settings is written
        // again.
        return "UPDATE OR ABORT `user` SET `id` = ?,`login` = ?,`name` = ?,`companyId` = ?,`groupId` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, User value) {
        bindUser(stmt, value);
        stmt.bindString(6, value.id);
      }
    };
    this.__preparedStmtOfDeleteUser = sharedStatement(__db, "delete from user");
    this.__preparedStmtOfDeleteSubGroups = sharedStatement(__db, "delete from sub_group");
    this.__preparedStmtOfDeleteGroups = sharedStatement(__db, "delete from group_office");
    this.__preparedStmtOfDeleteCars = sharedStatement(__db, "delete from car");
    this.__preparedStmtOfDeleteAgents = sharedStatement(__db, "delete from agent");
    this.__preparedStmtOfDeletePoints = sharedStatement(__db, "delete from last_point");
    this.__preparedStmtOfUpdateSettings = sharedStatement(__db, "update settings set company_id = ?, company_name = ?, user_id = ?, group_id = ?, yandex_map_key = ?, google_map_key = ?, osm_map_key = ?");
  }

  // Wraps a fixed query in a SharedSQLiteStatement, which compiles it once and hands the same
  // statement out whenever it is not in use.
  private static SharedSQLiteStatement sharedStatement(RoomDatabase db, final String query) {
    return new SharedSQLiteStatement(db) {
      @Override
      public String createQuery() {
        return query;
      }
    };
  }

  private static void bindUser(SupportSQLiteStatement stmt, User value) {
    // The id is bound with bindString, which rejects null, so a user needs an id; the key column
    // is NOT NULL.
    stmt.bindString(1, value.id);
    bindString(stmt, 2, value.login);
    bindString(stmt, 3, value.name);
    bindInteger(stmt, 4, value.companyId);
    bindInteger(stmt, 5, value.groupId);
  }

  // These two helpers bind SQL NULL for a null value, since bindString rejects null and unboxing a
  // null Integer would throw.
  private static void bindString(SupportSQLiteStatement stmt, int index, String value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, value);
    }
  }

  private static void bindInteger(SupportSQLiteStatement stmt, int index, Integer value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindLong(index, value);
    }
  }

  @Override
  public long insert(final User obj) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The returned value is the SQLite rowid; the table's key is the text id, so the two differ.
      long _result = __insertionAdapterOfUser.insertAndReturnId(obj);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Long> insert(final List<User> obj) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      List<Long> _result = __insertionAdapterOfUser.insertAndReturnIdsList(obj);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long insertUser(final User user) {
    // Behaves exactly like insert(User), with the same trigger effects.
    return insert(user);
  }

  @Override
  public void insertSettings(final Settings settings) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfSettings.insert(settings);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final User obj) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfUser.handle(obj);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final List<User> obj) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfUser.handleMultiple(obj);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Runs one shared statement whose arguments are already bound, in its own transaction.
  private void execute(SharedSQLiteStatement shared, SupportSQLiteStatement _stmt) {
    // Callers acquire and bind first; release in finally returns the statement for reuse even when
    // it throws.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      shared.release(_stmt);
    }
  }

  // Asserts before acquiring, as the other entry points do, then runs a statement that takes no
  // arguments.
  private void execute(SharedSQLiteStatement shared) {
    __db.assertNotSuspendingTransaction();
    execute(shared, shared.acquire());
  }

  // Each delete commits on its own, so calling several in a row is not one transaction and a
  // failure midway keeps the earlier deletes; after this one, getUser emits null.
  @Override
  public void deleteUser() {
    execute(__preparedStmtOfDeleteUser);
  }

  @Override
  public void deleteSubGroups() {
    execute(__preparedStmtOfDeleteSubGroups);
  }

  @Override
  public void deleteGroups() {
    // Emptying group_office also empties the `group` view, so userView leaves the user out and
    // getUser emits null.
    execute(__preparedStmtOfDeleteGroups);
  }

  @Override
  public void deleteCars() {
    execute(__preparedStmtOfDeleteCars);
  }

  @Override
  public void deleteAgents() {
    execute(__preparedStmtOfDeleteAgents);
  }

  @Override
  public void deletePoints() {
    execute(__preparedStmtOfDeletePoints);
  }

  @Override
  public void updateSettings(final Integer companyId, final String companyName, final String userId,
      final Integer groupId, final String yandexMapKey, final String googleMapKey, final String osmMapKey) {
    __db.assertNotSuspendingTransaction();
    // Updates every settings row and leaves map_type, map_icons, map_captions and map_cluster as
    // they were. The update trigger then copies companyId and groupId into each user; for example,
    // groupId 7 gives each user groupId 7, and userView shows the user if group 7 is stored.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateSettings.acquire();
    bindInteger(_stmt, 1, companyId);
    bindString(_stmt, 2, companyName);
    bindString(_stmt, 3, userId);
    bindInteger(_stmt, 4, groupId);
    bindString(_stmt, 5, yandexMapKey);
    bindString(_stmt, 6, googleMapKey);
    bindString(_stmt, 7, osmMapKey);
    execute(__preparedStmtOfUpdateSettings, _stmt);
  }

  // The header observes this: it re-runs when the user or the groups change.
  @Override
  public LiveData<UserData> getUser() {
    final String _sql = "select * from userView limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The statement stays for the LiveData's life, runs again on each change and is released in
    // finalize.
    return __db.getInvalidationTracker().createLiveData(new String[]{"userView"}, false, new Callable<UserData>() {
      @Override
      public UserData call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final UserData _result;
          // No row, because there is no user or the inner join finds no group, gives null.
          if(_cursor.moveToFirst()) {
            _result = new UserData();
            final int _cursorIndexOfCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "companyId");
            final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
            _result.id = _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "id"));
            _result.login = _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "login"));
            _result.name = _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "name"));
            // companyId and groupId keep NULL as null; the strings come back null through
            // getString.
            _result.companyId = _cursor.isNull(_cursorIndexOfCompanyId) ? null : _cursor.getInt(_cursorIndexOfCompanyId);
            _result.companyName = _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "companyName"));
            _result.groupId = _cursor.isNull(_cursorIndexOfGroupId) ? null : _cursor.getInt(_cursorIndexOfGroupId);
            _result.groupName = _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "groupName"));
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Settings getSettings() {
    // Only the first row is read; the result is null when the table is empty.
    final String _sql = "select * from settings limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final Settings _result;
      if(_cursor.moveToFirst()) {
        _result = new Settings(_cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "id")),
            getInteger(_cursor, "company_id"),
            _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "company_name")),
            _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "user_id")),
            getInteger(_cursor, "group_id"),
            _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "map_type")),
            getInteger(_cursor, "map_icons"),
            getInteger(_cursor, "map_captions"),
            getInteger(_cursor, "map_cluster"),
            _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "yandex_map_key")),
            _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "google_map_key")),
            _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "osm_map_key")));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Looks the column up by name and keeps SQL NULL as null instead of the 0 that getInt gives.
  private static Integer getInteger(Cursor _cursor, String column) {
    final int _index = CursorUtil.getColumnIndexOrThrow(_cursor, column);
    return _cursor.isNull(_index) ? null : _cursor.getInt(_index);
  }

  @Override
  public Integer getFirstGroupId() {
    // The smallest group id, or null when group_office is empty; this is the same query as
    // GroupDao_Impl.getFirstGroupId.
    final String _sql = "select id from group_office order by id limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      return _cursor.moveToFirst() && !_cursor.isNull(0) ? _cursor.getInt(0) : null;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Empty: no converter instance is needed for this DAO.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
