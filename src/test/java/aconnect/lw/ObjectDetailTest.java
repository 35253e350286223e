/*
 * Opens Van 1's detail screen from the objects list and checks its parts: the header and parameter
 * lists, and the history page, where a tapped move is drawn as a Polyline. It also checks the plan
 * page, where a tapped task shows as a Marker titled with its name, and how the map frames the
 * plan after the app returns from the background. A last test checks that plan times follow the
 * device's time zone rather than UTC. openVan1 fixes the server clock before logging in, page
 * switches the bottom ViewPager2, and has searches the map's overlays.
 */
package aconnect.lw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import aconnect.lw.ui.screens.object_detail.ObjectDetailFragment;
import aconnect.lw.utils.TimeUtils;

import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.Polyline;
import org.robolectric.RobolectricTestRunner;

import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.Date;
import java.util.TimeZone;

/** Van 1 of the stand-in's data, opened from the objects list at 13:00 (UTC) today. */
@RunWith(RobolectricTestRunner.class)
public class ObjectDetailTest extends AppTestSupport {

    private void openVan1() {
        // The server clock is set before logging in, so the day's data runs up to 13:00; the
        // history test counts five stops and moves up to that hour.
        serverTimeToday(13, 0);
        // logInDemo returns the objects list, and row picks the entry whose text contains "Van 1".
        row(logInDemo(), "Van 1").performClick();
        waitForScreen(ObjectDetailFragment.class);
        waitUntil("header", () -> "Van 1".contentEquals(((TextView) view(R.id.object_name_view)).getText()));
    }

    private void page(int position) {
        ((ViewPager2) view(R.id.detail_bottom_pager)).setCurrentItem(position, false);
        idle();
    }

    private MapView map() {
        // The map view is looked up again on every call and waited for, since it can appear later
        // than the screen itself.
        waitUntil("detail map", () -> view(R.id.map_osm) != null);
        return view(R.id.map_osm);
    }

