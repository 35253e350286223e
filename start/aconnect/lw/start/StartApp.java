package aconnect.lw.start;

import static org.robolectric.Shadows.shadowOf;

import aconnect.lw.App;
import aconnect.lw.R;
import aconnect.lw.stubs.StandInServer;
import aconnect.lw.ui.root.RootActivity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start command (see README): starts the stand-in server, launches the app from its manifest
 * under Robolectric (App, then RootActivity), lets the first screen settle, prints its visible
 * texts and saves a screenshot to target/screen.png. Optional: -Dlw.company, -Dlw.login and
 * -Dlw.password log in through the log-in screen first; -Dlw.menu=map (objects, notify, report,
 * settings, about) then opens that side-menu item.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    private static StandInServer server;

    /** Before the app is created, so that it takes the stand-in's addresses. */
    @BeforeClass
    public static void startServer() throws Exception {
        server = Host.startServer();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
    }

    @Test
    public void start() throws Exception {
        Host.prepareDevice();
        RootActivity activity = Robolectric.buildActivity(RootActivity.class).setup().get();
        settle(3000);
        String company = System.getProperty("lw.company", "");
        if (!company.isEmpty()) {
            View root = activity.getWindow().getDecorView();
            ((EditText) root.findViewById(R.id.et_company)).setText(company);
            settle(200);
            ((EditText) root.findViewById(R.id.et_login)).setText(System.getProperty("lw.login", ""));
            ((EditText) root.findViewById(R.id.et_password)).setText(System.getProperty("lw.password", ""));
            settle(200);
            root.findViewById(R.id.auth_button).performClick();
            settle(5000);
        }
        String menu = System.getProperty("lw.menu", "");
        if (!menu.isEmpty()) {
            NavigationView navigation = activity.findViewById(R.id.nav_view);
            int item = activity.getResources().getIdentifier("navigation_menu_item_" + menu, "id", activity.getPackageName());
            navigation.getMenu().performIdentifierAction(item, 0);
            settle(5000);
        }
        View content = activity.findViewById(R.id.drawer_layout);
        System.out.println("== Visible texts of the screen ==");
        printTexts(content);
        Bitmap bitmap = Bitmap.createBitmap(content.getWidth(), content.getHeight(), Bitmap.Config.ARGB_8888);
        content.draw(new Canvas(bitmap));
        File file = new File("target/screen.png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== Screenshot: " + file.getAbsolutePath());
        App.stopLoadData();
    }

    /** Runs the main looper for a while, so posted work and the stand-in's answers arrive. */
    private static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().length() > 0 ? text.getText().toString()
                    : text.getHint() != null ? "[" + text.getHint() + "]" : "";
            if (!shown.isEmpty()) {
                System.out.println(shown);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
