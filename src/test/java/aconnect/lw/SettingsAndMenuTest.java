/*
 * Checks the settings screen and the side menu. A group choice narrows the listed cars, and the
 * group dialog survives state that goes through a Parcel into a new activity. The map source and
 * caption settings reach the Yandex, Google and OSM maps. Each menu entry opens its screen, and
 * log-out leads to another account. A session the server closed sends the user back to log-in, and
 * errors become toasts and server log lines. choose opens a settings dialog and picks a row, and
 * openMap returns the map screen's child map fragment.
 */
package aconnect.lw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import aconnect.lw.data.model.MapItem;
import aconnect.lw.ui.base.map.GoogleMapFragment;
import aconnect.lw.ui.base.map.OSMapFragment;
import aconnect.lw.ui.base.map.YandexMapFragment;
import aconnect.lw.ui.dialog.DialogSettings;
import aconnect.lw.ui.screens.about.AboutFragment;
import aconnect.lw.ui.screens.auth.AuthFragment;
import aconnect.lw.ui.screens.map.MapFragment;
import aconnect.lw.ui.screens.notifies.NotifiesFragment;
import aconnect.lw.ui.screens.objects.ObjectsFragment;
import aconnect.lw.ui.screens.reports.ReportsFragment;
import aconnect.lw.ui.screens.settings.SettingsFragment;
import aconnect.lw.ui.root.RootActivity;
import aconnect.lw.utils.LogUtils;

