package aconnect.lw.ui.base;

/**
 * Wraps a value that is to be handled once, such as a navigation command.
 */
public class Event<T> {
    private final T mContent;
    private boolean mHandled = false;

    public Event(T content) {
        mContent = content;
    }

    /**
     * Returns the content the first time, and null after it has been handled.
     */
    public synchronized T getContentIfNotHandled() {
        if (mHandled) {
            return null;
        }
        mHandled = true;
        return mContent;
    }

    public T peekContent() {
        return mContent;
    }
}
