/*
 * Shows the about screen: a version label and a toolbar that opens the side drawer through the
 * root activity. The drawer swipe is reported as disabled for this screen.
 */
package aconnect.lw.ui.screens.about;

import aconnect.lw.R;
import aconnect.lw.ui.base.BaseFragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.Navigation;

public class AboutFragment extends BaseFragment<AboutViewModel> {
    @Override
    protected AboutViewModel initViewModel() {
        return provideViewModel(AboutViewModel.class);
    }

    @Override
    protected void initNavController(@NonNull View view) {
        mNavController = Navigation.findNavController(view);
    }

    @Override
    protected void initView(@NonNull View view) {
        TextView version = view.findViewById(R.id.tv_version);
        // The version text is set only if the layout contains the view; the number itself is fixed
        // in code.
        if (version != null) {
            version.setText(getContext().getString(R.string.app_version) + ": 2.8.18");
        }

        // Tapping the toolbar opens the drawer programmatically, which works even though
        // isDrawerEnabled returns false; nothing happens when no root activity is available.
        view.findViewById(R.id.about_toolbar).setOnClickListener(v -> {
            if (getRootActivity() != null) {
                getRootActivity().openDrawers();
            }
        });
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_about;
    }

    @Override
    protected boolean isDrawerEnabled() {
        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // Inflates the same layout that getLayoutRes returns, without attaching it to the
        // container.
        return inflater.inflate(R.layout.fragment_about, container, false);
    }
}
