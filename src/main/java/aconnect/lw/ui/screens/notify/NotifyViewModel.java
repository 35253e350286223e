/*
 * Picks one message out of the repository's message list by id and exposes it as a single
 * LiveData. Two sources feed the mediator: a change to the list rescans it for the current id, and
 * a change to the id rescans the current list. The result therefore appears whichever of the two
 * arrives first. A value is posted only on a match; with no match, the previous value stays.
 */
package aconnect.lw.ui.screens.notify;

import aconnect.lw.App;
import aconnect.lw.data.model.Message;
import aconnect.lw.ui.base.BaseViewModel;
import aconnect.lw.utils.LogUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.SavedStateHandle;

import java.util.List;

public class NotifyViewModel extends BaseViewModel {

    /**
     * Holds the id given to setMessageId; the list source uses 0 while it is still unset.
     */
    private final MutableLiveData<Long> mMessageId = new MutableLiveData<>();

    final MediatorLiveData<Message> message = new MediatorLiveData<>();


    public NotifyViewModel(@NonNull SavedStateHandle handle) {
        super(handle);

        try {
            // MediatorLiveData only listens to its sources while message has an active observer,
            // which is the fragment view here.
            message.addSource(App.messagesRepository().messages, value -> {
                final long id = mMessageId.getValue() != null ? mMessageId.getValue() : 0;
                for(Message item : value) {
                    if (item.id == id) {
                        // break stops at the first matching id, so a later message with the same
                        // id is never shown.
                        message.postValue(item);
                        break;
                    }
                }
            });

            message.addSource(mMessageId, value -> {
                final List<Message> items = App.messagesRepository().messages.getValue();
                if (items != null) {
                    for (Message item : items) {
                        if (item.id == value) {
                            message.postValue(item);
                            break;
                        }
                    }
                }
            });
        } catch (Exception e) {
            LogUtils.sendError("NotifyViewModel.constructor", e);
        }
    }

    void setMessageId(long messageId) {
        try {
            // postValue delivers on the main thread later, so the id source runs after this call
            // returns, not during it.
            mMessageId.postValue(messageId);
        } catch (Exception e) {
            LogUtils.sendError("NotifyViewModel.setMessageId()", e);
        }
    }
}
