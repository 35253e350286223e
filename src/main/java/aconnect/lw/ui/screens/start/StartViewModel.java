/*
 * Picks the first destination at launch. A logged-out user goes straight to authorization. For a
 * logged-in user the API is initialised and the last points load on mBackground before any
 * navigation happens.
 */
package aconnect.lw.ui.screens.start;

import aconnect.lw.App;
import aconnect.lw.R;
import aconnect.lw.ui.base.BaseViewModel;
import aconnect.lw.ui.base.ToCommand;
import aconnect.lw.utils.LogUtils;

import androidx.lifecycle.SavedStateHandle;

public class StartViewModel extends BaseViewModel {

    public StartViewModel(SavedStateHandle handleState) {
        super(handleState);
        try {
            if (App.userRepository().isLoggedIn()) {
                App.initApi();
                mBackground.post(() -> App.carRepository().loadLastPoints(0, 0L, loaded -> {
                    // Only a successful load starts data loading and opens the objects screen; a
                    // failed load falls back to authorization.
                    if (loaded) {
                        App.startLoadData(true);
                        navigate(new ToCommand(R.id.nav_action_objects_single));
                    } else navigate(new ToCommand(R.id.nav_action_auth));
                }));
            } else {
                navigate(new ToCommand(R.id.nav_action_auth));
            }
        } catch (Exception e) {
            LogUtils.sendError("StartViewModel.init()", e);
        }
    }
}
