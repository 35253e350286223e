package aconnect.lw;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import aconnect.lw.start.Host;
import aconnect.lw.stubs.StandInServer;
import aconnect.lw.ui.root.RootActivity;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;
import java.util.function.BooleanSupplier;

/**
 * Runs the app as it joins itself under Robolectric (App and RootActivity from the manifest)
 * against the stand-in server from stubs/, which the app's address settings point at.
 */
public abstract class AppTestSupport {
    protected static StandInServer server;
    protected ActivityController<RootActivity> controller;

    @BeforeClass
    public static void startServer() throws Exception {
        server = Host.startServer();
    }

    @After
    public void resetServerClock() {
        server.setClock(Clock.systemUTC());
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
    }

    @After
    public void stopApp() {
        App.stopLoadData();
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /** Launches the app's launcher activity, as the launcher does. */
    protected RootActivity launch() {
        Host.prepareDevice();
        controller = Robolectric.buildActivity(RootActivity.class).setup();
        return controller.get();
    }

    /** Runs the main looper until the condition holds, letting background work and the stand-in answer. */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        waitUntil(what, 20000, condition);
    }

    protected static void waitUntil(String what, long millis, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    protected Fragment screen() {
        NavHostFragment host = (NavHostFragment) controller.get().getSupportFragmentManager()
                .findFragmentById(R.id.root_nav_host);
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    protected <T extends Fragment> T waitForScreen(Class<T> type) {
        waitUntil(type.getSimpleName(), () -> type.isInstance(screen()) && screen().getView() != null);
        return type.cast(screen());
    }

    /** Picks an item of the side menu. */
    protected void menu(int itemId) {
        NavigationView navigation = controller.get().findViewById(R.id.nav_view);
        navigation.getMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    /** Lets the main looper run what is due, as the screen does between two touches. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** All texts shown in the view and below it, one line each. */
    protected static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        if (view instanceof TextView) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    /** The shown row of the list whose texts contain the text. */
    protected static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row with " + text + " in\n" + texts(list));
    }

    /** Sets the stand-in's clock to this time of today (UTC). */
    protected static void serverTimeToday(int hour, int minute) {
        Instant today = Instant.now().truncatedTo(ChronoUnit.DAYS);
        server.setClock(Clock.fixed(today.plus(Duration.ofMinutes(hour * 60L + minute)), ZoneOffset.UTC));
    }

    protected <T extends View> T view(int id) {
        return screen().requireView().findViewById(id);
    }

    /** Types into a field and lets the screen react, as a person does before the next field. */
    protected void type(int id, String text) {
        ((EditText) view(id)).setText(text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Launches, logs in as anna of company demo and waits for the group's three cars with their addresses. */
    protected RecyclerView logInDemo() {
        launch();
        logIn("demo", "anna", "secret");
        waitForScreen(aconnect.lw.ui.screens.objects.ObjectsFragment.class);
        RecyclerView list = view(R.id.objects_item_view);
        waitUntil("three cars with addresses", () -> list.getChildCount() == 3
                && texts(list).split("Moscow ").length == 4);
        return list;
    }

    /** Logs in through the log-in screen (the objects list opens on success). */
    protected void logIn(String company, String login, String password) {
        waitForScreen(aconnect.lw.ui.screens.auth.AuthFragment.class);
        type(R.id.et_company, company);
        type(R.id.et_login, login);
        type(R.id.et_password, password);
        waitUntil("log-in button on", () -> view(R.id.auth_button).isEnabled());
        view(R.id.auth_button).performClick();
    }
}
