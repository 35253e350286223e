/*
 * Bridges the settings screen and the app repositories. It exposes the group list and the stored
 * settings as LiveData taken from App's repositories, and turns each user choice into a repository
 * call. Every setter logs any exception instead of throwing, so a failed write leaves the screen
 * running.
 */
package aconnect.lw.ui.screens.settings;

import aconnect.lw.App;
import aconnect.lw.data.db.entity.Group;
import aconnect.lw.data.db.entity.SettingsExt;
import aconnect.lw.ui.base.BaseViewModel;
import aconnect.lw.utils.LogUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.SavedStateHandle;

import java.util.List;

public class SettingsViewModel extends BaseViewModel {

    final LiveData<List<Group>> groupData = App.groupRepository().groupData;
    final LiveData<SettingsExt> settings = App.settingsRepository().settings;

    public SettingsViewModel(SavedStateHandle handleState) {
        super(handleState);
    }


    /**
     * The new group id is stored first, then the messages repository is cleared.
     */
    void setGroup(int id) {
        try {
            App.settingsRepository().setGroup(id);
            App.messagesRepository().clear();
        } catch (Exception e) {
            LogUtils.sendError("SettingsViewModel.setGroup()", e);
        }
    }

    void setMapType(String map) {
        try {
            // The map factory needs the current settings; while they are still null the choice is
            // dropped.
            SettingsExt val = settings.getValue();
            // The new map type is saved only inside the callback handed to tryMapInitialize, so
            // whether it is stored depends on the map factory running that callback.
            if (val != null) App.mapFactory().tryMapInitialize(val, map, () -> App.settingsRepository().setMapType(map));
        } catch (Exception e) {
            LogUtils.sendError("SettingsViewModel.setMapType()", e);
        }
    }

    void setMapIcons(boolean val) {
        try {
            App.settingsRepository().setMapIcons(val);
        } catch (Exception e) {
            LogUtils.sendError("SettingsViewModel.setMapIcons()", e);
        }
    }

    void setMapCaptions(boolean val) {
        try {
            App.settingsRepository().setMapCaptions(val);
        } catch (Exception e) {
            LogUtils.sendError("SettingsViewModel.setMapCaptions()", e);
        }
    }

    void setMapCluster(boolean val) {
        try {
            App.settingsRepository().setMapCluster(val);
        } catch (Exception e) {
            LogUtils.sendError("SettingsViewModel.setMapCluster()", e);
        }
    }
}
