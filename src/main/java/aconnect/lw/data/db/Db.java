/*
 * Room database stored in lw.db that hands out the DAOs for cars, settings, groups, reports,
 * agents and users.
 */
package aconnect.lw.data.db;

import aconnect.lw.data.db.dao.AgentDao;
import aconnect.lw.data.db.dao.CarDao;
import aconnect.lw.data.db.dao.GroupDao;
import aconnect.lw.data.db.dao.ReportDao;
import aconnect.lw.data.db.dao.SettingsDao;
import aconnect.lw.data.db.dao.UserDao;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

public abstract class Db extends RoomDatabase {
    /**
     * Each call builds a new database object, so callers should keep one instance. On a schema
     * version change without a migration, tables are dropped and recreated, and the stored rows
     * are lost.
     */
    public static Db initDb(Context context) {
        return Room.databaseBuilder(context, Db.class, "lw.db")
                .fallbackToDestructiveMigration()
                .build();
    }

    public abstract CarDao getUnitDao();
    public abstract SettingsDao getSettingsDao();
    public abstract GroupDao getGroupDao();
    public abstract ReportDao getReportDao();
    public abstract AgentDao getAgentDao();
    public abstract UserDao getUserDao();
}
