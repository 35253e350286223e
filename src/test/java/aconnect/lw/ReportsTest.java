/*
 * Runs one report from the reports screen end to end. It picks the Mileage template, the Today
 * period from a popup menu and two vans, then runs the report and checks the toast and the PDF
 * text. It opens the report in the viewer and deletes it through the confirm dialog. A second run
 * checks that deleting still works when the cache file is already gone, and reopening the screen
 * checks that nothing stays chosen. picker, pickFromPopup and find reach views outside the
 * fragment's own tree.
 */
package aconnect.lw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import aconnect.lw.ui.screens.reports.ReportsFragment;
import aconnect.lw.ui.screens.reports.select_object.SelectObjectFragment;
import aconnect.lw.ui.screens.reports.select_template.SelectTemplateFragment;
import aconnect.lw.ui.screens.reports.viewer.ViewerFragment;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ReportsTest extends AppTestSupport {

    private RecyclerView picker(Class<?> type) {
        // The template and car pickers share the select_object_items id, so the screen type is
        // checked before the list is looked up, and at least one row must be bound.
        waitUntil(type.getSimpleName(), () -> type.isInstance(screen()) && screen().getView() != null);
        RecyclerView items = view(R.id.select_object_items);
        waitUntil("items", () -> items.getChildCount() > 0);
        return items;
    }

    /** Taps the item of the shown popup menu (the period menu) that has the text. */
    private static void pickFromPopup(String text) {
        // The popup menu lives in a window of its own outside the activity's tree, so every root
        // view known to WindowManagerGlobal is searched for a ListView.
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            View root = windows.getRootView(name);
            ListView items = find(root, ListView.class);
            if (items != null) {
                for (int i = 0; i < items.getChildCount(); i++) {
                    if (texts(items.getChildAt(i)).contains(text)) {
                        // The click passes the row view, its position and its id, as a real tap
                        // would. If no window holds a matching row, an AssertionError is thrown.
                        items.performItemClick(items.getChildAt(i), i, items.getItemIdAtPosition(i));
                        idle();
                        return;
                    }
                }
            }
        }
        throw new AssertionError("no popup item " + text);
    }

    /**
     * Depth-first search that returns the first view of the type, the view itself included, or
     * null when none matches.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void reportOfTwoCarsForTodayIsLoadedListedOpenedAndDeleted() throws Exception {
        serverTimeToday(13, 0);
        logInDemo();
        menu(R.id.navigation_menu_item_report);
        waitForScreen(ReportsFragment.class);

        view(R.id.reports_template).performClick();
        RecyclerView templates = picker(SelectTemplateFragment.class);
        row(templates, "Mileage").performClick();
        idle();
        view(R.id.select_object_ready_button).performClick();
        waitForScreen(ReportsFragment.class);
        waitUntil("template", () -> "Mileage".contentEquals(((TextView) view(R.id.reports_template_name)).getText()));

        view(R.id.reports_period).performClick();
        idle();
        pickFromPopup("Today");
        waitUntil("period", () -> ((TextView) view(R.id.reports_period_value)).getText().toString().startsWith("Today "));

        view(R.id.reports_object).performClick();
        RecyclerView cars = picker(SelectObjectFragment.class);
        type(R.id.select_object_search_view, "VAN");
        waitUntil("vans", () -> cars.getChildCount() == 2);
        // Van 1 is chosen, then Van 2 is chosen, unchosen and chosen again. The ready button stays
        // enabled with Van 1 alone, and both vans are chosen when it is pressed.
        row(cars, "Van 1").performClick();
        idle();
        row(cars, "Van 2").performClick();
        idle();
        row(cars, "Van 2").performClick();
        idle();
        assertTrue("one car still chosen", view(R.id.select_object_ready_button).isEnabled());
        row(cars, "Van 2").performClick();
        idle();
        view(R.id.select_object_ready_button).performClick();
        waitForScreen(ReportsFragment.class);
        waitUntil("run enabled", () -> view(R.id.reports_execute_button).isEnabled());

        view(R.id.reports_execute_button).performClick();
        RecyclerView loaded = view(R.id.reports_loaded_list);
        // The report is given up to 40 seconds, and the loaded list must hold one Mileage row.
        waitUntil("report loaded", 40000, () -> loaded.getChildCount() == 1 && texts(loaded).contains("Mileage"));
        String fileName = ((TextView) loaded.getChildAt(0).findViewById(R.id.report_file)).getText().toString();
        assertEquals("Report loaded: " + fileName, ShadowToast.getTextOfLatestToast());
        // The file named in the row is read from the app cache. Page 1 of the PDF must name both
        // chosen vans and the mileage value, and no truck.
        File pdf = new File(App.getCacheDirectory(), fileName);
        String text = new PdfTextExtractor(new PdfReader(pdf.getPath())).getTextFromPage(1);
        assertTrue(text, text.contains("Van 1 A101AA") && text.contains("Van 2 B202BB") && text.contains("11.7"));
        assertFalse(text, text.contains("Truck"));

        loaded.getChildAt(0).performClick();
        ViewerFragment viewer = waitForScreen(ViewerFragment.class);
        // The viewer's report_id plus ".pdf" must equal the file name shown in the list.
        assertEquals(fileName, viewer.requireArguments().getString("report_id") + ".pdf");
        view(R.id.report_back_button).performClick();
        waitForScreen(ReportsFragment.class);
        RecyclerView list = view(R.id.reports_loaded_list);
        waitUntil("listed", () -> list.getChildCount() == 1);
        list.getChildAt(0).findViewById(R.id.report_delete).performClick();
        idle();
        // The positive button confirms the delete; afterwards both the row and the file must be
        // gone.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("deleted", () -> list.getChildCount() == 0 && !pdf.exists());

        // a report whose file the system already removed from the cache is still deleted
        view(R.id.reports_execute_button).performClick();
        waitUntil("second report loaded", 40000, () -> list.getChildCount() == 1);
        String second = ((TextView) list.getChildAt(0).findViewById(R.id.report_file)).getText().toString();
        // The file is removed first, and assertTrue proves it existed. The delete flow must still
        // drop the row.
        assertTrue(new File(App.getCacheDirectory(), second).delete());
        list.getChildAt(0).findViewById(R.id.report_delete).performClick();
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("second deleted", () -> list.getChildCount() == 0);

        // opened again after a finished report, with nothing chosen
        menu(R.id.navigation_menu_item_objects);
        menu(R.id.navigation_menu_item_report);
        waitForScreen(ReportsFragment.class);
        idle();
        // After the screen is opened again, the run button is disabled because neither template,
        // period nor cars are chosen.
        assertFalse("nothing chosen yet", view(R.id.reports_execute_button).isEnabled());
    }
}
