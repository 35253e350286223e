/*
 * Android application object that builds the app's shared services once and exposes them through
 * static accessors. onCreate opens the database, creates preferences, a Retrofit service for
 * cabinet settings, a linker, the repositories and the map factory, and stores them on the single
 * instance. Every repository gets the same BackgroundThreadPoster. initApi and the load-timer
 * methods act on those stored objects, so they must only be called after onCreate has finished. An
 * exception in onCreate is only logged, which leaves every object after the failing step null.
 */
package aconnect.lw;

import aconnect.lw.data.api.CabApi;
import aconnect.lw.data.api.HttpClient;
import aconnect.lw.data.db.Db;
import aconnect.lw.domain.AgentRepository;
import aconnect.lw.domain.CarRepository;
import aconnect.lw.domain.GroupRepository;
import aconnect.lw.domain.LoadTimerTask;
import aconnect.lw.domain.MessagesRepository;
import aconnect.lw.domain.Prefs;
import aconnect.lw.domain.ReportRepository;
import aconnect.lw.domain.SettingsRepository;
import aconnect.lw.domain.TsRepository;
import aconnect.lw.domain.UserRepository;
import aconnect.lw.linker.MyLinker;
import aconnect.lw.ui.base.map.MapFactory;
import aconnect.lw.utils.Const;
import aconnect.lw.utils.LogUtils;
import aconnect.lw.utils.poster.BackgroundThreadPoster;

import android.app.Application;

import java.io.File;
import java.util.Timer;

public class App extends Application {
    /**
     * Set in onCreate. The static accessors dereference it without a check, so calling any of them
     * before onCreate throws NullPointerException.
     */
    private static App mInstance;
    /**
     * One poster is shared by all repositories and by every LoadTimerTask scheduled in
     * startLoadData.
     */
    private final BackgroundThreadPoster mBackground = new BackgroundThreadPoster();
    /**
     * Null while no periodic load is scheduled. stopLoadData sets it back to null after
     * cancelling.
     */
    private Timer mLoadTimer = null;

    private MapFactory mMapFactory;
    private UserRepository mUserRepository;
    private GroupRepository mGroupRepository;
    private CarRepository mCarRepository;
    private SettingsRepository mSettingsRepository;
    private AgentRepository mAgentRepository;
    private TsRepository mTsRepository;
    private MessagesRepository mMessageRepository;
    private ReportRepository mReportRepository;

    @Override
    public void onCreate() {
        super.onCreate();

        // Assigned before the try block, so getInstance still works if building the services below
        // fails.
        mInstance = this;
        try {
            Db db = Db.initDb(this);

            Prefs prefs = new Prefs(this);

            // The base URL comes from the system property lw.cab_url and falls back to the
            // built-in default. Only UserRepository receives this service.
            final CabApi cabApi = HttpClient.createService(System.getProperty("lw.cab_url", "https://cab.example/Services/AEWebService.asmx/"), CabApi.class);

            final MyLinker linker = new MyLinker(this);

            // If any constructor above or here throws, the remaining fields stay null and their
            // accessors return null.
            mUserRepository = new UserRepository(prefs, db, cabApi, mBackground);
            mGroupRepository = new GroupRepository(prefs, db, mBackground);
            mCarRepository = new CarRepository(prefs, db, mBackground, linker);
            mSettingsRepository = new SettingsRepository(db, mBackground);
            mAgentRepository = new AgentRepository(prefs, db, mBackground);
            mTsRepository = new TsRepository(prefs, mBackground);
            mMessageRepository = new MessagesRepository(prefs, mBackground);
            mReportRepository = new ReportRepository(prefs, db, mBackground);
            mMapFactory = new MapFactory(getApplicationContext());
        } catch (Exception e) {
            LogUtils.sendError("App.onCreate(): ", e);
        }
    }

    public static App getInstance() {
        return mInstance;
    }

    public static UserRepository userRepository() {
        return mInstance.mUserRepository;
    }

    public static GroupRepository groupRepository() {
        return mInstance.mGroupRepository;
    }

    public static CarRepository carRepository() {
        return mInstance.mCarRepository;
    }

    public static SettingsRepository settingsRepository() {
        return mInstance.mSettingsRepository;
    }

    public static AgentRepository agentRepository() {
        return mInstance.mAgentRepository;
    }

    public static TsRepository tsRepository() {
        return mInstance.mTsRepository;
    }

    public static MessagesRepository messagesRepository() {
        return mInstance.mMessageRepository;
    }

    public static File getCacheDirectory() {
        return mInstance.getApplicationContext().getCacheDir();
    }

    public static ReportRepository reportRepository() {
        return mInstance.mReportRepository;
    }

    public static MapFactory mapFactory() {
        return mInstance.mMapFactory;
    }

    /**
     * Calls initApi on each repository in a fixed order. SettingsRepository and MapFactory are not
     * included. One exception stops the sequence, so the later repositories are skipped.
     */
    public static void initApi() {
        try {
            mInstance.mUserRepository.initApi();
            mInstance.mGroupRepository.initApi();
            mInstance.mCarRepository.initApi();
            mInstance.mAgentRepository.initApi();
            mInstance.mTsRepository.initApi();
            mInstance.mMessageRepository.initApi();
            mInstance.mReportRepository.initApi();
        } catch (Exception e) {
            LogUtils.sendError("App.initApi(): ", e);
        }
    }

    public static void startLoadData(boolean isSleepFirstRun) {
        try {
            // Each call stores a new Timer in mLoadTimer. stopLoadData cancels only the timer
            // currently stored there.
            mInstance.mLoadTimer = new Timer();
            // When isSleepFirstRun is true, the first run waits one TIMER_PERIOD; otherwise it
            // starts at once. Either way it then repeats every TIMER_PERIOD.
            long time = (isSleepFirstRun ? Const.TIMER_PERIOD : 0);
            mInstance.mLoadTimer.schedule(new LoadTimerTask(mInstance.mBackground), time, Const.TIMER_PERIOD);
        } catch (Exception e) {
            LogUtils.sendError("App.startLoadData(): ", e);
        }
    }

    public static void stopLoadData() {
        try {
            if (mInstance.mLoadTimer != null) {
                // A cancelled java.util.Timer cannot schedule again, so the field is cleared and
                // the next startLoadData creates a fresh timer.
                mInstance.mLoadTimer.purge();
                mInstance.mLoadTimer.cancel();
                mInstance.mLoadTimer = null;
            }
        } catch (Exception e) {
            LogUtils.sendError("App.stopLoadData(): ", e);
        }
    }
}
