/*
 * Sets up the app's SQLite schema through Room and hands out one DAO of each kind per database.
 * createOpenHelper wraps the schema steps in a RoomOpenHelper, which runs createAllTables on a new
 * file, dropAllTables on a destructive migration and onOpen each time the file opens. The
 * invalidation tracker built here tells LiveData queries on views which base tables to watch. Each
 * DAO getter creates its DAO lazily, once, passing this database in. The settings row drives much
 * of the schema: triggers copy its company and group into the user table, and car_view filters
 * cars by its group.
 */
package aconnect.lw.data.db;

import aconnect.lw.data.db.dao.AgentDao;
import aconnect.lw.data.db.dao.AgentDao_Impl;
import aconnect.lw.data.db.dao.CarDao;
import aconnect.lw.data.db.dao.CarDao_Impl;
import aconnect.lw.data.db.dao.GroupDao;
import aconnect.lw.data.db.dao.GroupDao_Impl;
import aconnect.lw.data.db.dao.ReportDao;
import aconnect.lw.data.db.dao.ReportDao_Impl;
import aconnect.lw.data.db.dao.SettingsDao;
import aconnect.lw.data.db.dao.SettingsDao_Impl;
import aconnect.lw.data.db.dao.UserDao;
import aconnect.lw.data.db.dao.UserDao_Impl;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Hand-kept Room implementation of Db (Room 2.3 style; room-compiler is not run). It creates the
 * tables of the entities, the car_view view read by CarDao_Impl, the userView view of UserData
 * (its SQL as given there), the `group` view over group_office that userView and the settings
 * group list read, and two triggers that keep the user's company and group in step with the
 * settings row, so userView finds the user's group.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class Db_Impl extends Db {
  // Version passed to RoomOpenHelper; raising it makes Room look in the configuration for a
  // migration from the stored version.
  private static final int VERSION = 1;

  // Each DAO field is volatile so that the unlocked first read in its getter sees a fully built
  // object; each stays null until first requested.
  private volatile CarDao _carDao;

  private volatile SettingsDao _settingsDao;

  private volatile GroupDao _groupDao;

  private volatile ReportDao _reportDao;

  private volatile AgentDao _agentDao;

  private volatile UserDao _userDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The two trailing strings are the identity and legacy hashes; Room records the identity hash
    // in the file and compares it on each open, so changing it without a version change makes
    // existing files fail to open.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(VERSION) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Every statement uses IF NOT EXISTS, so running it against a file that already holds the
        // object leaves that object unchanged.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `car` (`id` INTEGER, `group_id` INTEGER, `agent_id` INTEGER, `dev_id` INTEGER, `driver` TEXT, `name` TEXT, `model` TEXT, `nomer` TEXT, `ts` INTEGER, `first_name` TEXT, `last_name` TEXT, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `last_point` (`dev_id` INTEGER, `dev_type` INTEGER, `user_id` TEXT, `time` INTEGER, `lon_x` REAL, `lat_y` REAL, `speed` INTEGER, `course` INTEGER, `height` INTEGER, `sats` INTEGER, `hdop` INTEGER, `sparam` TEXT, `sensor` TEXT, `media` TEXT, `op` INTEGER, `ts` INTEGER, `address` TEXT, PRIMARY KEY(`dev_id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `agent` (`id` INTEGER, `user_id` INTEGER, `group_id` INTEGER, `name` TEXT, `dev_id` INTEGER, `x_dat` TEXT, `op` TEXT, `ts` INTEGER, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `settings` (`id` INTEGER NOT NULL, `company_id` INTEGER, `company_name` TEXT, `user_id` TEXT, `group_id` INTEGER, `map_type` TEXT, `map_icons` INTEGER, `map_captions` INTEGER, `map_cluster` INTEGER, `yandex_map_key` TEXT, `google_map_key` TEXT, `osm_map_key` TEXT, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `group_office` (`id` INTEGER, `name` TEXT, `office_id` INTEGER, `office_name` TEXT, `mb_groups` TEXT, `ts` INTEGER, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_group_office_id_name` ON `group_office` (`id`, `name`)");
        // Subgroup ids restart at 0 in every group (GroupDao.insertGroups), so the group is part
        // of the key.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `sub_group` (`id` INTEGER NOT NULL, `group_id` INTEGER NOT NULL, `name` TEXT, `agent_ids` TEXT, `car_ids` TEXT, PRIMARY KEY(`group_id`, `id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `report` (`id` TEXT NOT NULL, `name` TEXT, `file_name` TEXT, `created` INTEGER, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `user` (`id` TEXT NOT NULL, `login` TEXT, `name` TEXT, `companyId` INTEGER, `groupId` INTEGER, PRIMARY KEY(`id`))");
        // No WHERE clause, so every user row takes the company and group of the new settings row;
        // INSERT OR REPLACE into settings fires this insert trigger too.
        _db.execSQL("CREATE TRIGGER IF NOT EXISTS `user_from_settings_insert` AFTER INSERT ON `settings` BEGIN UPDATE `user` SET `companyId` = NEW.`company_id`, `groupId` = NEW.`group_id`; END");
        // Fires when settings is updated, as both updateSettings methods do; for example, setting
        // group_id to 7 gives each user groupId 7, which userView then joins to the group with id
        // 7.
        _db.execSQL("CREATE TRIGGER IF NOT EXISTS `user_from_settings_update` AFTER UPDATE ON `settings` BEGIN UPDATE `user` SET `companyId` = NEW.`company_id`, `groupId` = NEW.`group_id`; END");
        // Copies values from the first settings row into the new user only; with no settings row
        // both subqueries give NULL, and userView's inner join then leaves that user out.
        _db.execSQL("CREATE TRIGGER IF NOT EXISTS `user_insert` AFTER INSERT ON `user` BEGIN UPDATE `user` SET `companyId` = (SELECT `company_id` FROM `settings` LIMIT 1), `groupId` = (SELECT `group_id` FROM `settings` LIMIT 1) WHERE `id` = NEW.`id`; END");
        // The cars of the group chosen in settings, with their device's last point.
        _db.execSQL("CREATE VIEW IF NOT EXISTS `car_view` AS select c.id, c.group_id, c.agent_id, c.dev_id, c.driver, c.name, c.model, c.nomer, c.ts, c.first_name, c.last_name, l.dev_type, l.user_id, l.time, l.lon_x, l.lat_y, l.speed, l.course, l.height, l.sats, l.hdop, l.sparam, l.sensor, l.media, l.op, l.ts as last_point_ts, l.address from car c left join last_point l on c.dev_id = l.dev_id where c.group_id = (select group_id from settings limit 1)");
        // The backticks are needed because group is an SQL keyword.
        _db.execSQL("CREATE VIEW IF NOT EXISTS `group` AS select id, name from group_office");
        // Inner join: a user whose groupId is NULL or names no group_office row is left out, so
        // UserDao_Impl.getUser then yields null.
        _db.execSQL("CREATE VIEW IF NOT EXISTS `userView` AS SELECT u.id, u.login, u.name, u.companyId, c.name as companyName, u.groupId, c.name as groupName FROM user u INNER JOIN `group` c on u.groupId = c.id");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Views go first, userView before the `group` view it selects from; TABLES then names
        // every base table.
        _db.execSQL("DROP VIEW IF EXISTS `userView`");
        _db.execSQL("DROP VIEW IF EXISTS `group`");
        _db.execSQL("DROP VIEW IF EXISTS `car_view`");
        for (String table : TABLES) {
          _db.execSQL("DROP TABLE IF EXISTS `" + table + "`");
        }
        // The callbacks run after the drop, so they see the emptied file.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // RoomOpenHelper calls this after createAllTables on a new file; it only notifies the
      // registered callbacks.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database and the invalidation tracker are set up before the callbacks run, so a
        // callback can already query and observe tables.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Accepts any schema found on open; nothing is compared against the expected tables.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "lw-hand-kept-schema-1", "lw-hand-kept-schema-1");
    // Takes the name and context from Room's configuration; the factory held there decides the
    // concrete open helper.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  // Base tables only, no views; dropAllTables, clearAllTables and the invalidation tracker all use
  // this list, so a new table must be added here too.
  private static final String[] TABLES = {"car", "last_point", "agent", "settings", "group_office", "sub_group", "report", "user"};

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Empty because no table has an FTS shadow table.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    // Observers of a view are told of changes to the tables behind it.
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(3);
    // car_view also watches settings because its WHERE reads the settings group, so changing the
    // chosen group re-runs car queries.
    _viewTables.put("car_view", new HashSet<String>(Arrays.asList("car", "last_point", "settings")));
    _viewTables.put("group", new HashSet<String>(Arrays.asList("group_office")));
    // Keys must be lower case: the tracker lower-cases the names a query asks to observe before
    // looking them up, so getUser's userView resolves here to user and group_office.
    _viewTables.put("userview", new HashSet<String>(Arrays.asList("user", "group_office")));
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, TABLES);
  }

  @Override
  public void clearAllTables() {
    // Refuses the main thread, since deleting every row can block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All deletes commit together; a failure rolls every one of them back.
      super.beginTransaction();
      for (String table : TABLES) {
        _db.execSQL("DELETE FROM `" + table + "`");
      }
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint and VACUUM shrink the file; VACUUM cannot run inside a transaction, hence
      // the check for when the caller already holds one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Lists, for each DAO, the converter classes that must be supplied to Room; GroupDao_Impl,
    // ReportDao_Impl and UserDao_Impl give empty lists.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(CarDao.class, CarDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(SettingsDao.class, SettingsDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(GroupDao.class, GroupDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ReportDao.class, ReportDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(AgentDao.class, AgentDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(UserDao.class, UserDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public CarDao getUnitDao() {
    // Double-checked locking: the fast path skips the lock once the DAO exists, and the second
    // check under the lock keeps two threads from building two of them.
    if (_carDao != null) {
      return _carDao;
    } else {
      synchronized(this) {
        if(_carDao == null) {
          _carDao = new CarDao_Impl(this);
        }
        return _carDao;
      }
    }
  }

  @Override
  public SettingsDao getSettingsDao() {
    if (_settingsDao != null) {
      return _settingsDao;
    } else {
      synchronized(this) {
        if(_settingsDao == null) {
          _settingsDao = new SettingsDao_Impl(this);
        }
        return _settingsDao;
      }
    }
  }

  @Override
  public GroupDao getGroupDao() {
    if (_groupDao != null) {
      return _groupDao;
    } else {
      synchronized(this) {
        if(_groupDao == null) {
          _groupDao = new GroupDao_Impl(this);
        }
        return _groupDao;
      }
    }
  }

  @Override
  public ReportDao getReportDao() {
    if (_reportDao != null) {
      return _reportDao;
    } else {
      synchronized(this) {
        if(_reportDao == null) {
          _reportDao = new ReportDao_Impl(this);
        }
        return _reportDao;
      }
    }
  }

  @Override
  public AgentDao getAgentDao() {
    if (_agentDao != null) {
      return _agentDao;
    } else {
      synchronized(this) {
        if(_agentDao == null) {
          _agentDao = new AgentDao_Impl(this);
        }
        return _agentDao;
      }
    }
  }

  @Override
  public UserDao getUserDao() {
    if (_userDao != null) {
      return _userDao;
    } else {
      synchronized(this) {
        if(_userDao == null) {
          _userDao = new UserDao_Impl(this);
        }
        return _userDao;
      }
    }
  }
}
