/*
 * Implements SettingsDao on Room. Each of the five setters binds its value into a reusable
 * prepared UPDATE and runs it inside a database transaction. getSettingsExt returns LiveData that
 * reruns a join query whenever the settings or group_office table changes. getSettings runs one
 * blocking query and maps the first row into a Settings object. All methods share the
 * RoomDatabase, and each setter acquires its shared statement before use and releases it in a
 * finally block.
 */
package aconnect.lw.data.db.dao;

import aconnect.lw.data.db.entity.Settings;
import aconnect.lw.data.db.entity.SettingsExt;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class SettingsDao_Impl extends SettingsDao {
  // Database used by every method, both for its transactions and for its invalidation tracker.
  private final RoomDatabase __db;

  // One reusable compiled UPDATE per setter, created lazily by SharedSQLiteStatement from the SQL
  // that createQuery returns.
  private final SharedSQLiteStatement __preparedStmtOfSetGroup;

  private final SharedSQLiteStatement __preparedStmtOfSetMapType;

  private final SharedSQLiteStatement __preparedStmtOfSetMapIcons;

  private final SharedSQLiteStatement __preparedStmtOfSetMapCaptions;

  private final SharedSQLiteStatement __preparedStmtOfSetMapCluster;

  public SettingsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // The UPDATE statements have no WHERE clause, so each setter writes its value into every row
    // of settings; both getters read only the first row because of limit 1.
    this.__preparedStmtOfSetGroup = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "update settings set group_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfSetMapType = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "update settings set map_type = ?";
        return _query;
      }
    };
    this.__preparedStmtOfSetMapIcons = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "update settings set map_icons = ?";
        return _query;
      }
    };
    this.__preparedStmtOfSetMapCaptions = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "update settings set map_captions = ?";
        return _query;
      }
    };
    this.__preparedStmtOfSetMapCluster = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "update settings set map_cluster = ?";
        return _query;
      }
    };
  }

  @Override
  public void setGroup(final int value) {
    // Room check that fails if this blocking call is made inside a suspending (coroutine)
    // transaction.
    __db.assertNotSuspendingTransaction();
    // acquire reuses the compiled statement when it is free and builds a new one when it is
    // already in use.
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetGroup.acquire();
    // Binds index 1, the only placeholder in the UPDATE; the int widens to the long that SQLite
    // stores.
    _stmt.bindLong(1, value);
    // Writing through Room's transaction lets the invalidation tracker see the change to settings,
    // so observers of getSettingsExt receive a new value after commit.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      // Without this mark, endTransaction rolls the update back.
      __db.setTransactionSuccessful();
    } finally {
      // Runs even when the update throws, so the transaction always ends and the statement goes
      // back to the shared slot; if release were skipped, later acquire calls would keep building
      // fresh statements.
      __db.endTransaction();
      __preparedStmtOfSetGroup.release(_stmt);
    }
  }

  @Override
  public void setMapType(final String value) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetMapType.acquire();
    // bindString cannot take null, so a null map type is stored as SQL NULL instead.
    if (value == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, value);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfSetMapType.release(_stmt);
    }
  }

  @Override
  public void setMapIcons(final int value) {
    // Same acquire, bind, transaction and release order as setGroup, applied to map_icons.
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetMapIcons.acquire();
    _stmt.bindLong(1, value);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfSetMapIcons.release(_stmt);
    }
  }

  @Override
  public void setMapCaptions(final int value) {
    // Same sequence as setGroup, applied to map_captions.
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetMapCaptions.acquire();
    _stmt.bindLong(1, value);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfSetMapCaptions.release(_stmt);
    }
  }

  @Override
  public void setMapCluster(final int value) {
    // Same sequence as setGroup, applied to map_cluster.
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetMapCluster.acquire();
    _stmt.bindLong(1, value);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfSetMapCluster.release(_stmt);
    }
  }

  @Override
  public LiveData<SettingsExt> getSettingsExt() {
    // The left join keeps the settings row even when group_id matches no group_office row;
    // group_name is then NULL, because concatenation with NULL yields NULL in SQLite. Example:
    // office_name North and name Team A give "North, Team A".
    final String _sql = "select a.id, a.company_id, a.company_name, a.user_id, a.group_id, a.map_type, a.map_icons, a.map_captions, a.map_cluster, b.office_name||', '||b.name as group_name, a.yandex_map_key, a.google_map_key, a.osm_map_key from settings a left join group_office b on a.group_id = b.id limit 1";
    // The query has no placeholders, so zero arguments are bound.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Room watches both joined tables; while the LiveData is active it reruns the callable after
    // any committed change to either table. The false flag means the query is not wrapped in a
    // transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"settings","group_office"}, false, new Callable<SettingsExt>() {
      @Override
      public SettingsExt call() throws Exception {
        // Each rerun opens a new cursor on the same statement object, so the statement must stay
        // alive as long as the LiveData does.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final SettingsExt _result;
          // If settings is empty the LiveData emits null, so observers must handle a missing row.
          if(_cursor.moveToFirst()) {
            _result = new SettingsExt();
            // Columns are read by fixed position, 0 to 12, in the order of the select list;
            // reordering or inserting select columns requires shifting every index below.
            if (_cursor.isNull(0)) {
              _result.id = null;
            } else {
              _result.id = _cursor.getInt(0);
            }
            if (_cursor.isNull(1)) {
              _result.companyId = null;
            } else {
              _result.companyId = _cursor.getInt(1);
            }
            if (_cursor.isNull(2)) {
              _result.companyName = null;
            } else {
              _result.companyName = _cursor.getString(2);
            }
            if (_cursor.isNull(3)) {
              _result.userId = null;
            } else {
              _result.userId = _cursor.getString(3);
            }
            if (_cursor.isNull(4)) {
              _result.groupId = null;
            } else {
              _result.groupId = _cursor.getInt(4);
            }
            if (_cursor.isNull(5)) {
              _result.mapType = null;
            } else {
              _result.mapType = _cursor.getString(5);
            }
            if (_cursor.isNull(6)) {
              _result.mapIcons = null;
            } else {
              _result.mapIcons = _cursor.getInt(6);
            }
            if (_cursor.isNull(7)) {
              _result.mapCaptions = null;
            } else {
              _result.mapCaptions = _cursor.getInt(7);
            }
            if (_cursor.isNull(8)) {
              _result.mapCluster = null;
            } else {
              _result.mapCluster = _cursor.getInt(8);
            }
            if (_cursor.isNull(9)) {
              _result.groupName = null;
            } else {
              _result.groupName = _cursor.getString(9);
            }
            if (_cursor.isNull(10)) {
              _result.yandexMapKey = null;
            } else {
              _result.yandexMapKey = _cursor.getString(10);
            }
            if (_cursor.isNull(11)) {
              _result.googleMapKey = null;
            } else {
              _result.googleMapKey = _cursor.getString(11);
            }
            if (_cursor.isNull(12)) {
              _result.osmMapKey = null;
            } else {
              _result.osmMapKey = _cursor.getString(12);
            }
          } else {
            // No row found, so the emitted value is null rather than an object with empty fields.
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The statement is released only when this callable is garbage-collected, not after each
        // call, because the LiveData may still rerun the query.
        _statement.release();
      }
    });
  }

  @Override
  public Settings getSettings() {
    // select * gives no fixed column order, so the code below looks columns up by name. This query
    // has no group_name, unlike getSettingsExt.
    final String _sql = "select * from settings limit 1";
    // The query has no placeholders, so zero arguments are bound.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Same Room check as in the setters; this read blocks the calling thread.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // getColumnIndexOrThrow throws if the table lacks any of these twelve columns, so a renamed
      // column fails here instead of returning silently wrong data.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfCompanyId = CursorUtil.getColumnIndexOrThrow(_cursor, "company_id");
      final int _cursorIndexOfCompanyName = CursorUtil.getColumnIndexOrThrow(_cursor, "company_name");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "group_id");
      final int _cursorIndexOfMapType = CursorUtil.getColumnIndexOrThrow(_cursor, "map_type");
      final int _cursorIndexOfMapIcons = CursorUtil.getColumnIndexOrThrow(_cursor, "map_icons");
      final int _cursorIndexOfMapCaptions = CursorUtil.getColumnIndexOrThrow(_cursor, "map_captions");
      final int _cursorIndexOfMapCluster = CursorUtil.getColumnIndexOrThrow(_cursor, "map_cluster");
      final int _cursorIndexOfYandexMapKey = CursorUtil.getColumnIndexOrThrow(_cursor, "yandex_map_key");
      final int _cursorIndexOfGoogleMapKey = CursorUtil.getColumnIndexOrThrow(_cursor, "google_map_key");
      final int _cursorIndexOfOsmMapKey = CursorUtil.getColumnIndexOrThrow(_cursor, "osm_map_key");
      final Settings _result;
      // An empty settings table makes this method return null.
      if(_cursor.moveToFirst()) {
        final Integer _tmpId;
        // Each nullable column becomes a null Integer or String instead of 0 or an empty string,
        // so absent values stay distinguishable.
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getInt(_cursorIndexOfId);
        }
        final Integer _tmpCompanyId;
        if (_cursor.isNull(_cursorIndexOfCompanyId)) {
          _tmpCompanyId = null;
        } else {
          _tmpCompanyId = _cursor.getInt(_cursorIndexOfCompanyId);
        }
        final String _tmpCompanyName;
        if (_cursor.isNull(_cursorIndexOfCompanyName)) {
          _tmpCompanyName = null;
        } else {
          _tmpCompanyName = _cursor.getString(_cursorIndexOfCompanyName);
        }
        final String _tmpUserId;
        if (_cursor.isNull(_cursorIndexOfUserId)) {
          _tmpUserId = null;
        } else {
          _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        }
        final Integer _tmpGroupId;
        if (_cursor.isNull(_cursorIndexOfGroupId)) {
          _tmpGroupId = null;
        } else {
          _tmpGroupId = _cursor.getInt(_cursorIndexOfGroupId);
        }
        final String _tmpMapType;
        if (_cursor.isNull(_cursorIndexOfMapType)) {
          _tmpMapType = null;
        } else {
          _tmpMapType = _cursor.getString(_cursorIndexOfMapType);
        }
        final Integer _tmpMapIcons;
        if (_cursor.isNull(_cursorIndexOfMapIcons)) {
          _tmpMapIcons = null;
        } else {
          _tmpMapIcons = _cursor.getInt(_cursorIndexOfMapIcons);
        }
        final Integer _tmpMapCaptions;
        if (_cursor.isNull(_cursorIndexOfMapCaptions)) {
          _tmpMapCaptions = null;
        } else {
          _tmpMapCaptions = _cursor.getInt(_cursorIndexOfMapCaptions);
        }
        final Integer _tmpMapCluster;
        if (_cursor.isNull(_cursorIndexOfMapCluster)) {
          _tmpMapCluster = null;
        } else {
          _tmpMapCluster = _cursor.getInt(_cursorIndexOfMapCluster);
        }
        final String _tmpYandexMapKey;
        if (_cursor.isNull(_cursorIndexOfYandexMapKey)) {
          _tmpYandexMapKey = null;
        } else {
          _tmpYandexMapKey = _cursor.getString(_cursorIndexOfYandexMapKey);
        }
        final String _tmpGoogleMapKey;
        if (_cursor.isNull(_cursorIndexOfGoogleMapKey)) {
          _tmpGoogleMapKey = null;
        } else {
          _tmpGoogleMapKey = _cursor.getString(_cursorIndexOfGoogleMapKey);
        }
        final String _tmpOsmMapKey;
        if (_cursor.isNull(_cursorIndexOfOsmMapKey)) {
          _tmpOsmMapKey = null;
        } else {
          _tmpOsmMapKey = _cursor.getString(_cursorIndexOfOsmMapKey);
        }
        // The argument order must match the Settings constructor exactly, since adjacent Integer
        // and String parameters would swap silently.
        _result = new Settings(_tmpId,_tmpCompanyId,_tmpCompanyName,_tmpUserId,_tmpGroupId,_tmpMapType,_tmpMapIcons,_tmpMapCaptions,_tmpMapCluster,_tmpYandexMapKey,_tmpGoogleMapKey,_tmpOsmMapKey);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // A one-shot query, so the cursor is closed and the statement released right away, unlike
      // the LiveData query above.
      _cursor.close();
      _statement.release();
    }
  }

  // No type converters are needed, because every mapped column is a plain Integer or String.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
