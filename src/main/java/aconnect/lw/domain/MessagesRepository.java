/*
 * Keeps the messages of one selected day and publishes them, together with that day and a loading
 * flag, through LiveData. initApi must run first, since every load goes through the Api service it
 * builds from the stored session. getMessages republishes the in-memory cache when it has entries
 * and otherwise loads the selected day, while nextDate and prevDate shift the day by one and load
 * it. A load asks for the current group, then sends the session id, group id and converted day,
 * and refills the cache from the reply; clear empties both the cache and the published list.
 */
package aconnect.lw.domain;

import aconnect.lw.App;
import aconnect.lw.data.api.Api;
import aconnect.lw.data.api.HttpClient;
import aconnect.lw.data.api.dto.MessageDto;
import aconnect.lw.data.model.Message;
import aconnect.lw.utils.Const;
import aconnect.lw.utils.LogUtils;
import aconnect.lw.utils.TimeUtils;
import aconnect.lw.utils.poster.BackgroundThreadPoster;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MessagesRepository
{
    private final Prefs mPrefs;
    private final BackgroundThreadPoster mBackground;
    private Api mApi;

    /**
     * Starts at the current timestamp, so the first getMessages loads today. The value is only
     * read through getValue, which does not yet show a value posted a moment before.
     */
    private final MutableLiveData<Long> mDate = new MutableLiveData<>(TimeUtils.getCurrentTimeStamp());
    /**
     * True while a request runs. It is set false when there is no group, on a reply for the
     * selected day, and on failure.
     */
    private final MutableLiveData<Boolean> mLoad = new MutableLiveData<>();
    private final MutableLiveData<List<Message>> mMessagesLiveData = new MutableLiveData<>();
    /**
     * Messages of the last loaded day. An empty cache makes getMessages load again, so an empty
     * reply is requested anew on the next call.
     */
    private final List<Message> mMessages = new ArrayList<>();

    /**
     * Read-only views for observers; only this class posts to the backing fields.
     */
    public final LiveData<Long> date = mDate;
    public final LiveData<Boolean> load = mLoad;
    public final LiveData<List<Message>> messages = mMessagesLiveData;

    public MessagesRepository(@NonNull Prefs prefs,
                              @NonNull BackgroundThreadPoster background)
    {
        mPrefs = prefs;
        mBackground = background;
    }

    /**
     * Builds the Api service from the session's cab URL plus the fixed API path. If this throws,
     * mApi keeps its earlier value, or null before the first success.
     */
    public void initApi()
    {
        try
        {
            mApi = HttpClient.createService(mPrefs.getSession().getCabUrl() + Const.API_PART_URL, Api.class);
        }
        catch (Exception e)
        {
            LogUtils.sendError("MessagesRepository.iniApi()", e);
        }
    }

    public void getMessages()
    {
        try
        {
            // After clear, an empty reply or a load in progress the cache is empty and a request
            // is sent; otherwise the cached list is posted again without a request.
            if (mMessages.isEmpty())
                loadMessages(mDate.getValue());
            else
                mMessagesLiveData.postValue(mMessages);

        }
        catch (Exception e)
        {
            LogUtils.sendError("MessagesRepository.getMessages()", e);
        }
    }

    public void nextDate()
    {
        try
        {
            Long date = mDate.getValue();
            // If no day is set yet, today is used as the base before shifting one day forward.
            // The new day is loaded as it is posted, since the posted value is not applied yet.
            long day = TimeUtils.addDay(date == null ? TimeUtils.getCurrentTimeStamp() : date, 1);
            mDate.postValue(day);
            loadMessages(day);
        }
        catch (Exception e)
        {
            LogUtils.sendError("MessagesRepository.nextDate()", e);
        }
    }

    public void prevDate()
    {
        try
        {
            Long date = mDate.getValue();
            // Mirror of nextDate with a step of -1, also posting first and then loading the
            // shifted day.
            long day = TimeUtils.addDay(date == null ? TimeUtils.getCurrentTimeStamp() : date, -1);
            mDate.postValue(day);
            loadMessages(day);
        }
        catch (Exception e)
        {
            LogUtils.sendError("MessagesRepository.prevDate()", e);
        }
    }

    public void clear()
    {
        try
        {
            // Posting null, not an empty list, tells observers nothing is loaded. The selected day
            // stays as it was.
            mMessages.clear();
            mMessagesLiveData.postValue(null);
        }
        catch (Exception e)
        {
            LogUtils.sendError("MessagesRepository.clear()", e);
        }
    }

    //<editor-fold desc="Load messages">
    private void loadMessages(Long date)
    {
        try
        {
            // The cache is emptied before anything else, so it stays empty while the request runs.
            // A null day stops here with the loading flag untouched.
            mMessages.clear();
            if (date == null)
                return;

            mLoad.postValue(true);
            // The request needs the current group, which arrives through a callback. The day is
            // converted by getRestDate before sending. Without a group nothing is asked for and
            // the flag is reset.
            App.groupRepository().getCurrentGroup(group -> {
                if (group == null)
                {
                    mLoad.postValue(false);
                    return;
                }
                // Needs mApi from initApi. The session id is read again here, so a session stored
                // after initApi is used for this request.
                mApi.getMessages(mPrefs.getSession().getId(),
                                                                            group.id,
                                                                            TimeUtils.getRestDate(date))
                                                               .enqueue(new Callback<MessageDto>()
                                                               {
                                                                   @Override
                                                                   public void onResponse(@NonNull Call<MessageDto> call,
                                                                                          @NonNull Response<MessageDto> response)
                                                                   {
                                                                       // A reply for a day that is no longer selected
                                                                       // is dropped, so replies of two days never mix.
                                                                       if (!date.equals(mDate.getValue()))
                                                                           return;
                                                                       // Set only for the current day's reply, since a
                                                                       // stale reply has already returned above.
                                                                       mLoad.postValue(false);
                                                                       // An unsuccessful response or a missing body or list
                                                                       // leaves this empty, which is then published as an
                                                                       // empty list.
                                                                       List<Message> messages = new ArrayList<>();
                                                                       if (response.isSuccessful())
                                                                       {
                                                                           MessageDto dto = response.body();
                                                                           if (dto != null && dto.messages != null)
                                                                               for (MessageDto.MMess2 m : dto.messages)
                                                                                   messages.add(m.toMessage());
                                                                       }
                                                                       // The cache takes this reply's messages only.
                                                                       mMessages.clear();
                                                                       mMessages.addAll(messages);
                                                                       // Observers get the cache list itself, not a copy,
                                                                       // so they see it change when the cache is cleared or
                                                                       // refilled.
                                                                       mMessagesLiveData.postValue(mMessages);
                                                                   }

                                                                   @Override
                                                                   public void onFailure(@NonNull Call<MessageDto> call,
                                                                                         @NonNull Throwable t)
                                                                   {
                                                                       mLoad.postValue(false);
                                                                       // Failure posts null as clear does. The cache is
                                                                       // already empty from the clear before the request.
                                                                       mMessagesLiveData.postValue(null);
                                                                       LogUtils.sendError("MessagesRepository.getMessages()", t);
                                                                   }
                                                               });
            });
        }
        catch (Exception
                e)
        {
            LogUtils.sendError("MessagesRepository.getMessages()", e);
        }
    }
    //</editor-fold>
}
