/*
 * Routes diagnostics to logcat, to a remote service through App.tsRepository(), and to an
 * on-screen error toast. Errors are logged under TAG_APP, sent asynchronously and shown with
 * UiUtils.showErrorToast. Debug text takes the same path, but only when m_debug is set.
 * sendMessage posts plain messages without a toast. Each remote call carries a header with the app
 * name, its version and the Android SDK level, and its response or failure is only written to
 * logcat.
 */
package aconnect.lw.utils;

import aconnect.lw.App;
import aconnect.lw.utils.poster.UiThreadPoster;

import android.os.Build;
import android.util.Log;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LogUtils
{
    /**
     * Gate for sendDebug: while false, debug calls return before any logging, network call or
     * toast.
     */
    public static Boolean m_debug = false;

    public static void log(String msg) {
        Log.d("TAG_APP", msg);
    }

    /**
     * Both public overloads share one body; Java picks the Exception one for exceptions as the
     * more specific match, and this one for other throwables.
     */
    public static void sendError(String fun, Throwable err) {
        err.printStackTrace();
        String message = null;
        // The text sent is the throwable's message, or its class name when that is null or empty;
        // the toast receives the raw message.
        if (err.getMessage() != null && !err.getMessage().isEmpty())
            message = err.getMessage();
        else
            message = err.getClass().getName();

        Log.e("TAG_APP", fun + ": " + message);
        // Resolves to the private String overload, which performs the remote send.
        sendError(fun, message);
        showToast(fun, err.getMessage());
    }

    public static void sendError(String fun, Exception err) {
        err.printStackTrace();
        String message = null;
        if (err.getMessage() != null && !err.getMessage().isEmpty())
            message = err.getMessage();
        else
            message = err.getClass().getName();

        Log.e("TAG_APP", fun + ": " + message);
        sendError(fun, message);
        showToast(fun, err.getMessage());
    }

    public static void sendDebug(String fun, String text) {
        if (!m_debug)
            return;

        // The header is the name part, then the version part, then ", android=" with the SDK level
        // and a closing parenthesis, followed by the function name.
        String namePart = "LIW2 ";
        String verPart = "(ver=" + "2.8.18";
        String androidPart = ", android=" + Build.VERSION.SDK_INT + ")";
        // enqueue returns at once and runs the request in the background, so the caller is not
        // held up by the network.
        App.tsRepository().sendDebug(namePart + verPart + androidPart + " " + fun, text).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                Log.d("TAG_APP", "LogUtils.sendMessage().onResponse");
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                Log.d("TAG_APP", "LogUtils.sendMessage().onFailure(): " + t.getMessage());
            }
        });
        // The toast appears without waiting for the send to finish.
        showToast(fun, text);
    }

    /**
     * Unlike the other senders, this header has no function name, no toast is shown, and the
     * message is sent whether or not m_debug is set.
     */
    public static void sendMessage(String message) {
        String namePart = "LIW2 ";
        String verPart = "(ver=" + "2.8.18";
        String androidPart = ", android=" + Build.VERSION.SDK_INT + ")";
        App.tsRepository().sendMessage(namePart + verPart + androidPart, message).enqueue(new Callback<Void>() {

            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                Log.d("TAG_APP", "LogUtils.sendMessage().onResponse");
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                Log.d("TAG_APP", "LogUtils.sendMessage().onFailure(): " + t.getMessage());
            }
        });
    }

    /**
     * Posts the toast through UiThreadPoster, using the application context so that no activity
     * reference is held.
     */
    private static void showToast(String fun, String err) {
        (new UiThreadPoster()).post(() -> {
            UiUtils.showErrorToast(App.getInstance().getApplicationContext(), fun + ": " + err);
        });
    }

    private static void sendError(String fun, String err) {
        String namePart = "LIW2 ";
        String verPart = "(ver=" + "2.8.18";
        String androidPart = ", android=" + Build.VERSION.SDK_INT + ")";
        // The try covers tsRepository() and building the call; network failures arrive in
        // onFailure instead.
        try {
            App.tsRepository().sendError(namePart + verPart + androidPart + " " + fun, err).enqueue(new Callback<Void>() {

                @Override
                public void onResponse(Call<Void> call, Response<Void> response) {
                    Log.d("TAG_APP", "LogUtils.sendError().onResponse");
                }

                @Override
                public void onFailure(Call<Void> call, Throwable t) {
                    Log.d("TAG_APP", "LogUtils.sendError().onFailure(): " + t.getMessage());
                }
            });
        } catch (Exception e) {
            // Before log-in there is no server to send to; the error toast still shows.
            Log.d("TAG_APP", "LogUtils.sendError(): " + e.getMessage());
        }
    }
}
