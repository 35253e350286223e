/*
 * Launch screen with an empty layout binding and the drawer turned off; it exists to host
 * StartViewModel, whose constructor decides which screen to navigate to next.
 */
package aconnect.lw.ui.screens.start;

import aconnect.lw.R;
import aconnect.lw.ui.base.BaseFragment;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.navigation.Navigation;

public class StartFragment extends BaseFragment<StartViewModel> {

    @Override
    protected StartViewModel initViewModel() {
        return provideViewModel(StartViewModel.class);
    }

    @Override
    protected void initNavController(@NonNull View view) {
        mNavController = Navigation.findNavController(view);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_start;
    }

    @Override
    protected void initView(@NonNull View view) {

    }

    @Override
    protected boolean isDrawerEnabled() {
        return false;
    }

}
