/*
 * Reads and writes app settings in the default SharedPreferences: the session, saved login data, a
 * company history, ten status colours and four update timestamps. Each setter groups its writes in
 * one editor and applies them asynchronously. Missing keys read back as empty strings, 0, or true
 * for the save-login flag. Every method except getSession catches exceptions, logs most of them
 * and falls back to a default or null, so callers get no exception from those methods.
 */
package aconnect.lw.domain;

import aconnect.lw.data.model.LastTs;
import aconnect.lw.data.model.LoginData;
import aconnect.lw.data.model.Session;
import aconnect.lw.data.model.TaskIcon;
import aconnect.lw.utils.LogUtils;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Prefs
{
    /**
     * Storage keys. Renaming one leaves data saved under the old key unread.
     */
    private static final String LOGIN_KEY = "login";
    private static final String PASSWORD_KEY = "password";
    private static final String COMPANY_KEY = "company";
    private static final String SESSION_ID_KEY = "session_id";
    private static final String CAB_URL_KEY = "cab_url";
    private static final String SAVE_LOGIN_DATA_KEY = "save_login_data";
    private static final String COMPANY_HISTORY_KEY = "company_history";
    /**
     * Joins company history entries into one stored string.
     */
    private static final String HISTORY_DELIMITER = ";";

    private static final String STARTED_STATUS_COLOR_KEY = "started_status_color";
    private static final String PLANING_STATUS_COLOR_KEY = "planing_status_color";
    private static final String FREE_STATUS_COLOR_KEY = "free_status_color";
    private static final String SENDED_STATUS_COLOR_KEY = "sended_status_color";
    private static final String COMPLETE_STATUS_COLOR_KEY = "complete_status_color";
    private static final String ACCEPTED_STATUS_COLOR_KEY = "accepted_status_color";
    private static final String REJECTED_STATUS_COLOR_KEY = "rejected_status_color";
    private static final String MOVE_TO_STATUS_COLOR_KEY = "move_to_status_color";
    private static final String BORSE_STATUS_COLOR_KEY = "borse_status_color";
    private static final String BROKEN_STATUS_COLOR_KEY = "broken_status_color";

    /**
     * Keys for the four last-update timestamps read together by getLastTs.
     */
    private static final String TS_OFFICE_KEY = "ts_office_key";
    private static final String TS_GROUP_KEY = "ts_group_key";
    private static final String TS_AGENT_KEY = "ts_agent_key";
    private static final String TS_ROUTE_KEY = "ts_route_key";
    private static final String TS_TASK_KEY = "ts_task_key";

    /**
     * Stays null if getDefaultSharedPreferences throws. Every later read or write then fails, and
     * all but getSession catch that.
     */
    private SharedPreferences mSp = null;

    public Prefs(Context context)
    {
        try
        {
            mSp = PreferenceManager.getDefaultSharedPreferences(context);
        }
        catch (Exception e)
        {
            LogUtils.sendError("Prefs.create()", e);
        }
    }
    //<editor-fold desc="Session">
    void setSession(Session session)
    {
        try
        {
            // Id and cab URL are written in one edit, so they are stored together.
            mSp.edit()
               .putString(SESSION_ID_KEY, session.getId())
               .putString(CAB_URL_KEY, session.getCabUrl())
               .apply();
        }
        catch (Exception e)
        {
            LogUtils.sendError("Prefs.setParams()", e);
        }
    }

    Session getSession()
    {
        // Builds a new Session on each call, with empty strings when nothing is stored. It has no
        // try block, so an exception reaches the caller.
        return new Session(mSp.getString(SESSION_ID_KEY, ""),
                           mSp.getString(CAB_URL_KEY, ""));
    }

    void clearSession()
    {
        try
        {
            // Writes empty strings instead of removing the keys, so getSession afterwards reads
            // the same values as when nothing was ever stored.
            mSp.edit()
               .putString(SESSION_ID_KEY, "")
               .putString(CAB_URL_KEY, "")
               .apply();
        }
        catch (Exception e)
        {
            LogUtils.sendError("Prefs.clearSession()", e);
        }
    }
    //</editor-fold>

    //<editor-fold desc="Login">
    LoginData getLoginData()
    {
        try
        {
            // Each missing value becomes an empty string, so the result is never partly null. Null
            // is returned only when reading throws.
            String login = mSp.getString(LOGIN_KEY, "");
            String pass = mSp.getString(PASSWORD_KEY, "");
            String company = mSp.getString(COMPANY_KEY, "");
            return new LoginData(login, pass, company);
        }
        catch (Exception e)
        {
            LogUtils.sendError("Prefs.getLoginData()", e);
        }
        return null;
    }

    void setLoginData(LoginData data)
    {
        try
        {
            // Saving login data always sets the save flag to true. No method in this class sets it
            // to false.
            mSp.edit()
               .putString(LOGIN_KEY, data.login)
               .putString(PASSWORD_KEY, data.password)
               .putString(COMPANY_KEY, data.company)
               .putBoolean(SAVE_LOGIN_DATA_KEY, true)
               .apply();
        }
        catch (Exception e)
        {
            LogUtils.sendError("Prefs.setLoginData()", e);
        }
    }
    //</editor-fold>

    //<editor-fold desc="Save login data">
    boolean isSaveLoginData()
    {
        try
        {
            // Defaults to true when the key was never written. An exception also yields true, as
            // the fallback below shows.
            return mSp.getBoolean(SAVE_LOGIN_DATA_KEY, true);
        }
        catch (Exception ignored)
        {
        }
        return true;
    }
    //</editor-fold>

    //<editor-fold desc="Company history">
    List<String> getCompanyHistory()
    {
        try
        {
            String str = mSp.getString(COMPANY_HISTORY_KEY, "");
            // For example "a;b" gives [a, b], and an empty string gives a new empty list. The
            // split result comes from Arrays.asList, which has a fixed size, so adding to it
            // throws, and trailing empty entries are dropped by split.
            return str.isEmpty() ? new ArrayList<>() : Arrays.asList(str.split(HISTORY_DELIMITER));
        }
        catch (Exception e)
        {
            LogUtils.sendError("Prefs.getCompanyHistory()", e);
        }

        return new ArrayList<>();
    }

    void setCompanyHistory(List<String> history)
    {
        try
        {
            StringBuilder sb = new StringBuilder();
            // An empty list stores an empty string, which getCompanyHistory reads back as an empty
            // list.
            if (!history.isEmpty())
                for (String h : history)
                {
                    // The delimiter goes only between entries and only once the builder has text.
                    // An empty entry at the start adds nothing, so ["", "b"] is stored as "b".
                    if (sb.length() > 0)
                        sb.append(HISTORY_DELIMITER);
                    sb.append(h);
                }
            mSp.edit().putString(COMPANY_HISTORY_KEY, sb.toString()).apply();
        }
        catch (Exception e)
        {
            LogUtils.sendError("Prefs.setCompanyHistory()", e);
        }
    }
    //</editor-fold>

    //<editor-fold desc="Statuses color">
    void setTaskIcon(TaskIcon taskIcon)
    {
        try
        {
            // A null TaskIcon writes 0 to all ten keys, the same value an unset key reads as.
            mSp.edit()
               .putInt(FREE_STATUS_COLOR_KEY, taskIcon != null ? taskIcon.freeStatusColor : 0)
               .putInt(PLANING_STATUS_COLOR_KEY, taskIcon != null ? taskIcon.planingStatusColor : 0)
               .putInt(BORSE_STATUS_COLOR_KEY, taskIcon != null ? taskIcon.borseStatusColor : 0)
               .putInt(SENDED_STATUS_COLOR_KEY, taskIcon != null ? taskIcon.sendedStatusColor : 0)
               .putInt(REJECTED_STATUS_COLOR_KEY, taskIcon != null ? taskIcon.rejectedStatusColor : 0)
               .putInt(ACCEPTED_STATUS_COLOR_KEY, taskIcon != null ? taskIcon.acceptedStatusColor : 0)
               .putInt(MOVE_TO_STATUS_COLOR_KEY, taskIcon != null ? taskIcon.moveToStatusColor : 0)
               .putInt(STARTED_STATUS_COLOR_KEY, taskIcon != null ? taskIcon.startedStatusColor : 0)
               .putInt(COMPLETE_STATUS_COLOR_KEY, taskIcon != null ? taskIcon.completeStatusColor : 0)
               .putInt(BROKEN_STATUS_COLOR_KEY, taskIcon != null ? taskIcon.brokenStatusColor : 0)
               .apply();
        }
        catch (Exception e)
        {
            LogUtils.sendError("Prefs.setTaskIcon()", e);
        }
    }

    TaskIcon getTaskIcon()
    {
        try
        {
            // Keys are read in the same order setTaskIcon writes them. Unset colours come back as
            // 0.
            return new TaskIcon(mSp.getInt(FREE_STATUS_COLOR_KEY, 0),
                                mSp.getInt(PLANING_STATUS_COLOR_KEY, 0),
                                mSp.getInt(BORSE_STATUS_COLOR_KEY, 0),
                                mSp.getInt(SENDED_STATUS_COLOR_KEY, 0),
                                mSp.getInt(REJECTED_STATUS_COLOR_KEY, 0),
                                mSp.getInt(ACCEPTED_STATUS_COLOR_KEY, 0),
                                mSp.getInt(MOVE_TO_STATUS_COLOR_KEY, 0),
                                mSp.getInt(STARTED_STATUS_COLOR_KEY, 0),
                                mSp.getInt(COMPLETE_STATUS_COLOR_KEY, 0),
                                mSp.getInt(BROKEN_STATUS_COLOR_KEY, 0));
        }
        catch (Exception ignored)
        {
        }
        // Reached only when reading throws, and the exception is not logged.
        return null;
    }
    //</editor-fold>

    //<editor-fold desc="Update timestamp">
    void setOfficeTs(long ts)
    {
        try
        {
            // A zero stamp is skipped, so these setters never reset a stored stamp back to 0.
            if (ts != 0)
                mSp.edit().putLong(TS_OFFICE_KEY, ts).apply();
        }
        catch (Exception e)
        {
            LogUtils.sendError("Prefs.setOfficeTs()", e);
        }
    }

    void setGroupTs(long ts)
    {
        try
        {
            if (ts != 0)
                mSp.edit().putLong(TS_GROUP_KEY, ts).apply();
        }
        catch (Exception e)
        {
            LogUtils.sendError("Prefs.setGroupTs()", e);
        }
    }

    void setAgentTs(long ts)
    {
        try
        {
            if (ts != 0)
                mSp.edit().putLong(TS_AGENT_KEY, ts).apply();
        }
        catch (Exception e)
        {
            LogUtils.sendError("Prefs.setAgentTs()", e);
        }
    }

    void setRouteTs(long ts)
    {
        try
        {
            if (ts != 0)
                mSp.edit().putLong(TS_ROUTE_KEY, ts).apply();
        }
        catch (Exception e)
        {
            LogUtils.sendError("Prefs.setAgentTs()", e);
        }
    }

    LastTs getLastTs()
    {
        try
        {
            // Each missing stamp reads as 0. Null is returned only when reading throws.
            long officeTs = mSp.getLong(TS_OFFICE_KEY, 0);
            long groupTs = mSp.getLong(TS_GROUP_KEY, 0);
            long agentTs = mSp.getLong(TS_AGENT_KEY, 0);
            long routeTs = mSp.getLong(TS_ROUTE_KEY, 0);
            return new LastTs(officeTs, groupTs, agentTs, routeTs);
        }
        catch (Exception ignored)
        {
        }
        return null;
    }
    //</editor-fold>
}