    private static boolean has(MapView map, Class<? extends Overlay> type, String title) {
        for (Overlay overlay : map.getOverlays()) {
            // A null title matches any overlay of the type. With a title, the overlay is cast to
            // Marker, so a title may only be passed together with Marker.class.
            if (type.isInstance(overlay) && (title == null || title.equals(((Marker) overlay).getTitle()))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void headerAndParamsShowTheCarsSensorsAndDriver() {
        openVan1();
        // At 13:00 Van 1 is parked, so the speed field reads "Stop" rather than a number.
        assertEquals("Stop", ((TextView) view(R.id.object_speed_view)).getText().toString());
        assertEquals("Moscow Arbat st.,12", ((TextView) view(R.id.object_address_view)).getText().toString());
        waitUntil("car on the map", () -> has(map(), Marker.class, null));

        view(R.id.detail_sensors_button).performClick();
        // texts joins the view texts with newlines, so each label and each value sits on its own
        // line.
        waitUntil("sensors", () -> texts(view(R.id.detail_sensors_items)).startsWith("Mileage today, km\n11.7\n"));
        view(R.id.detail_drivers_button).performClick();
        waitUntil("driver", () -> texts(view(R.id.detail_drivers_items)).equals("Ivan\nSidorov\n"));
        // A second click on the drivers button folds the list back to no child views.
        view(R.id.detail_drivers_button).performClick();
        waitUntil("drivers folded", () -> ((android.view.ViewGroup) view(R.id.detail_drivers_items)).getChildCount() == 0);
    }

    @Test
    public void historyListsTheDaysStopsAndMovesAndDrawsATappedMove() {
        openVan1();
        page(1);
        RecyclerView history = view(R.id.detail_history_list);
        // today until 13:00: stop, move, stop, move, stop
        waitUntil("today", () -> history.getAdapter().getItemCount() == 5);
        // The totals are read only after the bottom sheet is expanded.
        BottomSheetBehavior.from(view(R.id.detail_bottom_sheet)).setState(BottomSheetBehavior.STATE_EXPANDED);
        waitUntil("totals", () -> "1 hour".contentEquals(((TextView) view(R.id.history_total_way)).getText()));
        assertEquals("11 hours", ((TextView) view(R.id.history_total_park)).getText().toString());

        // Yesterday has three items. The test waits for both the adapter count and the bound child
        // views, because the click below needs an actual row view.
        view(R.id.history_prev_date).performClick();
        waitUntil("yesterday: stop, move, stop", () -> history.getAdapter().getItemCount() == 3);
        waitUntil("rows", () -> history.getChildCount() == 3);
        // Row 1 is the move between yesterday's two stops; tapping it must add a Polyline to the
        // detail map.
        history.getChildAt(1).performClick();
        waitUntil("the move drawn", () -> has(map(), Polyline.class, null));
    }

    @Test
    public void planListsTheDaysRoutesAndShowsATappedTask() {
        openVan1();
        page(2);
        BottomSheetBehavior.from(view(R.id.detail_bottom_sheet)).setState(BottomSheetBehavior.STATE_EXPANDED);
        ExpandableListView plan = view(R.id.plan_list);
        // Today has one route group, and its group row shows the route name and a task count of
        // two.
        waitUntil("today's route", () -> plan.getExpandableListAdapter().getGroupCount() == 1
                && texts(plan).contains("Morning delivery") && texts(plan).contains("2 tasks"));

        view(R.id.plan_prev_date).performClick();
        // Stepping back a day must replace today's route rather than add to it, and must make the
        // next-date button visible.
        waitUntil("yesterday's route", () -> texts(plan).contains("Yesterday delivery") && !texts(plan).contains("Morning delivery")
                && view(R.id.plan_next_date).getVisibility() == View.VISIBLE);
        plan.expandGroup(0);
        // the second task has an address without a place
        waitUntil("the client of the task without a place", () -> texts(plan).contains("Office Gamma"));
        view(R.id.plan_next_date).performClick();
        waitUntil("today's route again", () -> texts(plan).contains("Morning delivery"));

        plan.expandGroup(0);
        waitUntil("tasks", () -> texts(plan).contains("Pick up returns"));
        // Every visible child row that contains the task name is clicked; the loop does not stop
        // after the first match.
        for (int i = 0; i < plan.getChildCount(); i++) {
            View child = plan.getChildAt(i);
            if (texts(child).contains("Pick up returns")) {
                child.performClick();
            }
        }
        // The tapped task appears as a Marker titled with its name, while the list still shows the
        // other task's client.
        waitUntil("task on the map", () -> has(map(), Marker.class, "Pick up returns"));
        assertTrue(texts(plan).contains("Shop Beta"));

        // a move picked in the history keeps the day's tasks on the map
        page(1);
        RecyclerView history = view(R.id.detail_history_list);
        // Back on the history page, today's five rows must be bound before row 1, a move, is
        // tapped.
        waitUntil("history rows", () -> history.getChildCount() == 5);
        history.getChildAt(1).performClick();
        waitUntil("the move drawn", () -> has(map(), Polyline.class, null));
        // The move's Polyline and the task's Marker must be on the map together.
        assertTrue(has(map(), Marker.class, "Pick up returns"));
    }

    @Test
    public void mapOpenedWithTheDaysPlanLoadedFramesThePlan() {
        serverTimeToday(13, 0);
        row(logInDemo(), "Van 1").performClick();
        // the app is left as soon as the detail screen is there, before its map is
        while (!(screen() instanceof ObjectDetailFragment && screen().getView() != null)) {
            // runOneTask advances the main looper one task at a time, so the loop stops as soon as
            // the detail view exists and before any later posted tasks run.
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // Pausing and stopping the activity sends the app to the background while requests can
        // still finish.
        controller.pause().stop();
        // Two seconds of wall-clock time pass while the app is stopped; the condition only checks
        // the clock.
        long loaded = System.currentTimeMillis() + 2000;
        waitUntil("the day's plan loaded meanwhile", () -> System.currentTimeMillis() > loaded);
        // back in the app, the map resumes with the plan and before its first layout
        controller.restart().resume();
        // The map must hold the task marker, and its bounding box must contain both given
        // latitude/longitude points, so the view has been fitted to the plan.
        waitUntil("the tasks framed on the map", () -> has(map(), Marker.class, "Pick up returns")
                && map().getBoundingBox().contains(55.78, 37.65) && map().getBoundingBox().contains(55.73, 37.58));
    }

    @Test
    public void planTimesAreShownInTheDevicesDay() {
        // The default zone is kept and restored in finally, so later tests in the same JVM run in
        // the original zone.
        TimeZone zone = TimeZone.getDefault();
        // The app's date formats are made once, in the zone of the moment: made here before the
        // zone changes, so later tests keep it.
        TimeUtils.toText(0);
        TimeUtils.toDate(0);
        TimeUtils.toShortDate(new Date(0));
        TimeUtils.toTime(0);
        // A zone whose day is not UTC's: ahead of it late in the UTC day, behind it early.
        boolean ahead = Instant.now().atZone(ZoneOffset.UTC).getHour() >= 10;
        TimeZone.setDefault(TimeZone.getTimeZone(ahead ? "Pacific/Kiritimati" : "Etc/GMT+12"));
        try {
            // the app shows the device's day; the stand-in's today is made that day
            Instant day = LocalDate.now(TimeZone.getDefault().toZoneId()).atStartOfDay(ZoneOffset.UTC).toInstant();
            server.setClock(Clock.fixed(day.plus(Duration.ofHours(13)), ZoneOffset.UTC));
            row(logInDemo(), "Van 1").performClick();
            waitForScreen(ObjectDetailFragment.class);
            page(2);
            BottomSheetBehavior.from(view(R.id.detail_bottom_sheet)).setState(BottomSheetBehavior.STATE_EXPANDED);
            ExpandableListView plan = view(R.id.plan_list);
            waitUntil("the day's route", () -> texts(plan).contains("Morning delivery"));
            plan.expandGroup(0);
            waitUntil("tasks", () -> texts(plan).contains("Pick up returns"));
            // At +14 h Deliver parcels (08:30-09:00 UTC) is 22:30-23:00 of that day; at -12 h
            // Pick up returns (12:40-13:00 UTC) is 00:40-01:00 of it.
            String expected = ahead ? "22:30 - 23:00" : "00:40 - 01:00";
            // The whole list text is the failure message, so a failure shows the times that were
            // actually rendered.
            assertTrue(texts(plan), texts(plan).contains(expected));
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
