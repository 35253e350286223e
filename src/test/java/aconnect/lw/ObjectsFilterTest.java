/*
 * Checks the objects filter screen step by step. Expanding a subgroup lists its cars, and
 * selecting only the Trucks subgroup and applying leaves one car. Select all followed by apply
 * brings back all three cars. Choices that are left with the back button are dropped. openFilter
 * and objects wait for the filter's rows and the list's count between the steps.
 */
package aconnect.lw;

import static org.junit.Assert.assertTrue;

import aconnect.lw.ui.screens.objects.ObjectsFragment;
import aconnect.lw.ui.screens.objects_filter.ObjectsFilterFragment;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ObjectsFilterTest extends AppTestSupport {

    private RecyclerView openFilter() {
        view(R.id.objects_filter_button).performClick();
        waitForScreen(ObjectsFilterFragment.class);
        RecyclerView filter = view(R.id.filter_list);
        // The filter counts as ready once the Trucks subgroup row is shown.
        waitUntil("subgroups", () -> texts(filter).contains("Trucks"));
        return filter;
    }

    private RecyclerView objects(int count) {
        waitForScreen(ObjectsFragment.class);
        RecyclerView list = view(R.id.objects_item_view);
        // Both the adapter count and the bound child views must equal the count, so row texts are
        // read from a settled list.
        waitUntil(count + " cars", () -> list.getAdapter().getItemCount() == count && list.getChildCount() == count);
        return list;
    }

    @Test
    public void subgroupSelectionAppliesSelectAllRestoresAndBackUndoes() {
        logInDemo();

        RecyclerView filter = openFilter();
        row(filter, "Vans").findViewById(R.id.filter_sub_group_expand).performClick();
        // After Vans is expanded, its two cars are listed right under it and before the Trucks
        // row.
        waitUntil("vans expanded", () -> texts(filter).startsWith("Select all\nVans\nFord Transit Van 1 A101AA\nFiat Ducato Van 2 B202BB\nTrucks"));
        // Selecting the Trucks subgroup and applying leaves only Truck 3 in the list.
        row(filter, "Trucks").findViewById(R.id.filter_sub_group_select).performClick();
        idle();
        view(R.id.filter_apply_button).performClick();
        RecyclerView list = objects(1);
        assertTrue(texts(list).contains("Truck 3"));

        RecyclerView again = openFilter();
        row(again, "Select all").performClick();
        idle();
        view(R.id.filter_apply_button).performClick();
        objects(3);

        RecyclerView third = openFilter();
        // Select all and then Trucks are changed before going back, and the list stays at three
        // cars, so choices that were not applied have no effect.
        row(third, "Select all").performClick();
        idle();
        row(third, "Trucks").findViewById(R.id.filter_sub_group_select).performClick();
        idle();
        view(R.id.filter_back_button).performClick();
        objects(3);
    }
}
