/*
 * Shows styled toasts and measures screen space. showToast and showErrorToast differ only in their
 * anchoring edge and background drawable. Both make a long toast spanning the width, offset 16 dp
 * from the edge, turn its text white when the toast has a view, and swallow any exception.
 * calcHalfOffset takes the display height and removes the themed action bar height. When no
 * on-screen system bar is detected it also removes the status bar height, then halves the rest.
 */
package aconnect.lw.utils;

import aconnect.lw.R;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import java.lang.reflect.Method;

public class UiUtils
{
    /**
     * Attribute array for obtainStyledAttributes; index 0 is actionBarSize.
     */
    private static final int[] RES_IDS_ACTION_BAR_SIZE = { R.attr.actionBarSize };

    public static void showToast(Context context, String message) {

        try {
            final Toast _toast = Toast.makeText(context, message, Toast.LENGTH_LONG);

            // 16 dp in pixels; a density of 2.75 gives 44.
            int yOffset = (int) (16 * context.getResources().getDisplayMetrics().density);
            _toast.setGravity(Gravity.FILL_HORIZONTAL | Gravity.BOTTOM, 0, yOffset);


            // If the view lacks a message TextView, the access throws and the catch below swallows
            // it, so the toast is then not shown.
            if (_toast.getView() != null) {
                _toast.getView().setBackgroundResource(R.drawable.bg_toast);
                TextView text = _toast.getView().findViewById(android.R.id.message);

                text.setTextColor(ContextCompat.getColor(context, R.color.white));
            }
            // A text toast without a view of its own is shown as the system styles it.
            _toast.show();
        } catch (Exception err) {

        }

    }

    public static void showErrorToast(Context context, String message) {

        try {
            final Toast _toast = Toast.makeText(context, message, Toast.LENGTH_LONG);

            int yOffset = (int) (16 * context.getResources().getDisplayMetrics().density);
            // Same as showToast, but anchored to the top with the error background.
            _toast.setGravity(Gravity.FILL_HORIZONTAL | Gravity.TOP, 0, yOffset);


            if (_toast.getView() != null) {
                _toast.getView().setBackgroundResource(R.drawable.bg_error_toast);
                TextView text = _toast.getView().findViewById(android.R.id.message);

                text.setTextColor(ContextCompat.getColor(context, R.color.white));
            }
            // A text toast without a view of its own is shown as the system styles it.
            _toast.show();
        } catch (Exception err) {

        }

    }

    public static int calcHalfOffset(Activity context) {

        // A height of 2340 with an action bar of 168 and a status bar of 72 gives (2340 - 168 -
        // 72) / 2 = 1050; integer division drops any half pixel.
        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int screenHeight = metrics.heightPixels;
        // The action bar height comes from the theme, whether or not the activity actually shows
        // an action bar.
        screenHeight -= calculateActionBarSize(context);
        screenHeight -= calculateStatusBarHeight(context);
        screenHeight /= 2;

        return screenHeight;
    }

    private static int calculateActionBarSize(Activity context) {
        if (context == null)
            return 0;

        final Resources.Theme curTheme = context.getTheme();

        if (curTheme == null)
            return 0;

        // getDimension returns the theme value in pixels, or 0 when it is absent; recycle releases
        // the array once it has been read.
        final TypedArray att = curTheme.obtainStyledAttributes(RES_IDS_ACTION_BAR_SIZE);

        if (att == null)
            return 0;

        final float size = att.getDimension(0, 0);
        att.recycle();
        return (int) size;
    }

    private static int calculateStatusBarHeight(@NonNull Activity context) {

        // The status bar is subtracted only when the raw and reported display heights match;
        // otherwise 0 is used.
        if (!hasOnScreenSystemBar(context)) {
            int statusBarHeight = 0;
            // The height is looked up by name in the framework resources; an id of 0 means not
            // found and leaves the height at 0.
            @SuppressLint({"DiscouragedApi", "InternalInsetResource"}) int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0)
                statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);

            return statusBarHeight;
        } else {
            return 0;
        }
    }

    private static boolean hasOnScreenSystemBar(@NonNull Activity context) {
        // Compares the full display height with the height the app gets; a positive gap means
        // system bars take space on screen.
        Display display = context.getWindowManager().getDefaultDisplay();

        int rawDisplayHeight = 0;

        try {
            // getRawHeight is reached by reflection; if that fails, rawDisplayHeight stays 0, the
            // difference is not positive, and false is returned.
            Method getRawHeight = Display.class.getMethod("getRawHeight");
            rawDisplayHeight = (Integer) getRawHeight.invoke(display);
        } catch (Exception ignored) {

        }

        int UIRequestedHeight = display.getHeight();

        return (rawDisplayHeight - UIRequestedHeight) > 0;
    }
}
