/*
 * Exposes the shared message repository's loading flag, selected date and messages to
 * NotifiesFragment, and forwards day stepping and row taps. The constructor asks the repository
 * for messages, so loading starts as soon as the view model is created. The next-day button is
 * shown whenever the date differs from TimeUtils.getCurrentTimeStamp().
 */
package aconnect.lw.ui.screens.notifies;

import aconnect.lw.App;
import aconnect.lw.R;
import aconnect.lw.data.model.Message;
import aconnect.lw.ui.base.BaseViewModel;
import aconnect.lw.ui.base.ToCommand;
import aconnect.lw.utils.Const;
import aconnect.lw.utils.LogUtils;
import aconnect.lw.utils.TimeUtils;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.Transformations;

import java.util.List;

public class NotifiesViewModel extends BaseViewModel {

    /**
     * These are the repository's own LiveData objects, not copies, so every screen reading the
     * repository sees the same values.
     */
    final LiveData<Boolean> load = App.messagesRepository().load;
    final LiveData<Long> date = App.messagesRepository().date;
    final LiveData<List<Message>> messages = App.messagesRepository().messages;
    /**
     * Re-evaluated on each date change; a date equal to the current timestamp yields false and
     * hides the button.
     */
    final LiveData<Boolean> showNextButton = Transformations.map(date, value ->
        (value.longValue() != TimeUtils.getCurrentTimeStamp())
    );


    public NotifiesViewModel(@NonNull SavedStateHandle handle) {
        super(handle);

        App.messagesRepository().getMessages();
    }

    void nextDate() {
        App.messagesRepository().nextDate();
    }

    void prevDate() {
        App.messagesRepository().prevDate();
    }

    void openNotify(Message item) {
        try {
            final Bundle args = new Bundle();
            args.putLong(Const.ARG_MESSAGE_ID, item.id);
            // Opens the single-message screen, passing the id under Const.ARG_MESSAGE_ID, which
            // NotifyFragment reads back with a default of 0.
            final ToCommand command = new ToCommand(R.id.nav_fragment_notify, args, null, null);
            navigate(command);
        } catch (Exception e) {
            LogUtils.sendError("NotifiesViewModel.openNotify()", e);
        }
    }
}
