/*
 * Reads and writes cars and their last known positions in a SQLite database through Room: writes
 * go to the car and last_point tables, list and single-car reads come from the car_view view, and
 * two single values come from the settings table. The constructor builds four statement adapters
 * once. Each pairs an SQL string with a bind method that fills its placeholders from an entity's
 * fields. The write methods reuse these adapters inside a transaction that commits only if the
 * work finishes without throwing. Reads either return LiveData that re-runs a car_view query
 * whenever Room's invalidation tracker reports a change, or query on the calling thread and
 * release their statement at once. Each nullable field is written as SQL NULL when null and read
 * back as null when its column is NULL.
 */
package aconnect.lw.data.db.dao;

import aconnect.lw.data.db.entity.Car;
import aconnect.lw.data.db.entity.LastPoint;
import aconnect.lw.data.db.view.CarData;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Concrete implementation of the abstract CarDao. Every bind index and column name here is matched
 * by position or by literal name against the car, last_point and settings tables and the car_view
 * view, so a schema change must be mirrored in the SQL strings, the bind methods and the cursor
 * lookups together.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class CarDao_Impl extends CarDao {
  // Database handle shared by all adapters and queries; it owns the transactions opened by the
  // write methods and the invalidation tracker that drives the LiveData reads.
  private final RoomDatabase __db;

  // Plain-insert adapter used by both insert overloads; a row whose key already exists is skipped
  // rather than overwritten.
  private final EntityInsertionAdapter<Car> __insertionAdapterOfCar;

  // Overwriting-insert adapter, used only by insertOrUpdateCars.
  private final EntityInsertionAdapter<Car> __insertionAdapterOfCarOrReplace;

  // Adapter for last_point rows, which always overwrite an existing row with the same key.
  private final EntityInsertionAdapter<LastPoint> __insertionAdapterOfLastPoint;

  // Update adapter that locates the target row by its id and rewrites every column of it.
  private final EntityDeletionOrUpdateAdapter<Car> __updateAdapterOfCar;

  public CarDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Adapters hold only SQL text and binding logic, so they are created once per DAO instance and
    // shared by every call.
    this.__insertionAdapterOfCar = new EntityInsertionAdapter<Car>(__db) {
      @Override
      public String createQuery() {
        // OR IGNORE: on a primary or unique key conflict SQLite keeps the existing row and drops
        // the new one without an error. The 11 columns map to placeholders 1 to 11 in the order
        // listed.
        return "INSERT OR IGNORE INTO `car` (`id`,`group_id`,`agent_id`,`dev_id`,`driver`,`name`,`model`,`nomer`,`ts`,`first_name`,`last_name`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Car value) {
        // Placeholder indexes are 1-based and must follow the column order in createQuery. Boxed
        // fields are tested for null first, because passing a null Long or Integer to bindLong
        // would unbox it and throw NullPointerException; a null field becomes SQL NULL instead.
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.id);
        }
        if (value.groupId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.groupId);
        }
        if (value.agentId == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.agentId);
        }
        if (value.devId == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.devId);
        }
        if (value.driver == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.driver);
        }
        if (value.name == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.name);
        }
        if (value.model == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.model);
        }
        if (value.nomer == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.nomer);
        }
        if (value.ts == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, value.ts);
        }
        if (value.firstName == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.firstName);
        }
        if (value.lastName == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.lastName);
        }
      }
    };
    this.__insertionAdapterOfCarOrReplace = new EntityInsertionAdapter<Car>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE: a conflicting row is deleted and the new row inserted. Since all 11 columns
        // are supplied, a null field in the incoming Car overwrites a stored value with NULL
        // rather than keeping the old one.
        return "INSERT OR REPLACE INTO `car` (`id`,`group_id`,`agent_id`,`dev_id`,`driver`,`name`,`model`,`nomer`,`ts`,`first_name`,`last_name`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Car value) {
        // Same binding as the ignore adapter; the two must stay identical in order so the same Car
        // lands in the same columns under either conflict rule.
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.id);
        }
        if (value.groupId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.groupId);
        }
        if (value.agentId == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.agentId);
        }
        if (value.devId == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.devId);
        }
        if (value.driver == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.driver);
        }
        if (value.name == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.name);
        }
        if (value.model == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.model);
        }
        if (value.nomer == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.nomer);
        }
        if (value.ts == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, value.ts);
        }
        if (value.firstName == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.firstName);
        }
        if (value.lastName == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.lastName);
        }
      }
    };
    this.__insertionAdapterOfLastPoint = new EntityInsertionAdapter<LastPoint>(__db) {
      @Override
      public String createQuery() {
        // Overwrites any last_point row that conflicts on its key. The 17 placeholders follow the
        // listed column order, ending with ts at 16 and address at 17.
        return "INSERT OR REPLACE INTO `last_point` (`dev_id`,`dev_type`,`user_id`,`time`,`lon_x`,`lat_y`,`speed`,`course`,`height`,`sats`,`hdop`,`sparam`,`sensor`,`media`,`op`,`ts`,`address`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LastPoint value) {
        // Three bind kinds are mixed here: bindLong for integer columns, bindDouble for lon_x and
        // lat_y, and bindString for user_id, sparam, sensor, media and address. Changing a field's
        // Java type means changing its bind call too.
        if (value.devId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.devId);
        }
        if (value.devType == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.devType);
        }
        if (value.usrId == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.usrId);
        }
        if (value.time == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.time);
        }
        if (value.lonX == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindDouble(5, value.lonX);
        }
        if (value.latY == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindDouble(6, value.latY);
        }
        if (value.speed == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.speed);
        }
        if (value.course == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.course);
        }
        if (value.height == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, value.height);
        }
        if (value.sats == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, value.sats);
        }
        if (value.hdop == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, value.hdop);
        }
        if (value.sparam == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.sparam);
        }
        if (value.sensor == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.sensor);
        }
        if (value.media == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.media);
        }
        if (value.op == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindLong(15, value.op);
        }
        if (value.ts == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindLong(16, value.ts);
        }
        if (value.address == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.address);
        }
      }
    };
    this.__updateAdapterOfCar = new EntityDeletionOrUpdateAdapter<Car>(__db) {
      @Override
      public String createQuery() {
        // Twelve placeholders: 11 SET values followed by the id used in the WHERE clause. OR ABORT
        // makes a constraint violation throw and undo this statement, which then leaves the
        // surrounding transaction uncommitted.
        return "UPDATE OR ABORT `car` SET `id` = ?,`group_id` = ?,`agent_id` = ?,`dev_id` = ?,`driver` = ?,`name` = ?,`model` = ?,`nomer` = ?,`ts` = ?,`first_name` = ?,`last_name` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Car value) {
        // Positions 1 to 11 mirror the insert adapters. Because id is also in the SET list, an
        // update rewrites id with the same value it matched on.
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.id);
        }
        if (value.groupId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.groupId);
        }
        if (value.agentId == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.agentId);
        }
        if (value.devId == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.devId);
        }
        if (value.driver == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.driver);
        }
        if (value.name == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.name);
        }
        if (value.model == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.model);
        }
        if (value.nomer == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.nomer);
        }
        if (value.ts == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, value.ts);
        }
        if (value.firstName == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.firstName);
        }
        if (value.lastName == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.lastName);
        }
        // Position 12 feeds WHERE id = ?. A null id binds NULL here, and since NULL = NULL is not
        // true in SQL, no row matches, nothing is updated and no error is raised.
        if (value.id == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, value.id);
        }
      }
    };
  }

  @Override
  public long insert(final Car obj) {
    // Guards against running this blocking call inside a suspending Room transaction on this
    // thread, then wraps the insert in its own transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the new row id, or -1 when OR IGNORE skipped the row because its key already
      // existed.
      long _result = __insertionAdapterOfCar.insertAndReturnId(obj);
      // The success mark must come before endTransaction. If the insert throws, the mark is never
      // set and endTransaction in the finally block rolls the transaction back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Long> insert(final List<Car> list) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Ids come back in list order, one per Car, with -1 for each skipped duplicate. Example:
      // inserting cars with ids 5 and 7 when 5 already exists yields [-1, 7] if id is the row id.
      // All rows share one transaction, so a thrown error undoes the whole list.
      List<Long> _result = __insertionAdapterOfCar.insertAndReturnIdsList(list);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertOrUpdateCars(final List<Car> units) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Every Car in the list is replaced or inserted in one transaction. An empty list commits
      // nothing; a failure partway rolls back the rows already written in this call.
      __insertionAdapterOfCarOrReplace.insert(units);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertLastPoints(final List<LastPoint> lastPoints) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Writes all points under one transaction with replace semantics, so a repeated key keeps
      // only the last occurrence in the list.
      __insertionAdapterOfLastPoint.insert(lastPoints);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final Car obj) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the number of rows changed, which is discarded here; a Car whose id matches
      // no row changes nothing silently.
      __updateAdapterOfCar.handle(obj);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final List<Car> list) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Each Car is updated by its own id within one shared transaction, so either every update in
      // the list commits or none does.
      __updateAdapterOfCar.handleMultiple(list);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateCars(final List<Car> units) {
    // Runs the base CarDao implementation of updateCars inside one transaction, so every statement
    // it issues commits or rolls back together.
    __db.beginTransaction();
    try {
      // Any exception from the base method skips setTransactionSuccessful, and the finally block
      // then rolls back all of its writes.
      super.updateCars(units);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public LiveData<List<CarData>> getCarsData() {
    // Sorts by newest last_point_ts first. SQLite ranks NULL below every value, so cars with no
    // last_point_ts come last in this descending order.
    final String _sql = "select * from car_view order by last_point_ts desc";
    // The statement is taken from Room's pool with zero arguments and is kept for the LiveData's
    // lifetime rather than released after one run.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The LiveData is not run inside a transaction. Room re-runs the Callable off the main thread
    // whenever a table behind car_view is invalidated by a write, then posts the fresh list to
    // observers.
    return __db.getInvalidationTracker().createLiveData(new String[]{"car_view"}, false, new Callable<List<CarData>>() {
      @Override
      public List<CarData> call() throws Exception {
        // DBUtil.query runs the query without a cancellation signal and without the sync option.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are resolved by name once per run. getColumnIndexOrThrow throws
          // IllegalArgumentException if car_view lacks a name, so these strings must match the
          // view's columns.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "group_id");
          final int _cursorIndexOfAgentId = CursorUtil.getColumnIndexOrThrow(_cursor, "agent_id");
          final int _cursorIndexOfDevId = CursorUtil.getColumnIndexOrThrow(_cursor, "dev_id");
          final int _cursorIndexOfDriver = CursorUtil.getColumnIndexOrThrow(_cursor, "driver");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfModel = CursorUtil.getColumnIndexOrThrow(_cursor, "model");
          final int _cursorIndexOfNomer = CursorUtil.getColumnIndexOrThrow(_cursor, "nomer");
          final int _cursorIndexOfTs = CursorUtil.getColumnIndexOrThrow(_cursor, "ts");
          final int _cursorIndexOfFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "first_name");
          final int _cursorIndexOfLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "last_name");
          final int _cursorIndexOfDevType = CursorUtil.getColumnIndexOrThrow(_cursor, "dev_type");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
          final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
          final int _cursorIndexOfLonX = CursorUtil.getColumnIndexOrThrow(_cursor, "lon_x");
          final int _cursorIndexOfLatY = CursorUtil.getColumnIndexOrThrow(_cursor, "lat_y");
          final int _cursorIndexOfSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "speed");
          final int _cursorIndexOfCourse = CursorUtil.getColumnIndexOrThrow(_cursor, "course");
          final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
          final int _cursorIndexOfSats = CursorUtil.getColumnIndexOrThrow(_cursor, "sats");
          final int _cursorIndexOfHdop = CursorUtil.getColumnIndexOrThrow(_cursor, "hdop");
          final int _cursorIndexOfSparam = CursorUtil.getColumnIndexOrThrow(_cursor, "sparam");
          final int _cursorIndexOfSensor = CursorUtil.getColumnIndexOrThrow(_cursor, "sensor");
          final int _cursorIndexOfMedia = CursorUtil.getColumnIndexOrThrow(_cursor, "media");
          final int _cursorIndexOfOp = CursorUtil.getColumnIndexOrThrow(_cursor, "op");
          final int _cursorIndexOfLastPointTs = CursorUtil.getColumnIndexOrThrow(_cursor, "last_point_ts");
          final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
          // Pre-sizes the list to the row count so adding the rows never regrows it.
          final List<CarData> _result = new ArrayList<CarData>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final CarData _item;
            _item = new CarData();
            // The isNull check is needed because getInt returns 0 for a NULL column, which would
            // make a missing value indistinguishable from a real zero.
            if (_cursor.isNull(_cursorIndexOfId)) {
              _item.id = null;
            } else {
              _item.id = _cursor.getInt(_cursorIndexOfId);
            }
            if (_cursor.isNull(_cursorIndexOfGroupId)) {
              _item.groupId = null;
            } else {
              _item.groupId = _cursor.getInt(_cursorIndexOfGroupId);
            }
            if (_cursor.isNull(_cursorIndexOfAgentId)) {
              _item.agentId = null;
            } else {
              _item.agentId = _cursor.getInt(_cursorIndexOfAgentId);
            }
            if (_cursor.isNull(_cursorIndexOfDevId)) {
              _item.devId = null;
            } else {
              _item.devId = _cursor.getInt(_cursorIndexOfDevId);
            }
            if (_cursor.isNull(_cursorIndexOfDriver)) {
              _item.driver = null;
            } else {
              _item.driver = _cursor.getString(_cursorIndexOfDriver);
            }
            if (_cursor.isNull(_cursorIndexOfName)) {
              _item.name = null;
            } else {
              _item.name = _cursor.getString(_cursorIndexOfName);
            }
            if (_cursor.isNull(_cursorIndexOfModel)) {
              _item.model = null;
            } else {
              _item.model = _cursor.getString(_cursorIndexOfModel);
            }
            if (_cursor.isNull(_cursorIndexOfNomer)) {
              _item.nomer = null;
            } else {
              _item.nomer = _cursor.getString(_cursorIndexOfNomer);
            }
            if (_cursor.isNull(_cursorIndexOfTs)) {
              _item.ts = null;
            } else {
              _item.ts = _cursor.getLong(_cursorIndexOfTs);
            }
            if (_cursor.isNull(_cursorIndexOfFirstName)) {
              _item.firstName = null;
            } else {
              _item.firstName = _cursor.getString(_cursorIndexOfFirstName);
            }
            if (_cursor.isNull(_cursorIndexOfLastName)) {
              _item.lastName = null;
            } else {
              _item.lastName = _cursor.getString(_cursorIndexOfLastName);
            }
            if (_cursor.isNull(_cursorIndexOfDevType)) {
              _item.devType = null;
            } else {
              _item.devType = _cursor.getInt(_cursorIndexOfDevType);
            }
            if (_cursor.isNull(_cursorIndexOfUserId)) {
              _item.userId = null;
            } else {
              _item.userId = _cursor.getString(_cursorIndexOfUserId);
            }
            if (_cursor.isNull(_cursorIndexOfTime)) {
              _item.time = null;
            } else {
              _item.time = _cursor.getLong(_cursorIndexOfTime);
            }
            if (_cursor.isNull(_cursorIndexOfLonX)) {
              _item.lonX = null;
            } else {
              // Coordinates are read as doubles to match the bindDouble calls used when last_point
              // rows are written.
              _item.lonX = _cursor.getDouble(_cursorIndexOfLonX);
            }
            if (_cursor.isNull(_cursorIndexOfLatY)) {
              _item.latY = null;
            } else {
              _item.latY = _cursor.getDouble(_cursorIndexOfLatY);
            }
            if (_cursor.isNull(_cursorIndexOfSpeed)) {
              _item.speed = null;
            } else {
              _item.speed = _cursor.getInt(_cursorIndexOfSpeed);
            }
            if (_cursor.isNull(_cursorIndexOfCourse)) {
              _item.course = null;
            } else {
              _item.course = _cursor.getInt(_cursorIndexOfCourse);
            }
            if (_cursor.isNull(_cursorIndexOfHeight)) {
              _item.height = null;
            } else {
              _item.height = _cursor.getInt(_cursorIndexOfHeight);
            }
            if (_cursor.isNull(_cursorIndexOfSats)) {
              _item.sats = null;
            } else {
              _item.sats = _cursor.getInt(_cursorIndexOfSats);
            }
            if (_cursor.isNull(_cursorIndexOfHdop)) {
              _item.hdop = null;
            } else {
              _item.hdop = _cursor.getInt(_cursorIndexOfHdop);
            }
            if (_cursor.isNull(_cursorIndexOfSparam)) {
              _item.sparam = null;
            } else {
              _item.sparam = _cursor.getString(_cursorIndexOfSparam);
            }
            if (_cursor.isNull(_cursorIndexOfSensor)) {
              _item.sensor = null;
            } else {
              _item.sensor = _cursor.getString(_cursorIndexOfSensor);
            }
            if (_cursor.isNull(_cursorIndexOfMedia)) {
              _item.media = null;
            } else {
              _item.media = _cursor.getString(_cursorIndexOfMedia);
            }
            if (_cursor.isNull(_cursorIndexOfOp)) {
              _item.op = null;
            } else {
              _item.op = _cursor.getInt(_cursorIndexOfOp);
            }
            if (_cursor.isNull(_cursorIndexOfLastPointTs)) {
              _item.lastPointTs = null;
            } else {
              // last_point_ts is read as a long, the same column the query orders by.
              _item.lastPointTs = _cursor.getLong(_cursorIndexOfLastPointTs);
            }
            if (_cursor.isNull(_cursorIndexOfAddress)) {
              _item.address = null;
            } else {
              _item.address = _cursor.getString(_cursorIndexOfAddress);
            }
            _result.add(_item);
          }
          // An empty view yields an empty list, never null.
          return _result;
        } finally {
          // Closing in finally frees the cursor even when a column lookup throws.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The statement is released only when this Callable is garbage collected. It cannot be
        // released at the end of call because the LiveData reuses it on every re-run.
        _statement.release();
      }
    });
  }

  @Override
  public LiveData<CarData> getCarsData(final int carId) {
    // Fetches the view row for one car id; the result is null if no row matches.
    final String _sql = "select * from car_view where id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // carId is bound once at position 1 and stays bound, so every re-run of the LiveData queries
    // the same car.
    _statement.bindLong(_argIndex, carId);
    // Tracks the same car_view dependency as the list query, so any write to its underlying tables
    // re-runs this single-row query as well.
    return __db.getInvalidationTracker().createLiveData(new String[]{"car_view"}, false, new Callable<CarData>() {
      @Override
      public CarData call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "group_id");
          final int _cursorIndexOfAgentId = CursorUtil.getColumnIndexOrThrow(_cursor, "agent_id");
          final int _cursorIndexOfDevId = CursorUtil.getColumnIndexOrThrow(_cursor, "dev_id");
          final int _cursorIndexOfDriver = CursorUtil.getColumnIndexOrThrow(_cursor, "driver");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfModel = CursorUtil.getColumnIndexOrThrow(_cursor, "model");
          final int _cursorIndexOfNomer = CursorUtil.getColumnIndexOrThrow(_cursor, "nomer");
          final int _cursorIndexOfTs = CursorUtil.getColumnIndexOrThrow(_cursor, "ts");
          final int _cursorIndexOfFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "first_name");
          final int _cursorIndexOfLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "last_name");
          final int _cursorIndexOfDevType = CursorUtil.getColumnIndexOrThrow(_cursor, "dev_type");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
          final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
          final int _cursorIndexOfLonX = CursorUtil.getColumnIndexOrThrow(_cursor, "lon_x");
          final int _cursorIndexOfLatY = CursorUtil.getColumnIndexOrThrow(_cursor, "lat_y");
          final int _cursorIndexOfSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "speed");
          final int _cursorIndexOfCourse = CursorUtil.getColumnIndexOrThrow(_cursor, "course");
          final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
          final int _cursorIndexOfSats = CursorUtil.getColumnIndexOrThrow(_cursor, "sats");
          final int _cursorIndexOfHdop = CursorUtil.getColumnIndexOrThrow(_cursor, "hdop");
          final int _cursorIndexOfSparam = CursorUtil.getColumnIndexOrThrow(_cursor, "sparam");
          final int _cursorIndexOfSensor = CursorUtil.getColumnIndexOrThrow(_cursor, "sensor");
          final int _cursorIndexOfMedia = CursorUtil.getColumnIndexOrThrow(_cursor, "media");
          final int _cursorIndexOfOp = CursorUtil.getColumnIndexOrThrow(_cursor, "op");
          final int _cursorIndexOfLastPointTs = CursorUtil.getColumnIndexOrThrow(_cursor, "last_point_ts");
          final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
          final CarData _result;
          // Only the first row is read; if no row has this id, moveToFirst fails and observers
          // receive null.
          if(_cursor.moveToFirst()) {
            _result = new CarData();
            if (_cursor.isNull(_cursorIndexOfId)) {
              _result.id = null;
            } else {
              _result.id = _cursor.getInt(_cursorIndexOfId);
            }
            if (_cursor.isNull(_cursorIndexOfGroupId)) {
              _result.groupId = null;
            } else {
              _result.groupId = _cursor.getInt(_cursorIndexOfGroupId);
            }
            if (_cursor.isNull(_cursorIndexOfAgentId)) {
              _result.agentId = null;
            } else {
              _result.agentId = _cursor.getInt(_cursorIndexOfAgentId);
            }
            if (_cursor.isNull(_cursorIndexOfDevId)) {
              _result.devId = null;
            } else {
              _result.devId = _cursor.getInt(_cursorIndexOfDevId);
            }
            if (_cursor.isNull(_cursorIndexOfDriver)) {
              _result.driver = null;
            } else {
              _result.driver = _cursor.getString(_cursorIndexOfDriver);
            }
            if (_cursor.isNull(_cursorIndexOfName)) {
              _result.name = null;
            } else {
              _result.name = _cursor.getString(_cursorIndexOfName);
            }
            if (_cursor.isNull(_cursorIndexOfModel)) {
              _result.model = null;
            } else {
              _result.model = _cursor.getString(_cursorIndexOfModel);
            }
            if (_cursor.isNull(_cursorIndexOfNomer)) {
              _result.nomer = null;
            } else {
              _result.nomer = _cursor.getString(_cursorIndexOfNomer);
            }
            if (_cursor.isNull(_cursorIndexOfTs)) {
              _result.ts = null;
            } else {
              _result.ts = _cursor.getLong(_cursorIndexOfTs);
            }
            if (_cursor.isNull(_cursorIndexOfFirstName)) {
              _result.firstName = null;
            } else {
              _result.firstName = _cursor.getString(_cursorIndexOfFirstName);
            }
            if (_cursor.isNull(_cursorIndexOfLastName)) {
              _result.lastName = null;
            } else {
              _result.lastName = _cursor.getString(_cursorIndexOfLastName);
            }
            if (_cursor.isNull(_cursorIndexOfDevType)) {
              _result.devType = null;
            } else {
              _result.devType = _cursor.getInt(_cursorIndexOfDevType);
            }
            if (_cursor.isNull(_cursorIndexOfUserId)) {
              _result.userId = null;
            } else {
              _result.userId = _cursor.getString(_cursorIndexOfUserId);
            }
            if (_cursor.isNull(_cursorIndexOfTime)) {
              _result.time = null;
            } else {
              _result.time = _cursor.getLong(_cursorIndexOfTime);
            }
            if (_cursor.isNull(_cursorIndexOfLonX)) {
              _result.lonX = null;
            } else {
              _result.lonX = _cursor.getDouble(_cursorIndexOfLonX);
            }
            if (_cursor.isNull(_cursorIndexOfLatY)) {
              _result.latY = null;
            } else {
              _result.latY = _cursor.getDouble(_cursorIndexOfLatY);
            }
            if (_cursor.isNull(_cursorIndexOfSpeed)) {
              _result.speed = null;
            } else {
              _result.speed = _cursor.getInt(_cursorIndexOfSpeed);
            }
            if (_cursor.isNull(_cursorIndexOfCourse)) {
              _result.course = null;
            } else {
              _result.course = _cursor.getInt(_cursorIndexOfCourse);
            }
            if (_cursor.isNull(_cursorIndexOfHeight)) {
              _result.height = null;
            } else {
              _result.height = _cursor.getInt(_cursorIndexOfHeight);
            }
            if (_cursor.isNull(_cursorIndexOfSats)) {
              _result.sats = null;
            } else {
              _result.sats = _cursor.getInt(_cursorIndexOfSats);
            }
            if (_cursor.isNull(_cursorIndexOfHdop)) {
              _result.hdop = null;
            } else {
              _result.hdop = _cursor.getInt(_cursorIndexOfHdop);
            }
            if (_cursor.isNull(_cursorIndexOfSparam)) {
              _result.sparam = null;
            } else {
              _result.sparam = _cursor.getString(_cursorIndexOfSparam);
            }
            if (_cursor.isNull(_cursorIndexOfSensor)) {
              _result.sensor = null;
            } else {
              _result.sensor = _cursor.getString(_cursorIndexOfSensor);
            }
            if (_cursor.isNull(_cursorIndexOfMedia)) {
              _result.media = null;
            } else {
              _result.media = _cursor.getString(_cursorIndexOfMedia);
            }
            if (_cursor.isNull(_cursorIndexOfOp)) {
              _result.op = null;
            } else {
              _result.op = _cursor.getInt(_cursorIndexOfOp);
            }
            if (_cursor.isNull(_cursorIndexOfLastPointTs)) {
              _result.lastPointTs = null;
            } else {
              _result.lastPointTs = _cursor.getLong(_cursorIndexOfLastPointTs);
            }
            if (_cursor.isNull(_cursorIndexOfAddress)) {
              _result.address = null;
            } else {
              _result.address = _cursor.getString(_cursorIndexOfAddress);
            }
          } else {
            // Null signals that the car is absent from car_view, not that the query failed.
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
  public Long getMaxTs() {
    // max over an empty view still returns one row holding NULL, which becomes null below.
    // Example: last_point_ts values 100, NULL and 250 give 250, since max ignores NULLs.
    final String _sql = "select max(last_point_ts) from car_view";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final Long _result;
      // The else branch covers a cursor with no rows at all, which the aggregate query is not
      // expected to produce but is handled as null anyway.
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
      _cursor.close();
      // Unlike the LiveData queries, the statement is not reused, so it goes back to the pool as
      // soon as the cursor is closed.
      _statement.release();
    }
  }

  @Override
  public Integer getCompanyId() {
    // Reads the first settings row only. No rows, or a NULL company_id, both give null.
    final String _sql = "select company_id from settings";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final Integer _result;
      if(_cursor.moveToFirst()) {
        if (_cursor.isNull(0)) {
          _result = null;
        } else {
          _result = _cursor.getInt(0);
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Integer getGroupId() {
    // Same pattern as getCompanyId: null when settings is empty or group_id is NULL, otherwise the
    // first row's value.
    final String _sql = "select group_id from settings";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final Integer _result;
      if(_cursor.moveToFirst()) {
        if (_cursor.isNull(0)) {
          _result = null;
        } else {
          _result = _cursor.getInt(0);
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns an empty list because no column here needs a custom type converter; every field maps
  // directly to a SQLite type.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
