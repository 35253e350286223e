/*
 * Exposes the stored settings as LiveData and writes single setting changes to the database. Each
 * setter posts its work to the background poster, so the call returns at once. After the DAO
 * write, data loading is stopped and started again through App, so loading runs again after the
 * change is saved. Any failure in these steps is logged and never reaches the caller.
 */
package aconnect.lw.domain;

import aconnect.lw.App;
import aconnect.lw.data.db.Db;
import aconnect.lw.data.db.dao.SettingsDao;
import aconnect.lw.data.db.entity.SettingsExt;
import aconnect.lw.utils.LogUtils;
import aconnect.lw.utils.poster.BackgroundThreadPoster;

import androidx.lifecycle.LiveData;

public class SettingsRepository {

    /**
     * Obtained once from the DAO in the constructor; observers see later database writes through
     * it, including the ones made by the setters below.
     */
    public final LiveData<SettingsExt> settings;
    private final SettingsDao mSettingsDao;
    private final BackgroundThreadPoster mBackground;

    public SettingsRepository(Db db, BackgroundThreadPoster background) {
        mSettingsDao = db.getSettingsDao();
        mBackground = background;
        settings = mSettingsDao.getSettingsExt();
    }

    public void setGroup(int groupId) {
        mBackground.post(() -> {
            try {
                // If the write throws, the reload below is skipped and only the error is logged.
                mSettingsDao.setGroup(groupId);
                // Write, then stop, then start: the restart happens only after the new value is
                // stored.
                App.stopLoadData();
                App.startLoadData(false);
            }
            catch (Exception ex) {
                LogUtils.sendError("SettingsRepository.setGroup()", ex);
            }
        });
    }

    public void setMapType(String mapType) {
        mBackground.post(() -> {
            try {
                mSettingsDao.setMapType(mapType);
                App.stopLoadData();
                App.startLoadData(false);
            }
            catch (Exception ex) {
                LogUtils.sendError("SettingsRepository.setMapType()", ex);
            }
        });
    }

    public void setMapIcons(boolean mapIcons) {
        mBackground.post(() -> {
            try {
                // Boolean flags are stored as integers, 1 for true and 0 for false; captions and
                // cluster below use the same mapping.
                mSettingsDao.setMapIcons(mapIcons ? 1 : 0);
                App.stopLoadData();
                App.startLoadData(false);
            }
            catch (Exception ex) {
                LogUtils.sendError("SettingsRepository.setMapIcons()", ex);
            }
        });
    }

    public void setMapCaptions(boolean mapCaptions) {
        mBackground.post(() -> {
            try {
                mSettingsDao.setMapCaptions(mapCaptions ? 1 : 0);
                App.stopLoadData();
                App.startLoadData(false);
            }
            catch (Exception ex) {
                LogUtils.sendError("SettingsRepository.setMapCaptions()", ex);
            }
        });
    }

    public void setMapCluster(boolean mapCluster) {
        mBackground.post(() -> {
            try {
                mSettingsDao.setMapCluster(mapCluster ? 1 : 0);
                App.stopLoadData();
                App.startLoadData(false);
            }
            catch (Exception ex) {
                LogUtils.sendError("SettingsRepository.setMapCluster()", ex);
            }
        });
    }
}
