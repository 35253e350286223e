/*
 * Checks the notifications screen at 13:00 server time. It shows today's two messages, then steps
 * back two days at once so that a late reply for yesterday must not replace the empty day. It then
 * steps forward to yesterday and opens that day's single message. The next-date button stays
 * hidden on today and becomes visible once the shown day is in the past.
 */
package aconnect.lw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import aconnect.lw.ui.screens.notifies.NotifiesFragment;
import aconnect.lw.ui.screens.notify.NotifyFragment;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest extends AppTestSupport {

    @Test
    public void daysMessagesStepByDayShowEmptyDayAndOpenAMessage() {
        serverTimeToday(13, 0);
        logInDemo();
        menu(R.id.navigation_menu_item_notify);
        waitForScreen(NotifiesFragment.class);
        RecyclerView items = view(R.id.notifies_items);
        // today's messages of the Delivery group's cars
        waitUntil("today", () -> items.getChildCount() == 2 && texts(items).contains("Arrived at the first client")
                && texts(items).contains("Back at the depot"));
        // On today the next-date button is INVISIBLE, since there is no later day to step to.
        assertEquals(View.INVISIBLE, view(R.id.notifies_next_date).getVisibility());

        // two days back at once: yesterday's reply, if it comes last, does not show
        view(R.id.notifies_prev_date).performClick();
        // Idling between the two clicks runs the tasks posted by the first click before the second
        // click is made.
        shadowOf(Looper.getMainLooper()).idle();
        view(R.id.notifies_prev_date).performClick();
        waitUntil("empty day", () -> view(R.id.notifies_empty).getVisibility() == View.VISIBLE
                && items.getVisibility() == View.GONE);
        // The wait ends once the repository's load flag is no longer true. Another 500 ms of
        // posted tasks then run, so a late reply would have had time to show, yet the list must
        // still be GONE.
        waitUntil("both replies", () -> !Boolean.TRUE.equals(App.messagesRepository().load.getValue()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.GONE, items.getVisibility());
        assertEquals(View.VISIBLE, view(R.id.notifies_next_date).getVisibility());

        view(R.id.notifies_next_date).performClick();
        // Yesterday has one message, the one opened next; the sender view only has to contain the
        // role text.
        waitUntil("yesterday again", () -> items.getVisibility() == View.VISIBLE && items.getChildCount() == 1);
        items.getChildAt(0).performClick();
        waitForScreen(NotifyFragment.class);
        waitUntil("message", () -> "Take the order of Green Park today".contentEquals(((TextView) view(R.id.notify_message_view)).getText()));
        assertTrue(((TextView) view(R.id.notify_name_view)).getText().toString().contains("Dispatcher"));
    }
}
