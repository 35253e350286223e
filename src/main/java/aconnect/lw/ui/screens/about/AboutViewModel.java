/*
 * Empty view model for the about screen; it only passes the saved state handle to BaseViewModel.
 */
package aconnect.lw.ui.screens.about;

import aconnect.lw.ui.base.BaseViewModel;

import androidx.annotation.NonNull;
import androidx.lifecycle.SavedStateHandle;

public class AboutViewModel extends BaseViewModel {
    public AboutViewModel(@NonNull SavedStateHandle handleState) {
        super(handleState);
    }
}
