/*
 * Base type for the navigation requests that view models post to fragments.
 */
package aconnect.lw.ui.base;

public class NavigationCommand {
    public NavigationCommand() {}
}
