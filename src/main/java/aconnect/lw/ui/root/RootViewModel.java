/*
 * Gives the root activity the user repository's user data and session-closed event, the settings
 * repository's settings and the report repository's loaded-report event, and performs logout.
 */
package aconnect.lw.ui.root;

import aconnect.lw.App;
import aconnect.lw.data.db.entity.SettingsExt;
import aconnect.lw.data.db.view.UserData;
import aconnect.lw.ui.base.BaseViewModel;
import aconnect.lw.ui.base.SingleLiveEvent;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.SavedStateHandle;

/**
 * ViewModel для корневого активити
 * Для подписки на события логаута из любого места
 */
public class RootViewModel extends BaseViewModel {
    /**
     * Both events are read from the repositories once, when the view model is created, so the
     * activity observes those same shared objects.
     */
    final SingleLiveEvent<String> loadedReport = App.reportRepository().loadedReport;
    final SingleLiveEvent<Boolean> sessionIsClosed =App.userRepository().sessionIsClosed;

    public RootViewModel(@NonNull SavedStateHandle handleState) {
        super(handleState);
    }

    LiveData<UserData> userData(){
        return App.userRepository().userData;
    }
    LiveData<SettingsExt> settings(){
        return App.settingsRepository().settings;
    }
    /**
     * Logs the user out in the repository first, then stops data loading through App.
     */
    void logout() {
        App.userRepository().logout();
        App.stopLoadData();
    }
}
