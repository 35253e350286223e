package aconnect.lw.utils;

import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

public class KeyboardTriggerBehavior extends LiveData<KeyboardTriggerBehavior.Status>
{
    public enum Status
    {
        OPEN,
        CLOSED,
    }

    @NonNull
    View mRootView;

    float mEstimatedKeyboardHeight;

    /**
     * @param aRootView A view that is registered into a window's viewtree so we can
     *                  calculate the visible area available
     */
    public KeyboardTriggerBehavior(@NonNull View aRootView) {
        this.mRootView = aRootView;
        // Estimated keyboard height: 146dp
        mEstimatedKeyboardHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                146f,
                aRootView.getContext().getResources().getDisplayMetrics());
    }

    /**
     * Checks on every global layout whether the keyboard is open.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener = () -> {

        Rect actualAvailableRect = new Rect();
        mRootView.getRootView().getWindowVisibleDisplayFrame(actualAvailableRect);

        Status newValue;

        if (mRootView.getRootView().getHeight() - actualAvailableRect.bottom > mEstimatedKeyboardHeight) {
            newValue = Status.OPEN;
        } else {
            newValue = Status.CLOSED;
        }

        // Set distinct value so that there won't be repetition over updating same value
        setDistinctValue(newValue);
    };

    @MainThread
    @Override
    public void observe(LifecycleOwner owner, Observer<? super Status> observer) {
        super.observe(owner, observer);

        observersUpdate();
    }

    @MainThread
    @Override
    public void observeForever(Observer<? super Status> observer) {
        super.observeForever(observer);

        observersUpdate();
    }

    @MainThread
    @Override
    public void removeObserver(Observer<? super Status> observer) {
        super.removeObserver(observer);

        observersUpdate();
    }

    @MainThread
    @Override
    public void removeObservers(LifecycleOwner owner) {
        super.removeObservers(owner);

        observersUpdate();
    }

    private void setDistinctValue(Status newValue) {
        if (getValue() != newValue) {
            setValue(newValue);
        }
    }

    private void observersUpdate() {
        // Removed first, so the listener is registered at most once.
        mRootView.getViewTreeObserver().removeOnGlobalLayoutListener(mGlobalLayoutListener);
        if (hasObservers()) {
            // When any observer is active, register
            mRootView.getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListener);
        }
    }
}