import android.os.Bundle;
import android.os.Parcel;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.yandex.mapkit.map.ClusterizedPlacemarkCollection;
import com.yandex.mapkit.map.MapObject;
import com.yandex.mapkit.mapview.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsAndMenuTest extends AppTestSupport {

    /** Opens a settings dialog with its button and picks the row with the text. */
    private void choose(int button, String rowText) {
        SettingsFragment settings = waitForScreen(SettingsFragment.class);
        // the group button works once the groups are read
        waitUntil("button ready", () -> view(button).hasOnClickListeners());
        view(button).performClick();
        // The dialog is found by its class name, used as a tag in the settings fragment's child
        // fragment manager.
        waitUntil("dialog", () -> settings.getChildFragmentManager().findFragmentByTag(DialogSettings.class.getName()) != null);
        Fragment dialog = settings.getChildFragmentManager().findFragmentByTag(DialogSettings.class.getName());
        RecyclerView rows = dialog.requireView().findViewById(R.id.settings_dialog_items);
        waitUntil("rows", () -> rows.getChildCount() > 0);
        // Every row must have non-blank text before one is picked.
        for (int i = 0; i < rows.getChildCount(); i++) {
            assertTrue("a blank row", texts(rows.getChildAt(i)).trim().length() > 0);
        }
        row(rows, rowText).performClick();
        idle();
    }

    private Fragment openMap() {
        menu(R.id.navigation_menu_item_map);
        MapFragment map = waitForScreen(MapFragment.class);
        // The child map fragment carries the "map_fragment" tag, and its class depends on the map
        // type setting.
        waitUntil("map", () -> map.getChildFragmentManager().findFragmentByTag("map_fragment") != null);
        return map.getChildFragmentManager().findFragmentByTag("map_fragment");
    }

    @Test
    public void groupChoiceChangesTheListedCars() {
        logInDemo();
        menu(R.id.navigation_menu_item_settings);
        // Choosing the Service group leaves one car in the objects list.
        choose(R.id.settings_group_button, "Service");
        menu(R.id.navigation_menu_item_objects);
        waitForScreen(ObjectsFragment.class);
        RecyclerView list = view(R.id.objects_item_view);
        waitUntil("service cars only", () -> list.getChildCount() == 1 && texts(list).contains("Service 4"));
    }

    @Test
    public void groupDialogWorksAfterTheSystemEndedTheApp() {
        logInDemo();
        menu(R.id.navigation_menu_item_settings);
        waitForScreen(SettingsFragment.class);
        waitUntil("groups read", () -> view(R.id.settings_group_button).hasOnClickListeners());
        view(R.id.settings_group_button).performClick();
        // The group dialog is left open while the state is saved, so the restored activity must
        // bring it back.
        idle();
        // the saved state goes through a Parcel, as when the process is ended in the background
        Bundle saved = new Bundle();
        controller.saveInstanceState(saved);
        // Writing the Bundle to a Parcel and reading it back forces every saved value through
        // parceling; the in-memory Bundle could hold the original objects.
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(saved);
        parcel.setDataPosition(0);
        Bundle restored = parcel.readBundle(getClass().getClassLoader());
        parcel.recycle();
        controller.pause().stop().destroy();
        // The old activity is destroyed and controller is replaced by a new RootActivity built
        // from the restored state, so the helpers act on the new one.
        controller = Robolectric.buildActivity(RootActivity.class).setup(restored);

        SettingsFragment settings = waitForScreen(SettingsFragment.class);
        waitUntil("dialog", () -> settings.getChildFragmentManager().findFragmentByTag(DialogSettings.class.getName()) != null);
        RecyclerView rows = settings.getChildFragmentManager().findFragmentByTag(DialogSettings.class.getName())
                .requireView().findViewById(R.id.settings_dialog_items);
        // After the restore, the dialog again lists both groups.
        waitUntil("rows", () -> rows.getChildCount() == 2);
        row(rows, "Service").performClick();
        waitUntil("group chosen", () -> ((TextView) view(R.id.settings_group_value)).getText().toString().endsWith("Service"));
    }

    @Test
    public void mapSourceAndCaptionsReachTheMap() {
        logInDemo();
        menu(R.id.navigation_menu_item_settings);
        choose(R.id.settings_map_button, "Yandex maps");
        waitUntil("yandex saved", () -> "YANDEX".equals(App.settingsRepository().settings.getValue().mapType));
        Fragment yandex = openMap();
        assertTrue(yandex instanceof YandexMapFragment);
        MapView yandexView = yandex.requireView().findViewById(R.id.map_yandex);
        // Only placemarks inside clusterized collections whose user data is a MapItem are counted,
        // so other map objects do not change the count of three.
        waitUntil("placemarks of the three cars", () -> {
            int cars = 0;
            for (MapObject object : yandexView.getMap().getMapObjects().getObjects()) {
                if (object instanceof ClusterizedPlacemarkCollection) {
                    for (MapObject placemark : ((ClusterizedPlacemarkCollection) object).getPlacemarks()) {
                        cars += placemark.getUserData() instanceof MapItem ? 1 : 0;
                    }
                }
            }
            return cars == 3;
        });

        // Google maps need Google Play services, which are not here: the screen still opens.
        menu(R.id.navigation_menu_item_settings);
        choose(R.id.settings_map_button, "Google maps");
        waitUntil("google saved", () -> "GOOGLE".equals(App.settingsRepository().settings.getValue().mapType));
        assertTrue(openMap() instanceof GoogleMapFragment);
        // The search field is still shown on the Google map screen.
        assertTrue(view(R.id.map_search_view).isShown());

        // leaving the map before it is ready is no error
        menu(R.id.navigation_menu_item_settings);
        idle();
        // The latest toast must not name GoogleMapFragment; String.valueOf turns a missing toast
        // into "null".
        assertFalse(String.valueOf(ShadowToast.getTextOfLatestToast()).contains("GoogleMapFragment"));
        choose(R.id.settings_map_button, "OSM maps");
        view(R.id.settings_map_cluster).performClick();
        waitUntil("osm, no clusters", () -> "OSM".equals(App.settingsRepository().settings.getValue().mapType)
                && App.settingsRepository().settings.getValue().mapCluster == 0);
        Fragment osm = openMap();
        assertTrue(osm instanceof OSMapFragment);
        org.osmdroid.views.MapView osmView = osm.requireView().findViewById(R.id.map_osm);
        waitUntil("markers", () -> MapTest.carMarkers(osmView).size() == 3);
        // The first marker's icon height with captions off is the baseline for the caption checks.
        int plainHeight = MapTest.carMarkers(osmView).get(0).getIcon().getIntrinsicHeight();

        menu(R.id.navigation_menu_item_settings);
        waitForScreen(SettingsFragment.class);
        view(R.id.settings_map_caption).performClick();
        waitUntil("captions on", () -> App.settingsRepository().settings.getValue().mapCaptions == 1);
        openMap();
        // The map view is read from the current screen each time, since every opening of the map
        // gives a new MapView.
        org.osmdroid.views.MapView captioned = screen().requireView().findViewById(R.id.map_osm);
        // With captions on, marker icons must be taller than the baseline; with captions off
        // again, they must match it exactly.
        waitUntil("captioned markers", () -> MapTest.carMarkers(captioned).size() == 3
                && MapTest.carMarkers(captioned).get(0).getIcon().getIntrinsicHeight() > plainHeight);

        menu(R.id.navigation_menu_item_settings);
        waitForScreen(SettingsFragment.class);
        view(R.id.settings_map_caption).performClick();
        waitUntil("captions off", () -> App.settingsRepository().settings.getValue().mapCaptions == 0);
        openMap();
        org.osmdroid.views.MapView plain = screen().requireView().findViewById(R.id.map_osm);
        waitUntil("plain markers", () -> MapTest.carMarkers(plain).size() == 3
                && MapTest.carMarkers(plain).get(0).getIcon().getIntrinsicHeight() == plainHeight);
    }

    @Test
    public void sideMenuOpensEachScreenAndLogOutReturnsToLogIn() {
        logInDemo();
        NavigationView navigation = controller.get().findViewById(R.id.nav_view);
        // These header views are kept across log-out, so the user text can be seen clearing.
        TextView user = navigation.getHeaderView(0).findViewById(R.id.drawer_user);
        TextView company = navigation.getHeaderView(0).findViewById(R.id.drawer_company);
        waitUntil("header", () -> user.getText().toString().equals("Anna Petrova"));
        assertEquals("Delivery", company.getText().toString());

        menu(R.id.navigation_menu_item_map);
        waitForScreen(MapFragment.class);
        menu(R.id.navigation_menu_item_notify);
        waitForScreen(NotifiesFragment.class);
        idle();
        // the map left at once draws no late cluster pass
        assertFalse(String.valueOf(ShadowToast.getTextOfLatestToast()).contains("OSMapFragment"));
        menu(R.id.navigation_menu_item_report);
        waitForScreen(ReportsFragment.class);
        menu(R.id.navigation_menu_item_settings);
        waitForScreen(SettingsFragment.class);
        menu(R.id.navigation_menu_item_objects);
        waitForScreen(ObjectsFragment.class);
        menu(R.id.navigation_menu_item_about);
        waitForScreen(AboutFragment.class);
        assertEquals("Version: 2.8.18", ((TextView) view(R.id.tv_version)).getText().toString());

        menu(R.id.navigation_menu_item_logout);
        waitForScreen(AuthFragment.class);
        waitUntil("header cleared", () -> user.getText().length() == 0);
        // The app is stopped and launched again after log-out and opens on the log-in screen. The
        // other account then sees only its own two cars and none of the first account's vans.
        stopApp();
        launch();
        waitForScreen(AuthFragment.class);
        logIn("north", "olga", "qwerty");
        waitForScreen(ObjectsFragment.class);
        RecyclerView list = view(R.id.objects_item_view);
        waitUntil("only north's cars", () -> list.getChildCount() == 2 && texts(list).contains("Courier 31")
                && !texts(list).contains("Van"));
    }

    @Test
    public void sessionTheServerClosedReturnsToLogInWithTheMessage() {
        logInDemo();
        // The server forgets its sessions, and restarting the loading makes the app send the old
        // session. The app must then return to log-in and show the session-closed string as a
        // toast.
        server.forgetSessions();
        App.stopLoadData();
        App.startLoadData(false);
        waitForScreen(AuthFragment.class);
        String message = controller.get().getString(R.string.error_session_was_closed);
        waitUntil("message", () -> message.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void errorsShowTheirToastAndReachTheServerLog() {
        launch();
        waitForScreen(AuthFragment.class);
        // Before log-in, sendError shows a toast that joins the place and the exception message
        // with ": ".
        LogUtils.sendError("Check.beforeLogIn()", new IllegalStateException("no session yet"));
        waitUntil("toast", () -> "Check.beforeLogIn(): no session yet".equals(ShadowToast.getTextOfLatestToast()));

        logIn("demo", "anna", "secret");
        waitForScreen(ObjectsFragment.class);
        LogUtils.sendError("Check.afterLogIn()", new IllegalStateException("forced"));
        // After log-in, the same call must also reach the server log, as a line with the app
        // version and the Android API level before the place and message.
        waitUntil("logged", () -> server.log().contains("ERR LIW2 (ver=2.8.18, android=35) Check.afterLogIn(): forced"));
    }
}
