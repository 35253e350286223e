/*
 * Builds the API client from the stored session and wraps the calls that fetch TS data and send
 * log lines to the server. initApi must run before loadTs or any send method, because mApi is
 * assigned only there. Prefs supply the session id, the cab URL and the last stored timestamps.
 * saveTs writes the four timestamps of a LastTs into the prefs, and getLastTs reads them back.
 */
package aconnect.lw.domain;

import aconnect.lw.data.api.Api;
import aconnect.lw.data.api.HttpClient;
import aconnect.lw.data.api.dto.TsDto;
import aconnect.lw.data.model.LastTs;
import aconnect.lw.utils.Const;
import aconnect.lw.utils.LogUtils;
import aconnect.lw.utils.poster.BackgroundThreadPoster;

import retrofit2.Call;

public class TsRepository {

    private final BackgroundThreadPoster mBackground;
    private final Prefs mPrefs;
    private Api mApi;

    public TsRepository(Prefs prefs,
                        BackgroundThreadPoster backgroundThreadPoster) {
        mPrefs = prefs;
        mBackground = backgroundThreadPoster;
    }

    public void initApi() {
        try {
            // If the session lookup or service creation throws, mApi keeps its previous value
            // (null on the first call) and the error is only logged.
            mApi = HttpClient.createService(mPrefs.getSession().getCabUrl()
                    + Const.API_PART_URL, Api.class);
        } catch (Exception ex) {
            LogUtils.sendError("TsRepository.iniApi()", ex);
        }
    }

    /**
     * Returns null when the request cannot be built, for example before initApi has set mApi, so
     * callers must check before enqueueing.
     */
    public Call<TsDto> loadTs(Integer officeId, Integer groupId) {
        try {
            return mApi.getTs(mPrefs.getSession().getId(),
                    officeId, groupId, mPrefs.getLastTs().getMaxTS());
        }
        catch (Exception ex) {
            LogUtils.sendError("TsRepository.loadTs()", ex);
        }
        return null;
    }

    public void saveTs(LastTs lastTs) {
        try {
            mPrefs.setOfficeTs(lastTs.officeTs);
            mPrefs.setGroupTs(lastTs.groupTs);
            mPrefs.setAgentTs(lastTs.agentTs);
            mPrefs.setRouteTs(lastTs.routeTs);
        }
        catch (Exception ex) {
            LogUtils.sendError("TsRepository.saveTs()", ex);
        }
    }

    public LastTs getLastTs() {
        return mPrefs.getLastTs();
    }
    /**
     * The three send methods differ only in the level tag "ERR", "DEB" or "MES"; unlike loadTs
     * they catch nothing, so any exception goes to the caller.
     */
    public Call<Void> sendError(String methodName, String error) {
        return mApi.sendLog(mPrefs.getSession().getId(),"ERR", methodName, error);
    }
    public Call<Void> sendDebug(String methodName, String error) {
        return mApi.sendLog(mPrefs.getSession().getId(),"DEB", methodName, error);
    }
    public Call<Void> sendMessage(String methodName, String error) {
        return mApi.sendLog(mPrefs.getSession().getId(),"MES", methodName, error);
    }
}
