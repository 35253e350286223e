/*
 * Base for fragments bound to a view model. onCreate gets the model from the subclass and reads
 * the display metrics, and onCreateView inflates the subclass layout. onViewCreated then sets up
 * navigation, drawer state, state restore, the views and the observers, in that order. Errors from
 * the view model show as toasts, and navigation events are passed to the NavController. Each of
 * these steps catches its exceptions and reports them through LogUtils instead of crashing.
 */
package aconnect.lw.ui.base;

import aconnect.lw.ui.root.IRootActivity;
import aconnect.lw.utils.LogUtils;
import aconnect.lw.utils.UiUtils;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;

public abstract class BaseFragment<VM extends BaseViewModel> extends Fragment {
    protected NavController mNavController;
    protected VM mViewModel;

    /**
     * Filled in onCreate from the activity's default display. It stays zero when there is no
     * activity, which makes the peek height 0.
     */
    private final DisplayMetrics mMetrics = new DisplayMetrics();

    /**
     * Screen height divided by 1.8 and truncated: for example, 1920 px gives 1066.
     */
    protected int getPeekHeight() {
        return (int) (mMetrics.heightPixels/1.8);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Runs before any view exists, so the model is ready for onViewCreated. If this
            // throws, mViewModel stays null and the later calls fail into their own catch blocks.
            mViewModel = initViewModel();
            if (getActivity()!=null) getActivity().getWindowManager().getDefaultDisplay().getMetrics(mMetrics);
        } catch (Exception e) {
            LogUtils.sendError("BaseFragment.onCreate()", e);
        }
    }

    protected abstract VM initViewModel();

    /**
     * The provider is scoped to this fragment, so the same instance comes back when the fragment
     * is recreated after a configuration change.
     */
    protected <T extends BaseViewModel> T provideViewModel(@NonNull Class<T> modelClass) {
        return new ViewModelProvider(this).get(modelClass);
    }

    /**
     * The key lets one fragment keep several models of the same class apart.
     */
    protected <T extends BaseViewModel> T provideViewModel(@NonNull String key, @NonNull Class<T> modelClass) {
        return new ViewModelProvider(this).get(key, modelClass);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        try {
            // attachToRoot is false because the fragment manager adds the view itself. On failure,
            // null is returned and the fragment is left without a view.
            return inflater.inflate(getLayoutRes(), container, false);
        } catch (Exception e) {
            LogUtils.sendError("BaseFragment.onCreateView()", e);
            return null;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            // Must come before initView and the observers, because click handlers and
            // handleNavigation use mNavController.
            initNavController(view);
            if (getRootActivity() != null) {
                getRootActivity().setDrawersEnabled(isDrawerEnabled());
            }
            // Restores state before initView and the observers, so the UI first reads the restored
            // values.
            mViewModel.restoreState();
            initView(view);
            observeViewModel();
        } catch (Exception e) {
            LogUtils.sendError("BaseFragment.onViewCreated()", e);
        }
    }

    protected abstract void initView(@NonNull View root);
    protected abstract int getLayoutRes();
    protected abstract void initNavController(@NonNull View root);
    protected abstract boolean isDrawerEnabled();

    protected void observeViewModel() {
        try {
            // Observers are tied to the view lifecycle, so they detach when the view is destroyed
            // and are not stacked when it is recreated.
            mViewModel.getError().observe(getViewLifecycleOwner(), message -> UiUtils.showErrorToast(requireContext(), message));
            mViewModel.getErrorRes().observe(getViewLifecycleOwner(), messageRes -> UiUtils.showErrorToast(requireContext(), getString(messageRes)));
            mViewModel.getNavigate().observe(getViewLifecycleOwner(), event -> {
                // LiveData gives its last value to each new observer after the view is recreated,
                // so only a non-null content from the Event wrapper is acted on.
                NavigationCommand command = event.getContentIfNotHandled();
                if (command != null) {
                    handleNavigation(command);
                }
            });
        } catch (Exception e) {
            LogUtils.sendError("BaseFragment.observeViewModel()", e);
        }
    }

    /**
     * Only a ToCommand is acted on, navigating with its destination, arguments, options and
     * extras. Any other command type does nothing here.
     */
    private void handleNavigation(@NonNull NavigationCommand command) {
        try {
            if (command instanceof ToCommand) {
                ToCommand to = (ToCommand)command;
                mNavController.navigate(to.getDestination(), to.getArgs(), to.getOptions(), to.getExtras());
            }
        } catch (Exception e) {
            LogUtils.sendError("BaseFragment.handleNavigation()", e);
        }
    }

    /**
     * Returns null when the fragment is detached or the host does not implement IRootActivity, so
     * callers must check the result.
     */
    protected IRootActivity getRootActivity() {
        if (getActivity() != null && getActivity() instanceof IRootActivity) {
            return (IRootActivity) getActivity();
        } else {
            return null;
        }
    }

    protected void hideKeyboard() {
        try {
            // Uses the focused view's window token. With no focused view, nothing is hidden.
            if (getActivity() != null && getActivity().getCurrentFocus() != null) {
                hideKeyboard(getActivity().getCurrentFocus());
            }
        } catch (Exception e) {
            LogUtils.sendError("BaseFragment.hideKeyboard()", e);
        }
    }

    private void hideKeyboard(View view) {
        try {
            if (getContext() != null) {
                InputMethodManager inputMethodManager = (InputMethodManager)getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
                if (inputMethodManager != null) {
                    inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        } catch (Exception e) {
            LogUtils.sendError("BaseFragment.hideKeyboard()", e);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the soft keyboard whenever the fragment leaves the foreground.
        hideKeyboard();
    }
}
