/*
 * Base view model that gives subclasses background and UI thread posters, the saved-state handle,
 * and three streams the base fragment observes: text errors, string-resource errors and navigation
 * events. The setters use postValue, so they can be called from any thread, and observers get the
 * value later on the main thread.
 */
package aconnect.lw.ui.base;

import aconnect.lw.utils.LogUtils;
import aconnect.lw.utils.poster.BackgroundThreadPoster;
import aconnect.lw.utils.poster.UiThreadPoster;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;

public abstract class BaseViewModel extends ViewModel {
    protected final BackgroundThreadPoster mBackground = new BackgroundThreadPoster();
    protected final UiThreadPoster mUi = new UiThreadPoster();

    private final SingleLiveEvent<String> mError = new SingleLiveEvent<>();
    private final SingleLiveEvent<Integer> mErrorRes = new SingleLiveEvent<>();
    private final MutableLiveData<Event<NavigationCommand>> mNavigate = new MutableLiveData<>();

    protected SavedStateHandle mHandleState;

    public BaseViewModel(@NonNull SavedStateHandle savedStateHandle) {
        try {
            mHandleState = savedStateHandle;
        } catch (Exception e) {
            LogUtils.sendError("BaseViewModel.create()", e);
        }
    }

    protected LiveData<String> getError() {
        return mError;
    }

    /**
     * When several values are posted quickly before the main thread runs, postValue delivers only
     * the latest, so rapid errors can merge into one.
     */
    protected void setError(@Nullable String message) {
        mError.postValue(message);
    }

    protected LiveData<Integer> getErrorRes() {
        return mErrorRes;
    }

    protected void setErrorRes(@StringRes int resId) {
        mErrorRes.postValue(resId);
    }

    protected LiveData<Event<NavigationCommand>> getNavigate() {
        return mNavigate;
    }

    /**
     * Each command is wrapped in a new Event, so a fragment observer acts on it once even if
     * LiveData gives the value again.
     */
    protected void navigate(@NonNull NavigationCommand command) {
        mNavigate.postValue(new Event<>(command));
    }

    /**
     * Empty hooks. The base fragment calls restoreState before building its view, while saveState
     * has no caller in the base fragment.
     */
    protected void restoreState() {    }

    protected void saveState() {    }

}
