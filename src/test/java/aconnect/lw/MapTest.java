/*
 * Drives the app under Robolectric through settings and the map screen to check the OSM map. With
 * clustering off, each car gets its own marker at the server's last point for that device. Typing
 * in the search field narrows the markers, and the plus button raises the zoom by one step.
 * Tapping a marker opens the detail screen for that car. carMarkers is also used by
 * SettingsAndMenuTest to count and compare car markers.
 */
package aconnect.lw;

import static org.junit.Assert.assertEquals;

import aconnect.lw.data.model.MapItem;
import aconnect.lw.stubs.StandInServer;
import aconnect.lw.ui.screens.map.MapFragment;
import aconnect.lw.ui.screens.object_detail.ObjectDetailFragment;
import aconnect.lw.ui.screens.settings.SettingsFragment;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MapTest extends AppTestSupport {

    /** The car markers on the OSM map: those that carry their item. */
    static List<Marker> carMarkers(MapView map) {
        List<Marker> markers = new ArrayList<>();
        for (Overlay overlay : map.getOverlays()) {
            // A marker counts only when its id is set, because the test parses that id as a JSON
            // MapItem; markers with no id are left out of the count.
            if (overlay instanceof Marker && ((Marker) overlay).getId() != null) {
                markers.add((Marker) overlay);
            }
        }
        return markers;
    }

    @Test
    public void osmMapShowsFilteredCarsAtTheirPlacesZoomsAndOpensDetail() throws Exception {
        serverTimeToday(7, 0);
        logInDemo();

        // Clustering is turned off first so that the count below can expect one marker per car;
        // the wait checks that the stored setting is 0 before the map opens.
        menu(R.id.navigation_menu_item_settings);
        waitForScreen(SettingsFragment.class);
        view(R.id.settings_map_cluster).performClick();
        waitUntil("clustering off", () -> App.settingsRepository().settings.getValue().mapCluster == 0);

        menu(R.id.navigation_menu_item_map);
        waitForScreen(MapFragment.class);
        waitUntil("osm map", () -> view(R.id.map_osm) != null);
        MapView map = view(R.id.map_osm);
        waitUntil("three car markers", () -> carMarkers(map).size() == 3);
        for (Marker marker : carMarkers(map)) {
            // The marker id holds the car's MapItem as JSON, which gives the device id used to ask
            // the server for its last point; both coordinates must match within 1e-6 degrees.
            MapItem item = new Gson().fromJson(marker.getId(), MapItem.class);
            StandInServer.Point last = server.lastPoint("demo", item.getDevId());
            assertEquals(last.lat, marker.getPosition().getLatitude(), 1e-6);
            assertEquals(last.lon, marker.getPosition().getLongitude(), 1e-6);
        }

        type(R.id.map_search_view, "van 1");
        waitUntil("one marker", () -> carMarkers(map).size() == 1);

        // The zoom is read before the click, and one press of the plus button must raise it by
        // exactly 1.0, compared as an exact double.
        double zoom = map.getZoomLevelDouble();
        view(R.id.map_plus_button).performClick();
        waitUntil("zoomed in", () -> map.getZoomLevelDouble() == zoom + 1);

        Marker van = carMarkers(map).get(0);
        // Marker keeps its click listener in a private field, so it is read by reflection and
        // called directly instead of simulating a touch on the map.
        Field listener = Marker.class.getDeclaredField("mOnMarkerClickListener");
        listener.setAccessible(true);
        ((Marker.OnMarkerClickListener) listener.get(van)).onMarkerClick(van, map);
        ObjectDetailFragment detail = waitForScreen(ObjectDetailFragment.class);
        assertEquals(1, detail.requireArguments().getInt("arg_car_id"));
    }
}
