/*
 * Checks the objects list after logging in at 07:00 server time. It covers the count line, the row
 * texts, case-insensitive search, pull-to-refresh and opening a car's detail screen. It also
 * checks that restarting the data loading at a later server time moves a car to its new address.
 */
package aconnect.lw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import aconnect.lw.ui.screens.object_detail.ObjectDetailFragment;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class ObjectsListTest extends AppTestSupport {

    private RecyclerView logInAtSeven() {
        serverTimeToday(7, 0);
        RecyclerView list = logInDemo();
        // At 07:00 the list shows the place the car holds at that hour; the second test expects
        // another place after the clock moves to 10:00.
        assertTrue(texts(list).contains("Moscow Red Square,1"));
        return list;
    }

    @Test
    public void listShowsTheGroupsCarsFindsByNameInAnyCaseAndOpensDetail() throws Exception {
        RecyclerView list = logInAtSeven();
        assertEquals("Objects: 3", ((TextView) view(R.id.objects_count_view)).getText().toString());
        String shown = texts(list);
        assertTrue(shown, shown.contains("Ford Transit Van 1 A101AA\nStop"));
        assertTrue(shown, shown.contains("MAN TGS Truck 3 C303CC"));

        type(R.id.objects_search_view, "VAN");
        // Uppercase "VAN" matches the two vans, so the search ignores case; an empty query brings
        // back all three cars.
        waitUntil("two vans", () -> list.getAdapter().getItemCount() == 2 && !texts(list).contains("Truck"));
        type(R.id.objects_search_view, "");
        waitUntil("all again", () -> list.getAdapter().getItemCount() == 3);

        SwipeRefreshLayout refresh = view(R.id.objects_refresh_layout);
        // mListener is a private field of SwipeRefreshLayout, so the refresh is started by calling
        // its listener directly. setRefreshing(true) comes first so the wait can see the app
        // switch it off.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        refresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        waitUntil("refresh done", () -> !refresh.isRefreshing());

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        ObjectDetailFragment detail = waitForScreen(ObjectDetailFragment.class);
        assertTrue(detail.requireArguments().getInt("arg_car_id") > 0);
    }

    @Test
    public void minuteRefreshMovesACarToItsNewPlace() {
        RecyclerView list = logInAtSeven();
        // After the server clock moves to 10:00, the loading is stopped and started again so the
        // app reads the cars at the new server time.
        serverTimeToday(10, 0);
        App.stopLoadData();
        App.startLoadData(false);
        waitUntil("Van 1 at Tverskaya", () -> texts(list).contains("Moscow Tverskaya st.,1"));
    }
}
