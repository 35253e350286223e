/*
 * Implements AgentDao on a Room database. One insertion adapter writes agents inside a
 * transaction, and one query reads the largest ts. Both methods run the database's
 * suspending-transaction check before touching it, and both do their work on the calling thread.
 */
package aconnect.lw.data.db.dao;

import aconnect.lw.data.db.entity.Agent;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AgentDao_Impl extends AgentDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Agent> __insertionAdapterOfAgent;

  public AgentDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // The adapter binds each agent in a list into the same insert statement in turn.
    this.__insertionAdapterOfAgent = new EntityInsertionAdapter<Agent>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means an agent that clashes with an existing row's key or unique constraint
        // replaces that row instead of failing.
        return "INSERT OR REPLACE INTO `agent` (`id`,`user_id`,`group_id`,`name`,`dev_id`,`x_dat`,`op`,`ts`) VALUES (?,?,?,?,?,?,?,?)";
      }

      // Parameter positions 1 to 8 follow the column list in the query, so reordering columns
      // requires renumbering these binds. Each null field is stored as SQL NULL.
      @Override
      public void bind(SupportSQLiteStatement stmt, Agent value) {
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.id);
        }
        if (value.userId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.userId);
        }
        if (value.groupId == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.groupId);
        }
        if (value.name == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.name);
        }
        if (value.devId == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.devId);
        }
        if (value.xDat == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.xDat);
        }
        if (value.op == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.op);
        }
        if (value.ts == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.ts);
        }
      }
    };
  }

  // All agents are written in a single transaction. If any insert throws, setTransactionSuccessful
  // is skipped and endTransaction rolls the whole batch back.
  @Override
  public void insertOrUpdateAgents(final List<Agent> agents) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfAgent.insert(agents);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Returns null when the table is empty or every ts is NULL, since max() then yields one NULL
  // row. Otherwise it returns the largest ts, for example 1700 from rows with ts 900 and 1700.
  @Override
  public Long getMaxTs() {
    final String _sql = "select max(ts) from agent";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final Long _result;
      if(_cursor.moveToFirst()) {
        if (_cursor.isNull(0)) {
          _result = null;
        } else {
          _result = _cursor.getLong(0);
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query released even when reading fails.
      _cursor.close();
      _statement.release();
    }
  }

  // No type converters are needed because every bound value is a plain string or number.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
