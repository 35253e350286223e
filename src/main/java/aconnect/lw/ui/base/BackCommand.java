/*
 * Navigation command that carries no destination or arguments.
 */
package aconnect.lw.ui.base;

public class BackCommand extends NavigationCommand {
    public BackCommand() {}
}
