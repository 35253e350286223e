package aconnect.lw.start;

import static org.robolectric.Shadows.shadowOf;

import aconnect.lw.stubs.StandInServer;

import android.content.Context;
import android.net.ConnectivityManager;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.nio.file.Paths;

/**
 * What Robolectric, the app's host here, needs so that the app runs as on a device against the
 * stand-in server: the app's address settings pointed at the stand-in, Retrofit on its Android
 * platform, text toasts as the app's target SDK has them (DeviceToast, registered in
 * robolectric.properties) and no network for osmdroid's tiles.
 */
public final class Host {
    private Host() {
    }

    /** Starts the stand-in server on a free local port and points the app's addresses at it. */
    public static StandInServer startServer() throws IOException {
        StandInServer server = new StandInServer(Paths.get(System.getProperty("lw.stubs", "stubs"), "server", "data.json"), 0).start();
        System.setProperty("lw.cab_url", server.cabUrl());
        System.setProperty("lw.linker_url", server.linkerUrl());
        // On a device java.vm.name is Dalvik: Retrofit then hands its callbacks to the main thread.
        System.setProperty("java.vm.name", "Dalvik");
        return server;
    }

    /** Call inside the Robolectric sandbox before the activity starts. */
    public static void prepareDevice() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }
}
