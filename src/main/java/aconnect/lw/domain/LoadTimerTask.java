/*
 * Runs one periodic refresh each time the Timer fires. On the background poster it asks
 * GroupRepository for the current group. If there is one, it starts the car and last-point load
 * for that group and fetches the server's change timestamps. Agents are reloaded only when the
 * server's agent timestamp is newer than the saved one, or when none has been saved; the new
 * timestamps are then stored. All work is asynchronous, and errors are logged without stopping
 * later runs.
 */
package aconnect.lw.domain;

import aconnect.lw.App;
import aconnect.lw.data.api.dto.TsDto;
import aconnect.lw.data.model.LastTs;
import aconnect.lw.utils.LogUtils;
import aconnect.lw.utils.poster.BackgroundThreadPoster;

import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoadTimerTask extends TimerTask {

    private final BackgroundThreadPoster mBackground;

    public LoadTimerTask(BackgroundThreadPoster background) {
        mBackground = background;
    }

    @Override
    public void run() {
        try {
            mBackground.post(() -> {
                // The callback runs on the poster thread and gets null when no group is set or the
                // lookup failed, in which case this tick does nothing.
                App.groupRepository().getCurrentGroup(groupOffice -> {
                    if (groupOffice != null) {
                        updateCarData(groupOffice.id);
                        getTS(groupOffice.officeId, groupOffice.id);
                    }
                });
            });
        } catch (Exception e) {
            LogUtils.sendError("LoadTimerTask.run()", e);
        }
    }

    private void updateCarData(int groupId) {
        try {
            App.carRepository().loadUnitAndPoints(groupId);
        } catch (Exception e) {
            LogUtils.sendError("LoadTimerTask.updateCarData()", e);
        }
    }

    private void updateAgents(int groupId) {
        try {
            App.agentRepository().loadAgents(groupId);
        } catch (Exception e) {
            LogUtils.sendError("LoadTimerTask.updateAgents()", e);
        }
    }

    private void getTS(int officeId, int groupId) {
        try {
            // The saved timestamps are read before the request and compared once the response
            // arrives.
            LastTs lastTsSaved = App.tsRepository().getLastTs();
            App.tsRepository().loadTs(officeId, groupId).enqueue(new Callback<TsDto>() {
                @Override
                public void onResponse(Call<TsDto> call, Response<TsDto> response) {
                    if(response.isSuccessful()) {
                        TsDto tsDto = response.body();
                        if (tsDto != null) {
                            LastTs lastTs = tsDto.getLastTs();
                            if(lastTs != null) {
                                boolean save = false;
                                // For example, saved agentTs 100 and server 120 reload agents.
                                // Saved 0 always reloads, even when the server also sends 0.
                                if (lastTs.agentTs > lastTsSaved.agentTs || lastTsSaved.agentTs == 0) {
                                    updateAgents(groupId);
                                    save = true;
                                }

                                // The server's LastTs is persisted only when agents were reloaded,
                                // so without an agent change the saved values stay as they were.
                                if(save)
                                    App.tsRepository().saveTs(lastTs);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<TsDto> call, Throwable t) {
                    LogUtils.sendError("LoadTimerTask.getTS()", t);
                }
            });
        } catch (Exception e) {
            LogUtils.sendError("LoadTimerTask.getTS()", e);
        }
    }
}
