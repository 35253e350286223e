/*
 * Immutable navigation request to a destination id, with an optional argument Bundle, NavOptions
 * and navigator extras. The base fragment passes these unchanged to NavController.navigate.
 */
package aconnect.lw.ui.base;

import android.os.Bundle;

import androidx.navigation.NavOptions;
import androidx.navigation.Navigator;

public class ToCommand extends NavigationCommand {

    private final int destination;
    private final Bundle args;
    private final NavOptions options;
    private final Navigator.Extras extras;

    public ToCommand(int destination, Bundle args, NavOptions options, Navigator.Extras extras) {
        this.destination = destination;
        this.args = args;
        this.options = options;
        this.extras = extras;
    }

    /**
     * Short form for a plain destination. NavController.navigate accepts null for the arguments,
     * options and extras.
     */
    public ToCommand(int destination) {
        this.destination = destination;
        this.args = null;
        this.options = null;
        this.extras = null;
    }

    public int getDestination() {
        return destination;
    }

    public Bundle getArgs() {
        return args;
    }

    public NavOptions getOptions() {
        return options;
    }

    public Navigator.Extras getExtras() {
        return extras;
    }
}
