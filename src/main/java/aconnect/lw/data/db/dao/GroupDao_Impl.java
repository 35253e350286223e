/*
 * Reads and writes groups, their subgroups and the group chosen in the settings row through Room.
 * Writes use an entity adapter or a shared statement inside a transaction that commits only when
 * no exception escapes. One-shot reads run a RoomSQLiteQuery through a cursor and release it.
 * getSubGroup and getGroupData return LiveData that query again whenever the invalidation tracker
 * reports a change to the tables they list. The chosen group is the group_id of the first settings
 * row, so updateSettings changes what getSubGroup, getGroupFromSettings and getGroupIdFromSettings
 * return.
 */
package aconnect.lw.data.db.dao;

import aconnect.lw.data.db.converters.ListConverter;
import aconnect.lw.data.db.entity.Group;
import aconnect.lw.data.db.entity.GroupOffice;
import aconnect.lw.data.db.entity.SubGroup;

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

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Room data access for the group_office and sub_group tables, the `group` view and the group id of
 * the settings row. Subgroup id lists are stored as text through ListConverter.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class GroupDao_Impl extends GroupDao {
  private final RoomDatabase __db;

  // Shared by the single and the list insert; the adapter compiles its statement once and reuses
  // it.
  private final EntityInsertionAdapter<GroupOffice> __insertionAdapterOfGroupOffice;

  private final EntityInsertionAdapter<SubGroup> __insertionAdapterOfSubGroup;

  private final EntityDeletionOrUpdateAdapter<GroupOffice> __updateAdapterOfGroupOffice;

  private final SharedSQLiteStatement __preparedStmtOfUpdateSettings;

  private final SharedSQLiteStatement __preparedStmtOfDeleteSubGroup;

  public GroupDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Groups sent again by the server replace the stored rows. The returned row id is the group id.
    this.__insertionAdapterOfGroupOffice = new EntityInsertionAdapter<GroupOffice>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `group_office` (`id`,`name`,`office_id`,`office_name`,`mb_groups`,`ts`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, GroupOffice value) {
        bindGroupOffice(stmt, value);
      }
    };
    this.__insertionAdapterOfSubGroup = new EntityInsertionAdapter<SubGroup>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `sub_group` (`id`,`group_id`,`name`,`agent_ids`,`car_ids`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SubGroup value) {
        // Both key columns are NOT NULL, so a null id or group id is stored as 0; for example, a
        // subgroup with no id in group 5 gets the key (5, 0) and replaces any row already there.
        stmt.bindLong(1, value.id == null ? 0 : value.id);
        stmt.bindLong(2, value.groupId == null ? 0 : value.groupId);
        if (value.name == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.name);
        }
        // A null list is passed to ListConverter as an empty list, so the converter is never
        // handed null.
        stmt.bindString(4, ListConverter.toString(value.agentIds == null ? new ArrayList<>() : value.agentIds));
        stmt.bindString(5, ListConverter.toString(value.carIds == null ? new ArrayList<>() : value.carIds));
      }
    };
    this.__updateAdapterOfGroupOffice = new EntityDeletionOrUpdateAdapter<GroupOffice>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `group_office` SET `id` = ?,`name` = ?,`office_id` = ?,`office_name` = ?,`mb_groups` = ?,`ts` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, GroupOffice value) {
        bindGroupOffice(stmt, value);
        // Positions 1 to 6 carry the new values and 7 the key, the same id, so the row keeps its
        // id; a null id binds NULL, which id = ? never matches, so nothing is updated.
        if (value.id == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.id);
        }
      }
    };
    this.__preparedStmtOfUpdateSettings = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // No WHERE clause: every settings row gets the group.
        return "update settings set group_id = ?";
      }
    };
    this.__preparedStmtOfDeleteSubGroup = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "delete from sub_group where group_id = ?";
      }
    };
  }

  // Binds positions 1 to 6 in the column order that the insert and update queries share; each null
  // field becomes SQL NULL.
  private static void bindGroupOffice(SupportSQLiteStatement stmt, GroupOffice value) {
    if (value.id == null) {
      stmt.bindNull(1);
    } else {
      stmt.bindLong(1, value.id);
    }
    if (value.name == null) {
      stmt.bindNull(2);
    } else {
      stmt.bindString(2, value.name);
    }
    if (value.officeId == null) {
      stmt.bindNull(3);
    } else {
      stmt.bindLong(3, value.officeId);
    }
    if (value.officeName == null) {
      stmt.bindNull(4);
    } else {
      stmt.bindString(4, value.officeName);
    }
    if (value.mbGroups == null) {
      stmt.bindNull(5);
    } else {
      stmt.bindString(5, value.mbGroups);
    }
    if (value.ts == null) {
      stmt.bindNull(6);
    } else {
      stmt.bindLong(6, value.ts);
    }
  }

  @Override
  public long insert(final GroupOffice obj) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfGroupOffice.insertAndReturnId(obj);
      // Reached only when the insert did not throw; otherwise endTransaction rolls the insert
      // back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Long> insert(final List<GroupOffice> groupOffices) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Ids come back in the order of the list, and all rows commit or none do.
      List<Long> _result = __insertionAdapterOfGroupOffice.insertAndReturnIdsList(groupOffices);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long insertSubGroup(final SubGroup subGroupList) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfSubGroup.insertAndReturnId(subGroupList);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final GroupOffice obj) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the number of rows changed; that number is dropped here.
      __updateAdapterOfGroupOffice.handle(obj);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final List<GroupOffice> obj) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfGroupOffice.handleMultiple(obj);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Wraps the base-class logic in one transaction, so groups, subgroups and the settings row are
  // written together.
  @Override
  public Integer insertGroups(final List<aconnect.lw.data.api.dto.GroupDto.MB2Group> mb2Groups) {
    // If the base method throws, setTransactionSuccessful is skipped and endTransaction undoes
    // every write made inside it.
    __db.beginTransaction();
    try {
      Integer _result = super.insertGroups(mb2Groups);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateSettings(final Integer group) {
    __db.assertNotSuspendingTransaction();
    // The statement comes from the shared holder and must go back through release, which the
    // finally block does even when the update throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateSettings.acquire();
    // A null group stores NULL; car_view, getSubGroup and getGroupFromSettings then find nothing,
    // and the settings update trigger gives each user a NULL groupId.
    if (group == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindLong(1, group);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateSettings.release(_stmt);
    }
  }

  @Override
  public void deleteSubGroup(final int groupId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteSubGroup.acquire();
    _stmt.bindLong(1, groupId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteSubGroup.release(_stmt);
    }
  }

  @Override
  public Long getMaxTs() {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select max(ts) from group_office", 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // MAX over an empty table yields one row holding NULL, so null is returned then; moveToFirst
      // guards the case of no row.
      return _cursor.moveToFirst() && !_cursor.isNull(0) ? _cursor.getLong(0) : null;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Reads the first column of the first row as an Integer, giving null when there is no row or the
  // value is NULL, and releases the statement afterwards.
  private Integer queryInteger(final String _sql) {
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

  @Override
  public Integer getGroupIdFromSettings() {
    // Null when settings is empty or its group_id is NULL; only the first row is read.
    return queryInteger("select group_id from settings limit 1");
  }

  @Override
  public Integer getFirstGroupId() {
    // The smallest group id, or null when there are no groups.
    return queryInteger("select id from group_office order by id limit 1");
  }

  // The subgroups of the group chosen in settings; a change of either table re-runs the query.
  @Override
  public LiveData<List<SubGroup>> getSubGroup() {
    // The subquery takes the first settings row; with no row it yields NULL and the list is empty.
    final String _sql = "select * from sub_group where group_id = (select group_id from settings limit 1) order by id";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // false means the query is not wrapped in a transaction. The statement is kept and run again
    // on each change, so it is released only in finalize.
    return __db.getInvalidationTracker().createLiveData(new String[]{"sub_group", "settings"}, false, new Callable<List<SubGroup>>() {
      @Override
      public List<SubGroup> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "group_id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfAgentIds = CursorUtil.getColumnIndexOrThrow(_cursor, "agent_ids");
          final int _cursorIndexOfCarIds = CursorUtil.getColumnIndexOrThrow(_cursor, "car_ids");
          final List<SubGroup> _result = new ArrayList<SubGroup>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            // The id is read as a long and group_id as an int; the id lists are parsed back by
            // ListConverter.
            _result.add(new SubGroup(_cursor.getLong(_cursorIndexOfId),
                _cursor.getInt(_cursorIndexOfGroupId),
                _cursor.getString(_cursorIndexOfName),
                ListConverter.fromString(_cursor.getString(_cursorIndexOfAgentIds)),
                ListConverter.fromString(_cursor.getString(_cursorIndexOfCarIds))));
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
  public LiveData<List<Group>> getGroupData() {
    final String _sql = "select * from `group` order by name";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Observing the view name works because the tracker maps `group` to group_office.
    return __db.getInvalidationTracker().createLiveData(new String[]{"group"}, false, new Callable<List<Group>>() {
      @Override
      public List<Group> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final List<Group> _result = new ArrayList<Group>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            // Rows come ordered by name, and SQLite sorts a NULL name first.
            _result.add(new Group(_cursor.getInt(_cursorIndexOfId), _cursor.getString(_cursorIndexOfName)));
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

  // Maps the first row to a GroupOffice, or returns null when there is none; it releases the
  // statement it is given, so each caller hands over a fresh one.
  private GroupOffice queryGroupOffice(final RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      if (!_cursor.moveToFirst()) {
        return null;
      }
      final int _cursorIndexOfOfficeId = CursorUtil.getColumnIndexOrThrow(_cursor, "office_id");
      final int _cursorIndexOfTs = CursorUtil.getColumnIndexOrThrow(_cursor, "ts");
      // office_id and ts keep NULL as null; the string columns come back as null through
      // getString.
      return new GroupOffice(_cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "id")),
          _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "name")),
          _cursor.isNull(_cursorIndexOfOfficeId) ? null : _cursor.getInt(_cursorIndexOfOfficeId),
          _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "office_name")),
          _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "mb_groups")),
          _cursor.isNull(_cursorIndexOfTs) ? null : _cursor.getLong(_cursorIndexOfTs));
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public GroupOffice getGroupById(final int id) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select * from group_office where id = ?", 1);
    _statement.bindLong(1, id);
    return queryGroupOffice(_statement);
  }

  @Override
  public GroupOffice getGroupFromSettings() {
    // Joins the settings group_id to its group; null if settings is empty, its group is NULL or no
    // such group is stored.
    return queryGroupOffice(RoomSQLiteQuery.acquire("select g.* from group_office g join settings s on g.id = s.group_id limit 1", 0));
  }

  // No converter instance has to be supplied for this DAO; ListConverter is called directly.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
