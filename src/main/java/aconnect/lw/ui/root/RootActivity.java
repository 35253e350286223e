/*
 * Hosts the navigation graph and the side drawer of the app's main screen. onCreate wires the
 * drawer menu items to NavController actions, fills the drawer header from the view model's user
 * data, and reacts to shared events: settings start map initialization, a loaded report shows a
 * toast, and a closed session logs out and returns to the auth screen. Screens reach the drawer
 * through the IRootActivity methods, which only act once onCreate has stored the DrawerLayout.
 */
package aconnect.lw.ui.root;

import aconnect.lw.App;
import aconnect.lw.R;
import aconnect.lw.utils.LogUtils;
import aconnect.lw.utils.UiUtils;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.google.android.material.navigation.NavigationView;

/**
 * Основной экран приложения, хост NavController
 *
 * На нем располагаются подэкраны. Навигация между ними происходит через {@link NavController}.
 * Также здесь расположено боковое меню
 */
public class RootActivity extends AppCompatActivity implements IRootActivity {
    private RootViewModel mViewModel;
    private NavController mNavController;
    private DrawerLayout mDrawerLayout;
    /**
     * Stays null when the navigation view has no header or the header lacks this view, which is
     * why the user data observer checks it before use.
     */
    private TextView mDrawerUserView = null;
    private TextView mDrawerCompanyView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_root);

        // Everything after setContentView runs in one try block, so an exception logs the error
        // and skips the rest of the setup, leaving later listeners and observers unregistered.
        try {
            mViewModel = new ViewModelProvider(this).get(RootViewModel.class);
            mNavController = Navigation.findNavController(this, R.id.root_nav_host);
            mDrawerLayout = findViewById(R.id.drawer_layout);

            final NavigationView navigationView = findViewById(R.id.nav_view);
            // Only the header at index 0 is searched for the user and company views.
            if (navigationView.getHeaderCount() > 0 && navigationView.getHeaderView(0) != null) {
                mDrawerUserView = navigationView.getHeaderView(0).findViewById(R.id.drawer_user);
                mDrawerCompanyView = navigationView.getHeaderView(0).findViewById(R.id.drawer_company);
            }

            navigationView.setNavigationItemSelectedListener(item -> {
                // The drawer is closed before navigating so it does not stay open over the new
                // destination.
                mDrawerLayout.closeDrawers();
                switch (item.getItemId()) {
                    case R.id.navigation_menu_item_about:
                        mNavController.navigate(R.id.nav_action_about_single);
                        break;

                    case R.id.navigation_menu_item_logout:
                        // The session is cleared through the view model before the auth screen is
                        // shown; the session-closed observer below repeats the same two steps.
                        mViewModel.logout();
                        mNavController.navigate(R.id.nav_action_auth);
                        break;

                    case R.id.navigation_menu_item_map:
                        mNavController.navigate(R.id.nav_action_map_single);
                        break;

                    case R.id.navigation_menu_item_notify:
                        mNavController.navigate(R.id.nav_action_notifies_single);
                        break;

                    case R.id.navigation_menu_item_objects:
                        mNavController.navigate(R.id.nav_action_objects_single);
                        break;

                    case R.id.navigation_menu_item_report:
                        mNavController.navigate(R.id.nav_action_reports_single);
                        break;

                    case R.id.navigation_menu_item_settings:
                        mNavController.navigate(R.id.nav_action_settings_single);
                        break;
                }
                // Returning true reports the selection as handled for every item, including ids
                // the switch does not list.
                return true;
            });

            mNavController.addOnDestinationChangedListener((controller, destination, arguments) -> {
            });

            // A null user data clears both header texts instead of leaving the previous user's
            // name and company visible.
            mViewModel.userData().observe(this, userData -> {
                if (mDrawerUserView != null) {
                    if (userData != null) {
                        mDrawerUserView.setText(userData.name);
                    } else {
                        mDrawerUserView.setText("");
                    }
                }

                if (mDrawerCompanyView != null) {
                    if (userData != null) {
                        mDrawerCompanyView.setText(userData.companyName);
                    } else {
                        mDrawerCompanyView.setText("");
                    }
                }
            });

            mViewModel.settings().observe(this, settingsExt -> {
                // Map initialization is attempted on each non-null settings emission, with the map
                // type taken from the same settings object.
                if (settingsExt != null) {
                    App.mapFactory().tryMapInitialize(settingsExt, settingsExt.mapType, () -> {
                    });
                }
            });

            mViewModel.loadedReport.observe(this, loadedReportName -> {
                if (loadedReportName != null) {
                    UiUtils.showToast(this, getString(R.string.reports_loaded, loadedReportName));
                }
            });

            mViewModel.sessionIsClosed.observe(this, sessionIsClosed -> {
                // The emitted value is not checked: any emission shows the error, logs out and
                // opens the auth screen.
                UiUtils.showErrorToast(this, getString(R.string.error_session_was_closed));
                mViewModel.logout();
                mNavController.navigate(R.id.nav_action_auth);
            });
        } catch (Exception e) {
            LogUtils.sendError("RootActivity.onCreate()", e);
        }
    }

    @Override
    public void setDrawersEnabled(boolean enabled) {
        try {
            // Both drawer methods do nothing until onCreate has found the DrawerLayout.
            if (mDrawerLayout != null) {
                if (enabled) {
                    // Unlocked lets the user swipe the drawer open; locked closed closes it and
                    // blocks the swipe, though openDrawers can still open it programmatically.
                    mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                } else {
                    mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                }
            }
        } catch (Exception e) {
            LogUtils.sendError("RootActivity.setDrawersEnabled()", e);
        }
    }

    @Override
    public void openDrawers() {
        try {
            if (mDrawerLayout != null) {
                // Opens the drawer attached to the start edge, which is the left edge in
                // left-to-right layouts.
                mDrawerLayout.openDrawer(GravityCompat.START);
            }
        } catch (Exception e) {
            LogUtils.sendError("RootActivity.openDrawers()", e);
        }
    }
}
