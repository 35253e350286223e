/*
 * Robolectric tests of the log-in flow, driven through AppTestSupport's helpers. Each test
 * launches the app, acts on views by id and waits on a condition before it asserts. The tests
 * check the log-in button's enabled state, which screen class is shown, and the latest toast text.
 */
package aconnect.lw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import aconnect.lw.ui.screens.auth.AuthFragment;
import aconnect.lw.ui.screens.objects.ObjectsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartAndLogInTest extends AppTestSupport {

    @Test
    public void firstLaunchShowsLogInAndEmptyFieldKeepsButtonOff() {
        launch();
        waitForScreen(AuthFragment.class);
        type(R.id.et_company, "demo");
        type(R.id.et_login, "anna");
        waitUntil("validation", () -> !view(R.id.auth_button).isEnabled());
        assertFalse(view(R.id.auth_button).isEnabled());
        type(R.id.et_password, "secret");
        waitUntil("button on", () -> view(R.id.auth_button).isEnabled());
    }

    @Test
    public void logInOpensTheCompanysCarsAndRelaunchSkipsLogIn() {
        logInDemo();
        stopApp();
        launch();
        waitForScreen(ObjectsFragment.class);
    }

    @Test
    public void wrongPasswordShowsErrorAndStaysOnLogIn() {
        launch();
        logIn("demo", "anna", "wrong");
        // The expected text is read from the app's own resources, so the check follows whatever
        // translation of error_auth is active.
        String expected = controller.get().getString(R.string.error_auth);
        waitUntil("error toast", () -> expected.equals(ShadowToast.getTextOfLatestToast()));
        // A failed log-in must leave AuthFragment on screen; any navigation away fails here.
        assertTrue(screen() instanceof AuthFragment);
        assertEquals(expected, ShadowToast.getTextOfLatestToast());
    }
}
