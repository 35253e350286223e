/*
 * Pulls the group's agents from the server and stores them through the agent DAO. initApi must run
 * first, because it builds the Retrofit service from the session's cabinet URL; otherwise the
 * request fails on a null mApi and is only logged. A load runs in three steps: the public
 * loadAgents reads the newest stored timestamp on the background poster, the private overload
 * sends an incremental request from that timestamp, and the response is converted and written on
 * the poster again. The caller gets no result; data reaches readers only through the DAO.
 */
package aconnect.lw.domain;

import aconnect.lw.data.api.Api;
import aconnect.lw.data.api.HttpClient;
import aconnect.lw.data.api.dto.AgentDto;
import aconnect.lw.data.db.Db;
import aconnect.lw.data.db.dao.AgentDao;
import aconnect.lw.data.db.entity.Agent;
import aconnect.lw.utils.Const;
import aconnect.lw.utils.LogUtils;
import aconnect.lw.utils.poster.BackgroundThreadPoster;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AgentRepository {

    private final Prefs mPrefs;
    private Api mApi;
    private final BackgroundThreadPoster mBackground;
    private final AgentDao mAgentDao;

    public AgentRepository(Prefs prefs,
                           Db db,
                           BackgroundThreadPoster background) {
        this.mPrefs = prefs;
        this.mBackground = background;
        this.mAgentDao = db.getAgentDao();
    }

    /**
     * Any error while building the service, such as a missing session, is logged and leaves mApi
     * unchanged.
     */
    public void initApi() {
        try {
            mApi = HttpClient.createService(
                    mPrefs.getSession().getCabUrl() + Const.API_PART_URL,
                    Api.class);
        } catch (Exception e) {
            LogUtils.sendError("AgentRepository.iniApi()", e);
        }
    }

    public void loadAgents(int groupId) {
        // Runs the DAO timestamp query on the background poster rather than on the caller's
        // thread.
        mBackground.post(() -> {
            try {
              Long ts = mAgentDao.getMaxTs();
              // A null max timestamp means no agents are stored yet, so 0 is sent and the request
              // covers everything; otherwise only changes after the newest stored ts are asked
              // for.
              loadAgents(groupId, ts == null ? 0 : ts);
            } catch (Exception e) {
                LogUtils.sendError("AgentRepository.loadAgents(): ", e);
            }
        });
    }

    /**
     * Only enqueues the call, so onResponse runs later on Retrofit's callback thread. An HTTP
     * error status or an empty body is dropped silently, and nothing is retried.
     */
    private void loadAgents(int groupId, long ts) {
        try {
            mApi.getAgent(mPrefs.getSession().getId(), groupId, ts).enqueue(new Callback<AgentDto>() {
                @Override
                public void onResponse(Call<AgentDto> call, Response<AgentDto> response) {
                    if (response.isSuccessful()) {
                        AgentDto agentDto = response.body();
                        if (agentDto != null) {
                            if (agentDto.isSuccess()) {
                                saveAgents(agentDto);
                            } else {
                                // The server answered but flagged a failure, so its error code and
                                // text are logged and nothing is saved.
                                LogUtils.log(agentDto.error.getCode() + ": " + agentDto.error.getText());
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<AgentDto> call, Throwable t) {
                    LogUtils.sendError("AgentRepository.loadAgents(): ", t);
                }
            });
        } catch (Exception e) {
            LogUtils.sendError("AgentRepository.loadAgents(): ", e);
        }
    }

    /**
     * Posts back to the background poster so the DAO write stays off the Retrofit callback thread.
     */
    private void saveAgents(AgentDto agentDto) {
        try {
            mBackground.post(() -> {
                if(agentDto != null && agentDto.agents != null) {
                    List<Agent> list = new ArrayList<>();
                    for(AgentDto.MAgent mAgent : agentDto.agents) {
                        list.add(new Agent(mAgent));
                    }
                    // An empty or absent agent list skips the DAO call altogether.
                    if(!list.isEmpty())
                        mAgentDao.insertOrUpdateAgents(list);
                }
            });
        } catch (Exception e) {
            LogUtils.sendError("AgentRepository.saveAgents(): ", e);
        }
    }
}
